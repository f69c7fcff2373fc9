/*
 * Rewrites each pixel block in default RGB with its rows or columns reversed and sends it to the
 * mirrored position, computed from the image size stored in setDimensions.
 */
package com.torrerio.svg;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

// mirrors the filtered image: 1 flips it left to right, 2 top to bottom
class SymmetryFilter extends ImageFilter
{
    private final int axis;
    private int width;
    private int height;

    SymmetryFilter(int axis)
    {
        this.axis = axis;
    }

    public void setDimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
        super.setDimensions(width, height);
    }

    public void setColorModel(ColorModel model)
    {
        super.setColorModel(ColorModel.getRGBdefault());
    }

    public void setHints(int hints)
    {
        // Blocks now arrive in mirrored order, so the top-down left-right hint would no longer
        // hold.
        super.setHints(hints & ~TOPDOWNLEFTRIGHT);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        // Byte pixels are converted through their model and handed on to the int version, which
        // does the mirroring.
        int[] rgb = new int[w * h];
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                rgb[j * w + i] = model.getRGB(pixels[off + j * scansize + i] & 0xff);
        setPixels(x, y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        int[] rgb = new int[w * h];
        for (int j = 0; j < h; j++)
            for (int i = 0; i < w; i++)
                rgb[j * w + i] = model.getRGB(pixels[off + (axis == 2 ? h - 1 - j : j) * scansize + (axis == 1 ? w - 1 - i : i)]);
        // For axis 1 in a 10-wide image, a block at x 2 of width 3 lands at 10 - 2 - 3 = 5,
        // covering columns 5 to 7.
        consumer.setPixels(axis == 1 ? width - x - w : x, axis == 2 ? height - y - h : y, w, h, ColorModel.getRGBdefault(), rgb, 0, w);
    }
}
