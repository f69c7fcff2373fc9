/*
 * Checks SVGGraphics through the one an SVGEncoder builds for a 40 by 30 panel with foreground
 * 123456 and background eeddcc; each test draws, clips, counts or sets header parts, then searches
 * the lines of getSVG for the expected text, decoding embedded base64 PNGs back into images.
 */
package com.torrerio.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Test;

public class SVGGraphicsTest
{
    /**
     * Two opaque ARGB pixels that differ, so mirroring shows as swapped order.
     */
    private static final int A = 0xff204060, B = 0xff80a0c0;

    // the SVGGraphics of a 40x30 panel, as ChartEncoder reaches it
    private static SVGGraphics graphics()
    {
        JPanel panel = new JPanel();
        panel.setSize(40, 30);
        panel.setForeground(new Color(0x12, 0x34, 0x56));
        panel.setBackground(new Color(0xee, 0xdd, 0xcc));
        return new SVGEncoder(panel).getSVGGraphics();
    }

    private static List<String> lines(String svg)
    {
        return Arrays.asList(svg.split(System.lineSeparator()));
    }

    // the images embedded in the SVG, decoded from base64 PNG
    private static List<BufferedImage> images(String svg) throws Exception
    {
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        for (String line : lines(svg))
            if (line.contains("iVBOR"))
                images.add(ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(line.substring(line.indexOf("iVBOR"))))));
        return images;
    }

    private static BufferedImage twoPixels()
    {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, A);
        image.setRGB(1, 0, B);
        return image;
    }

    @Test
    public void drawsShapesAndTextWithTheirValuesAndColours()
    {
        SVGGraphics g = graphics();
        g.drawLine(1, 2, 3, 4);
        Color color = new Color(0x21, 0x43, 0x65);
        g.setColor(color);
        g.fillRect(5, 6, 7, 8);
        g.drawRoundRect(1, 1, 20, 10, 4, 6);
        g.drawOval(10, 10, 20, 10);
        g.drawArc(0, 0, 10, 10, 0, 90);
        g.drawArc(0, 0, 10, 10, 0, -270);
        g.drawPolygon(new int[] {1, 2, 3}, new int[] {4, 5, 6}, 3);
        g.drawPolyline(new int[] {7, 8}, new int[] {9, 10}, 2);
        g.fill3DRect(2, 3, 10, 10, false);
        g.setColor(new Color(0x30, 0x40, 0x50, 0x80));
        g.fillOval(0, 0, 4, 2);
        g.drawString("a<b&c", 5, 9);
        g.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
        g.drawString("hello", 5, 9);
        g.drawChars("chars".toCharArray(), 0, 5, 1, 1);
        g.drawBytes("bytes".getBytes(), 0, 5, 1, 1);
        List<String> lines = lines(g.getSVG());

        // drawLine(1, 2, 3, 4) in the panel foreground gives the colour 123456 followed by 1234.
        assertTrue(lines.contains("1234561234"));
        // fillRect(5, 6, 7, 8) gives its four values followed by the colour 214365 set just
        // before.
        assertTrue(lines.contains("5678214365"));
        assertTrue(lines.contains("11201023214365 "));
        assertTrue(lines.contains("2015105214365"));
        // A sweep of 90 and one of -270 over the same box must give different lines.
        assertTrue(lines.contains("5.05.010.05.05.05.000 5.00.0214365"));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("5.05.010.05.05.05.011 ")));
        assertTrue(lines.contains("14 25 36 214365"));
        assertTrue(lines.contains("79 810 214365"));
        // Expected shade lines are built from brighter and darker of the current colour, masked to
        // six hex digits.
        String light = Integer.toHexString(color.brighter().getRGB() & 0xffffff);
        String dark = Integer.toHexString(color.darker().getRGB() & 0xffffff);
        assertTrue(lines.contains("2399" + dark));
        assertTrue(lines.contains("1131112" + light));
        // Colour 304050 with alpha 0x80 ends in 0.5019608, which is 128/255.
        assertTrue(lines.contains("21213040500.5019608"));
        // The text is escaped, < as &lt; and & as &amp;, at the end of a line that starts with the
        // position 5, 9.
        assertTrue(lines.contains("5912304050a&lt;b&amp;c"));
        assertTrue(lines.contains("5912304050hello"));
        // drawChars and drawBytes are expected to give lines in the same form as drawString.
        assertTrue(lines.contains("1112304050chars"));
        assertTrue(lines.contains("1112304050bytes"));
    }

    @Test
    public void drawsImagesPlacedScaledOverABackgroundMirroredAndCopied() throws Exception
    {
        SVGGraphics g = graphics();
        g.drawImage(twoPixels(), 3, 4, null);
        g.drawImage(twoPixels(), 0, 0, 4, 2, null);
        g.drawImage(twoPixels(), 1, 1, new Color(0x40, 0x50, 0x60), null);
        g.drawImage(twoPixels(), 6, 0, 8, 1, 2, 0, 0, 1, null);
        g.fillRect(20, 20, 2, 1);
        g.copyArea(20, 20, 2, 1, 0, 5);
        g.drawImage(twoPixels(), 0, 0, null, null);
        String svg = g.getSVG();
        List<BufferedImage> images = images(svg);

        // Five drawImage calls and the copyArea each embed one PNG.
        assertEquals(6, images.size());
        // The background colour 405060 given to the third drawImage appears in its own line.
        assertTrue(lines(svg).contains("112405060"));
        for (int i = 0; i < 3; i++)
            assertArrayEquals(new int[] {A, B}, images.get(i).getRGB(0, 0, 2, 1, null, 0, 2));
        // The fourth call maps source x 2 to 0 onto destination 6 to 8, so the pixels come back
        // swapped.
        assertArrayEquals(new int[] {B, A}, images.get(3).getRGB(0, 0, 2, 1, null, 0, 2));
        // the copied area holds what was drawn in the panel's foreground colour
        assertArrayEquals(new int[] {0xff123456, 0xff123456}, images.get(4).getRGB(0, 0, 2, 1, null, 0, 2));
        // Placements: 3, 4 at natural size 2 by 1; 0, 0 scaled to 4 by 2; 6, 0 for the mirrored
        // copy; and 20, 25 for the copied area moved down by 5.
        assertTrue(svg.contains("3421iVBOR") && svg.contains("0042iVBOR") && svg.contains("6021iVBOR") && svg.contains("202521iVBOR"));
    }

    @Test
    public void clipsAndTranslates()
    {
        SVGGraphics g = graphics();
        g.clipRect(0, 0, 20, 20);
        assertEquals(new Rectangle(0, 0, 20, 20), g.getClipBounds());
        g.setClip(5, 5, 10, 10);
        assertEquals(new Rectangle(5, 5, 10, 10), g.getClip().getBounds());
        // 6, 6 lies inside the 5, 5, 10, 10 clip, while 0, 0, 4, 4 ends before the clip begins.
        assertTrue(g.hitClip(6, 6, 1, 1));
        assertFalse(g.hitClip(0, 0, 4, 4));
        g.translate(10, 20);
        g.drawLine(0, 0, 1, 1);
        g.fill3DRect(0, 0, 5, 5, true);
        g.drawImage(twoPixels(), 0, 0, 2, 1, 2, 0, 0, 1, null);
        g.setClip(new Rectangle(0, 0, 5, 5));
        assertEquals(new Rectangle(0, 0, 5, 5), g.getClipBounds());
        assertEquals(new Rectangle(0, 0, 5, 5), g.getClip().getBounds());
        g.setClip(null);
        assertNull(g.getClip());
        g.drawLine(2, 2, 3, 3);
        List<String> lines = lines(g.getSVG());

        // After translate(10, 20), drawLine(0, 0, 1, 1) is written as 10 20 11 21 after the
        // colour.
        assertTrue(lines.contains("12345610201121" + "2"));
        assertTrue(lines.contains("10201420" + Integer.toHexString(new Color(0x12, 0x34, 0x56).brighter().getRGB() & 0xffffff)));
        // Translation survives setClip(null): drawLine(2, 2, 3, 3) becomes 12 22 13 23.
        assertTrue(lines.contains("12345612221323"));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("102021iVBOR")));
    }

    @Test
    public void countsLinesWithoutWritingThem()
    {
        SVGGraphics g = graphics();
        g.setCountEnabled(true);
        g.setColor(Color.blue);
        g.fillRect(0, 0, 5, 5);
        g.drawString("text", 1, 1);
        // Counting mode tallies six lines for one fillRect and one drawString while getSVG returns
        // null.
        assertEquals(6, g.getSVGLinesCount());
        assertNull(g.getSVG());
        g.setCountEnabled(false);
        // The counted lines were not kept, so after counting ends the SVG is blank.
        assertEquals("", g.getSVG().trim());
    }

    @Test
    public void listenersRewriteLinesUntilRemoved()
    {
        SVGGraphics g = graphics();
        List<String> seen = new ArrayList<String>();
        SVGListener marker = e -> e.setSVGLine("#" + e.getSVGLine());
        SVGListener removed = e -> seen.add(e.getSVGLine());
        g.addSVGListener(marker);
        g.addSVGListener(removed);
        // Only marker remains, so each line gets a # prefix and seen stays empty.
        g.removeSVGListener(removed);
        g.drawLine(1, 2, 3, 4);
        assertTrue(lines(g.getSVG()).contains("#1234561234"));
        g.removeAllSVGListeners();
        // Once all listeners are gone the same line is written without the prefix.
        g.drawLine(1, 2, 3, 4);
        assertTrue(lines(g.getSVG()).contains("1234561234"));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void writesTheDocumentHeaderItIsGiven()
    {
        SVGGraphics g = graphics();
        g.setOpeningInstruction("<?opening?>");
        g.setIdentifier("ident");
        g.setDTD("dtd");
        g.setSVGNameSpace("svgns");
        g.setXLinkNameSpace("xlinkns");
        g.drawLine(0, 0, 1, 1);
        List<String> lines = lines(g.getSVG());

        // The header lines come in order: opening instruction, identifier and DTD joined by a
        // space, then background eeddcc, size 40 and 30, and both namespaces.
        assertEquals("<?opening?>", lines.get(0));
        assertEquals("ident dtd", lines.get(1));
        assertEquals("eeddcc4030svgnsxlinkns", lines.get(2));
    }
}
