/*
 * Holds an int shown in a chosen radix for table cells, with a settable display color.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;

/**
 * A class for bit format display of integers
 */

public class FormattedInteger implements Value {
    public int getRadix()          { return base; }
    public void setRadix( int r )  { base = r; }
    /**
     * Left at Integer.MIN_VALUE when the no-argument constructor is used.
     */
    protected int intVal           = Integer.MIN_VALUE;
    protected int base             = 10;     // base (radix), for 2, 8, 10, and 16

    public FormattedInteger() {
    }
    
    public FormattedInteger( int v )  { 
        intVal = v;
    }
    
    public FormattedInteger( int v, int base )  { 
        intVal = v;
        this.base = base;
    }

    public Object clone (){
        try  {      
            return super.clone();
        }
        catch( Exception e ){
            return null;
        }
    }

   public void setValue( double v ) {
      // The cast truncates toward zero and clamps values outside the int range; NaN becomes 0.
      intVal = (int)v;
   }

   public double doubleValue()            { return intVal; }

   // cosmetic issues
   protected static Color defaultColor = new Color(32, 178, 170 );  // light sea green
   protected Color myColor             = defaultColor ;
   public Color getColor()             { return myColor; }          
   public void setColor( Color c )     { myColor = c; }          
   public void setDefaultColor()       { myColor = defaultColor; }
   
   /**
    * Hex and octal get 0x and 0 prefixes, and they and binary show negatives in two's complement,
    * e.g. -1 in base 16 is "0xffffffff"; other bases use signed digits, e.g. 5 in base 3 is "12",
    * and Integer.toString falls back to base 10 for a radix outside 2 to 36.
    */
   public String toString() {
       switch (base){
           case 10: return Integer.toString( intVal );
           case 16: return "0x"+ Integer.toHexString( intVal );
           case 8: return "0"+ Integer.toOctalString( intVal );
           case 2: return Integer.toBinaryString( intVal );
           default: return Integer.toString( intVal, base );
       }
   }
}
