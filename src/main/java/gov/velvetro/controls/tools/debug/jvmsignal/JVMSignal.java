/*
 * Loads a native library once, when the class is initialised, and records whether the load worked.
 * send then hands an int signal number to the native send0 only after a successful load, logging
 * the time; otherwise it prints the not-found message again.
 */
package gov.velvetro.controls.tools.debug.jvmsignal;

import java.util.Date;

public class JVMSignal {

	private static native void send0(int signal);
	
	private static boolean libFound = false;
	private static String libName = "jvmsig";
	private static String libErrMsg = "JVMSignal: lib" + libName + ".so not found - unable to send signals to the vm";
	private static String libLoadMsg = "JVMSignal: lib" + libName + ".so loaded";
    
	static {
		try {
			// A missing library surfaces as UnsatisfiedLinkError, which is caught so class
			// initialisation still completes with libFound false.
			System.loadLibrary(libName);
			libFound = true;
			System.out.println(libLoadMsg);
		} catch (UnsatisfiedLinkError e) {
			System.err.println(libErrMsg);				
		}
	}
	
	public static void send(int signal) {
		if (libFound) {
			System.out.println("JVMSignal: signal " + signal + " sent at " + new Date());
			send0(signal);
		} else {
			System.err.println(libErrMsg);				
		}
	}

}
