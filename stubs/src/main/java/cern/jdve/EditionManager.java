/*
 * Stand-in for the edition manager of a chart in the JDVE charting library (not served by any
 * registry): which data set is being edited, chosen in a combo box, and the edit interactors.
 */
package cern.jdve;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;

import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.event.DataSourceListener;

public class EditionManager {
	public static final String EDITED_DATA_SET_PROPERTY = "editedDataSet";

	private final Chart chart;
	private final JComboBox<DataSet> editComboBox = new JComboBox<DataSet>();
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private DataSet editedDataSet;
	private DataSource dataSource;
	private final DataSourceListener refill = e -> fill();

	EditionManager(Chart chart) {
		this.chart = chart;
		editComboBox.addActionListener(e -> setEditedDataSet((DataSet) editComboBox.getSelectedItem()));
	}

	public JComboBox<DataSet> getEditComboBox() {
		return editComboBox;
	}

	/** The combo box lists the data sets of the chart's source, again each time they change. */
	void setDataSource(DataSource source) {
		if (dataSource != null)
			dataSource.removeDataSourceListener(refill);
		dataSource = source;
		if (source != null)
			source.addDataSourceListener(refill);
		fill();
	}

	private void fill() {
		editComboBox.removeAllItems();
		for (int i = 0; dataSource != null && i < dataSource.getDataSetsCount(); i++)
			editComboBox.addItem(dataSource.getDataSet(i));
	}

	public DataSet getEditedDataSet() {
		return editedDataSet;
	}

	public void setEditedDataSet(DataSet dataSet) {
		DataSet old = editedDataSet;
		editedDataSet = dataSet;
		changes.firePropertyChange(EDITED_DATA_SET_PROPERTY, old, dataSet);
	}

	public ChartInteractor getInteractorOfType(int type) {
		return chart.getInteractorOfType(type);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changes.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changes.removePropertyChangeListener(l);
	}
}
