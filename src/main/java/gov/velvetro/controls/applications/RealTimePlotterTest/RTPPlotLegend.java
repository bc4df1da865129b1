/*
 * Shows a floating, draggable legend as a table with one row per trace and an optional X device
 * row. Its columns hold a visibility checkbox (or an X marker in the device row), the device name,
 * the latest value and the units. Ticking a checkbox passes through tableChanged, which shows or
 * hides the matching chart renderer and y-scale labels. The plot job fills the value and units
 * cells, and each cell's renderer is chosen from the type of its value.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import cern.jdve.Legend;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

//Legend for the plot

public class RTPPlotLegend extends Legend implements TableModelListener {
	private DefaultTableModel tableModel;
	private JTable table;
	/**
	 * Background color for each row's checkbox cell; it has six slots, so row indexes run from 0
	 * to 5.
	 */
	private Color[] legendColors = new Color[6];
	private RTPPlot plot;
	
	/**
	 * Mouse position within the table at press time, so a drag moves the legend by the offset from
	 * that point.
	 */
	protected int posX = 0, posY = 0;
	
    public RTPPlotLegend(RTPPlot plot) {
        super();
        
		this.plot = plot;
		this.setFont(new Font("Arial", Font.PLAIN, 0));
		
		tableModel = new DefaultTableModel();
		tableModel.setColumnIdentifiers(new Object[] {"Index", "Device", "Value", "Units"});
		tableModel.addTableModelListener(this);
		
		setTable(new JTable(tableModel) {
			
			public Class getColumnClass(int column) {
				// The column class comes from the value in row 0, so it depends on that row
				// existing.
				return getValueAt (0, column).getClass ();
			} 
			public boolean isCellEditable (int row, int column) {
                // Only the checkboxes can be edited, not the X device row.
                if (column > 0 || !(getValueAt(row, column) instanceof Boolean)) return false;
                return true; 
        	}
			
			private final TableCellRenderer cellCheckBoxRenderer = new CellCheckBoxRenderer();
			private final TableCellRenderer cellLabelRenderer = new CellLabelRenderer();
			
			public TableCellRenderer getCellRenderer(int row, int column) {
                // The renderer is picked per cell from the value's type, so the X device row's
                // text in column 0 uses the label renderer.
                if ((getValueAt (row, column)) instanceof Boolean) return cellCheckBoxRenderer;
                return cellLabelRenderer;
			}
        	
			class CellCheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		        public Component getTableCellRendererComponent(
		            JTable table, 
		            Object value, 
		            boolean isSelected, 
		            boolean hasFocus, 
		            int row, 
		            int column
		        ) {
		        	// Reads column 0 of the row whatever column is being painted, and tints the
		        	// box with that row's stored color.
		        	if (getValueAt(row, 0) instanceof Boolean) {
			        	if (((Boolean)getValueAt(row, 0)).booleanValue()) setSelected(true);
			        	else setSelected(false);
			        	setBackground(legendColors[row]);
		        	}
		        	return this;
		        }
	        }
			
			class CellLabelRenderer extends JLabel implements TableCellRenderer {
		        public Component getTableCellRendererComponent(
		            JTable table, 
		            Object value, 
		            boolean isSelected, 
		            boolean hasFocus, 
		            int row, 
		            int column
		        ) {
		        	setOpaque(false);
		        	setFont(Constants.FONT_BOLD);
		        	setHorizontalAlignment(SwingConstants.LEFT);
		        	setBorder(BorderFactory.createEmptyBorder(2, 4, 0, 1));
		        	setForeground(plot.getSecondaryColor());
		        	// Text is trimmed, uppercased and has semicolons turned into colons, e.g.
		        	// "ab;c " shows as "AB:C".
		        	setText(table.getValueAt(row, column).toString().trim().toUpperCase().
		        			replaceAll(";", ":"));
		        	return this;
		        }
	        }
	    });
		getTable().setRowSelectionAllowed(false);
		getTable().setRowHeight(20);
		getTable().setGridColor(plot.getSecondaryColor());
		// Alpha 200 keeps the legend slightly see-through over the plot.
		getTable().setBackground(new Color(
			plot.getBackground().getRed(),
			plot.getBackground().getGreen(),
			plot.getBackground().getBlue(),
			200
		));
		getTable().setCellSelectionEnabled(false);
		getTable().setFocusable(false);
		getTable().setBorder(BorderFactory.createLineBorder(plot.getSecondaryColor(), 1));
		getTable().setOpaque(true);
	    getTable().getColumnModel().getColumn(0).setPreferredWidth(22);
	    getTable().getColumnModel().getColumn(1).setPreferredWidth(75); 
	    getTable().getColumnModel().getColumn(2).setPreferredWidth(60);
	    getTable().getColumnModel().getColumn(3).setPreferredWidth(45);
	   
	    getTable().addMouseMotionListener	( new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				// Moves the legend by how far the pointer has moved since the press.
				moveLegend(evt.getX() - posX, evt.getY() - posY);
			}
		});
	    getTable().addMouseListener ( new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				posX = evt.getX();
				posY = evt.getY();
			}
		});
	    
	    add(getTable());
        this.setLocation(25,25);
	    this.setBackground(plot.getSecondaryColor());
    }
    
    public void addLegendItems(String[] traceNames, String plotDevice) {
        int i = 0;
        for (i = 0; i < traceNames.length; i++) addTraceLegendItem(i, traceNames[i]);
        // The device row is added only for a non-empty name, placed right after the traces at
        // index traceNames.length, the row the job fills with the X value.
        if (plotDevice != null && plotDevice.length() > 0) addDeviceLegendItem(traceNames.length, plotDevice);
    }
    
	public void addTraceLegendItem(int index, String traceName) {
		// New trace rows start checked, with empty value and units cells.
		tableModel.insertRow(index, new Object[] {new Boolean(true), traceName, "", ""});
	}
	
	public void addDeviceLegendItem(int index, String traceName) {
		tableModel.insertRow(index, new Object[] {"   X", traceName, "", ""});
	}
	
	public void setLegendItemUnits(int row, String units) {
		if (units != null)
			tableModel.setValueAt(units.trim(), row, 3);
		else
			tableModel.setValueAt("", row, 3);
	}
    
    public void setLegendItemColor(int index, Color color) {
		legendColors[index] = color;
		getTable().getCellRenderer(index, 0);
	}
	
    public void setLegendItemValue(int index, Double value) {
    	// Magnitudes from 0.01 up to but not including 100000, and exactly zero, use the normal
    	// format, and all others use scientific. E.g. 12.5 and -12.5 are normal, while 0.005,
    	// -0.005 and 250000 are scientific.
    	if (value >= 0) {
			if ((value >= 0.01 && value < 100000) || value.doubleValue() == 0) 
				getTable().setValueAt(Constants.NUMBER_FORMAT_NORMAL.format(value), index, 2);
			else 
				getTable().setValueAt(Constants.NUMBER_FORMAT_SCIENTIFIC.format(value), index, 2);
		} else {
			if ((value <= -0.01 && value > -100000)) 
				getTable().setValueAt(Constants.NUMBER_FORMAT_NORMAL.format(value), index, 2);
			else 
				getTable().setValueAt(Constants.NUMBER_FORMAT_SCIENTIFIC.format(value), index, 2);
		}
	}

    public void clearLegend() {
        // Drops every row, including the X device row.
        this.tableModel.setRowCount(0);
    }

	public void tableChanged(TableModelEvent evt) {
		//	if the checkbox column changed,
		//	disable\enable plot for corresponding row
		if (evt.getColumn() == 0) {
			for (int i = 0; i < getTable().getRowCount(); i++) {
				if (!(getTable().getValueAt(i, 0) instanceof Boolean)) continue;
				if (!((Boolean)getTable().getValueAt(i, 0)).booleanValue()) {
					getTable().getCellRenderer(i, 0);
					plot.getChart().getRenderer(i).setVisible(false);
					plot.getYScale().setYScaleLabelsVisible(i, false);
				} else {
					getTable().getCellRenderer(i, 0);
					plot.getChart().getRenderer(i).setVisible(true);
					plot.getYScale().setYScaleLabelsVisible(i, true);
				}
				plot.getChart().repaintChart();
			}
		}
	}

	public void setTable(JTable table) {
		this.table = table;
	}
	
	public JTable getTable() {
		return table;
	}
}
