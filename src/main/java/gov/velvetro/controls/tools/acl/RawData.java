package gov.velvetro.controls.tools.acl;

/**
 * <code>RawData</code> is the base class for storing raw device data.
 * <p>
 * @see Device
 * @see DoubleValue
 * @see IntegerValue
 */
class RawData extends DeviceValue {

    private static final long serialVersionUID = 1L;
	byte[] rawData;

    public RawData(Token token, byte[] rawData, ErrorValue errorValue) {
	super(token, errorValue);
	this.rawData = rawData;
    }

    /**
     * The size counts bytes, not device elements.
     */
    public int size() {
    	return rawData.length;
    }
    
    /**
     * ReadCommand.execute matches this type code to route the value to outputRaw.
     */
    public int dataType() {
    	return 14;
    }
}
