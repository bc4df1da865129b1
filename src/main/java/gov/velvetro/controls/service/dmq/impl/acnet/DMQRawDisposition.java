/*
 * Converts raw bytes from the queued data engine into typed arrays and passes them to a reading or
 * setting callback. The element width comes from the item's scaling and selects a short[], an
 * int[] or a byte copy.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.util.Date;

public class DMQRawDisposition extends QueuedRawDataEngineDisposition {

	private static final long serialVersionUID = 1L;
	/**
	 * Set by schedulerBegin; being transient, it is not serialized with the disposition.
	 */
	transient DataScheduler scheduler = null;
	DaqDataCallback callback;

	public DMQRawDisposition(DaqDataCallback callback, boolean queued) {
		super(queued);
		this.callback = callback;
	}

	@Override
	public void schedulerBegin(DataScheduler scheduler) {
		super.schedulerBegin(scheduler);
		this.scheduler = scheduler;
	}

	@Override
	public void queuedRawDataDelivery(WhatDaq what, int position, byte[] rawdata, Date stamp, 
		CollectionContext context, boolean progress) {
		
		//
		// The data size is taken from the scaling; BasicStatusScaling
		// uses 2-byte words.
		//
		GenericRMITransferValueScalable scaling = what.getScaling();
		// The width defaults to 4 bytes unless the scaling is ReadSetScaling, which supplies its
		// own, or BasicStatusScaling, which uses 2. Any other width falls through to a plain byte
		// copy.
		int pdulen = 4;
		if(scaling instanceof ReadSetScaling) {
			pdulen = ((ReadSetScaling)scaling).pdulen();
		}
		else if (scaling instanceof BasicStatusScaling) {
			pdulen = 2;
		}
		Object fixedData = null;
		if(pdulen == 2) {
			// Bytes are little-endian, so {0x34, 0x12} gives 0x1234. Masking the low byte stops
			// its sign extension from overwriting the high byte; without it, 0x80 would become
			// 0xFF80.
			short[] s = new short[rawdata.length/2];
			for(int ii=0; ii<s.length; ii++) {
				short s1 = rawdata[2*ii+1];
				s1 = (short)(s1 << 8);
				short s2 = rawdata[2*ii];
				s2 = (short)(s2 & 0x00FF);
				s[ii] = s1;
				s[ii] |= s2;
			}
			fixedData = s;
		}
		else if(pdulen == 4) {
			// Integer division drops trailing bytes that do not fill a whole element. The bytes
			// {0x78, 0x56, 0x34, 0x12} give 0x12345678.
			int[] i = new int[rawdata.length/4];
			for(int jj=0; jj<i.length; jj++) {
				int i1 = rawdata[4*jj];
				i1 = i1 & 0x000000FF;
				int i2 = rawdata[4*jj+1];
				i2 = i2 & 0x000000FF;
				i2 = i2 << 8;
				int i3 = rawdata[4*jj+2];
				i3 = i3 & 0x000000FF;
				i3 = i3 << 16;
				int i4 = rawdata[4*jj+3];
				i4 = i4 & 0x000000FF;
				i4 = i4 << 24;
				i[jj] = i1 | i2 | i3 | i4;
			}
			fixedData = i;
		}
		else {
			byte[] b = new byte[rawdata.length];
			System.arraycopy(rawdata,  0,  b,  0,  b.length);
			fixedData = b;
		}
			
		if(callback != null) {
			// An object implementing both callback types is treated as a reading callback. The
			// error argument passed is always 0, and a null callback receives nothing.
			if (callback instanceof ReadingObjectCallback)
				((ReadingObjectCallback)callback).readingObject(what, 0, position, stamp, context, fixedData);

			else if (callback instanceof SettingObjectCallback)
				((SettingObjectCallback)callback).settingObject(what, 0, position, stamp, context, fixedData);

		}


	}
}
