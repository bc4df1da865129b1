package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.callback.GenericRMITransferValue;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Lookup_v2;

import java.awt.Color;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * This class provides scaling routines for simple status values.
 */
public class BasicStatusScaling extends Scaler implements GenericRMITransferValueScalable, Serializable, DbServer.Constants {
	
    private static final long serialVersionUID = 1L;
	
    /**
     * Display data for one outcome of an attribute; until loaded it shows "****" and a blank
     * character.
     */
    static class AttributeStateInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		String text = "****"; // Statustext
		String ch = " ";
		int    color = 0;     // Stateinfo color  
    } 
    
    /**
     * One status attribute. The raw value is masked to the data length, complemented if invert is
     * set, ANDed with mask and compared with matchValue. With the defaults (mask 0, matchValue 1)
     * the test is 0 == 1, so an unloaded attribute never matches.
     */
    static class Attribute implements Serializable {
 
        private static final long serialVersionUID = 1L;
        long mask        = 0;
		long matchValue  = (long)0x00000001;
		boolean invert = false;
		String shortName = "???";
		String longName  = "???";
		AttributeStateInfo match = new AttributeStateInfo();
		AttributeStateInfo nomatch =  new AttributeStateInfo();
}
    
    
    /**
     * Shared sentinel for empty slots. getDefined tests identity against it, so loaded attributes
     * must always be new instances.
     */
    static final Attribute Undefined = new Attribute();
    
    // These defines provide consistent bit field assignments for the scaling parts....

    public static final int ON        = 0;
    /**
     * ON through RAMP are indexes into attributes (order numbers), not bit positions in the raw
     * value.
     */
    public static final int READY     = 1;
    public static final int REMOTE    = 2;
    public static final int POSITIVE  = 3;
    public static final int RAMP      = 4;
    
   // //////////////////////////////
   // Member variables:
    
   // Number of standard attributes always presented.
   static final int STANDARD_ATTR_COUNT = 5;
   
   static boolean classBugs = false;         // If true, turn on scaling related debugging
	
    /**
     * Indexed by the data length in bytes, e.g. length 2 keeps the low 16 bits and turns
     * 0x12345678 into 0x5678. A length outside 0..4 makes getState throw
     * ArrayIndexOutOfBoundsException.
     */
    static private final int [] inputMasks = {
        0x00000000,    // length == 0
        0x000000ff,    // length == 1
        0x0000ffff,    // length == 2     
        0x00000000,    // length == 3
        0xffffffff     // length == 4
    };
  
  
 
    String name = null;   // Basic status device name
    int di = -1;          // Basic status device di number
    int deviceFlags = 0;  // Device flags
    int length = 0;       // Status data length (bytes)
    /**
     * 0 until a device is known. After that it is at least STANDARD_ATTR_COUNT, raised to one past
     * the highest loaded order number. Every per-attribute loop stops here.
     */
    int maxAttr = 0;      // Nummer of contained status bits
    /**
     * Order numbers index this array directly and must lie in 0..31; the SQL query bounds them by
     * its length.
     */
    final Attribute[] attributes = new Attribute[32]; // All status bits in pdbrecord
    
	//////////////////////////
    //  Constructors follow 
    //////////////////////////
    
    BasicStatusScaling() {
 		// Every slot starts as the sentinel, so lookups below the array length find an Attribute
 		// rather than null.
 		Arrays.fill(attributes, Undefined);
   }
    
    
    /** 
     *Constructor that loads the scaling data for the given device. The PDB device must be 
     * a BasicStatus type or an exception is thrown.
     * 
     * @param devInfo A Lookup_v2 entry with the device data
     */ 
    public BasicStatusScaling(Lookup_v2.DeviceInfo devInfo) throws AcnetException {
        this();
        // A device without status data is rejected before any field is set.
        if(devInfo.status == null ) throw new AcnetException(-1778);
     
        // Starts at five so the standard attributes are always reported. Loaded orders 0..2 still
        // give 5, while order 7 gives 8.
        maxAttr = STANDARD_ATTR_COUNT;
        name = devInfo.name;
        di = devInfo.di;
        length = devInfo.status.dataLen;
         
        for (Lookup_v2.StatusAttribute sa : devInfo.status.attributes ) {
        	        	
        	Attribute a = new Attribute();
			// The order number picks the slot; a later entry with the same order replaces the
			// earlier one.
			attributes[sa.order] = a;
			
        	a.mask = sa.mask;
			a.matchValue = sa.match;
			a.invert = sa.inverted;
			a.shortName = sa.shortName;
			a.longName = sa.longName;
			a.match.ch = sa.trueDisplay.character;
			a.match.color = sa.trueDisplay.color;
			a.match.text = sa.trueDisplay.text;
			a.nomatch.ch = sa.falseDisplay.character;
			a.nomatch.color = sa.falseDisplay.color;
			a.nomatch.text = sa.falseDisplay.text;

			if( sa.order >= maxAttr ) maxAttr = sa.order + 1;
         }
        
    }
     
 		/** 
		 *Constructor that loads the scaling data for the given PDB record. The PDB info must represent 
		 * a BasicStatus type or an exception is thrown.
		 * 
		 * @param rs An open result set containing the device info to extract
		 */ 
	    public BasicStatusScaling(ResultSet rs) throws AcnetException {
	        try {
	        	// Only the di column is read from the caller's result set; everything else comes
	        	// from a fresh query, and rs is not advanced.
	        	this.di = rs.getInt("di");
	        	getScaling("D.di="+this.di);
        	} catch(Exception e) {
	        	throw new AcnetException("",e);
        	}
	    }
	    
      
