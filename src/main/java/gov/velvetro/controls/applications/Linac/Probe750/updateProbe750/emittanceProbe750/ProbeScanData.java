/*
 * Holds one scan's results, the probe, beam-current and wire device names, start and stop times
 * and an ordered list of data lines, and writes them as tab-separated text. Wire names are copied
 * in the constructor and lines are appended in the order the scan records them. saveToFile writes
 * two date lines, a header row and then one row per line.
 */
package gov.velvetro.controls.applications.Linac.Probe750.updateProbe750.emittanceProbe750;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProbeScanData {

	private DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
	private String probeName;
	private String beamCurrentName;
	private String[] wireNames;
	/**
	 * These stay at construction time until the setters replace them.
	 */
	private Date startDate = new Date();
	private Date stopDate = new Date();
	private ArrayList<ProbeScanDataLine> probeScanDataLines = new ArrayList<ProbeScanDataLine>();
	
	public ProbeScanData(String probeName, String beamCurrentName, String[] wireNames) {

		this.probeName = probeName;
		this.beamCurrentName = beamCurrentName;
		// Copied so later changes to the caller's array do not alter the header.
		this.wireNames = new String[wireNames.length];
		for (int i = 0; i < this.numWires(); i++) {
			this.wireNames[i] = wireNames[i];
		}
		
	}
	
	public int numWires() {
		return this.wireNames.length;
	}

	public void addProbeScanDataLine(ProbeScanDataLine probeScanDataLine) {
		probeScanDataLines.add(probeScanDataLine);
	}
	
	/**
	 * Each row prints numWires() values from the line's array, so every line needs at least that
	 * many values; with 21 wires a row has 23 columns. The file is created or truncated, and rows
	 * end in "\n" on every platform.
	 */
	public void saveToFile(String filename) throws Exception {
		PrintWriter printWriter = new PrintWriter(filename);
		printWriter.println("StartDate: \t" + dateFormat.format(startDate));
		printWriter.println("StopDate:  \t" + dateFormat.format(stopDate));
		printWriter.print(this.probeName + "\t" + this.beamCurrentName);
		for (int i = 0; i < this.numWires(); i++) {
			printWriter.print("\t" + this.wireNames[i]);
		}
		printWriter.print("\n");
		for (int j = 0; j < probeScanDataLines.size(); j++) {
			printWriter.print(Double.toString(probeScanDataLines.get(j).getProbePosition()));
			printWriter.print("\t" + Double.toString(probeScanDataLines.get(j).getBeamCurrent()));
			for (int i = 0; i < this.numWires(); i++) {
				printWriter.print("\t" + Double.toString(probeScanDataLines.get(j).getWireValues()[i]));
			}
			printWriter.print("\n");
		}
		printWriter.close();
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

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getWireNames() {
		return wireNames;
	}

	/**
	 * Returns the live list, so changes through it alter what saveToFile writes.
	 */
	public ArrayList<ProbeScanDataLine> getProbeScanDataLines() {
		return probeScanDataLines;
	}

}
