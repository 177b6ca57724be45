// Stand-in for Minecraft's MinecraftServer: its directory, tick count, task queue, players and ticking.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements CommandSource {
    private final File directory;
    private final List<TickTask> tasks = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld = new ServerLevel();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(File directory) {
        this.directory = directory;
    }

    public File m_6237_() {
        return directory;
    }

    public int m_129921_() {
        return tickCount;
    }

    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    /** Queues the work for this tick's task pass. */
    public void execute(Runnable work) {
        m_6937_(new TickTask(tickCount, work));
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The server console, with every permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, null);
    }

    @Override
    public void m_213846_(Component message) {
        LogUtils.getLogger().info(message.getString());
    }

    /**
     * The spare time before the next tick: runs every queued task, including those queued while
     * running. As in Minecraft, a task's tick does not hold it back while the server has time; the
     * tick only forces a task once the server is more than 3 ticks past it.
     */
    public void runAllTasks() {
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
    }

    /** One server tick: each player's tick, then the spare time before the next. */
    public void tick() {
        tickCount++;
        for (ServerPlayer player : playerList.getPlayers()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        runAllTasks();
    }
}
