package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;

// tooltip settings
class Note
{
  boolean C;                                   // enabled
  Color c = Color.black;                       // text
  Color b = new Color(255, 255, 225);          // background
  boolean g = true;                            // opaque
  Font f = new Font(Font.DIALOG, Font.PLAIN, 10);
}
