/*
 * Packs a model's geometry, texture, optional emissive texture, animations and config into an
 * in-memory zip under fixed entry names, and unpacks such a zip back into a ModelFiles record.
 * pack writes each entry through put; unpack walks the entries, capping both their count and the
 * running unpacked total through readLimited, and keeps only recognised names. Animations are
 * written as anim_0.json, anim_1.json and so on, and are read back in the order the zip stores
 * them.
 */
package com.solvovio.loader.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * On-disk format for models: a zip holding the geometry, texture, optional
 * emissive texture, animations and config under fixed names.
 */
public final class ModelBundle {

    /**
     * Only static methods; no instances are made.
     */
    private ModelBundle() {}

    /**
     * emissivePng may be null, and after unpack configJson is null when the zip has no
     * solvovio.json.
     */
    public record ModelFiles(String geoJson, byte[] png, List<String> animJsons, String configJson,
                             byte[] emissivePng) {}

    /** Upper bound on the total unpacked size, so a bundle can't exhaust memory. */
    private static final long MAX_UNPACKED_BYTES = 40L * 1024 * 1024;
    /**
     * Counts every entry read, including ones with unrecognised names.
     */
    private static final int MAX_ENTRIES = 100;

    /**
     * The solvovio.json entry is written from the configJson argument.
     */
    public static byte[] pack(ModelFiles files, String configJson) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "model.geo.json", files.geoJson().getBytes(StandardCharsets.UTF_8));
            put(zip, "texture.png", files.png());
            if (files.emissivePng() != null) put(zip, "emissive.png", files.emissivePng());
            for (int i = 0; i < files.animJsons().size(); i++) {
                put(zip, "anim_" + i + ".json", files.animJsons().get(i).getBytes(StandardCharsets.UTF_8));
            }
            put(zip, "solvovio.json", configJson.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    public static ModelFiles unpack(byte[] data) throws IOException {
        String geo = null;
        String config = null;
        byte[] png = null;
        byte[] emissive = null;
        List<String> anims = new ArrayList<>();
        long total = 0;
        int entries = 0;

        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Checked before the entry is read, so the 101st entry fails without reading any
                // of its data.
                if (++entries > MAX_ENTRIES) throw new IOException("Too many files in bundle");
                // The limit is the remaining budget: after 30 MiB have been read, an entry gets 10
                // MiB, so a 12 MiB entry throws.
                byte[] bytes = readLimited(zip, MAX_UNPACKED_BYTES - total);
                total += bytes.length;
                String name = entry.getName();
                // A repeated name overwrites the earlier value, while repeated anim names are all
                // kept.
                if (name.equals("model.geo.json")) geo = new String(bytes, StandardCharsets.UTF_8);
                else if (name.equals("texture.png")) png = bytes;
                else if (name.equals("emissive.png")) emissive = bytes;
                else if (name.equals("solvovio.json")) config = new String(bytes, StandardCharsets.UTF_8);
                else if (name.startsWith("anim_") && name.endsWith(".json")) {
                    anims.add(new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        // Config and emissive texture are optional and may come back null.
        if (geo == null || png == null) throw new IOException("Bundle is missing its geometry or texture");
        return new ModelFiles(geo, png, anims, config, emissive);
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        // A fixed timestamp keeps entry times from varying between packs.
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
    }

    private static byte[] readLimited(InputStream in, long limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long read = 0;
        int n;
        // The loop ends when read returns -1 at the end of the current zip entry.
        while ((n = in.read(buf)) > 0) {
            read += n;
            // Checked before writing, so nothing past the limit is buffered; with a limit of 0 any
            // non-empty entry fails.
            if (read > limit) throw new IOException("Bundle is too large when unpacked");
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
