/*
 * Exercises the server commands and ghost rules under each loader: it writes an optional server
 * config, runs a semicolon-separated console script, and checks the log. Helpers build scripts
 * (ready), derive player UUIDs (id) and pull values out of the log with regular expressions (find,
 * reports). Several tests restart the same folder and rely on the records the first run left
 * behind. Those restarts check that a report is delivered only once and that players stay known by
 * name and UUID.
 */
package dev.weltatec;

import static dev.weltatec.Game.inOrder;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import dev.weltatec.core.GhostRecord;
import dev.weltatec.platform.GhostNetwork;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The server jobs at the console on both loaders, beyond ServerGameTest. */
class ServerJobsTest {
    /**
     * Prefix of every console reply as it appears in the log.
     */
    private static final String S = "[chat] Server: ";
    @TempDir Path dir;

    private static List<String> find(String out, String regex) {
        List<String> found = new ArrayList<>();
        // Collects capture group 1 of every match in log order, so each regex passed in needs a
        // first group; no match gives an empty list.
        for (Matcher m = Pattern.compile(regex).matcher(out); m.find(); ) found.add(m.group(1));
        return found;
    }

    // "created=..., reason=..." of each report notification the player received
    private static List<String> reports(String out, String name) {
        // The \S+ absorbs the non-space run just before " created=", so each captured pair reads
        // like "true, reason=REJOIN".
        return find(out, "\\[payload] " + name + " <- weltatec:report_notification \\S+ created=(\\w+, reason=\\w+)");
    }

