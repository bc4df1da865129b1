/*
 * Builds a line-element list of 15 beam loss monitors from parallel static arrays of z positions,
 * device names, generic names and device types, all of which share an index. Subclasses reuse the
 * positions, generic names and types but supply their own device names.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

public class BLMArray extends LineElementArray {
    protected static double [] blmz = {4.962,8.442,9.593,13.785,14.948,
        16.11,19.000,25.854,31.256,37.000,46.290,49.02528,
        52.56257,56.65928,63.51158};
    private static String[] blmname = {"RMQ2S","RMLAMS","RMQ3S","RMQ4S",
        "RMV1US","RMMV1S","RMQ5S","RMQ7S","RMMV2S","RMQ10S","RMDEBS",
        "RMH21S","RMH22S","RMQ16S","RMINJS"};
    protected static String[] genericName = {"Q2","LAM","Q3","Q4",
        "V1U","MV1","Q5","Q7","MV2","Q10","DEB",
        "H21","H22","Q16","INJ"};
    protected static String [] deviceType = { "BLM","BLM","BLM","BLM",
        "BLM","BLM","BLM","BLM","BLM","BLM","BLM",
        "BLM","BLM","BLM","BLM"};

    public BLMArray() {
    }
    protected void addLineElements() {
        // The loop is bounded by blmz.length, so the other three arrays need at least that many
        // entries.
        for (int i = 0; i < blmz.length; i++) {
            addLineElement( new BLMElement(deviceType[i],blmname[i], blmz[i], genericName[i]) );
        }
    }
}
