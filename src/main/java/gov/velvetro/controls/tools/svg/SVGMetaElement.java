package gov.velvetro.controls.tools.svg;

import org.xml.sax.Attributes;

/**
 * Class SVGMetaElement is the base of the SVG elements that only carry text about another
 * element (title, desc): they hold no child elements and no attributes.
 *
 * <p>Title: SVGMetaElement</p>
 *
 */
public abstract class SVGMetaElement implements SVGElement {

  private String text = null;

  /**
   * Meta elements take no children.
   */
  public boolean add(SVGElement element) {
    return false;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void applyAttributes(Attributes attributes) {
  }
}
