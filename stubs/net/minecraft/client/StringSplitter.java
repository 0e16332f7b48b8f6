// Stand-in for Minecraft's StringSplitter: word-wraps text to a pixel width measured with the host font.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final ToIntFunction<String> width;

    /** Host: measures with the given string-width function. */
    public StringSplitter(ToIntFunction<String> width) {
        this.width = width;
    }

    /** splitLines: breaks at newlines and between words; a word wider than the line is cut. */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text, maxWidth)) out.add(Component.m_237113_(line));
        return out;
    }

    /** Host: the wrapped lines as plain strings. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) continue;
                String joined = line.length() == 0 ? word : line + " " + word;
                if (width.applyAsInt(joined) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                // A word too wide for a whole line is cut into line-sized pieces.
                while (width.applyAsInt(word) > maxWidth && word.length() > 1) {
                    int n = 1;
                    while (n < word.length() && width.applyAsInt(word.substring(0, n + 1)) <= maxWidth) n++;
                    lines.add(word.substring(0, n));
                    word = word.substring(n);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
