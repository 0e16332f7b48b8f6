// Replacement for Brigadier's CommandDispatcher: holds the command tree, parses a line through it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private static final String BAD_ARGUMENT = "Incorrect argument for command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command under the root (merged with an existing command of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Host: the root; its children are the registered top-level commands. */
    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Host: parses {@code input} (a leading '/' is skipped) through the tree and runs the command of
     * the deepest node reached. Words match literal nodes; argument nodes read with their type.
     * Throws when nothing matches, when text is left over, or when the last node has no command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        int start = input.startsWith("/") ? 1 : 0;
        Match<S> match = parse(root, input, start, new HashMap<>());
        if (match.cursor < input.length()) {
            throw new CommandSyntaxException(match.node == root ? UNKNOWN : BAD_ARGUMENT, input, match.cursor);
        }
        if (match.node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        return match.node.getCommand().run(new CommandContext<>(source, match.arguments));
    }

    /** How far a parse got: the last node matched, the arguments read, and where reading stopped. */
    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor) {
        boolean runnable(int length) {
            return cursor >= length && node.getCommand() != null;
        }
    }

    /** Tries each relevant child of {@code node} at {@code cursor} and returns the best match below. */
    private Match<S> parse(CommandNode<S> node, String input, int cursor, Map<String, Object> arguments) {
        Match<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, input, cursor)) {
            Map<String, Object> childArguments = new HashMap<>(arguments);
            StringReader reader = new StringReader(input, cursor);
            if (!child.parse(reader, childArguments)) {
                continue;
            }
            int end = reader.getCursor();
            Match<S> found;
            if (end + 1 >= input.length()) {
                // End of line (or a lone trailing space, which is left unparsed).
                found = new Match<>(child, childArguments, end);
            } else if (input.charAt(end) == ' ') {
                found = parse(child, input, end + 1, childArguments);
            } else {
                continue;
            }
            if (best == null || better(found, best, input.length())) {
                best = found;
            }
        }
        return best != null ? best : new Match<>(node, arguments, cursor);
    }

    private boolean better(Match<S> a, Match<S> b, int length) {
        if (a.runnable(length) != b.runnable(length)) {
            return a.runnable(length);
        }
        return a.cursor > b.cursor;
    }

    /** A literal child named like the next word wins alone; otherwise every argument child is tried. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, String input, int cursor) {
        int space = input.indexOf(' ', cursor);
        String word = input.substring(cursor, space < 0 ? input.length() : space);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) {
            return List.of(literal);
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode)) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
