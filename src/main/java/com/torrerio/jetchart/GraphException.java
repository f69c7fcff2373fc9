package com.torrerio.jetchart;

import java.io.IOException;

// thrown when a chart gives no image to encode
public class GraphException extends IOException
{
  public GraphException(String message) {
    super(message);
  }
}
