/*
 * Writes any Image as GIF through the first ImageIO GIF writer, after PNGEnc turns it into an RGB
 * BufferedImage, and passes the writer's progress to Observable observers as Integer percentages.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.PNGEnc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

// writes an image as GIF and tells its observers the percentage done
class GifEncoder extends Observable
{
  private Image image;
  private OutputStream stream;

  GifEncoder(Image image, OutputStream stream) {
    this.image = image;
    this.stream = stream;
  }

  void encode() throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    // The listener must be attached before PNGEnc.write, which also disposes of the writer.
    writer.addIIOWriteProgressListener(new IIOWriteProgressListener() {
      // Fractions are cut off, so 42.7 percent reaches observers as 42.
      public void imageProgress(ImageWriter source, float percentageDone) { progress((int)percentageDone); }
      // Completion is always reported as 100, whatever the last progress value was.
      public void imageComplete(ImageWriter source) { progress(100); }
      public void imageStarted(ImageWriter source, int imageIndex) {}
      public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) {}
      public void thumbnailProgress(ImageWriter source, float percentageDone) {}
      public void thumbnailComplete(ImageWriter source) {}
      public void writeAborted(ImageWriter source) {}
    });
    PNGEnc.write(writer, null, PNGEnc.toBufferedImage(this.image, BufferedImage.TYPE_INT_RGB), this.stream);
  }

  private void progress(int percentage) {
    // Without setChanged, notifyObservers would send nothing.
    this.setChanged();
    this.notifyObservers(Integer.valueOf(percentage));
  }
}
