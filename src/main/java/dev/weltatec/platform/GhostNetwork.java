/*
 * Defines the custom packets that carry the ghost feature between client and server: client
 * settings, player status, session report notices, administration requests, actions and result
 * pages, and a ghost's appearance. Each payload record checks its values in its compact
 * constructor, so a bad value is rejected both when a packet is built and when it is decoded,
 * because every codec's reader ends by calling that constructor. Incoming server packets go to the
 * server's GhostManager, or get a storage-error status or a denied administration page when there
 * is none. All sending goes through the Transport set by install, and server-side sends are
 * skipped while none is set.
 */
package dev.weltatec.platform;

import dev.weltatec.WeltaTec;
import dev.weltatec.core.EquipmentSnapshot;
import dev.weltatec.core.GhostPolicy;
import dev.weltatec.core.GhostRecord;
import dev.weltatec.core.OwnerState;
import dev.weltatec.core.SessionReport;
import dev.weltatec.core.SkinProperty;
import dev.weltatec.minecraft.GhostManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class GhostNetwork {
	public static final String PROTOCOL = "0.4.0-beta.1/mc26.3/4";
	public static final long MAX_LIFETIME_SECONDS = GhostPolicy.MAX_LIFETIME_SECONDS;
	/**
	 * Caps the rows in one administration page, both in the AdminPage constructor and before the
	 * decoder reads any rows.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * Bounds query and action target strings both in validation and as the writeUtf/readUtf length
	 * limit, so the encoder and decoder agree.
	 */
	public static final int MAX_QUERY = 64;

	private GhostNetwork() {}

	/**
	 * Mutable hooks that default to no-ops, so invoking one before it is assigned does nothing.
	 */
	public static Consumer<Status> receiveStatus = packet -> {};
	public static Consumer<Appearance> receiveAppearance = packet -> {};
	public static Consumer<ReportNotification> receiveReport = packet -> {};
	public static Consumer<AdminPage> receiveAdmin = packet -> {};
	/**
	 * Stays null until install is called; canSend treats null as "cannot send".
	 */
	private static Transport transport;

	public enum Readiness { READY, STORAGE_ERROR, FEATURE_DISABLED, NOT_ALLOWED, PLAYER_DISABLED, CAPACITY, DEAD, BANNED, MISSING_DIMENSION, DIMENSION_BLOCKED }
	public enum AdminTab { GHOSTS, PLAYERS }
	public enum Action { ALLOW, DENY, REMOVE, REMOVE_ALL, SET_LIMIT }

	/**
	 * Builds an identifier in the "weltatec" namespace, so for example "settings" becomes
	 * weltatec:settings.
	 */
	private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
		return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("weltatec", path));
	}

	public record Settings(boolean enabled, boolean visible, long requestedLifetimeSeconds) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Settings> TYPE = GhostNetwork.type("settings");
		/**
		 * Writes two booleans and then a var-long, and reads them back in the same order; a
		 * decoded lifetime outside the allowed range throws from the constructor during decoding.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Settings> CODEC = StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.enabled);
			buf.writeBoolean(value.visible);
			buf.writeVarLong(value.requestedLifetimeSeconds);
		}, buf -> new Settings(buf.readBoolean(), buf.readBoolean(), buf.readVarLong()));

		/**
		 * Requested lifetime defaults to 0 here.
		 */
		public Settings(boolean enabled, boolean visible) {
			this(enabled, visible, 0L);
		}

		/**
		 * The requested lifetime must lie between 0 and MAX_LIFETIME_SECONDS, inclusive.
		 */
		public Settings {
			if (requestedLifetimeSeconds < 0 || requestedLifetimeSeconds > MAX_LIFETIME_SECONDS) {
				throw new IllegalArgumentException("Invalid requested lifetime");
			}
		}

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public record Status(boolean enabled, boolean visible, boolean allowed, boolean available, int count,
		int maximum, long lifetimeSeconds, Readiness readiness, boolean administrator, SessionReport report,
		long requestedLifetimeSeconds, long maxLifetimeSeconds, boolean currentDimensionAllowed)
		implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Status> TYPE = GhostNetwork.type("status");
		/**
		 * Field order in the writer must match the argument order of the reader below. The report
		 * goes through writeReport with a presence flag, and maxLifetimeSeconds is written as a
		 * fixed eight-byte long because it may be -1, which a var-long would spend ten bytes on.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Status> CODEC = StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.enabled);
			buf.writeBoolean(value.visible);
			buf.writeBoolean(value.allowed);
			buf.writeBoolean(value.available);
			buf.writeVarInt(value.count);
			buf.writeVarInt(value.maximum);
			buf.writeVarLong(value.lifetimeSeconds);
			buf.writeEnum(value.readiness);
			buf.writeBoolean(value.administrator);
			writeReport(buf, value.report);
			buf.writeVarLong(value.requestedLifetimeSeconds);
			buf.writeLong(value.maxLifetimeSeconds);
			buf.writeBoolean(value.currentDimensionAllowed);
		}, buf -> new Status(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
			buf.readVarInt(), buf.readVarInt(), buf.readVarLong(), buf.readEnum(Readiness.class),
			buf.readBoolean(), readReport(buf), buf.readVarLong(), buf.readLong(), buf.readBoolean()));

		/**
		 * Short form: requested lifetime 0, maximum lifetime -1 and current dimension allowed.
		 */
		public Status(boolean enabled, boolean visible, boolean allowed, boolean available, int count,
			int maximum, long lifetimeSeconds, Readiness readiness, boolean administrator, SessionReport report) {
			this(enabled, visible, allowed, available, count, maximum, lifetimeSeconds, readiness,
				administrator, report, 0L, -1L, true);
		}

		/**
		 * Only maxLifetimeSeconds may be -1, while counts and other lifetimes must be non-negative
		 * and at most MAX_LIFETIME_SECONDS; report may be null, but readiness may not.
		 */
		public Status {
			if (count < 0 || maximum < 0 || lifetimeSeconds < 0 || lifetimeSeconds > MAX_LIFETIME_SECONDS
				|| readiness == null || requestedLifetimeSeconds < 0
				|| requestedLifetimeSeconds > MAX_LIFETIME_SECONDS
				|| maxLifetimeSeconds < -1 || maxLifetimeSeconds > MAX_LIFETIME_SECONDS) {
				throw new IllegalArgumentException("Invalid status");
			}
		}

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public record ReportNotification(SessionReport report) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<ReportNotification> TYPE = GhostNetwork.type("report_notification");
		/**
		 * The shared report writer encodes a presence flag, so decoding a notification whose flag
		 * is false fails the requireNonNull instead of producing an empty notice.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, ReportNotification> CODEC = StreamCodec.of(
			(buf, value) -> writeReport(buf, value.report),
			buf -> new ReportNotification(Objects.requireNonNull(readReport(buf))));

		public ReportNotification { Objects.requireNonNull(report); }
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public record AdminRequest(boolean open, AdminTab tab, String query, int page) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<AdminRequest> TYPE = GhostNetwork.type("admin_request");
		public static final StreamCodec<RegistryFriendlyByteBuf, AdminRequest> CODEC = StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.open);
			buf.writeEnum(value.tab);
			buf.writeUtf(value.query, MAX_QUERY);
			buf.writeVarInt(value.page);
		}, buf -> new AdminRequest(buf.readBoolean(), buf.readEnum(AdminTab.class), buf.readUtf(MAX_QUERY), buf.readVarInt()));

		/**
		 * Requires a tab, a query of at most MAX_QUERY characters and a page from 0 to 1,000,000.
		 */
		public AdminRequest { validateQuery(tab, query, page); }
		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public record AdminAction(Action action, String target, UUID expectedGhostId, long lifetimeSeconds) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<AdminAction> TYPE = GhostNetwork.type("admin_action");
		/**
		 * expectedGhostId may be null and goes through writeId's presence flag, while
		 * lifetimeSeconds is a fixed long because -1 is allowed.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, AdminAction> CODEC = StreamCodec.of((buf, value) -> {
			buf.writeEnum(value.action);
			buf.writeUtf(value.target, MAX_QUERY);
			writeId(buf, value.expectedGhostId);
			buf.writeLong(value.lifetimeSeconds);
		}, buf -> new AdminAction(buf.readEnum(Action.class), buf.readUtf(MAX_QUERY), readId(buf), buf.readLong()));

		/**
		 * Short form uses -1 for lifetimeSeconds.
		 */
		public AdminAction(Action action, String target, UUID expectedGhostId) {
			this(action, target, expectedGhostId, -1L);
		}

		/**
		 * Target must be non-null and at most MAX_QUERY characters; lifetimeSeconds may range from
		 * -1 to MAX_LIFETIME_SECONDS.
		 */
		public AdminAction {
			if (action == null || target == null || target.length() > MAX_QUERY
				|| lifetimeSeconds < -1 || lifetimeSeconds > MAX_LIFETIME_SECONDS) {
				throw new IllegalArgumentException("Invalid action");
			}
		}

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * Not a payload itself; rows travel only inside AdminPage through writeRow and readRow.
	 */
	public record AdminRow(UUID owner, String name, boolean allowed, boolean enabled, UUID ghostId,
		String dimension, double x, double y, double z, long simulatedTicks, long remainingSeconds, boolean approximate,
		long maxLifetimeSeconds, long requestedLifetimeSeconds, long effectiveLifetimeSeconds) {
		/**
		 * Short form fills maximum lifetime with -1 and requested and effective lifetimes with 0.
		 */
		public AdminRow(UUID owner, String name, boolean allowed, boolean enabled, UUID ghostId,
			String dimension, double x, double y, double z, long simulatedTicks, long remainingSeconds,
			boolean approximate) {
			this(owner, name, allowed, enabled, ghostId, dimension, x, y, z, simulatedTicks, remainingSeconds,
				approximate, -1L, 0L, 0L);
		}

		public AdminRow {
			// The 16 and 256 character limits match the writeUtf/readUtf limits in
			// writeRow/readRow. Coordinates must be finite, and remainingSeconds and
			// maxLifetimeSeconds may be -1, while ghostId may be null.
			if (owner == null || name == null || name.length() > 16 || dimension == null || dimension.length() > 256
				|| !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
				|| simulatedTicks < 0 || remainingSeconds < -1 || maxLifetimeSeconds < -1
				|| maxLifetimeSeconds > MAX_LIFETIME_SECONDS || requestedLifetimeSeconds < 0
				|| requestedLifetimeSeconds > MAX_LIFETIME_SECONDS || effectiveLifetimeSeconds < 0
				|| effectiveLifetimeSeconds > MAX_LIFETIME_SECONDS) {
				throw new IllegalArgumentException("Invalid administration row");
			}
		}
	}

	public record AdminPage(boolean authorized, boolean openScreen, AdminTab tab, String query, int page,
		int totalPages, int totalEntries, List<AdminRow> entries, String messageKey) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<AdminPage> TYPE = GhostNetwork.type("admin_page");
		/**
		 * The message key is written before the row count, and the rows come last, which is the
		 * order the reader below expects.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, AdminPage> CODEC = StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.authorized);
			buf.writeBoolean(value.openScreen);
			buf.writeEnum(value.tab);
			buf.writeUtf(value.query, MAX_QUERY);
			buf.writeVarInt(value.page);
			buf.writeVarInt(value.totalPages);
			buf.writeVarInt(value.totalEntries);
			buf.writeUtf(value.messageKey, 128);
			buf.writeVarInt(value.entries.size());
			for (AdminRow row : value.entries) writeRow(buf, row);
		}, buf -> {
			boolean authorized = buf.readBoolean();
			boolean openScreen = buf.readBoolean();
			AdminTab tab = buf.readEnum(AdminTab.class);
			String query = buf.readUtf(MAX_QUERY);
			int page = buf.readVarInt();
			int totalPages = buf.readVarInt();
			int total = buf.readVarInt();
			String message = buf.readUtf(128);
			int count = buf.readVarInt();
			// The count is checked before the list is allocated or any row is read, so a count of
			// 21 is rejected without sizing a list from it.
			if (count < 0 || count > PAGE_SIZE) throw new IllegalArgumentException("Too many administration rows");
			List<AdminRow> rows = new ArrayList<>(count);
			for (int i = 0; i < count; i++) rows.add(readRow(buf));
			return new AdminPage(authorized, openScreen, tab, query, page, totalPages, total, rows, message);
		});

		public AdminPage {
			validateQuery(tab, query, page);
			// totalPages must be at least 1 and page below it, so page 0 of 1 is the smallest
			// valid page; a page that is not authorized must carry no rows.
			if (totalPages < 1 || page >= totalPages || totalEntries < 0 || entries == null
				|| entries.size() > PAGE_SIZE || messageKey == null || messageKey.length() > 128
				|| (!authorized && !entries.isEmpty())) {
				throw new IllegalArgumentException("Invalid administration page");
			}
			// Stores an unmodifiable copy, so later changes to the caller's list do not reach the
			// record.
			entries = List.copyOf(entries);
		}

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * An empty state array marks a ghost for removal: removeModel sends one, and ghost() returns
	 * null for it.
	 */
	public record Appearance(UUID id, byte[] state) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Appearance> TYPE = GhostNetwork.type("appearance");
		public static final StreamCodec<RegistryFriendlyByteBuf, Appearance> CODEC = StreamCodec.of(
			(buf, value) -> {
				buf.writeUUID(value.id);
				buf.writeByteArray(value.state);
			},
			buf -> new Appearance(buf.readUUID(), buf.readByteArray(200_000))
		);

		public Appearance {
			// The 200,000 byte cap matches the readByteArray limit in the codec and the size check
			// in appearance().
			if (id == null || state == null || state.length > 200_000) {
				throw new IllegalArgumentException("Invalid appearance size");
			}
			// Copied here and again in state(), so neither the caller's array nor the returned one
			// can change the record's bytes.
			state = state.clone();
		}

		@Override public byte[] state() { return state.clone(); }

		public GhostRecord ghost() throws IOException {
			if (state.length == 0) return null;
			// Reads the fields in exactly the order appearance() writes them; any change to one
			// side must be made on the other.
			try (DataInputStream data = new DataInputStream(new ByteArrayInputStream(state))) {
				UUID owner = new UUID(data.readLong(), data.readLong());
				String name = data.readUTF();
				String dimension = data.readUTF();
				double x = data.readDouble();
				double y = data.readDouble();
				double z = data.readDouble();
				float yaw = data.readFloat();
				float pitch = data.readFloat();
				float bodyYaw = data.readFloat();
				float headYaw = data.readFloat();
				boolean mainArmRight = data.readBoolean();
				// The count was written as a single byte, and more than 4 entries are rejected.
				int skins = data.readUnsignedByte();
				if (skins > 4) throw new IOException("Too many skin properties");
				var skinProperties = new ArrayList<SkinProperty>();
				for (int index = 0; index < skins; index++) {
					skinProperties.add(new SkinProperty(data.readUTF(), data.readUTF()));
				}
				var slots = new ArrayList<byte[]>();
				// The running total includes the current slot before the check, so both the
				// per-slot and total limits are enforced before the slot array is allocated.
				int imageBytes = 0;
				for (int index = 0; index < EquipmentSnapshot.SLOT_COUNT; index++) {
					int length = data.readInt();
					imageBytes += length;
					if (length < 0 || length > EquipmentSnapshot.MAX_SLOT_BYTES || imageBytes > EquipmentSnapshot.MAX_TOTAL_BYTES) {
						throw new IOException("Invalid equipment size");
					}
					byte[] slot = new byte[length];
					data.readFully(slot);
					slots.add(slot);
				}
				// Every byte must be consumed, and leftover data means the layout did not match.
				if (data.available() != 0) throw new IOException("Trailing appearance data");
				// Fixed values fill the GhostRecord fields that the byte layout does not carry.
				return new GhostRecord(id, owner, name, dimension, x, y, z, yaw, pitch, 0, 2,
					0L, skinProperties, 0L, false, bodyYaw, headYaw, mainArmRight,
					new EquipmentSnapshot(slots));
			} catch (IllegalArgumentException exception) {
				// Validation failures from the record constructors become IOException, so callers
				// handle one exception type.
				throw new IOException("Invalid appearance", exception);
			}
		}

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	public interface Transport {
		/**
		 * Reports whether the player's connection accepts the given payload type, which the send
		 * helpers check before sending.
		 */
		boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type);
		void send(ServerPlayer player, CustomPacketPayload payload);
		void sendToServer(CustomPacketPayload payload);
	}

	public static void install(Transport implementation) {
		// Rejects null; a later call replaces the current transport.
		transport = Objects.requireNonNull(implementation);
	}

	private static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return transport != null && transport.canSend(player, type);
	}

	private static void send(ServerPlayer player, CustomPacketPayload payload) {
		// Called only after canSend returned true, which implies a transport is installed.
		transport.send(player, payload);
	}

	public static void sendToServer(CustomPacketPayload payload) {
		// Unlike the server-side helpers, this does not check for a transport, so install must
		// have been called first.
		transport.sendToServer(payload);
	}

	public static void handle(ServerPlayer player, Settings packet) {
		GhostManager manager = GhostManager.get(player.level().getServer());
		// Without a manager the player gets a STORAGE_ERROR status with enabled, allowed and
		// available false, zero counts, no report, their requested visibility echoed back and the
		// administrator flag from the gamemaster permission.
		if (manager != null) manager.requestedSettings(player, packet.enabled(), packet.visible(),
			packet.requestedLifetimeSeconds());
		else status(player, new Status(false, packet.visible(), false, false, 0, 0, 0L,
			Readiness.STORAGE_ERROR, player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER), null));
	}
	public static void handle(ServerPlayer player, AdminRequest packet) {
		GhostManager manager = GhostManager.get(player.level().getServer());
		// Without a manager the client receives the denied administration page.
		if (manager != null) manager.administration().request(player, packet);
		else revokeAdmin(player);
	}
	public static void handle(ServerPlayer player, AdminAction packet) {
		GhostManager manager = GhostManager.get(player.level().getServer());
		if (manager != null) manager.administration().action(player, packet);
		else revokeAdmin(player);
	}

	public static Status buildStatus(ServerPlayer player, OwnerState state, boolean available, int count,
		int maximum, long lifetimeSeconds, Readiness readiness) {
		// Defaults currentDimensionAllowed to true.
		return buildStatus(player, state, available, count, maximum, lifetimeSeconds, readiness, true);
	}

	public static Status buildStatus(ServerPlayer player, OwnerState state, boolean available, int count,
		int maximum, long lifetimeSeconds, Readiness readiness, boolean currentDimensionAllowed) {
		// Enabled, visible, allowed, report and lifetime limits come from the owner state, and the
		// administrator flag from the gamemaster permission.
		return new Status(state.enabled(), state.visible(), state.allowed(), available, count, maximum,
			lifetimeSeconds, readiness, player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER),
			state.report(), state.requestedLifetimeSeconds(), state.maxLifetimeSeconds(),
			currentDimensionAllowed);
	}

	public static void status(ServerPlayer player, Status status) {
		if (canSend(player, Status.TYPE)) send(player, status);
	}

	public static void notification(ServerPlayer player, SessionReport report) {
		if (canSend(player, ReportNotification.TYPE)) send(player, new ReportNotification(report));
	}

	public static void adminPage(ServerPlayer player, AdminPage page) {
		// Permission is checked again at send time, so a player without the gamemaster permission
		// gets the denied page instead of the data.
		if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) {
			revokeAdmin(player);
			return;
		}
		if (canSend(player, AdminPage.TYPE)) send(player, page);
	}

	public static void revokeAdmin(ServerPlayer player) {
		// The denied page is page 0 of 1 with no rows, which is the only shape AdminPage accepts
		// when not authorized.
		if (canSend(player, AdminPage.TYPE)) send(player, new AdminPage(false, false, AdminTab.GHOSTS,
			"", 0, 1, 0, List.of(), "weltatec.admin.denied"));
	}

	/**
	 * writeUTF uses a two-byte length prefix and throws an IOException for strings longer than
	 * 65,535 encoded bytes.
	 */
	public static Appearance appearance(GhostRecord ghost) throws IOException {
		var bytes = new ByteArrayOutputStream();
		try (DataOutputStream data = new DataOutputStream(bytes)) {
			data.writeLong(ghost.owner().getMostSignificantBits());
			data.writeLong(ghost.owner().getLeastSignificantBits());
			data.writeUTF(ghost.name());
			data.writeUTF(ghost.dimension());
			data.writeDouble(ghost.x());
			data.writeDouble(ghost.y());
			data.writeDouble(ghost.z());
			data.writeFloat(ghost.yaw());
			data.writeFloat(ghost.pitch());
			data.writeFloat(ghost.bodyYaw());
			data.writeFloat(ghost.headYaw());
			data.writeBoolean(ghost.mainArmRight());
			// writeByte keeps only the low eight bits of the count, and ghost() rejects more than
			// 4.
			data.writeByte(ghost.skin().size());
			for (SkinProperty property : ghost.skin()) {
				data.writeUTF(property.value());
				data.writeUTF(property.signature());
			}
			for (int index = 0; index < EquipmentSnapshot.SLOT_COUNT; index++) {
				byte[] image = ghost.equipment().slot(index);
				data.writeInt(image.length);
				data.write(image);
			}
		}
		// Checked after the stream is closed, so the byte count includes everything written; the
		// limit matches Appearance's 200,000 byte cap.
		if (bytes.size() > 200_000)
			throw new IOException("Appearance exceeds packet limit");
		return new Appearance(ghost.id(), bytes.toByteArray());
	}

	public static void addModel(ServerPlayer player, GhostRecord ghost) {
		try {
			// Encoding failures are logged and nothing is sent, so callers never see the
			// exception.
			if (canSend(player, Appearance.TYPE)) send(player, appearance(ghost));
		} catch (IOException exception) {
			WeltaTec.LOGGER.error("Encoding ghost model", exception);
		}
	}

	public static void removeModel(ServerPlayer player, UUID id) {
		// An empty array is the removal marker that ghost() turns into null.
		if (canSend(player, Appearance.TYPE)) send(player, new Appearance(id, new byte[0]));
	}

	private static void validateQuery(AdminTab tab, String query, int page) {
		if (tab == null || query == null || query.length() > MAX_QUERY || page < 0 || page > 1_000_000)
			throw new IllegalArgumentException("Invalid administration query");
	}

	private static void writeId(RegistryFriendlyByteBuf buf, UUID id) {
		// A presence boolean comes first, so a null id costs one byte and readId returns null for
		// it.
		buf.writeBoolean(id != null);
		if (id != null) buf.writeUUID(id);
	}

	private static UUID readId(RegistryFriendlyByteBuf buf) {
		return buf.readBoolean() ? buf.readUUID() : null;
	}

	private static void writeReport(RegistryFriendlyByteBuf buf, SessionReport report) {
		// A presence flag comes first; the fields follow in the order readReport passes them to
		// the SessionReport constructor.
		buf.writeBoolean(report != null);
		if (report == null) return;
		buf.writeUUID(report.sessionId());
		buf.writeBoolean(report.created());
		buf.writeEnum(report.reason());
		buf.writeVarLong(report.simulatedTicks());
		buf.writeVarLong(report.endedAt());
		buf.writeBoolean(report.approximate());
		buf.writeBoolean(report.pendingNotification());
	}

	private static SessionReport readReport(RegistryFriendlyByteBuf buf) {
		return buf.readBoolean() ? new SessionReport(buf.readUUID(), buf.readBoolean(),
			buf.readEnum(SessionReport.Reason.class), buf.readVarLong(), buf.readVarLong(),
			buf.readBoolean(), buf.readBoolean()) : null;
	}

	private static void writeRow(RegistryFriendlyByteBuf buf, AdminRow row) {
		// Field order must match readRow's argument order. remainingSeconds and maxLifetimeSeconds
		// are fixed longs because they may be -1, and the other counters are var-longs.
		buf.writeUUID(row.owner);
		buf.writeUtf(row.name, 16);
		buf.writeBoolean(row.allowed);
		buf.writeBoolean(row.enabled);
		writeId(buf, row.ghostId);
		buf.writeUtf(row.dimension, 256);
		buf.writeDouble(row.x);
		buf.writeDouble(row.y);
		buf.writeDouble(row.z);
		buf.writeVarLong(row.simulatedTicks);
		buf.writeLong(row.remainingSeconds);
		buf.writeBoolean(row.approximate);
		buf.writeLong(row.maxLifetimeSeconds);
		buf.writeVarLong(row.requestedLifetimeSeconds);
		buf.writeVarLong(row.effectiveLifetimeSeconds);
	}

	private static AdminRow readRow(RegistryFriendlyByteBuf buf) {
		return new AdminRow(buf.readUUID(), buf.readUtf(16), buf.readBoolean(), buf.readBoolean(),
			readId(buf), buf.readUtf(256), buf.readDouble(), buf.readDouble(), buf.readDouble(),
			buf.readVarLong(), buf.readLong(), buf.readBoolean(), buf.readLong(), buf.readVarLong(),
			buf.readVarLong());
	}
}
