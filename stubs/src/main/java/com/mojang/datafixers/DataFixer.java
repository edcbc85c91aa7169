// Stand-in for DataFixerUpper's DataFixer: only what WeltaTec uses (the type).
package com.mojang.datafixers;

public interface DataFixer {}
