/*
 * Same 15 monitors as BLMArray, named from this class's own list; the override is needed because a
 * static field is hidden, not overridden.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArrayIRM1 extends BLMArray {
private static String[] blmname = 
	{"RMQ2S","RMLAMS","RMQ3S","RMQ4S","RMV1US" ,"RMMV1S","RMQ5S" ,"RMQ7S",
	 "RMMV2S","RMQ10S","RMDEBS","RMH21S" ,"RMH22S" ,"RMQ16S","RMINJS"};

public BLMArrayIRM1() { }
protected void addLineElements() {
	for (int i = 0; i < blmz.length; i++) {
		addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
	}
    }
}
