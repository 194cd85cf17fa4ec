/*
 * Runs the data generator into a temporary directory and compares what it writes with the mod's
 * resources. The pickaxe tag must list the mod's stone stations in a fixed order. Each generated
 * file must equal, as UTF-8 text, the file of the same path on the test classpath. Exactly four
 * files may be generated.
 */
package com.dalvanix.primitive_stations.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.dalvanix.primitive_stations.HostTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import host.DataRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGenTest extends HostTest {

    @Test
    void theDataRunWritesTheBlockTagsTheModShips(@TempDir Path out) throws IOException {
        DataRun.run(out);
        List<String> pickaxe = new ArrayList<>();
        // Values are collected in array order, so the assertion also fixes the order in which the
        // generator writes them.
        for (JsonElement value : JsonParser.parseString(Files.readString(out.resolve("data/minecraft/tags/blocks/mineable/pickaxe.json")))
                .getAsJsonObject().getAsJsonArray("values")) pickaxe.add(value.getAsString());
        assertEquals(List.of("primitive_stations:stone_anvil", "primitive_stations:stone_anvil_chipped", "primitive_stations:stone_anvil_damaged",
                "primitive_stations:soul_anchor", "primitive_stations:creeper_ward", "primitive_stations:amphora",
                "primitive_stations:workshop_core"), pickaxe);

        // Every generated file ships, unchanged, in the mod's resources.
        List<String> generated = new ArrayList<>();
        try (Stream<Path> files = Files.walk(out)) {
            // Files.walk gives no ordering guarantee, so sorting the paths makes the list stable
            // for the final comparison.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                // Backslashes become forward slashes, so on Windows the path still forms a valid
                // classpath resource name.
                String name = out.relativize(file).toString().replace('\\', '/');
                generated.add(name);
                // The leading slash resolves the name from the classpath root instead of this
                // class's package.
                try (InputStream shipped = DataGenTest.class.getResourceAsStream("/" + name)) {
                    assertNotNull(shipped, name);
                    assertEquals(Files.readString(file), new String(shipped.readAllBytes(), StandardCharsets.UTF_8), name);
                }
            }
        }
        // Any extra or missing generated file fails here, even when every file that was generated
        // matched.
        assertEquals(List.of("data/minecraft/tags/blocks/mineable/axe.json", "data/minecraft/tags/blocks/mineable/pickaxe.json",
                "data/minecraft/tags/blocks/mineable/shovel.json", "data/minecraft/tags/blocks/needs_stone_tool.json"), generated);
    }
}
