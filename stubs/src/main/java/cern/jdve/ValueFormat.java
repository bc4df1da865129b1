/*
 * Stand-in for cern.jdve.ValueFormat of the JDVE charting library (not served by any registry).
 * Turns an axis value into the text of its label.
 */
package cern.jdve;

public interface ValueFormat {
	String formatValue(double value);
}
