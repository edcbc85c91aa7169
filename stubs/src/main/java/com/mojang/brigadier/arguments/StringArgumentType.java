// Stand-in for Brigadier's StringArgumentType: only what WeltaTec uses (word).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class StringArgumentType implements ArgumentType<String> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(() -> "Expected a word");
    private StringArgumentType() {}
    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public String parse(String token) throws CommandSyntaxException {
        boolean ok = !token.isEmpty() && token.chars().allMatch(c -> c >= '0' && c <= '9' || c >= 'A' && c <= 'Z'
                || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0);
        // Throws on an empty token, whereas Brigadier's word reader returns an empty string.
        if (!ok) throw INVALID.create();
        return token;
    }
}
