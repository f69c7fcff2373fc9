/*
 * Turns any AWT Image into a BufferedImage with a PixelGrabber, then writes it through an ImageIO
 * writer; encode does this for PNG, and the GIF and JPEG encoders reuse the two static helpers
 * with their own writers.
 */
package com.torrerio.svg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

// writes an image as PNG at a compression level from 1 to 9
public class PNGEnc
{
    private final Image image;
    private final int compression;
    private final OutputStream out;
    /**
     * False by default, so encode writes RGB and drops transparency.
     */
    private boolean alpha;

    public PNGEnc(Image image, int compression, OutputStream out)
    {
        this.image = image;
        this.compression = compression;
        this.out = out;
    }

    // true keeps the alpha channel
    void setEncodeAlpha(boolean alpha)
    {
        this.alpha = alpha;
    }

    public void encode() throws IOException
    {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Level 9 gives quality 0, the strongest compression; level 1 gives 8/9, about 0.89; level
        // 6 gives 3/9, about 0.33.
        param.setCompressionQuality((9 - compression) / 9f);
        write(writer, param, toBufferedImage(image, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB), out);
    }

    // any Image, also one produced asynchronously, as a BufferedImage of the given type
    public static BufferedImage toBufferedImage(Image image, int type) throws IOException
    {
        // Width and height of -1 grab the whole image, and forceRGB makes the pixels default-RGB
        // ints, so the int[] cast below holds.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try
        {
            // Blocks until the image's producer has delivered every pixel, which is how images
            // still being produced are handled.
            grabber.grabPixels();
        }
        catch (InterruptedException ex)
        {
            // The interruption becomes an IOException so callers handle a single exception type.
            throw new InterruptedIOException();
        }
        int width = grabber.getWidth();
        BufferedImage buffered = new BufferedImage(width, grabber.getHeight(), type);
        buffered.setRGB(0, 0, width, grabber.getHeight(), (int[])grabber.getPixels(), 0, width);
        return buffered;
    }

    // writes the image through the writer and leaves the stream open
    public static void write(ImageWriter writer, ImageWriteParam param, BufferedImage image, OutputStream out) throws IOException
    {
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        try
        {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        finally
        {
            stream.close();
            writer.dispose();
        }
    }
}
