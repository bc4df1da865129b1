package gov.velvetro.controls.tools.svg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Map;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.ext.awt.g2d.GraphicContext;
import org.apache.batik.svggen.DOMGroupManager;
import org.apache.batik.svggen.DOMTreeManager;
import org.apache.batik.svggen.DefaultImageHandler;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class SVGGraphics is a Graphics2D that records what is painted on it as an SVG document.
 * Images drawn are not embedded: each is put in the given map under the name
 * <i>prefix</i>$<i>n</i>.png (n counts from 0) and the SVG refers to that name.
 * Clip shapes are left out of the SVG unless clipping is enabled. While a tool tip is set, each
 * element drawn gets it as its SVG title.
 *
 * <p>Title: SVGGraphics</p>
 *
 */
public class SVGGraphics extends SVGGraphics2D {

  private boolean clippingEnabled = false;

  private String toolTip = null;

  /**
   * @param component the component to be painted; its size is the SVG canvas size
   * @param imagePrefix the name prefix of the images drawn
   * @param images receives the images drawn, name to BufferedImage
   */
  public SVGGraphics(Component component, String imagePrefix, Map images) {
    super(context(imagePrefix, images), false);
    if (component != null) setSVGCanvasSize(component.getSize());
    installTitles();
  }

  private SVGGraphics(SVGGraphics g) {
    super(g);
    clippingEnabled = g.clippingEnabled;
    toolTip = g.toolTip;
    installTitles();
  }

  /** Puts a group manager that adds the tool tip to each element in place of the plain one. */
  private void installTitles() {
    DOMGroupManager plain = domGroupManager;
    domGroupManager = new TitledGroupManager(gc, domTreeManager);
    domTreeManager.removeGroupManager(plain);
    domTreeManager.addGroupManager(domGroupManager);
  }

  /**
   * The tool tip of the elements drawn from now on; null for none.
   */
  public void setToolTip(String toolTip) {
    this.toolTip = toolTip;
  }

  public String getToolTip() {
    return toolTip;
  }

  private static SVGGeneratorContext context(String imagePrefix, Map images) {
    Document document = GenericDOMImplementation.getDOMImplementation().createDocument(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_SVG_TAG, null);
    SVGGeneratorContext context = SVGGeneratorContext.createDefault(document);
    context.setImageHandler(new MapImageHandler(imagePrefix, images));
    return context;
  }

  public Graphics create() {
    return new SVGGraphics(this);
  }

  public boolean isClippingEnabled() {
    return clippingEnabled;
  }

  public void setClippingEnabled(boolean clippingEnabled) {
    this.clippingEnabled = clippingEnabled;
  }

  public void setClip(Shape clip) {
    if (clippingEnabled || clip == null) super.setClip(clip);
  }

  public void clip(Shape s) {
    if (clippingEnabled) super.clip(s);
  }

  /**
   * The SVG document of everything painted so far (the drawing starts anew afterwards).
   */
  public Document getDocument() {
    Document document = getDOMFactory();
    Element root = getRoot();
    if (document.getDocumentElement() != null) document.removeChild(document.getDocumentElement());
    document.appendChild(root);
    return document;
  }

  private class TitledGroupManager extends DOMGroupManager {
    TitledGroupManager(GraphicContext gc, DOMTreeManager domTreeManager) {
      super(gc, domTreeManager);
    }

    public void addElement(Element element, short method) {
      if (toolTip != null) {
        Element title = getDOMFactory().createElementNS(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_TITLE_TAG);
        title.appendChild(getDOMFactory().createTextNode(toolTip));
        element.appendChild(title);
      }
      super.addElement(element, method);
    }
  }

  /**
   * Puts each image drawn in the map and refers to it by its name.
   */
  private static class MapImageHandler extends DefaultImageHandler {
    private final String prefix;
    private final Map images;

    MapImageHandler(String prefix, Map images) {
      this.prefix = prefix;
      this.images = images;
    }

    protected void handleHREF(Image image, Element imageElement, SVGGeneratorContext generatorContext) {
      BufferedImage copy = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
      copy.createGraphics().drawImage(image, 0, 0, null);
      refer(copy, imageElement);
    }

    protected void handleHREF(RenderedImage image, Element imageElement, SVGGeneratorContext generatorContext) {
      BufferedImage copy = new BufferedImage(Math.max(1, image.getWidth()), Math.max(1, image.getHeight()), BufferedImage.TYPE_INT_ARGB);
      copy.createGraphics().drawRenderedImage(image, new java.awt.geom.AffineTransform());
      refer(copy, imageElement);
    }

    private void refer(BufferedImage image, Element imageElement) {
      String name;
      synchronized (images) {
        name = prefix + "$" + images.size() + ".png";
        images.put(name, image);
      }
      imageElement.setAttributeNS(SVGConstants.XLINK_NAMESPACE_URI, SVGConstants.XLINK_HREF_QNAME, name);
    }
  }
}
