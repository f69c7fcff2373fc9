package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class GradientPanel extends JPanel
{
  static int e;

  // fills the panel from its background colour at the top to a darker shade of it at the bottom,
  // with plain Graphics calls so that it paints onto SVGGraphics too
  protected void paintComponent(Graphics g) {
    Color top = this.getBackground();
    Color bottom = top.darker();
    int width = this.getSize().width;
    int height = this.getSize().height;
    int last = Math.max(height - 1, 1);
    for(int y = 0; y < height; ++y) {
      g.setColor(new Color(top.getRed() + (bottom.getRed() - top.getRed()) * y / last,
          top.getGreen() + (bottom.getGreen() - top.getGreen()) * y / last,
          top.getBlue() + (bottom.getBlue() - top.getBlue()) * y / last));
      g.fillRect(0, y, width, 1);
    }
  }
}
