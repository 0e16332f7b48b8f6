// Stand-in for Mojang's NativeImage: an RGBA image held in memory (pixels as ABGR ints, like the game);
// PNGs are decoded for real with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final int width;
    private final int height;
    private int[] pixels;

    /** A transparent image of the given size; {@code useCalloc} only mattered for native memory. */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG; throws IOException on anything else or on corrupt data. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        if (data.length < PNG_SIGNATURE.length
                || !Arrays.equals(Arrays.copyOf(data, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            throw new IOException("Bad PNG Signature");
        }
        BufferedImage decoded;
        try {
            decoded = ImageIO.read(new ByteArrayInputStream(data));
        } catch (RuntimeException e) {
            throw new IOException("Could not load image: " + e, e);
        }
        if (decoded == null) {
            throw new IOException("Could not load image: no PNG reader");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                // ARGB -> ABGR: swap the red and blue bytes.
                image.pixels[y * image.width + x] = argb & 0xFF00FF00 | (argb >> 16) & 0xFF | (argb & 0xFF) << 16;
            }
        }
        return image;
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: the pixel as ABGR. */
    public int m_84985_(int x, int y) {
        return pixels()[index(x, y)];
    }

    /** setPixelRGBA: sets the pixel (ABGR). */
    public void m_84988_(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    /** flipY: mirrors the rows top to bottom. */
    public void m_85122_() {
        int[] p = pixels();
        int[] row = new int[width];
        for (int top = 0, bottom = height - 1; top < bottom; top++, bottom--) {
            System.arraycopy(p, top * width, row, 0, width);
            System.arraycopy(p, bottom * width, p, top * width, width);
            System.arraycopy(row, 0, p, bottom * width, width);
        }
    }

    /** downloadTexture: would read the bound GL texture back; there is no GL, so the pixels stay as they are. */
    public void m_85045_(int level, boolean opaque) {
        pixels();
    }

    /** Frees the pixels; using the image afterwards throws. */
    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return y * width + x;
    }
}
