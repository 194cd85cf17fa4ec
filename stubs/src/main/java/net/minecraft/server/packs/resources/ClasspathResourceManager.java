// Host-only stand-in for Minecraft's pack resource manager: reads data/<ns>/<folder>/** from classpath directories and jars.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists data files from directory and jar roots for the host, in root order, so each location's
 * resource list runs from the first pack to the last.
 */
public class ClasspathResourceManager implements ResourceManager {
    private final List<Path> roots;

    // Each root is a directory or a jar; a later root is a later pack (the one that wins where only one counts).
    public ClasspathResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    // The stand-ins' roots, then every classpath directory or jar holding data/, pack.mcmeta or META-INF/mods.toml, in classpath order.
    public static ClasspathResourceManager fromClasspath() {
        Set<Path> found = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // The game's own data, held with the stand-ins (host/), comes first (twice under the agent: harmless).
            for (String marker : new String[] {"host/Launcher.class", "data", "pack.mcmeta", "META-INF/mods.toml"}) {
                for (URL url : Collections.list(loader.getResources(marker))) {
                    if (url.getProtocol().equals("jar")) {
                        found.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                    } else if (url.getProtocol().equals("file")) {
                        Path p = Paths.get(url.toURI());
                        for (int i = marker.split("/").length; i > 0; i--) p = p.getParent();
                        found.add(p);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot scan the classpath for data", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.exists(Paths.get(entry))) found.add(Paths.get(entry));
        }
        List<Path> roots = new ArrayList<>();
        for (Path p : found) {
            if (!roots.contains(p.toAbsolutePath().normalize())) roots.add(p.toAbsolutePath().normalize());
        }
        return new ClasspathResourceManager(roots);
    }

    @Override
    public Map<ResourceLocation, List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> result = new TreeMap<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    scan(root, folder, filter, result);
                } else if (Files.isRegularFile(root)) {
                    try (FileSystem fs = FileSystems.newFileSystem(root, (ClassLoader) null)) {
                        scan(fs.getPath("/"), folder, filter, result);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read data from " + root, e);
            }
        }
        return result;
    }

    private static void scan(Path root, String folder, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, List<Resource>> result) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        List<Path> namespaces;
        try (Stream<Path> s = Files.list(data)) {
            namespaces = s.filter(Files::isDirectory).sorted().toList();
        }
        for (Path nsDir : namespaces) {
            String ns = nsDir.getFileName().toString().replace("/", "");
            Path dir = nsDir.resolve(folder);
            if (!Files.isDirectory(dir)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(Files::isRegularFile).sorted().toList();
            }
            for (Path file : files) {
                ResourceLocation id;
                try {
                    id = new ResourceLocation(ns, nsDir.relativize(file).toString().replace('\\', '/'));
                } catch (RuntimeException invalid) {
                    continue;
                }
                if (filter.test(id)) {
                    result.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(Files.readAllBytes(file)));
                }
            }
        }
    }

    // Runs the listeners as a data reload does, one after the other: prepare, pass the barrier at once, apply.
    public void reload(List<? extends PreparableReloadListener> listeners) {
        // The barrier returns an already completed future and the profilers are null, so each
        // listener prepares and applies at once on this thread before the next begins; the game
        // instead hands out profilers and lets no listener apply until every one has prepared.
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        for (PreparableReloadListener listener : listeners) {
            listener.m_5540_(barrier, this, null, null, Runnable::run, Runnable::run).join();
        }
    }
}
