// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to draw; the host reads its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Host: the characters of the sequence as a plain string. */
    String text();
}
