/*
 * Holds one clock event number, stored once at construction.
 */
package gov.velvetro.controls.applications.RecyclerOrbit;

public class HCorRamp{
	private short evt;

	public HCorRamp(short TClockEvent){
		evt = TClockEvent;
	}
	
}//class
