/*
 * Holds one or more strings as a Value and converts the indexed string on demand with standard
 * parsers. Addition concatenates, while subtraction, multiplication and division read both sides
 * as floats and keep the FloatValue's string form. Comparisons use String.compareTo on both
 * operands' stringValue(), never numeric order.
 */
package gov.velvetro.controls.tools.acl;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

class StringValue extends Value {
	private static final long serialVersionUID = 1L;
	
	String[] values;

	/**
	 * Tried in order by dateValue; adding a pattern here widens the accepted input layouts.
	 */
	static final SimpleDateFormat[] dateFormats =
	{
		new SimpleDateFormat("d-MMM-yyyy H:mm"),
	};
	
	public StringValue(String value) {
		values = new String[] { value };
	}
	
	public StringValue(Token token, String value) {
		super(token);
		values = new String[] { value };
	}
	
	/**
	 * Size 0 makes a scalar of one element. Missing source values become empty strings and extras
	 * beyond size are ignored, e.g. size 3 with one value gives v0, "" and "". A null array counts
	 * as empty.
	 */
	public StringValue(Token token, int size, Value[] values) throws RuntimeException {
		super(token);
		isArray = size > 0;
		if (size == 0) size = 1;
		if (values == null) values = new Value[0];
		this.values = new String[size];
		for (int i = 0; i < size; ++i) {
			this.values[i] = new String(i < values.length ? values[i].stringValue() : "");
		}
	}
	
	@Override
	public void resize(int size) throws RuntimeException {
		String[] oldVals = values;
		values = new String[size];
		for (int i = 0; i < size; ++i) {
			if (i < oldVals.length) values[i] = oldVals[i];
			else setUninitializedValue(i);
		}
	}
	
	@Override
	public int dataType() {
		return 6;
	}
	
	@Override
	public int size() {
		return values.length;
	}
	
	@Override
	public int intValue(int i) throws RuntimeException {
		// Integer.decode accepts hex and octal forms, e.g. 0x1F gives 31 and 010 gives 8; a
		// malformed string throws NumberFormatException unwrapped.
		return Integer.decode(values[i]).intValue();
	}
	
	@Override
	public float floatValue(int i) throws RuntimeException {
		try {
			// Parse failures here are wrapped together with the token, and the message quotes the
			// token's text.
			return Float.valueOf(values[i]).floatValue();
		} catch (Exception e) {
			throw new RuntimeException("Bad number format '" + token.text + "'", token, e);
		}
	}
	
	@Override
	public double doubleValue(int i) throws RuntimeException {
		return Double.valueOf(values[i]).doubleValue();
	}
	
	@Override
	public boolean booleanValue(int i) throws RuntimeException {
		// Only "true", in any case, gives true; every other string, numbers included, gives false
		// without error.
		return Boolean.valueOf(values[i]).booleanValue();
	}
	
	@Override
	public String stringValue(int i) throws RuntimeException {
		return values[i];
	}
	
	@Override
	public Date dateValue(int i) throws RuntimeException {
		// parse(String, ParsePosition) returns null instead of throwing on a mismatch, so the
		// first non-null date wins.
		ParsePosition sp = new ParsePosition(0);
		for (int j = 0; j < dateFormats.length; ++j) {
			try {
				Date d = dateFormats[j].parse(values[i], sp);
				if (d != null) return d;
			} catch (Exception e) {
				// try the next format
			}
		}
		throw new RuntimeException("Bad date format '" + token.text + "'", token);
	}
	
	@Override
	public Object objectValue(int i) {
		return values[i];
	}
	
	@Override
	public Value getValue(int index) throws ArrayIndexOutOfBoundsException {
		// Returns a scalar holding one element, sharing this value's token.
		return new StringValue(token, values[index]);
	}
	
	@Override
	public void setValue(Value value, int index) throws ArrayIndexOutOfBoundsException, RuntimeException {
		values[index] = new String(value.stringValue());
	}
	
	@Override
	public Value add(Value op2) throws RuntimeException {
		
		// E.g. "ab" + "cd" gives "abcd"; the right operand supplies its text through its own
		// stringValue().
		return new StringValue(token, stringValue() + op2.stringValue());
	}
	
	@Override
	public Value subtract(Value op2) throws RuntimeException {
		// A non-numeric string on either side fails during float conversion; the result stays a
		// StringValue.
		FloatValue val = new FloatValue(token, floatValue() - op2.floatValue());
		return new StringValue(token, val.stringValue());
	}
	
	@Override
	public Value multiply(Value op2) throws RuntimeException {
		FloatValue val = new FloatValue(token, floatValue() * op2.floatValue());
		return new StringValue(token, val.stringValue());
	}
	
	@Override
	public Value divide(Value op2) throws RuntimeException {
		FloatValue val = new FloatValue(token, floatValue() / op2.floatValue());
		return new StringValue(token, val.stringValue());
	}
	
	@Override
	public Value equals(Value op2) throws RuntimeException {
		// Character-code order applies, so "10" is less than "9" and "B" less than "a".
		return new BooleanValue(token, stringValue().compareTo(op2.stringValue()) == 0);
	}
	
	@Override
	public Value greaterThan(Value op2) throws RuntimeException {
		return new BooleanValue(token, stringValue().compareTo(op2.stringValue()) > 0);
	}
	
	@Override
	public Value greaterThanOrEqual(Value op2) throws RuntimeException {
		int cmp = stringValue().compareTo(op2.stringValue());
		return new BooleanValue(token, (cmp > 0) || (cmp == 0));
	}
	
	@Override
	public Value lessThan(Value op2) throws RuntimeException {
		return new BooleanValue(token, stringValue().compareTo(op2.stringValue()) < 0);
	}
	
	@Override
	public Value lessThanOrEqual(Value op2) throws RuntimeException {
		int cmp = stringValue().compareTo(op2.stringValue());
		return new BooleanValue(token, (cmp < 0) || (cmp == 0));
	}
}
