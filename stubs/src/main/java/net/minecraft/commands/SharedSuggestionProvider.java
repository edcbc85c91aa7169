// Stand-in for Minecraft 26.3's SharedSuggestionProvider: only what WeltaTec uses.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Prefix match only; Minecraft also matches after an underscore or similar separator.
        for (String value : values) if (value.toLowerCase(Locale.ROOT).startsWith(remaining)) builder.suggest(value);
        return builder.buildFuture();
    }
}
