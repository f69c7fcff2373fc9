package com.torrerio.svg;

import java.util.EventObject;

// carries the SVG line being emitted; a listener may replace it
public class SVGEvent extends EventObject
{
    private String svgLine;

    public SVGEvent(Object source)
    {
        super(source);
    }

    public void setSVGLine(String line)
    {
        svgLine = line;
    }

    public String getSVGLine()
    {
        return svgLine;
    }
}
