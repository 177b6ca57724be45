// Stand-in for Forge's NetworkEvent: the context a packet handler runs in.
package net.minecraftforge.network;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final Executor mainThread;
        private final ServerPlayer sender;
        private boolean handled;

        public Context(Executor mainThread, ServerPlayer sender) {
            this.mainThread = mainThread;
            this.sender = sender;
        }

        /** Queues the work on the receiving side's main thread. */
        public void enqueueWork(Runnable work) {
            mainThread.execute(work);
        }

        /** The sending player on the server, null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }
    }
}
