// Stand-in for Minecraft 26.3's TranslatableContents: renders through assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final Object[] args;
    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args; }
    public String getKey() { return key; }

    // %s and %1$s take the arguments; a broken format shows as is, a missing key as the key (as in the game).
    public String text() {
        int dot = key.indexOf('.');
        // Looks the key up in the en_us file of the namespace before its first dot, then in
        // minecraft's, where the game uses the single merged table of the selected language.
        String format = LANGUAGES.computeIfAbsent(dot > 0 ? key.substring(0, dot) : "minecraft", TranslatableContents::load).get(key);
        if (format == null) format = LANGUAGES.computeIfAbsent("minecraft", TranslatableContents::load).getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int last = 0, next = 0;
        for (; m.find(); last = m.end()) {
            out.append(format, last, m.start());
            if (m.group(2).equals("%")) { out.append('%'); continue; }
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (!m.group(2).equals("s") || i < 0 || i >= args.length) return format;
            out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(format.substring(last)).toString();
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list((loader != null ? loader : TranslatableContents.class.getClassLoader())
                    .getResources("assets/" + namespace + "/lang/en_us.json")))
                try (var reader = new InputStreamReader(url.openStream(), "UTF-8")) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
        } catch (Exception e) { } // unreadable language files leave keys untranslated
        return map;
    }
}
