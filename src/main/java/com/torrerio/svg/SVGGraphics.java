/*
 * Records AWT drawing calls as SVG text and replays each one onto an offscreen BufferedImage the
 * size of the component. Nothing is written until the first call that needs it. That call runs
 * ensureHeader, which sizes the raster from the component, clears the output and emits the header
 * lines. Each drawing method then shifts its coordinates by the offsets accumulated through
 * translate, builds an element from the current color codes, opacity and clip reference, and hands
 * it to emit. In emit, registered listeners may rewrite the line before it is appended. When
 * counting is enabled, the methods only add to svgLinesCount and skip drawing and output. getSVG
 * emits the closing line and returns the text; it and dispose clear the header flag, so the next
 * drawing call starts a new document.
 */
package com.torrerio.svg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

public class SVGGraphics extends Graphics implements Cloneable 
{
    /**
     * Holds every emitted line, each followed by the platform line separator. Object.clone is
     * shallow, so copies made by create append to this same buffer.
     */
    private StringBuffer output;
    /**
     * colorCode, lightCode and darkCode are the hex codes of the current color and its brighter
     * and darker shades, rewritten by setColor and setShades. opacity is the alpha fraction as a
     * string, or null when the color is fully opaque. clipRef is the text appended to elements to
     * point at the latest clip path; it is empty while there is no clip.
     */
    private String colorCode = unscramble(""),lightCode,darkCode,
    opacity,backgroundCode = unscramble(""),
    clipRef = "";
    /**
     * Numbers the clip path definitions. ensureHeader does not reset it, so numbering carries on
     * across documents produced by the same instance.
     */
    private int clipIndex;
    /**
     * Current clip in offset-applied coordinates, with null meaning unclipped. getClip and
     * getClipBounds subtract the offsets again to return user coordinates.
     */
    private Area clipArea;
    /**
     * Component rectangle at the origin, set by ensureHeader. clipRect uses it as the starting
     * clip and hitClip uses it when no clip is set.
     */
    private Rectangle bounds;
    private int componentWidth;
    private int componentHeight;
    private Font font = new Font(Font.DIALOG,Font.PLAIN,12);
    private String openingInstruction = unscramble(""),
    identifier = unscramble(""),
    dtd = unscramble(""),
    svgNamespace = unscramble(""),
    xlinkNamespace = unscramble("");
    /**
     * setMode clamps its argument to these two values. The mode is read only when ensureHeader
     * writes the root tag.
     */
    private static final int MODE_PLAIN = 0;
    private static final int MODE_ALTERNATE = 1;
    private int mode;
    private Component component;
    /**
     * Sum of all translate calls, added to every coordinate written to the SVG. The offscreen
     * graphics carries the same translation, so the raster and the SVG agree on device positions.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Raster mirror of everything drawn. copyArea reads pixels back from it.
     */
    private BufferedImage bufferedImage;
    /**
     * Cleared by dispose and getSVG, so the next drawing call rebuilds the raster and, unless
     * counting, restarts the output.
     */
    private boolean headerWritten;
    private Graphics2D offscreen;
    private Vector listeners;
    /**
     * A single event object reused for every emitted line; listeners see its line text change from
     * call to call.
     */
    private SVGEvent event;
    /**
     * When true, drawing methods stop after adding their line count, and ensureHeader leaves the
     * output untouched.
     */
    private boolean countEnabled;
    int svgLinesCount;
    /**
     * Lets fill3DRect place its body line ahead of the four edge lines that draw3DRect appends, so
     * all of them go out in one emit.
     */
    private String pendingLine = "";
    /**
     * This flag and the text style fields below are read only by ensureHeader, which adds text
     * attributes to the root tag and emits the style block.
     */
    private boolean fontStyleEnabled;
    private Color currentColor,backgroundColor,textColor = Color.black,
    textBackground = new Color(0x99,0xff,0xcc);
    boolean textOpaque = true;
    Font textFont = new Font(unscramble(""),Font.PLAIN,10);

    /**
     * The header is written lazily. The component's size is read at the first ensureHeader and
     * must be positive then, because BufferedImage rejects zero or negative dimensions.
     */
    SVGGraphics(Component component) 
    {
        super();
        this.component = component;
        listeners = new Vector();
        output = new StringBuffer();
    }
    
    /**
     * Null and already registered listeners (compared with equals) are ignored. emit calls
     * listeners in registration order.
     */
    public void addSVGListener(SVGListener l) 
    {
        if (l != null) 
        {
        	if (listeners.indexOf(l) == -1) 
        	{
        		listeners.addElement(l);
          	}
        }
    }

    public void removeSVGListener(SVGListener l) 
    {
    	if (l != null) 
    	{
    		if (listeners.indexOf(l) != -1) 
			{
    			listeners.removeElement(l);
    		}
    	}
    }

    public void removeAllSVGListeners() 
    {
    	listeners.removeAllElements();
    }

    /**
     * While enabled, the count builds up without any drawing. For example, the header's 3, plus
     * drawLine's 1, plus drawString's 2 gives 6 before getSVG adds 1 for the closing line.
     */
    public void setCountEnabled(boolean enable) 
    {
    	countEnabled = enable;
    }

    public int getSVGLinesCount() 
    {
    	return svgLinesCount;
    }

    public void setOpeningInstruction(String instruction) 
    {
    	openingInstruction = instruction;
    }

    public void setIdentifier(String identifier) 
    {
    	this.identifier = identifier;
    }

    public void setDTD(String dtd) 
    {
    	this.dtd = dtd;
    }

    public void setSVGNameSpace(String svgNS) 
    {
    	this.svgNamespace = svgNS;
    }

    public void setXLinkNameSpace(String xlinkNS) 
    {
    	xlinkNamespace = xlinkNS;
    }

