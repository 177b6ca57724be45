// Stand-in launcher: does Forge's part in loading the mod, then starts a server in a game dir and connects one client.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * What Forge does for the mod: reads the mods in the game dir's mods/ folder (their ids from
 * META-INF/mods.toml, and as data their item models, item tags, advancements and lang files),
 * constructs the @Mod class, registers its @Mod.EventBusSubscriber classes, loads its configs
 * from config/, applies its mixins and fires the lifecycle events. Then it starts the server and
 * connects one client.
 */
public final class Launcher {
    private static final String DEAD_AIR_EVENTS = "uk.sytezo.unbound.dead_air.events.ModEvents";
    private static final Pattern ITEM_MODEL = Pattern.compile("^assets/([^/]+)/models/item/(.+)\\.json$");
    private static final Pattern ITEM_TAG = Pattern.compile("^data/([^/]+)/tags/items/(.+)\\.json$");
    private static final Pattern ADVANCEMENT = Pattern.compile("^data/([^/]+)/advancements/(.+)\\.json$");
    private static final Pattern LANG = Pattern.compile("^assets/[^/]+/lang/en_us\\.json$");
    private static final Gson GSON = new Gson();

    public final Path gameDir;
    public final MinecraftServer server;
    public final Minecraft client;
    public final EventBus modBus;
    private final List<ModConfig> configs;

    private Launcher(Path gameDir, MinecraftServer server, Minecraft client, EventBus modBus, List<ModConfig> configs) {
        this.gameDir = gameDir;
        this.server = server;
        this.client = client;
        this.modBus = modBus;
        this.configs = configs;
    }

