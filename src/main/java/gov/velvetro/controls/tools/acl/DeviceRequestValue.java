/*
 * Holds a device request token together with array-range options and renders them back as request
 * text through DeviceRequest.toString. The second constructor derives the range from zero to two
 * index arguments.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.items.DeviceRequest;

class DeviceRequestValue extends Value {
    private static final long serialVersionUID = 1L;
    boolean rawRequest;
    boolean completeArray;
    int firstArrayIndex = 0;
    /**
     * Zero when no last index was given.
     */
    int arraySize = 0;

	public DeviceRequestValue(Token t, boolean rawRequest,
			boolean completeArray, int firstArrayIndex, int arraySize) {
		super(t);
		
		this.rawRequest = rawRequest;
		this.completeArray = completeArray;
		this.firstArrayIndex = firstArrayIndex;
		this.arraySize = arraySize;
	}

	/**
	 * No arguments: a complete array, if allowComplete is set. One argument: the first index. Two
	 * arguments: [last, first], so [9, 4] gives firstArrayIndex 4 and arraySize 9 - 4 + 1 = 6.
	 * More arguments throw a RuntimeException at this token.
	 */
	public DeviceRequestValue(Token t, Value args[], boolean allowComplete,
			boolean rawRequest) throws RuntimeException {
    	super(t);

    	this.rawRequest = rawRequest;
    	completeArray = allowComplete && (args.length == 0);
        
        if (args.length == 2) {
        	// array notation was [last index, first index]
        	firstArrayIndex = args[1].intValue();
            arraySize = args[0].intValue() - firstArrayIndex + 1;
        }
        else if (args.length == 1)
            firstArrayIndex = args[0].intValue();
        else if (args.length > 2)
            throw new RuntimeException("Too many arguments for device request",
                    t);
    }

    public int dataType() {
        return 16;
    }
	public int size() {
		return 1;
	}
    /**
     * The element index e is ignored; every call yields the same request text.
     */
    public String stringValue(int e) {
        return DeviceRequest.toString(token.text, -1, rawRequest,
                completeArray, firstArrayIndex, arraySize);
    }

}
