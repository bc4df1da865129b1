package gov.velvetro.controls.tools.acl;

/**
 * <code>NumberValue</code> is the base class for subclasses representing
 *  integer and floating point values.
 * <p>
 * @see DoubleValue
 * @see IntegerValue
 */
abstract class NumberValue extends Value {

    Number[] values;
    boolean formatted = false;
    boolean shortFormat;
    boolean decimalFormat;

    /**
     * Leaves values unset; a subclass must fill the array before size or any accessor is used.
     */
    NumberValue(Token token) {
	super(token);
    }

    /**
     * Makes a one-element copy of element index of valueObj. The copy is always marked formatted,
     * even when the source was not, so its stringValue goes through FormattedNumber.
     */
    NumberValue(NumberValue valueObj, int index) {
	super(valueObj.token);
	this.setFormatting(valueObj.shortFormat, valueObj.decimalFormat);
	values = new Number[]{valueObj.values[index]};
    }

    public NumberValue(Token token, int size, Value[] values) throws RuntimeException {
	super(token, size, values);
    }

    public int size() {
	return values.length;
    }

    /**
     * Sets the number of elements in the value.  Existing elements are kept,
     * added elements are set to the uninitialized value.
     *
     * @param newSize  The new size of the value.
     * @see #setUninitializedValue
     */
    public void resize(int newSize) throws RuntimeException {
	// Growing keeps the existing elements and fills the new slots with the uninitialized value.
	// Shrinking drops the trailing elements. For example, resizing from 3 to 5 keeps 0..2 and
	// initializes 3 and 4.
	Number[] oldValues = values;
	values = new Number[newSize];
	for (int i = 0; i < newSize; i++) {
	    if (i < oldValues.length) {
		values[i] = oldValues[i];
	    } else {
		// This runs after values already points at the new array, so setUninitializedValue writes
		// into the resized storage.
		setUninitializedValue(i);
	    }
	}
    }
	
    /**
     * Returns the value of this value at the given index as an <code>int</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as an <code>int</code>.
     */
    public int intValue(int index) {
	return values[index].intValue();
    }
    
    /**
     * Returns the value of this value at the given index as a <code>float</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>float</code>.
     */
    public float floatValue(int index) {
	return values[index].floatValue();
    }
    
    /**
     * Returns the value of this value at the given index as a <code>double</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>double</code>.
     */
    public double doubleValue(int index) {
	return values[index].doubleValue();
    }

    /**
     * Returns the value of this value at the given index as a <code>boolean</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>boolean</code>.
     */
    public boolean booleanValue(int index) {
	// Only strictly positive numbers are true; zero, negatives and NaN are false.
	return values[index].doubleValue() > 0.0;
    }

    /**
     * Returns the value of this value at the given index as a <code>String</code>.
     * 
     * @param index  The index of the element whose value is to be returned.
     * @return  The given value as a <code>String</code>.
     */
    public String stringValue(int index) throws RuntimeException {
	// Once setFormatting has been called, the width is 5 for the short format and 10 otherwise.
	// Unformatted values use Number.toString.
	if (formatted) {
	    return FormattedNumber.getFormattedValue(values[index].doubleValue(), shortFormat ? 5 : 10, !decimalFormat);
	}
	return values[index].toString();
    }

    /**
     * Returns this value at the given index as the type <code>Object</code>.
     *
     * @param index  The index of the element whose value is to be returned.
     * @return The given value as an object of type <code>Object</code>.
     */
    public Object objectValue(int index) {
	return values[index];
    }

    /**
     * Calling this always turns formatting on; no method shown here turns it off again.
     */
    public void setFormatting(boolean shortFormat, boolean decimalFormat) {
	this.shortFormat   = shortFormat;
	this.decimalFormat = decimalFormat;
	this.formatted     = true;
    }
}
