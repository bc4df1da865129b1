/*
 * Read-only Swing table of profile records, one row per record, showing horizontal width, the
 * marker element's name and vertical width.
 */
package gov.velvetro.controls.applications.beamline;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class ProfileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	final String[] columnNames = {"Horizontal Width (mm)","Profile Device","Vertical Width (mm)"};

    private ArrayList<ProfileRecord>profileList;

    public ProfileTableModel(ArrayList<ProfileRecord> profileList){
        this.profileList = profileList;
    }

    @Override
	public int     getColumnCount(){
        return columnNames.length;
    }

    @Override
	public int     getRowCount(){
        return profileList.size();
    }

    @Override
	public String  getColumnName(int col){
        return columnNames[col];
    }

    @Override
	public Object  getValueAt(int row, int col){
        // Each cell looks its record up afresh in the list passed to the constructor, so width
        // changes made through that list show on the next repaint.
        ProfileRecord pr = profileList.get(row);
        Element element = pr.getElement();
        if(col == 0) return new Double(pr.getHorzWidth());
        if(col == 1) return element.getName();
        if(col == 2) return new Double(pr.getVertWidth());
        return "NO VALUE";
    }

    @Override
	public Class<?>  getColumnClass(int c){
        // Column class is read from row 0, so it needs at least one record: Double for the width
        // columns, and the class of the element name for the middle one.
        return getValueAt(0,c).getClass();
    }

    @Override
	public boolean isCellEditable(int row, int col){
       return  false;
    }
}
