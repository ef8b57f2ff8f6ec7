/*
 * Checks which enchantments each candle colour points to. The bundled defaults must apply before
 * any reload, and a data pack written to a temporary folder must replace them. After each test,
 * reloadBundled restarts the mod and reloads with no resources, so the next test sees the bundled
 * defaults again.
 */
package welbenor.matrixenchanting.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.DyeColor;

import welbenor.matrixenchanting.example.ExampleHost;

class MatrixEnchantingInfluencesTest {
    @AfterEach
    void reloadBundled() throws Exception {
        ExampleHost.startMod();
        // An empty resource map means no pack files, leaving only the bundled influences.
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload((path, filter) -> java.util.Map.of());
    }

    private void reload(Path root, String... files) throws Exception {
        for (int i = 0; i < files.length; i++) {
            // Each string becomes its own pack (pack0, pack1, …) holding the same path, so every
            // file is read in the same reload.
            Path file = root.resolve("pack" + i + "/matrix_influences/candles.json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i]);
        }
        ExampleHost.startMod();
        ResourceManagerHelper.get(PackType.SERVER_DATA).reload(ExampleHost.dataPack(root));
    }

    @Test
    void bundledInfluencesApplyBeforeAnyReload() {
        assertEquals(List.of(Identifier.parse("minecraft:sharpness")), MatrixEnchantingInfluences.get(DyeColor.RED).boost());
    }

    @Test
    void aDataPackReplacesEveryColorAndABrokenFileIsSkipped(@TempDir Path root) throws Exception {
        // Pack 0 gives red only a dampen list and names an unknown colour, teal. Pack 1 holds an
        // id that cannot be parsed, so that file is skipped. Red then loses its bundled boost,
        // since a pack replaces every colour rather than merging into it, and blue falls back to
        // EMPTY.
        reload(root, "{\"red\": {\"dampen\": [\"minecraft:sharpness\"]}, \"teal\": {}}", "{\"blue\": {\"boost\": [\"Not An Id\"]}}");
        assertEquals(List.of(), MatrixEnchantingInfluences.get(DyeColor.RED).boost());
        assertEquals(List.of(Identifier.parse("minecraft:sharpness")), MatrixEnchantingInfluences.get(DyeColor.RED).dampen());
        assertEquals(InfluenceLocations.EMPTY, MatrixEnchantingInfluences.get(DyeColor.BLUE));
    }
}