    public void setColor(Color c) 
    {
        // currentColor is stored before ensureHeader, so if this call writes the header, the new
        // offscreen graphics starts with this color. A null color leaves the codes on the previous
        // color, but getColor will then return null.
        currentColor = c;
        ensureHeader();
        if (c != null) 
        {
          colorCode = toHex(c);
          setOpacity(c);
          lightCode = toHex(c.brighter());
          darkCode = toHex(c.darker());
          offscreen.setColor(c);
        }
    }

    public void setBackground(Color c) 
    {
        // ensureHeader runs before the new code is stored. If this call triggers the header, the
        // root tag still carries the previous background code.
        ensureHeader();
        if (c != null) 
    	{
         backgroundCode = toHex(c);
         backgroundColor = c;
         offscreen.setBackground(c);
        }
    }

    
    public void clearRect(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        // The raster is cleared even for empty sizes. An SVG element is written only when both
        // width and height are positive, filled with backgroundCode.
        offscreen.clearRect(x,y,width,height);
        if (width>0 && height>0) 
        {
        	x += offsetX;
        	y += offsetY;
          emit(unscramble("")+x+unscramble("")+y+unscramble("")+width+unscramble("")+height+""+unscramble("")+backgroundCode+
          unscramble("")+clipRef+unscramble(""));
        }
    }

    public void clipRect(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        // The raster clip is narrowed here. The SVG side keeps its own Area because it has to emit
        // the clip as path data.
        offscreen.clipRect(x,y,width,height);
    
        x += offsetX;
        y += offsetY;
        Rectangle newClip = new Rectangle(x,y,width,height);
        // With no prior clip, the intersection starts from the whole component.
        if (clipArea == null) clipArea = new Area(bounds);
        // Example: bounds 0,0,100,100 with a clip of 50,50,100,100 leaves the region 50,50 to
        // 100,100. A disjoint rectangle instead gives an empty Area, so later elements are clipped
        // away entirely.
        if (clipArea.intersects(newClip)) 
        {
        	Area newClipArea = new Area(clipArea);
        	newClipArea.intersect(new Area(newClip));
        	clipArea = newClipArea;
          addClipPath(pathData(clipArea.getPathIterator(null)));
        }
        else
        {
        	clipArea = new Area();
          addClipPath(pathData(clipArea.getPathIterator(null)));
        }
    }
    
    
    public void setClip(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.setClip(x,y,width,height);
    
        // When width or height is not positive, only the raster clip changes; clipArea and clipRef
        // keep their previous values.
        if (width>0 && height>0) 
        {
        	x += offsetX;
        	y += offsetY;
        	clipArea = new Area(new Rectangle(x,y,width,height));
          addClipPath(pathData(clipArea.getPathIterator(null)));
        }
    }

    public void setClip(Shape clip) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.setClip(clip);
    
