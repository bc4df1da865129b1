/*
 * Base for combo entries that supply a panel and sort by ascending orderingValue, e.g. 1 before 3.
 */
package gov.velvetro.controls.daq.tools.ObjectBuilder;

import javax.swing.JPanel;

abstract class ComboBoxDataObject implements Comparable {
	int orderingValue = 0;
	public abstract JPanel getPanel();

	public int compareTo(Object o) {
		return orderingValue - ((ComboBoxDataObject) o).orderingValue;
	}
}