/** 
 *Constructor that loads the scaling data for the given device. The PDB device must be 
 * a BasicStatus type or an exception is thrown.
 * 
 * @param name A string name the requested status data
 */ 
    public BasicStatusScaling(String name) throws AcnetException {
        try {
        	this.name = name;
        	// The key is trimmed and quoted before going into the condition. Since di is still -1,
        	// the first returned row replaces name with the database spelling.
        	getScaling("D.name="+DbServer.PQLQuote(name.trim()));
    	} catch(Exception e) {
        	throw new AcnetException("",e);
    	}
    }

 			/** 
	 *Constructor that loads the scaling data for the given device. The PDB device must be 
	 * a BasicStatus type or an exception is thrown.
	 * 
	 * @param di An int with the Digital status data device di
	 */ 
    public BasicStatusScaling(int di) throws AcnetException {
        try {
        	this.di = di;
    		// name is still null here, so the first returned row fills in name, flags and length.
    		getScaling("D.di="+di);
    	} catch(Exception e) {
        	throw new AcnetException("",e);
    	}
    }
    
    
/**
 * Build up the attribute table for status scaling and
 * additional miscellaneous values from the PDB. This scaling 
 * info is biased to the Basic Status Scaling device type.
 * 
 * @param query The condition selecting the device
 */        
    private void getScaling(String query) throws SQLException {
        ResultSet  r = null;
        
        // The order_number bound keeps every returned row inside the attributes array.
        String sql = "SELECT D.flags,D.name,D.di,L.length,S.mask_value,S.match_value,S.invert_flag,S.order_number,S.short_name,S.long_name," +
        		"S.true_string,S.true_color,S.true_char,S.false_string,S.false_color,S.false_char " +
        		"FROM accdb.device D,accdb.scaling_length L,accdb.basic_status_scaling S " +
        		"WHERE " + query + " AND L.di=D.di AND L.pi=33" +
        		" AND  S.di=D.di AND  order_number<"+attributes.length;
        
 		// Cleared before each query so a reload never keeps attributes from an earlier device.
 		Arrays.fill(attributes, Undefined);
  
            r = DbServer.getDbServer("adbs").executeQuery(sql);
            
            while(r.next() ) {
            	Attribute a= new Attribute();
            	// Device-wide fields are taken from the first row only; after it both name and di
            	// are set.
            	if( name == null || di == -1 ) {
            		deviceFlags = r.getInt("flags");
            		name = r.getString("name").trim();
            		di = r.getInt("di");
           			length = r.getInt("length");
            	}
               	a.mask = r.getLong("mask_value");
            	a.matchValue = r.getLong("match_value");
            	a.invert = r.getBoolean("invert_flag");
            	// getString gives null for an SQL NULL, and trim then throws. The constructors
            	// wrap that in an AcnetException.
            	a.shortName = r.getString("short_name").trim();
            	a.longName = r.getString("long_name").trim();
            	a.match.text = r.getString("true_string").trim();
            	// Display characters are not trimmed, so their spacing is kept as stored.
            	a.match.ch = r.getString("true_char");
            	a.match.color = r.getInt("true_color");
            	a.nomatch.text = r.getString("false_string").trim();
            	a.nomatch.ch = r.getString("false_char");
            	a.nomatch.color = r.getInt("false_color");

            	
              	attributes[r.getInt("order_number")] = a;
            	
            	if(classBugs) System.out.printf("%3d %-10s %-10s %04x %04x (%s%s)\n",
            			r.getInt("order_number"),
            			a.shortName, a.longName,
            			a.mask, a.matchValue, a.match.ch, a.nomatch.ch);
            }
            
        // maxAttr is 0 only when neither key was known. If a key was given but no rows matched, it
        // becomes 5, with every slot still the sentinel.
        if( name == null  &&  di == -1 ) {
        	maxAttr = 0;
        } else {
        	maxAttr = STANDARD_ATTR_COUNT;
        for(int i=0; i< attributes.length; i++)  {
        	if(  attributes[i] != Undefined && i >= maxAttr  )   maxAttr = i+1;
        }
        }
        r.close();
    }

    
