/*
 * Converts the image to RGB through PNGEnc and writes it with the first ImageIO JPEG writer at an
 * explicit compression quality.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.PNGEnc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

// writes an image as JPEG at a quality from 0 to 100
class JpegEncoder
{
  private Image image;
  private int quality;
  private OutputStream stream;

  JpegEncoder(Image image, int quality, OutputStream stream) {
    this.image = image;
    this.quality = quality;
    this.stream = stream;
  }

  void encode() throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    // setCompressionQuality accepts a value only in explicit mode.
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // 85 becomes 0.85; values outside 0 to 100 fall outside the 0 to 1 range the writer accepts.
    param.setCompressionQuality(this.quality / 100f);
    PNGEnc.write(writer, param, PNGEnc.toBufferedImage(this.image, BufferedImage.TYPE_INT_RGB), this.stream);
  }
}
