package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;

import java.util.Date;

/**
 * Status (4) property entry of a client repository; adds the on test of one array element to
 * the whole-buffer status methods of OpenAccessClientData.
 */
public class OpenAccessClientStatusData extends OpenAccessClientData {

	public OpenAccessClientStatusData(OpenAccessClientDataRepository repository,
	        WhatDaq device, int err, int off, byte[] data, Date timeStamp, boolean reflect) {

		super(repository, device, err, off, data, timeStamp, reflect);

	}

	/**
	 * True when the status word of element index (default length each) has its on bit set.
	 */
	public boolean isOn(int index) {

		return ((BasicStatusScaling) getDevice().getScaling()).isOn(getRawInt(index));

	}

}