/**
 * Convert the given raw data into an array of booleans, one for
 * each of the maxAttr known attributes.
 * 
 * @param value The status value.
 * @return A bit field of scaled boolean bit values.
 */
    private boolean[] getState(int value) {
        boolean[] ret = new boolean[maxAttr];
        for(int i=0; i<ret.length; i++) ret[i] = getState(value,i);
        return ret;
    } 
    
    
    /**
     * Return the boolean state for the requested attribute for the input
     * raw value: the masked (and, if the attribute is inverted, complemented)
     * data is compared with the attribute's match value.
     * 
     */
    private boolean getState(final int value, final int stateIndex) {
        final Attribute sta = attributes[stateIndex];
        // Bits beyond the device length are dropped before matching; with length 1, value 0x1234
        // becomes 0x34.
        int data = value & inputMasks[length];
        
        // Inversion flips all 32 bits after length masking, so the bits above the length become
        // ones. For example, length 1, value 0x01 gives 0xfffffffe, which matches mask 0x01 with
        // match 0.
        if( sta.invert ) data ^= 0xffffffff;
        if( classBugs ) System.out.println("scale " + stateIndex + ": " + data + " " + (data & sta.mask) + " == " + sta.matchValue);
        // data is sign-extended to long before the AND, so matchValue must lie within the mask; a
        // match value with bits outside the mask can never match.
        return (data & sta.mask) == sta.matchValue;
    }
    
    /**
     * Get the definition term for the given state.
     * 
     * @param state The boolean state of the digital value event.
     * @param stateIndex The bit postion of interest in the status field.
     * @return A readable string.
     */
    private String getStateText(final boolean state, final int stateIndex) {
        // Uses the state already computed by the caller instead of evaluating it again.
        return state ? attributes[stateIndex].match.text : attributes[stateIndex].nomatch.text;
    }
    
        /**
     * Get the definition term for the given state.
     * 
     * @param value The short basic status value.
     * @param stateIndex The bit postion of interest in the status field.
     * @return A readable string.
     */
    private String getStateText(int value, int stateIndex) {
        return getState(value,stateIndex) ? attributes[stateIndex].match.text : attributes[stateIndex].nomatch.text;
   }

   /**
     * Get the definition char for the given state.
     * 
     * @param state The boolean state of the digital value event.
     * @param stateIndex The bit postion of interest in the status field.
     * @return A readable string.
     */
    private String getStateChar(final boolean state, final int stateIndex) {
        return state ? attributes[stateIndex].match.ch : attributes[stateIndex].nomatch.ch;
    }
    
    private String getStateChar(int value, int stateIndex) {
    	return getState(value,stateIndex) ? attributes[stateIndex].match.ch :  attributes[stateIndex].nomatch.ch;
    }


