/*
 * Records Java2D drawing calls as elements of an SVG DOM document and offers static helpers to
 * post-process, restyle, serialize, parse and compare such documents. newRoot must run first: it
 * builds a fresh svg document, and each draw, fill or clear method then appends a rect, ellipse,
 * path, polygon or text element to curGroup, styled from the current color or font. Transform and
 * stroke changes go through newGroup(), which starts a g element carrying a matrix transform and
 * stroke style that later shapes inherit. Graphics returned by create() write into the parent's
 * document through getDoc but keep their own copy of the transform. For output, getDocument
 * numbers element ids, and save or getFirefoxDocument run a deep copy through intlPostProcess and
 * then classify, which turns repeated styles into CSS classes inside an XHTML wrapper.
 */
package gov.velvetro.controls.tools.svgtools;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSResourceResolver;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/***
 * <p>Graphics2D implementation that records drawing operations
 * as elements of an SVG DOM document.</p>
 */
public class DOMSVGGraphics2D extends Graphics2D implements Cloneable{
	/**
	 * Static parser shared by all instances and used by parse; the static initializer sets it up,
	 * and if that setup fails it and impl stay null.
	 */
	private static DocumentBuilder db;
	 private static DOMImplementation impl;
	 /**
	  * Object.clone makes a shallow copy, so doc, root, curGroup, curStroke and curClip are the
	  * same objects as in the original; create() replaces only curTX. The class implements
	  * Cloneable, so the catch branch only covers the checked exception.
	  */
	 public Object clone(){ 
		 try{return super.clone();}catch(Exception e){return null;}
	 }
    /**
     * Current graphics state. curClip is stored and returned by the clip getters but is not
     * written into any SVG element.
     */
    private Shape       curClip = null;     
    private Color       curBC = Color.white, curColor = Color.black;
    private BasicStroke curStroke = new BasicStroke();
    private Font        curFont = null;
    private AlphaComposite curComp = null;
    private Paint       curPaint = null;
    /**
     * Starts as the identity. translate, rotate, scale, shear and transform change this object in
     * place, and newGroup writes its full matrix onto a group.
     */
    private AffineTransform curTX = AffineTransform.getScaleInstance(1,1);
    /**
     * Set only by create(); getDoc follows this chain up to the instance that called newRoot.
     */
    private DOMSVGGraphics2D parent = null;	// internal!
	private Element root = null;
	private Document doc = null;
	/**
	 * DOM elements may only be appended to nodes of the document that created them, so every
	 * graphics derived through create() must build its elements in the top instance's Document.
	 */
	private Document getDoc(){
		if(parent != null) return parent.getDoc();
		return doc;
	}
	public static void pln(Object x){
		System.out.println(x);
	}
	/**
	 * The transform is copied because AffineTransform methods change the object in place: without
	 * the copy, a translate on the child would also move the parent's later drawing. The child
	 * shares curGroup with its parent, so its shapes land in the same group until a transform or
	 * stroke change moves it on.
	 */
	public Graphics create(){
		DOMSVGGraphics2D g2 = (DOMSVGGraphics2D)clone();
		g2.curTX = new AffineTransform(curTX);
		g2.parent = this;
		return g2;
	}
	/**
	 * rootComponent supplies font metrics; id is the counter removeAndSetID uses when numbering
	 * elements.
	 */
	protected Component rootComponent = null;
	protected int id = 0;
	/**
	 * Starts a new document and makes its svg root the current group, so shapes drawn before any
	 * newGroup go directly under svg. comp must not be null, because its font is read
	 * unconditionally. For a JComponent its bounds become the viewBox and the initial clip, so a
	 * 640 by 480 component at the origin is drawn into the viewBox "0 0 640 480" scaled to fill
	 * the viewport.
	 */
	public void newRoot(Component comp,String clazz){
		// Passing the qualified name "svg" with the SVG namespace makes the document element the
		// svg root.
		doc = impl.createDocument("http://www.w3.org/2000/svg", "svg", null);
		root = doc.getDocumentElement();
		// xml:space="preserve" keeps the spaces inside text elements as they were drawn instead of
		// collapsing them.
		root.setAttribute("xml:space","preserve");
		if(comp != null && comp instanceof JComponent){
			Rectangle rx = null;
			if((rx = ((JComponent)comp).getBounds()) != null){
				root.setAttribute("width","100%");
				root.setAttribute("height","100%");
				root.setAttribute("viewBox",rect2str(rx));
				curClip = rx;
			}
		}
		if(clazz != null) root.setAttribute("class",clazz);
		curGroup = root;
		curFont = comp.getFont();
		rootComponent = comp;
	}
	/**
	 * Formats a rectangle as the four space-separated integers the viewBox attribute expects, e.g.
	 * x 10, y 5, width 200, height 100 gives "10 5 200 100".
	 */
	public String rect2str(Rectangle rx){
		return String.format("%d %d %d %d",rx.x,rx.y,rx.width,rx.height);
	}
	public Font getFont(){ return curFont; }
	/**
	 * Element that receives every drawn element; newRoot sets it to the svg root, and newGroup()
	 * and newGroup(String) replace it.
	 */
	Element curGroup = null;
	static{
		// Runs once when the class loads; any failure is only printed, leaving db or impl null so
		// that later document creation or parsing fails with a NullPointerException.
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			if(db == null) pln("Cannot create DocumentBuilder for xml documents!");
			else{
				// parsed documents may not pull in external entities or DTDs
				db.setEntityResolver(new EntityResolver(){
					// An empty reader is returned instead of null, because a SAX resolver
					// returning null tells the parser to open the system id itself.
					public InputSource resolveEntity(String publicId,String systemId){
						return new InputSource(new StringReader(""));
					}
				});
				// Documents from newRoot, createDoc and difference, and the LS serializers and
				// parsers, all come from this one implementation.
				impl = db.getDOMImplementation();
			}
			if(impl == null) pln("Cannot get DOMImplementation for xml documents!");
		}catch(Exception e){
			pln("Cannot find DOM Implementation!!!!" + e);
		}
	}
	public RenderingHints getRenderingHints(){
		pln("getRenderingHints not implemeneted");
		return null;
	}
	/**
	 * Maps lowercase prefixes of Java logical font names to CSS generic families. Matching uses
	 * startsWith and stops at the first hit, so "dialoginput" must come before "dialog": otherwise
	 * "DialogInput" would match "dialog" and map to sans-serif instead of monospaced.
	 */
	private static String[][] logicals = {
		{"dialoginput", "monospaced"},
		{"dialog", "sans-serif"},
		{"serif", "serif"},
		{"sansserif", "sans-serif"},
		{"monospaced", "monospace"}
	};
	private final static int PAINT_COLOR = 0, PAINT_GRADIENT = 1, PAINT_TEXTURE = 2;

	/**
	 * Creates no document; newRoot must be called before any drawing method, since getDoc returns
	 * null until then.
	 */
	public DOMSVGGraphics2D(){}
	public void setRenderingHint(RenderingHints.Key x,Object y){
		pln("setRenderingHint(RenderingHints$Key parm1, Object parm2)    not implemented");
	}
	public void copyArea(int x1,int y1,int x2,int y2,int x3,int y3){
		pln("copyArea(int x, int y, int width, int height, int dx, int dy)    not implemented");
	}
	public void drawString(AttributedCharacterIterator what,int x,int y){
		pln("drawString(AttributedCharacterIterator iterator, int x, int y)    not implemented");
	}
	public void drawString(AttributedCharacterIterator what,float x,float y){
		pln("drawString(AttributedCharacterIterator iterator, float x, float y)    not implemented");
	}
	public void setPaintMode(){
		pln("setPaintMode    not implemented");
	}
	public void setXORMode(Color c1){
	}
	public boolean hit(Rectangle rect,Shape s,boolean onStroke){
		pln("hit    not implemented");
		return false;
	}
	public GraphicsConfiguration getDeviceConfiguration(){
		pln("getDeviceConfiguration()    not implemented");
		return null;
	}
	public void setRenderingHints(Map hints){
		pln("setRenderingHints(Map hints)    not implemented");
	}
	public void drawRenderableImage(RenderableImage img,AffineTransform xform){
	}
	public Object getRenderingHint(RenderingHints.Key parm1){
		pln("getRenderingHint(RenderingHints$Key parm1)    not implemented");
		return null;
	}
	public boolean drawImage(Image img,int x,int y,int w,int h,ImageObserver obs){
		return false;
	}
	public boolean drawImage(Image img,int x,int y,int w,int h,Color bc,ImageObserver obs){
		return false;
	}
	public boolean drawImage(Image img,int x,int y,ImageObserver obs){
		return false;
	}
	public void drawImage(BufferedImage img,BufferedImageOp op,int x,int y){
	}
	public boolean drawImage(Image img,int x,int y,Color bc,ImageObserver obs){
		return false;
	}
	public boolean drawImage(Image img,int x,int y,int w,int h,int dx1,int dy1,int dx2,int dy2,Color bc,ImageObserver obs){
		return false;
	}
	public boolean drawImage(Image img,int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,ImageObserver obs){
		return false;
	}
	public void addRenderingHints(Map hints){
		pln("addRenderingHints(Map hints)    not implemented");
	}
	public boolean drawImage(Image img,AffineTransform xform,ImageObserver obs){
		return false;
	}
	public void drawRenderedImage(RenderedImage img,AffineTransform xform){
		pln("drawRenderedImage(RenderedImage img, AffineTransform xform) not implemented");
	}
	public void drawGlyphVector(GlyphVector g,float x,float y){
		pln("drawGlyphVector(GlyphVector g, float x, float y)     not implemented");
	}
	/**
	 * Reports an identity transform with antialiasing and fractional metrics, whatever curTX
	 * holds.
	 */
	public FontRenderContext getFontRenderContext(){
		return new FontRenderContext(){
			public AffineTransform getTransform(){
				return AffineTransform.getTranslateInstance(0.,0.); 
			}
			public boolean isAntiAliased(){ return true; }
			public boolean usesFractionalMetrics(){ return true; }
		};
	}
	/**
	 * Java's arcWidth and arcHeight are the full width and height of the corner arcs, while SVG rx
	 * and ry are radii, so they are halved: arcWidth 10 gives rx "5.0". Coordinates are written
	 * untransformed; the enclosing group's matrix applies the current transform.
	 */
	public void fillRoundRect(int x, int y,int width,int height,int arcWidth,int arcHeight){
		Element rrect = getDoc().createElement("rect");
		rrect.setAttribute("x",Integer.toString(x));
		rrect.setAttribute("y",Integer.toString(y));
		rrect.setAttribute("width",Integer.toString(width));
		rrect.setAttribute("height",Integer.toString(height));
		rrect.setAttribute("rx",Float.toString(0.5f*arcWidth));
		rrect.setAttribute("ry",Float.toString(0.5f*arcHeight));
		rrect.setAttribute("style","fill: " + getSVGColor());
		curGroup.appendChild(rrect);
	}
	/**
	 * Replaces the stored clip with s rather than intersecting it with the old one.
	 */
	public void clip(Shape s){ curClip = s; }
	public Color getColor(){ return curColor; }
	public Composite getComposite(){ return curComp; }
	public Paint getPaint(){ return curPaint; }
	/**
	 * Same geometry as fillRoundRect with only a stroke set; the fill is inherited, which is none
	 * inside a group made by newGroup, since strokeToString always begins with "fill: none".
	 */
	public void drawRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight){
		Element rrect = getDoc().createElement("rect");
		rrect.setAttribute("x",Integer.toString(x));
		rrect.setAttribute("y",Integer.toString(y));
		rrect.setAttribute("width",Integer.toString(width));
		rrect.setAttribute("height",Integer.toString(height));
		rrect.setAttribute("rx",Float.toString(0.5f*arcWidth));
		rrect.setAttribute("ry",Float.toString(0.5f*arcHeight));
		rrect.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(rrect);
	}
	/**
	 * Per the Graphics contract the third and fourth arguments are width and height, so they are
	 * written unchanged into width and height.
	 */
	public void drawRect(int x1,int y1,int x2,int y2){
		Element rrect = getDoc().createElement("rect");
		rrect.setAttribute("x",Integer.toString(x1));
		rrect.setAttribute("y",Integer.toString(y1));
		rrect.setAttribute("width",Integer.toString(x2));
		rrect.setAttribute("height",Integer.toString(y2));
		rrect.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(rrect);
	}		
	public void setBackground(Color color){ curBC = color; }
	public Stroke getStroke(){ return curStroke; }
	/**
	 * Appends a caller-built element to the current group; it must have been created by getDoc()'s
	 * document.
	 */
	public void addElement(Element x){
		curGroup.appendChild(x);
	}
	/**
	 * Builds SVG path data for a Java arc inside the bounding box x, y, width, height. Java angles
	 * are degrees measured counterclockwise from 3 o'clock with y pointing down. Example
	 * (0,0,100,50, start 0, arc 90): the centre is (50,25), the start point is (100,25) and the
	 * end point is (50,0), and both flags are 0, giving "M100.00000,25.00000A50.00000,25.000000,0,
	 * 0, 0 ,50.00000,0.00000". incStart writes L instead of M so that the arc can continue a path
	 * that already has a current point.
	 */
	public String arc2path(int x,int y,int width,int height,int startAngle,int arcAngle,boolean incStart){
		int
	    	iAngleLen = arcAngle,                   // in degrees
	    	iEndAngle = startAngle + arcAngle;
	    // Java's % keeps the sign of the dividend, so -90 stays -90. Values above 180 are shifted
	    // down by 360 (270 becomes -90), which leaves cos and sin, and so the point, unchanged.
	    int startAngseti = startAngle % 360,
	    	endAngseti = iEndAngle % 360;
	    if(startAngseti > 180) startAngseti -= 360;
	    if(endAngseti > 180) endAngseti -= 360;
	    // The angles are negated because SVG y grows downward: 90 degrees becomes -pi/2, whose
	    // sine of -1 moves the point up to the top of the ellipse.
	    double startRad = -Math.toRadians(startAngseti),
	    	endRad = -Math.toRadians(endAngseti);
	    // Each point lies on the ellipse inscribed in the box, with half-width and half-height as
	    // its radii.
	    double centerX = x + width * 0.5,
	    	centerY = y + height * 0.5,
	    	startX = centerX + width  * Math.cos(startRad) * 0.5,
	    	startY = centerY + height * Math.sin(startRad) * 0.5,
	    	endX = centerX + width  * Math.cos(endRad) * 0.5,
	    	endY = centerY + height * Math.sin(endRad) * 0.5;
	    // The large-arc flag is set for spans of 180 degrees or more. The sweep flag follows the
	    // direction of the arc: 0 for counterclockwise, 1 for clockwise.
	    return String.format(Locale.ROOT,"%c%.5f,%.5fA%.5f,%2f,0, %c, %c ,%.5f,%.5f", 
	    	incStart ? 'L' : 'M',
	    	startX,startY,width * 0.5,height * 0.5,
	    	Math.abs(iAngleLen)>=180?'1':'0',
	    	iAngleLen>=0?'0':'1',
            endX,endY
	    );
	}
	/**
	 * The arguments are x, y, width, height, startAngle and arcAngle, in the order arc2path
	 * expects.
	 */
	public void drawArc(int x1, int y1,int x2,int y2,int x3,int y3){
		String arcpath = arc2path(x1,y1,x2,y2,x3,y3,false);
		Element arc = getDoc().createElement("path");
		arc.setAttribute("d",arcpath);
		arc.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(arc);
	}
	/**
	 * Builds a pie wedge: a move to the box centre, the arc appended with a leading L so that a
	 * line runs from the centre to the arc start, then Z closing back to the centre. For x 0 and
	 * width 100, the wedge starts at x 50.
	 */
	public void fillArc(int x1, int y1,int x2,int y2,int x3,int y3){
		String arcpath = arc2path(x1,y1,x2,y2,x3,y3,true);
		String path = String.format(Locale.ROOT,"M%.5f,%.5f%sZ",
			x1+0.5*(float)x2,y1+0.5*(float)y2,
			arcpath
		);
		Element arc = getDoc().createElement("path");
		arc.setAttribute("d",path);
		arc.setAttribute("style","fill: " + getSVGColor());
		curGroup.appendChild(arc);
	}
	/**
	 * Writes the first n points as "x,y " pairs, e.g. "0,0 10,0 10,10 "; both arrays must hold at
	 * least n entries. A polygon element closes itself, so the first point is not repeated.
	 */
	public void fillPolygon(int[] x,int[] y,int n){
		Element polygon = getDoc().createElement("polygon");
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < n;i++) sb.append(x[i]).append(',').append(y[i]).append(' ');
		polygon.setAttribute("points",sb.toString());
		polygon.setAttribute("style","fill: " + getSVGColor());
		curGroup.appendChild(polygon);
	}
	public void clipRect(int x,int y,int width,int height){
		setClip(new Rectangle(x,y,width,height));
	}
	/**
	 * Converts the bounding box to centre and radii: (10,20,40,30) gives cx 30.0, cy 35.0, rx
	 * 20.0, ry 15.0.
	 */
	public void drawOval(int xx,int yy,int x,int y){
		Element el = getDoc().createElement("ellipse");
		el.setAttribute("cx",Float.toString((float)(xx+0.5*(float)x)));
		el.setAttribute("cy",Float.toString((float)(yy+0.5*(float)y)));
		el.setAttribute("rx",Float.toString((float)(0.5*(float)x)));
		el.setAttribute("ry",Float.toString((float)(0.5*(float)y)));
		el.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(el);
	}
	public void drawPolygon(int[] x,int[] y,int n){
		Element polygon = getDoc().createElement("polygon");
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < n;i++) sb.append(x[i]).append(',').append(y[i]).append(' ');
		polygon.setAttribute("points",sb.toString());
		polygon.setAttribute("style","stroke:" + getSVGColor());
		curGroup.appendChild(polygon);
	}
	/**
	 * Point 0 becomes a moveto and each later point a lineto; n must be at least 1, because x[0]
	 * and y[0] are read unconditionally. j starts at 1 and counts points, so a newline follows
	 * every tenth point (indexes 9, 19, ...), keeping the lines of the d attribute short; path
	 * syntax allows whitespace between commands.
	 */
	public void drawPolyline(int[] x,int[] y,int n){
		StringBuilder sb = new StringBuilder();
		int i = 1,j = 1;
		sb.append('M').append(x[0]).append(',').append(y[0]);
		for(;i < n;i++){
			sb.append('L').append(x[i]).append(',').append(y[i]);
			if(++j == 10){ sb.append('\n'); j = 0; }
		}
		Element el = getDoc().createElement("path");
		el.setAttribute("d",sb.toString());
		el.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(el);
	}
	/**
	 * Null and empty strings are skipped so that no empty text elements are written.
	 * setTextContent stores the string as character data, which the serializer escapes. The style
	 * comes from fontToString and carries both the font and the fill color.
	 */
	public void drawString(String str,int x,int y){
		if(str == null || str.length() == 0) return;
		Element text = getDoc().createElement("text");
		text.setTextContent(str);
		text.setAttribute("x",Integer.toString(x));
		text.setAttribute("y",Integer.toString(y));
		text.setAttribute("style",fontToString());
		curGroup.appendChild(text);
	}
	/**
	 * Produces data such as "M1 2 L 3 4 ", with the stroke taken from the current color.
	 */
	public void drawLine(int x1, int y1, int x2, int y2){
		Element line = getDoc().createElement("path");
		line.setAttribute("d",String.format("M%d %d L %d %d ",x1,y1,x2,y2));
		line.setAttribute("style","stroke: " + getSVGColor());
		curGroup.appendChild(line);
	}	
	public void dispose(){}
	public void setFont(Font f){ curFont = f; }
	public void setPaint(Paint p){ curPaint = p; }
	/**
	 * Only BasicStroke is accepted: any other Stroke fails the cast with a ClassCastException.
	 * newGroup returns without writing anything when the stroke and transform equal those already
	 * written.
	 */
	public void setStroke(Stroke s){
		curStroke = (BasicStroke)s;
		newGroup();	// the new stroke style goes onto a new group
	}
	/**
	 * Goes through clipRect to setClip(Shape), so the clip is replaced by a Rectangle.
	 */
	public void setClip(int x, int y, int width, int height){ clipRect(x,y,width,height); }
	public void setColor(Color c){ curColor = c; }
	public void setClip(Shape s){ curClip = s; }
	/**
	 * Stores the caller's AffineTransform itself, not a copy, so a later translate, rotate, scale
	 * or shear changes that object in place.
	 */
	public void setTransform(AffineTransform tx){
		curTX = tx;
		newGroup();
	}
	/**
	 * Like rotate, scale and translate, this composes the operation onto curTX in place, as the
	 * AffineTransform methods do, so it applies before the earlier transform. newGroup then writes
	 * the accumulated matrix onto a group.
	 */
	public void shear(double shx,double shy){
		if(curTX == null) curTX = AffineTransform.getShearInstance(shx,shy);
		else curTX.shear(shx,shy);
		newGroup();
	}
	public void rotate(double radians){
		if(curTX == null) curTX = AffineTransform.getRotateInstance(radians);
		else curTX.rotate(radians);
		newGroup();
	}
	public void scale(double sx,double sy){
		if(curTX == null) curTX = AffineTransform.getScaleInstance(sx,sy);
		else curTX.scale(sx,sy);
		newGroup();
	}
	/**
	 * Widens the arguments to double and uses the same path as the double version.
	 */
	public void translate(int x,int y){ translate((double)x,(double)y); }
	public void translate(double tx,double ty){
		if(curTX == null) curTX = AffineTransform.getTranslateInstance(tx,ty);
		else curTX.translate(tx,ty);
		newGroup();
	}
	public void rotate(double theta,double x,double y){
		if(curTX == null) curTX = AffineTransform.getRotateInstance(theta,x,y);
		else curTX.rotate(theta,x,y);
		newGroup();
	}
	/**
	 * Concatenates in place: curTX becomes curTX times tx, so tx acts first on drawn coordinates.
	 */
	public void transform(AffineTransform tx){
		curTX.concatenate(tx);
		newGroup();
	}
	/**
	 * Returns a copy, so callers can change it without affecting curTX.
	 */
	public AffineTransform getTransform(){ return (AffineTransform)curTX.clone(); }
	/**
	 * Returns null when no clip has been set.
	 */
	public Rectangle getClipBounds(){
		if(curClip != null) return curClip.getBounds();
		return null;
	}
	public Color getBackground(){ return curBC; }
	public Shape getClip(){ return curClip; }
	public void setComposite(Composite comp){ curComp = (AlphaComposite)comp; }
	public void fillOval(int xp, int yp,int widthp,int heightp){
		Element el = getDoc().createElement("ellipse");
		el.setAttribute("cx",Float.toString((float)(xp+0.5*(float)widthp)));
		el.setAttribute("cy",Float.toString((float)(yp+0.5*(float)heightp)));
		el.setAttribute("rx",Float.toString((float)(0.5*(float)widthp)));
		el.setAttribute("ry",Float.toString((float)(0.5*(float)heightp)));
		el.setAttribute("style","fill: " + getSVGColor());
		curGroup.appendChild(el);
	}
	/**
	 * Delegates to the component given to newRoot; returns null before newRoot.
	 */
	public FontMetrics getFontMetrics(Font f){
		if(rootComponent != null) return rootComponent.getFontMetrics(f);
		return null;
	}
	/**
	 * Walks the shape's outline with an identity transform, so the coordinates stay in user space
	 * and the group's matrix applies curTX. Each segment becomes an SVG command: a SEG_LINETO to
	 * (2,3) writes "L2.00000 3.00000 ", and SEG_CLOSE writes "z". Locale.ROOT keeps '.' as the
	 * decimal separator, which path syntax needs in every locale.
	 */
	public void fill(Shape s){
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb,Locale.ROOT);
		// Holds up to three coordinate pairs; currentSegment fills only as many as the segment
		// uses.
		double[] array6 = new double[6];
		for(PathIterator pi = s.getPathIterator(new AffineTransform());! pi.isDone();pi.next()){
			switch(pi.currentSegment(array6)){
				case PathIterator.SEG_MOVETO:
					f.format("M%.5f %.5f ",array6[0],array6[1]);
					break;
				case PathIterator.SEG_LINETO:
					f.format("L%.5f %.5f ",array6[0],array6[1]);
					break;
				case PathIterator.SEG_QUADTO:
					f.format("Q%.5f %.5f %.5f %.5f ",array6[0],array6[1],array6[2],array6[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					f.format("C%.5f %.5f %.5f %.5f %.5f %.5f ",array6[0],array6[1],array6[2],array6[3],array6[4],array6[5]);
					break;
				case PathIterator.SEG_CLOSE:
					sb.append("z");
					break;
			}
		}
		Element path = getDoc().createElement("path");
		// A Color passed to setPaint takes precedence. For any other Paint, or none,
		// getPaintSVGColor gives "", so the setColor color is used.
		if(getPaintSVGColor() == null || getPaintSVGColor().trim().length() == 0)
			path.setAttribute("style","fill: " + getSVGColor());
		else
			path.setAttribute("style","fill: " + getPaintSVGColor());
		path.setAttribute("d",sb.toString());
		curGroup.appendChild(path);
	}
	/**
	 * Same outline conversion as fill, but the path gets only a stroke color, and setPaint is not
	 * consulted.
	 */
	public void draw(Shape s){
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb,Locale.ROOT);
		double[] array6 = new double[6];
		for(PathIterator pi = s.getPathIterator(new AffineTransform());! pi.isDone();pi.next()){
			switch(pi.currentSegment(array6)){
				case PathIterator.SEG_MOVETO:
					f.format("M%.5f %.5f ",array6[0],array6[1]);
					break;
				case PathIterator.SEG_LINETO:
					f.format("L%.5f %.5f ",array6[0],array6[1]);
					break;
				case PathIterator.SEG_QUADTO:
					f.format("Q%.5f %.5f %.5f %.5f ",array6[0],array6[1],array6[2],array6[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					f.format("C%.5f %.5f %.5f %.5f %.5f %.5f ",array6[0],array6[1],array6[2],array6[3],array6[4],array6[5]);
					break;
				case PathIterator.SEG_CLOSE:
					sb.append("z");
			}
		}
		Element path = getDoc().createElement("path");
		path.setAttribute("style","stroke: " + getSVGColor());
		path.setAttribute("d",sb.toString());
		curGroup.appendChild(path);
	}
	/**
	 * Unlike the int version, this writes a text element even for an empty string; the coordinates
	 * come from Float.toString, so 12.5f becomes "12.5".
	 */
	public void drawString(String str, float x, float y){
		Element text = getDoc().createElement("text");
		text.setAttribute("x",Float.toString(x));
		text.setAttribute("y",Float.toString(y));
		text.setTextContent(str);
		text.setAttribute("style",fontToString());
		curGroup.appendChild(text);
	}
	public void fillRect(int x, int y,int width,int height){
		Element rect = getDoc().createElement("rect");
		rect.setAttribute("x",Integer.toString(x));
		rect.setAttribute("y",Integer.toString(y));
		rect.setAttribute("width",Integer.toString(width));
		rect.setAttribute("height",Integer.toString(height));
		rect.setAttribute("style","fill: " + getSVGColor());
		curGroup.appendChild(rect);
	}
	/**
	 * Appends a rectangle filled with the background color (white unless setBackground was
	 * called); elements drawn earlier stay in the document underneath it.
	 */
	public void clearRect(int x,int y,int width,int height){
		Element rect = getDoc().createElement("rect");
		rect.setAttribute("x",Integer.toString(x));
		rect.setAttribute("y",Integer.toString(y));
		rect.setAttribute("width",Integer.toString(width));
		rect.setAttribute("height",Integer.toString(height));
		rect.setAttribute("style","fill: " + getBKSVGColor());
		curGroup.appendChild(rect);
	}
	public String getSVGColor(){
		return colToString(getColor());
	}
	public String getBKSVGColor(){
		return colToString(getBackground());
	}
	/**
	 * Gives "" unless the paint is a Color, which is what lets fill fall back to the current
	 * color.
	 */
	public String getPaintSVGColor(){
		return (curPaint instanceof Color) ? colToString((Color)curPaint) : "";
	}
	/**
	 * A null color gives "", leaving a bare "fill: " in the style. A name from
	 * SVGColorNames.lookupName is used when it is not null; otherwise the RGB channels are written
	 * and alpha is dropped, e.g. (18,52,86) becomes "rgb(18,52,86)".
	 */
	private String colToString(Color curColor){
		if(curColor == null) return "";
		String x = SVGColorNames.lookupName(curColor);
		if(x != null) return x;
		return String.format("rgb(%d,%d,%d)",curColor.getRed(),curColor.getGreen(),curColor.getBlue());
	}
	/**
	 * Builds the CSS for text elements. The generic family comes from the first logicals prefix
	 * matching the font family, defaulting to serif. If the font name itself starts with a logical
	 * name, only the generic family is written; otherwise the quoted name comes first with the
	 * generic as fallback. Font("Dialog", Font.BOLD, 12) gives "font-family:sans-serif;
	 * font-size:12pt; font-weight:bold; ", followed by the color entries. The size is truncated,
	 * so 12.7 becomes 12pt.
	 */
	private String fontToString(){
		StringBuilder svgStyle = new StringBuilder();
		Formatter fx = new Formatter(svgStyle);
		if(curFont != null){
			String fTypeFace = curFont.getFamily(),
				generic = "serif";
			String nx = curFont.getName();
			for(String[] x : logicals) if(fTypeFace.toLowerCase().startsWith(x[0])){ generic = x[1]; break; }
			for(String[] x : logicals) if(nx.toLowerCase().startsWith(x[0])){ nx = null; break; }
			if(nx != null) fx.format("font-family:\"%s\", %s; font-size:%dpt; ",nx,generic,(int)curFont.getSize2D());
			else fx.format("font-family:%s; font-size:%dpt; ",generic,(int)curFont.getSize2D());
			if(curFont.isItalic())
				svgStyle.append("font-style:italic; ");
			if(curFont.isBold())
				svgStyle.append("font-weight:bold; ");
		}
		// Both color and fill carry the current color; SVG paints text through fill.
		fx.format("color:%s; fill:%s;",paintToString(),paintToString());
		return svgStyle.toString();
	}
	/**
	 * Never reassigned in this class, so paintToString always returns the string for the current
	 * color.
	 */
	private int current_paint_type = PAINT_COLOR;

	private String paintToString(){
		if (current_paint_type == PAINT_COLOR){
			return colToString(curColor);
		} else {
			return "";		// failure!!
		}
	}
	private String strokeStyle(){
		StringBuilder style = new StringBuilder();
		style.append("fill:none; ");

		// Set stroke paint.
		final String paint = paintToString();
		if (!paint.equals("")){
			style.append("stroke:"+paint+"; ");
		}

		// Set alpha.
		if (curComp != null){
			float alpha = curComp.getAlpha();
			if (alpha < 1.0){
				style.append("; stroke-opacity:"+
							 Float.toString(alpha));
			}
		}

		return style.toString();
	}
	/**
	 * Produces the style put on groups: it always starts with "fill: none; " and adds only the
	 * values that differ from a width of 1, butt caps, miter joins and, for miter joins, a limit
	 * of 8. new BasicStroke(2.5f, CAP_ROUND, JOIN_ROUND) gives "fill: none;
	 * stroke-width:2.500000;stroke-linecap:round; stroke-linejoin:round; ". The result is empty
	 * only when curStroke is null.
	 */
	private String strokeToString(){
		String lcs = "";
		if (curStroke == null){
			return lcs;
		}
		StringBuilder ostrk = new StringBuilder("fill: none; ");
		Formatter fx = new Formatter(ostrk,Locale.ROOT);
		//
		// Check for attribute values that are different from defaults;
		// if non-default values are found, output the appropriate attributes.
		//
		if(curStroke.getLineWidth() != 1.0f)
			fx.format("stroke-width:%f;",curStroke.getLineWidth());
		if (curStroke.getEndCap() != BasicStroke.CAP_BUTT) {
			ostrk.append("stroke-linecap:");
			switch(curStroke.getEndCap()){
				case BasicStroke.CAP_ROUND:
					ostrk.append("round; ");
					break;
				case BasicStroke.CAP_SQUARE:
					ostrk.append("square; ");
					break;
			}
		}
		if (curStroke.getLineJoin() != BasicStroke.JOIN_MITER) {
			ostrk.append("stroke-linejoin:");
			switch(curStroke.getLineJoin()){
				case BasicStroke.JOIN_ROUND:
					ostrk.append("round; ");
					break;
				case BasicStroke.JOIN_BEVEL:
					ostrk.append("bevel; ");
					break;
			}
		} else if(curStroke.getMiterLimit() != 8.0f)
			fx.format("stroke-miterlimit:%f;",curStroke.getMiterLimit());
		float[] da;
		// A dash array of {5, 3} writes "stroke-dasharray: 5.000 3.000; ", and the offset is added
		// only when the dash phase is not zero.
		if ((da = curStroke.getDashArray()) != null && da.length != 0) {
			ostrk.append("stroke-dasharray:");
			for(int i = 0;i < da.length;i++)
				fx.format(" %.3f",da[i]);
			ostrk.append("; ");
			if(curStroke.getDashPhase() != 0.0f)
				fx.format(" stroke-dashoffset:%f;",curStroke.getDashPhase());
		}
		return ostrk.toString();
	}

	private String fillStyle(){
		StringBuilder style = new StringBuilder();
		style.append("style=\"stroke:none; ");

		// Set fill paint.
		final String paint = paintToString();
		if (!paint.equals("")) {
			style.append("fill:" + paint);
		}

		// Set alpha.
		if (curComp != null){
			float alpha = curComp.getAlpha();
			if (alpha < 1.0){
				style.append("; fill-opacity:").
					  append(Float.toString(alpha));
			}
		}

		style.append('"');
		return style.toString();
	}
	/**
	 * Recursively numbers ids in document order. The svg root always gets a fixed id. An existing
	 * id is kept only if it is non-empty and does not start with a digit, so "component_7" from
	 * newGroup(String) survives while "12" is renumbered. DOM getAttribute returns "" for a
	 * missing attribute, so elements without an id take the second branch and get a number.
	 */
	protected void removeAndSetID(Element elm){
		if(!elm.getTagName().equals("svg")){
			if(elm.getAttribute("id") == null)
				elm.setAttribute("id",Integer.toString(id++));
			else if(elm.getAttribute("id").length() == 0 || Character.isDigit(elm.getAttribute("id").charAt(0)))
				elm.setAttribute("id",Integer.toString(id++));
		}else
			elm.setAttribute("id","svg-root-element");
		NodeList nl = elm.getChildNodes();
		for(int i = 0;i < nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				removeAndSetID((Element)nl.item(i));
	}
	/**
	 * Resets the counter first, so repeated calls on an unchanged tree give the same ids. The live
	 * document is changed in place; the result is null before newRoot.
	 */
	public Document getDocument(){
		if(doc != null){
			id = 0;
			removeAndSetID(root);
		}
		return doc;
	}
	/**
	 * Copies of the transform and stroke last written onto a group, which newGroup compares
	 * against to avoid writing duplicate groups. inGroup is set by newGroup() and cleared by
	 * newGroup(String).
	 */
	private AffineTransform displayedTransform = null;
	private Stroke          displayedStroke = null;
	private boolean inGroup = false;
	// ------------------------------------------------------------------------------------
	private void newGroup() {
		// Returns early when nothing has changed. BasicStroke.equals compares width, cap, join,
		// miter limit and dashes, and the stored copy is rebuilt so that later changes to
		// curStroke cannot affect it.
		if(curTX.equals(displayedTransform) && curStroke.equals(displayedStroke)) return;
		displayedTransform = (AffineTransform)curTX.clone();
		displayedStroke = new BasicStroke(curStroke.getLineWidth(),curStroke.getEndCap(),curStroke.getLineJoin(),curStroke.getMiterLimit(),curStroke.getDashArray(),curStroke.getDashPhase());
		// every transform or stroke change creates a new group
		if(inGroup && curGroup.getChildNodes().getLength() > 0){
			// The current group already holds shapes, so a sibling group is started under the same
			// parent instead of a nested one: the matrix written below is the full accumulated
			// curTX, and nesting would apply the outer transform twice.
			Element x = getDoc().createElement("g");
			curGroup.getParentNode().appendChild(x);
			curGroup = x;
		}else if(!inGroup){  // first time ...
			// First change since newGroup(String): the group is nested inside the current group,
			// such as the component group.
			Element x = getDoc().createElement("g");
			curGroup.appendChild(x);
			curGroup = x;
		}else{
			// The current group is still empty, so it is reused with its old transform and style
			// cleared; this keeps empty groups out of the document.
			curGroup.removeAttribute("transform");
			curGroup.removeAttribute("style");
		}
		final StringBuilder otfo = new StringBuilder();
		Formatter ft = new Formatter(otfo,Locale.ROOT);
		// getMatrix returns m00, m10, m01, m11, m02, m12, which is SVG's matrix(a,b,c,d,e,f)
		// order: translate(10,20) writes "matrix(1.000,0.000,0.000,1.000,10.000,20.000)". Values
		// are rounded to three decimals, and a result that matches the identity string gets no
		// transform attribute, so a translation of 0.0004 counts as none.
		otfo.append("matrix(");
		double[] fX = new double[6];
		curTX.getMatrix(fX);
		for(int i = 0; i < 6;i++){
			ft.format("%.3f",fX[i]);
            if (i < 5) otfo.append(",");
		}
        otfo.append(')');
        if (!otfo.toString().equals("matrix(1.000,0.000,0.000,1.000,0.000,0.000)"))
        	curGroup.setAttribute("transform",otfo.toString());
		String style = strokeToString();
		if(!style.equals("")) curGroup.setAttribute("style",style);
		inGroup = true;
	}
	/**
	 * Starts a top-level group directly under the svg root, with id "component_" plus the
	 * argument, and first removes the previous nested group if nothing was drawn into it. Clearing
	 * inGroup makes the next newGroup() nest a transform group inside this one, and the stroke
	 * goes back to the BasicStroke default.
	 */
	public void newGroup(String id){
		if(inGroup && curGroup.getChildNodes().getLength() == 0){	// avoid empty groups!
			curGroup.getParentNode().removeChild(curGroup);
		}
		curGroup = getDoc().createElement("g");
		curGroup.setAttribute("id","component_"+id);
		root.appendChild(curGroup);
		inGroup = false;
		// curTX is reset to the identity so the next translate, rotate, scale or shear starts a
		// fresh transform instead of adding to the previous component's.
		curTX = new AffineTransform();
		curStroke = new BasicStroke();
	}
	/**
	 * Writes a processed deep copy, so the live document is only renumbered by getDocument and not
	 * restyled. With no script URL and an onload script that shows the browser name and version,
	 * addScriptURLAndOnLoad moves the svg into a new body element under the html root from
	 * classify and puts the handler on that body. FileWriter uses the platform's default charset.
	 */
	public void save(String file) throws IOException {
		FileWriter fw = new FileWriter(file);
		fw.write(doc2string(addScriptURLAndOnLoad(classify(intlPostProcess((Document)getDocument().cloneNode(true))),null,
			"alert(navigator.appName+\" \"+navigator.appVersion)"
		)));
		fw.close();
	}
	/**
	 * Matches path data that is nothing but one moveto with space-separated numbers, such as
	 * "M10.00000 20.00000 " written by fill or draw for a lone moveto, or "M10 20 " after
	 * removeZeros.
	 */
	private static Pattern emptyPath = Pattern.compile("^\\s*M\\s*-?\\d+(\\.\\d*)?\\s+-?\\d+(\\.\\d*)?\\s*$");
	/**
	 * removes redundant groups, trailing zeros in attribute values<br>
	 * and paths consisting of a single move only.
	 */
	public static Document intlPostProcess(Document doc){
		// Works in place and returns the same document. Groups are flattened before the zeros are
		// trimmed, and the empty-path check comes last; its pattern accepts numbers with or
		// without decimals.
		Element root = doc.getDocumentElement();
		removeGroups(root);
		removeZeros(root);
		removeEmptyPath(root);
		return doc;
	}
	/**
	 * Collects every descendant g from a live NodeList, so replacements and deletions wait until
	 * the scan is done. Empty groups are deleted. A group with exactly one child node is replaced
	 * by that child, which must be an element, unless the child already has one of the group's
	 * attributes other than id and style. The group's attributes move onto the child, its id is
	 * dropped, and its style is put first: a group with "fill: none; " over a path with "stroke:
	 * red" leaves the path with "fill: none; stroke: red", so the child's own declarations win in
	 * CSS.
	 */
	public static void removeGroups(Element elm){
		if(!elm.hasChildNodes()) return;
		List<Element[]> replace = new LinkedList<Element[]>();
		List<Element> delete = new LinkedList<Element>();
		NodeList nl = elm.getElementsByTagName("g");
		for(int i = 0;i < nl.getLength();i++){	// nl.item(i) ==> elements!
			Element g = (Element)nl.item(i);
			if(! g.hasChildNodes())
				delete.add(g);
			else if(g.getChildNodes().getLength() == 1){
				Element repl = (Element)g.getFirstChild();
				NamedNodeMap nnm = g.getAttributes();
				for(int j = 0;j < nnm.getLength();j++){
					Attr a = (Attr)nnm.item(j);
					if(!a.getName().equals("id") && !a.getName().equals("style") && repl.hasAttribute(a.getName())){
						repl = null;
						break;
					}
				}
				if(repl != null){
					for(int j = 0;j < nnm.getLength();j++){
						Attr a = (Attr)nnm.item(j);
						if(!a.getName().equals("id"))
							if(a.getName().equals("style") && repl.hasAttribute("style")){	// style attr. over write!!
								if(a.getValue().trim().endsWith(";"))
									repl.setAttribute("style",a.getValue() + repl.getAttribute("style"));
								else
									repl.setAttribute("style",a.getValue() + "; " + repl.getAttribute("style"));
							}else
								repl.setAttribute(a.getName(),a.getValue());
					}
					replace.add(new Element[]{repl,g});
				}
			}
		}
		for(Element[] e : replace)
			e[1].getParentNode().replaceChild(e[0],e[1]);
		replace.clear();
		for(Element e : delete)
			e.getParentNode().removeChild(e);
		delete.clear();
		// Recurses into each remaining group so that groups exposed by the replacements above are
		// flattened too.
		nl = elm.getElementsByTagName("g");	// handle them again!
		for(int i = 0;i < nl.getLength();i++)
			removeGroups((Element)nl.item(i));
	}
	/**
	 * Trims decimals that are all zeros from every attribute except id: "matrix(1.000,0.000,...)"
	 * becomes "matrix(1,0,...)" and "stroke-width:2.000000;" becomes "stroke-width:2;", while
	 * "12.500" is left alone because only zeros may follow the point. Text content is not touched.
	 */
	public static void removeZeros(Element elm){
		NamedNodeMap atx = elm.getAttributes();
		for(int i = 0;i < atx.getLength();i++){
			Attr att = (Attr)atx.item(i);
			if(! att.getName().equals("id"))
				att.setValue(att.getValue().replaceAll("\\.0+(\\D)","$1").replaceAll("\\.0+\\s*$",""));
		}
		if(elm.hasChildNodes()){
			NodeList nl = elm.getChildNodes();
			for(int i = 0;i < nl.getLength();i++)
				if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
					removeZeros((Element)nl.item(i));
		}
	}
	/**
	 * Deletes each path whose d is only a moveto, since it draws nothing, and recurses into all
	 * other elements.
	 */
	public static void removeEmptyPath(Element elm){
		if(elm.getTagName().equals("path")){
			if(emptyPath.matcher(elm.getAttribute("d")).matches())
				elm.getParentNode().removeChild(elm);
		}else if(elm.hasChildNodes()){	// iterate over all paths!
			NodeList nl = elm.getChildNodes();
			for(int i = nl.getLength() - 1;i >= 0;i--)	// backwards, children may get removed
				if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
					removeEmptyPath((Element)nl.item(i));
		}
	}
	/**
	 * search for identical style elements,<br>
	 * eliminate them by hoisting cls ...
	 */
	private static Comparator<String[]> strArrComp = new Comparator<String[]>(){
		public boolean equals(Object o){ return o == this; }
		// Compares arrays element by element, with a null element sorting after a non-null one and
		// a shorter array first when one is a prefix of the other. String[] uses identity for
		// equals, so this comparator is what lets the TreeMap treat two separately built arrays
		// with the same tag and style as one key.
		public int compare(String[] s1,String[] s2){
			for(int i = 0;i < s1.length && i < s2.length;i++){
				if(s1[i] == null && s2[i] != null) return 1;
				if(s1[i] != null && s2[i] == null) return -1;
				int j;
				if((j = s1[i].compareTo(s2[i])) != 0) return j;
			}
			return new Integer(s1.length).compareTo(s2.length);
		}
	};
	/**
	 * Counts each pair of tag and style attribute. Pairs seen more than once become classes cls1,
	 * cls2 and so on, numbered in comparator order, and their elements get a class attribute in
	 * place of the style. The CSS goes into the head of a new XHTML html root, and the svg root
	 * becomes its child. Two rects styled "fill: red" give the rule "rect.cls1 {fill: red}".
	 */
	public static Document classify(Document doc){
		StringBuilder sb = new StringBuilder();
		Map<String[],Integer> bm = new TreeMap<String[],Integer>(strArrComp);
		Element root = doc.getDocumentElement();
		collect(bm,root);
		// Removes pairs that occur only once, which keep their inline style.
		for(Iterator<Map.Entry<String[],Integer>> itr = bm.entrySet().iterator();itr.hasNext();)
			if(itr.next().getValue() == 1) itr.remove();	// remove all single elements!
		// Replaces the counts with class numbers starting at 1.
		int lc = 1;
		for(Map.Entry<String[],Integer> me : bm.entrySet())
			me.setValue(lc++);
		substitute(bm,root);
		StringBuilder cls = new StringBuilder("\n");
		for(Map.Entry<String[],Integer> me : bm.entrySet())
			cls.append(me.getKey()[0]).append(".cls").append(me.getValue()).append(" {").append(me.getKey()[1]).append("}\n");
		Element html = doc.createElement("html");
		html.setAttribute("xmlns","http://www.w3.org/1999/xhtml");
		Element head = doc.createElement("head");
		html.appendChild(head);
		if(cls.toString().trim().length() > 0){
			Element clst = doc.createElement("style");
			head.appendChild(clst);
			// Adds a pt unit where font-size is followed directly by ';', e.g. "font-size:12;"
			// becomes "font-size:12pt;"; "font-size:12pt;" does not match.
			clst.setTextContent(cls.toString().trim().replaceAll("(font-size:\\d+);","$1pt;").replaceAll("^(.*)fill:none;(.*)(fill:\\w+)(.*)$","$1$2$3$4"));
		}
		// The svg root must leave the document before it can move: replaceChild detaches it and
		// puts html in its place, and only then is it appended under html. Appending first would
		// take it out of the document and leave nothing for replaceChild to replace.
		doc.replaceChild(html,root); 
		html.appendChild(root);
		return doc;
	}
	/**
	 * Builds a new key array for each element; the comparator makes equal contents land on one
	 * count. Recurses in document order.
	 */
	private static void collect(Map<String[],Integer> bm,Element el){
		if(el.hasAttribute("style")){
			String[] arr = new String[]{el.getTagName(),el.getAttribute("style")};
			if(! bm.containsKey(arr)) bm.put(arr,1);
			else bm.put(arr,bm.get(arr)+1);
		}
		NodeList nl = el.getChildNodes();
		for(int i = 0;i < nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				collect(bm,(Element)nl.item(i));
	}
	/**
	 * Only keys that survived the filter are in the map, so a style seen once stays inline; an
	 * existing class attribute is overwritten.
	 */
	private static void substitute(Map<String[],Integer> bm,Element el){
		if(el.hasAttribute("style")){
			String[] arr = new String[]{el.getTagName(),el.getAttribute("style")};
			if(bm.containsKey(arr)){
				el.removeAttribute("style");
				el.setAttribute("class","cls" + bm.get(arr));
			}
		}
		NodeList nl = el.getChildNodes();
		for(int i = 0;i < nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				substitute(bm,(Element)nl.item(i));
	}

	/**
	 * A non-null ur becomes a script element: for an html root it goes into the first head, which
	 * is created as the first child if missing; otherwise it goes into the svg root, or the first
	 * svg below the root, which also gets the onload attribute. A non-null onl is then set on the
	 * first body, and if there is none a body is created and the first svg below the root is moved
	 * into it; a RuntimeException is thrown when no such svg exists.
	 */
	public static Document addScriptURLAndOnLoad(Document doc,String ur,String onl){
		Element root = doc.getDocumentElement();
		boolean isHTML = root.getTagName().equals("html");
		if(ur != null){
			Element script = doc.createElement("script");
			script.setAttribute("type","text/javascript");
			script.setAttribute("src",ur);
			if(isHTML){
				NodeList nl = root.getElementsByTagName("head");
				Element head = null;
				if(nl.getLength() == 0){
					head = doc.createElement("head");
					root.insertBefore(head,root.getFirstChild());
				}else
					head = (Element)nl.item(0);
				head.appendChild(script);
			} else {
				Element svgRoot = null;
				if(root.getTagName().equals("svg")){
					svgRoot = root;
				}else{
					pln(root.getTagName());
					NodeList nl = root.getElementsByTagName("svg");
					// With no svg element at all, the document is returned without a script or
					// handler.
					if(nl.getLength() == 0) return doc;
					svgRoot = (Element)nl.item(0);
				}
				svgRoot.appendChild(script);
				if(onl != null)
					svgRoot.setAttribute("onload",onl);
			}
		}
		if(onl != null){
			NodeList nl = root.getElementsByTagName("body");
			Element body = null;
			if(nl.getLength() == 0){
				body = doc.createElement("body");
				nl = root.getElementsByTagName("svg");
				if(nl.getLength() == 0) throw new RuntimeException("cannot find svg root element!");
				Node n = nl.item(0);
				root.replaceChild(body,n);
				body.appendChild(n);
			}else
				body = (Element)nl.item(0);
			body.setAttribute("onload",onl);
		}
		return doc;
	}
	public static Document createDoc(String ns,String tg,DocumentType dt){
		return impl.createDocument(ns,tg,dt);
	}
	/**
	 * Serializes through DOM Level 3 LS to the caller's stream, which stays open and owned by the
	 * caller. Errors are printed, not thrown.
	 */
	public static void streamDoc(OutputStream os,Document doc) throws IOException {
		DOMImplementationLS ls = (DOMImplementationLS)impl.getFeature("LS","3.0");
		LSSerializer lss = ls.createLSSerializer();
		try{
			LSOutput lso = ls.createLSOutput();
			lso.setByteStream(os);
			lss.write(doc, lso);
		}catch(Exception e){ e.printStackTrace(); }
	}
	/**
	 * Writes to a StringWriter; any error is swallowed and whatever had been written, possibly
	 * nothing, is returned.
	 */
	public static String doc2string(Document doc){
		DOMImplementationLS ls = (DOMImplementationLS)impl.getFeature("LS","3.0");
		LSSerializer lss = ls.createLSSerializer();
		StringWriter wr = new StringWriter();
		try{
			LSOutput lso = ls.createLSOutput();
			lso.setCharacterStream(wr);
			lss.write(doc, lso); wr.close();
		}catch(Exception e){}
		return wr.toString();
	}
	/**
	 * LSSerializer.writeToString returns a String whose XML declaration names UTF-16, as DOM Level
	 * 3 LS specifies.
	 */
	public static String doc2string_UTF16(Document doc){
		DOMImplementationLS ls = (DOMImplementationLS)impl.getFeature("LS","3.0");
		LSSerializer lss = ls.createLSSerializer();
		return lss.writeToString(doc);
	}
	/**
	 * Parses synchronously. The resolver is installed only if the parser's configuration accepts
	 * it, and any parse error returns null.
	 */
	public static Document string2doc(String doc){
		final DOMImplementationLS ls = (DOMImplementationLS)impl.getFeature("LS","3.0");
		LSParser lsp = ls.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS,null);
		// external entities and DTDs resolve to empty input
		LSResourceResolver noExternals = new LSResourceResolver(){
			public LSInput resolveResource(String type,String namespaceURI,String publicId,String systemId,String baseURI){
				LSInput empty = ls.createLSInput();
				empty.setStringData("");
				return empty;
			}
		};
		if(lsp.getDomConfig().canSetParameter("resource-resolver",noExternals))
			lsp.getDomConfig().setParameter("resource-resolver",noExternals);
		StringReader wr = new StringReader(doc);
		try{
			LSInput lso = ls.createLSInput();
			lso.setCharacterStream(wr);
			Document rv = lsp.parse(lso);
			wr.close(); return rv;
		}catch(Exception e){
		}
		return null;
	}
	/**
	 * Uses the shared builder with its empty-entity resolver; any Throwable is printed and null
	 * returned.
	 */
	public static Document parse(InputStream is){
		Document x = null;
		try{
			x = db.parse(is);
		}catch(Throwable te){
			te.printStackTrace();
		}
		return x;
	}
	/**
	 * Compares two documents of the same shape. Attribute and text changes are listed under a
	 * changes root, e.g. a changed style on element 5 gives a new_attr_value with id 5, attr_name
	 * style and the new value. Any structural mismatch throws inside the walk and yields an "ask"
	 * document, and a walk with no findings yields "no_changes".
	 */
	public static Document difference(Document olt,Document nav){
		Document dx = null;
		try{
			dx = impl.createDocument(null,"changes",null);
			collectDifferencies(dx.getDocumentElement(),olt.getDocumentElement(),nav.getDocumentElement());
		}catch(Exception e){
			dx = impl.createDocument(null,"ask",null);
		}
		if(dx == null || (dx.getDocumentElement().getTagName().equals("changes") && ! dx.getDocumentElement().hasChildNodes()))
			dx = impl.createDocument(null,"no_changes",null);
		return dx;
	}
	/**
	 * Skips subtrees for which isEqualNode is true. Tag names, attribute counts and ids must
	 * match, and a differing head element counts as structural. A missing attribute in nav reads
	 * as "" and so is reported as a new value. Children are paired by position; they must agree in
	 * count and node type, and their text is compared through getText on the parent.
	 */
	private static void collectDifferencies(Element changes,Element org,Element nav){
		if(org.isEqualNode(nav)) return;
		// exceptions denote structural difference 
		if(! org.getTagName().equals(nav.getTagName())) throw new RuntimeException("1 - structural differencies!");
		if(nav.getTagName().equals("head")) throw new RuntimeException("2 - structural differencies!");
		NamedNodeMap ao = org.getAttributes();
		NamedNodeMap an = nav.getAttributes();
		if(ao.getLength() != an.getLength()) throw new RuntimeException("3 - minor structural differencies!");
		for(int i = 0;i < ao.getLength();i++){
			Attr a = (Attr)ao.item(i);
			String key = a.getName();
			String val = a.getValue();
			if("id".equals(key)){
				if(! val.equals(nav.getAttribute("id"))) throw new RuntimeException("4 - structural differencies!");
			}
			if(! val.equals(nav.getAttribute(key))){
				Element el = changes.getOwnerDocument().createElement("new_attr_value");
				el.setAttribute("id",nav.getAttribute("id"));
				el.setAttribute("attr_name",key);
				el.setAttribute("new_value",nav.getAttribute(key));
				changes.appendChild(el);
			}
		}
		String oval = getText(org);
		String nval = getText(nav);
		if(! oval.equals(nval)){
			Element el = changes.getOwnerDocument().createElement("new_content");
			el.setAttribute("id",nav.getAttribute("id"));
			el.setAttribute("new_value",nval);
			changes.appendChild(el);
		}
		if(org.hasChildNodes() != nav.hasChildNodes())
			throw new RuntimeException("5 - maybe minor structural differencies!");
		if(! org.hasChildNodes()) return;
		NodeList oln = org.getChildNodes();
		NodeList nln = nav.getChildNodes();
		if(oln.getLength() != nln.getLength())
			throw new RuntimeException("6 - maybe minor structural differencies!");
		for(int i = 0;i < oln.getLength();i++){
			if(oln.item(i).getNodeType() == Node.ELEMENT_NODE && nln.item(i).getNodeType() == oln.item(i).getNodeType())
				collectDifferencies(changes,(Element)oln.item(i),(Element)nln.item(i));
			else if(nln.item(i).getNodeType() != oln.item(i).getNodeType())
				throw new RuntimeException("7 - structural differencies!");
		}
	}
	/**
	 * Joins only the direct text-node children: for text "ab", then a tspan holding "c", then "d",
	 * the result is "abd".
	 */
	public static String getText(Element a){
		if(! a.hasChildNodes()) return "";
		StringBuilder value = new StringBuilder();
		NodeList nl = a.getChildNodes();
		for(int i = 0;i < nl.getLength();i++)
			if(nl.item(i).getNodeType() == Node.TEXT_NODE)
				value.append(nl.item(i).getNodeValue());
		return value.toString();
	}
	/**
	 * Runs the same pipeline as save, without the script handling and serialization; the live
	 * document is still renumbered by getDocument.
	 */
	public Document getFirefoxDocument(){
		return classify(intlPostProcess((Document)getDocument().cloneNode(true)));
	}
}
