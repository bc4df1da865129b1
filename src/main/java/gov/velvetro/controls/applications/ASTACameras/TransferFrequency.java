/*
 * Holds a frequency string, a numeric acquisition frequency and a description, with no setters;
 * toString returns only the description, so a list or combo box of these objects shows that text.
 */
package gov.velvetro.controls.applications.ASTACameras;

/**
 * A combination of the acquisition frequency and a description.
 */

public class TransferFrequency {

	private double _acqFrequency;
	private String _description;
	private String _frequency;
	
	public TransferFrequency(String frequency, double acqFrequency, String description) {
		_description = description;
		_frequency = frequency;
		_acqFrequency = acqFrequency;
	}
	
	public double getAcqFrequency() {
		return _acqFrequency;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getFrequency() {
		return _frequency;
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
}
