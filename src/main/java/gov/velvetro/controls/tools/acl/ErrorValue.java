/*
 * Holds integer error codes, each paired with a short description kept at the same index of a
 * parallel array. Resizing and allocation keep both arrays the same length, and new slots default
 * to code 0 with "NO_ERROR". Arithmetic and comparisons use only the integer code and return float
 * or boolean values, while bitwise operations return plain integers.
 */
package gov.velvetro.controls.tools.acl;

public class ErrorValue extends IntegerValue{

    private static final long serialVersionUID = 1L;

    /**
     * Parallel to the inherited values array, so index i describes the code stored at values[i].
     */
    String[] shortDescriptions;

    public ErrorValue(Token token, Integer value, String shortDesc){
        super(token, value);
        shortDescriptions = new String[] {shortDesc};
    }

    public ErrorValue(Token token, int value, String shortDesc){
        this(token, new Integer(value), shortDesc);
    }


    public ErrorValue(int value, String shortDesc){
        this(null, value, shortDesc);
    }

    public ErrorValue(Token token, int size, Value[] initialValues)
            throws RuntimeException{
        super(token, size, initialValues);
    }

    public void resize(int newSize)
            throws RuntimeException{
        Number[] old_values = values;
        String[] old_desc = shortDescriptions;
        values = new Number[newSize];
        shortDescriptions = new String[newSize];
        // Copies the first min(old, new) entries and defaults the rest. Growing from 2 to 4 keeps
        // indices 0 and 1 and sets 2 and 3 to code 0 with "NO_ERROR", while shrinking simply drops
        // the tail.
        for(int i=0; i<newSize; ++i){
            if(i < old_values.length){
                values[i] = old_values[i];
                shortDescriptions[i] = old_desc[i];
            }else{
                setUninitializedValue(i);
            }
        }
    }

    public int dataType(){
        return 8;
    }

    /**
     * Overridden so the description array is created alongside the values array at the same size.
     */
    void allocateArray(int size){
        super.allocateArray(size);
        shortDescriptions = new String[size];
    }

    public Value getValue(int index)
            throws ArrayIndexOutOfBoundsException{
        // Wraps the code and description at index in a new single-element ErrorValue that shares
        // this value's token.
        return new ErrorValue(token, (Integer)values[index], shortDescriptions[index]);
    }

    public void setValue(Value v, int index)
            throws ArrayIndexOutOfBoundsException, RuntimeException{
        // Only another error value is accepted, and both its code and its description are copied.
        // Any other data type fails with a RuntimeException.
        if(v.dataType() == 8){
            values[index] = new Integer(v.intValue());
            shortDescriptions[index] = v.stringValue();
        }else{
            throw new RuntimeException("Can only set to valid errors", token);
        }
    }

    public void setUninitializedValue(int index)
            throws ArrayIndexOutOfBoundsException{
        values[index] = new Integer(0);
        shortDescriptions[index] = "NO_ERROR";
    }

    public Value add(Value v)
            throws RuntimeException{
        // Arithmetic ignores the description and yields a FloatValue, so code 3 plus 2 gives 5.0.
        return new FloatValue(token, intValue() + v.floatValue());
    }

    public Value subtract(Value v)
            throws RuntimeException{
        return new FloatValue(token, intValue() - v.floatValue());
    }

    public Value multiply(Value v)
            throws RuntimeException{
        return new FloatValue(token, intValue() * v.floatValue());
    }

    public Value divide(Value v)
            throws RuntimeException{
        return new FloatValue(token, intValue() / v.floatValue());
    }

    public Value equals(Value v)
            throws RuntimeException{
        return new BooleanValue(token, intValue() == v.floatValue());
    }

    public Value greaterThan(Value v)
            throws RuntimeException{
        return new BooleanValue(token, intValue() > v.doubleValue());
    }

    public Value greaterThanOrEqual(Value v)
            throws RuntimeException{
        return new BooleanValue(token, intValue() >= v.doubleValue());
    }

    public Value lessThan(Value v)
            throws RuntimeException{
        return new BooleanValue(token, intValue() < v.doubleValue());
    }

    public Value lessThanOrEqual(Value v)
            throws RuntimeException{
        return new BooleanValue(token, intValue() <= v.doubleValue());
    }

    public Value bitwiseAnd(Value v)
            throws RuntimeException, InvalidOpException{
        // only integral-like data types (codes 0, 1, 2 and errors) are allowed
        switch(v.dataType()){
        case 1:
        case 0:
        case 2:
        case 8:
            // The result is an IntegerValue rather than an error, so 6 & 3 gives 2.
            return new IntegerValue(token, intValue() & v.intValue());
        default:
            throw new InvalidOpException();
        }
    }

    public Value bitwiseOr(Value v)
            throws RuntimeException, InvalidOpException{
        switch(v.dataType()){
        case 1:
        case 0:
        case 2:
        case 8:
            return new IntegerValue(token, intValue() | v.intValue());
        default:
            throw new InvalidOpException();
        }
    }

    public String stringValue(int index)
            throws RuntimeException{
        return shortDescriptions[index];
    }

}
