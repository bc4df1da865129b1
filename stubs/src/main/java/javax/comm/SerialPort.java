/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (not served by any registry).
 * The serial port a port driver would open; none is installed here (see CommPortIdentifier).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SerialPort {
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;
	public static final int FLOWCONTROL_NONE = 0;

	public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws Exception;

	public abstract void setFlowControlMode(int flowControl) throws Exception;

	public abstract void addEventListener(SerialPortEventListener listener) throws Exception;

	public abstract void notifyOnDataAvailable(boolean enable);

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract int getBaudRate();

	public abstract int getDataBits();

	public abstract int getFlowControlMode();

	public abstract void close();
}
