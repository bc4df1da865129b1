package gov.velvetro.controls.tools.svg;

import org.xml.sax.Attributes;

/**
 * Interface SVGElement - required for all SVG-able elements.
 *
 */
public interface SVGElement {

  public boolean add(SVGElement element);

  public void setText(String text);

  /**
   * Receives the SAX attribute list read for this element.
   */
  public void applyAttributes(Attributes attributes);
}
