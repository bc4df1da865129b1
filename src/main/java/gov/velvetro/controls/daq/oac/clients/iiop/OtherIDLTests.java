/*
 * Initializes a default ORB, turns a fixed stringified IOR into a reference and narrows it to a
 * NamingContext. It then resolves a two-part name, narrows the result with EchoHelper and sends
 * one string. Any failure along the way is printed with its stack trace rather than thrown.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * 
 * This is a workpackage to expirament with non-BEAM IDL files.
 *
 */




public class OtherIDLTests {

	/* Resolves the Echo object through a naming service given as a stringified IOR, then invokes it. */
	
	
 	static void stringified() {
 		try {
 
 
 			System.out.println("OtherIDLTests find name service");
 			Properties props = new Properties();
 			ORB orb = null;
 			// With null arguments and properties, ORB.init uses the ORB implementation and
 			// settings from the system defaults.
 			orb = ORB.init((String[]) null, null);
 
 			if (orb == null) {
 				System.out.println("OtherIDLTests, null orb");
 				return;
 			}
 
 			System.out.println("OtherIDLTests obtain reference to the naming service");
 			String ior = "IOR:010000002b00000049444c3a6f6d672e6f72672f436f734e616d696e672f4e616d696e67436f6e746578744578743a312e300000010000000000000027000000010100000e0000003133312e3232352e3133332e3200fa0a0b0000004e616d6553657276696365";
 			org.omg.CORBA.Object ref = orb.string_to_object(ior);
 			System.out.println(ref);
 
 
 			System.out.println("OtherIDLTests narrow reference to a NamingContext");
 			NamingContext ncRef = NamingContextHelper.narrow(ref);
 
 			// Each component is an id and kind pair, and the array is the path from the context
 			// down to the binding, so order matters.
 			NameComponent[] name = new NameComponent[] {
 				new NameComponent("fermi", "org"), new NameComponent("Echo", "obj") };
 
 			System.out.println("OtherIDLTests, resolve the name");
 			ref = ncRef.resolve(name);
 			
 			System.out.println("OtherIDLTests, narrow");
 			Echo echo = EchoHelper.narrow(ref);
 
 			System.out.println("OtherIDLTests, invoke");
 			echo.echoString("Through name service IOR");
 
 			System.out.println("That's all");
 
 		} catch (Exception e) {
 			System.out.println("OtherIDLTests, stringified: " + e); 
 			e.printStackTrace();
 		}  
 
 	}

}
