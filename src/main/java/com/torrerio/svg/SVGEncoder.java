/*
 * Creates one SVGGraphics for the component, seeded with its foreground and background colours,
 * forwards quality and tooltip settings to it, and on encode paints the component onto it before
 * writing the collected SVG text.
 */
package com.torrerio.svg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

// paints a component onto its SVGGraphics and writes the SVG document
public class SVGEncoder
{
    private final Component component;
    private final SVGGraphics graphics;

    public SVGEncoder(Component component)
    {
        this.component = component;
        graphics = new SVGGraphics(component);
        graphics.setShades(component.getForeground());
        graphics.setBackgroundCode(component.getBackground());
    }

    public SVGGraphics getSVGGraphics()
    {
        return graphics;
    }

    public void setQuality(int quality)
    {
        graphics.setMode(quality);
    }

    public void setToolTipEnabled(boolean enabled)
    {
        graphics.setFontStyleEnabled(enabled);
    }

    public void setToolTipProperties(Color text, Color background, boolean opaque, Font font)
    {
        graphics.setTextStyle(text, background, opaque, font);
    }

    public void encode(OutputStream out) throws IOException
    {
        // Painting comes first so getSVG holds the drawn component.
        component.paint(graphics);
        // The writer uses the platform default charset.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try
        {
            writer.write(graphics.getSVG());
        }
        finally
        {
            // Closing the writer also closes out, unlike PNGEnc.write, which leaves its stream
            // open.
            writer.close();
        }
    }
}
