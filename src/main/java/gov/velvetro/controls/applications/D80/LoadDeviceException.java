/*
 * Checked exception that carries only an optional message and adds no behavior of its own.
 */
package gov.velvetro.controls.applications.D80;

public class LoadDeviceException extends Exception{
	private static final long serialVersionUID = 1L;

	public LoadDeviceException(){
		super();
	} // constructor
	
	public LoadDeviceException(String msg){
		super(msg);
	}// constructor
}// end of class
