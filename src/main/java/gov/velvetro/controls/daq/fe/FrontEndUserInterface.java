package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.List;

/**
* This is the same as the FrontEndInterface, except this version is called
*	by the front end rather than by the front end user.
*/
public interface FrontEndUserInterface {

	public int downloadBegin(int id);

	public int downloadEnd(int id);

	/**
	 * Same order as FrontEndInterface.readingInitiate, so calls can be forwarded position for
	 * position. The string is named number there.
	 */
	public int readingInitiate(int id,List<WhatDaq> l, String format, ReturnRawDataInterface returnRawData);

	public int readingTerminate(int id,ReturnRawDataInterface returnRawData);
}
