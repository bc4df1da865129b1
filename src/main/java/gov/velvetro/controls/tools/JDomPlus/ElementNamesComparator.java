/*
 * Orders JDOM elements by their tag name's natural string order; any pair that is not two elements
 * compares as equal.
 */
package gov.velvetro.controls.tools.JDomPlus;

import java.util.Comparator;

import org.jdom.Element;

public class ElementNamesComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    if( o1 instanceof Element && o2 instanceof Element ) {
      return ((Element)o1).getName().compareTo(((Element)o2).getName());
    } else
      return 0;
  }
  
  public boolean equals(Object o2) {
    return (o2 instanceof ElementNamesComparator);
  }
}
