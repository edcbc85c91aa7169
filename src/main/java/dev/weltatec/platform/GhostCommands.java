/*
 * Registers the Brigadier command tree under the weltatec literal. The status, lifetime, enable
 * and disable subcommands act on the calling player, and the rest require the gamemaster
 * permission. Each executor fetches the server's GhostManager through manager(), which turns a
 * missing manager into the unavailable error. It then delegates to the manager or its
 * administration and replies with translatable messages. Owner arguments are completed by suggest
 * and, for inspect, turned into a profile by resolve, which falls back to knownWorldPlayers to
 * scan saved player data files.
 */
package dev.weltatec.platform;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.weltatec.core.GhostPolicy;
import dev.weltatec.minecraft.GhostAdministration;
import dev.weltatec.minecraft.GhostManager;
import dev.weltatec.minecraft.GhostPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.level.storage.LevelResource;

public final class GhostCommands {
    /**
     * Thrown when no manager is attached to the server or when a settings change is refused.
     */
    private static final SimpleCommandExceptionType UNAVAILABLE = new SimpleCommandExceptionType(Component.translatable("weltatec.error.unavailable"));
    /**
     * Thrown by resolve when an owner matches no profile or more than one.
     */
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.translatable("weltatec.error.owner"));
    private GhostCommands() {}
    private static GhostManager manager(CommandSourceStack source) throws CommandSyntaxException { var manager = GhostManager.get(source.getServer()); if (manager == null) throw UNAVAILABLE.create(); return manager; }
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("weltatec");
        // Requires a player source; the reply reports the caller's enabled and allowed flags, the
        // live ghost count and the configured maximum.
        root.then(Commands.literal("status").executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var m = manager(ctx.getSource()); var state = m.owner(p.getUUID(), p.getGameProfile().name()); m.sendStatus(p); ctx.getSource().sendSuccess(() -> Component.translatable("weltatec.command.status", state.enabled(), state.allowed(), m.ghosts().size(), GhostConfig.MAXIMUM.get()), false); return 1; }));
        root.then(Commands.literal("admin").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); manager(ctx.getSource()).administration().open(player); return 1; }));
        // The argument accepts 0 up to the policy maximum. After settings succeeds, the owner
        // state is fetched again, so the reply shows the effective lifetime of the updated state
        // rather than the one captured before the change.
        root.then(Commands.literal("lifetime").then(Commands.argument("seconds", LongArgumentType.longArg(0, GhostPolicy.MAX_LIFETIME_SECONDS)).executes(ctx -> { var player = ctx.getSource().getPlayerOrException(); var m = manager(ctx.getSource()); var state = m.owner(player.getUUID(), player.getGameProfile().name()); long seconds = LongArgumentType.getLong(ctx, "seconds"); if (!m.settings(player, state.enabled(), state.visible(), seconds)) throw UNAVAILABLE.create(); ctx.getSource().sendSuccess(() -> Component.translatable("weltatec.command.lifetime", seconds, m.effectiveLifetime(m.owner(player.getUUID(), player.getGameProfile().name()))), false); return 1; })));
        // The inherit branch passes -1 as the seconds value, while the numeric branch passes the
        // parsed argument.
        root.then(Commands.literal("limit").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).then(Commands.argument("owner", StringArgumentType.word()).suggests((ctx, builder) -> suggest(ctx.getSource(), builder)).then(Commands.literal("inherit").executes(ctx -> limit(ctx.getSource(), StringArgumentType.getString(ctx, "owner"), -1)))
                .then(Commands.argument("seconds", LongArgumentType.longArg(0, GhostPolicy.MAX_LIFETIME_SECONDS)).executes(ctx -> limit(ctx.getSource(), StringArgumentType.getString(ctx, "owner"), LongArgumentType.getLong(ctx, "seconds"))))));
        root.then(Commands.literal("diagnostics").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).executes(ctx -> { var m = manager(ctx.getSource()); ctx.getSource().sendSuccess(() -> Component.translatable("weltatec.command.diagnostics", m.storageHealthy(), m.journalBytes(), m.lastCompactionAt()), false); return 1; }));
        root.then(Commands.literal("inspect").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).then(Commands.argument("owner", StringArgumentType.word()).suggests((ctx, builder) -> suggest(ctx.getSource(), builder)).executes(ctx -> {
            // The owner may be given as a UUID or a name; resolve throws the unknown-owner error
            // unless exactly one profile is found.
            var source = ctx.getSource(); var m = manager(source); var profile = resolve(source, m, StringArgumentType.getString(ctx, "owner")); var state = m.owner(profile.id(), profile.name());
            // A live ghost with the same owner takes precedence over the ghost stored in the owner
            // state, so position and time come from the running entity when one exists.
            var live = m.ghosts().stream().filter(g -> g.record().owner().equals(state.owner())).findFirst(); var ghost = live.map(GhostPlayer::snapshot).orElse(state.ghost());
            // A dash is printed for the id when the owner has neither a live nor a stored ghost.
            source.sendSuccess(() -> Component.translatable("weltatec.command.inspect", state.name(), state.owner(), state.allowed(), state.enabled(), ghost == null ? "—" : ghost.id()), false);
            source.sendSuccess(() -> Component.translatable("weltatec.command.inspect_limits", state.requestedLifetimeSeconds(), state.maxLifetimeSeconds(), m.effectiveLifetime(state)), false);
            if (ghost != null) {
                source.sendSuccess(() -> Component.translatable("weltatec.command.inspect_location", ghost.dimension(), coordinate(ghost.x()), coordinate(ghost.y()), coordinate(ghost.z())), false);
                // Dividing ticks by 20 truncates to whole seconds, so 59 ticks report as 2;
                // remaining time is measured against the current wall clock in milliseconds.
                source.sendSuccess(() -> Component.translatable("weltatec.command.inspect_time", ghost.simulatedTicks() / 20, GhostAdministration.remainingSeconds(ghost, m.effectiveLifetime(state), System.currentTimeMillis())), false);
            }
            // The reason's enum name is lower-cased with the root locale to build the key, so a
            // constant FOO_BAR maps to weltatec.reason.foo_bar on any server locale.
            if (state.report() != null) source.sendSuccess(() -> Component.translatable("weltatec.command.inspect_report", Component.translatable("weltatec.reason." + state.report().reason().name().toLowerCase(Locale.ROOT)), state.report().simulatedTicks() / 20), false);
            return 1;
        })));
        // One loop builds both literals, and each lambda captures its own iteration's flag. The
        // current visibility is passed back unchanged, so only the enabled state moves.
        for (boolean enabled : new boolean[]{true, false}) root.then(Commands.literal(enabled ? "enable" : "disable").executes(ctx -> { var p = ctx.getSource().getPlayerOrException(); var m = manager(ctx.getSource()); var state = m.owner(p.getUUID(), p.getGameProfile().name()); if (!m.settings(p, enabled, state.visible())) throw UNAVAILABLE.create(); ctx.getSource().sendSuccess(() -> Component.translatable(enabled ? "weltatec.command.enabled" : "weltatec.command.disabled"), false); return 1; }));
        // The command result is the ghost count, and each ghost is listed with coordinates to
        // three decimals using the root locale.
        root.then(Commands.literal("list").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).executes(ctx -> { var m = manager(ctx.getSource()); ctx.getSource().sendSuccess(() -> Component.translatable("weltatec.command.list", m.ghosts().size()), false); for (var ghost : m.ghosts()) { var g = ghost.record(); ctx.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "%s (%s) · %s · %.3f, %.3f, %.3f", g.name(), g.owner(), g.dimension(), g.x(), g.y(), g.z())), false); } return m.ghosts().size(); }));
        // The literal is upper-cased to select the network action constant, so allow, deny and
        // remove map to ALLOW, DENY and REMOVE.
        for (String action : new String[]{"allow", "deny", "remove"}) root.then(Commands.literal(action).requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).then(Commands.argument("owner", StringArgumentType.word()).suggests((ctx, builder) -> suggest(ctx.getSource(), builder)).executes(ctx -> {
            var source = ctx.getSource(); var m = manager(source); var result = m.administration().execute(source, GhostNetwork.Action.valueOf(action.toUpperCase(Locale.ROOT)), StringArgumentType.getString(ctx, "owner"), null, false);
            // Passing true lets the server broadcast the reply to admins; the command result is
            // the count reported by the administration.
            source.sendSuccess(() -> Component.translatable("weltatec.command." + action, result.name()), true); return result.count();
        })));
        root.then(Commands.literal("removeall").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)).executes(ctx -> {
            var m = manager(ctx.getSource());
            // This literal has no owner argument, so an empty string is passed in that position.
            int count = m.administration().execute(ctx.getSource(), GhostNetwork.Action.REMOVE_ALL, "", null, false).count();
            ctx.getSource().sendSuccess(() -> Component.translatable("weltatec.command.removed_all", count), true); return count;
        }));
        dispatcher.register(root);
    }
    /**
     * Always uses a dot separator and rounds half up, so 12.3456 becomes 12.346.
     */
    private static String coordinate(double value) { return String.format(Locale.ROOT, "%.3f", value); }
    /**
     * Shared by both limit branches; the reply echoes the requested seconds, so inherit shows -1.
     */
    private static int limit(CommandSourceStack source, String owner, long seconds) throws CommandSyntaxException { var result = manager(source).administration().execute(source, GhostNetwork.Action.SET_LIMIT, owner, null, false, seconds); source.sendSuccess(() -> Component.translatable("weltatec.command.limit", result.name(), seconds), true); return result.count(); }
    /**
     * Unlike manager(), this tolerates a missing manager and then offers only online names. The
     * set drops exact duplicates between online players and stored owners, and blank stored names
     * are skipped.
     */
    private static CompletableFuture<Suggestions> suggest(CommandSourceStack source, SuggestionsBuilder builder) { GhostManager manager = GhostManager.get(source.getServer()); var names = new HashSet<String>(); for (var player : source.getServer().getPlayerList().getPlayers()) names.add(player.getGameProfile().name()); if (manager != null) for (var owner : manager.owners()) if (!owner.name().isBlank()) names.add(owner.name()); return SharedSuggestionProvider.suggest(names, builder); }
    /**
     * A parseable UUID is used directly, taking its name from the stored owner, then the name
     * cache, and otherwise leaving it blank. Other text takes the name path: an exact online match
     * wins. Otherwise stored owners and saved player files are matched case-insensitively, keyed
     * by UUID so a player found in both counts once. Anything but exactly one match is rejected.
     */
    public static GameProfile resolve(CommandSourceStack source, GhostManager manager, String value) throws CommandSyntaxException { try { UUID id = UUID.fromString(value); String name = manager.owner(id, "").name(); var cache = source.getServer().services().nameToIdCache(); if (name.isBlank() && cache != null) name = cache.get(id).map(NameAndId::name).orElse(""); return new GameProfile(id, name); } catch (IllegalArgumentException ex) { var online = source.getServer().getPlayerList().getPlayerByName(value); if (online != null) return online.getGameProfile(); var matches = new HashMap<UUID, GameProfile>(); for (var owner : manager.owners()) if (owner.name().equalsIgnoreCase(value)) matches.put(owner.owner(), new GameProfile(owner.owner(), owner.name())); for (var profile : knownWorldPlayers(source.getServer().services().nameToIdCache(), source.getServer().getWorldPath(LevelResource.PLAYER_DATA_DIR), value)) matches.put(profile.id(), profile); if (matches.size() != 1) throw UNKNOWN.create(); return matches.values().iterator().next(); } }

    /**
     * Resolves each saved player file's UUID through the name cache and keeps profiles whose
     * cached name matches case-insensitively. A null cache, or a directory that cannot be listed,
     * yields an empty list, and files whose stem is not a UUID are skipped.
     */
    public static List<GameProfile> knownWorldPlayers(UserNameToIdResolver cache, Path playerDirectory, String name) {
        var matches = new ArrayList<GameProfile>();
        if (cache != null) try (var files = Files.list(playerDirectory)) {
            files.filter(path -> path.getFileName().toString().endsWith(".dat")).forEach(path -> {
                // Dropping the last four characters removes .dat, so <uuid>.dat is parsed as
                // <uuid>.
                String file = path.getFileName().toString(); try { cache.get(UUID.fromString(file.substring(0, file.length() - 4))).filter(profile -> profile.name().equalsIgnoreCase(name)).ifPresent(profile -> matches.add(new GameProfile(profile.id(), profile.name()))); } catch (IllegalArgumentException ignored) { }
            });
        } catch (IOException ignored) { }
        return List.copyOf(matches);
    }
}
