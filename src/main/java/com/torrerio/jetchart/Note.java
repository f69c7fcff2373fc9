/*
 * Defaults: disabled, black text on pale yellow, opaque, plain 10-point Dialog.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;

// tooltip settings
class Note
{
  boolean enabled;
  Color textColor = Color.black;
  Color background = new Color(255, 255, 225);
  boolean opaque = true;
  Font font = new Font(Font.DIALOG, Font.PLAIN, 10);
}
