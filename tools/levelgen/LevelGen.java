/*
 * Turns a text spec into the game's level assets. main runs read and then write, in that order:
 * read fills settings and the level rows, and write turns each row into its own folder and one
 * catalogue entry, which it appends to a single JSON string written last. Each level folder gets a
 * background PNG, the same encrypted item image once per item, and an encrypted info JSON. Both
 * get their item positions from place. Each level's Random seed comes from its row, so the same
 * spec gives the same positions.
 */
import codec.LevelCipher;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Makes the placeholder levels that the game ships in its assets, from the plain inputs in
 * levels.txt: for each level a plain picture (sky and ground), items of one solid shape and
 * colour placed apart from each other, the level's info JSON (Levels of one Level) and the
 * levels catalogue (LevelsMeta) that names them, with the catalogue's authors, sites and licences
 * as levels.txt gives them. The info file and the item images are encrypted
 * with the level files' cipher (codec.LevelCipher, which ColorConverter.decode undoes); the
 * picture stays a plain PNG, as LevelLoadTask reads it.
 *
 * usage: tools/levelgen/run.sh   (or: java -cp CLASSES LevelGen levels.txt ASSETS_DIR)
 */
public final class LevelGen {

    /** Smallest distance between two item centres: twice the largest touch radius (74). */
    static final int MIN_DISTANCE = 150;

