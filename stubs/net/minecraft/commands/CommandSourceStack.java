// Stand-in for Minecraft's CommandSourceStack: who runs a client command; its feedback goes to the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    /** Host: the local player's command source. */
    public CommandSourceStack() {
    }

    /** sendSuccess: prints {@code [message] TEXT}; {@code broadcastToAdmins} has no one to reach here. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[message] " + message.get().getString());
    }
}
