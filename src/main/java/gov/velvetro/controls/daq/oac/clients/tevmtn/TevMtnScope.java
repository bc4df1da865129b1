package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Yokogawa 7200 oscilloscope configured as the Tevmtn
 *	monitor.
 */
public class TevMtnScope extends Yokogawa7200 implements BeforeReadObserver, TevMtnConstants {
	static boolean classBugs = true;

	/**
	 * These are static, so a second instance overwrites them. beforeReturningData then matches
	 * only the latest registrations.
	 */
	static OpenAccessClientData vDivReading = null;
	static OpenAccessClientData vDivSetting = null;
	static OpenAccessClientData scale1Reading = null;
	static OpenAccessClientData scale1Setting = null;

/**
 * Instantiate this class for the scope at the supplied
 *	ip address.
 * @param ipAddress String
 */
	public TevMtnScope(String ipAddress) {
		super(ipAddress);
	}

/**
 * Instantiate a new TevMtnScope object.
 * Also set up Observed objects and add this object as an
 *	observer.
 * @param ipAddress String
 * @param clientStub OpenAccessClientStub
 */
	public TevMtnScope(String ipAddress, OpenAccessClientStub clientStub) {
		this(ipAddress);
		if(classBugs) pln("In TevMtnScope(String, OpenAccessClientStub constructor...");
		pln("Instantiating TevMtnScope, ip addr = " + ipAddress);

		pressSelect();
		setCommHeader(false);

		// No reference is kept here; the arm-event object registers itself as an observer in its
		// own constructor.
		new ScopeArmEvent(clientStub, this, TEV_SCOPE_ARM_EVENT_DI);

		////
		//// Set up observations (property 12 reading, 13 setting)...
		//// first the vdiv property
		vDivReading = clientStub.getClientRepository().getClientData(TEV_SCOPE_VDIV_DI, 12);
		// The cast picks the BeforeReadObserver registration for this object.
		vDivReading.addObserver((BeforeReadObserver)this);
		vDivSetting = clientStub.getClientRepository().getClientData(TEV_SCOPE_VDIV_DI, 13);
		vDivSetting.addObserver((BeforeReadObserver)this);

		//// now in the same way, the scale property
		scale1Reading = clientStub.getClientRepository().getClientData(TEV_SCOPE_SCALE1_DI, 12);
		scale1Reading.addObserver((BeforeReadObserver)this);
		scale1Setting = clientStub.getClientRepository().getClientData(TEV_SCOPE_SCALE1_DI, 13);
		scale1Setting.addObserver((BeforeReadObserver)this);
	}

/**
 * Initialize & return the object for the "natural default" scope
 *	of this stub at this site.
 * @param scopeAddress String the scope's ip address
 * @param stub OpenAccessClientStub to observe & report to
 * @return TevMtnScope
 */
	public static TevMtnScope firstDownload(String scopeAddress, OpenAccessClientStub stub) {
		pln("In TevMtnScope.firstDownload...");

		return new TevMtnScope(scopeAddress, stub);
	}

/**
 * Process values queried from the scope.
 * @param serviceEvent DataEvent
 * @param clientData OpenAccessClientData
 * @param whatDaq WhatDaq
 * @param errorNumber int
 * @param serverTime Date
 * @return int
 */
	public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int errorNumber, Date serverTime) {
        String strDev = clientData.getDevice().getDeviceName().trim();

        if(classBugs) {
   			System.out.println("\nIn TevMtnScope.beforeReturningData...");
			System.out.println("device = " + strDev);
			System.out.println("clientData = " + clientData);
		}

		double data = 0;

		// settings need no query
		if (whatDaq.getPropertyIndex() == 13) return 0;

		// Other readings fall through with data 0, and that 0 is still written back below.
		if(clientData == vDivReading) {
			data = queryVdiv(1);
		} else if(clientData == scale1Reading) {
			data = queryScaleA(1);
		}
		if(classBugs) pln("reading data = " + data);

		try {
			((OpenAccessClientReadingSettingData)clientData).putScaled(data);
		} catch (AcnetException e) {
			e.printStackTrace();
		}

		return 0;
	}

/**
 * Set a comment on the scope display indicating the number
 *	of turns of delay introduced into the beam trigger signal.
 * @param delay double the number of turns of delay
 */
	public void setTurnsDelayComment(double delay) {
		// The int cast truncates toward zero: 2.9 gives "2 turn delay", -1.5 gives "-1 turn
		// delay".
		setComment((int)delay + " turn delay");
	}
}
