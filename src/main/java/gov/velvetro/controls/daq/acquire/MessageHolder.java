/*
 * Wraps one payload of one of four types behind the Message interface. Each constructor fills
 * exactly one field and leaves the other three null. getMessage returns whichever field is
 * non-null.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;

public class MessageHolder implements Message {

	private static final long serialVersionUID = 1L;
	private Integer messageIfInteger = null;
	private DefaultMatrixExpressionObject[] messageIfDmeoArray = null;
	private FsmStatistics messageStatistics = null;
	private MessageData messageData = null;

	/**
	 * Returns whichever message was supplied, checked in the order
	 * Integer, statistics, message data, DME array.
	 */
	public Object getMessage() {

		Object messageToReturn;

		// The order of these checks only matters for telling the fields apart, since a holder
		// built by one constructor has at most one non-null field.
		if(messageIfInteger != null){
			messageToReturn = messageIfInteger;
		} else if(messageStatistics != null){
			messageToReturn = messageStatistics;
		} else if(messageData != null){
			messageToReturn = messageData;
		} else {
			// Reached when the other three fields are null, so a holder built with a null argument
			// of any type returns null here.
			messageToReturn = messageIfDmeoArray;
		}

		return (messageToReturn);
	}
	public MessageHolder(Integer messageIn) {

		this.messageIfInteger = messageIn;

	}
	public MessageHolder(DefaultMatrixExpressionObject[] messageIn) {

		this.messageIfDmeoArray = messageIn;

	}
	public MessageHolder(FsmStatistics messageIn) {

		this.messageStatistics = messageIn;
	}

	public MessageHolder(MessageData messageIn) {

		this.messageData = messageIn;
	}
}
