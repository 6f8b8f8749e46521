package com.quadelin.android.support;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for android-gif-drawable's native decoder (GifInfoHandle), which can't load on the
 * JVM: a GIF opened from a file is decoded with the JDK's GIF reader. It gives the size, draws the
 * frame asked for (frames as stored: the first is whole, later ones are not composed over it) and
 * does not animate (renderFrame draws the first frame and schedules no next one). Like the
 * library, a file that is no GIF fails the constructor.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle")
public class ShadowGifInfoHandle {

    private File file;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(String filePath) throws IOException {
        file = new File(filePath);
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            ImageReader reader = readers != null && readers.hasNext() ? readers.next() : null;
            if (reader == null || !"gif".equalsIgnoreCase(reader.getFormatName())) {
                throw new IOException("Not a GIF file: " + filePath);
            }
            reader.setInput(in);
            width = reader.getWidth(0);
            height = reader.getHeight(0);
            reader.dispose();
        }
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected void seekToFrame(int frameIndex, Bitmap buffer) {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            reader.setInput(in);
            BufferedImage frame = reader.read(frameIndex);
            int w = Math.min(frame.getWidth(), width);
            int h = Math.min(frame.getHeight(), height);
            buffer.setPixels(frame.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            reader.dispose();
        }
    }

    /** Draws the first frame; -1: no next frame to schedule. */
    @Implementation
    protected long renderFrame(Bitmap buffer) {
        seekToFrame(0, buffer);
        return -1;
    }
}
