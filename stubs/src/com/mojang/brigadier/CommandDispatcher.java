// Stand-in for brigadier's dispatcher: holds the registered command trees and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandDispatcher<S> {
    /** A "quoted string" is one word; StringArgumentType takes its quotes off. */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\S+");
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Walks the tree one word at a time. A literal that matches the word is taken before any
     * argument beside it, and if its requirement refuses the source the line is unknown.
     */
    public int execute(String line, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        Matcher words = WORD.matcher(line);
        while (words.find()) {
            node = next(node, words.group(), source, arguments, line);
        }
        if (node.command == null) throw unknown(line);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, String word, S source,
                                       Map<String, Object> arguments, String line) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.literal.equals(word)) {
                if (!child.requirement.test(source)) throw unknown(line);
                return child;
            }
        }
        for (ArgumentBuilder<S, ?> child : node.children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.requirement.test(source)) {
                arguments.put(argument.name, argument.type.parse(word));
                return child;
            }
        }
        throw unknown(line);
    }

    private static CommandSyntaxException unknown(String line) {
        return new CommandSyntaxException("Unknown or incomplete command: " + line);
    }
}
