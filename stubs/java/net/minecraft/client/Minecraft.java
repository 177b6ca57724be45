// Stand-in for Minecraft's client: game dir, player, open screen, key presses and its task queue.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Font f_91062_ = new Font();
    public Screen f_91080_;
    public LocalPlayer f_91074_;
    /** Host side: the server player this client is connected as. */
    public ServerPlayer connection;
    /** Host side: the key mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final int guiWidth = 427;
    private final int guiHeight = 240;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    public void execute(Runnable work) {
        tasks.add(work);
    }

    /** A key press: to the open screen, or else a click of the mappings bound to the key. */
    public void pressKey(int key) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(key, 0, 0);
            return;
        }
        for (KeyMapping mapping : keyMappings) {
            mapping.press(key);
        }
    }

    /** One client tick: queued tasks, then the client tick event. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
