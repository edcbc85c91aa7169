// Stand-in for Brigadier's Message: only what WeltaTec and the stand-in use.
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}
