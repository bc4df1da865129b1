package gov.velvetro.controls.tools.acl;

/**
 * <code>ReadingValue</code> is the base class for storing double or integer
 * values that represent a reading.  It also provides for storage of the units
 * associated with the reading value.
 * <p>
 * @see Device
 * @see DoubleValue
 * @see IntegerValue
 */
class ReadingValue extends DeviceValue {

    private static final long serialVersionUID = 1L;

	/**
	 * The single-value form does not set isArray; only the array form copies it from the wrapped
	 * value.
	 */
	public ReadingValue(Token token, double value, ErrorValue errorValue) {
		super(token, errorValue);
		this.value = new DoubleValue(token, value);
    }

	public ReadingValue(Token token, double[] value, ErrorValue errorValue) {
		super(token, errorValue);
		this.value = new DoubleValue(token, value);
		isArray = this.value.isArray;
    }

    public int size() {
    	return value.size();
    }
    
    /**
     * ReadCommand.execute matches this type code to route the value to outputReading.
     */
    public int dataType() {
    	return 9;
    }
    
    /**
	 * Returns the value of this value at the given index as the type
	 * <code>Value</code>.
	 * 
	 * @param index
	 *            The index of the element whose value is to be returned.
	 * @return The given value as an object of type <code>Value</code>.
	 */
	public Value getValue(int index) throws ArrayIndexOutOfBoundsException {
		// Every accessor and operator forwards to the wrapped DoubleValue held in value.
		return value.getValue(index);
	}

	/**
     * Returns the value of this value at the given index as a <code>int</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>int</code>.
     */
    public int intValue(int index) throws RuntimeException {
	return value.intValue(index);
    }
    
    /**
     * Returns the value of this value at the given index as a <code>float</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>float</code>.
     */
    float floatValue(int index) throws RuntimeException {
	return value.floatValue(index);
    }
    
    /**
     * Returns the value of this value at the given index as a <code>double</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>double</code>.
     */
    public double doubleValue(int index) throws RuntimeException {
	return value.doubleValue(index);
    }

    /**
     * Returns the value of this value at the given index as a <code>boolean</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>boolean</code>.
     */
    public boolean booleanValue(int index) throws RuntimeException {
	return value.booleanValue(index);
    }

    /**
     * Returns the value of this value at the given index as a <code>String</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>String</code>.
     */
	public String stringValue(int index) throws RuntimeException {
		return value.stringValue(index);
	}
	
	public Value add(Value value2) throws RuntimeException, InvalidOpException {
		return value.add(value2);
	}

	public Value subtract(Value value2) throws RuntimeException, InvalidOpException {
		return value.subtract(value2);
	}

	public Value multiply(Value value2) throws RuntimeException, InvalidOpException {
		return value.multiply(value2);
	}

	public Value divide(Value value2) throws RuntimeException, InvalidOpException {
		return value.divide(value2);
	}

	/**
	 * This takes a Value, so it overloads Object.equals and does not override it; hash-based
	 * collections do not use it.
	 */
	public Value equals(Value value2) throws RuntimeException, InvalidOpException {
		return value.equals(value2);
	}
	
	public Value greaterThan(Value value2) throws RuntimeException, InvalidOpException {
		return value.greaterThan(value2);
	}
	
	public Value greaterThanOrEqual(Value value2) throws RuntimeException, InvalidOpException {
		return value.greaterThanOrEqual(value2);
	}

	public Value lessThan(Value value2) throws RuntimeException, InvalidOpException {
		return value.lessThan(value2);
	}

	public Value lessThanOrEqual(Value value2) throws RuntimeException, InvalidOpException {
		return value.lessThanOrEqual(value2);
	}

}
