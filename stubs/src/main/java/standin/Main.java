// Host code of the stand-in game: the console's start (options, loading the mod as its loader would), then Server.
package standin;

import java.nio.file.Path;
import java.util.Locale;

public final class Main {
    private Main() {}

    // No game class may load here before ModLoader.weave(): Server holds everything that touches the game.
    public static void main(String[] args) throws Exception {
        String loader = "fabric", side = "server", dir = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--loader" -> loader = args[i + 1];
                case "--side" -> side = args[i + 1];
                case "--dir" -> dir = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i] + " (--loader, --side, --dir)");
            }
        }
        ModLoader.setup(ModLoader.Loader.valueOf(loader.toUpperCase(Locale.ROOT)), side.equals("client"), Path.of(dir));
        ModLoader.weave();
        ModLoader.loadEntrypoints();
        Server.console(Path.of(dir), System.in);
    }
}
