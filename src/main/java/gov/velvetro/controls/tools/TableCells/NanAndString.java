/*
 * Represents a bad or indefinite cell: it shows a stored message, reports NaN as its value,
 * ignores setValue and always uses the slate gray color.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;
import java.io.Serializable;

/**
 * Special class for bad and indefinite values
 * Default color is light slate gray
 */

public class NanAndString
  implements Value, Serializable
{
   public static int count   = 0;
   static Color  defaultColor = new Color(119, 136, 153 );

  public Color getColor()
    { return defaultColor;}

  String trouble = "";

  public NanAndString( String trouble)
    { 
      this.trouble = trouble;
      ++count;
    }
  
  public String toString()
    { return trouble; }

  public double doubleValue()
    { return Double.NaN; }

  public void setValue (double v)
    { }

  public Object clone()
    { 
      // The shared count is raised before the copy is attempted, even if clone then returns null.
      ++count;
      try 
        {      
          return super.clone();
        }
      catch( CloneNotSupportedException e )  
        {
          System.out.println (e);
          return null;
        }
    }
}
