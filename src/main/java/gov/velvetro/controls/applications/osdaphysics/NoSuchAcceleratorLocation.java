/*
 * Checked exception whose message starts with "Accelerator Location Undefined" and ends with a
 * newline, with any reason appended directly.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSuchAcceleratorLocation extends Exception {


	private static final long serialVersionUID = 1L;

	public NoSuchAcceleratorLocation(String why)
{
	super("Accelerator Location Undefined"+ 
			why + "\n");
	
		
}

public NoSuchAcceleratorLocation()
{
	super("Accelerator Location Undefined\n");
	
}

}
