/*
 * Reads key=value settings from levels.txt and loads the catalogue they name into LevelsMeta. For
 * each level id it fills the {id} and {db} placeholders to find the level's folder and keys. Each
 * info file is decoded, and its first level must be 960 by 640 with a PNG background and ten items
 * centred at half their size past their top-left corner. Each item's image must also decode to a
 * PNG. Paths are relative, so the test has to run from the project root.
 */
package codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvono.ftdunlim.storage.LevelItem;
import com.jalvono.ftdunlim.storage.LevelsMeta;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The levels shipped in src/main/assets (made by tools/levelgen from levels.txt) are named by the
 * catalogue and decode with ColorConverter.decode under the keys that levels.txt gives.
 */
public class EmbeddedLevelsTest {

    /**
     * The leading bytes that assertPng expects at the start of a PNG file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Test
    public void everyCataloguedLevelDecodes() throws Exception {
        Map<String, String> settings = new HashMap<>();
        List<String> lines = Files.readAllLines(new File("tools/levelgen/levels.txt").toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            // Blank lines, # comments and lines starting with "level " are skipped. Any other line
            // without '=' makes substring throw, and a repeated key keeps its last value.
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("level ")) {
                settings.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
        File assets = new File("src/main/assets");
        LevelsMeta meta = new Gson().fromJson(new String(Files.readAllBytes(
                new File(assets, settings.get("catalogue")).toPath()), StandardCharsets.UTF_8), LevelsMeta.class);
        meta.parseLevelsMeta();
        assertTrue(meta.getLevelsCount() > 0);

        for (int id : meta.getLevelsIds()) {
            // Placeholders are filled by plain text replacement; for example, a levelDir of
            // levels/{id} with id 3 gives levels/3.
            File dir = new File(assets, settings.get("levelDir").replace("{id}", "" + id));
            String infoKey = settings.get("infoKey").replace("{db}", settings.get("db")).replace("{id}", "" + id);
            String itemKey = settings.get("itemKey").replace("{db}", settings.get("db")).replace("{id}", "" + id);
            // A missing infoBlock or itemBlock setting gives null, and parseInt then throws
            // NumberFormatException.
            byte[] info = ColorConverter.decode(Integer.parseInt(settings.get("infoBlock")), infoKey,
                    Files.readAllBytes(new File(dir, infoFileName()).toPath()));
            JsonObject level = new Gson().fromJson(new String(info, StandardCharsets.UTF_8), JsonObject.class)
                    .getAsJsonArray("levels").get(0).getAsJsonObject();
            assertEquals(960, level.get("w").getAsInt());
            assertEquals(640, level.get("h").getAsInt());
            assertPng(Files.readAllBytes(new File(dir, level.get("bg").getAsString()).toPath()));
            LevelItem[] items = new Gson().fromJson(level.get("items"), LevelItem[].class);
            assertEquals(10, items.length);
            for (LevelItem item : items) {
                assertTrue(item.getR() > 0);
                // The centre must equal the top-left corner plus half the size; for example, xLeft
                // 100 with w 60 needs x 130.
                assertEquals(item.getxLeft() + item.getW() / 2, item.getX());
                assertEquals(item.getyTop() + item.getH() / 2, item.getY());
                assertPng(ColorConverter.decode(Integer.parseInt(settings.get("itemBlock")), itemKey,
                        Files.readAllBytes(new File(dir, item.getF()).toPath())));
            }
        }
    }

    /**
     * The info file's name, put together as LevelLoadTask.doInBackground does.
     */
    private static String infoFileName() {
        return "" + "icon".charAt(0) + "icon".charAt(3) + new StringBuilder("of").reverse() + "."
                + new StringBuilder("sj").reverse() + new StringBuilder("no").reverse();
    }

    /**
     * Only the leading bytes are compared; a file shorter than PNG fails with
     * ArrayIndexOutOfBoundsException rather than an assertion error.
     */
    private static void assertPng(byte[] bytes) {
        for (int i = 0; i < PNG.length; i++) {
            assertEquals(PNG[i], bytes[i]);
        }
    }
}
