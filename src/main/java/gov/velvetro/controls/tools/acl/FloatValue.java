/*
 * FloatValue keeps float elements in the inherited values array, with one element for a scalar or
 * several for an array built through the superclass. Arithmetic and comparisons combine this
 * value's floatValue() with the operand's floatValue(), so any operand type is read as float. Each
 * result is a new FloatValue or BooleanValue carrying this value's token.
 */
package gov.velvetro.controls.tools.acl;

class FloatValue extends NumberValue 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Single value constructor
	 */
	public FloatValue (Token token, Float value)
	{
		super(token);
		// A scalar uses a one-element array, so getValue and setValue work the same for scalars
		// and arrays.
		values = new Float [] { value };
	}
	
	public FloatValue (Token token, float value)
	{
		this(token, new Float(value));
	}

	public FloatValue(Token token)
	{
		this(token, 0.0f);
	}

	public FloatValue (FloatValue array, int length)
	{
		super(array, length);
	}
	
	@Override
	void allocateArray(int size)
	{
		// Float storage keeps the Float cast in getValue valid.
		values = new Float [size];
	}
	
	public FloatValue (Token token, int type, Value[] dims)
	throws RuntimeException
	{
		super(token, type, dims);
	}
	
	@Override
	public int dataType ()
	{
		return 3;
	}
	
	@Override
	public Value getValue (int elementNum)
	throws ArrayIndexOutOfBoundsException
	{
		// Returns a new scalar copy of one element rather than a view into this array.
		return new FloatValue (token, (Float) values[elementNum]);
	}
	
	@Override
	public void setValue (Value value, int elementNum)
	throws ArrayIndexOutOfBoundsException, RuntimeException
	{
		// Stores the operand's float form, so every element stays a Float.
		values[elementNum] = new Float(value.floatValue());
	}

	@Override
	public void setUninitializedValue(int i)
	throws ArrayIndexOutOfBoundsException
	{
		// Uninitialized elements read as 0.0f instead of null.
		values[i] = new Float(0.0f);
	}
	@Override
	public Value add(Value value)
	throws RuntimeException
	{
		return new FloatValue (token, floatValue() + value.floatValue());
	}
	
	@Override
	public Value subtract(Value value)
	throws RuntimeException
	{
		return new FloatValue (token, floatValue() - value.floatValue());
	}
	
	@Override
	public Value multiply(Value value)
	throws RuntimeException
	{
		return new FloatValue (token, floatValue() * value.floatValue());
	}

	@Override
	public Value divide(Value value)
	throws RuntimeException
	{
		// Float division never throws: 1f/0f gives Infinity and 0f/0f gives NaN.
		return new FloatValue (token, floatValue() / value.floatValue());
	}
	
	@Override
	public Value equals(Value value)
	throws RuntimeException
	{
		// Exact comparison with no tolerance, and NaN never equals anything, itself included.
		return new BooleanValue (token, floatValue() == value.floatValue());
	}

	@Override
    public Value greaterThan (Value value) throws RuntimeException
    {
        return new BooleanValue (token, floatValue() > value.floatValue());
    }
	
	@Override
    public Value greaterThanOrEqual (Value value) throws RuntimeException
    {
        return new BooleanValue (token, floatValue() >= value.floatValue());
    }
	
	@Override
    public Value lessThan (Value value) throws RuntimeException
    {
        return new BooleanValue (token, floatValue() < value.floatValue());
    }
	
	@Override
    public Value lessThanOrEqual (Value value) throws RuntimeException
    {
        return new BooleanValue (token, floatValue() <= value.floatValue());
    }
}
