/*
 * Serves live scope values for two devices: when one of their readings is requested, the value is
 * queried from the scope and written into the client data before it is returned. The constructor
 * prepares the scope, attaches a ScopeArmEvent, and registers as a before-read observer on the
 * reading (property 12) and setting (property 13) data of both devices. The four client data
 * fields are static, so each new instance replaces them for every instance.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

//////////////////////////////////////////////////////////
//		class to implement behavior of Tev scope
//////////////////////////////////////////////////////////
public class TevMtnScope extends Yokogawa7200 implements BeforeReadObserver, TevMtnConstants{
		
		// fields
		static boolean classBugs = true;
		static OpenAccessClientData vDivReading = null;
		static OpenAccessClientData vDivSetting = null;
		static OpenAccessClientData scale1Reading = null;
		static OpenAccessClientData scale1Setting = null;
		
		public TevMtnScope(String addr) {
			super(addr);
		}

		public TevMtnScope(String addr, OpenAccessClientStub stub) {
			this(addr);
			if (classBugs) this.pln("In TevMtnScope(String, OpenAccessClientStub constructor...");
			pln("Instantiating TevMtnScope, ip addr = " + addr);
			pressSelect();

			setCommHeader(false);
			
			// The ScopeArmEvent is not kept in a field; its constructor registers it on the
			// arm-event device's setting and status data.
			new ScopeArmEvent(stub, this, TEV_SCOPE_ARM_EVENT_DI);
			
			vDivReading = stub.getClientRepository().getClientData(TEV_SCOPE_VDIV_DI, 12);
			vDivReading.addObserver(this);
			vDivSetting = stub.getClientRepository().getClientData(TEV_SCOPE_VDIV_DI, 13);
			vDivSetting.addObserver(this);

			scale1Reading = stub.getClientRepository().getClientData(TEV_SCOPE_SCALE1_DI, 12);
			scale1Reading.addObserver(this);
			scale1Setting = stub.getClientRepository().getClientData(TEV_SCOPE_SCALE1_DI, 13);
			scale1Setting.addObserver(this);

		}
	    
		public static TevMtnScope firstDownload(String addr, OpenAccessClientStub stub)  
		{
			pln("In TevMtnScope.firstDownload...");
			return new TevMtnScope(addr, stub);
		}

		@Override
		public int beforeReturningData(DataEvent originator, OpenAccessClientData clientData, WhatDaq deviceRequestor,
									  int status, Date timestamp) 
		{
			String device = clientData.getDevice().getDeviceName().trim();

			if (classBugs) {
				System.out.println("\nIn TevMtnScope.beforeReturningData...");
				System.out.println("device = " + device);
				System.out.println("clientData = " + clientData);
			}

			double scalarValue = 0;
			// Settings requests pass through unchanged; only readbacks trigger a scope query.
			if (deviceRequestor.getPropertyIndex() == 13) {
				// if this was a settings request, ignore it
				return 0;
			}
			
			// this is a readback - get the actual value from scope and insert into clientData
			if (clientData == vDivReading)
				scalarValue = queryVdiv(1);
			else if (clientData == scale1Reading)
				scalarValue = queryScaleA(1);
			// If clientData is neither of the two readings, scalarValue stays 0 and 0 is stored.
			if (classBugs) pln("reading data = " + scalarValue);
			// If putScaled fails, the trace is printed, and 0 is still returned.
			try {
				((OpenAccessClientReadingSettingData)clientData).putScaled(scalarValue);
			} catch (AcnetException ace) { ace.printStackTrace();}
			
			return 0;
		}
		
		public void setTurnsDelayComment(double turns) {
			// The turn count is truncated, not rounded, e.g. 12.7 gives "12 turn delay".
			setComment(((int)turns) + " turn delay");
		}
}
