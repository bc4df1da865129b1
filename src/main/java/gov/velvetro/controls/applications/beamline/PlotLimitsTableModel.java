/*
 * Shows the four axis limits of one PlotLimits as a two-column Swing table, with labels on the
 * left and editable values on the right, and writes edits straight into the PlotLimits object it
 * was given.
 */
package gov.velvetro.controls.applications.beamline;

import javax.swing.table.AbstractTableModel;

class PlotLimitsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	final String[] columnNames = {"Limit","Value"};

    private PlotLimits plotLimits = null;

    /**
     * Row order here must match the row numbers used in getValueAt and setValueAt: 0 is x minimum,
     * 1 x maximum, 2 y minimum, 3 y maximum.
     */
    private String  [] labelRow = {"X Minimum","X Maximum","Y Minimum","Y Maximum"};

    public PlotLimitsTableModel(PlotLimits plotLimits){
        this.plotLimits = plotLimits;
    }

    @Override
	public int     getColumnCount(){
        return columnNames.length;
    }

    @Override
	public int     getRowCount(){
        return 4;
    }

    @Override
	public String  getColumnName(int col){
        return columnNames[col];
    }

    @Override
	public Object  getValueAt(int row, int col){
        // With no PlotLimits every cell, labels included, reads "no value".
        if(plotLimits == null) return "no value";
        if(col == 0) return labelRow[row];
        if(col == 1){
            if(row == 0) return new Double(plotLimits.getXMin());
            if(row == 1) return new Double(plotLimits.getXMax());
            if(row == 2) return new Double(plotLimits.getYMin());
            if(row == 3) return new Double(plotLimits.getYMax());
        }
        return "no value";
    }

    @Override
	public void    setValueAt(Object value, int row, int col){

        if(plotLimits == null) return;
        if(col == 0) return;

        if(col == 1){
        	if(row == 0){
        		// Only a Double is applied; any other value type leaves the limit unchanged and
        		// fires no update event.
        		if(value instanceof Double){
        			plotLimits.setXMin(((Double) value).doubleValue());
        			fireTableCellUpdated(row, col);
        			return;
        		}
        	} else if(row == 1){
    			if(value instanceof Double){
    				plotLimits.setXMax(((Double) value).doubleValue());
    				fireTableCellUpdated(row, col);
    				return;
    			}
    		} else if(row == 2){
    			if(value instanceof Double){
    				plotLimits.setYMin(((Double) value).doubleValue());
    				fireTableCellUpdated(row, col);
    				return;
    			}
    		} else if(row == 3){
    			if(value instanceof Double){
    				plotLimits.setYMax(((Double) value).doubleValue());
    				fireTableCellUpdated(row, col);
    				return;
    			}
    		}
        }
    }

    @Override
	public Class<?> getColumnClass(int c){
        // Column type comes from row 0: String for the labels and Double for the values, or String
        // for both when there is no PlotLimits.
        return getValueAt(0,c).getClass();
    }

    @Override
	public boolean isCellEditable(int row, int col){
        if(col == 1)  return true;
        return  false;
    }
}
