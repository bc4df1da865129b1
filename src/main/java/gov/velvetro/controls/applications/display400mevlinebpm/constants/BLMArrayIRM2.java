/*
 * Reuses BLMArray's positions, generic names and types with its own name list; without the
 * overriding method the parent's names would be used.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArrayIRM2 extends BLMArray {
private static String[] blmname = 
	 {"IRMQ2","IRMLAM","IRMQ3","IRMQ4","IRMV1U" ,"IRMMV1","IRMQ5" ,"IRMQ7",
	  "IRMMV2","IRMQ10","IRMDEB","IRMH21" ,"IRMH22" ,"IRMQ16","IRMINJ"};


public BLMArrayIRM2() { }
protected void addLineElements() {
	for (int i = 0; i < blmz.length; i++) {
		addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
	}
    }
}
