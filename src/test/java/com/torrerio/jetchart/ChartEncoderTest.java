/*
 * Exercises ChartEncoder on 40 by 30 gradient charts: each format is written to a stream or a file
 * and decoded back with ImageIO or searched as SVG text, with checks on scaling, progress
 * observers, out-of-range levels, tooltip styling, embedded PNG, shown and offscreen charts, and
 * the error for a chart that gives no image.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChartEncoderTest
{
  private static final Color BACKGROUND = new Color(0x40, 0x80, 0xc0);

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  // a 40x30 chart rendered into an image of its own
  private static GenericGraph graph() {
    GenericGraph graph = new GenericGraph();
    graph.setBackground(BACKGROUND);
    graph.setSize(40, 30);
    graph.useBufferedImage = true;
    return graph;
  }

  private static BufferedImage read(byte[] data) throws Exception {
    return ImageIO.read(new ByteArrayInputStream(data));
  }

  // the image has the chart's size and its gradient, from the background at the top to a darker shade at the bottom
  private static void assertGradient(BufferedImage image) {
    assertEquals(40, image.getWidth());
    assertEquals(30, image.getHeight());
    // In GradientPanel last = max(30 - 1, 1) = 29, so row 0 gets factor 0/29, the background, and
    // row 29 gets 29/29, the full darker shade; column 5 is simply inside the panel.
    assertEquals(BACKGROUND.getRGB(), image.getRGB(5, 0));
    assertEquals(BACKGROUND.darker().getRGB(), image.getRGB(5, 29));
  }

  @Test
  public void exportsGifFullSizeToAStreamAndScaledToAFile() throws Exception {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // Without a scale argument the stream form is expected at the full 40 by 30.
    new ChartEncoder(graph()).gifEncode(stream);
    assertGradient(read(stream.toByteArray()));

    File file = this.folder.newFile("chart.gif");
    // 50 percent halves each side: 40 by 30 becomes 20 by 15.
    new ChartEncoder(graph()).gifEncode(file, 50);
    BufferedImage scaled = ImageIO.read(file);
    assertEquals(20, scaled.getWidth());
    assertEquals(15, scaled.getHeight());
  }

  @Test
  public void observersFollowGifProgressUntilRemoved() throws Exception {
    List<Object> followed = new ArrayList<Object>();
    List<Object> removed = new ArrayList<Object>();
    Observer follower = (o, progress) -> followed.add(progress);
    Observer leaver = (o, progress) -> removed.add(progress);
    ChartEncoder encoder = new ChartEncoder(graph());
    encoder.addImageEncodingObserver(follower);
    encoder.addImageEncodingObserver(leaver);
    encoder.removeImageEncodingObserver(leaver);
    encoder.gifEncode(new ByteArrayOutputStream());

    // The literals 0 and 100 are boxed to Integer here and so match the Integer values GifEncoder
    // sends.
    assertEquals(0, followed.get(0));
    assertEquals(100, followed.get(followed.size() - 1));
    assertTrue(removed.isEmpty());
  }

  @Test
  public void exportsPngAndTakesAnOutOfRangeLevelAsOne() throws Exception {
    ByteArrayOutputStream outOfRange = new ByteArrayOutputStream();
    ByteArrayOutputStream levelOne = new ByteArrayOutputStream();
    new ChartEncoder(graph()).pngEncode(outOfRange, 0);
    new ChartEncoder(graph()).pngEncode(levelOne, 1);
    assertGradient(read(outOfRange.toByteArray()));
    // Byte-for-byte equality shows level 0 is encoded exactly as level 1.
    assertArrayEquals(levelOne.toByteArray(), outOfRange.toByteArray());

    File file = this.folder.newFile("chart.png");
    new ChartEncoder(graph()).pngEncode(file, 9);
    assertGradient(ImageIO.read(file));
  }

  @Test
  public void exportsJpegAndTakesAnOutOfRangeQualityAsZero() throws Exception {
    File file = this.folder.newFile("chart.jpg");
    new ChartEncoder(graph()).jpegEncode(file, 100);
    BufferedImage image = ImageIO.read(file);
    assertEquals(40, image.getWidth());
    assertEquals(30, image.getHeight());
    Color top = new Color(image.getRGB(5, 0));
    // JPEG is lossy, so only closeness within 3 per channel is required, and only in the top row.
    assertTrue(Math.abs(top.getBlue() - BACKGROUND.getBlue()) < 4 && Math.abs(top.getRed() - BACKGROUND.getRed()) < 4);

    ByteArrayOutputStream outOfRange = new ByteArrayOutputStream();
    ByteArrayOutputStream zero = new ByteArrayOutputStream();
    new ChartEncoder(graph()).jpegEncode(outOfRange, 101);
    new ChartEncoder(graph()).jpegEncode(zero, 0);
    // 101 must produce the very bytes of quality 0.
    assertArrayEquals(zero.toByteArray(), outOfRange.toByteArray());
  }

  @Test
  public void exportsVectorSvgWithTooltipStyleAndPendingLine() throws Exception {
    GenericGraph graph = graph();
    graph.toolTip.enabled = true;
    graph.toolTip.textColor = new Color(0x11, 0x22, 0x33);
    graph.toolTip.background = new Color(0x44, 0x55, 0x66);
    // The pending line must open the document, ahead of everything painted.
    graph.nextSVGLine = "pending";
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    new ChartEncoder(graph).svgEncode(stream, false, 0);
    String svg = stream.toString();

    assertTrue(svg.startsWith("pending"));
    // Tooltip text colour 112233 and background 445566 appear side by side.
    assertTrue(svg.contains("112233445566"));
    // Row 0 of the gradient is fillRect(0, 0, 40, 1) in the background 4080c0.
    assertTrue(svg.contains("00401" + "4080c0"));
    // Row 29 is fillRect(0, 29, 40, 1) in the darker shade; masking with 0xffffff drops the alpha
    // byte before the hex text is built.
    assertTrue(svg.contains("029401" + Integer.toHexString(BACKGROUND.darker().getRGB() & 0xffffff)));
    // The flag is cleared once the SVG is written.
    assertFalse(graph.svgEncoding);

    graph.toolTip.enabled = false;
    File file = this.folder.newFile("chart.svg");
    // With the tooltip off and quality argument 1, the gradient rows are still written but the
    // tooltip colour is not.
    new ChartEncoder(graph).svgEncode(file, false, 1);
    String plain = new String(Files.readAllBytes(file.toPath()));
    assertTrue(plain.contains("00401" + "4080c0"));
    assertFalse(plain.contains("112233"));
  }

  @Test
  public void exportsSvgWithTheRenderingEmbeddedAsBase64Png() throws Exception {
    // Every write fails, so svgEncode with embedding must pass on an IOException.
    OutputStream failing = new OutputStream() {
      public void write(int b) throws IOException {
        throw new IOException();
      }
    };
    try {
      new ChartEncoder(graph()).svgEncode(failing, true, 0);
      fail();
    } catch (IOException expected) {
    }

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    new ChartEncoder(graph()).svgEncode(stream, true, 0);
    for(String line : stream.toString().split(System.lineSeparator())) {
      // The embedded image line starts with 0, 0, 40, 30 and then base64 PNG, whose encoded
      // signature begins iVBOR; substring(6) skips those six digits.
      if(line.startsWith("004030iVBOR")) {
        assertGradient(read(Base64.getDecoder().decode(line.substring(6))));
        return;
      }
    }
    fail();
  }

  @Test
  public void rendersAShownChartAndOneLaidOutInATemporaryFrame() throws Exception {
    GenericGraph shown = graph();
    shown.useBufferedImage = false;
    JFrame frame = new JFrame();
    frame.getContentPane().add(shown);
    // The content pane's preferred size makes pack give the chart 40 by 30.
    frame.getContentPane().setPreferredSize(new Dimension(40, 30));
    frame.pack();
    frame.setVisible(true);
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      new ChartEncoder(shown).pngEncode(stream, 5);
      assertGradient(read(stream.toByteArray()));
    } finally {
      frame.dispose();
    }

    GenericGraph hidden = graph();
    hidden.useBufferedImage = false;
    // Neither shown nor self-rendered, this chart is laid out in a temporary frame and must keep
    // its 40 by 30 size afterwards.
    hidden.offscreen = true;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    new ChartEncoder(hidden).pngEncode(stream, 5);
    assertGradient(read(stream.toByteArray()));
    assertEquals(new Dimension(40, 30), hidden.getSize());
  }

  @Test
  public void aChartThatGivesNoImageEndsInGraphException() throws Exception {
    GenericGraph graph = graph();
    // Neither shown, offscreen nor self-rendered, the chart has no image, so ChartEncoder must
    // throw GraphException.
    graph.useBufferedImage = false;
    try {
      new ChartEncoder(graph).jpegEncode(new ByteArrayOutputStream(), 50);
      fail();
    } catch (GraphException expected) {
    }
  }
}
