/*
 * Wraps a double for table display, formatting it with a DecimalFormat pattern plus an optional
 * suffix and carrying a display color. Every constructor increments the shared static count, while
 * clone does not. The value can be replaced through setValue without touching the format or the
 * suffix.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;

public class FormattedDouble implements Value, Serializable {

        static Color defaultColor = new Color( 0 , 128 , 0 );
        Color myColor = defaultColor ;
        public Color getColor(){return myColor;}          

        public void setColor( Color color ) { myColor = color; }          

        public void setDefaultColor() {  myColor = defaultColor; }
        
        public static int count = 0;
	double value = 0.0;
        
        public Object clone (){
        try  {      
             return super.clone();
        }
        catch( CloneNotSupportedException e ){
             System.out.println (e);
             return null;
        }
        }
 
	public FormattedDouble ()  {        count ++;        }
	public FormattedDouble (Value v, String fmt) { 
		count ++;        
		value = v.doubleValue(); 
		df.applyPattern(fmt);
	} 
	public FormattedDouble (double v, String fmt) { 
		count ++;        
		value = v; 
		df.applyPattern(fmt); 
	} 
	public FormattedDouble (String fmt) { 
		count ++;
		df.applyPattern(fmt); 
	} 
	public FormattedDouble (double v) { count ++; value = v; } 
	public FormattedDouble (Double v) { count ++; value = v.doubleValue(); } 
	/**
	 * Shares the source's DecimalFormat object rather than copying it, so a later setFormat on
	 * either instance changes both.
	 */
	public FormattedDouble (FormattedDouble v) { count ++; value = v.doubleValue(); df = v.df;  } 
	public FormattedDouble (Value v) { count ++; value = v.doubleValue(); } 
 
	public double doubleValue () { return value; }
        
        public void setValue (double v){ value = v; }
	public void setValue (Double v){ value = v.doubleValue(); }
	/**
	 * Throws NumberFormatException when the text is not a parseable number.
	 */
	public void setValue (String v){ value = (Double.valueOf(v)).doubleValue(); }

        DecimalFormat df = new DecimalFormat("######0.0##");
        
	public void setFormat (String format){
		df.applyPattern(format);
	}
	public String getFormat () { return df.toPattern();}

	/**
	 * NaN and either infinity return fixed text without the suffix; otherwise the default pattern
	 * gives one to three fraction digits, e.g. 3.14159 with suffix " V" yields "3.142 V" and 2
	 * yields "2.0 V".
	 */
	public String toString(){
		try{
		    if(Double.isNaN(value))
			return "NaN";
		    if(Double.isInfinite(value))
			return "Infinity";

			return df.format(value)+suffix;
		}catch(Exception e ){
                        System.out.println(""+e);
			return "error!";
		}
	}

	/**
	 * These narrowing casts truncate toward zero, e.g. -2.9 gives -2.
	 */
	public byte byteValue(){return (byte)(value);}
	public float floatValue(){return (float)(value);}
	public int intValue(){return (int)(value);}
	public long longValue(){return (long)(value);}
	public short shortValue(){return (short)(value);}
	String suffix = "";
	public void setSuffix(String suffix){
	    this.suffix = suffix;
	}
	public String getSuffix(){
	    return suffix;
	}
}
