/*
 * Immutable key that names one device property element by device, property and array index, with
 * an optional control index and device name. Equality and hashing use only the first three, so
 * tags built with different constructors can still be equal.
 */
package gov.velvetro.controls.applications.jpp.acquire;

/**
 * Class defines a data tag.
 */

public class DataTag {

  /** Property indices; they equal the DeviceItem mode numbers. */
  public static final int PI_ALARM = 1;
  public static final int PI_CTRL = 3;
  public static final int PI_STAT = 4;
  public static final int PI_RDB = 12;
  public static final int PI_SBK = 13;

  private final int di,pi,ai,ci;
  private final String deviceName;  
  
  public DataTag (int di,int pi,int ai) {
  	 this.di = di;
  	 this.pi = pi;
  	 this.ai = ai;
  	 // -1 marks a tag with no control index, as getCi documents.
  	 this.ci = -1;
  	 deviceName = null;
  }

  public DataTag (int di,int pi,int ai,String deviceName) {
  	 this.di = di;
  	 this.pi = pi;
  	 this.ai = ai;
  	 this.ci = -1;
  	 this.deviceName = deviceName;
  }

  public DataTag (int di,int pi,int ai,int ci) {
  	 this.di = di;
  	 this.pi = pi;
  	 this.ai = ai;
  	 this.ci = ci;
  	 deviceName = null;
  }

  /**
	 * @return device index
   */
	
	public int getDi () {
		return di;
	}

  /**
	 * @return parameter index
   */
	
	public int getPi () {
		return pi;
	}

  /**
	 * @return array index
   */
	
	public int getAi () {
		return ai;
	}

  /**
	 * @return control index or -1
   */
	
	public int getCi () {
		return ci;
	}

//
// Object methods
//
	
	public int hashCode () {
		// Because & binds tighter than ^ and the mask sign-extends to all ones, the result is ai ^
		// (di<<8) ^ (ai<<2); pi does not enter. For di=1 and ai=2 the hash is 2^256^8 = 266. Tags
		// that differ only in pi share a hash, and equals still tells them apart.
		return (int)((long)ai ^ ((long)di<<8) ^ ((long)ai<<2) & ((long)(0xFFFFFFFF)));
	}
	
	public boolean equals (Object o) {
		// ci and deviceName are ignored, so two tags with the same di, pi and ai are equal
		// whatever their control index or name.
		return ((o instanceof DataTag) && (di==((DataTag)o).di) & (ai==((DataTag)o).ai) && (pi==((DataTag)o).pi));
	}
	
	public String toString () {
		return "{di=" + di + ";pi=" + pi + ";ai=" + ai +"}";
	}
	
	public String getDeviceName () {
		return deviceName;
	}
	

}
