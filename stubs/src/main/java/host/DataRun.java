// Host: Forge's data run (runData): boots the mod, fires GatherDataEvent on its bus and runs the providers it adds.
package host;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.data.event.GatherDataEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DataRun {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataRun.class);

    private DataRun() {}

    /** Writes the data the mod's providers generate under the output folder (data/<ns>/...). */
    public static void run(Path output) throws IOException {
        DataGenerator generator = new DataGenerator(output);
        Launcher.boot(false).modBus().post(new GatherDataEvent(generator, CompletableFuture.completedFuture(new HolderLookup.Provider() {})));
        generator.run();
        LOGGER.info("Generated data written under {}", output.toAbsolutePath());
    }

    /** Usage: DataRun [output folder, default src/generated/resources] */
    public static void main(String[] args) throws IOException {
        run(Path.of(args.length > 0 ? args[0] : "src/generated/resources"));
    }
}
