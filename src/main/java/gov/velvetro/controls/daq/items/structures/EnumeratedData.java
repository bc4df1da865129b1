/*
 * Holds an enumerated type's value codes and their text labels along with a current value, and
 * renders that value as its label. Each construction registers the instance in two static maps:
 * one keeps the first instance per enumeratedId as a template, the other keys each instance by a
 * counter-issued number that becomes its dataTypeId and base id. getByEnumeratedId builds a fresh
 * copy of a template, which registers again under a new number, while getByRegisteredId looks an
 * instance up by that number. The registry is created on first construction and shared by all
 * instances.
 */
package gov.velvetro.controls.daq.items.structures;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

@SuppressWarnings("unused")
public class EnumeratedData extends ValueData  implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Static switch that turns on console tracing in the constructor and getByEnumeratedId; set
   * through setClassBugs.
   */
  private static transient boolean classBugs = false;
  /**
   * Registration counter; it is incremented before use, so issued numbers start at 1001.
   */
  private static transient int registerId = 1000;
  /**
   * Both maps stay null until the first constructor call creates them in registerEnumerated.
   */
  private static transient HashMap<Integer,EnumeratedData> enumeratedDataByEnumeratedId = null;
  private static transient HashMap<Integer,EnumeratedData> enumeratedDataByRegisteredId = null;
  
	int  enumeratedId;
	int  userDataType;
	int  numValues;
	int[] values;
	String[] text;
	
	boolean enumModified;
	boolean editCanceled;
	int     dataTypeId;
	/**
	 * Current code, 0 for each new instance; toTerseString looks it up in values.
	 */
	int     enumeratedValue;

	public EnumeratedData(
			int  enumeratedId,
			int  userDataType,
			int  numValues,
			int[] values,
			String[] text,
			boolean enumModified,
			boolean editCanceled,
			int     dataTypeId) {
		// The base class first receives the caller's dataTypeId and id 0; the id is replaced below
		// once the registered number is known.
		super(dataTypeId, 0 /*id*/);
		this.enumeratedId = enumeratedId;
		this.userDataType = userDataType;
		this.numValues    = numValues;
		this.values       = values;
		this.text         = text;
		this.enumModified = enumModified;
		this.editCanceled = editCanceled;
		this.dataTypeId   = dataTypeId;
		// The caller's dataTypeId is discarded here: the registered number, such as 1001 for the
		// first instance, becomes the type id, and setId below makes it the base id too.
		this.dataTypeId = registerEnumerated();
		this.enumeratedValue = 0;
		this.setId(this.dataTypeId);
		
		if (classBugs) System.out.println(this);
	}
	
	public int getEnumeratedValue() {
    return enumeratedValue;
  }

  public void setEnumeratedValue(int enumeratedValue) {
    this.enumeratedValue = enumeratedValue;
  }

  /**
   * Keeps the first instance seen for each enumeratedId as the template for getByEnumeratedId, and
   * every instance under the counter. The counter is incremented first, and the entry is stored
   * under the incremented value, which is returned. For example, the first call stores under
   * 1001 and returns 1001.
   */
  private int registerEnumerated() {
	  if (EnumeratedData.enumeratedDataByEnumeratedId == null) {
	    EnumeratedData.enumeratedDataByEnumeratedId = new HashMap<Integer,EnumeratedData>();
	    EnumeratedData.enumeratedDataByRegisteredId = new HashMap<Integer,EnumeratedData>();
	  }
	  // if we haven't seen this enumeratedId, then remember them
	  // so the first use can be found
	  
	  if (EnumeratedData.enumeratedDataByEnumeratedId.get(this.enumeratedId) == null) {
	    EnumeratedData.enumeratedDataByEnumeratedId.put(this.enumeratedId, this);
	  }
	  // remember this use
	  EnumeratedData.enumeratedDataByRegisteredId.put(++EnumeratedData.registerId, this);
	  return EnumeratedData.registerId;
	}

  protected static EnumeratedData getByEnumeratedId(int id) {
	  EnumeratedData enumeratedData = null;
	  
	  if (EnumeratedData.enumeratedDataByEnumeratedId != null) {
	    enumeratedData = EnumeratedData.enumeratedDataByEnumeratedId.get(id);
	    if (classBugs) System.out.println("EnumeratedData, getByEnumeratedId, id: " + id + ", found: " + enumeratedData);
	    // The copy shares the template's values and text arrays, and its dataTypeId of 0 is
	    // replaced by a new registered number.
	    if (enumeratedData != null) {
	    	// create a new object which has the same info/values
	    	// by passing false for enumModified and editCanceled
	      enumeratedData = new EnumeratedData(
	          enumeratedData.enumeratedId,
	          enumeratedData.userDataType,
	          enumeratedData.numValues,
	          enumeratedData.values,
	          enumeratedData.text,
	          false,
	          false,
	          0);
	    }
	  }

	  if (classBugs) System.out.println("EnumeratedData, getByEnumeratedId, id: " + id + ", returning: " + enumeratedData);
	  return enumeratedData;
	}

	/**
	 * Requires at least one constructed instance, since this map is only created during
	 * registration.
	 */
	protected static EnumeratedData getByRegisteredId(int id) {
	  return EnumeratedData.enumeratedDataByRegisteredId.get(id);
	}

	public int getEnumeratedId() {
		return enumeratedId;
	}

	public void setEnumeratedId(int enumeratedId) {
		this.enumeratedId = enumeratedId;
	}

	public int getUserDataType() {
		return userDataType;
	}

	public void setUserDataType(int userDataType) {
		this.userDataType = userDataType;
	}

	public int getNumValues() {
		return numValues;
	}

	public void setNumValues(int numValues) {
		this.numValues = numValues;
	}

	public int[] getValues() {
		return values;
	}

	public void setValues(int[] values) {
		this.values = values;
	}

	public String[] getText() {
		return text;
	}

	public void setText(String[] text) {
		this.text = text;
	}

	public boolean isEnumModified() {
		return enumModified;
	}

	public void setEnumModified(boolean enumModified) {
		this.enumModified = enumModified;
	}

	public boolean isEditCanceled() {
		return editCanceled;
	}

	public void setEditCanceled(boolean editCanceled) {
		this.editCanceled = editCanceled;
	}

	public int getDataTypeId() {
		return dataTypeId;
	}

	public void setDataTypeId(int dataTypeId) {
		this.dataTypeId = dataTypeId;
	}

	@Override
	public String toTerseString() {
	  try {
	    // Scans the first numValues codes; for values {0, 1} with text {"OFF", "ON"} and
	    // enumeratedValue 1, this returns "ON".
	    for (int i = 0; i < this.numValues; i++) {
	      if (this.values[i] == this.enumeratedValue) {
	        return this.text[i];
	      }
	    }
	    // No code matched, so the value in hex and the full field dump are returned instead of a
	    // label.
	    return "EnumeratedData, toTerseString, unknown enumeratedValue 0x: " + Integer.toHexString(this.enumeratedValue) + "\r\n" + this;
	  } catch (Exception e) {
      String text = "EnumeratedData, toTerseString, enumeratedValue 0x: " + Integer.toHexString(this.enumeratedValue) + e.toString() + "\r\n" + this;
      System.out.println(text);
      return text;
	  }
	}

  @Override
  public String toString() {
    // enumeratedValue is not part of this dump.
    return "EnumeratedData [dataTypeId=" + dataTypeId + ", editCanceled="
        + editCanceled + ", enumModified=" + enumModified + ", enumeratedId="
        + enumeratedId + ", numValues=" + numValues + ", text="
        + Arrays.toString(text) + ", userDataType=" + userDataType
        + ", values=" + Arrays.toString(values) + "]";
  }

  /**
   * @param classBugs the classBugs to set
   */
  public static void setClassBugs(boolean classBugs) {
    EnumeratedData.classBugs = classBugs;
  }

  /**
   * @return the classBugs
   */
  public static boolean isClassBugs() {
    return classBugs;
  }

}