        if (clip != null) 
        {
        	clipArea = new Area(clip);
        	// The Shape arrives in user coordinates and is shifted into the offset-applied space
        	// used by clipArea.
        	AffineTransform translation =
        		AffineTransform.getTranslateInstance(offsetX,offsetY);
        	clipArea.transform(translation);
          addClipPath(pathData(clipArea.getPathIterator(null)));
        }
        else 
        {
        	// Clearing clipRef means elements written from now on carry no clip reference.
        	clipArea = null;
        	clipRef = "";
        }
    }


    public Shape getClip() 
    {
    	return (clipArea == null) ? null :
    		clipArea.createTransformedArea(AffineTransform.getTranslateInstance(-offsetX,-offsetY));
    }

    public Rectangle getClipBounds() 
    {
        if (clipArea != null) 
        {
          Rectangle clip = clipArea.getBounds();
          clip.translate(-offsetX,-offsetY);
          return clip;
        }
        else 
        {
        	return null;
        }
    }

    public Rectangle getClipBounds(Rectangle r) 
    {
        // With no clip, r is returned unchanged.
        if (clipArea != null) 
        {
        	Rectangle rect = clipArea.getBounds();
        	r.x = rect.x-offsetX;
        	r.y = rect.y-offsetY;
        	r.width = rect.width;
        	r.height = rect.height;
        }
        return r;
    }

    public boolean hitClip(int x, int y, int width, int height) 
    {
        // bounds is null until ensureHeader has run, so this fallback requires that some earlier
        // call wrote the header.
        x += offsetX;
        y += offsetY;
        return (clipArea != null) ?
        	clipArea.intersects(x,y,width,height) : bounds.intersects(x,y,width,height);
    }


    public void draw3DRect(int x, int y, int width, int height, boolean raised) 
    {
        if (width>=0 && height>=0) 
        {
          ensureHeader();
          if (countLines(4)) return;
    
          offscreen.draw3DRect(x,y,width,height,raised);
    
          // For the SVG output, draw3DRect() is emulated with
          // 4 straight lines so that each side gets its own shade
          x += offsetX;
          y += offsetY;
          // The edges run through the last pixel inside the box. For example, x 10 with width 5
          // gives x2 14.
          int x1 = x;
          int x2 = x+width-1;
          int y1 = y;
          int y2 = y+height-1;
          String color1 = null,color2 = null,color3 = null,color4 = null;
          // A raised box has light top and left edges and dark right and bottom edges; a sunken
          // box swaps the shades.
          if (raised) 
          {
        	  color1 = lightCode;
        	  color2 = lightCode;
        	  color3 = darkCode;
        	  color4 = darkCode;
          }
          else 
          {
          	color1 = darkCode;
          	color2 = darkCode;
          	color3 = lightCode;
          	color4 = lightCode;
          }

      String eol = System.lineSeparator();
      // The edges are appended in the order top, left, right, bottom. pendingLine may already hold
      // a body line placed there by fill3DRect.
      pendingLine += unscramble("")+x1+unscramble("")+y1+unscramble("")+
           	x2+unscramble("")+y1+unscramble("")+color1+unscramble("")+eol;
      pendingLine += unscramble("")+x1+unscramble("")+y1+unscramble("")+
      	x1+unscramble("")+y2+unscramble("")+color2+unscramble("")+eol;
      pendingLine += unscramble("")+x2+unscramble("")+y1+unscramble("")+
      	x2+unscramble("")+y2+unscramble("")+color3+unscramble("")+eol;
      pendingLine += unscramble("")+x1+unscramble("")+y2+unscramble("")+
      	x2+unscramble("")+y2+unscramble("")+color4+unscramble("");
      // All the lines go out as one emit, joined by line separators; pendingLine is then emptied
      // for the next call.
      emit(pendingLine);
      pendingLine = "";
        }
    }

    public void fill3DRect(int x, int y, int width, int height, boolean raised) 
    {
        if (width>=0 && height>=0) 
        {
          ensureHeader();
          if (countLines(6)) return;
    
          offscreen.fill3DRect(x,y,width,height,raised);
    
          x += offsetX;
          y += offsetY;
          // Cleared first so that nothing left over is sent along with this box.
          pendingLine = "";
          String eol = System.lineSeparator();
    
          // A raised body uses colorCode and a sunken body uses darkCode. Both are one pixel
          // smaller than width and height, leaving room for the edges.
          if (raised) 
          {
        	  pendingLine = unscramble("")+x+unscramble("")+y+unscramble("")+
        	  (width-1)+unscramble("")+(height-1)+unscramble("")+
        	  colorCode+unscramble("")+eol;
        	  
        	  // The offsets are removed because draw3DRect adds them back. draw3DRect also runs
        	  // its own header check and line count before emitting the body plus edges.
        	  draw3DRect(x-offsetX,y-offsetY,width,height,raised);
        	  return;
          }
                
          pendingLine = unscramble("")+x+unscramble("")+y+unscramble("")+
           	(width-1)+unscramble("")+(height-1)+unscramble("")+darkCode+unscramble("")+eol;
          draw3DRect(x-offsetX,y-offsetY,width,height,raised);
            }
    }
    
    
    public void drawArc(int x, int y, int width,
        		int height, int startAngle, int arcAngle) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawArc(x,y,width,height,startAngle,arcAngle);
        // writeArc receives user coordinates and applies the offsets itself, like the other write
        // helpers.
        writeArc(x,y,width,height,startAngle,arcAngle,false);
    }

    public void fillArc(int x, int y, int width,
        		int height, int startAngle, int arcAngle) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillArc(x,y,width,height,startAngle,arcAngle);
        writeArc(x,y,width,height,startAngle,arcAngle,true);
    }

    public void drawRect(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawRect(x,y,width,height);
        writeRect(x,y,width,height,false);
    }

    public void fillRect(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillRect(x,y,width,height);
        writeRect(x,y,width,height,true);
    }

    public void drawLine(int x1, int y1, int x2, int y2) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawLine(x1,y1,x2,y2);
    
        x1 += offsetX;
        y1 += offsetY;
        x2 += offsetX;
        y2 += offsetY;
        // The opacity attribute is added only when the current color's alpha is below 255.
        String opacityAttribute = "";
    	if (opacity != null) 
    	{
    		opacityAttribute = unscramble("")+opacity+unscramble("");
    	}
        emit(unscramble("")+colorCode+unscramble("")+x1+unscramble("")+y1+unscramble("")+
           x2+unscramble("")+y2+unscramble("")+clipRef+
    	opacityAttribute+unscramble(""));
    }

    public void drawOval(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawOval(x,y,width,height);
        writeEllipse(x,y,width,height,false);
    }

    public void fillOval(int x, int y, int width, int height) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillOval(x,y,width,height);
        writeEllipse(x,y,width,height,true);
    }

    public void drawPolygon(Polygon p) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawPolygon(p);
        // true marks the points as vertices of a closed shape; drawPolyline passes false for an
        // open one.
        writePolygon(p.xpoints,p.ypoints,p.npoints,true,false);
    }

    public void drawPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawPolygon(xPoints,yPoints,nPoints);
        writePolygon(xPoints,yPoints,nPoints,true,false);
    }

    public void fillPolygon(Polygon p) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillPolygon(p);
        writePolygon(p.xpoints,p.ypoints,p.npoints,true,true);
    }

    public void fillPolygon(int xPoints[], int yPoints[], int nPoints) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillPolygon(xPoints,yPoints,nPoints);
        writePolygon(xPoints,yPoints,nPoints,true,true);
    }

    public void drawPolyline(int xPoints[], int yPoints[], int nPoints) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawPolyline(xPoints,yPoints,nPoints);
        writePolygon(xPoints,yPoints,nPoints,false,false);
    }

    public void drawRoundRect(int x, int y, int width,
            int height, int arcWidth, int arcHeight) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.drawRoundRect(x,y,width,height,arcWidth,arcHeight);
        writeRoundRect(x,y,width,height,arcWidth,arcHeight,false);
    }

    public void fillRoundRect(int x, int y, int width,
 		int height, int arcWidth, int arcHeight) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.fillRoundRect(x,y,width,height,arcWidth,arcHeight);
        writeRoundRect(x,y,width,height,arcWidth,arcHeight,true);
    }

    public void drawString(String text, int x, int y) 
    {
        ensureHeader();
        if (countLines(2)) return;
    
        offscreen.drawString(text,x,y);

        x += offsetX;
        y += offsetY;
    
        // The family name is cut before the first match of the search string, when one is found.
        String fontNameAttribute = font.getFamily();
        int virgule = fontNameAttribute.indexOf("");
        if (virgule !=-1) 
        {
        	fontNameAttribute = fontNameAttribute.substring(0,virgule);
        }
        String fontSizeAttribute = Integer.toString(font.getSize());
        String fontWeightAttribute = font.isBold() ? unscramble("") : unscramble("");
        String fontStyleAttribute = font.isItalic() ? unscramble("") : unscramble("");
        // The ampersand is replaced first so that entities produced afterwards are not escaped
        // again. For example, "a<b" becomes "a&lt;b" and not "a&amp;lt;b".
        emit(unscramble("")+x+unscramble("")+y+unscramble("")+fontNameAttribute+unscramble("")+
               	fontSizeAttribute+unscramble("")+fontWeightAttribute+
               	unscramble("")+fontStyleAttribute+unscramble("")+colorCode+
               	unscramble("")+clipRef+""+text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
        // Text goes out as two emitted lines, which is why drawString counts 2.
        emit(unscramble(""));
    }
    
    public void drawBytes(byte data[], int offset, int length, int x, int y)
    {
        ensureHeader();
        if (countLines(2)) return;
 
        offscreen.drawBytes(data,offset,length,x,y);

        // Bytes are decoded with the platform default charset before being passed to drawString.
        String text = new String(data,offset,length);
        drawString(text,x,y);
    }

    public void drawChars(char data[], int offset, int length, int x, int y) 
    {
        ensureHeader();
        if (countLines(2)) return;

        offscreen.drawChars(data,offset,length,x,y);
        String text = new String(data,offset,length);
        drawString(text,x,y);
    }
    
    public boolean drawImage(Image image, int x, int y, ImageObserver observer) 
    {
        ensureHeader();
        if (countLines(1)) return false;
    
        offscreen.drawImage(image,x,y,observer);

        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        // -1 means the image's size is not yet known. In that case nothing is emitted and false is
        // returned, although the raster has already been drawn.
        if (imageWidth == -1 || imageHeight == -1) return false;
        return writeImage(image,x+offsetX,y+offsetY,imageWidth,imageHeight);
    }

    public boolean drawImage(Image image, int x, int y, int width,
    		int height, ImageObserver observer) 
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth == -1 || imageHeight == -1) return false;
    
        ensureHeader();
        if (countLines(1)) return false;
    
        offscreen.drawImage(image,x,y,width,height,observer);
        // Example: a 200x100 image with width -1 and height 50 gets width 200*(50/100)=100. With
        // both dimensions set to -1 it keeps 200x100.
        x += offsetX;
        y += offsetY;
    
        // if a graphic dimension is unset, scale it using the ratio of the set dimension
        // over the corresponding origin graphic dimension
        // if both new dimensions are unset then set them to the original dimensions
        if (width == -1 && height != -1) width = (int)((float)imageWidth *
               			(  (float)height / (float)imageHeight ) );
        if (height == -1 && width != -1) height = (int)( (float)imageHeight *
               			(  (float)width / (float)imageWidth ) );
        if (width == -1 && height == -1) 
        {
        	width = imageWidth;
        	height = imageHeight;
        }
        return writeImage(image,x,y,width,height);
    }

    public boolean drawImage(Image image, int x, int y, Color background,
                 ImageObserver observer) 
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth == -1 || imageHeight == -1) return false;
    
        ensureHeader();
        if (countLines(1)) return false;
    
        offscreen.drawImage(image,x,y,background,observer);
        // writeColoredImage falls back to a plain image when background is null.
        return writeColoredImage(image,x+offsetX,y+offsetY,imageWidth,imageHeight,background);
    }

    public boolean drawImage(Image image, int x, int y, int width, int height,
    		Color background, ImageObserver observer) 
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth == -1 || imageHeight == -1) return false;
    
        ensureHeader();
        if (countLines(1)) return false;

        offscreen.drawImage(image,x,y,width,height,background,observer);
        x += offsetX;
        y += offsetY;
    
        // if a graphic dimension is unset, scale it using the ratio of the set dimension
        // over the corresponding origin graphic dimension
        // if both new dimensions are unset then set them to the original dimensions
        if (width == -1 && height != -1) width = (int)((float)imageWidth *
               (  (float)height / (float)imageHeight ) );
        if (height == -1 && width != -1) height = (int)( (float)imageHeight *
               (  (float)width / (float)imageWidth ) );
        if (width == -1 && height == -1) 
        {
        	width = imageWidth;
        	height = imageHeight;
        }
    
        return writeColoredImage(image,x,y,width,height,background);
    }

    public boolean drawImage(Image image, int x1, int y1, int x2, int y2,
        int sx1, int sy1, int sx2, int sy2, ImageObserver observer) 
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth == -1 || imageHeight == -1) return false;
    
        ensureHeader();
        if (countLines(1)) return false;
    
        offscreen.drawImage(image,x1,y1,x2,y2,sx1,sy1,sx2,sy2,observer);

        // The corners are shifted so transformImage sees device positions. The result is then
        // passed to the scaling overload with the offsets subtracted again, because that overload
        // re-adds them. For example, x1 80 and x2 20 give an image drawn at 20 with width 60,
        // mirrored when the source runs the other way.
        x1 += offsetX;
        y1 += offsetY;
        x2 += offsetX;
        y2 += offsetY;
    
        // crop and mirror the original image
        Image newImage = transformImage(image,x1,y1,x2,y2,sx1,sy1,sx2,sy2);
    
        // draw the transformed image
        drawImage(newImage,Math.min(x1,x2)-offsetX,Math.min(y1,y2)-offsetY,
        	Math.abs(x2-x1),Math.abs(y2-y1),observer);
        return true;
    }
    
    public boolean drawImage(Image image, int x1, int y1, int x2, int y2,
    		int sx1, int sy1, int sx2, int sy2, Color background,
                 ImageObserver observer) 
    {
        ensureHeader();
        if (countLines(1)) return false;
    
        offscreen.drawImage(image,x1,y1,x2,y2,sx1,sy1,sx2,sy2,background,observer);
    
        // Unlike the overload above, there is no -1 size check here. transformImage waits for the
        // cropped image, so its size is known when it is drawn.
        x1 += offsetX;
        y1 += offsetY;
        x2 += offsetX;
        y2 += offsetY;
    
        // crop and mirror the original image
        Image newImage = transformImage(image,x1,y1,x2,y2,sx1,sy1,sx2,sy2);
    
        // draw the transformed image
        drawImage(newImage,Math.min(x1,x2)-offsetX,Math.min(y1,y2)-offsetY,
        	Math.abs(x2-x1),Math.abs(y2-y1),background,observer);
        return true;
    }

    public void copyArea(int x, int y, int width,
         			int height, int dx, int dy) 
    {
        ensureHeader();
        if (countLines(1)) return;
    
        offscreen.copyArea(x,y,width,height,dx,dy);

        // The crop is taken at the destination after offscreen.copyArea has moved the pixels.
        // Offsets are added because the raster is addressed in device pixels.
        CropImageFilter filter = new CropImageFilter(x+dx+offsetX,y+dy+offsetY,width,height);
        ImageProducer producer = bufferedImage.getSource();
        ImageProducer filteredImageProducer = new FilteredImageSource(producer,filter);
        Image newImage = Toolkit.getDefaultToolkit().createImage(filteredImageProducer);
        writeImage(newImage,x+dx+offsetX,y+dy+offsetY,width,height);
    }
    

    public void translate(int x, int y) 
    {
        // The header is ensured first so that offscreen exists. The raster and the SVG offsets
        // then accumulate the same shift.
        ensureHeader();
        offsetX += x;
        offsetY += y;
        offscreen.translate(x,y);
    }

    public Color getColor() 
    {
    	return currentColor;
    }

    public Font getFont() 
    {
    	return font;
    }

    public FontMetrics getFontMetrics() 
    {
        // Metrics come from the default Toolkit for the current font, not from the offscreen
        // graphics.
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    public FontMetrics getFontMetrics(Font f) 
    {
    	return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public void setFont(Font font) 
    {
        // The font is only read by drawString, so changing it affects later text elements and not
        // the header.
        ensureHeader();
        offscreen.setFont(font);
        this.font = font;
    }
    
    public String toString() 
    {
    	return unscramble("");
    }
    
    // returns a shallow copy of this graphics context, with its own offscreen graphics
    public Graphics create() 
    {
        // The clone shares output, listeners, component, bounds and event. Its offsets, color
        // codes and clip fields are copied values, so translating the copy does not move the
        // original. The copy gets its own graphics on the same raster. On
        // CloneNotSupportedException the trace is printed and null is returned.
        SVGGraphics g = null;
        try 
        {
        	g = (SVGGraphics)clone();
        	if (offscreen != null) g.offscreen = (Graphics2D)offscreen.create();
        }
        catch(CloneNotSupportedException ex) 
        {
        	ex.printStackTrace();
        }
        return g;
    }
    
    public void dispose() 
    {
    	// Clearing headerWritten makes the next drawing call build a new raster and, unless
    	// counting, discard the output and write a fresh header.
    	if (offscreen != null) 
    	{
    		offscreen.dispose();
    	}
    	headerWritten = false;
    }
    
    

    public String getSVG() 
    {
        // Resetting the flag first means any later drawing starts a new document instead of
        // appending after the closing line.
        headerWritten = false;
        // In counting mode only the closing line is counted, and null is returned in place of
        // text.
        if (countLines(1)) return null;
    
        emit(unscramble(""));
        if (offscreen != null) offscreen.dispose();
        return output.toString();
    }


    /*###################################################
    # methods from Graphics which aren't implemented:   #
    ###################################################*/

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {}
    /**
     * These calls are accepted and ignored; the raster and the SVG keep normal paint mode.
     */
    public void setXORMode(Color c1) {}
    public void setPaintMode() {}


	// set string representation of a color
	// if c is null, skip it
	void setShades(Color c) 
    {
        if (c != null) 
        {
        	// Unlike setColor, this touches neither the header nor the offscreen graphics, and it
        	// leaves opacity as it was.
        	currentColor = c;
        	colorCode = toHex(c);
        	lightCode = toHex(c.brighter());
        	darkCode = toHex(c.darker());
        }
	}


	// set string representation of a background color
	// if c is null, skip it
	void setBackgroundCode(Color c) 
	{
		if (c != null) 
		{
			// Only the codes change. The raster background and any root tag already written are
			// left alone.
			backgroundCode = toHex(c);
			backgroundColor = c;
    }
  }


	// enable text style capability
	void setFontStyleEnabled(boolean b)
	{
		// Takes effect at the next header, which is written on the first drawing call after
		// creation, dispose or getSVG.
		fontStyleEnabled = b;
  }


	// set style for text
	void setTextStyle(Color c1,Color c2,boolean b,Font f)
	{
		// Like the flag above, these values are read only when ensureHeader writes the root tag.
		textColor = c1;
		textBackground = c2;
		textOpaque = b;
		textFont = f;
  }


    private void ensureHeader() 
    {
        if (!headerWritten) 
    {
        // The size is taken afresh for each document, so a resized component gives a
        // correspondingly sized raster and root tag.
        componentWidth = component.getSize().width;
        componentHeight = component.getSize().height;
        
        if (bounds == null) 
        {
              bounds = new Rectangle(0,0,componentWidth,componentHeight);
	     }
        else 
        {
        	bounds.setBounds(0,0,componentWidth,componentHeight);
         }

        // create an offscreen buffer on which we will perform the drawing
        bufferedImage = new BufferedImage(componentWidth,componentHeight,BufferedImage.TYPE_INT_RGB);
        // A fresh Graphics2D starts with defaults, so the stored color and background are applied
        // to it explicitly.
        offscreen = bufferedImage.createGraphics();
        offscreen.setColor(currentColor);
        offscreen.setBackground(backgroundColor);
	  // In counting mode no header is written and the existing output is kept.
	  if (!countEnabled) 
      {
        // The previous document is discarded before the new header goes out.
        output.setLength(0);
	    String modeAttribute = (mode == MODE_PLAIN) ? unscramble("") : "";

	    emit(openingInstruction);
	    emit(unscramble("")+identifier+" "+dtd+"");
		String svgTag = unscramble("")+modeAttribute+unscramble("")+backgroundCode+
    		unscramble("")+componentWidth+unscramble("")+componentHeight+
    		unscramble("")+svgNamespace+unscramble("")+xlinkNamespace+"";
    	
		if (fontStyleEnabled) 
		{
			String cNormal = toHex(textColor);
        	String cInverse = toHex(textBackground);
        	// textOpaque chooses between two fill opacity values for the text style attributes.
        	String fillOpacityAttribute = textOpaque ? unscramble("") : unscramble("");
        	String fontNameAttribute = textFont.getFamily();
        	int virgule = fontNameAttribute.indexOf("");
        	if (virgule != -1) 
        	{
        		fontNameAttribute = fontNameAttribute.substring(0,virgule);
        	}
        	String fontSizeAttribute = Integer.toString(textFont.getSize());
            String fontWeightAttribute = textFont.isBold() ? unscramble("") : unscramble("");
            String fontStyleAttribute = textFont.isItalic() ? unscramble("") : unscramble("");

			svgTag += unscramble("")+cNormal+unscramble("")+cInverse+unscramble("")+
				fontNameAttribute+unscramble("")+fontSizeAttribute+unscramble("")+
				fontWeightAttribute+unscramble("")+fontStyleAttribute+
				unscramble("")+fillOpacityAttribute+unscramble("");
		}
		svgTag += "";
		emit(svgTag);

        // The style block follows the root tag only when text styling is enabled.
        if (fontStyleEnabled) emit(styleDefinitions());
        }

        // The count restarts at 3, one for each header emit: the opening instruction, the
        // identifier and DTD line, and the root tag.
        svgLinesCount = 3;
        headerWritten = true;
    }
  }


	// style definitions to support text style capability
	private String styleDefinitions()
	{
		// Builds a fixed block from constant pieces. It reads no instance state, so every call
		// returns the same text.
		StringBuffer sb = new StringBuffer();
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
		sb.append(unscramble(""));
    	return sb.toString();
	}


    private String pathData(PathIterator i) 
    {

    	// Six slots are needed because PathIterator.currentSegment fills up to three points, for
    	// cubic segments.
    	double[] coords = new double[6];

    String data = unscramble("");
    while(!i.isDone()) 
    {
    // Each segment adds its command and coordinates, formatted as Java doubles, to one growing
    // string. A close segment adds no coordinates.
    switch(i.currentSegment(coords)) 
    {
    case PathIterator.SEG_MOVETO: 
        data += unscramble("")+coords[0]+""+coords[1]+" ";
        break;
    case PathIterator.SEG_LINETO:
        data += unscramble("")+coords[0]+""+coords[1]+" ";
        break;
    case PathIterator.SEG_CUBICTO:
        data += unscramble("")+coords[0]+""+coords[1]+" ";
        data += coords[2]+""+coords[3]+" ";
        data += coords[4]+""+coords[5]+" ";
        break;
    case PathIterator.SEG_QUADTO:
        data += unscramble("")+coords[0]+""+coords[1]+" ";
        data += coords[2]+""+coords[3]+" ";
        break;
    case PathIterator.SEG_CLOSE:
        data += "";
        break;
    }
    i.next();
    }
        
    data += unscramble("");
    return data;
    }
    
    

    private void addClipPath(String path) 
    {
        // Every clip change defines a new path with a fresh index. Elements already written keep
        // the reference they had, and only later elements use the new clipRef.
        ++clipIndex;
        emit(unscramble("")+clipIndex+unscramble("")+path+unscramble("")+
               unscramble(""));
        clipRef = unscramble("")+clipIndex+unscramble("");
    }
    
    void setMode(int mode) 
    {
        // Out-of-range values fall back to plain mode; for example, setMode(5) stores 0.
        if (mode<MODE_PLAIN || mode>MODE_ALTERNATE) mode = MODE_PLAIN;
        this.mode = mode;
    }


	private void writeArc(int x, int y, int width,
			int height, int startAngle, int arcAngle, boolean isGraphicsFill) 
	{
    	x += offsetX;
    	y += offsetY;
    	int start = 0;
    	int sweep = 0;
    	// end minus startAngle is just arcAngle, so the large-arc flag is set when the arc spans
    	// more than 180 degrees in either direction. For example, 270 or -270 gives 1, and 90
    	// gives 0.
    	int end = startAngle + arcAngle;
    	if (Math.abs(end-startAngle) > 180) start = 1;
    	// Negative arcAngle values, which run clockwise in AWT's angle convention, set the sweep
    	// flag.
    	if (arcAngle < 0) sweep = 1;
    	double rx = width/2.0;
    	double ry = height/2.0;
    	double cx = x+rx;
    	double cy = y+ry;
    	// Sine is subtracted because screen y grows downward. Example: box 0,0,100,50 with start 0
    	// and arc 90 gives centre (50,25), start point (100,25) and end point (50,0).
    	double sx = cx+rx*Math.cos(startAngle*Math.PI/180.0);
    	double sy = cy-ry*Math.sin(startAngle*Math.PI/180.0);
    	double ex = cx+rx*Math.cos(end*Math.PI/180.0);
    	double ey = cy-ry*Math.sin(end*Math.PI/180.0);

    	String fillAttribute = null;
    	// isGraphicsFill chooses between the fill and stroke forms of the color attribute; the
    	// opacity attribute follows when the color is translucent.
    	if (!isGraphicsFill) 
    	{
    		fillAttribute = unscramble("")+colorCode+"";
    	}
    	else 
        {
        	fillAttribute = unscramble("")+colorCode+"";
    	}
    	if (opacity!=null) fillAttribute += unscramble("")+opacity+"";
    	emit(unscramble("")+cx+""+cy+unscramble("")+sx+""+sy+unscramble("")+rx+""+ry+
            unscramble("")+start+""+sweep+" "+ex+""+ey+
    		unscramble("")+fillAttribute+unscramble(""));
	}


	private void writeEllipse(int x, int y,
			int width, int height, boolean isGraphicsFill) 
	{
    	x += offsetX;
    	y += offsetY;
    	String fillAttribute = null;
    	if (!isGraphicsFill) 
    	{
    		fillAttribute = unscramble("")+colorCode+"";
    	}
    	else 
        {
        	fillAttribute = unscramble("")+colorCode+"";
    	}
    	if (opacity!=null) fillAttribute += unscramble("")+opacity+"";
    
    	// The radii use integer halves, so an odd size loses a pixel. For example, width 7 gives
    	// rx 3 and a centre at x+3.
    	int rx = width/2;
    	int ry = height/2;
    	emit(unscramble("")+(x+rx)+unscramble("")+(y+ry)+
    		unscramble("")+rx+unscramble("")+ry+
    		unscramble("")+fillAttribute+unscramble(""));
	}


	private void writeRect(int x, int y,
			int width, int height, boolean isGraphicsFill) 
	{
		// Negative sizes write nothing, while zero width or height still produces an element.
		if (width>=0 && height>=0) 
		{
			x += offsetX;
			y += offsetY;
			String fillAttribute = null;
			if (!isGraphicsFill) 
			{
				fillAttribute = unscramble("")+colorCode+"";
    	}
    	else 
        {
        	fillAttribute = unscramble("")+colorCode+"";
    	}
    	if (opacity!=null) fillAttribute += unscramble("")+opacity+"";
    	emit(unscramble("")+x+unscramble("")+y+
    		unscramble("")+width+unscramble("")+height+
    		unscramble("")+fillAttribute+unscramble("")+clipRef+
    		unscramble(""));
    }
	}

	private void writePolygon(int xPoints[], int yPoints[],
			int nPoints, boolean areVertices, boolean isGraphicsFill) 
	{
    	// work on copies so the caller's arrays keep their coordinates
    	xPoints = xPoints.clone();
    	yPoints = yPoints.clone();
    	// Every array entry is shifted, including entries past nPoints.
    	for(int i=0; i<xPoints.length; i++) xPoints[i] += offsetX;
    	for(int i=0; i<yPoints.length; i++) yPoints[i] += offsetY;
    	String fillAttribute = null;
    	if (!isGraphicsFill) 
    	{
    		fillAttribute = unscramble("")+colorCode+"";
    	}
    	else 
        {
        	fillAttribute = unscramble("")+colorCode+"";
    	}
    	if (opacity!=null) fillAttribute += unscramble("")+opacity+"";
    	// nPoints is clamped to the array length. For example, nPoints 10 with 4 coordinates
    	// writes 4 points, and a negative count writes none.
    	if (nPoints>xPoints.length) nPoints = xPoints.length;
    	// areVertices chooses between the closed and open element forms.
    	String closePath = areVertices ? unscramble("") : unscramble("");
    	String svgPolygon = ""+closePath+unscramble("");
    	for(int i=0; i<nPoints; i++) 
    	{
    		svgPolygon += xPoints[i]+""+yPoints[i]+" ";
    	}
    	svgPolygon += unscramble("") +fillAttribute
    		+unscramble("");
    	emit(svgPolygon);
	}

	private void writeRoundRect(int x, int y, int width,
			int height, int arcWidth, int arcHeight, boolean isGraphicsFill) 
	{
		// Unlike writeRect, both dimensions must be strictly positive here.
		if (width>0 && height>0) 
		{
			x += offsetX;
			y += offsetY;
			// Negative arc sizes are treated as square corners.
			if (arcWidth<0) arcWidth = 0;
			if (arcHeight<0) arcHeight = 0;
			// AWT arc sizes are full corner diameters, while SVG corner radii are halves; for
			// example, arcWidth 20 gives rx 10.
			int rx = arcWidth/2;
			int ry = arcHeight/2;
			String fillAttribute = null;
			if (!isGraphicsFill) 
			{
				fillAttribute = unscramble("")+colorCode+"";
    	}
    	else 
        {
        	fillAttribute = unscramble("")+colorCode+"";
    	}
    	if (opacity!=null) fillAttribute += unscramble("")+opacity+"";
    	emit(unscramble("")+x+unscramble("")+y+
    		unscramble("")+width+unscramble("")+height+
    		unscramble("")+unscramble("")+rx+unscramble("")+ry+unscramble("")+fillAttribute
    		+" "+clipRef+unscramble(""));
    }
	}    


	private boolean writeImage(Image image, int x,
            		int y, int width, int height) 
	{
        String svgImage = unscramble("")+x+unscramble("")+y+
        unscramble("")+width+unscramble("")+height+
        unscramble("");
        // When the image carries the named property as a String, that text is inserted as is.
        // Otherwise the pixels are embedded as Base64 PNG data. A property value that is not a
        // String would fail the cast below.
        Object svgCode = image.getProperty(unscramble(""),null);
        if (svgCode==null || svgCode==Image.UndefinedProperty) 
        {
          svgImage += unscramble("")+encodeImage(image);
        }
        else 
        {
        	svgCode = image.getProperty(unscramble(""),null);
        	svgImage += (String)svgCode;
        }
        svgImage += unscramble("")+clipRef+unscramble("");
        emit(svgImage);
        return true;
	}


	private boolean writeColoredImage(Image image, int x,
     						int y, int width, int height, Color background) 
	{
        // With a background color, a separate element carrying that color is emitted at the image
        // position before the image itself.
        if (background == null) return writeImage(image,x,y,width,height);
        String hexBgColor = toHex(background);
        String codeSVG = unscramble("")+x+unscramble("")+y+
        		unscramble("")+width+unscramble("")+hexBgColor+unscramble("");
        emit(codeSVG);
        writeImage(image,x,y,width,height);
        return true;
	}


    // crop and apply symmetry transforms to an image, if required
    private Image transformImage(Image image, int x1, int y1, int x2, int y2, int sx1, int sy1, int sx2, int sy2) {

		// init vars
		boolean symmetryX = false;
		boolean symmetryY = false;
		// The source rectangle is normalised, so reversed source corners crop the same area.
		int sourceX = Math.min(sx1,sx2);
		int sourceY = Math.min(sy1,sy2);
		int sourceWidth =  Math.max(sx1,sx2)-sourceX;
		int sourceHeight =  Math.max(sy1,sy2)-sourceY;
		// Mirroring is needed when the destination and source run in opposite directions. For
		// example, x1 100, x2 0 with sx1 0, sx2 50 mirrors horizontally.
		if ((x1 > x2) && (sx1 < sx2) || (sx1 > sx2) && (x1 < x2)) symmetryX = true;
		if ((y1 > y2) && (sy1 < sy2) || (sy1 > sy2) && (y1 < y2)) symmetryY = true;

        // crop the image
		ImageProducer producer = image.getSource();
		// The crop is applied first, so the mirror filters work only on the selected region.
		ImageFilter cropFilter = new CropImageFilter(sourceX,sourceY,sourceWidth,sourceHeight);
		ImageProducer cropProducer = new FilteredImageSource(producer,cropFilter);
		image = Toolkit.getDefaultToolkit().createImage(cropProducer);
		producer = image.getSource();

        // transform symmetry (mirroring): 1 mirrors along X, 2 along Y
		if (symmetryX) {
            ImageFilter symmetryFilter = new SymmetryFilter(1);
            producer = new FilteredImageSource(producer,symmetryFilter);
        }
		if (symmetryY) {
            ImageFilter symmetryFilter = new SymmetryFilter(2);
            producer = new FilteredImageSource(producer,symmetryFilter);
        }
     	image = Toolkit.getDefaultToolkit().createImage(producer);

		// Waiting until the image is fully produced makes its width and height known. Without it,
		// the drawImage call that follows would see -1 and return false. If the wait is
		// interrupted, the trace is printed and the image is returned as it stands.
		MediaTracker tracker = new MediaTracker(component);
		tracker.addImage(image,0);
		try 
		{
			tracker.waitForID(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return image;
	}


    private String encodeImage(Image image) 
    {
          String base64 = null;
          PNGEnc png = null;
          ByteArrayOutputStream bo = null;
          ByteArrayInputStream bi = null;
          Base64Encoder base64Encoder = null;
          try 
          {
              // The image is encoded as PNG with alpha into memory, and the bytes are then read
              // back through the Base64 encoder.
              bo = new ByteArrayOutputStream();
              // encode AWT image with the PNG algorithm
              png = new PNGEnc(image,5,bo);
              png.setEncodeAlpha(true);
              png.encode();
              bo.flush();
    
              // encode now the PNG image with the BASE64 algorithm
              bi = new ByteArrayInputStream(bo.toByteArray());
              base64Encoder = new Base64Encoder(bi,true);
              byte[] chA = new byte[1024];
              int offset = 0;
              StringBuffer stringBuffer = new StringBuffer();
              // The encoded text is collected in chunks of up to 1024 bytes until read returns -1.
              // On an IOException, null is returned.
              while ((offset = base64Encoder.read(chA,0,chA.length)) != -1) 
              {
                stringBuffer.append(new String(chA,0,offset));
              }
              base64Encoder.close();
              base64 = stringBuffer.toString();
          }
          catch(IOException ex) 
          {
              ex.printStackTrace();
          }
          finally 
          { 
              try 
              {
                  if (bo != null) bo.close();
                  if (bi != null) bi.close();
                  if (base64Encoder != null) base64Encoder.close();
              }
              catch(IOException ex) 
              {
                  ex.printStackTrace();
              }
          }
          return base64;
      } // encodeImage()
      
    

    private void emit(String s) {
        // The event is created on first use and then reused. Each listener sees the line as left
        // by the one before it, and the final text is what gets appended to output.
        if (event == null) event = new SVGEvent(this);
        event.setSVGLine(s);
        int length = listeners.size();
        for(int i=0; i<length; i++) {
      	SVGListener l = (SVGListener)listeners.elementAt(i);
      	l.lineProcessed(event);
        }
        output.append(event.getSVGLine() + System.lineSeparator());
    }


    private boolean countLines(int lines) 
    {
        // The count always grows. The return value tells the caller to stop before drawing or
        // emitting anything.
        svgLinesCount += lines;
        return countEnabled;
    }


    private String toHex(Color c) 
    {
        String hex,rHex,gHex,bHex;
    
        // Each channel is converted with Integer.toHexString; for example, 10 gives "a" and 200
        // gives "c8". The prefix is chosen by whether the result has one digit, and the channels
        // are joined red, green, blue.
        hex = Integer.toHexString(c.getRed());
        rHex = (hex.length()==1 ? "" : "") + hex;
    
        hex = Integer.toHexString(c.getGreen());
        gHex = (hex.length()==1 ? "" : "") + hex;
    
        hex = Integer.toHexString(c.getBlue());
        bHex = (hex.length()==1 ? "" : "") + hex;

        hex = "";
        hex += rHex + gHex + bHex;
        return hex;
    }


    private void setOpacity(Color c) 
    {
        // Fully opaque colors drop the attribute. Otherwise the alpha is written as a fraction, so
        // alpha 128 gives about 0.502.
        float alpha = c.getAlpha();
        if (alpha == 255) 
    {
	    opacity = null;
	    return;
	  }
        opacity = Float.toString(alpha/255);
    }

    
private static String unscramble(String s) 
    {
	char[] value = s.toCharArray();
	int len;
	int i;
	
	len = value.length;
        for(i=0; i<len; i++) 
    	{
		// Each character is XORed with one of five values chosen by its index modulo 5. Because
		// XOR is its own inverse, applying the method twice returns the input.
		value[i] ^=((i%5)==3)?62:((i%5)==1)?64:((i%5)==2)?4:
	    ((i%5)==0)?1:82;
	}
	return new String(value);
    }
 
}
