// Host code of the stand-in game: the one local client (Minecraft.getInstance()) and its console verbs.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.Model;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ChunkTrackingView;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Drives the single local client from console verbs. connect builds a packet listener that
 * forwards to Server.serverbound, then joins through Server.connect with a Local peer, which sends
 * incoming payloads to the Fabric or NeoForge receivers depending on ModLoader.fabric(). Each verb
 * and each received payload first calls sync, which rebuilds the client level when the dimension
 * or chunk tracking view changes and re-mirrors the visible players. closed fires the loaders'
 * disconnect events, then clears screen, player and level. Screens, widgets and render submissions
 * are printed to standard output.
 */
public final class ClientConsole {
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "tab", 258, "enter", 257, "backspace", 259,
            "left", 263, "right", 262, "up", 265, "down", 264, "pageup", 266, "pagedown", 267);
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer self; // the local player's server side
    private static ClientPacketListener connection;
    private static ChunkTrackingView view;

    private ClientConsole() {}


    // The client's first resource load.
    public static void start() {
        if (ModLoader.fabric()) for (var listener : ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners) listener.onResourceManagerReload(new ResourceManager() {});
        else ModLoader.modBus().post(new EntityRenderersEvent.AddLayers());
    }

    // A client tick: the open screen ticks (the server's tick loop calls this on the client side).
    public static void tick() {
        if (MC.gui.screen() != null) MC.gui.screen().tick();
    }

    public static void run(String verb, String rest) {
        sync();
        Screen screen = MC.gui.screen();
        switch (verb) {
            case "connect" -> connect(rest);
            case "disconnect" -> {
                if (self == null) System.out.println("[error] not connected");
                else Server.leave(self);
                closed();
            }
            case "pause" -> {
                if (MC.player == null) System.out.println("[error] not in game");
                else MC.gui.setScreen(new PauseScreen(true));
            }
            case "screen" -> show(screen);
            case "click" -> click(screen, rest);
            case "type" -> {
                if (screen != null && screen.getFocused() instanceof EditBox box) box.insertText(rest);
                else System.out.println("[error] no text field is focused");
            }
            case "key" -> {
                Integer key = KEYS.get(rest.toLowerCase());
                if (key == null) System.out.println("[error] unknown key: " + rest);
                else if (screen != null) screen.keyPressed(new KeyEvent(key, 0, 0));
                else if (key == 256) run("pause", "");
                else System.out.println("[error] no screen is open");
            }
            case "render" -> render();
            default -> System.out.println("[error] unknown client verb: " + verb);
        }
    }

    private static void connect(String name) {
        if (self != null) {
            System.out.println("[error] already connected as " + self.getGameProfile().name());
            return;
        }
        Set<Identifier> serverChannels = ModLoader.fabric() ? ServerPlayNetworking.RECEIVERS.keySet() : PayloadRegistrar.PLAY_TO_SERVER.keySet();
        connection = new ClientPacketListener(Set.copyOf(serverChannels), payload -> {
            if (self != null) Server.serverbound(self, payload); // a closed connection drops what is sent
        });
        self = Server.connect(new Local(name));
        if (self == null) connection = null;
        else { // the client's options: render distance 10 (the server's default view distance)
            self.updateOptions(new net.minecraft.server.level.ClientInformation(10, net.minecraft.world.entity.HumanoidArm.RIGHT));
            self.level().chunkMap.move(self);
        }
        sync();
    }

    // Client end of the connection: the mod's own client receivers answer and receive, on the main thread.
    private record Local(String name) implements Peer {
        // NeoForge: the version of the client's payload registrations; Fabric has none of its own (non-null: the
        // client has the mod, whose configuration receiver answers the handshake).
        @Override public String protocol() {
            return ModLoader.fabric() ? (ClientConfigurationNetworking.RECEIVERS.isEmpty() ? null : "fabric")
                    : PayloadRegistrar.PLAY_TO_CLIENT.values().stream().map(PayloadRegistrar.Entry::version).findFirst().orElse(null);
        }

        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public void configure(CustomPacketPayload payload, Consumer<CustomPacketPayload> reply) {
            ClientConfigurationNetworking.ConfigurationPayloadHandler handler = ClientConfigurationNetworking.RECEIVERS.get(payload.type().id());
            if (handler != null) handler.receive(payload, () -> reply::accept);
        }

        @Override public Set<Identifier> channels() {
            return Set.copyOf(ModLoader.fabric() ? ClientPlayNetworking.RECEIVERS.keySet() : PayloadRegistrar.PLAY_TO_CLIENT.keySet());
        }

        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public void receive(CustomPacketPayload payload) {
            sync();
            Identifier id = payload.type().id();
            if (ModLoader.fabric()) {
                ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.RECEIVERS.get(id);
                if (handler != null) handler.receive(payload, new ClientPlayNetworking.Context() {});
            } else if (PayloadRegistrar.PLAY_TO_CLIENT.get(id) instanceof PayloadRegistrar.Entry entry) {
                ((IPayloadHandler) entry.handler()).handle(payload, () -> MC.player);
            }
        }

        @Override public void chat(Component line) { MC.gui.hud.getChat().addClientSystemMessage(line); }

        @Override public void disconnected(Component reason) {
            System.out.println("[disconnect] " + name + ": " + reason.getString());
            closed();
        }
    }

    // The connection is closed: the loaders' disconnect events, then no level, player or screen.
    private static void closed() {
        if (self == null) return;
        self = null;
        if (MC.player != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, MC);
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        MC.gui.setScreen(null);
        MC.player = null;
        MC.level = null;
        connection = null;
    }

    // What the server has sent so far: the level (with the chunks of the player's view), the local player and
    // the players it sees, with their position, rotation and equipment.
    private static void sync() {
        if (self == null) return;
        ChunkTrackingView next = self.getChunkTrackingView();
        if (MC.level == null || MC.level.dimension() != self.level().dimension() || next != view) {
            view = next;
            MC.level = new ClientLevel(self.level().dimension(), self.level().registryAccess());
            int cx = self.chunkPosition().x(), cz = self.chunkPosition().z(), r = self.requestedViewDistance() + 3;
            for (int x = cx - r; x <= cx + r; x++)
                for (int z = cz - r; z <= cz + r; z++) if (view.contains(x, z)) MC.level.setChunkLoaded(x, z, true);
            MC.player = null;
        }
        if (MC.player == null) MC.player = new LocalPlayer(MC.level, self.getGameProfile(), connection);
        MC.level.players().clear();
        MC.level.players().add(mirror(self, MC.player));
        for (ServerPlayer other : self.level().players())
            if (other != self && other.broadcastToPlayer(self)) MC.level.players().add(mirror(other, new RemotePlayer(MC.level, other.getGameProfile())));
    }

    private static <T extends LivingEntity> T mirror(ServerPlayer from, T to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xOld = to.xo = from.getX();
        to.yOld = to.yo = from.getY();
        to.zOld = to.zo = from.getZ();
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setYHeadRot(from.getYHeadRot());
        to.yBodyRot = from.yBodyRot;
        for (EquipmentSlot slot : EquipmentSlot.values()) to.setItemSlot(slot, from.getItemBySlot(slot).copy());
        return to;
    }

    private static void show(Screen screen) {
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        String title = screen.getTitle().getString();
        System.out.println("[screen] " + title);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(MC.font);
        screen.extractRenderState(graphics, -1, -1, 0.0F);
        for (Object drawn : graphics.drawn) {
            if (drawn instanceof AbstractWidget widget) {
                String value = switch (widget) {
                    case CycleButton<?> cycle -> " value=" + cycle.getValue();
                    case AbstractSliderButton slider -> " value=" + Math.round(slider.getValue() * 100.0) / 100.0;
                    case EditBox box -> " value=" + box.getValue();
                    default -> "";
                };
                System.out.println("[widget] " + widget.getMessage().getString() + value + " active=" + widget.active + " focused=" + widget.isFocused());
            } else if (drawn instanceof Component text && !text.getString().equals(title)) {
                System.out.println("[text] " + text.getString());
            } else if (drawn instanceof HumanoidRenderState entity) {
                System.out.println("[entity] bodyRot=" + entity.bodyRot);
            }
        }
    }

    // Presses (or, for a slider, focuses) the first widget whose label starts with the text.
    private static void click(Screen screen, String label) {
        AbstractWidget widget = screen == null ? null
                : screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElse(null);
        if (widget == null) System.out.println("[error] no widget: " + label);
        else if (!widget.active) System.out.println("[error] not active: " + widget.getMessage().getString());
        else {
            screen.setFocused(widget);
            if (!(widget instanceof AbstractSliderButton)) widget.mouseClicked(new MouseButtonEvent(widget.getX(), widget.getY(), 0), false);
        }
    }

    // One frame from the local player's eyes, each submission printed.
    private static void render() {
        if (MC.player == null) {
            System.out.println("[error] not in game");
            return;
        }
        Vec3 eye = new Vec3(MC.player.getX(), MC.player.getY() + 1.62, MC.player.getZ());
        LevelRenderState level = new LevelRenderState();
        new LevelExtractor().extractVisibleEntities(new Camera(eye), new Frustum(eye.x, eye.y, eye.z, self.requestedViewDistance() * 16.0),
                runsNormally -> 1.0F, level);
        CameraRenderState camera = new CameraRenderState();
        for (EntityRenderState state : level.entityRenderStates) {
            if (state instanceof AvatarRenderState avatar && !ModLoader.isGameClass(state.getClass().getName().replace('.', '/'))) {
                StringBuilder line = new StringBuilder("[render] ghost " + avatar.name);
                try {
                    for (Field field : state.getClass().getDeclaredFields())
                        if (Modifier.isPublic(field.getModifiers())) line.append(' ').append(field.getName()).append('=').append(field.get(state));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println(line.append(String.format(" bodyRot=%.1f yRot=%.1f", avatar.bodyRot, avatar.yRot)));
            }
            MC.getEntityRenderDispatcher().submit(state, camera, state.x - eye.x, state.y - eye.y, state.z - eye.z, new PoseStack(), RECORDER);
        }
    }

    private static final SubmitNodeCollector RECORDER = new SubmitNodeCollector() {
        @Override public void submitNameTag(PoseStack pose, Vec3 attachment, Component name, int light) {
            System.out.println("[render] nametag " + name.getString());
        }

        @Override public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType renderType, int light, int overlay, int tintColor) {
            System.out.printf("[render] model %s colour=%08X alpha=%d%n", renderType, tintColor, tintColor >>> 24);
        }

        @Override public void submitItem(PoseStack pose, ItemStack stack, int light, int overlay, RenderType renderType) {
            System.out.println("[render] item " + stack.getItem().id());
        }
    };
}
