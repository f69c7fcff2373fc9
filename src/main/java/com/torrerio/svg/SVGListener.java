package com.torrerio.svg;

// receives each SVG line before SVGGraphics writes it
public interface SVGListener
{
    void lineProcessed(SVGEvent event);
}