    /**
     * Every name=value line other than level and include. A repeated name keeps its last value.
     */
    final Map<String, String> settings = new LinkedHashMap<>();
    /**
     * Trimmed rows of 8 to 10 fields: id, sky, ground, shape, item colour, size, count, seed, then
     * the optional catalogue prefix and lock that write uses.
     */
    final List<String[]> levels = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: LevelGen levels.txt ASSETS_DIR");
            System.exit(2);
        }
        LevelGen gen = new LevelGen();
        gen.read(new File(args[0]));
        gen.write(new File(args[1]));
    }

    void read(File spec) throws IOException {
        for (String line : Files.readAllLines(spec.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            // A line with no '=' gives indexOf -1, so substring(0, -1) throws here.
            String name = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (name.equals("level")) {
                // split drops trailing empty fields, so "…|seed||" counts as 8 fields, not 10.
                String[] parts = value.split("\\|");
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = parts[i].trim();
                }
                if (parts.length < 8 || parts.length > 10) {
                    throw new IOException("level needs 8 to 10 fields: " + value);
                }
                levels.add(parts);
            } else if (name.equals("include")) {
                // the level lines of another input file (its settings are not taken)
                LevelGen other = new LevelGen();
                // The path is resolved against the including file's folder. Nested includes
                // recurse, and their rows land where the include line stands.
                other.read(new File(spec.getParentFile(), value));
                levels.addAll(other.levels);
            } else {
                settings.put(name, value);
            }
        }
    }

    /**
     * Every setting that write or key asks for must be present, else generation stops with this
     * exception.
     */
    String setting(String name) {
        String value = settings.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing setting " + name);
        }
        return value;
    }

    /**
     * The info file's name, put together the way LevelLoadTask.doInBackground does it.
     */
    static String infoFileName() {
        // Traced: 'i' + 'n' + "fo" + "." + "js" + "on" gives "info.json".
        return "" + "icon".charAt(0) + "icon".charAt(3) + reverse("of") + "." + reverse("sj") + reverse("no");
    }

    static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    void write(File assets) throws IOException {
        // The settings authors, sites and licenses are pasted into the catalogue unchanged, so
        // they must already be JSON values.
        int width = Integer.parseInt(setting("width"));
        int height = Integer.parseInt(setting("height"));
        int infoBlock = Integer.parseInt(setting("infoBlock"));
        int itemBlock = Integer.parseInt(setting("itemBlock"));
        StringBuilder catalogue = new StringBuilder();
        catalogue.append("{\"version\":").append(setting("version")).append(",\"levelsMeta\":{");
        boolean firstLevel = true;
        for (String[] level : levels) {
            int id = Integer.parseInt(level[0]);
            Color sky = Color.decode(level[1]);
            Color ground = Color.decode(level[2]);
            String shape = level[3];
            Color itemColor = Color.decode(level[4]);
            int size = Integer.parseInt(level[5]);
            int count = Integer.parseInt(level[6]);
            long seed = Long.parseLong(level[7]);

            File dir = new File(assets, setting("levelDir").replace("{id}", "" + id));
            dir.mkdirs();
            // Clearing the folder first means a rerun with a lower count leaves no stale dN.png
            // behind.
            for (File old : dir.listFiles()) {
                old.delete();
            }
            String infoKey = key("infoKey", id);
            String itemKey = key("itemKey", id);

            write(new File(dir, "bg.png"), png(picture(width, height, sky, ground)));

            // The PNG is drawn once, and every item file is the same image encrypted under the
            // level's item key.
            byte[] itemPng = png(item(size, shape, itemColor));
            // Centres come from place, which throws when the items cannot all fit.
            int[][] centres = place(width, height, size, count, new Random(seed));
            StringBuilder items = new StringBuilder();
            for (int n = 0; n < count; n++) {
                String file = "d" + (n + 1) + ".png";
                write(new File(dir, file), check(itemBlock, itemKey, itemPng));
                int x = centres[n][0];
                int y = centres[n][1];
                if (n > 0) {
                    items.append(',');
                }
                // xLeft and yTop are the image's top-left corner, and r is the touch radius. For
                // size 100 at (300, 400) this gives xLeft 250, yTop 350, r 62.
                items.append("{\"f\":\"").append(file).append('"')
                        .append(",\"xLeft\":").append(x - size / 2)
                        .append(",\"yTop\":").append(y - size / 2)
                        .append(",\"x\":").append(x)
                        .append(",\"y\":").append(y)
                        .append(",\"w\":").append(size)
                        .append(",\"h\":").append(size)
                        .append(",\"r\":").append(size / 2 + 12)
                        .append('}');
            }
            String info = "{\"levels\":[{\"author\":\"LevelGen\",\"authorLink\":\"\",\"bg\":\"bg.png\""
                    + ",\"w\":" + width + ",\"h\":" + height
                    + ",\"pictureSiteId\":\"\""
                    + ",\"items\":[" + items + "]}]}";
            // The info JSON is encrypted with the info block size and key. Its name comes from
            // infoFileName.
            write(new File(dir, infoFileName()), check(infoBlock, infoKey, info.getBytes(StandardCharsets.UTF_8)));

            if (!firstLevel) {
                catalogue.append(',');
            }
            firstLevel = false;
            // quality-licence-author-site (default 1-0-0-0), picture id, lock (default 0, free)
            catalogue.append('"').append(id).append("\":\"").append(level.length > 8 ? level[8] : "1-0-0-0")
                    .append("-lg").append(id).append('-').append(level.length > 9 ? level[9] : "0").append('"');
            System.out.println(dir + ": " + count + " " + shape + " items");
        }
        catalogue.append("},\"authors\":").append(setting("authors")).append(",\"sites\":").append(setting("sites"))
                .append(",\"licenses\":").append(setting("licenses")).append('}');
        File catalogueFile = new File(assets, setting("catalogue"));
        // Creates the catalogue's folder if it is missing, since Files.write does not make parent
        // folders.
        catalogueFile.getParentFile().mkdirs();
        write(catalogueFile, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(catalogueFile + ": " + levels.size() + " levels");
    }

    String key(String name, int id) {
        // Replaces {db} with the db setting and {id} with the level id, so each level gets its own
        // key. The db setting is required even when the template has no {db}, because setting
        // throws when it is missing.
        return setting(name).replace("{db}", setting("db")).replace("{id}", "" + id);
    }

    /**
     * Encrypts and makes sure that decoding gives the input back.
     */
    static byte[] check(int blockSize, String key, byte[] plain) {
        // The encoded bytes are decoded straight back and compared, so a key or block size the
        // cipher cannot handle stops generation before any file is written with them.
        byte[] encoded = LevelCipher.encode(blockSize, key, plain);
        if (!Arrays.equals(plain, LevelCipher.decode(blockSize, key, encoded))) {
            throw new IllegalStateException("cipher does not round-trip");
        }
        return encoded;
    }

    /**
     * A plain landscape: sky above, ground below, with a low hill in a darker tone of the
     * ground.
     */
    static BufferedImage picture(int width, int height, Color sky, Color ground) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // For height 1000 the horizon lies at 600.
        int horizon = height * 3 / 5;
        g.setColor(sky);
        g.fillRect(0, 0, width, horizon);
        // Each channel is scaled by 17/20, so a ground of 200 gives a hill of 170.
        g.setColor(new Color(ground.getRed() * 17 / 20, ground.getGreen() * 17 / 20, ground.getBlue() * 17 / 20));
        // The oval is drawn before the ground, which then covers everything below the horizon.
        // Only a hump height/8 tall shows above it, starting a quarter width left of the picture.
        g.fillOval(-width / 4, horizon - height / 8, width, height / 2);
        g.setColor(ground);
        g.fillRect(0, horizon, width, height - horizon);
        g.dispose();
        return image;
    }

    static BufferedImage item(int size, String shape, Color color) {
        // ARGB leaves the area outside the shape transparent.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        switch (shape) {
            case "circle":
                g.fillOval(0, 0, size, size);
                break;
            case "square":
                g.fillRect(0, 0, size, size);
                break;
            case "triangle":
                // Apex at the top centre, base along the bottom edge.
                g.fillPolygon(new Polygon(new int[]{size / 2, size, 0}, new int[]{0, size, size}, 3));
                break;
            case "diamond":
                // Its corners sit at the middles of the four edges.
                g.fillPolygon(new Polygon(new int[]{size / 2, size, size / 2, 0}, new int[]{0, size / 2, size, size / 2}, 4));
                break;
            default:
                throw new IllegalArgumentException("unknown shape " + shape);
        }
        g.dispose();
        return image;
    }

    /**
     * Item centres inside the picture, each at least MIN_DISTANCE from the others, so that no two
     * touch zones overlap.
     */
    static int[][] place(int width, int height, int size, int count, Random random) {
        // The margin keeps every item, plus 8 pixels, inside the picture. For size 100 it is 58,
        // so x is drawn from 58 up to width - 59.
        int margin = size / 2 + 8;
        int[][] centres = new int[count][];
        // tries counts accepted and rejected draws alike.
        for (int n = 0, tries = 0; n < count; tries++) {
            if (tries > 100000) {
                throw new IllegalStateException("no room for " + count + " items");
            }
            // nextInt needs a positive bound, so a picture no wider or taller than 2 * margin
            // makes this throw.
            int x = margin + random.nextInt(width - 2 * margin);
            int y = margin + random.nextInt(height - 2 * margin);
            boolean free = true;
            for (int m = 0; m < n && free; m++) {
                long dx = x - centres[m][0];
                long dy = y - centres[m][1];
                // Squared distances are compared in long, which avoids a square root and any int
                // overflow.
                free = dx * dx + dy * dy >= (long) MIN_DISTANCE * MIN_DISTANCE;
            }
            if (free) {
                centres[n++] = new int[]{x, y};
            }
        }
        return centres;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void write(File file, byte[] bytes) throws IOException {
        // Creates the file, or truncates it if it already exists.
        Files.write(file.toPath(), bytes);
    }
}
