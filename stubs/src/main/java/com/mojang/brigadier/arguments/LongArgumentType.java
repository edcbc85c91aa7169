// Stand-in for Brigadier's LongArgumentType: only what WeltaTec uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;
    private LongArgumentType(long minimum, long maximum) { this.minimum = minimum; this.maximum = maximum; }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }
    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    /**
     * Takes a whole token instead of Brigadier's StringReader, so an empty token reports an
     * invalid long, not Brigadier's expected-long error.
     */
    public Long parse(String token) throws CommandSyntaxException {
        long value;
        try { value = Long.parseLong(token); } catch (NumberFormatException e) { throw error("Invalid long '" + token + "'"); }
        if (value < minimum) throw error("Long must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw error("Long must not be more than " + maximum + ", found " + value);
        return value;
    }

    private static CommandSyntaxException error(String text) { return new SimpleCommandExceptionType(() -> text).create(); }
}
