/*
 * Adds BLMArray's 15 positions, generic names and types under this class's own device names, read
 * by index from the private static list.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArrayMADC extends BLMArray {
private static String[] blmname = {"BLMQ2","BLMLAM","BLMQ3","BLMQ4","BLMV1U",
	"BLMMV1","BLMQ5","BLMQ7","BLMMV2","BLMQ10","BLMDEB",
	"BLMH21","BLMH22","BLMQ16","BLMINJ"};

public BLMArrayMADC() { }
protected void addLineElements() {
	for (int i = 0; i < blmz.length; i++) {
		addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
	}
    }
}
