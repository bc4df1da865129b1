/*
 * Carries a failed acquisition as a Number: either an int status code, whose low eight bits are
 * the facility and remaining signed bits the error number, or a text message stored with code
 * Integer.MIN_VALUE. Every numeric view returns the code.
 */
package gov.velvetro.controls.applications.jpp.acquire;

public class ErrorValue extends Number {
	
	private static final long serialVersionUID = 1L;
	
	private final int       code;
	private final String    text;	
	
	public ErrorValue(int code){
		this.code = code;
		this.text = null;
	}
	
	public ErrorValue(String text){
		this.code = Integer.MIN_VALUE;
		this.text = text;
	}
	
    public double doubleValue() {
        return code;
    }

    public float floatValue() {
        return code;
    }

    public int intValue() {
        return code;
    }

    public long longValue() {
        return code;
    }
    
    public int hashCode(){
        return code;
    }
    
    public int getFacilityCode(){
        return (code & 0x000000FF);
    }

    public int getErrorNumber(){
        // The arithmetic shift keeps the sign, so code -510 gives facility 2 and error number -2.
        return (code >> 8);
    }
    
	public boolean equals(Object o) {
		return o instanceof ErrorValue && ((ErrorValue)o).code == code;
	}

	public String toString(){
	    if (text != null)
	        return text;
	   	return "{" + getFacilityCode() + " " + getErrorNumber() + "}";
	}
	
	public boolean isAltError(){
		return code == -5104;
	}
}
