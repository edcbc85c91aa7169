// Stand-in for Brigadier's ArgumentType: parses one space-separated token (the real one reads a StringReader).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
