package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in server: the business apps, modules, libraries and system libraries in its
 * data folder. catalog.json names each app's description and dependencies; the content lies in
 * apps/&lt;app&gt;/ (holding index.html), modules/&lt;module&gt;/, libs/&lt;id&gt;/ and
 * systemLibs/&lt;id&gt;/. A folder is zipped when it is asked for, and its checksum is computed
 * from its content, so a changed file offers an update. An app may have an icon.png beside its
 * files.
 */
class AppCatalog {

    private final File dataDir;

    AppCatalog(File dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * The apps as the app list of POST /client/1.0/auth gives them.
     */
    List<Map<String, Object>> apps() throws IOException {
        List<Map<String, Object>> apps = new ArrayList<>();
        JsonObject catalog = catalog().getAsJsonObject("apps");
        for (String name : catalog.keySet()) {
            File folder = folder("apps", name);
            if (!folder.isDirectory()) continue;
            JsonObject entry = catalog.getAsJsonObject(name);
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("name", name);
            app.put("description", entry.has("description") ? entry.get("description").getAsString() : "");
            app.put("checksum", checksum(folder));
            File icon = new File(folder, "icon.png");
            if (icon.isFile()) app.put("appIcon", Base64.getEncoder().encodeToString(Files.readAllBytes(icon.toPath())));
            List<Map<String, Object>> modules = new ArrayList<>();
            for (String module : names(entry, "modules")) modules.add(module(module, false));
            app.put("modules", modules);
            apps.add(app);
        }
        return apps;
    }

    /**
     * An app's dependencies (GET client/2.0/appDeps/&lt;app&gt;), or null for an unknown app.
     */
    Map<String, Object> dependencies(String appName) throws IOException {
        JsonObject entry = catalog().getAsJsonObject("apps").getAsJsonObject(appName);
        if (entry == null) return null;
        Map<String, Object> dependencies = new LinkedHashMap<>();
        if (entry.has("systemLib")) dependencies.put("requiredSystemLib", library("systemLibs", entry.get("systemLib").getAsString()));
        List<Map<String, Object>> libraries = new ArrayList<>();
        for (String id : names(entry, "libs")) libraries.add(library("libs", id));
        dependencies.put("requiredLibs", libraries);
        List<Map<String, Object>> modules = new ArrayList<>();
        for (String module : names(entry, "modules")) modules.add(module(module, true));
        dependencies.put("requiredModules", modules);
        return dependencies;
    }

    /**
     * The zipped folder of an app or module (client/2.0/apps/&lt;name&gt;), a library
     * (client/2.0/libs/&lt;id&gt;) or a system library (client/2.0/systemLibs/&lt;id&gt;); null
     * when there is none.
     */
    byte[] zip(String kind, String name) throws IOException {
        File folder = folder(kind, name);
        if (kind.equals("apps") && !folder.isDirectory()) folder = folder("modules", name);
        if (!folder.isDirectory()) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files(folder)) {
                zip.putNextEntry(new ZipEntry(relative(folder, file)));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private Map<String, Object> module(String name, boolean withLibraries) throws IOException {
        Map<String, Object> module = new LinkedHashMap<>();
        module.put("name", name);
        module.put("checksum", checksum(folder("modules", name)));
        if (withLibraries) {
            JsonObject entry = catalog().getAsJsonObject("modules").getAsJsonObject(name);
            List<Map<String, Object>> libraries = new ArrayList<>();
            for (String id : names(entry, "libs")) libraries.add(library("libs", id));
            module.put("libraries", libraries);
        }
        return module;
    }

    /**
     * A library as the app sees it; it lies below the app's library root at
     * &lt;name&gt;/&lt;version&gt;/&lt;id&gt;, so each version has its own folder.
     */
    private Map<String, Object> library(String kind, String id) throws IOException {
        JsonObject entry = catalog().getAsJsonObject(kind).getAsJsonObject(id);
        Map<String, Object> library = new LinkedHashMap<>();
        library.put("id", id);
        library.put("name", entry.get("name").getAsString());
        library.put("version", entry.get("version").getAsString());
        library.put("checksum", checksum(folder(kind, id)));
        library.put("relativePath", entry.get("name").getAsString() + "/" + entry.get("version").getAsString() + "/" + id);
        return library;
    }

    private JsonObject catalog() throws IOException {
        return StandInServer.readJson(dataDir, "catalog.json").getAsJsonObject();
    }

    private File folder(String kind, String name) {
        File folder = new File(new File(dataDir, kind), name);
        // A name that leaves its folder (e.g. "../users.json") names nothing.
        return folder.getParentFile().equals(new File(dataDir, kind)) ? folder : new File(dataDir, "missing");
    }

    private static List<String> names(JsonObject entry, String key) {
        List<String> names = new ArrayList<>();
        if (entry != null && entry.has(key)) {
            JsonArray array = entry.getAsJsonArray(key);
            for (JsonElement element : array) names.add(element.getAsString());
        }
        return names;
    }

    /**
     * SHA-256 over each file's relative path and content, in path order.
     */
    static String checksum(File folder) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Path file : files(folder)) {
                digest.update(relative(folder, file).getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Path> files(File folder) throws IOException {
        if (!folder.isDirectory()) return new ArrayList<>();
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String relative(File folder, Path file) {
        return folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
    }
}
