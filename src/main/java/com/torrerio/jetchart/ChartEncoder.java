/*
 * Renders a GenericGraph into an offscreen image and writes it as GIF, PNG, JPEG or SVG, either to
 * a file or to a caller's stream. The raster encode methods call renderImage, then hand the image
 * to a format-specific writer, then dispose the offscreen graphics. renderImage may lay the graph
 * out in a temporary JFrame, and it reuses the cached image while the graph size stays the same.
 * Every writer closes the stream it is given in a finally block, so a caller's stream is closed
 * after encoding, even on failure. SVG output can embed the rendered bitmap or let SVGEncoder draw
 * the graph as vectors, while this class listens for processed lines. Observers registered here
 * are passed on only to the GIF encoder.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.PNGEnc;
import com.torrerio.svg.SVGEncoder;
import com.torrerio.svg.SVGEvent;
import com.torrerio.svg.SVGGraphics;
import com.torrerio.svg.SVGListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JFrame;

public class ChartEncoder implements SVGListener
{
  GenericGraph graph;
  /**
   * Cached render target; renderImage rebuilds it only when the graph size differs from imageWidth
   * and imageHeight.
   */
  Image offscreenImage;
  /**
   * Graphics of the latest render; the public encode methods dispose it after the image has been
   * written.
   */
  Graphics offscreenGraphics;
  int imageWidth;
  int imageHeight;
  /**
   * Created on the first add and null until then, so every reader checks for null first.
   */
  private Vector observers;

  public ChartEncoder(GenericGraph graph) {
    this.graph = graph;
  }

  public void addImageEncodingObserver(Observer observer) {
    if(this.observers == null) {
      this.observers = new Vector();
    }
    this.observers.addElement(observer);
  }

  /**
   * Removing an observer that was never added, or removing before any add, does nothing.
   */
  public void removeImageEncodingObserver(Observer observer) {
    if(this.observers != null && this.observers.contains(observer)) {
      this.observers.removeElement(observer);
    }
  }

  public void gifEncode(File file, int scale) throws IOException {
    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      if(scale != 100) {
        // Each dimension is multiplied before it is divided, so truncation happens once; for
        // example, 400 px at scale 50 gives 400*50/100 = 200 px.
        image = image.getScaledInstance(image.getWidth(null) * scale / 100, image.getHeight(null) * scale / 100, Image.SCALE_DEFAULT);
      }

      // writeGif closes this FileOutputStream itself, whether or not encoding succeeds.
      this.writeGif(image, new FileOutputStream(file));
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void gifEncode(OutputStream stream) throws IOException {
    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      this.writeGif(image, stream);
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void pngEncode(File file, int compression) throws IOException {
    // A level outside 1 to 9 falls back to 1 instead of raising an error.
    if(compression < 1 || compression > 9) {
      compression = 1;
    }

    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      this.writePng(image, new FileOutputStream(file), compression);
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void pngEncode(OutputStream stream, int compression) throws IOException {
    if(compression < 1 || compression > 9) {
      compression = 1;
    }

    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      this.writePng(image, stream, compression);
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void jpegEncode(File file, int quality) throws IOException {
    // A quality outside 0 to 100 falls back to 0 instead of raising an error.
    if(quality < 0 || quality > 100) {
      quality = 0;
    }

    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      this.writeJpeg(image, new FileOutputStream(file), quality);
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void jpegEncode(OutputStream stream, int quality) throws IOException {
    if(quality < 0 || quality > 100) {
      quality = 0;
    }

    Image image = this.renderImage();
    if(image == null) {
      throw new GraphException(decodeString(""));
    } else {
      this.writeJpeg(image, stream, quality);
      this.offscreenGraphics.dispose();
      System.gc();
    }
  }

  public void svgEncode(File file, boolean embedImage, int quality) throws IOException {
    if(embedImage) {
      Image image = this.renderImage();
      if(image == null) {
        throw new GraphException(decodeString(""));
      }

      this.writeSvg(image, new FileOutputStream(file), quality);
      this.offscreenGraphics.dispose();
      System.gc();
    } else {
      // Without an embedded bitmap, no raster render happens and SVGEncoder draws the graph
      // directly.
      this.writeSvg(null, new FileOutputStream(file), quality);
    }

  }

  public void svgEncode(OutputStream stream, boolean embedImage, int quality) throws IOException {
    if(embedImage) {
      Image image = this.renderImage();
      if(image == null) {
        throw new GraphException(decodeString(""));
      }

      this.writeSvg(image, stream, quality);
      this.offscreenGraphics.dispose();
      System.gc();
      if(GradientPanel.e == 0) {
        return;
      }
    }

    this.writeSvg(null, stream, quality);
  }

  /**
   * Called for each line the SVG graphics processes; a pending graph.nextSVGLine replaces the
   * event's line and is then cleared, so each pending line reaches at most one event.
   */
  public void lineProcessed(SVGEvent event) {
    if(this.graph.nextSVGLine != null) {
      event.setSVGLine(this.graph.nextSVGLine);
    }

    this.graph.nextSVGLine = null;
  }

  void writeSvg(Image image, OutputStream stream, int quality) throws IOException {
    // The graph stays marked as SVG-encoding until this method reaches its end.
    this.graph.svgEncoding = true;
    SVGEncoder encoder = new SVGEncoder(this.graph);
    encoder.setQuality(quality);
    encoder.setToolTipEnabled(this.graph.toolTip.enabled);
    encoder.setToolTipProperties(this.graph.toolTip.textColor, this.graph.toolTip.background, this.graph.toolTip.opaque, this.graph.toolTip.font);
    SVGGraphics svgGraphics = encoder.getSVGGraphics();
    // Registering this object makes lineProcessed run for every line the SVG graphics emits.
    svgGraphics.addSVGListener(this);
    if(image != null) {
      // embed the rendered bitmap in the SVG document
      svgGraphics.drawImage(image, 0, 0, null);
      String svg = svgGraphics.getSVG();
      BufferedWriter writer = null;

      try {
        // With no charset given, OutputStreamWriter encodes the SVG text in the platform default
        // charset.
        writer = new BufferedWriter(new OutputStreamWriter(stream));
        writer.write(svg);
        writer.flush();
      } finally {
        try {
          // The stream is closed before the writer, and any error while closing is only printed,
          // not rethrown.
          if(stream != null) {
            stream.flush();
            stream.close();
          }

          if(writer != null) {
            writer.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

      }
    } else {
      // offscreen is forced on for the vector encode and restored afterwards, while f is set and
      // left set.
      boolean previous = this.graph.offscreen;
      this.graph.offscreen = true;
      this.graph.f = true;
      encoder.encode(stream);
      this.graph.offscreen = previous;
    }

    this.graph.svgEncoding = false;
    x.a(null);
  }

  /**
   * Paints the graph into offscreenImage and returns it, which is null when no image could be
   * created.
   */
  Image renderImage() {
    JFrame frame = null;

    try {
      Dimension size = null;
      if(this.graph.offscreen && !this.graph.useBufferedImage) {
        // lay the chart out inside a temporary frame so it gets a valid size
        frame = new JFrame();
        frame.setSize(this.graph.getSize());
        frame.getContentPane().add(this.graph);
        frame.addNotify();
        frame.validate();
        size = frame.getSize();
        // The gap between frame size and validated graph size is the frame's decoration; for
        // example, a 400-wide frame holding a 384-wide graph gives 16, so the frame grows to 416
        // to make room for the full width.
        int extraWidth = frame.getSize().width - this.graph.getSize().width;
        int extraHeight = frame.getSize().height - this.graph.getSize().height;
        frame.setSize(new Dimension(frame.getSize().width + extraWidth, frame.getSize().height + extraHeight));
        frame.validate();
      }

      // The image is recreated only when the graph size has changed since the last render, so
      // repeated encodes at one size share one image.
      if(this.imageWidth != this.graph.getSize().width || this.imageHeight != this.graph.getSize().height) {
        if(!this.graph.useBufferedImage) {
          this.offscreenImage = this.graph.createImage(this.graph.getSize().width, this.graph.getSize().height);
          if(GradientPanel.e != 0) {
            this.offscreenImage = this.graph.createBufferedImage(this.graph.getSize().width, this.graph.getSize().height, this.graph.bufferedImageType);
          }
        } else {
          this.offscreenImage = this.graph.createBufferedImage(this.graph.getSize().width, this.graph.getSize().height, this.graph.bufferedImageType);
        }

        this.imageWidth = this.graph.getSize().width;
        this.imageHeight = this.graph.getSize().height;
      }

      if(this.offscreenImage != null) {
        // A fresh Graphics is taken on every render because the encode methods dispose the
        // previous one.
        this.offscreenGraphics = this.offscreenImage.getGraphics();
        this.graph.paintComponent(this.offscreenGraphics);
      }

      if(this.graph.offscreen && !this.graph.useBufferedImage) {
        // Sets the graph back to the frame size recorded before the frame was enlarged.
        this.graph.setSize(size);
      }
    } finally {
      // Even if painting throws, the graph is taken out of the temporary frame before the frame is
      // disposed.
      if(frame != null) {
        frame.getContentPane().remove(this.graph);
        frame.dispose();
        System.gc();
      }
    }

    return this.offscreenImage;
  }

  void writeGif(Image image, OutputStream stream) throws IOException {
    GifEncoder encoder = new GifEncoder(image, stream);
    // Clears the encoder's own observers, so only those registered on this class receive its
    // notifications.
    encoder.deleteObservers();

    try {
      if(this.observers != null) {
        for(int i = 0; i < this.observers.size(); ++i) {
          encoder.addObserver((Observer)this.observers.elementAt(i));
          if(GradientPanel.e != 0) {
            return;
          }
        }
      }

      encoder.encode();
    } finally {
      try {
        if(stream != null) {
          stream.flush();
          stream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * pngEncode has already limited compression to 1 through 9 before calling this method.
   */
  private void writePng(Image image, OutputStream stream, int compression) throws IOException {
    PNGEnc encoder = new PngEncoder(image, compression, stream);

    try {
      encoder.encode();
    } finally {
      try {
        if(stream != null) {
          stream.flush();
          stream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * jpegEncode has already limited quality to 0 through 100 before calling this method.
   */
  private void writeJpeg(Image image, OutputStream stream, int quality) throws IOException {
    JpegEncoder encoder = new JpegEncoder(image, quality, stream);

    try {
      encoder.encode();
    } finally {
      try {
        if(stream != null) {
          stream.flush();
          stream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * Drops this encoder's references to the graph, image, graphics and observers before the
   * superclass finalizer runs.
   */
  protected void finalize() throws Throwable {
    this.graph = null;
    this.offscreenImage = null;
    this.offscreenGraphics = null;
    this.observers = null;
    super.finalize();
  }

  // XORs each character with a key that repeats every five positions
  private static String decodeString(String s) {
    char ac[] = s.toCharArray();
    int length = ac.length;
    int i = 0;
    while(i < length)
    {
      int k;
      switch(i % 5) {
      default:
        k = 28;
        break;

      case 0:
        k = 10;
        break;

      case 1:
        k = 126;
        break;

      case 2:
        k = 91;
        break;

      case 3:
        k = 56;
        break;
      }
      // The output has the same length as the input, and applying the method twice returns the
      // input, because XOR with the same key undoes itself.
      ac[i] = (char)(ac[i] ^ k);
      i++;
    }
    return new String(ac);
  }

}
