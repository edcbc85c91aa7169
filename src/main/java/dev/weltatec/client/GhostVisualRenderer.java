/*
 * Builds the render state for a ghost figure shaped like a player. A Carrier is a client-side
 * remote player with its own negative id that holds an equipment list and handedness. extract
 * gives it a skin, equips it according to the client config and lets the standard avatar renderer
 * fill a State. It then overwrites the pose so the figure stands still, with no name tag, shadow
 * or cape. State adds opacity and a mini flag, both taken from the config.
 */
package dev.weltatec.client;

import com.mojang.authlib.GameProfile;

import dev.weltatec.core.EquipmentSnapshot;
import dev.weltatec.minecraft.GhostEquipment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;

public final class GhostVisualRenderer {
	// Hands out negative entity ids, counting down from -1
	private static final AtomicInteger RENDER_IDS = new AtomicInteger(-1);
	static int renderId() { return RENDER_IDS.getAndDecrement(); }

	public static final class State extends AvatarRenderState {
		public int opacity;
		public boolean mini;
	}

	static final class Carrier extends RemotePlayer {
		private boolean rightHanded = true;
		/**
		 * Until equipment is given, every slot is empty.
		 */
		private List<ItemStack> items = Collections.nCopies(EquipmentSnapshot.SLOT_COUNT, ItemStack.EMPTY);
		private PlayerSkin skin;

		Carrier(ClientLevel level, GameProfile profile) {
			super(level, profile);
			setId(renderId());
		}

		void equipment(List<ItemStack> equipment, boolean rightHanded) {
			items = equipment;
			this.rightHanded = rightHanded;
		}

		void applyEquipment() {
			// The first two slots follow the hands option and the rest follow the armor option.
			// Hidden slots are emptied, and shown ones get copies rather than the stored stacks.
			for (int i = 0; i < EquipmentSnapshot.SLOT_COUNT; i++) setItemSlot(GhostEquipment.SLOTS.get(i), (i < 2 ? GhostClientConfig.SHOW_HANDS.get() : GhostClientConfig.SHOW_ARMOR.get()) ? items.get(i).copy() : ItemStack.EMPTY);
		}

		@Override public HumanoidArm getMainArm() { return rightHanded ? HumanoidArm.RIGHT : HumanoidArm.LEFT; }
		@Override public PlayerSkin getSkin() { return skin == null ? super.getSkin() : skin; }
	}

	static float labelHeight() { return GhostClientConfig.MINI.get() ? 1.45F : 2.15F; }

	static State extract(Carrier carrier, PlayerSkin skin, float bodyYaw, float headYaw, float pitch) {
		// The skin is set before extraction so the overridden getSkin returns it.
		carrier.skin = skin;
		carrier.applyEquipment();
		@SuppressWarnings({"unchecked", "rawtypes"})
		AvatarRenderer<Carrier> renderer = (AvatarRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(carrier);
		var state = new State();
		renderer.extractRenderState(carrier, state, 0.0F);
		state.skin = skin;
		state.bodyRot = bodyYaw;
		// Head turn is taken relative to the body and wrapped to the range -180 to 180, so body
		// 350 with head 10 gives 20. With the look option off, the head faces straight ahead and
		// is not tilted.
		state.yRot = GhostClientConfig.SHOW_LOOK.get() ? Mth.wrapDegrees(headYaw - bodyYaw) : 0.0F;
		state.xRot = GhostClientConfig.SHOW_LOOK.get() ? pitch : 0.0F;
		state.walkAnimationSpeed = 0.0F;
		state.walkAnimationPos = 0.0F;
		state.ageInTicks = 0.0F;
		state.swimAmount = 0.0F;
		state.isSpectator = false;
		state.isPassenger = false;
		state.isCrouching = false;
		state.showExtraEars = false;
		state.showCape = false;
		state.showRightSleeve = state.showLeftSleeve = state.showRightPants = state.showLeftPants = state.showJacket = state.showHat = true;
		state.nameTag = null;
		state.shadowPieces.clear();
		state.shadowRadius = 0.0F;
		state.scale = 1.0F;
		state.mini = GhostClientConfig.MINI.get();
		state.opacity = GhostClientConfig.OPACITY.get();
		return state;
	}
}
