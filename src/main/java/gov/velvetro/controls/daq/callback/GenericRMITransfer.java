/*
 * Packs one callback event into a serializable record so it can cross an RMI call, for example
 * inside the array passed to rmiTransfer. The fields other than value are package-private, so code
 * in this package reads them directly. Value is private and is reached only through getValue,
 * which unwraps the GenericRMITransferValue holder.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class GenericRMITransfer implements Serializable {
	private static final long serialVersionUID = 1L;
	int            property;
	WhatDaq        device;
	int            whatDaqId;
	int            callbackIndex;
	int            element;
	int            error;
	Date           timestamp;
	CollectionContext context;
	private GenericRMITransferValue value;
	Exception      se;
	/**
	 * Sets every field except value. The public constructor chains here and then sets value, so
	 * value is null only when the caller passes null.
	 */
	private GenericRMITransfer(int property, WhatDaq device, int whatDaqId, int callbackIndex,
			int element, int error, Date timestamp, CollectionContext context, 
			Exception se) {
		this.property = property;
		this.device = device;
		this.whatDaqId = whatDaqId;
		this.callbackIndex = callbackIndex;
		this.element = element;
		this.error = error;
		this.timestamp = timestamp;
		this.context = context;
		this.se = se;
	}
	public GenericRMITransfer(int property, WhatDaq device, int whatDaqId, int callbackIndex,
			int element, int error, Date timestamp, CollectionContext context, 
			GenericRMITransferValue value, Exception exception) {
		this(property, device, whatDaqId, callbackIndex,
				element, error, timestamp, context, 
				exception);
		this.value = value;
	}
	
	public String toString(){
		StringBuffer buffer=new StringBuffer();
		buffer.append("GenericRMITransfer, ");
		buffer.append("\r\n\tproperty: " + property);
		buffer.append("\r\n\tdevice: " + device);
		buffer.append("\r\n\twhatDaqId: " + whatDaqId);
		buffer.append("\r\n\tcallbackIndex: " + callbackIndex);
		buffer.append("\r\n\telement: " + element);
		// The error code is printed in hex, so an error of 255 shows as ff.
		buffer.append("\r\n\terror: " + Integer.toHexString(error));
		buffer.append("\r\n\ttimestamp: " + timestamp);
		buffer.append("\r\n\tcontext: " + context);
		buffer.append("\r\n\tvalue: " + value);
		buffer.append("\r\n\texception: " + se);
		return buffer.toString();
	}
	
	/**
	 * Returns null when no holder was given, otherwise the holder's content, such as a Double or a
	 * double array.
	 */
	final Object getValue(){
		if(value==null){
			return null;
		}else{
			return value.getValue();
		}
	}
}
