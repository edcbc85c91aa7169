/*
 * Client cache of ghost appearances keyed by ghost id, filled and emptied by network appearance
 * payloads. Once per frame, extract turns each ghost in the current dimension whose chunk is
 * loaded and whose box is in view into render states for its body and its name tag. Each cached
 * model requests its skin asynchronously when created and builds its level-bound carrier entities
 * lazily on first use. clear drops everything, and invalidateModels only drops the bodies.
 */
package dev.weltatec.client;

import com.google.common.collect.ArrayListMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import dev.weltatec.WeltaTec;
import dev.weltatec.core.GhostRecord;
import dev.weltatec.core.SkinProperty;
import dev.weltatec.minecraft.GhostEquipment;
import dev.weltatec.platform.GhostNetwork;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GhostModels {
    /**
     * One ghost's data and skin request, plus carrier entities built lazily for the level they are
     * drawn in.
     */
    private static final class Model {
        final GhostRecord ghost;
        final GameProfile profile;
        final CompletableFuture<Optional<PlayerSkin>> skin;
        GhostVisualRenderer.Carrier carrier;
        NameCarrier name;

        Model(GhostRecord ghost, GameProfile profile) {
            this.ghost = ghost;
            this.profile = profile;
            // A failed skin lookup becomes an empty result, so rendering falls back to the default
            // skin.
            skin = Minecraft.getInstance().getSkinManager().get(profile)
                    .exceptionally(error -> Optional.empty());
        }

        void prepare(ClientLevel level) {
            // Carriers are reused only for the same level; a new level, or a carrier cleared by
            // invalidateModels, rebuilds both entities.
            if (carrier != null && carrier.level() == level) {
                return;
            }
            carrier = new GhostVisualRenderer.Carrier(level, profile);
            carrier.setPos(ghost.x(), ghost.y(), ghost.z());
            // Old and previous positions are set to the current one so interpolation at any
            // partial tick keeps the ghost still.
            carrier.xOld = carrier.xo = ghost.x();
            carrier.yOld = carrier.yo = ghost.y();
            carrier.zOld = carrier.zo = ghost.z();
            // Equipment is decoded with this level's registries, which is one reason the carrier
            // is tied to a level.
            carrier.equipment(GhostEquipment.decode(ghost.equipment(), level.registryAccess()), ghost.mainArmRight());
            name = new NameCarrier(level, ghost);
        }
    }

    /**
     * Invisible, gravity-free marker armor stand whose only visible part is its custom name, used
     * as the ghost's name tag.
     */
    private static final class NameCarrier extends ArmorStand {
        NameCarrier(ClientLevel level, GhostRecord ghost) {
            super(level, ghost.x(), ghost.y(), ghost.z());
            setId(GhostVisualRenderer.renderId());
            xOld = xo = ghost.x();
            yOld = yo = ghost.y();
            zOld = zo = ghost.z();
            setInvisible(true);
            setNoGravity(true);
            setCustomName(Component.translatable("weltatec.name", ghost.name()));
            setCustomNameVisible(true);
        }

        @Override
        public boolean isMarker() {
            return true;
        }

        @Override
        public boolean isInvisibleTo(Player player) {
            return true;
        }
    }

    /**
     * One model per ghost id; a new appearance for the same id replaces the old model and starts a
     * new skin request.
     */
    private static final Map<UUID, Model> MODELS = new HashMap<>();

    private GhostModels() {
    }

    public static void clear() {
        MODELS.clear();
        GhostOpacity.clear();
    }

    public static void invalidateModels() {
        // Only bodies are dropped, and prepare rebuilds both entities on the next extract.
        MODELS.values().forEach(model -> model.carrier = null);
        GhostOpacity.clear();
    }

    public static void accept(GhostNetwork.Appearance payload) {
        try {
            GhostRecord ghost = payload.ghost();
            // An appearance without a ghost record removes the cached model with that id.
            if (ghost == null) {
                MODELS.remove(payload.id());
                return;
            }
            ArrayListMultimap<String, Property> properties = ArrayListMultimap.create();
            for (SkinProperty property : ghost.skin()) {
                // Each skin property becomes a textures entry, signed only when a signature is
                // present.
                properties.put("textures", property.signature().isEmpty()
                        ? new Property("textures", property.value())
                        : new Property("textures", property.value(), property.signature()));
            }
            MODELS.put(ghost.id(), new Model(ghost, new GameProfile(ghost.owner(), ghost.name(), new PropertyMap(properties))));
        } catch (IOException | IllegalArgumentException e) {
            WeltaTec.LOGGER.error("Invalid ghost appearance ignored", e);
        }
    }

    public static void extract(Camera camera, Frustum frustum, LevelRenderState output) {
        Minecraft mc = Minecraft.getInstance();
        // Turning off other ghosts hides both bodies and name tags.
        if (!GhostClientConfig.SHOW_OTHERS.get() || mc.level == null) return;
        for (Model model : MODELS.values()) {
            GhostRecord ghost = model.ghost;
            // Chunk coordinates come from the floored position shifted right by 4, so x = -0.5
            // floors to -1 and lands in chunk -1. The visibility box is 0.8 wide and 2.5 tall.
            if (!ghost.dimension().equals(mc.level.dimension().identifier().toString())
                    || !mc.level.hasChunk((int) Math.floor(ghost.x()) >> 4, (int) Math.floor(ghost.z()) >> 4)
                    || !frustum.isVisible(new AABB(ghost.x() - .4D, ghost.y(), ghost.z() - .4D,
                    ghost.x() + .4D, ghost.y() + 2.5D, ghost.z() + .4D))) {
                continue;
            }
            model.prepare(mc.level);
            // Light is sampled once at the body and shared by the body and name tag.
            int light = mc.getEntityRenderDispatcher().getPackedLightCoords(model.carrier, 0.0F);
            if (GhostClientConfig.OPACITY.get() > 0) {
                // Uses the downloaded skin if it is already loaded, otherwise the default skin for
                // the owner's UUID.
                PlayerSkin skin = model.skin.getNow(Optional.empty()).orElseGet(() -> DefaultPlayerSkin.get(ghost.owner()));
                GhostVisualRenderer.State state = GhostVisualRenderer.extract(model.carrier,
                        skin, ghost.bodyYaw(), ghost.headYaw(), ghost.pitch());
                state.lightCoords = light;
                output.entityRenderStates.add(state);
            }
            // 4096 is 64 squared, so name tags show only within 64 blocks of the camera.
            if (GhostClientConfig.SHOW_NAMES.get() && camera.position().distanceToSqr(ghost.x(), ghost.y(), ghost.z()) <= 4096.0D) {
                EntityRenderState state = mc.getEntityRenderDispatcher().extractEntity(model.name, 0.0F);
                state.nameTag = model.name.getCustomName();
                // Places the label at the renderer's label height minus half a block.
                state.nameTagAttachment = new Vec3(0.0D, GhostVisualRenderer.labelHeight() - .5D, 0.0D);
                state.lightCoords = light;
                // Shadow data is removed so the name carrier casts no shadow.
                state.shadowPieces.clear();
                state.shadowRadius = 0.0F;
                output.entityRenderStates.add(state);
            }
        }
    }
}
