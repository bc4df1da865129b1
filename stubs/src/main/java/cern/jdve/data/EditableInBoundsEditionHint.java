/*
 * Stand-in for cern.jdve.data.EditableInBoundsEditionHint of the JDVE charting library (not served by any registry).
 * Edition hint: a point may be moved only between the x values of its neighbours.
 */
package cern.jdve.data;

public class EditableInBoundsEditionHint {
	public boolean isEditable(DataSet dataSet, int index, double newX) {
		return (index == 0 || newX >= dataSet.getX(index - 1))
				&& (index == dataSet.getDataCount() - 1 || newX <= dataSet.getX(index + 1));
	}
}
