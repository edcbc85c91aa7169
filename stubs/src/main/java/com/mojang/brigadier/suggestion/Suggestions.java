// Stand-in for Brigadier's Suggestions: the suggested texts (the real list holds Suggestion objects).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {}
