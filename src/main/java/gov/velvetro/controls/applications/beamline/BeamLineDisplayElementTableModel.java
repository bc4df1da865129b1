/*
 * Presents a beamline's elements as a read-only four-column table of name, group, length and
 * station. The model listens to the beamline and refreshes only after element-type changes.
 */
package gov.velvetro.controls.applications.beamline;

import javax.swing.table.AbstractTableModel;

class BeamLineDisplayElementTableModel extends AbstractTableModel
implements BeamLineChangeListener {
 
  private static final long serialVersionUID = 1L;
  final String[] columnNames = {
    "Element Name", 
    "Element Group", 
    "Length(m)", 
    "Position(m)"};

  private BeamLine beamLine = null;

  /**
   * The model stays registered with the beamline for as long as the beamline keeps its listener
   * list.
   */
  public BeamLineDisplayElementTableModel(BeamLine beamLine) {
    this.beamLine = beamLine;
    beamLine.addBeamLineChangeListener(this);
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return beamLine.size();
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
    // An out-of-range row, including any row of an empty beamline, yields null and falls back to a
    // placeholder string.
    Element element = beamLine.getElement(row);
    //  is beamline empty?
    if (element == null) return "no element";
    if (col == 0) return element.getName();
    if (col == 1) return element.getGroup();
    if (col == 2) return new Double(element.getPathlength());
    //  this is station
    return new Double(element.getStation());
  }

  public Class<?> getColumnClass(int c) {
    // The class is read from row 0, so on an empty beamline every column reports String.
    return getValueAt(0, c).getClass();
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  // refresh the table only on element changes
  public void beamLineChanged(BeamLineChangeEvent evt) {
    // BeamLine fires ELEMENT only from stepThrough. An add or remove made without stepping through
    // leaves the table stale until the next recompute, and PARAMETER events never refresh it.
    int type = evt.getType();
    if (type != BeamLineChangeEvent.ELEMENT) return;
    fireTableDataChanged();
  }
}
