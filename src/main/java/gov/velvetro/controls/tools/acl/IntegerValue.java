/*
 * Integer value with type id 1, stored as an Integer array. Arithmetic always yields a FloatValue,
 * comparisons a BooleanValue, and bitwise and/or an IntegerValue, but only for operands of types
 * 0, 1 or 2.
 */
package gov.velvetro.controls.tools.acl;

class IntegerValue extends NumberValue
{
  private static final long serialVersionUID = 1L;

  public IntegerValue(Token v_token, Integer value)
  {
    super(v_token);
    // A scalar is held as a one-element array.
    values = new Integer[] { value };
  }

  public IntegerValue(Token v_token, int value)
  {
    this(v_token, new Integer(value));
  }

  public IntegerValue(Token v_token, int dimension, Value value[])
      throws RuntimeException
  {
    super(v_token, dimension, value);
  }

  void allocateArray(int dimension)
  {
    values = new Integer[dimension];
  }

  public int dataType()
  {
    return (1); // integer type id
  }

  public Value getValue(int index) throws ArrayIndexOutOfBoundsException
  {
    // Each read wraps the element in a new IntegerValue with the same token.
    return (new IntegerValue(token, (Integer) values[index]));
  }

  public void setValue(Value value, int index)
      throws ArrayIndexOutOfBoundsException, RuntimeException
  {
    // The incoming value is narrowed through its own intValue, so a float value is converted by
    // that value's own rule.
    values[index] = new Integer(value.intValue());
  }

  public void setUninitializedValue(int index)
      throws ArrayIndexOutOfBoundsException
  {
    // Unset elements read back as 0.
    values[index] = new Integer(0);
  }

  public Value add(Value b) throws RuntimeException
  {
    // Because the other operand is taken as a float, the sum is a FloatValue even for two
    // integers; 3 + 2 gives 5.0.
    return (new FloatValue(token, intValue() + b.floatValue()));
  }

  public Value subtract(Value b) throws RuntimeException
  {
    return (new FloatValue(token, intValue() - b.floatValue()));
  }

  public Value multiply(Value b) throws RuntimeException
  {
    return (new FloatValue(token, intValue() * b.floatValue()));
  }

  public Value divide(Value b) throws RuntimeException
  {
    // The division is done in floating point, so 7 / 2 gives 3.5, not 3; dividing by zero gives
    // infinity or NaN and throws no exception.
    return (new FloatValue(token, intValue() / b.floatValue()));
  }

  public Value equals(Value b) throws RuntimeException
  {
    // The int is widened to float for the compare, so 2 == 2.0 is true.
    return (new BooleanValue(token, intValue() == b.floatValue()));
  }

  public Value greaterThan(Value b) throws RuntimeException
  {
    // Ordering comparisons widen both sides to double.
    return (new BooleanValue(token, intValue() > b.doubleValue()));
  }

  public Value greaterThanOrEqual(Value b) throws RuntimeException
  {
    return (new BooleanValue(token, intValue() >= b.doubleValue()));
  }

  public Value lessThan(Value b) throws RuntimeException
  {
    return (new BooleanValue(token, intValue() < b.doubleValue()));
  }

  public Value lessThanOrEqual(Value b) throws RuntimeException
  {
    return (new BooleanValue(token, intValue() <= b.doubleValue()));
  }

  public Value bitwiseAnd(Value b) throws RuntimeException, InvalidOpException
  {
    int t = b.dataType();
    // Type ids 1, 0 and 2 are accepted; any other operand type makes the bitwise operation
    // invalid.
    if ((t == 1) || (t == 0) || (t == 2))
    {
      // The other operand is narrowed through its intValue before the bits are combined; 6 & 3
      // gives 2.
      return (new IntegerValue(token, intValue() & b.intValue()));
    }
    else
    {
      throw new InvalidOpException();
    }
  }

  public Value bitwiseOr(Value b) throws RuntimeException, InvalidOpException
  {
    int t = b.dataType();
    if ((t == 1) || (t == 0) || (t == 2))
    {
      return (new IntegerValue(token, intValue() | b.intValue()));
    }
    else
    {
      throw new InvalidOpException();
    }
  }

}
