/*
 * Orders JDOM elements by the toString of the values that their attribute maps to in lookup. For
 * example, names a→"2" and b→"10" put b first, because the strings compare character by character.
 * A missing attribute or an unmapped key makes the pair compare as equal.
 */
package gov.velvetro.controls.tools.JDomPlus;

import java.util.Comparator;
import java.util.Map;

import org.jdom.Element;

public final class MapComparator implements Comparator {
  private final Map lookup;
  private final String attributeName;
  
  public MapComparator(Map lookup, String attributeName) {
    this.lookup = lookup;
    this.attributeName = attributeName;
  }
  
  /**
   * Uses the "name" attribute.
   */
  public MapComparator(Map lookup) {
    this(lookup, "name");
  }
  
  public final int compare(Object o1, Object o2) {
    if( o1 instanceof Element && o2 instanceof Element) {
      Element oo1 = (Element)o1;
      Element oo2 = (Element)o2;
      if( oo1.getAttributeValue(attributeName) != null && oo2.getAttribute(attributeName) != null) {
        o1 = lookup.get(oo1.getAttributeValue(attributeName));
        o2 = lookup.get(oo2.getAttributeValue(attributeName));
        if( o1 != null && o2 != null ) {
          return o1.toString().compareTo(o2.toString());
        }
      }
    }
    
    return 0;
  }
  
  public final boolean equals(Object o2) {
   return false;
  }
}
