// Host code of the stand-in game: loads the mod as Fabric Loader / FML do and weaves its mixins with Mixin.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ModLoader {
    public enum Loader { FABRIC, NEOFORGE }

    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static Loader loader = Loader.FABRIC;
    private static boolean client;
    private static Path gameDir = Path.of(".");
    private static IEventBus modBus;
    private static final List<Object> containers = new ArrayList<>();
    private static final List<String> woven = new CopyOnWriteArrayList<>(), mixins = new ArrayList<>();

    private ModLoader() {}

    public static void setup(Loader loader, boolean client, Path gameDir) {
        ModLoader.loader = loader;
        ModLoader.client = client;
        ModLoader.gameDir = gameDir;
        // The bus logs through log4j-api: its simple logger, without the "no log4j-core" notice.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        modBus = BusBuilder.builder().build();
    }

    public static Loader loader() { return loader; }
    static boolean fabric() { return loader == Loader.FABRIC; }
    public static boolean isClient() { return client; }
    public static Path gameDir() { return gameDir; }
    public static IEventBus modBus() { return modBus; }
    public static List<Object> modContainers() { return containers; }

    static boolean isGameClass(String name) {
        return name.startsWith("net/minecraft/") || name.startsWith("com/mojang/") || name.startsWith("net/fabricmc/")
                || name.startsWith("net/neoforged/") && !name.startsWith("net/neoforged/bus/");
    }

    // Must run before any game class loads: Mixin is bootstrapped with the mod's configs, then weaves each game class.
    public static void weave() {
        var inst = Agent.instrumentation;
        if (inst == null) throw new IllegalStateException("start the stand-in game with -javaagent:standin.jar");
        for (Class<?> c : inst.getAllLoadedClasses())
            if (isGameClass(c.getName().replace('.', '/'))) System.out.println("[mixin] warning: " + c.getName() + " loaded before weaving");
        // Named outright: ServiceLoader would fail on sponge-mixin's own LaunchWrapper service if that jar comes first.
        System.setProperty("mixin.service", MixinHost.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs()) addConfig(config);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        IMixinTransformer transformer = MixinHost.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader cl, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Only classes in the game's packages are handed to Mixin here. A loader's
                // transformer passes every class it loads, so a mixin that targets the mod's own
                // classes or a library class is never applied by this stub.
                if (name == null || !isGameClass(name)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (out == null || out == bytes) return null;
                    woven.add(name);
                    return out;
                } catch (Throwable t) {
                    System.out.println("[mixin] failed to weave " + name + ": " + t);
                    t.printStackTrace(System.out);
                    return null;
                }
            }
        });
    }

    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        if (loader == Loader.FABRIC) {
            for (JsonElement e : json("fabric.mod.json").getAsJsonArray("mixins")) {
                if (e.isJsonPrimitive()) { configs.add(e.getAsString()); continue; }
                JsonObject o = e.getAsJsonObject();
                String env = o.has("environment") ? o.get("environment").getAsString() : "*";
                if (env.equals("*") || env.equals(client ? "client" : "server")) configs.add(o.get("config").getAsString());
            }
        } else {
            List<Config> mixins = modsToml().get("mixins");
            if (mixins != null) for (Config c : mixins) configs.add(c.get("config"));
        }
        return configs;
    }

    // Mixin records an application on the mixin's own ClassInfo; matched here with the woven classes.
    public static List<String> appliedMixins() {
        List<String> lines = new ArrayList<>();
        for (String target : woven)
            for (String mixin : mixins) {
                ClassInfo info = ClassInfo.fromCache(mixin.replace('.', '/'));
                if (info == null) continue;
                for (IMixinInfo m : info.getAppliedMixins())
                    if (m.getTargetClasses().stream().anyMatch(t -> t.replace('.', '/').equals(target)))
                        lines.add(mixin + " -> " + target.replace('/', '.'));
            }
        return lines;
    }

    // The mixins of a config for this side.
    private static void addConfig(String config) {
        Mixins.addConfiguration(config);
        JsonObject json = json(config);
        for (String key : List.of("mixins", client ? "client" : "server"))
            if (json.has(key)) for (JsonElement e : json.getAsJsonArray(key)) mixins.add(json.get("package").getAsString() + "." + e.getAsString());
    }

    static List<String> mixins() { return mixins; }

    public static void loadEntrypoints() {
        if (loader == Loader.FABRIC) {
            JsonObject entrypoints = json("fabric.mod.json").getAsJsonObject("entrypoints");
            runFabric(entrypoints, "main", "onInitialize");
            // This stub runs only the "main" entrypoints and, on the client side, the "client"
            // ones. Fabric Loader also runs the "server" entrypoints (onInitializeServer) on a
            // dedicated server, and those never run here.
            if (client) runFabric(entrypoints, "client", "onInitializeClient");
            return;
        }
        // Only the first [[mods]] entry of neoforge.mods.toml is constructed here, whereas FML
        // loads every mod that the file declares.
        String modId = modsToml().<List<Config>>get("mods").getFirst().get("modId");
        try {
            Object container = Class.forName("net.neoforged.fml.ModContainer").getConstructor(String.class).newInstance(modId);
            containers.add(container);
            for (String name : modClasses(modId)) {
                Class<?> cls = Class.forName(name);
                Constructor<?> ctor = cls.getConstructors()[0];
                Object[] args = new Object[ctor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = ctor.getParameterTypes()[i];
                    if (type.isInstance(modBus)) args[i] = modBus;
                    else if (type.isInstance(container)) args[i] = container;
                    else if (type.getName().equals("net.neoforged.api.distmarker.Dist")) args[i] = distOf(type);
                    else throw new IllegalStateException("@Mod constructor parameter not supported: " + type.getName());
                }
                System.out.println("[neoforge] @Mod(" + modId + ") " + name);
                ctor.newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("mod " + modId + " failed to load", e instanceof InvocationTargetException t ? t.getCause() : e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object distOf(Class<?> type) { return Enum.valueOf((Class) type, client ? "CLIENT" : "DEDICATED_SERVER"); }

    private static void runFabric(JsonObject entrypoints, String key, String method) {
        if (entrypoints == null || !entrypoints.has(key)) return;
        for (JsonElement e : entrypoints.getAsJsonArray(key)) {
            // The adapter field of the object form is ignored, and the named class is always built
            // with its no-argument constructor. Entrypoints that Fabric Loader accepts through a
            // language adapter, or written as a Class::member reference, fail here.
            String name = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
            System.out.println("[fabric] entrypoint " + key + ": " + name);
            try {
                Object instance = Class.forName(name).getDeclaredConstructor().newInstance();
                instance.getClass().getMethod(method).invoke(instance);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("entrypoint " + name + " failed", ex instanceof InvocationTargetException t ? t.getCause() : ex);
            }
        }
    }

    // The mod's classes annotated @Mod(modId) whose dist fits the side, read with ASM without loading them;
    // the ones for both sides first, as FML does.
    private static List<String> modClasses(String modId) {
        record Found(String name, boolean bothSides) {}
        List<Found> found = new ArrayList<>();
        String side = client ? "CLIENT" : "DEDICATED_SERVER";
        URL url = resource("META-INF/neoforge.mods.toml");
        try {
            Path root;
            FileSystem jar = null;
            if (url.getProtocol().equals("jar")) {
                Path file = Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
                jar = FileSystems.newFileSystem(file);
                root = jar.getPath("/");
            } else {
                root = Path.of(url.toURI()).getParent().getParent();
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String[] value = {null};
                    List<String> dists = new ArrayList<>();
                    ClassReader reader = new ClassReader(Files.readAllBytes(p));
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            if (!desc.equals(MOD_DESC)) return null;
                            value[0] = "";
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String n, Object v) { if ("value".equals(n)) value[0] = (String) v; }
                                @Override public void visitEnum(String n, String d, String v) { dists.add(v); }
                                @Override public AnnotationVisitor visitArray(String n) { return "dist".equals(n) ? this : null; }
                            };
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (modId.equals(value[0]) && (dists.isEmpty() || dists.contains(side)))
                        found.add(new Found(reader.getClassName().replace('/', '.'), dists.isEmpty() || Set.copyOf(dists).size() == 2));
                }
            } finally {
                if (jar != null) jar.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot scan the mod " + modId + " at " + url, e);
        }
        found.sort(Comparator.comparing((Found f) -> !f.bothSides()).thenComparing(Found::name));
        return found.stream().map(Found::name).toList();
    }

    private static URL resource(String name) {
        URL url = ModLoader.class.getClassLoader().getResource(name);
        if (url == null) throw new IllegalStateException("the mod is not on the classpath: no " + name);
        return url;
    }

    private static JsonObject json(String name) {
        try (InputStream in = resource(name).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException("cannot read " + name, e);
        }
    }

    private static Config modsToml() {
        try (InputStream in = resource("META-INF/neoforge.mods.toml").openStream()) {
            return new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new RuntimeException("cannot read neoforge.mods.toml", e);
        }
    }
}
