/*
 * Numeric value backed by an array of Double. The scalar constructors store a one-element array,
 * and the double[] constructor stores a copy and marks the value as an array. getValue wraps one
 * element through the index-copy constructor. Arithmetic and comparisons take doubleValue() of
 * both operands and return a new DoubleValue or BooleanValue that carries this value's token.
 */
package gov.velvetro.controls.tools.acl;

class DoubleValue extends NumberValue {
    private static final long serialVersionUID = 1L;

	public DoubleValue(Token t, Double value) {
		super(t);
		this.values = new Double[] { value };
	}

	public DoubleValue(Token t, double value) {
		this(t, new Double(value));
	}

    public DoubleValue(DoubleValue v, int index) {
		super(v, index);
	}

    public DoubleValue(Token t, double value, boolean _shortFormat,
			boolean _decimalFormat) {
		this(t, value);

		setFormatting(_shortFormat, _decimalFormat);
	}

	public DoubleValue(Token t, double[] dArray) {
        super(t);
        
        // A null input becomes an empty array, so the result is an array of length 0 rather than a
        // failure.
        if (dArray == null)
            dArray = new double[0];
        
        values = new Double[dArray.length];
        
		for (int j = 0; j < dArray.length; ++j)
			values[j] = new Double(dArray[j]);

		isArray = true;
	}

	public DoubleValue(Token t, int dataType, Value values[])
			throws RuntimeException {
		super(t, dataType, values);
	}

    /**
     * Elements stay null until setValue or setUninitializedValue fills them; setUninitializedValue
     * stores 0.
     */
    void allocateArray(int length) {
        values = new Double[length];
    }
    
	public int dataType() {
		return 4;
	}

    public Value getValue(int elementNum)
            throws ArrayIndexOutOfBoundsException {
        return new DoubleValue(this, elementNum);
    }

    public void setValue(Value v, int elementNum)
            throws ArrayIndexOutOfBoundsException, RuntimeException {
        // Any Value is converted through doubleValue(); an index past the allocated length throws
        // ArrayIndexOutOfBoundsException.
        values[elementNum] = new Double(v.doubleValue());
    }

    public void setUninitializedValue(int elementNum)
            throws ArrayIndexOutOfBoundsException {
        values[elementNum] = new Double(0);
    }

    public Value add(Value v2) throws RuntimeException {
        return new DoubleValue(token, doubleValue() + v2.doubleValue());
    }

    public Value subtract(Value v2) throws RuntimeException {
        return new DoubleValue(token, doubleValue() - v2.doubleValue());

    }

    public Value multiply(Value v2) throws RuntimeException {
        return new DoubleValue(token, doubleValue() * v2.doubleValue());

    }

    /**
     * Floating-point division, so 7 / 2 gives 3.5, and a zero divisor gives Infinity or NaN
     * instead of an exception.
     */
    public Value divide(Value v2) throws RuntimeException {
        return new DoubleValue(token, doubleValue() / v2.doubleValue());

    }

    /**
     * Exact comparison; NaN equals nothing, not even itself.
     */
    public Value equals(Value v2) throws RuntimeException {
        return new BooleanValue(token, doubleValue() == v2.doubleValue());
    }

    /**
     * Every ordering comparison with NaN yields false.
     */
    public Value greaterThan(Value v2) throws RuntimeException {
        return new BooleanValue(token, doubleValue() > v2.doubleValue());
    }

    public Value greaterThanOrEqual(Value v2) throws RuntimeException {
        return new BooleanValue(token, doubleValue() >= v2.doubleValue());
    }

    public Value lessThan(Value v2) throws RuntimeException {
        return new BooleanValue(token, doubleValue() < v2.doubleValue());
    }

    public Value lessThanOrEqual(Value v2) throws RuntimeException {
        return new BooleanValue(token, doubleValue() <= v2.doubleValue());
    }

}
