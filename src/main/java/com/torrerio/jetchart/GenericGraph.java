package com.torrerio.jetchart;

import java.awt.Image;
import java.awt.image.BufferedImage;

// the chart panel that ChartEncoder exports
public class GenericGraph extends GradientPanel
{
  String nextSVGLine;                                 // SVG line to put in place of the next one emitted
  boolean svgEncoding;                                // an SVG is being written
  Note toolTip = new Note();
  boolean offscreen;                                  // not shown: laid out in a temporary frame before rendering
  boolean useBufferedImage;                           // rendered into an image of its own, with no window
  int bufferedImageType = BufferedImage.TYPE_INT_RGB;
  boolean f;

  Image createBufferedImage(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }
}