/**
 * Convert the given short basic status value into a single string of
 * the state texts of all known attributes, separated by spaces.
 * 
 * @param value The short status value.
 * @return Selected status information.
 */
    private String getStateTextString(int value) {
        // Needs maxAttr of at least one. The chop removes only the separator after the last text,
        // giving "A B" rather than "A B ".
        StringBuffer ret = new StringBuffer(256);
        for(int i=0; i<maxAttr; i++) {            
            ret.append(getStateText(value,i) + " ");
        }
        ret.setLength(ret.length()-1); // chop the extra space
        return ret.toString();
    }
    
    private String getStateCharString(int value) {
        // One character per attribute, in order-number order, with no separator; toString,
        // scale(int) and getStatusString all return this string.
        StringBuffer ret = new StringBuffer(256);
        for(int i=0; i<maxAttr; i++) {
            ret.append(getStateChar(value,i));
        }
        return ret.toString();
    }


///////////////////////////////////////////////////////////  
// Inherited methods from Scaler...
///////////////////////////////////////////////////////////
     /**  Convert the given raw data into an Object.
     
     @param rawData The equipment accdb raw data in byte ordering [msb ... lsb].
     @param off The start of the data offset in the byte buffer 
     @param len The length of the data in the byte array
     @return An instance of this scaling objects type for the given raw data....
     
     * @throws AcnetException
     * @see gov.velvetro.controls.daq.scaling.Scaler#scale(byte[], int, int)
     */    
     
    public Object scale(byte[] rawData, int off, int len) throws AcnetException {
        // Returns a BasicStatus holding the raw int; the character string from scale(value) is
        // discarded.
        int value = OpenAccessClientData.getRawIntNotSignExtended(rawData,off,len);
        scale(value);
        return new BasicStatus(value);
    }
    
    /**
     * Unscaling is not supported for basic status values.
     * 
     * @param val The value to unscale.
     * @param arrayInd The array index of the data.
     * @return Never returns.
     * @throws AcnetException Always.
     */
    
    public byte[] unscaleRaw(Object val, int arrayInd) throws AcnetException {
        throw new AcnetException("Operation not supported for this class.");
    }
    
    public int unscale(Object value) throws AcnetException {
        throw new AcnetException("Operation not supported for this class.");
    }


    /**
     * Returns the character string, unlike the byte-array overload, which returns a BasicStatus.
     */
    public Object scale(int value) {
        return getStateCharString(value);
    }
    

    
    public GenericRMITransferValue scaleToGenericRMITransferValue(byte[] data,int off, int len) throws AcnetException {
        // The cast always holds because scale(byte[],int,int) always returns a BasicStatus.
        return (BasicStatus)scale(data,off,len);
    }
    
    /**
     * Get the string representation for the status field display.
     * 
     * @param value The short status value.
     * @return The state characters of all known attributes.
     */
    public String getStatusString(int value) {
        return getStateCharString(value);
    }

    public String getLabel() {
        // Fixed text for the first five attributes, whatever was loaded.
        return "Pwr Sts Ctrl Pol Ref";
    }
    
    public String[] getLabels() {
    	// TODO: This is the old hardcoded definition of the first 5 attributes of the
    	// basic status. It needs to be generalized so that the GUI can display all
    	// available attributes.
    	return new String[] { "Pwr ", "Sts ", "Ctrl ", "Pol ", "Ref " };
    }
    
/**
   * Return an array of mask values for each of the status subfields.
   * 
   * @return The int mask value for each status bit label set.
   */
  public int[] getMasks() {
	  final int[] ret = new int[maxAttr];
	  // Narrowed to int, so mask bits above 31 are dropped.
	  for(int i=0; i<ret.length;i++) ret[i] = (int)attributes[i].mask;
	  return ret;
	  }
  
    
/**
   * Return an array of status bits defined arrays.
   * 
   * @return True, the state is defined.
   */
  public boolean[] getDefined() { 
	  final boolean[] ret = new boolean[maxAttr];;
	  // Identity test against the sentinel; loaded attributes are always distinct instances.
	  for(int i=0; i<ret.length;i++) ret[i] = attributes[i] != Undefined;
    	return ret;
  }
  
