// Stand-in for the game (Minecraft): NativeImage, a decoded picture.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    public final int width, height;

    private class_1011(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class_1011 method_4309(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Bad image format");
        return new class_1011(image.getWidth(), image.getHeight());
    }

    /**
     * Frees nothing here; the game's NativeImage releases its native pixel memory.
     */
    @Override
    public void close() {}
}
