package gov.velvetro.controls.tools.acl;

import java.util.Hashtable;

/**
 * Base for device results that carry either an error or a table of named boolean states. The ACL
 * is-test looks up a status name in that table. objectValue defers to an attached numeric value
 * when one is set.
 */
public abstract class DeviceValue extends Value {
	ErrorValue errorValue;
	/**
	 * Filled by subclass constructors; stays empty when they get no scaling or status data.
	 */
	Hashtable<String, BooleanValue> state = new Hashtable<String, BooleanValue>();
	DoubleValue value; // associate a numeric value with this device

	String deviceName;

	int length, defaultDataLength;
	boolean shortFormat = true;
	boolean decimalFormat = true;
	String units;

	public DeviceValue(Token token, ErrorValue errorValue) {
		super(token);
		this.errorValue = errorValue;
	}

	/**
	 * The error is moved to the new token too, so error reports point at the same source position.
	 */
	public void setToken(Token t) {
		super.setToken(t);
        
        if (errorValue != null)
            errorValue.setToken(t);
	}

	public int size() {
		return 1;
	}

    /**
     * Checks in order: a stored error raises a RuntimeException with its text; an empty table
     * raises InvalidOpException; an unknown name raises a RuntimeException at the status token.
     */
    public Value is(Value status) throws RuntimeException, InvalidOpException {
        if (errorValue != null)
            throw new RuntimeException(token.text + " - " +
                    errorValue.stringValue(), token);

        if (state.isEmpty())
            throw new InvalidOpException();
            
        Value tmp = state.get(status.token.text);
        
        if (tmp != null)
            return tmp;
        else
            throw new RuntimeException("'" + status.token.text +
                    "' not valid for " +  token.text, status.token);
    
    }

    public Object objectValue(int e) throws RuntimeException {
        if (value != null)
            return value.objectValue(e);
                // return DoubleValue.objectValue for this index
        else
            return super.objectValue(e);

    }

    /**
     * Unlike is(Value), this ignores errorValue and returns false both for an unknown name and for
     * an empty table.
     */
    public boolean is(String statusName) throws RuntimeException {
		Value value = (Value) state.get(statusName);

		if (value != null)
			return value.booleanValue();
		else
			return false;
	}

	public ErrorValue getErrorValue() {
        return errorValue;
    }

}
