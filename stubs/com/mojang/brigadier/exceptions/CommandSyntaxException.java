// Replacement for Brigadier's CommandSyntaxException: a parse error with the input and the cursor it occurred at.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** How many characters before the cursor the context shows. */
    private static final int CONTEXT = 10;

    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage, String input, int cursor) {
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message plus where it went wrong, e.g. {@code … at position 9: solvovio foo<--[HERE]}. */
    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? rawMessage : rawMessage + " at position " + cursor + ": " + context;
    }

    /**
     * As the game shows it below the error: up to ten characters before the cursor ("..." when cut),
     * the unparsed rest of the line, then the marker. Null without input.
     */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(input.length(), cursor);
        int start = Math.max(0, at - CONTEXT);
        return (start > 0 ? "..." : "") + input.substring(start) + "<--[HERE]";
    }
}
