/*
 * Runs a chain of modal dialogs to change one setup field: a yes/no prompt, a pick among six field
 * names, then a number entry prefilled from the SetupParams. showOfferChangeBox yields the field
 * name and showNewValueBox takes that name and returns the typed value.
 */
package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class OfferChangeDefaults {
	private Frame frame = new Frame();
	private String[] fields;
	private SetupParams oldParams;
	
	public OfferChangeDefaults(SetupParams curParams) {
		oldParams = curParams;
		fields = new String[6];
		fields[0] = "spotFile";
		fields[1] = "slitFile";
		fields[2] = "numPeaks";
		fields[3] = "slitWidth";
		fields[4] = "driftLength";
		fields[5] = "slitSpacing";
	}
	public OfferChangeDefaults() {
		fields = new String[6];
		fields[0] = "spotFile";
		fields[1] = "slitFile";
		fields[2] = "numPeaks";
		fields[3] = "slitWidth";
		fields[4] = "driftLength";
		fields[5] = "slitSpacing";
	}
	public static void main(String[] args) {
		OfferChangeDefaults odd = new OfferChangeDefaults();
		odd.showOfferChangeBox();
	}
	/**
	 * Gives null when the user answers no or closes the prompt; otherwise whatever
	 * showFieldChoiceBox returns.
	 */
	public String showOfferChangeBox() {
		int answer = JOptionPane.showConfirmDialog(frame,"Would you like to change a field value?", "Change value?",JOptionPane.YES_NO_OPTION);
		String field = null;
		if (answer == JOptionPane.YES_OPTION) {
			field = showFieldChoiceBox();
		}
		return field;
	}
	public void showCurrentSettingsBox() {
		
	}
	/**
	 * On cancel this returns a fixed error string rather than null, and showNewValueBox checks for
	 * that exact text.
	 */
	public String showFieldChoiceBox() {
		String[] options = {"spotFile", "slitFile", "numPeaks", "slitWidth", "driftLength", "slitSpacing"};
		
		String field = (String) JOptionPane.showInputDialog(frame, "Choose a field to change.", "Choose new value", JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		if (field != null && field.length() > 0) {
			return field;
		}
		else {
			return "Error occurred in choosing field";
		}
	}
	public double showNewValueBox(String field) {
		System.out.println("showing new value box");
		double defaultValue;
		// The error string from showFieldChoiceBox returns 0 here without showing any dialog.
		if (field.equals("Error occurred in choosing field"))
			return 0;
		
		defaultValue = getDefaultValue(field);
		Double d = defaultValue;
		String fieldName = field;
		String value = (String) JOptionPane.showInputDialog(frame, "Choose a new value for " + fieldName, "New value chooser", JOptionPane.PLAIN_MESSAGE, null, null, d);
		// A cancelled dialog gives null and non-numeric text cannot be parsed, so either case
		// throws here instead of returning.
		return Double.parseDouble(value);
	}
	/**
	 * Only the four numeric fields have stored values; spotFile, slitFile and any other name fall
	 * through to 0.
	 */
	private double getDefaultValue(String status) {
		if (status.equals("numPeaks")) {
			return oldParams.getNumPeaks();
		}
		else if (status.equals("slitWidth")) {
			return oldParams.getSlitWidth();
		}
		else if (status.equals("driftLength")) {
			return oldParams.getDriftLength();
		}
		else if (status.equals("slitSpacing")) {
			return oldParams.getSlitSpacing();
		}
		else {
			return 0;
		}
	}
}
