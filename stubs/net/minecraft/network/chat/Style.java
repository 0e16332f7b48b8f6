// Stand-in for Minecraft's Style: an immutable text style value (font, bold, italic, underlined, strikethrough).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null);

    private final ResourceLocation font;
    private final Boolean bold, italic, underlined, strikethrough;

    private Style(ResourceLocation font, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough) {
        this.font = font;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
    }

    /** withFont */
    public Style m_131150_(ResourceLocation font) {
        return new Style(font, bold, italic, underlined, strikethrough);
    }

    /** withBold */
    public Style m_131136_(Boolean bold) {
        return new Style(font, bold, italic, underlined, strikethrough);
    }

    /** withItalic */
    public Style m_131155_(Boolean italic) {
        return new Style(font, bold, italic, underlined, strikethrough);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean underlined) {
        return new Style(font, bold, italic, underlined, strikethrough);
    }

    /** withStrikethrough */
    public Style m_178522_(Boolean strikethrough) {
        return new Style(font, bold, italic, underlined, strikethrough);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(font, s.font) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough);
    }

    @Override
    public int hashCode() {
        return Objects.hash(font, bold, italic, underlined, strikethrough);
    }

    @Override
    public String toString() {
        return "Style{font=" + font + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + "}";
    }
}
