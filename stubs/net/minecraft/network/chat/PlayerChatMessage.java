// Stand-in for Minecraft's PlayerChatMessage: a chat message a player sent, holding its content.
package net.minecraft.network.chat;

public class PlayerChatMessage {
    private final Component content;

    public PlayerChatMessage(Component content) {
        this.content = content;
    }

    /** decoratedContent: the message as shown (no decoration on the host). */
    public Component m_245692_() {
        return content;
    }
}
