package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.applications.tevdisplay.BarGraph36;

/**
 * The 36-bench bar graph of DisplayPanel_4: the TeV display's BarGraph36, fed with setData().
 */
public class BarGraph36_4 extends BarGraph36 {

	/**
	 * Shows the values, bench 1 at index 0; the array must hold at least 36 values.
	 */
	public void setData(double[] values) {
		update(values);
	}
}
