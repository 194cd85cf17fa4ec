// Host launcher: boots the stand-in vanilla content, builds the @Mod class and drives Forge's loading stages.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagRegistry;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import dev.maeiro.proximitycrafting.ProximityCrafting;
import slimeknights.tconstruct.TConstruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.BinaryOperator;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Launcher {
    public static final String MOD_ID = "primitive_stations";
    private static final String MOD_PACKAGE = "com/dalvanix/primitive_stations";
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final Logger LOGGER = LoggerFactory.getLogger(Launcher.class);

    private static Path gameDir = Path.of("");
    private static Launcher instance;

    private final FMLJavaModLoadingContext context;
    private final Object mod;
    private final List<Class<?>> subscribers = new ArrayList<>();
    private final Set<Class<?>> registeredSubscribers = new HashSet<>();
    private final Map<ResourceKey<CreativeModeTab>, List<Item>> tabContents = new LinkedHashMap<>();
    private boolean client;

    /** Sets the game directory (its config/ folder holds the mod's config); call before boot. */
    public static synchronized void setGameDir(Path dir) {
        gameDir = dir;
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** Boots once per JVM; a later client boot after a server boot adds the client stages. */
    public static synchronized Launcher boot(boolean client) {
        // Unlike Forge, where the dist is fixed for the whole JVM, a server boot registers the
        // DEDICATED_SERVER subscribers and a later client boot adds the CLIENT ones, so both sets
        // stay registered at once.
        if (instance == null) instance = new Launcher(client);
        else if (client && !instance.client) instance.startClient();
        return instance;
    }

    private Launcher(boolean client) {
        this.client = client;
        Blocks.bootstrap();
        Items.bootstrap();
        TConstruct.bootstrap();
        ProximityCrafting.bootstrap();
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("xaerominimap", "no_minimap"), new MobEffect(MobEffectCategory.HARMFUL, 0));
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("xaeroworldmap", "no_world_map"), new MobEffect(MobEffectCategory.HARMFUL, 0));

        Class<?> modClass = null;
        for (Class<?> cls : scanModClasses()) {
            Mod modAnn = cls.getAnnotation(Mod.class);
            if (modAnn != null && MOD_ID.equals(modAnn.value())) modClass = cls;
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || MOD_ID.equals(sub.modid()))) subscribers.add(cls);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + MOD_ID + "\") class found on the classpath");

        context = new FMLJavaModLoadingContext(MOD_ID);
        mod = construct(modClass);
        registerSubscribers();

        IEventBus modBus = context.getModEventBus();
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry));
        // Only COMMON configs are loaded, from config/ under the game directory; Forge also loads
        // CLIENT configs at startup and SERVER configs for each world when a server starts, which
        // never happens here.
        for (ModConfig config : context.getConfigs()) {
            if (config.getType() == ModConfig.Type.COMMON) config.getSpec().load(configFile(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        if (client) clientStages();
        buildCreativeTabs();
        LOGGER.info("Loaded {} ({} blocks, {} items registered)", MOD_ID,
                ForgeRegistries.BLOCKS.getKeys().size(), ForgeRegistries.ITEMS.getKeys().size());
    }

    private void startClient() {
        client = true;
        registerSubscribers();
        clientStages();
    }

    private void clientStages() {
        context.getModEventBus().post(new FMLClientSetupEvent());
        context.getModEventBus().post(new EntityRenderersEvent.RegisterRenderers());
    }

    private Object construct(Class<?> modClass) {
        try {
            try {
                Constructor<?> ctor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                ctor.setAccessible(true);
                return ctor.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> ctor = modClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to build " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to build " + modClass.getName(), e);
        }
    }

    private void registerSubscribers() {
        Dist side = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        for (Class<?> cls : subscribers) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (!Arrays.asList(sub.value()).contains(side) || !registeredSubscribers.add(cls)) continue;
            sub.bus().bus().get().register(cls);
        }
    }

    /**
     * Unlike Forge, which fires this event whenever a tab's contents are rebuilt, the event is
     * posted once per tab at boot and the entries are then frozen in tabContents.
     */
    private void buildCreativeTabs() {
        for (ResourceKey<CreativeModeTab> key : CreativeModeTabs.ALL) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            context.getModEventBus().post(event);
            tabContents.put(key, Collections.unmodifiableList(event.getEntries()));
        }
    }

    public Path configFile(ModConfig config) {
        return gameDir.resolve("config").resolve(config.getFileName());
    }

    /** Classes of the mod's classpath entries that carry @Mod or @Mod.EventBusSubscriber (read with ASM, nothing else loaded). */
    private static List<Class<?>> scanModClasses() {
        ClassLoader loader = Launcher.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            // Only classes under the mod's package are scanned, unlike Forge, which reads the
            // annotation data of every class in the mod file; a subscriber in another package is
            // never found or registered.
            for (URL url : Collections.list(loader.getResources(MOD_PACKAGE))) {
                if (url.getProtocol().equals("jar")) {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (var entry : Collections.list(jar.entries())) {
                            if (entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    if (annotated(in.readAllBytes())) names.add(entry.getName());
                                }
                            }
                        }
                    }
                } else {
                    Path dir = Path.of(url.toURI());
                    Path root = dir.getRoot().resolve(dir.subpath(0, dir.getNameCount() - MOD_PACKAGE.split("/").length));
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path p : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                            if (annotated(Files.readAllBytes(p))) names.add(root.relativize(p).toString().replace('\\', '/'));
                        }
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            }
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean annotated(byte[] bytes) {
        boolean[] found = new boolean[1];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD_DESC.equals(descriptor) || SUBSCRIBER_DESC.equals(descriptor)) found[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /** Starts a server with an overworld and a nether, loads the data packs on the classpath, fires ServerStartingEvent. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        server.addLevel(new ServerLevel(server, Level.f_46428_));
        server.addLevel(new ServerLevel(server, Level.NETHER));
        reload(server);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    /** A data reload, as the server's start and /reload do: lang, tags, recipes, loot tables, loot modifiers, then the reload listeners. */
    public static void reload(MinecraftServer server) {
        ClasspathResourceManager manager = ClasspathResourceManager.fromClasspath();
        try {
            // Unlike the game, where language files are client assets outside a data reload, this
            // puts every key of the mod's en_us.json into Component.LANG, and no other language is
            // read.
            for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("assets/" + MOD_ID + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> Component.LANG.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TagRegistry.clear();
        loadTags(manager, "items", Registries.f_256913_, ForgeRegistries.ITEMS);
        loadTags(manager, "blocks", Registries.f_256747_, ForgeRegistries.BLOCKS);
        Map<ResourceLocation, JsonObject> recipes = new TreeMap<>();
        readJson(manager, "recipes", (a, b) -> b).forEach((id, json) -> recipes.put(id, json.getAsJsonObject()));
        server.m_129894_().loadJson(recipes);
        Map<ResourceLocation, Integer> perType = new TreeMap<>();
        server.m_129894_().getRecipes().forEach(r -> perType.merge(ForgeRegistries.RECIPE_TYPES.getKey(r.m_6671_()), 1, Integer::sum));
        LOGGER.info("Recipes per type: {}", perType);
        server.lootTables = readJson(manager, "loot_tables", (a, b) -> b);
        LootModifierManager.load(manager);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        manager.reload(event.getListeners());
    }

    // Each JSON file under data/<ns>/<folder>/, by id without the folder and ".json"; each pack's copy is merged into the earlier packs' one.
    private static Map<ResourceLocation, JsonElement> readJson(ClasspathResourceManager manager, String folder, BinaryOperator<JsonElement> merge) {
        Map<ResourceLocation, JsonElement> files = new TreeMap<>();
        manager.m_214160_(folder, id -> id.m_135815_().endsWith(".json")).forEach((id, stack) -> {
            String path = id.m_135815_();
            for (Resource resource : stack) {
                try (Reader reader = resource.m_215508_()) {
                    files.merge(new ResourceLocation(id.m_135827_(), path.substring(folder.length() + 1, path.length() - 5)), JsonParser.parseReader(reader), merge);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Could not read {}: {}", id, e.getMessage());
                }
            }
        });
        return files;
    }

    private static <T> void loadTags(ClasspathResourceManager manager, String kind, ResourceKey<? extends Registry<T>> registry, IForgeRegistry<T> entries) {
        // A pack's tag file adds its values to the earlier packs' ones; "replace": true drops those.
        Map<ResourceLocation, JsonElement> files = readJson(manager, "tags/" + kind, (a, b) -> {
            if (b.getAsJsonObject().has("replace") && b.getAsJsonObject().get("replace").getAsBoolean()) return b;
            a.getAsJsonObject().getAsJsonArray("values").addAll(b.getAsJsonObject().getAsJsonArray("values"));
            return a;
        });
        Map<ResourceLocation, Set<T>> resolved = new HashMap<>();
        files.keySet().forEach(id -> TagRegistry.bind(TagKey.m_203882_(registry, id), resolveTag(id, files, entries, resolved, new HashSet<>())));
        LOGGER.info("Loaded {} {} tags", files.size(), kind);
    }

    // A tag's members: item ids, and "#ns:tag" references to other tags, resolved recursively; unknown ids are skipped.
    private static <T> Set<T> resolveTag(ResourceLocation id, Map<ResourceLocation, JsonElement> files, IForgeRegistry<T> entries,
                                         Map<ResourceLocation, Set<T>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(id)) return resolved.get(id);
        Set<T> values = new LinkedHashSet<>();
        JsonElement json = files.get(id);
        if (json != null && visiting.add(id)) {
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
                String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                // Unlike vanilla, which drops a whole tag when one of its required ids or
                // referenced tags is missing, unknown ids and missing tags are just skipped here
                // and the rest of the tag still binds.
                if (name.startsWith("#")) values.addAll(resolveTag(new ResourceLocation(name.substring(1)), files, entries, resolved, visiting));
                else if (entries.containsKey(new ResourceLocation(name))) values.add(entries.getValue(new ResourceLocation(name)));
            }
        }
        resolved.put(id, values);
        return values;
    }

    /** Single player: boots the client side, gives a fresh client a level linked to the player's server level
     *  (it receives the server's block updates and block entity packets) and the player's LocalPlayer copy. */
    public static Minecraft joinClient(ServerPlayer player) {
        boot(true);
        Level serverLevel = player.m_9236_();
        ClientLevel level = new ClientLevel(serverLevel.m_46472_());
        serverLevel.linkClient(level);
        Minecraft mc = Minecraft.reset();
        mc.f_91073_ = level;
        mc.f_91074_ = new LocalPlayer(level, player.name, player.m_20148_());
        mc.f_91074_.moveTo(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        return mc;
    }

    /** Boots the mod, runs a short server session (an overworld, one player, 40 ticks) and stops. */
    public static void main(String[] args) {
        boot(false);
        MinecraftServer server = startServer();
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, "Player");
        player.setPos(0.5, 64, 0.5);
        server.m_6846_().placeNewPlayer(player);
        for (int i = 0; i < 40; i++) server.tickServer();
        LOGGER.info("Ran {} server ticks with {} player(s)", server.m_129921_(), server.m_6846_().m_11314_().size());
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) server.m_6846_().remove(p);
        LOGGER.info("Server stopped");
    }

    public static Launcher instance() {
        return instance;
    }

    public Object mod() {
        return mod;
    }

    public IEventBus modBus() {
        return context.getModEventBus();
    }

    public FMLJavaModLoadingContext context() {
        return context;
    }

    /** The items each vanilla creative tab received, by tab key. */
    public Map<ResourceKey<CreativeModeTab>, List<Item>> tabContents() {
        return Collections.unmodifiableMap(tabContents);
    }
}
