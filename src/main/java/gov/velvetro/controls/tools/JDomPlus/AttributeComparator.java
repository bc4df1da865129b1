package gov.velvetro.controls.tools.JDomPlus;

import java.util.Comparator;

import org.jdom.Element;

public class AttributeComparator implements Comparator {
  private String attr = null;
  
  public AttributeComparator(String attr) {
    this.attr = attr;
  }
  
  /**
   * Orders elements by their attr value as text; non-elements, or an element without attr,
   * compare as equal.
   */
  public int compare(Object o1, Object o2) {
    if( o1 instanceof Element && o2 instanceof Element && ((Element)o1).getAttribute(attr) != null
        && ((Element)o2).getAttribute(attr) != null ) {
      return ((Element)o1).getAttributeValue(attr).compareTo(((Element)o2).getAttributeValue(attr));
    } else
      return 0;
  }
  
  /**
   * Attribute names match regardless of letter case.
   */
  public boolean equals(Object o2) {
    return (o2 instanceof AttributeComparator) && ((AttributeComparator)o2).attr.equalsIgnoreCase(attr);
  }
}
