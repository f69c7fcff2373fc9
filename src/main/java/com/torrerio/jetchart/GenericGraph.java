package com.torrerio.jetchart;

import java.awt.Image;
import java.awt.image.BufferedImage;

// the chart panel that ChartEncoder exports
public class GenericGraph extends GradientPanel
{
  String M;                            // SVG line to put in place of the next one emitted
  boolean L;                           // an SVG is being written
  Note G = new Note();                 // tooltip settings
  boolean bq;                          // not shown: laid out in a temporary frame before rendering
  boolean br;                          // rendered into an image of its own, with no window
  int bs = BufferedImage.TYPE_INT_RGB; // type of that image
  boolean f;

  Image a(int width, int height, int type) {
    return new BufferedImage(width, height, type);
  }
}
