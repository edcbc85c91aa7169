// Stand-in for Minecraft 26.3's MinecraftServer: only what WeltaTec uses.
package net.minecraft.server;

import com.mojang.datafixers.DataFixer;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private static final int PAUSE_WHEN_EMPTY_TICKS = 60 * 20;
    private final Path worldFolder;
    private final HolderLookup.Provider registries;
    private final DataFixer fixerUpper;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Services services;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final DimensionDataStorage dataStorage;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;
    private int emptyTicks;

    public MinecraftServer(Path worldFolder, HolderLookup.Provider registries, DataFixer fixerUpper) {
        this.worldFolder = worldFolder;
        this.registries = registries;
        this.fixerUpper = fixerUpper;
        this.services = new Services(new UserNameToIdResolver(worldFolder.resolve("usercache.json")));
        this.dataStorage = new DimensionDataStorage(getWorldPath(LevelResource.DATA));
        // Creates exactly these three levels whatever the world holds, where the game builds its
        // levels from the dimension registry.
        for (String name : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", name));
            levels.put(key, new ServerLevel(this, key));
        }
        playerList = new PlayerList(this);
    }

    // Fabric START_SERVER_TICK first, NeoForge ServerTickEvent.Post last (standin.Server dispatches both APIs);
    // level ticking pauses once the player list has been empty for a minute, as the game does.
    public void tickServer(BooleanSupplier haveTime) {
        standin.Server.startTick(this);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        emptyTicks = playerList.getPlayers().isEmpty() ? emptyTicks + 1 : 0;
        if (emptyTicks >= PAUSE_WHEN_EMPTY_TICKS) {
            if (emptyTicks == PAUSE_WHEN_EMPTY_TICKS) System.out.println("[server] empty for 60 seconds, pausing");
            return;
        }
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(haveTime);
        standin.Server.endTick(this);
    }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }
    /**
     * Always queues the task for the next tickServer, even when called on the server thread, where
     * the game runs it at once.
     */
    public void execute(Runnable task) { tasks.add(task); }
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public HolderLookup.Provider registryAccess() { return registries; }
    public Services services() { return services; }
    public DataFixer getFixerUpper() { return fixerUpper; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel overworld() { return levels.values().iterator().next(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
}
