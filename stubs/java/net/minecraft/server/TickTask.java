// Stand-in for Minecraft's TickTask: a server task named for a given tick (the stand-in server runs it in its next spare time).
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
