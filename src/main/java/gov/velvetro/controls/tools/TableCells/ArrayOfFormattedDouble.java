/*
 * Holds a fixed-size array of Value cells as one table cell, taking its numeric value and text
 * from the first slot. Slots are filled with set and read with get, which ignore the write or
 * answer null for indexes past the end. setFormat pushes a pattern into every FormattedDouble
 * slot, and getColor derives a darkened color from the slots.
 */
package gov.velvetro.controls.tools.TableCells;

import java.awt.Color;
import java.io.Serializable;
import java.text.DecimalFormat;

public class ArrayOfFormattedDouble implements Serializable, Value {

        static Color defaultColor = new Color( 0 , 128 , 0 );
        Color myColor = defaultColor ;
        public Color getColor(){
   Color c = defaultColor;
    // Picks the first non-null slot whose color is not the very same object as this class's own
    // defaultColor, compared by reference; with no such slot the default is used, and either way
    // the result is darkened twice.
    for(int i=0;i<array.length;i++){
        if(array[i]!=null){
                if(array[i].getColor()!=defaultColor){
                        c = array[i].getColor();
                        break;
                        }
                }       
        }
        return c.darker().darker();
        }          

        public void setColor( Color color ) {}          

        public void setDefaultColor() {}
        
	public ArrayOfFormattedDouble (int size)  {
        count ++;
		array = new Value[size];
	}
        
        Value [] array = null;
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
 
	public double doubleValue ()  { 
		if ( array==null || array.length==0) return Double.NaN; 
		if ( array[0]==null) return Double.NaN; 
		return array[0].doubleValue();
	}
        
        public void setValue (double value)
        {
        }

	public void set (int i, Value value)
	{
		if(array.length >i)array[i]=value;	
	}

        DecimalFormat df = new DecimalFormat("######0.0##");
        
	public void setFormat (String format){
		df.applyPattern(format);
		for(int i=0;i<array.length;i++){
			if(array[i] instanceof FormattedDouble){
				((FormattedDouble)array[i]).setFormat(format);
			}
		}
	}

	public String getFormat () { return df.toPattern();}

	public String toString(){
		try{
			return (array[0]!=null) ? array[0].toString() : "error!";
		}catch(Exception e ){
                        System.out.println(""+e);
			return "error!";
		}
	}
        public int size (){return array.length;}
       public int length (){return array.length;}
		public Value get (int i){
			return (i<array.length) ? array[i] : null;
		}
	
    /**
     * Index of the first empty slot, e.g. slots [a, b, null, c] give 2; a fully filled array gives
     * size().
     */
    public int getRealLength(){
		for(int i=0;i<size();i++){
			if(array[i]==null) return i;
		}
		return size();
	}
}
