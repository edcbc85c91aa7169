// Host code of the stand-in game: the server runtime (start, ticks, joins, payloads, stop) and the console's verbs.
// Both loaders' APIs are dispatched always; only the loaded mod listens.
package standin;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.DataFixer;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkTrackingView;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.StoredUserEntry;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class Server {
    private static MinecraftServer server;
    private static CommandDispatcher<CommandSourceStack> commands;
    private static CommandSourceStack console;

    private Server() {}

    public static MinecraftServer server() { return server; }

    // One verb a line; the server stops at `stop` or at the end of input.
    static void console(Path dir, InputStream input) throws Exception {
        start(dir);
        BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.replaceFirst("(^|\\s)#.*", "").strip();
            if (line.isEmpty()) continue;
            String[] words = line.split("\\s+", 2);
            try {
                if (!verb(words[0], words.length > 1 ? words[1] : "")) break;
            } catch (Exception | LinkageError e) {
                System.out.println("[error] " + line + ": " + e);
                e.printStackTrace();
            }
        }
        stop();
        System.out.flush();
        System.exit(0);
    }

    private static boolean verb(String verb, String rest) throws Exception {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        PlayerList list = server.getPlayerList();
        if (verb.startsWith("/")) {
            perform(console, (verb + " " + rest).substring(1).strip());
            return true;
        }
        switch (verb) {
            case "join" -> connect(new Remote(a[0], a.length == 1 ? modProtocol() : a[1].equals("vanilla") ? null : rest.split("\\s+", 3)[2]));
            case "leave" -> leave(player(a[0]));
            case "kick" -> player(a[0]).connection.disconnect(Component.translatable("multiplayer.disconnect.kicked"));
            case "timeout" -> player(a[0]).connection.disconnect(Component.translatable("disconnect.timeout"));
            case "ban" -> {
                list.getBans().add(new StoredUserEntry<>(new NameAndId(id(a[0]), a[0])));
                if (list.getPlayer(id(a[0])) != null) list.getPlayer(id(a[0])).connection.disconnect(Component.translatable("multiplayer.disconnect.banned"));
            }
            case "op" -> list.op(new NameAndId(id(a[0]), a[0]));
            case "deop" -> list.deop(new NameAndId(id(a[0]), a[0]));
            case "as" -> perform(player(a[0]).createCommandSourceStack(), rest.split("\\s+", 2)[1].replaceFirst("^/", ""));
            case "tp" -> {
                ServerPlayer p = player(a[0]);
                ServerLevel from = p.level(), to = a.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(a[4]))) : from;
                if (to == null) throw new IllegalArgumentException("no dimension " + a[4]);
                float yaw = a.length > 6 ? Float.parseFloat(a[5]) : p.getYRot(); // tp ... <dimension> <yaw> <pitch>
                p.teleportTo(to, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Set.of(), yaw, a.length > 6 ? Float.parseFloat(a[6]) : p.getXRot(), true);
                p.setYHeadRot(yaw);
                if (to != from) ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(p, from, to);
            }
            case "kill" -> player(a[0]).hurtServer(player(a[0]).level(), new DamageSource("genericKill"), Float.MAX_VALUE);
            case "respawn" -> {
                if (player(a[0]).isAlive()) throw new IllegalStateException(a[0] + " is alive");
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(list.respawn(player(a[0]))));
            }
            case "give" -> player(a[0]).setItemSlot(EquipmentSlot.valueOf(a[1].toUpperCase(Locale.ROOT)), new ItemStack(new Item(Identifier.parse(a[2])), 1));
            case "tick" -> tick(a.length == 0 ? 1 : Integer.parseInt(a[0]));
            case "wait" -> Thread.sleep((long) (Double.parseDouble(a[0]) * 1000));
            case "players" -> players();
            case "save" -> {
                list.saveAll();
                server.getDataStorage().saveAndJoin();
                System.out.println("[server] saved");
            }
            case "stop" -> { return false; }
            case "crash" -> {
                System.out.println("[server] crashed: halting without saving");
                System.out.flush();
                Runtime.getRuntime().halt(1);
            }
            default -> {
                if (ModLoader.isClient()) ClientConsole.run(verb, rest);
                else System.out.println("[error] unknown verb " + verb);
            }
        }
        return true;
    }

    // An online player, else the ghost that its owner's name stands for (the game's commands can target ghosts).
    private static ServerPlayer player(String name) throws ReflectiveOperationException {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        for (ServerLevel level : server.getAllLevels())
            for (ServerPlayer p : level.players()) if (player == null && ghostName(p).equals(name)) player = p;
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static String ghostName(ServerPlayer p) throws ReflectiveOperationException {
        if (server.getPlayerList().getPlayer(p.getUUID()) == p) return "";
        Object record = p.getClass().getMethod("record").invoke(p); // the mod's GhostPlayer names its owner in its record
        return (String) record.getClass().getMethod("name").invoke(record);
    }

    // Offline mode: the game's offline UUID for a name, unless that player is online.
    private static UUID id(String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        return online != null ? online.getUUID() : offlineId(name);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // The protocol a client with this mod build answers the handshake with.
    private static String modProtocol() throws ReflectiveOperationException {
        return (String) Class.forName("dev.weltatec.platform.GhostNetwork").getField("PROTOCOL").get(null);
    }

    private static void perform(CommandSourceStack source, String command) {
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getMessage()));
        }
    }

    private static void players() throws ReflectiveOperationException {
        int count = 0;
        for (ServerLevel level : server.getAllLevels())
            for (ServerPlayer p : level.players()) {
                boolean ghost = server.getPlayerList().getPlayer(p.getUUID()) != p;
                String name = ghost ? ghostName(p) + " (ghost)" : p.getGameProfile().name();
                System.out.printf(Locale.ROOT, "[players] %s: %s %.1f %.1f %.1f%s%n", level.dimension().identifier(), name,
                        p.getX(), p.getY(), p.getZ(), (ghost ? " ticks " + p.getStats().getValue(Stats.CUSTOM.get(Stats.TIME_SINCE_REST)) : "") + (p.isAlive() ? "" : " dead"));
                count++;
            }
        if (count == 0) System.out.println("[players] none");
    }

    static void start(Path dir) throws IOException {
        if (!ModLoader.fabric()) ModLoader.modBus().post(new RegisterPayloadHandlersEvent());
        if (ModLoader.isClient()) loadConfigs(ModConfig.Type.CLIENT, dir.resolve("config"));
        server = new MinecraftServer(dir.resolve("world"), new HolderLookup.Provider() {}, new DataFixer() {});
        console = new CommandSourceStack(server, null, PermissionSet.ALL_PERMISSIONS,
                line -> System.out.println("[chat] Server: " + line.getString()));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        loadConfigs(ModConfig.Type.SYNCED, server.getWorldPath(LevelResource.ROOT).resolve("syncedconfig"));
        commands = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext() {},
                ModLoader.isClient() ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        System.out.println("[server] started in " + server.getWorldPath(LevelResource.ROOT));
        for (String target : mixinTargets()) { // loaded (so woven) now, then what Mixin applied is printed
            try {
                Class.forName(target, false, Server.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("[mixin] target missing: " + target);
            }
        }
        ModLoader.appliedMixins().forEach(line -> System.out.println("[mixin] " + line));
        if (ModLoader.isClient()) ClientConsole.start();
    }

    // The targets named by the @Mixin of each mixin in the loader's configs for this side, read with ASM.
    private static Set<String> mixinTargets() throws IOException {
        Set<String> targets = new TreeSet<>();
        for (String mixin : ModLoader.mixins())
            try (InputStream in = Server.class.getClassLoader().getResourceAsStream(mixin.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        return !desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public AnnotationVisitor visitArray(String name) { return this; }
                            @Override public void visit(String name, Object value) {
                                targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        return targets;
    }

    private static void loadConfigs(ModConfig.Type type, Path folder) {
        for (Object container : ModLoader.modContainers())
            for (ModConfig config : ((ModContainer) container).configs)
                if (config.type() == type) config.spec().load(folder.resolve(config.fileName()));
    }

    static void stop() {
        if (server == null) return;
        MinecraftServer s = server;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(s);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(s));
        s.getPlayerList().saveAll();
        for (ServerPlayer p : List.copyOf(s.getPlayerList().getPlayers())) p.connection.disconnect(Component.translatable("multiplayer.disconnect.server_shutdown"));
        s.getDataStorage().saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(s);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(s));
        System.out.println("[server] stopped");
        server = null;
    }

    /**
     * The stub ticks only when the console asks, running n ticks back to back with no delay
     * between them, unlike the game's server, which drives its own loop at twenty ticks a second.
     */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> false);
            if (ModLoader.isClient()) ClientConsole.tick();
        }
    }
    public static void startTick(MinecraftServer s) { ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(s); }
    public static void endTick(MinecraftServer s) { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(s)); }

    // Configuration (Fabric CONFIGURE and its tasks; NeoForge's channel versions), then play; null when refused.
    public static ServerPlayer connect(Peer peer) {
        String name = peer.name();
        // Every joining player gets the offline-mode UUID derived from the name, and no session is
        // checked. The game does this only in offline mode; an online-mode server takes the UUID
        // from authentication.
        UUID id = offlineId(name);
        String skin = "{\"profileId\":\"" + id.toString().replace("-", "") + "\",\"profileName\":\"" + name + "\",\"textures\":{}}";
        GameProfile profile = new GameProfile(id, name, new PropertyMap(ImmutableMultimap.of("textures",
                new Property("textures", Base64.getEncoder().encodeToString(skin.getBytes(StandardCharsets.UTF_8))))));
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        connection.peer = peer;
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        PlayerList list = server.getPlayerList();
        if (list.getBans().isBanned(new NameAndId(id, name))) {
            connection.disconnect(Component.translatable("multiplayer.disconnect.banned"));
            return null;
        }
        if (peer.protocol() != null && ModLoader.fabric()) connection.channels = Set.copyOf(PayloadTypeRegistry.clientboundConfiguration().codecs.keySet());
        ServerConfigurationPacketListenerImpl config = new ServerConfigurationPacketListenerImpl(server, connection, cookie);
        ServerConfigurationConnectionEvents.CONFIGURE.invoker().onSendConfiguration(config, server);
        Map<Identifier, PayloadRegistrar.Entry> neo = new HashMap<>(PayloadRegistrar.PLAY_TO_CLIENT);
        neo.putAll(PayloadRegistrar.PLAY_TO_SERVER);
        // Every registered NeoForge channel must carry exactly the client's version, including
        // channels that NeoForge lets a mod register as optional. So a client without the mod
        // (protocol null) is refused whenever any channel is registered.
        for (var e : neo.entrySet())
            if (connection.isConnected() && !e.getValue().version().equals(peer.protocol()))
                config.disconnect(Component.literal("Incompatible client: channel " + e.getKey() + " needs version " + e.getValue().version()
                        + "; the client has " + (peer.protocol() == null ? "none (vanilla)" : peer.protocol())));
        // Configuration runs synchronously here, because Remote answers each task at once. A task
        // still open right after startConfiguration therefore ends in an immediate timeout
        // disconnect, rather than after the wait a real connection would allow.
        if (connection.isConnected()) config.startConfiguration();
        if (connection.isConnected() && !config.finished()) config.disconnect(Component.translatable("disconnect.timeout"));
        if (!connection.isConnected()) return null;
        connection.channels = Set.copyOf(peer.channels());
        if (list.getPlayer(id) != null) list.getPlayer(id).connection.disconnect(Component.translatable("multiplayer.disconnect.duplicate_login"));
        System.out.println("[join] " + name);
        ServerPlayer player = list.placeNewPlayer(connection, profile, cookie);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> ServerPlayNetworking.send(player, payload), server);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    // The client closed its connection.
    public static void leave(ServerPlayer player) {
        Connection connection = player.connection.getConnection();
        connection.peer = null;
        connection.disconnect(Component.literal("Disconnected"));
        player.connection.onDisconnect(new DisconnectionDetails(Component.literal("Disconnected")));
        System.out.println("[leave] " + player.getGameProfile().name());
    }

    // Server to client: chat lines, and payloads encoded with their registered clientbound codec and decoded again.
    public static void send(ServerCommonPacketListenerImpl listener, Packet<?> packet) {
        Peer peer = listener.getConnection().peer;
        if (peer == null || !listener.getConnection().isConnected()) return;
        if (packet instanceof ClientboundSystemChatPacket chat) peer.chat(chat.content());
        if (!(packet instanceof ClientboundCustomPayloadPacket(CustomPacketPayload payload))) return;
        if (listener instanceof ServerConfigurationPacketListenerImpl config)
            peer.configure(wire(codec(true, true, payload.type().id()), payload), reply -> configured(config, reply));
        else peer.receive(wire(codec(true, false, payload.type().id()), payload));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void configured(ServerConfigurationPacketListenerImpl config, CustomPacketPayload reply) {
        CustomPacketPayload payload = wire(codec(false, true, reply.type().id()), reply);
        ServerConfigurationNetworking.ConfigurationPacketHandler handler = ServerConfigurationNetworking.RECEIVERS.get(reply.type().id());
        if (handler != null) handler.receive(payload, () -> config);
    }

    // Client to server in play: encoded and decoded with the serverbound codec, then the mod's handler with the sender.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void serverbound(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        CustomPacketPayload decoded = wire(codec(false, false, id), payload);
        if (ModLoader.fabric()) {
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.RECEIVERS.get(id);
            if (handler != null) handler.receive(decoded, () -> player);
        } else ((IPayloadHandler) PayloadRegistrar.PLAY_TO_SERVER.get(id).handler()).handle(decoded, () -> player);
    }

    @SuppressWarnings("rawtypes")
    private static StreamCodec codec(boolean clientbound, boolean config, Identifier id) {
        StreamCodec codec;
        if (ModLoader.fabric()) codec = (clientbound ? config ? PayloadTypeRegistry.clientboundConfiguration() : PayloadTypeRegistry.clientboundPlay()
                : config ? PayloadTypeRegistry.serverboundConfiguration() : PayloadTypeRegistry.serverboundPlay()).codecs.get(id);
        else {
            PayloadRegistrar.Entry entry = (clientbound ? PayloadRegistrar.PLAY_TO_CLIENT : PayloadRegistrar.PLAY_TO_SERVER).get(id);
            codec = entry == null ? null : entry.codec();
        }
        if (codec == null) throw new IllegalStateException("no " + (clientbound ? "clientbound " : "serverbound ")
                + (config ? "configuration" : "play") + " codec registered for " + id);
        return codec;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload wire(StreamCodec codec, CustomPacketPayload payload) {
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) throw new IllegalStateException(bytes.readableBytes() + " bytes left after decoding " + payload.type().id());
        return decoded;
    }

    // NeoForge ChunkWatchEvent.Watch / UnWatch for each chunk entering / leaving a player's view.
    public static void watchChunks(ServerPlayer player, ServerLevel level, ChunkTrackingView old, ChunkTrackingView now) {
        for (ChunkTrackingView view : new ChunkTrackingView[] {old, now})
            if (view instanceof ChunkTrackingView.Positioned(var center, int d))
                for (int x = center.x() - d - 2; x <= center.x() + d + 2; x++)
                    for (int z = center.z() - d - 2; z <= center.z() + d + 2; z++) {
                        boolean was = old.contains(x, z), is = now.contains(x, z);
                        // The Watch and UnWatch events are posted with only the player and level.
                        // NeoForge's ChunkWatchEvent also carries the chunk position (and, for
                        // Watch, the chunk), so a listener here learns only that one chunk entered
                        // or left the view.
                        if (view == old && was && !is) NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, level));
                        if (view == now && is && !was) NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, level));
                    }
    }

    // A remote player's client: with the mod (answers the handshake with its protocol) or vanilla (protocol null).
    private record Remote(String name, String protocol) implements Peer {
        public void configure(CustomPacketPayload payload, Consumer<CustomPacketPayload> reply) {
            if (protocol == null) return;
            ByteBuf bytes = Unpooled.buffer();
            new FriendlyByteBuf(bytes).writeUtf(protocol, 32);
            // A modded client here answers every configuration payload with just its protocol
            // string (at most 32 characters), decoded with the serverbound configuration codec of
            // the same id. It does this whatever the payload asked for, whereas a real client
            // replies according to each task.
            reply.accept((CustomPacketPayload) codec(false, true, payload.type().id()).decode(new RegistryFriendlyByteBuf(bytes)));
        }
        public Set<Identifier> channels() {
            if (protocol == null) return Set.of();
            // The client reports every registered clientbound play channel as open, whereas a real
            // client announces only the channels it has registered itself.
            return Set.copyOf(ModLoader.fabric() ? PayloadTypeRegistry.clientboundPlay().codecs.keySet() : PayloadRegistrar.PLAY_TO_CLIENT.keySet());
        }
        public void receive(CustomPacketPayload payload) { // byte arrays printed as Base64
            String text = payload.toString();
            if (payload instanceof Record r) for (var c : r.getClass().getRecordComponents())
                if (c.getType() == byte[].class) try {
                    text = text.replaceFirst(c.getName() + "=\\[B@\\p{XDigit}+", c.getName() + "=" + Base64.getEncoder().encodeToString((byte[]) c.getAccessor().invoke(r)));
                } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
            System.out.println("[payload] " + name + " <- " + payload.type().id() + " " + text);
        }
        public void chat(Component line) { System.out.println("[chat] " + name + ": " + line.getString()); }
        public void disconnected(Component reason) { System.out.println("[disconnect] " + name + ": " + reason.getString()); }
    }
}
