// Stand-in for Minecraft's NarratableEntry: marks elements the narrator could read (no narration on the host).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
