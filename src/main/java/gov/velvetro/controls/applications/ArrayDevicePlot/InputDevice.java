package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Each row is one device. The columns are 0 name (String or Number), 1 property, 2 offset, 3
 * element, 4 min, 5 max and 6 Color.
 */
public class InputDevice implements ADPConstant {

   public InputDevice() {
      // The default table has 4 rows of 7 columns, all null.
      device = new Object[4][7];
   } // end construction

   /**
    * @param num number of input device
    */
   public InputDevice( int num ) {
      // Counts above 4 are capped at 4. A count of 0 gives an empty table, and a negative count
      // throws NegativeArraySizeException.
      if ( num > 4 ) num = 4;
	  device = new Object[num][7];
   } // end construction

   /**
    * Constructs from a device table. A table that is not 4 x 7 is copied
    * into a new 4 x 7 table, without its color column.
    * @param dv input device
    */
   public InputDevice( String[][] dv ) {
      // A 4 x 7 table becomes the backing array itself, not a copy, so later changes through
      // either reference are shared.
      if ( dv == null || dv[0] == null || dv.length != 4 || dv[0].length != 7 ) {
         device = new Object[4][7];
		  // Copies at most 4 rows and the first 6 columns, using row 0's width. A 3 x 7 table
		  // fills rows 0 to 2 with no colors and leaves row 3 null.
		  for ( int i = 0; i < Math.min(4,dv.length); i++ ) {
            for ( int j = 0; j<Math.min(6,dv[0].length); j++ ) {
               device[i][j] = dv[i][j];
			}
		   }
      } else {
         device = dv;
      }
   } // end construction


   /**
    * set the property index of this device
    * @param index index of the device
    * @param i property index
    */
   public void setProperty( int index, int i ) {

      // Only the upper bound is checked. A too-high index is logged and ignored.
      if ( device != null && index < device.length ) {
         device[index][1] = new Integer( i );
      } else
         pt( "fail, wrong device" );
   } // end setPropery

   public void setOffset( int index, int ofs ) {
      if ( device != null && index < device.length )
         device[index][2] = new Integer( ofs );
      else
         pt( "fail,wrong device" );
   } // end setOffset

   public void setElement( int index, int n ) {
      if ( device != null && device.length > index ) {
         device[index][3] = new Integer( n );
      } else
         pt( "fail, wrong device" );
   } // end setElement

   public void setMin( int index, float f ) {

      if ( device != null && device.length > index ) {
         device[index][4] = new Float( f );
      } else
         pt( "fail set min, wrong device" );

   } // end setMin

   public void setMax( int index, float f ) {
      if ( device != null && device.length > index ) {
		 device[index][5] = new Float( f );
      } else pt("fail set max, no device");
   } // end setMax


	public void setColor( int index, Color c ) {
      if ( device != null && device.length > index ) {
         device[index][6] = c;
      } else pt( "fail to set color , no device" );
	} // end setColor

   public void setName( int index, String name ) {
      if ( device != null && device.length > index ) {
         device[index][0] = name;
      } else pt( "failt to set device name, no device" );
      return;
   } //end setName


   /**
    * Sets one device entry; a name that is not numeric must match the
    * device name pattern.
    * @param index integer - position of this focused in device parameter panel
    * @param name String - name of this device, ie: M:Arc301
    * @param property String - property-index of this device
    * @param offset String - offset
    * @param elem String element
    * @param min String
    * @param max String
    * @param color Color - color for this device
    */
   public void setDeviceInput(
   		int index, String name, String property,
   		String offset, String elem, String min, String max, Color color)
   {
      pt( "set input device" );
      // Null or blank names, and indexes of 4 or more, return without changing anything.
      if ( name == null || name.toString().trim().equals( "" ) || index >= 4 ) {
         pt( "get null device input" );
         return;
      }
      // The pattern is one letter, a colon, then 2 to 6 letters or digits. It must match the whole
      // name, so "M:Arc301" passes and "M:A" does not.
      String devicePattern =  "\\p{Alpha}:\\p{Alnum}{2,6}";

      Number num = null;
      // parsePosition is static and shared by every instance. It is reset before each parse
      // because parse advances it, so calls must not overlap across threads.
      parsePosition.setIndex( 0 );

      // Parse reads a leading number, so "123" and even "12X" are stored as a Number (123 and 12)
      // rather than as a name.
      if ( (num = intFormat.parse( name, parsePosition )) != null ) {
		  device[index][0] = num;
      } else {
         if ( name.matches( devicePattern ) ) {
            device[index][0] = name.trim();
         } else {
            pt( "invalid device name = " + name );
            return;
         }
      }
      parsePosition.setIndex( 0 );
      // A field that fails to parse keeps its previous value rather than being cleared.
      if ( (num = intFormat.parse( property, parsePosition)) != null )
         device[index][1] = num;
      parsePosition.setIndex( 0 );
      if ( (num = intFormat.parse( offset, parsePosition)) != null )
         device[index][2] = num;
      parsePosition.setIndex( 0 );
	  if ( (num=intFormat.parse( elem, parsePosition )) != null )
		 device[index][3] = num;
	  parsePosition.setIndex( 0 );
      // Whole numbers come back as Long and others as Double, so "5" stores 5L. The getters read
      // every column through Number.
      if ( (num = floatFormat.parse( min, parsePosition)) != null )
		  device[index][4] = num;
      parsePosition.setIndex( 0 );
      if ( (num = floatFormat.parse( max, parsePosition)) != null )
         device[index][5] = num;
      parsePosition.setIndex( 0 );
      // A null color keeps the existing one.
      if ( color != null )
         device[index][6] = color;

      return;

   } // end setInputDevice