    public static Launcher boot(Path gameDir) throws Exception {
        MinecraftForge.EVENT_BUS.clear();
        ForgeRegistries.ITEMS.reset();
        Language.clear();
        MinecraftServer server = new MinecraftServer(gameDir.toFile());
        Minecraft client = new Minecraft(gameDir.toFile());

        URL ownToml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        String modId = modIds(ownToml.openStream()).get(0);
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "forge", modId));
        loadLang(Launcher.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json"));
        readModsFolder(gameDir.resolve("mods"), loaded, server);
        ModList.get().setLoaded(loaded);

        EventBus modBus = new EventBus();
        FMLJavaModLoadingContext.get().setModEventBus(modBus);
        ModLoadingContext.get().setActive(modId);
        ClassLoader mixinLoader = MixinHost.loader();

        Path modRoot = Path.of(ownToml.toURI()).getParent().getParent();
        List<String> subscribers = new ArrayList<>();
        String modClass = scanAnnotations(modRoot, subscribers);
        Class.forName(modClass).getDeclaredConstructor().newInstance();
        for (String name : subscribers) {
            Class<?> type = Class.forName(name);
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (List.of(sub.value()).contains(Dist.CLIENT)) {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        if (ModList.get().isLoaded("dead_air")) {
            // Of the other mods, only this one class is registered, loaded through the mixin class
            // loader; Forge scans every loaded mod for its subscribers.
            MinecraftForge.EVENT_BUS.register(Class.forName(DEAD_AIR_EVENTS, true, mixinLoader));
        }

        List<ModConfig> configs = List.copyOf(ModLoadingContext.get().configs());
        Launcher launcher = new Launcher(gameDir, server, client, modBus, configs);
        for (ModConfig config : configs) {
            config.getSpec().load(launcher.configFile(config));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(client.keyMappings));

        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // Forge's ServerAboutToStartEvent, which comes before ServerStartingEvent, is not posted
        // here.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return launcher;
    }

    public Path configFile(ModConfig config) {
        return gameDir.resolve("config").resolve(config.getFileName());
    }

    /** Forge's file watcher: re-reads each config file and fires its Reloading event. */
    public void reloadConfigs() throws IOException {
        for (ModConfig config : configs) {
            config.getSpec().load(configFile(config));
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    public ServerPlayer newPlayer(String name) {
        // Vanilla's offline UUID hashes "OfflinePlayer:" followed by the name; hashing the bare
        // name here gives a different UUID for the same name.
        return new ServerPlayer(server, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
    }

    /** Connects the client as this player and logs the player in on the server. */
    public ServerPlayer login(ServerPlayer player) {
        client.f_91074_ = new LocalPlayer(new Level(true), player.m_36316_());
        client.connection = player;
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    public ServerPlayer connect(String name) {
        return login(newPlayer(name));
    }

    /** Runs what both sides have queued: the server's due tasks, then the client's tasks and tick. */
    public void runTasks() {
        server.runAllTasks();
        client.tick();
        server.runAllTasks();
    }

    private static String scanAnnotations(Path root, List<String> subscribers) throws IOException {
        String[] modClass = new String[1];
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classes) {
            new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                private String name;

                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    this.name = name.replace('/', '.');
                }

                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                        // When several classes carry @Mod, the last in path order wins and its id
                        // is not checked; Forge constructs each @Mod class whose id is listed in
                        // mods.toml.
                        modClass[0] = name;
                    } else if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                        subscribers.add(name);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return modClass[0];
    }

    private static List<String> modIds(InputStream modsToml) throws IOException {
        try (Reader reader = new InputStreamReader(modsToml, StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            return mods.stream().map(m -> m.<String>get("modId")).toList();
        }
    }

    private static void loadLang(InputStream json) throws IOException {
        if (json != null) {
            try (Reader reader = new InputStreamReader(json, StandardCharsets.UTF_8)) {
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Language.load(GSON.fromJson(reader, type));
            }
        }
    }

    /** The other mods in mods/: ids, items (one per item model), lang, item tags and advancements. */
    private static void readModsFolder(Path mods, Set<String> loaded, MinecraftServer server) throws IOException {
        if (!Files.isDirectory(mods)) {
            return;
        }
        Map<TagKey<Item>, List<String>> tags = new LinkedHashMap<>();
        List<Path> jars;
        try (Stream<Path> list = Files.list(mods)) {
            jars = list.filter(p -> p.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            try (JarFile file = new JarFile(jar.toFile())) {
                for (Enumeration<JarEntry> it = file.entries(); it.hasMoreElements(); ) {
                    JarEntry entry = it.nextElement();
                    String name = entry.getName();
                    Matcher m;
                    // Other jars add only their ids and data: their classes are neither scanned
                    // nor constructed, as Forge would do.
                    if (name.equals("META-INF/mods.toml")) {
                        loaded.addAll(modIds(file.getInputStream(entry)));
                    } else if (LANG.matcher(name).matches()) {
                        loadLang(file.getInputStream(entry));
                    } else if ((m = ITEM_MODEL.matcher(name)).matches()) {
                        // Forge registers only the items a mod's code registers; here a model file
                        // alone makes an item.
                        ForgeRegistries.ITEMS.register(new ResourceLocation(m.group(1), m.group(2)), new Item());
                    } else if ((m = ITEM_TAG.matcher(name)).matches()) {
                        JsonObject json = readJson(file, entry);
                        List<String> values = tags.computeIfAbsent(TagKey.m_203882_(Registries.f_256913_,
                                new ResourceLocation(m.group(1), m.group(2))), t -> new ArrayList<>());
                        // The "replace" field and each entry's "required" flag are not read, so
                        // tag files are always appended, where vanilla lets "replace" drop earlier
                        // entries and fails the tag on a missing required entry.
                        json.getAsJsonArray("values").forEach(v -> values.add(v.isJsonObject()
                                ? v.getAsJsonObject().get("id").getAsString() : v.getAsString()));
                    } else if ((m = ADVANCEMENT.matcher(name)).matches()) {
                        JsonObject json = readJson(file, entry);
                        // Only the id and the criteria names are read; the file's parent, display,
                        // rewards and requirements are ignored, unlike vanilla.
                        server.m_129889_().add(new Advancement(new ResourceLocation(m.group(1), m.group(2)),
                                List.copyOf(json.getAsJsonObject("criteria").keySet())));
                    }
                }
            }
        }
        // Tags are bound once every mod's items are registered; entries naming no item, and references
        // to other tags ("#..."), are left out.
        tags.forEach((tag, ids) -> ids.stream().filter(id -> !id.startsWith("#")).forEach(id -> {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item != Items.f_41852_) {
                ForgeRegistries.ITEMS.bindTag(tag, item);
            }
        }));
    }

    private static JsonObject readJson(JarFile file, JarEntry entry) throws IOException {
        try (Reader reader = new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }
}
