/*
 * Orders JDOM elements by the integer arrays that the map holds for them, comparing the first
 * limit entries so that larger values sort first. An element marked old="true" compares equal to
 * any other.
 */
package gov.velvetro.controls.webapps.SDA;

import java.util.Comparator;
import java.util.Map;

import org.jdom.Element;

/**
 * Compares elements by their collections FICI spectrum.
 */
public class ElementsFICIComparator implements Comparator
{
  private final Map  collection2fici;
  private final int  limit;

  /**
   * The map is used as given, not copied, so later changes to it change the ordering.
   */
  public ElementsFICIComparator(Map m, int lim)
  {
    collection2fici = m;
    limit = lim;

  }
  
  public int compare(Object o1, Object o2)
  {
    try
    {
      Element first = (Element) o1;
      Element second = (Element) o2;
      
      if("true".equals(first.getAttributeValue("old")) ||
              "true".equals(second.getAttributeValue("old")) )
        return 0;

      int[] afici = (int[]) collection2fici.get(first);
      int[] bfici = (int[]) collection2fici.get(second);
      for (int i = 0; i < limit; ++i) 
      {
        // The first index where the arrays differ decides, in descending order: {5,2} comes before
        // {3,9} because 5 > 3.
        if (afici[i] > bfici[i]) { return -1; }
        if (afici[i] < bfici[i]) { return  1; }
      }

      return 0;
    }
    catch (Exception e)
    {
      // Any exception, such as a missing map entry or an array shorter than limit, is printed and
      // the pair is treated as equal.
      e.printStackTrace();
    }

    return 0;
  }
  
  public boolean equals(Object obj) { return false; }

}
