/*
 * Names PNGEnc within jetchart and adds no behaviour; all encoding is PNGEnc's.
 */
package com.torrerio.jetchart;

import com.torrerio.svg.PNGEnc;

import java.awt.Image;
import java.io.OutputStream;

class PngEncoder extends PNGEnc
{
  PngEncoder(Image image, int compression, OutputStream stream) {
    super(image, compression, stream);
  }
}
