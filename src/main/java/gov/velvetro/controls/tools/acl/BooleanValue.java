/*
 * Holds an ACL logical value as an array of booleans, so a single value and an array share one
 * type. The one-element constructor wraps a single flag, while the sized constructor hands its
 * size and initializers to Value's constructor. Element access goes by index straight into the
 * array, so a bad index raises ArrayIndexOutOfBoundsException. resize keeps the existing elements
 * and fills any new slots with false.
 */
package gov.velvetro.controls.tools.acl;

class BooleanValue extends Value {
    private static final long serialVersionUID = 1L;
    boolean values[];

    public BooleanValue(Token token, boolean value) {
        super(token);
        values = new boolean[] { value };
    }

    public BooleanValue(Token token, int size, Value values[])
            throws RuntimeException {
        super(token, size, values);
    }

    /**
     * Shrinking drops the trailing elements. Growing from 2 to 4 copies slots 0 and 1 and sets
     * slots 2 and 3 to false.
     */
    public void resize(int newSize) throws RuntimeException {
        boolean oldValues[] = values;
        values = new boolean[newSize];
        for (int i = 0; i < newSize; i++) {
            if (i < oldValues.length) {
                values[i] = oldValues[i];
            } else {
                // This writes into the new array, because values was already replaced above.
                setUninitializedValue(i);
            }
        }
    }

    public int dataType() {
        return DataType.BOOLEAN;
    }

    public int size() {
        return values.length;
    }

    public boolean booleanValue(int index) throws RuntimeException {
        return values[index];
    }

    public String stringValue(int index) throws RuntimeException {
        return Boolean.toString(values[index]);
    }

    public Object objectValue(int index) throws RuntimeException {
        return new Boolean(values[index]);
    }

    public Value getValue(int index) throws ArrayIndexOutOfBoundsException {
        // Returns a new one-element value that carries this value's token, not a view into this
        // array.
        return new BooleanValue(token, values[index]);
    }

    public void setValue(Value value, int index)
            throws ArrayIndexOutOfBoundsException, RuntimeException {
        values[index] = value.booleanValue();
    }

    public void setUninitializedValue(int index)
            throws ArrayIndexOutOfBoundsException {
        values[index] = false;
    }

    @Override
    public Value equals(Value other) throws RuntimeException {
        // The result is a new BooleanValue holding the comparison, not a Java boolean.
        return new BooleanValue(token, booleanValue() == other.booleanValue());
    }
}
