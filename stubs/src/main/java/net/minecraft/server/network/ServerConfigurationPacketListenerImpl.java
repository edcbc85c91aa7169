// Stand-in for Minecraft 26.3's ServerConfigurationPacketListenerImpl: the configuration phase's tasks, run in order.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;

public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl {
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private ConfigurationTask currentTask;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        super(server, connection, cookie);
    }

    public void addTask(ConfigurationTask task) { tasks.add(task); }

    public void completeTask(ConfigurationTask.Type type) {
        ConfigurationTask.Type current = currentTask == null ? null : currentTask.type();
        if (!type.equals(current)) throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + type);
        currentTask = null;
        startNextTask();
    }

    public void startConfiguration() { startNextTask(); }
    public boolean finished() { return currentTask == null && tasks.isEmpty(); }

    private void startNextTask() {
        // Starting while a task still runs does nothing here, while the game throws because that
        // task has not finished.
        if (currentTask == null && (currentTask = tasks.poll()) != null) currentTask.start(this::send);
    }
}