    /**
     * Name-based UUID from "OfflinePlayer:" plus the name, the identity an offline-mode server
     * gives a player; it is compared with inspect output and used to inspect by UUID.
     */
    private static UUID id(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)); }

    // joins each player, allows her and turns her ghost on
    private static String ready(String... names) {
        String s = "";
        // Only the three capital N placeholders in the template are replaced, so a name may itself
        // contain N, as Net does; each name adds three commands.
        for (String n : names) s += ("join N;/weltatec allow N;as N /weltatec enable;").replace("N", n);
        return s;
    }

    // commands separated by ';'; toml (if any) is written first as the loader's server config
    private String run(String loader, String toml, String script) throws Exception {
        boolean fabric = loader.equals("fabric");
        // Fabric keeps the server config as JSON under config, while NeoForge keeps it as TOML in
        // the world's syncedconfig folder.
        Path file = dir.resolve(fabric ? "config/weltatec-server.json" : "world/syncedconfig/weltatec-server.toml");
        Files.createDirectories(file.getParent());
        // For Fabric the TOML lines become JSON: "maximumGhosts = 1" and a deniedDimensions line
        // turn into {"maximumGhosts": 1,"deniedDimensions": [...]}, which only works with one key
        // per line. A null toml leaves any earlier file untouched.
        if (toml != null) Files.writeString(file, fabric ? "{" + toml.replaceAll("(\\w+) = ", "\"$1\": ").replace("\n", ",") + "}" : toml);
        // Every ';' becomes a line break, and stop is appended so each run ends with a normal
        // shutdown.
        return Game.run(loader, "server", dir, script.replace(";", "\n") + "\nstop\n");
    }

    @ParameterizedTest @ValueSource(strings = {"fabric", "neoforge"})
    void noGhostWhenBlockedAndReportOnce(String loader) throws Exception {
        // With a capacity of one, Tim's timeout makes the only ghost. The others end by a kick,
        // death, their own setting off, no permission, a full server, the denied Nether and a ban.
        // Eve's protocol differs only in its last part and is still refused.
        String out = run(loader, "maximumGhosts = 1\ndeniedDimensions = [\"minecraft:the_nether\"]", "join Nop;"
                + ready("Tim", "Kay", "Dee", "Off", "Cap", "Net", "Ban") + "as Off /weltatec disable;timeout Tim;kick Kay;kill Dee;"
                + "leave Dee;leave Off;leave Nop;leave Cap;tp Net 0 64 0 minecraft:the_nether;leave Net;ban Ban;players;join Tim;"
                + "join Kay;join Dee;join Off;join Nop;join Cap;join Net;join Eve protocol 0.4.0-beta.1/mc26.3/5;/weltatec inspect Eve");
        inOrder(out, "[chat] Off: Your ghost is off: you will not leave one", "[players] minecraft:overworld: Tim (ghost) 0.5 64.0 0.5 ticks 0\n[join] Tim",
                "[disconnect] Eve: " + (loader.equals("fabric") ? "WeltaTec version mismatch. Server: 0.4.0-beta.1/mc26.3/4; "
                        + "client: 0.4.0-beta.1/mc26.3/5." : "Incompatible client"), S + "No single known player matches that name or UUID.");
        // Exactly one ghost marker may show in the whole log.
        assertEquals(1, find(out, "(\\(ghost\\))").size(), out);
        // Each entry is a three-letter name, the expected created flag and the reason; "Kay false
        // KICKED" requires Kay to get exactly one report, "false, reason=KICKED".
        for (String e : ("Tim true REJOIN,Kay false KICKED,Dee false DEAD,Off false PLAYER_DISABLED,Nop false PERMISSION_REVOKED,"
                + "Cap false CAPACITY,Net false DIMENSION_DISABLED").split(","))
            assertEquals(List.of(e.substring(4).replace(" ", ", reason=")), reports(out, e.substring(0, 3)), out);
        // after a restart: the delivered report is not repeated; the banned owner is known by name and by UUID
        out = run(loader, null, "join Dee;/weltatec inspect Ban;/weltatec inspect " + id("Ban"));
        // Dee's report was delivered in the first run, so her rejoin brings none, while her status
        // still carries reason=DEAD with pendingNotification=false.
        assertEquals(List.of(), reports(out, "Dee"), out);
        // Ban was allowed and enabled but left no ghost; the lookup by name and the lookup by UUID
        // must each print this same line.
        String ban = S + "Ban (" + id("Ban") + "): allowed: true; ghost on logout: true; ghost: —";
        inOrder(out, "[payload] Dee <- weltatec:status", "reason=DEAD", "pendingNotification=false", ban, "you are banned", ban, "you are banned");
    }

    @ParameterizedTest @ValueSource(strings = {"fabric", "neoforge"})
    void settingsAndAdministration(String loader) throws Exception {
        // Cid is not an operator. Bea gets a one-second limit while Ann asks for 30 seconds, so
        // wait 1.2 plus tick 20 lets only Bea's ghost run out.
        String out = run(loader, null, ready("Ann", "Bea", "Cid") + "as Ann /weltatec lifetime 30;as Ann /weltatec status;"
                + "/weltatec limit Bea 1;/weltatec inspect Ann;as Cid /weltatec list;as Cid /weltatec remove Ann;/weltatec inspect Zed;"
                + "leave Ann;leave Bea;/weltatec inspect Bea;wait 1.2;tick 20;players;/weltatec inspect Bea;/weltatec limit Bea inherit;"
                + "/weltatec inspect " + id("Bea") + ";/weltatec deny Ann;players;/weltatec allow Ann;join Ann;join Bea;leave Ann;"
                + "leave Bea;leave Cid;/weltatec remove Ann;players;/weltatec inspect Ann;/weltatec removeall;players;/weltatec diagnostics");
        // Cid's list and remove attempts both get this unknown-command reply, so it is matched
        // twice in a row.
        String bea = S + "Bea (" + id("Bea") + "): allowed: true; ghost on logout: true; ghost: ", cid = "[chat] Cid: Unknown or incomplete command\n";
        // After inherit the limit reads -1 seconds. Denying Ann removes her ghost, so only the
        // online Cid is listed, and the final removeall finds the two ghosts of Bea and Cid.
        inOrder(out, "[chat] Ann: Requested ghost lifetime set to 30 seconds; your ghost's lifetime is now 30",
                "[chat] Ann: Ghost on logout: true; allowed: true; ghosts on the server: 0 of 4", S + "Lifetime limit of Bea set to 1 seconds",
                S + "Ann (" + id("Ann") + "): allowed: true; ghost on logout: true; ghost: —", "Requested lifetime: 30 s; administrator limit: -1 s",
                cid + cid, S + "No single known player", bea, "limit: 1 s", "effective lifetime: 1 s",
                S + "Ghost in minecraft:overworld at 0.500, 64.000, 0.500", "Ann (ghost) 0.5 64.0 0.5 ticks 20\n" + bea + "—",
                "Last session: its lifetime ran out", "Lifetime limit of Bea set to -1 seconds", bea + "—", "administrator limit: -1 s",
                S + "Ann may no longer leave a ghost.\n[players] minecraft:overworld: Cid 0.5 64.0 0.5\n" + S + "Ann may now",
                S + "Removed the ghost of Ann", "Bea (ghost)", "Cid (ghost)", "Last session: an administrator removed it",
                S + "Removed 2 ghosts.\n[players] none", S + "Storage healthy: true");
        // Ann and Bea each get exactly one report for a ghost that existed: Ann's ended when
        // permission was revoked, and Bea's when its lifetime ran out.
        assertEquals(List.of("true, reason=PERMISSION_REVOKED"), reports(out, "Ann"), out);
        assertEquals(List.of("true, reason=EXPIRED"), reports(out, "Bea"), out);
        // after a restart without the mod's records, owners are still found from the world's player data
        for (String data : List.of("weltatec.journal", "weltatec/state.dat")) Files.delete(dir.resolve("world/data/" + data));
        out = run(loader, null, "/weltatec inspect Ann;/weltatec inspect " + id("Cid"));
        // With the records deleted, permission reads false, but both the name and the UUID still
        // resolve.
        inOrder(out, S + "Ann (" + id("Ann") + "): allowed: false", S + "Cid (" + id("Cid") + "): allowed: false");
    }

    @ParameterizedTest @ValueSource(strings = {"fabric", "neoforge"})
    void lifecycleAndWhatOthersSee(String loader) throws Exception {
        // A two-second expiration, with Gus's ghost given yaw 90, pitch 30 and two items. Vic
        // moves 5000 blocks away and back so the ghost leaves and re-enters his view.
        String out = run(loader, "expirationSeconds = 2", "join Vic;" + ready("Gus") + "tp Gus 20 70 -5 minecraft:overworld 90 30;"
                + "give Gus head minecraft:diamond_helmet;give Gus mainhand minecraft:stick;leave Gus;tp Vic 5000 64 5000;tp Vic 0 64 0;"
                + "players;wait 2;tick 20;players;join Gus;leave Gus;ban Gus;players;/weltatec inspect Gus");
        String vic = "[players] minecraft:overworld: Vic 0.0 64.0 0.0\n";
        // The player lists taken before Gus rejoins and before the inspect show only Vic, so the
        // expired ghost and the ghost ended by the ban are gone.
        inOrder(out, "[players] minecraft:overworld: Gus (ghost) 20.0 70.0 -5.0", vic + "[join] Gus", vic + S + "Gus (",
                "effective lifetime: 2 s", "Last session: you are banned");
        assertEquals(List.of("true, reason=EXPIRED"), reports(out, "Gus"), out);
        // Vic sees the ghost, loses it when far away, sees it again, loses it at expiry; the next one ends at the ban
        List<String> seen = find(out, "\\[payload] Vic <- weltatec:appearance Appearance\\[id=(.*?)]");
        // Expected sequence: shown, removed at distance, shown again, removed at expiry, the
        // second ghost shown, removed at the ban.
        assertEquals("+-+-+-", String.join("", seen.stream().map(s -> s.endsWith("state=") ? "-" : "+").toList()), out);
        String[] first = seen.getFirst().split(", state=");
        // Decodes the first payload back into a record to check every field that was sent.
        GhostRecord ghost = new GhostNetwork.Appearance(UUID.fromString(first[0]), Base64.getDecoder().decode(first[1])).ghost();
        // The head yaw is expected to equal the body yaw of 90.
        assertEquals(List.of("Gus", id("Gus"), "minecraft:overworld", 20.0, 70.0, -5.0, 90f, 30f, 90f), List.of(ghost.name(),
                ghost.owner(), ghost.dimension(), ghost.x(), ghost.y(), ghost.z(), ghost.yaw(), ghost.pitch(), ghost.headYaw()));
        assertTrue(new String(Base64.getDecoder().decode(ghost.skin().getFirst().value()), UTF_8).contains("\"profileName\":\"Gus\""));
        // Slot 5 holds the helmet and slot 0 the main-hand stick in the sent equipment snapshot.
        assertTrue(new String(ghost.equipment().slot(5), UTF_8).contains("minecraft:diamond_helmet")
                && new String(ghost.equipment().slot(0), UTF_8).contains("minecraft:stick"), out);
    }
}