   /**
    * Get the whole input device array.
    * @return Object[][] of input device.
    */
   public Object[][] getInputDevices() {
	  return device;
   } // end getInputDevices

   /**
    * Returns the live row, not a copy. An out-of-range index prints the stack trace and returns
    * null.
    */
   public Object[] getSingleDevice( int index ) {
      try {
         return device[index];
	  } catch ( Exception ex ) {
         ex.printStackTrace();
         return null;
	  }
   } // end getSingleDevice

   public int getDeviceNumber() {
      // A missing table is reported as Integer.MIN_VALUE rather than as a count.
      if ( device == null ) return Integer.MIN_VALUE;
      return device.length;
   } // end getDeviceNumber

   public float getMin( int index ) {
      if ( device == null || index >= device.length || device[index][4] == null ) {
         pt( "error:no min value of index " + index );
         // A missing min returns Integer.MIN_VALUE widened to float, which is -2147483648.0.
         return Integer.MIN_VALUE;
      }
      return ( (Number) device[index][4] ).floatValue();
   } // end getMin

   public float getMax( int index ) {
      if ( device == null || index >= device.length
           || device[index][5] == null) {

         pt( "error : no max of index " + index );
         return Integer.MIN_VALUE;
      }
      return ( (Number) device[index][5] ).floatValue();
   } // end getMax

   public Color getColor( int index ) {
      if ( device == null || index >= device.length
		   || device[index][6] == null )
         return null;
      return (Color) device[index][6];
   } // end getColor


   public int getProperty ( int index ) {
      if ( device == null || index >= device.length || device[index][1] == null) {
         pt( "error; no property for " + index );
		   return Integer.MIN_VALUE;
		}
		// Any Number subtype is accepted, and intValue truncates, so a stored 2.7 reads as 2.
		return ( (Number) device[index][1] ).intValue();
	} // end getProperty

	public int getElement( int index ) {
      if ( device == null || index >= device.length
           || device[index][3] == null) {

		   pt( "error : no element value of index " + index );
         return Integer.MIN_VALUE;
      }
	  return ( (Number) device[index][3] ).intValue();
	} // end getElement


	public int getOffset( int index ) {
	  if ( device == null || index >= device.length
           || device[index][2] == null ) {
         pt( "error: no offset for " + index );
		  return Integer.MIN_VALUE;
     }
	 return ( (Number)device[index][2] ).intValue();
	} // end getOffset()

	public String getName( int index ) {
      if ( device == null || index >= device.length
	      || device[index][0] == null ) {
         return null;
      }
      return device[index][0].toString();
   } // end getName


	/**
	 * This pt uses the class's own private bugLevel, not the one in ADPConstant, and prefixes each
	 * message with "InputDevice" and its level.
	 */
	public static void pt( int level, String msg ) {
      if ( level >= bugLevel )
         System.out.println( "InputDevice " + level + " : " + msg );
	} // end pt

	public static void pt( String msg ) {
      pt( 0, msg );
	} // end pt

	public int getIndex( String name ) {

      pt("getIndex() " + name);

		// A null or empty name returns Integer.MIN_VALUE after logging each row's name.
		if ( device == null || name == null || name.equals( "" ) ) {
         if (device == null) {
            pt("inputDevice.getindex() device is null");
         }
         for ( int i = 0; i<device.length; i++ )
            pt( i + " dn=" + device[i][0] );
			return Integer.MIN_VALUE;
	}

	  // The match ignores case, and the lowest matching index wins when names repeat.
	  for ( int i = 0; i < device.length; i++ )
         if ( device[i][0] != null && name.equalsIgnoreCase( device[i][0].toString() )) return i;

	  for ( int i = 0; i < device.length; i++ )
         pt( i + " dn=" + device[i][0] );
	  return Integer.MIN_VALUE;
	} // end getIndex

  /*--------------- private variable -------------- */
  private Object[][] device;

  /**
   * This field hides ADPConstant.bugLevel inside this class.
   */
  private static int bugLevel = 0;

  /**
   * The pattern's digit count does not limit parsing. Without integer-only parsing, "1.5" parses
   * to 1.5.
   */
  private static DecimalFormat intFormat = new DecimalFormat( "######" );
  private static DecimalFormat floatFormat = new DecimalFormat( "######.####" );
  private static ParsePosition parsePosition = new ParsePosition( 0 );

} //end class InputDevice
