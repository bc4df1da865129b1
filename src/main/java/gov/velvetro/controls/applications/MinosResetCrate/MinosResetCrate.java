package gov.velvetro.controls.applications.MinosResetCrate;

import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;

public class MinosResetCrate {
	public static void main(String[] args) throws Exception {
		
		String[] devlist= {"Z&ACLTST"};

		// device list is prefixed with string
		String devprefix = "E&MNRST";
		// Any argument replaces the default list entirely; each argument is appended to the
		// prefix, so an argument "5" becomes device "E&MNRST5".
		if (args.length > 0) {
			devlist = new String[args.length];
			for (int i=0; i < args.length; i++) {
				devlist[i] = devprefix + args[i];
				System.out.println("Reset device "+devlist[i]);
			}
		}
		
		for (int i=0;i<devlist.length;i++) {
			// Reset the specified device

			// Enable sending of SETTINGS layer to the ACNET Device
			DIODMQ.enableSettings(true, 1);
			
			System.out.println("Reset device "+devlist[i]);

			// Send the SETTINGS value to the reset device
			TimedError timedError = DIODMQ.setDevice(devlist[i], 0.0);
			// The exit code below is 0 whatever status is printed here.
			System.out.println(devlist[i]+" Reset status: "+timedError+" time: "+DIODMQ.computedTime);

		}

		// Exit with no errors
		System.exit(0);
	}
}