/**
   * Return the inversion flag of each attribute.
   * 
   * @return True for each attribute whose data is inverted before matching.
   */
  public  boolean[] getInverted() {
	  final boolean[] ret  = new boolean[maxAttr];;
	  for(int i=0; i<ret.length;i++) ret[i] = attributes[i].invert;
    	return ret;
  }
  
  /**
   * Return the obsolete device state.
   * 
   * @return True if the device is flagged obsolete.
   */
  public boolean obsoleteDevice() {return (deviceFlags & 0x40) != 0;}
  
  /**
   * Return the deleted device state.
   * 
   * @return True if the device is flagged deleted.
   */
  public boolean deletedDevice() {return (deviceFlags & 0x80) != 0; }
  
/**
   * Return the inverted state of the given attribute.
   * 
   * @return True if the attribute is inverted.
   */
  public boolean invertedAttribute(int attrInd) {
	  final Attribute sta = attributes[attrInd];
	  // Empty slots normally hold the sentinel rather than null, and both report false. An index
	  // outside 0..31 throws.
	  return (sta != null ?  sta.invert  : false);
  }
  
  /**
   * Return status data length value.
   * 
   * @return The data length used for this requested key
   */
  public int getInputDataLength() {
	  return length;
  }
 
 /////////////////////////////////////////////////  
 // State check methods returning the boolean state 
 // of the Requested status data value.
 /////////////////////////////////////////////////

    
  /**
   * Get the string status text for the provided status value.
   * 
   * @param value If the state value.
   * @param stateTextBuffer Receives the state text of each attribute, if not null.
   * @return The boolean state of the provided value.
   */
  public boolean[] state(int value,String[] stateTextBuffer) {
      // If stateTextBuffer is shorter than maxAttr, only its leading entries are filled; entries
      // past maxAttr are left untouched.
      boolean[] newState = new boolean[maxAttr];
      for(int i=0; i < maxAttr; i++) {
          newState[i] = getState(value,i);
          if(stateTextBuffer != null &&
          		i < stateTextBuffer.length) stateTextBuffer[i] = getStateText(newState[i],i);
      }
      return newState;
  }
  
    
  /**
   * Get the boolean status value for provided status value
   * and bit position.
   * 
   * @param value The status data value.
   * @param stateIndex The attribute index.
   * @return The selected boolean state.
   */
  public boolean state(int value, int stateIndex) {
      return getState(value,stateIndex);
  }
  
  /**
   * Get the string status text for the given value.
   * 
   * @param value The status data value.
   * @param stateIndex The attribute index.
   * @return The state text of the attribute.
   */
  public String stateText(int value, int stateIndex)  {
      return getStateText(value,stateIndex);
  }
  
  /**
   * Get the Character status value for provided status event
   * and bit position. 
   * 
   * @param value The status data value.
   * @param stateIndex The attribute index.
   * @return The state character of the attribute.
   */
  public String stateChar(int value, int stateIndex) {
      return getStateChar(value,stateIndex);
  }
  
  /**
   * Get the Short name for the given attribute.
   * 
   * @param stateIndex The index of the requested attribute.
   * @return Its short name
   *  
   */
  public String shortName(int stateIndex) {
	  return attributes[stateIndex].shortName;
  }
  
  /**
   * Get the Long name for the given attribute.
   * 
   * @param stateIndex The index of the requested attribute.
   * @return Its long name
   *  
   */
  public String longName(int stateIndex) {
	  return attributes[stateIndex].longName;
  }

  /**
   *   The number of known attributes.
   */
  public int attributeCount() {
	  return maxAttr;
  }
  
  
  /**
   * Return the state of the On/Off (On) state bit for the given value.
   * 
   * @param value The status data integer value.
   * @return True if the attribute matches.
   */
  public boolean isOn(int value) {return getState(value,ON);}
  
  
  /**
   * Return the state of the Ready (Ready) state bit for the given value.
   * 
   * @param value The status data integer value.
   * @return True if the attribute matches.
   */
  public boolean isReady(int value) {return getState(value,READY);}
  
  /**
   * Return the state of the Remote (Remote) state bit for the given value.
   * 
   * @param value The status data integer value.
   * @return True if the attribute matches.
   */
  public boolean isRemote(int value) {return getState(value,REMOTE);}
  
  /**
   * Return the state of the Polarity (Polarity) state bit for the given value.
   * 
   * @param value The status data integer value.
   * @return True if the attribute matches.
   */
  public boolean isPositive(int value) {return getState(value,POSITIVE);}
  
  /**
   * Return the state of the Control Model (Ramp) state bit for the given value.
   * 
   * @param value The status data integer value.
   * @return True if the attribute matches.
   */
  public boolean isRamp(int value) {return getState(value,RAMP);}
  
  /*
   * ///////////////////////////////////////////////  
   * // Various utility parts
   * ///////////////////////////////////////////////
   */
  
  /**
   * Get a string summary of the scaler object.
   * 
   * @return A string describing the basic scaling attributes
   */
  public String toString() {
	  return "Basic status scaling: "+((name != null)? name : di)+" "+maxAttr+" attributes";
  }                   
                         
  
  /**
   * Get the sql text to match the requested PDB fields. This
   * routine needs to be called by the statics list builder
   * method. Everything needs a deviceIndex so this is a safe default.
   * 
   * @param tbName A name to use for the table query mapping alias
   * @return The select fields requested.
   */
 public static String getPDBSelectSql(String tbName) {
      // Exactly one column is selected; this must agree with getPDBResultSetCount.
      return  tbName+".di"    ;
 }      
  
  /**
   * Get the number of result set fields returned by the above select.
   * 
   * @return The number of database columns that need to be cycled.
   */
  static public int getPDBResultSetCount() {
      // Must equal the number of columns produced by getPDBSelectSql.
      return 1;
  }
  				
  /**
   * Get the status characters matrix for this object.
   * 
   * @return The char vlues used to present the text.
   */
  public  String[][] getPdbChars() {
      final String[][] ret = new String[maxAttr][2];
      for(int i=0; i<maxAttr; i++) {
          // Column 0 holds the no-match character and column 1 the match character, so index it
          // with state ? 1 : 0.
          ret[i] = new String[] {attributes[i].nomatch.ch, attributes[i].match.ch};
      }
      return ret;
  }
  
  /**
   * Get the status colors matrix for this object.
   * 
   * @return The colors used to present the states.
   */
  public  Color[][] getPdbColor() {
	  final Color[][] ret = new Color[maxAttr][2];	
	  for(int i=0; i<maxAttr; i++) {
		  // Same layout as getPdbChars: no-match color first, match color second.
		  ret[i] = new Color[] {acnetColorToJava(attributes[i].nomatch.color), acnetColorToJava(attributes[i].match.color)};
	  }
	  return ret;
  }
  
    public void setDiPi(int di, int pi) {} // empty because control parts aren't needed/// 
    public static void setClassBugs(boolean doit) {classBugs  = doit;}
    public static boolean isClassBugs() {return classBugs;}
    
	 private static int testData(String input) throws Exception {
		 if (input.startsWith("0x")) {
			 // Only a lowercase "0x" prefix is read as hex. parseInt rejects values above
			 // 0x7fffffff, e.g. 0xffffffff.
			 return Integer.parseInt(input.substring(2), 16);
		 } else {
			 return Integer.parseInt(input);
		 }
		 
	 }
	 
	 private static BasicStatusScaling testScaling(String scalingKey) throws Exception {
		 try {
			// A numeric key is taken as a di. Any failure, including a failed lookup by di, falls
			// back to a lookup by name.
			int di = Integer.parseInt(scalingKey);
			return new BasicStatusScaling(di);
		 } catch (Exception ignore) {
			 
			 return new BasicStatusScaling(scalingKey);
		 }
	 }

    public static void main(String[] argv) throws Exception {
    	// Turns on the row trace in getScaling and the per-attribute matching trace.
    	classBugs = true;
    	BasicStatusScaling bss = testScaling(argv[0]);
    	int input = testData(argv[1]);
    	boolean[] d = bss.getDefined();
    	
    	String[] shortNames = new String[d.length];
    	String[] asString = new String[d.length];
    	
    	// getDefined has maxAttr entries, so this visits every known attribute, including
    	// undefined slots below maxAttr.
    	for (int i=0; i < d.length; i++) {
    		shortNames[i] = bss.shortName(i);
    		asString[i] = bss.stateText(input, i);
    		System.out.println(shortNames[i] + ": " + asString[i]);
    	}
    }
}
