/*
 * Maps each dye color to the identifiers its candle boosts and dampens, read from candles.json
 * objects keyed by color name. The map starts as the copy bundled on the classpath. On each server
 * data reload, the listener installed by registerReloadListeners rebuilds it: bundled defaults
 * first, then each matching datapack file's parsed map put over them. The volatile field is
 * replaced whole, so get sees either the old complete map or the new one.
 */
package welbenor.matrixenchanting.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.DyeColor;

import welbenor.matrixenchanting.MatrixEnchanting;

public final class MatrixEnchantingInfluences {
    private static final Identifier RELOAD_ID = MatrixEnchanting.id("matrix_influences");
    private static final String RESOURCE_PATH = "matrix_influences/candles.json";
    /**
     * Filled during class initialization, so get works before any reload has run.
     */
    private static volatile Map<DyeColor, InfluenceLocations> candleInfluences = loadBundledDefaults();

    private MatrixEnchantingInfluences() {
    }

    public static void registerReloadListeners() {
        ResourceManagerHelper.get(PackType.SERVER_DATA).registerReloadListener(new ReloadListener());
    }

    /**
     * The map always holds every color, so the EMPTY fallback only matters if that ever changes.
     */
    public static InfluenceLocations get(DyeColor color) {
        return candleInfluences.getOrDefault(color, InfluenceLocations.EMPTY);
    }

    private static Map<DyeColor, InfluenceLocations> loadBundledDefaults() {
        // Reads the jar copy at data/matrix-enchanting/matrix_influences/candles.json through the
        // class loader, bypassing datapacks.
        try (InputStream input = MatrixEnchantingInfluences.class.getClassLoader().getResourceAsStream("data/matrix-enchanting/" + RESOURCE_PATH)) {
            // A missing bundled file leaves every color with empty lists.
            if (input == null) {
                return createEmptyInfluences();
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                return parseInfluences(GsonHelper.parse(reader));
            }
        } catch (Exception e) {
            MatrixEnchanting.LOGGER.error("Failed to load bundled candle influences", e);
            return createEmptyInfluences();
        }
    }

    private static Map<DyeColor, InfluenceLocations> load(ResourceManager resourceManager) {
        // A fresh map per reload, so nothing from the previous reload carries over.
        Map<DyeColor, InfluenceLocations> loaded = loadBundledDefaults();
        // Matches any namespace and any path under matrix_influences ending in candles.json, so a
        // name like extra_candles.json is also picked up.
        Map<Identifier, Resource> resources = resourceManager.listResources("matrix_influences", id -> id.getPath().endsWith("candles.json"));
        for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
            try (BufferedReader reader = entry.getValue().openAsReader()) {
                // parseInfluences returns an entry for every color, so putAll replaces all colors;
                // a file naming only red sets every other color back to empty lists.
                loaded.putAll(parseInfluences(GsonHelper.parse(reader)));
            } catch (Exception e) {
                MatrixEnchanting.LOGGER.error("Failed to load candle influences from {}", entry.getKey(), e);
            }
        }
        return loaded;
    }

    private static Map<DyeColor, InfluenceLocations> parseInfluences(JsonObject root) {
        Map<DyeColor, InfluenceLocations> loaded = createEmptyInfluences();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            // Passing null as the default makes unknown names return null instead of a fallback
            // color.
            DyeColor color = DyeColor.byName(entry.getKey(), null);
            if (color == null) {
                MatrixEnchanting.LOGGER.warn("Ignoring unknown candle influence color '{}'", entry.getKey());
                continue;
            }
            // A non-object value throws, which aborts the whole file in the caller.
            JsonObject definition = GsonHelper.convertToJsonObject(entry.getValue(), entry.getKey());
            // Missing arrays become empty lists. Example:
            // {"red":{"boost":["minecraft:sharpness"]}} gives red boost [minecraft:sharpness] and
            // dampen [].
            loaded.put(color, new InfluenceLocations(
                    parseIdentifiers(GsonHelper.getAsJsonArray(definition, "boost", new JsonArray())),
                    parseIdentifiers(GsonHelper.getAsJsonArray(definition, "dampen", new JsonArray()))
            ));
        }
        return loaded;
    }

    private static List<Identifier> parseIdentifiers(JsonArray array) {
        List<Identifier> identifiers = new ArrayList<>(array.size());
        // A non-string element or malformed identifier throws and fails the whole file;
        // "enchantment" is the name used in that error.
        array.forEach(element -> identifiers.add(Identifier.parse(GsonHelper.convertToString(element, "enchantment"))));
        // Returns an unmodifiable list so stored influences cannot be altered through get.
        return List.copyOf(identifiers);
    }

    private static Map<DyeColor, InfluenceLocations> createEmptyInfluences() {
        // Pre-filled for all colors so lookups never miss and parsed files start from empty for
        // colors they omit.
        Map<DyeColor, InfluenceLocations> loaded = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values()) {
            loaded.put(color, InfluenceLocations.EMPTY);
        }
        return loaded;
    }

    private static final class ReloadListener implements SimpleSynchronousResourceReloadListener {
        @Override
        public Identifier getFabricId() {
            return RELOAD_ID;
        }

        @Override
        public void onResourceManagerReload(ResourceManager resourceManager) {
            // A single volatile write publishes the fully built map to readers on other threads.
            candleInfluences = load(resourceManager);
        }
    }
}
