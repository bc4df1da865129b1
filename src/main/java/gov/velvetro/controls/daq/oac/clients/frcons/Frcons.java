/*
 * A consolidator client, built on the host client named "Frcons", that turns device-list strings
 * into composite byte-array items. getNItems counts the names in a list, and getLenPerDev and
 * checkLenPerDev work out and test the length per device. createCompoundItem then uses
 * buildFamString to join each name with that length and the last index.
 */
package gov.velvetro.controls.daq.oac.clients.frcons;

import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.ConsolidatorClient;

import java.util.StringTokenizer;

public class Frcons extends ConsolidatorClient {

    /**
     * When true, createCompoundItem prints each string it builds; the flag is static, so every
     * instance shares it.
     */
    static boolean classBugs = false;
    /**
     * Comma, plus, space, tab and newline all separate names, so "A,B+C" gives three tokens and
     * runs of separators give no empty ones.
     */
    final static String wordSeparator = ",+ \t\n";

    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public Frcons() {
        super(OpenAccessHost.getClient("Frcons"));
    }

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static Frcons getFrcons() {
        return new Frcons();
    }

    @Override
    public int getLenPerDev(int nDeviceReadings, int nDevice) {
        // Uses integer division, then subtracts 2: 20 readings over 2 devices gives 10 - 2 = 8.
        return (nDeviceReadings/nDevice - 2);
    }

    @Override
    public int getNItems(String subDeviceName) {
        final StringTokenizer tok = new StringTokenizer(subDeviceName, wordSeparator);
        return tok.countTokens();
    }

    @Override
    public boolean checkLenPerDev(int lenPerDev, int nDeviceReadings,
        int nDevice) {
        // True exactly when the length is not positive, the length is odd, or the readings do not
        // split evenly; for 20 readings over 3 devices the remainder of 2 makes it true.
        return (lenPerDev <= 0 || lenPerDev % 2 != 0 || nDeviceReadings % nDevice != 0);
    }

    @Override
    public DaqDataItem createCompoundItem(String subDeviceName,
        String subDeviceList, int devOffset, int lenPerDev, int lastIdx,
        int itemIdx) {
        final String famString =
            buildFamString(subDeviceName, subDeviceList, devOffset, lenPerDev,
                lastIdx, itemIdx);
        if (classBugs) {
            System.out.println("       Pool Update found " + famString);
        }
        return new CompositeByteArrayItem(famString, itemIdx, false);
    }


    String buildFamString(String subDeviceName, String subDeviceList,
        int devOffset, int lenPerDev, int lastIdx, int itemIdx) {
        final StringTokenizer tok = new StringTokenizer(subDeviceList, wordSeparator);
        int counter = 0;
        // The prefix comes from the inherited nameIdStringPart; each token then becomes
        // name:lastIdx:lenPerDev, joined by "+". A list "X,Y" with lastIdx 4 and lenPerDev 8 gives
        // prefix=X:4:8+Y:4:8.
        final StringBuffer fa = new StringBuffer(nameIdStringPart(subDeviceName, devOffset, lastIdx, itemIdx) + "=");
        while (tok.hasMoreTokens()) {
            final String token = tok.nextToken();
            // counter only records that the first token has been written, so no "+" comes before
            // it.
            if (counter > 0)
                fa.append("+");
            else
                counter++;
            fa.append(token + ":" + lastIdx + ":" + lenPerDev);
        }
        return fa.toString();
    }

    @Override
    public String getResetDeviceName() {
        return "U:O48RST";
    }

    @Override
    public String toString() {
        return "Frcons\t";
    }

    @Override
    public boolean offsetsAreDistributed() {
        return true;
    }


}
