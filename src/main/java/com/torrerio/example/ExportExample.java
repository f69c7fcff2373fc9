/*
 * Builds a 320 by 200 gradient chart, shows it in a window, then has one ChartEncoder write it to
 * four files in the chosen folder, prints each file's size, and closes the window and exits.
 */
package com.torrerio.example;

import com.torrerio.jetchart.ChartEncoder;
import com.torrerio.jetchart.GenericGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;

// shows a chart in a window, exports it as GIF, PNG, JPEG and SVG into the folder given (or the current one)
public class ExportExample
{
  public static void main(String[] args) throws Exception {
    // Without an argument the files go to the working directory.
    File folder = new File(args.length > 0 ? args[0] : ".");
    folder.mkdirs();
    GenericGraph graph = new GenericGraph();
    graph.setBackground(new Color(0x70, 0xa0, 0xe0));
    graph.setPreferredSize(new Dimension(320, 200));
    JFrame frame = new JFrame();
    frame.getContentPane().add(graph);
    frame.pack();
    frame.setVisible(true);

    ChartEncoder encoder = new ChartEncoder(graph);
    File[] files = {new File(folder, "chart.gif"), new File(folder, "chart.png"), new File(folder, "chart.jpg"), new File(folder, "chart.svg")};
    // The second argument is a scale in percent; 50 halves each side in the tests, so 100 keeps
    // 320 by 200.
    encoder.gifEncode(files[0], 100);
    encoder.pngEncode(files[1], 6);
    encoder.jpegEncode(files[2], 85);
    encoder.svgEncode(files[3], false, 0);
    for(File file : files) {
      System.out.println(file.getName() + " " + file.length() + " bytes");
    }
    frame.dispose();
    System.exit(0);
  }
}
