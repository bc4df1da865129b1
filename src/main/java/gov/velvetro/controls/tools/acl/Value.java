/*
 * Base type for runtime values of the command language: it holds the source token, an optional
 * table of named fields and the array flags, and gives conversions, element access and operators
 * defaults that throw. Subclasses report dataType() and size() and override only what they
 * support. A missing conversion fails with a RuntimeException carrying the token, and a missing
 * operator with InvalidOpException. The no-index accessors forward to element 0, so a scalar acts
 * as a one-slot array. The array constructor needs allocateArray, setValue and
 * setUninitializedValue overridden, and resize(int, boolean) gates the overridable resize(int).
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.items.DeviceRequest;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public abstract class Value implements DataType, Serializable
{
    Token token = null;
    boolean isArray = false;
    /**
     * Named fields reachable through field(). This is null after the no-argument constructor, and
     * then every field lookup fails.
     */
    Hashtable<String, Value> fields = null;
    /**
     * Cleared when resize(int, boolean) is called with permanent false; once it is false, later
     * resize requests are silently ignored.
     */
    boolean allowResize = true;

    public Value() {}

    /**
     * Seeds fields with a "type" entry holding this value's type name, so a field access such as
     * x.type yields a StringValue. dataType() runs during construction, before subclass field
     * initializers, so it must not rely on them.
     */
    public Value(Token token)
    {
        this.setToken(token);
        fields = new Hashtable<>();
        fields.put("type", new StringValue(typeName[dataType()]));
    }

    public Value(Token token, int dim, Value[] value) throws RuntimeException
    {
        this(token);

        // isArray comes from the requested dim before dim is raised, so dim 0 means a scalar
        // stored in one slot.
        isArray = dim > 0;
        
        if (dim == 0)
        {
            dim = 1;
        }
        
        if (value == null)
        {
            value = new Value[0];
        }

        // The base allocateArray throws, so only subclasses that override it can use this
        // constructor.
        allocateArray(dim);

        // Fills slots from value in order and marks the rest uninitialized; entries beyond dim are
        // ignored. For example, dim 3 with one value sets slot 0 and leaves slots 1 and 2
        // uninitialized, and a null array leaves all three uninitialized.
        for (int i = 0; i < dim; i++)
        {
            if (i < value.length)
            {
                setValue(value[i], i);
            }
            else
            {
                setUninitializedValue(i);
            }
        }
    }

    public String toString()
    {
        return getTypeName()+"("+size()+"): token = " + token;
    }

    public void setToken(Token token)
    {
        this.token = token;
    }

    public boolean isArray()
    {
        return isArray;
    }

    public String getTypeName()
    {
        return typeName[this.dataType()];
    }

    /**
     * Each no-index accessor here reads or writes element 0 through its indexed counterpart.
     */
    public int intValue() throws RuntimeException
    {
        return intValue(0);
    }

    public float floatValue() throws RuntimeException
    {
        return floatValue(0);
    }

    public double doubleValue() throws RuntimeException
    {
        return doubleValue(0);
    }

    public boolean booleanValue() throws RuntimeException
    {
        return booleanValue(0);
    }

    public String stringValue() throws RuntimeException
    {
        return stringValue(0);
    }

    public Date dateValue() throws RuntimeException
    {
        return dateValue(0);
    }

    public Object objectValue() throws RuntimeException
    {
        return objectValue(0);
    }

    public Value getValue() throws RuntimeException
    {
        return getValue(0);
    }

    public void setValue(Value value) throws RuntimeException
    {
        setValue(value, 0);
    }

    public abstract int dataType();
    public abstract int size();

    void allocateArray(int size) throws RuntimeException
    {
        throw new RuntimeException("Array not allowed for "+typeName[dataType()], token);
    }

    public Value getValue(int index) throws ArrayIndexOutOfBoundsException, RuntimeException
    {
        throw new RuntimeException("Undefined value for " + token.text, token);
    }

    public void setValue(Value value, int index) throws ArrayIndexOutOfBoundsException, RuntimeException
    {
        throw new RuntimeException("Can't set value for " + token.text, token);
    }

    public void setUninitializedValue(int index) throws ArrayIndexOutOfBoundsException, RuntimeException
    {
        throw new RuntimeException("Can't set uninitialized value for " + token.text, token);
    }

    /**
     * Default conversions fail with a message naming this type and the target type taken from
     * typeName; subclasses override the ones they can provide.
     */
    public int intValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[1], token);
    }

    float floatValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[3], token);
    }

    public double doubleValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[4], token);
    }

    public boolean booleanValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[5], token);
    }

    public String stringValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[6], token);
    }

    public Date dateValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[17], token);
    }

    public DeviceRequest deviceRequestValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("Can't convert " + this.getTypeName() + " to " + typeName[16], token);
    }

    /**
     * Unlike the other defaults, this error is built without the token.
     */
    public Object objectValue(int arrayIndex) throws RuntimeException
    {
        throw new RuntimeException("No object value for type: " + this.getTypeName());
    }

    /**
     * Each operator default throws InvalidOpException; a subclass overrides every operator it
     * supports.
     */
    public Value add(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value subtract(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value multiply(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value divide(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value equals(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value greaterThan(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value greaterThanOrEqual(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value lessThan(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value lessThanOrEqual(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value bitwiseAnd(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value bitwiseOr(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    public Value is(Value right) throws InvalidOpException, RuntimeException
    {
        throw new InvalidOpException();
    }

    /**
     * Built on is(), so any subclass that implements is() also gets isnot(). The result reuses the
     * token of the is() result, and an exception from is() propagates unchanged.
     */
    public Value isnot(Value right) throws RuntimeException, InvalidOpException
    {
        Value isResult = is(right);

        return new BooleanValue(isResult.token, !isResult.booleanValue());
    }

    /**
     * Looks the field up by the right operand's token text. A missing table and a missing name
     * both raise the same "Invalid field" error at the right operand's token.
     */
    public Value field(Value right) throws RuntimeException
    {
        if (fields != null)
        {
            Value field = fields.get(right.token.text);

            if (field != null)
            {
                return field;
            }
        }

        throw new RuntimeException("Invalid field '"+right.token.text+"'", right.token);
    }

    /**
     * The flag changes before resize(int) runs, so it stays changed even if that call throws. For
     * example, resize(5, false) followed by resize(8, true) leaves the second call doing nothing.
     * A size above zero marks the value as an array; zero or less leaves isArray as it was.
     */
    public void resize(int size, boolean permanent) throws RuntimeException
    {
        if (allowResize)
        {
            allowResize = permanent;

            this.resize(size);

            if (size > 0)
            {
                isArray = true;
            }
        }
    }

    /**
     * The base version throws; subclasses that can grow override it.
     */
    public void resize(int size) throws RuntimeException
    {
        throw new RuntimeException("resize not supported", token);
    }
}
