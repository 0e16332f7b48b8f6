// Stand-in for Forge's NetworkEvent: only its Context, which a packet handler gets on the receiving side.
package net.minecraftforge.network;

import net.minecraft.client.main.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        /** Host: {@code sender} is the sending player on the server, null on a client. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work on the receiving side; the host runs the queue in order within the tick. */
        public void enqueueWork(Runnable work) {
            IntegratedServer.enqueue(work);
        }

        /** Nothing on the host reads the mark. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
