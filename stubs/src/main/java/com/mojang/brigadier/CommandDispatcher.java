// Stand-in for Brigadier's CommandDispatcher: a small working dispatcher; arguments are single space-separated tokens.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.*;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(() -> "Unknown or incomplete command");
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>(); // the registered builders are the tree's nodes

    /**
     * Keeps the builder and returns nothing; Brigadier's register builds a node, merges it into
     * the root with any same-named literal and returns it.
     */
    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandSyntaxException[] error = {UNKNOWN.create()};
        Command<S> command = find(roots, null, input.split(" ", -1), 0, source, args, error);
        if (command == null) throw error[0];
        return command.run(new CommandContext<>(source, args));
    }

    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, Command<S> here, String[] tokens, int i, S source,
            Map<String, Object> args, CommandSyntaxException[] error) {
        if (i == tokens.length) return here;
        // A literal that matched but led nowhere falls back to its argument siblings here;
        // Brigadier tries only that literal.
        for (ArgumentBuilder<S, ?> node : usable(nodes, source)) {
            try {
                Object value = match(node, tokens[i]);
                if (value == null) continue;
                if (node instanceof RequiredArgumentBuilder<?, ?> r) args.put(r.getName(), value);
                Command<S> found = find(node.getArguments(), node.getCommand(), tokens, i + 1, source, args, error);
                if (found != null) return found;
            } catch (CommandSyntaxException e) { error[0] = e; }
        }
        return null;
    }

    private List<ArgumentBuilder<S, ?>> usable(List<ArgumentBuilder<S, ?>> nodes, S source) {
        return nodes.stream().filter(n -> n.getRequirement().test(source))
                .sorted(Comparator.comparing(n -> n instanceof RequiredArgumentBuilder)).toList(); // literals first
    }

    private Object match(ArgumentBuilder<S, ?> node, String token) throws CommandSyntaxException {
        if (node instanceof LiteralArgumentBuilder<?> l) return l.getLiteral().equals(token) ? Boolean.TRUE : null;
        return ((RequiredArgumentBuilder<?, ?>) node).getType().parse(token);
    }
}
