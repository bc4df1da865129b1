package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.daq.callback.DaqDataCallback;

/**
 * Extends DaqDataCallback, so implementers must also supply its methods.
 */
public interface MessagePostInterface extends DaqDataCallback {

		/**
		 * Posts a message object and returns the resulting message.
		 * 
		 * @param  messageObject
		 *             message to post
		 * @return resulting message
		 */
	Message messagePost(Object messageObject);

}
