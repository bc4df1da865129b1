package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.InterfaceKitPhidget;

public class PhidgtClient {
	/**
	 * Indexes into the address array. Index 6 is only logged on connect; the shown code never
	 * applies it or ratiometric to the device.
	 */
	public final int SERIAL_NUMBER = 0;
	public final int IP1 = 1;
	public final int IP2 = 2;
	public final int IP3 = 3;
	public final int IP4 = 4;
	public final int PORT = 5;
	public final int SENSOR_CHANGE_TRIGGER = 6;
	public final int RATIOMETRIC = 7;
	
	private int[] address = new int[16];	  //index 0 to 7 requested settings, 8 to 15 copy made on connect plus read-back values
	private boolean addressChanged = false;
	private int[] sensorInArray = new int[8];
	private boolean _isAttached = false;
	InterfaceKitPhidget ifk = null;
	private String error;
	
	/**
	 *  create an InterfaceKitPhidget from the given address and connect to it
	 * @param address serial number, IP octets, port, sensor change trigger and ratiometric setting
	 */
	public PhidgtClient(int[] address) {
		// The caller's array is kept, not copied. It needs at least 16 elements, because connect
		// writes 8 to 15 and getAddress writes 14 and 15.
		this.address = address;
		
		connect();
	}

	public void connect()  {
		try {
			String hostName = ""+address[IP1]+"."+address[IP2]+"."+address[IP3]+"."+address[IP4];
			int port = address[PORT];
			int serialNumber = address[SERIAL_NUMBER];
			pln("Connect to:"+hostName+":"+port+" s/N="+serialNumber+" sensitivity="+address[6]);
			ifk = new InterfaceKitPhidget();
			ifk.addAttachListener(new IFKitAttachListener(this));
			ifk.addDetachListener(new IFKitDetachListener(this));
			ifk.addErrorListener(new IFKitErrorListener(this));
			ifk.addInputChangeListener(new IFKitInputChangeListener());
			ifk.addOutputChangeListener(new IFKitOutputChangeListener());
			ifk.addSensorChangeListener(new IFKitSensorChangeListener(this));
			//
			//initialize to not attached status
			_isAttached = false;
			//
			ifk.open(serialNumber, hostName, port);
			pln("Connect to:"+hostName+":"+port+" s/N="+serialNumber+" done");
			addressChanged = false;
			error = null;
			// Runs only when open did not throw. Afterwards 8 to 15 hold the settings this
			// connection used, while setAddress changes only 0 to 7.
			System.arraycopy(address, 0, address, 8, 8);
		}catch (Throwable e ) {
			e.printStackTrace();
		}
	}
	
	public void reconnect() {
		destroy();
		connect();
	}

	public void destroy() {
		try {
			ifk.close();
			ifk = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	static public void pln(String s) {
		System.out.println(s);
	}

	/**
	 * @param index sensor index
	 * @param data sensor value
	 */
	public void setSensorInArray(int index, int data) {
		sensorInArray[index] = data;
		error = null;
	}
	
	/**
	 * 
	 * @return the serial number
	 */
	public int getSerialNumber(){
		return address[SERIAL_NUMBER];
	}

	/**
	 * @param _isAttached the _isAttached to set
	 */
	public void setAttached(boolean _isAttached) {
		this._isAttached = _isAttached;
	}

	/**
	 * @return the _isAttached
	 */
	public boolean isAttached() {
		return _isAttached;
	}

	/**
	 * @return the sensorInArray
	 */
	public int[] getSensorInArray() throws RuntimeException {
		// A blank error string counts as no error. Any non-blank error is reported before the
		// attached check.
		if (error!=null && error.trim().length()>0) {
			throw new RuntimeException("hasError: "+error.trim());
		}
		if (!isAttached()) {
			throw new RuntimeException("phidget is not Attached");
		}
		return sensorInArray;
	}

	/**
	 * @return the address
	 */
	public int[] getAddress() {
		try {
			// The trigger is read from sensor 0 only. If either read fails, both 14 and 15 become
			// -1.
			address[14] = ifk.getSensorChangeTrigger(0);
			address[15] = ifk.getRatiometric() ? 1 : 0;
		} catch (Throwable e) {
			address[14] = -1; //error getting sensor change trigger
			address[15] = -1; //error getting ratiometric
		}
		return address;
	}

	/**
	 * copy index 0 to 7 of the given array into the address and mark it as changed
	 * @param address the address to set
	 */
	public void setAddress(int[] address) {
		// Takes the first 8 elements of the given array. The device is not touched until
		// reconnect.
		System.arraycopy(address, 0, this.address, 0, 8);
		addressChanged = true;
	}

	/**
	 * @return the addressChanged
	 */
	public boolean hasAddressChanged() {
		return addressChanged;
	}

	public void setError(String error) {
		this.error = error;
	}
}
