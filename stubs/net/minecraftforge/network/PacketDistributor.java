// Stand-in for Forge's PacketDistributor: picks who a server-sent packet goes to (here one player).
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(target.get());
    }

    public static class PacketTarget {
        private final Object target;

        PacketTarget(Object target) {
            this.target = target;
        }

        /** Host: the player this packet goes to. */
        public ServerPlayer player() {
            return (ServerPlayer) target;
        }
    }
}
