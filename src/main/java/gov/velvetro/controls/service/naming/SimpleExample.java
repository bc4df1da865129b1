package gov.velvetro.controls.service.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class SimpleExample {
	private SimpleExample() {
	}

	/**
	 * Shows absolute and relative access to the device namespace, and reading typed attributes.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ContextFactory.class.getName());
		
		InitialDirContext ctx = new InitialDirContext(env);
		
		// Can access device name space with absolute path...
		DirContext dev0 = (DirContext) ctx.lookup("device");
		
		// Can access device within DEVICE name space with absolute path...
		DirContext dev = (DirContext) ctx.lookup("DEVICE/M:OUTTMP");
		System.out.println("DEVICE/M:OUTTMP: " + dev);
		
		// Can also access device within DEVICE name space relative to device context...
		dev = (DirContext) dev0.lookup("M:OUTTMP");
		System.out.println("M:OUTTMP: " + dev);

		// Can fetch device attributes...
		Integer index = (Integer) dev0.getAttributes("M:OUTTMP").get("INDEX").get();
		System.out.println("Device index is: " + index);
		
		// Can also access property within DEVICE name space relative to device context...
		DeviceContext prop = (DeviceContext) dev0.lookup("M:OUTTMP.READING");
		System.out.println("M:OUTTMP.READING: " + prop);

		// Can fetch property attributes...
		Integer ftd = (Integer) dev0.getAttributes("M:OUTTMP.READING").get("FTD").get();
		System.out.println("FTD is: " + ftd);

		Integer atomicSize = (Integer) dev0.getAttributes("M:OUTTMP.READING").get("ATOMIC_SIZE").get();
		System.out.println("Atomic Size is: " + atomicSize);
	}
}
