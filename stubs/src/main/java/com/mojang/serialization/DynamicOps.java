// Stand-in for DataFixerUpper's DynamicOps: here values are always NBT tags (NbtOps is the only ops WeltaTec uses).
package com.mojang.serialization;

public interface DynamicOps<T> {}
