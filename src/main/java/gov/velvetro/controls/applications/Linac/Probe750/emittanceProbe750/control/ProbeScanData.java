/*
 * Holds one scan's column names, start and stop times and measurement rows, and writes them as a
 * tab-separated text file. The scan code fills it row by row. The getters return the internal
 * array and list.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProbeScanData {
    private DateFormat dateFormat;
    private String probeName, beamCurrentName;
    private String [] wireNames;
    private Date startDate, stopDate;
    private ArrayList<ProbeScanDataLine> probeScanDataLines;

    /**
     * Copies the wire names, so later changes to the caller's array do not alter the header. Both
     * dates start at construction time until they are set.
     */
    public ProbeScanData(String n, String bc, String [] on) {
        // Dates are written only to the minute.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        startDate = new Date();
        stopDate = new Date();
        probeName = n;
        beamCurrentName = bc;
        probeScanDataLines = new ArrayList<>();
        wireNames = new String [on.length];
        for(int i=0; i<numWires(); i++) {
            wireNames[i] = on[i];
        }
    }
    public int numWires() {
        return wireNames.length;
    }
    /**
     * ArrayList.add at index i shifts any later rows. An i greater than the current size throws
     * IndexOutOfBoundsException.
     */
    public void addProbeScanDataLine(int i, ProbeScanDataLine psdl) {
        probeScanDataLines.add(i, psdl);
    }
    /**
     * Writes two date lines, then a header of probe, current and wire names, then one line per row
     * in list order. Each row needs at least numWires() values, or the wire loop throws.
     */
    public void saveToFile(String fileName) throws Exception {
        PrintWriter pw = new PrintWriter(fileName);
        pw.println("StartDate: \t" + dateFormat.format(startDate));
        pw.println("StopDate:  \t" + dateFormat.format(stopDate));

        pw.print(probeName + "\t" + beamCurrentName);
        for(int i=0; i<numWires(); i++) {
            pw.print("\t" + wireNames[i]);
        }
        // Lines end with \n on every platform.
        pw.print("\n");

        ProbeScanDataLine psdl;
        for(int i=0; i<probeScanDataLines.size(); i++) {
            psdl = probeScanDataLines.get(i);
            pw.print(Double.toString(psdl.getProbePosition()));
            pw.print("\t" + Double.toString(psdl.getBeamCurrent()));
            for(int j=0; j<numWires(); j++) {
                pw.print("\t" + Double.toString(psdl.getWireValues()[j]));
            }
            pw.print("\n");
        }
        pw.close();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public String getProbeName() {
        return probeName;
    }

    public String getBeamCurrentName() {
        return beamCurrentName;
    }

    public String[] getWireNames() {
        return wireNames;
    }

    public ArrayList<ProbeScanDataLine> getProbeScanDataLines() {
        return probeScanDataLines;
    }
    public void clearDataLines() {
        probeScanDataLines.clear();
    }
}
