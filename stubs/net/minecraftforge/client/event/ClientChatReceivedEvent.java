// Stand-in for Forge's ClientChatReceivedEvent: chat the client receives; Player is a player's signed chat line.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraftforge.eventbus.api.Event;

public class ClientChatReceivedEvent extends Event {
    public static class Player extends ClientChatReceivedEvent {
        private final UUID sender;
        private final PlayerChatMessage message;

        public Player(UUID sender, PlayerChatMessage message) {
            this.sender = sender;
            this.message = message;
        }

        public UUID getSender() {
            return sender;
        }

        public PlayerChatMessage getPlayerChatMessage() {
            return message;
        }
    }
}
