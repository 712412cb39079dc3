import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

/**
 * A plain stand-in for the game's servers (config, levels, update, ad config, images and stats
 * servers), which are not part of this repository. It listens on 127.0.0.1 only; the game is
 * pointed at it with the setting -Dftd.server=127.0.0.1:PORT (urls/RequestFactory.buildAddress).
 *
 * At start it makes its levels with tools/levelgen from levels.txt beside it (the level files'
 * own format), then answers from the files: config.json (the game config, its level count and
 * levels version taken from the catalogue), the catalogue, the level directories (zipped per
 * request), adconfig.json, icons.txt (icons drawn at start). The stats requests are logged.
 *
 * usage, from the checkout: java stubs/gameserver/GameServer.java [port [work dir]]
 * (port 0 picks a free one; it prints "listening on 127.0.0.1:PORT").
 */
public final class GameServer {

    static final Pattern LEVEL = Pattern.compile("([a-z]+)_(\\d+)_(\\d+)$");
    static final Pattern ENTRY = Pattern.compile("\"\\d+\":\"[^\"]*\"");

    final File dir;
    final File work;
    String catalogue;

    GameServer(File dir, File work) {
        this.dir = dir;
        this.work = work;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File("stubs/gameserver").getAbsoluteFile();
        File work = args.length > 1 ? new File(args[1]) : new File("target/gameserver");
        GameServer server = new GameServer(dir, work);
        server.makeData();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    /** The levels (tools/levelgen, with the game's LevelCipher) and the icons, into the work dir. */
    void makeData() throws Exception {
        File root = dir.getParentFile().getParentFile();
        File classes = Files.createTempDirectory("levelgen").toFile();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                new File(root, "tools/levelgen/LevelGen.java").getPath(),
                new File(root, "src/main/java/codec/LevelCipher.java").getPath());
        if (rc != 0) {
            throw new IllegalStateException("tools/levelgen does not compile");
        }
        work.mkdirs();
        System.setProperty("java.awt.headless", "true");
        Method levelGen = new URLClassLoader(new URL[]{classes.toURI().toURL()}).loadClass("LevelGen").getMethod("main", String[].class);
        levelGen.invoke(null, (Object) new String[]{new File(dir, "levels.txt").getPath(), work.getPath()});
        catalogue = read(new File(work, "catalogue.json"));
        for (String line : Files.readAllLines(new File(dir, "icons.txt").toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] parts = line.split("=");
                java.awt.image.BufferedImage icon = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = icon.createGraphics();
                g.setColor(java.awt.Color.decode(parts[1].trim()));
                g.fillRoundRect(0, 0, 96, 96, 24, 24);
                g.dispose();
                javax.imageio.ImageIO.write(icon, "png", new File(work, parts[0].trim() + ".png"));
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        System.out.println("GET " + exchange.getRequestURI());
        byte[] body = null;
        String type = "application/json";
        try {
            String last = path.substring(path.lastIndexOf('/') + 1);
            Matcher level = LEVEL.matcher(last);
            if (path.contains("/rest/config/") && last.endsWith("-levels")) {
                body = zipb64(catalogue);
            } else if (path.contains("/MultyGameServer/rest/config/")) {
                body = zipb64(read(new File(dir, "config.json"))
                        .replaceFirst("\"knownLevelsCount\"\\s*:\\s*\\d+", "\"knownLevelsCount\": " + count(catalogue))
                        .replaceFirst("\"levelsVersion\"\\s*:\\s*\\d+", "\"levelsVersion\": " + version(catalogue))
                        .replace("{self}", self));
            } else if (path.contains("/AdVarServer/rest/config/")) {
                String config = read(new File(dir, "adconfig.json")).replace("{self}", self);
                body = query != null && query.contains("zipb64=true") ? zipb64(config) : config.getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/UpdateServer/rest/check/")) {
                body = ("{\"count\":" + count(catalogue) + "}").getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/rest/resource/") && query != null && query.startsWith("resId=")) {
                File image = new File(work, new File(query.substring(6)).getName() + ".png");
                body = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
                type = "image/png";
            } else if (level.find()) {
                body = zipLevel(new File(work, last));
                type = "application/zip";
            } else if (path.matches(".*/rest/(android/v1/)?(new|funnel|closeAd|hello|wait|promo)/.*")) {
                body = "ok".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (path.equals("/privacy") || path.equals("/games")) {
                body = ("<html><body><h1>Game-server stand-in</h1><p>" + path.substring(1)
                        + " page of the stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            System.out.println("  404");
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The number of levels in a LevelsMeta catalogue (its "id":"meta" entries). */
    static int count(String catalogue) {
        Matcher entries = ENTRY.matcher(levelsMeta(catalogue));
        int count = 0;
        while (entries.find()) {
            count++;
        }
        return count;
    }

    static String levelsMeta(String catalogue) {
        return catalogue.substring(catalogue.indexOf("\"levelsMeta\""), catalogue.indexOf('}'));
    }

    static int version(String catalogue) {
        Matcher version = Pattern.compile("\"version\":(\\d+)").matcher(catalogue);
        return version.find() ? Integer.parseInt(version.group(1)) : 0;
    }

    /** Base64 of a zip holding the text, as the game reads a ?zipb64=true answer. */
    static byte[] zipb64(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.json"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encode(bytes.toByteArray());
    }

    /** A zip of the level directory (entries under its own name); null when there is none. */
    static byte[] zipLevel(File level) throws IOException {
        if (!level.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(level.getName() + "/"));
            for (File file : level.listFiles()) {
                zip.putNextEntry(new ZipEntry(level.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }
}
