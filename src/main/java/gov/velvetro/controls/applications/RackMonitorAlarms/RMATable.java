package gov.velvetro.controls.applications.RackMonitorAlarms;

import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarm;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/**
 * Table that stores and displays rack monitor alarms.
 *
 */
class RMATable extends JTable implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	
	private ArrayList<RMATableListener> tableListeners = new ArrayList<RMATableListener>();
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();
	
	private RMATablePopupMenu popupMenu;
	
	private MouseListen mouseListener = new MouseListen();
	private ActionListen actionListener = new ActionListen();
	
	/**
	 * Alarms collect here until the timer or an unbuffered add moves them into the model.
	 */
	private Timer bufferTimer;
	private ArrayList<RackMonitorAlarm> alarmsBuffer = new ArrayList<RackMonitorAlarm>();

	/**
	 * Normal constructor.
	 * 
	 * @param columns Array that is used to set the column names of the table.
	 */
	public RMATable(Object[] columns) {
		// This table is unbuffered, with no row limit and a zero interval.
		this(columns, null, false, 0);
	}
	
	/**
	 * Constructor that allows you to specify if you want a buffered table and how often it will flush the buffer.
	 * 
	 * @param columns Array that is used to set the column names of the table.
	 * @param maximumRows Integer that is used to set the maximum number of rows of the table.
	 * @param isBuffered Boolean that is used to set it to be a buffered or non buffered table.
	 * @param bufferInterval int that is used to set how often the table is updated.
	 */
	public RMATable(Object[] columns, Integer maximumRows, Boolean isBuffered, Integer bufferInterval) {
		// The interval and the flag are unboxed, so neither may be null. The timer runs even when
		// unbuffered, and a non-repeating timer fires once and flushes whatever is buffered.
		bufferTimer = new Timer(bufferInterval, actionListener);
		
		bufferTimer.setActionCommand("ALARMS_BUFFER");
		bufferTimer.setRepeats(isBuffered);
		bufferTimer.start();
		
		popupMenu = new RMATablePopupMenu();

		popupMenu.getSearchDevicesMenuItem().addActionListener(actionListener);
		popupMenu.getSearchDevicesMenuItem().setActionCommand("SEARCH_DEVICES");
		popupMenu.getSearchNodesMenuItem().addActionListener(actionListener);
		popupMenu.getSearchNodesMenuItem().setActionCommand("SEARCH_NODES");
		popupMenu.getSearchGroupsMenuItem().addActionListener(actionListener);
		popupMenu.getSearchGroupsMenuItem().setActionCommand("SEARCH_GROUPS");

		RMATableModel tableModel = new RMATableModel();
		tableModel.setMaxRowCount(maximumRows);
		tableModel.setColumnIdentifiers(columns);
		tableModel.addPropertyChangeListener(this);
		
		RMATableCellRenderer tableCellRenderer = new RMATableCellRenderer();
		
		this.setModel(tableModel);

		this.setFillsViewportHeight(true);
		this.setDragEnabled(false);
		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.getTableHeader().setFont(new Font("Arial", Font.PLAIN, 12));
		this.getTableHeader().setReorderingAllowed(false);
		this.setRowSelectionAllowed(true);
		this.setRowHeight(20);
		this.setDefaultRenderer(Date.class, tableCellRenderer);
		this.setDefaultRenderer(Number.class, tableCellRenderer);
		this.setDefaultRenderer(String.class, tableCellRenderer);
		this.setDefaultRenderer(Boolean.class, tableCellRenderer);
		this.setAutoCreateRowSorter(true);
		this.addMouseListener(mouseListener);
		
		this.setToolTipText("Right click to search");
	}
	
	/**
	 * Returns true if this a buffered table.
	 *  
	 *   @return Boolean that is set to true if it a buffered table and false if its not.
	 */
	public Boolean isBuffered() {
		// Both conditions are required. A repeating timer with a zero delay still counts as
		// unbuffered, so adds flush at once.
		return (bufferTimer.isRepeats() && bufferTimer.getDelay() > 0);
	}

	/**
	 * Get the buffer timer interval.
	 *  
	 *   @return Integer contains the buffer time interval.
	 */	
	public Integer getBufferInterval() {
		return bufferTimer.getDelay();
	}
	
	/**
	 * Set this table to be a buffered table or not.
	 *  
	 * @param isBuffered Boolean set to true if it should be a buffered table and false if it should not.
	 */
	public void setIsBuffered(Boolean isBuffered) {
		// The timer is stopped before the change and restarted so the next tick starts a full
		// interval from now.
		bufferTimer.stop();
		
		bufferTimer.setRepeats(isBuffered);
		
		bufferTimer.restart();
	}

	/**
	 * Sets the buffer timer interval.
	 *  
	 * @param bufferInterval Integer contains the buffer time interval.
	 */		
	public void setBufferInterval(Integer bufferInterval) {
		bufferTimer.stop();
		
		bufferTimer.setDelay(bufferInterval);
		// The initial delay is set too, so the first flush after restart also waits the new
		// interval.
		bufferTimer.setInitialDelay(bufferInterval);
		
		bufferTimer.restart();
	}
	
	/**
	 * Sets the maximum row count of the table model.
	 * 
	 * @param maximumRowCount Integer contains a maximum amount of rows the table will have.
	 */
	public void setMaxRowCount(Integer maximumRowCount) {
		((RMATableModel) this.getModel()).setMaxRowCount(maximumRowCount);
	}
	
	/**
	 * Adds a RackMonitorAlarm to the alarm buffer; an unbuffered table adds it to the model right away.
	 * 
	 * @param rackMonitorAlarm contains the alarm that should be added.
	 */	
	public void addAlarm(RackMonitorAlarm rackMonitorAlarm) {
		addAlarms(new RackMonitorAlarm[] {rackMonitorAlarm});
	}
	
	/**
	 * Adds an array of RackMonitorAlarms to the alarm buffer; an unbuffered table adds them to the model right away.
	 * 
	 * @param rackMonitorAlarms RackMonitorAlarm[] contains the alarms that should be added.
	 */		
	public void addAlarms(RackMonitorAlarm[] rackMonitorAlarms) {
		// The array and its elements must not be null; a null alarm fails later when the buffer is
		// flushed.
		for(RackMonitorAlarm alarm : rackMonitorAlarms) {
			alarmsBuffer.add(alarm);
		}

		// A buffered table leaves the alarms for the next timer tick.
		if(!isBuffered()) {
			addAlarms();
		}
	}
	
	/**
	 * Adds the RMATableListener to this objects list of RMATableListeners.
	 * 
	 * @param rmaTableListener contains the RMATableListener that should be added.
	 */	
	public void addTableListener(RMATableListener rmaTableListener) {
		tableListeners.add(rmaTableListener);
	}
	
	/**
	 * Adds the ActionListener to this objects list of ActionListeners.
	 * 
	 * @param actionListener contains the ActionListener that should be added.
	 */	
	public void addActionListener(ActionListener actionListener) {
		actionListeners.add(actionListener);
	}
	
	/**
	 * Removes the ActionListener from this objects list of ActionListeners.
	 * 
	 * @param actionListener contains the ActionListener that should be removed.
	 */	
	public void removeActionListener(ActionListener actionListener) {
		actionListeners.remove(actionListener);
	}
	
	/**
	 * Clears all the values in the table.
	 */	
	public void clearAlarms() {
		// Cells are blanked but the rows stay; removeAllAlarms drops the rows.
		for(int r = 0; r < this.getModel().getRowCount(); ++r) {
			for(int c = 0; c < this.getModel().getColumnCount(); ++c) {
				this.getModel().setValueAt(null, r, c);
			}
		}
	}
	
	/**
	 * Cells are never editable.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * Handles a property change event from the model.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		for(RMATableListener tableListener : tableListeners) {
			// The model's new value must be an Integer. It is passed on as the percentage done.
			Integer bufferedRows = (Integer) evt.getNewValue();

			tableListener.handleAlarmsAddedEvent(new RMATableAlarmsAddedEvent(this, bufferedRows));
		}
	}
	
	/**
	 * Removes all the alarms.
	 */
	public void removeAllAlarms() {
		// from the last row down, so removing a row does not shift the ones still to be removed
		for(int r = this.getModel().getRowCount() - 1; r >= 0; --r) {
			((RMATableModel) this.getModel()).removeRow(r);
		}
	}
	
	/**
	 * Removes all columns.
	 */
	public void removeAllColumns() {
		((RMATableModel) this.getModel()).setColumnCount(0);
	}

	/**
	 * Removes the RMATableListener from this objects list of RMATableListeners.
	 * 
	 * @param rmaTableListener contains the RMATableListener that should be removed.
	 */	
	public void removeTableListener(RMATableListener rmaTableListener) {
		tableListeners.remove(rmaTableListener);
	}
	
	/**
	 * Stops any cell editing.
	 */
	public void stopAllCellEditing() {
		for(int r = 0; r < this.getModel().getRowCount(); ++r) {
			if(this.getCellEditor() != null) {
				this.getCellEditor().stopCellEditing();
			}
		}
	}
	
	/**
	 * Returns the popup menu for this table.
	 * 
	 * @return RMATablePopupMenu
	 */
	public RMATablePopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	private class MouseListen extends MouseAdapter {
		@Override
	    public void mouseClicked(MouseEvent evt) {
	    	if(evt.getButton() == MouseEvent.BUTTON3) {
				// With zero or one row selected, a right click selects the row under the pointer
				// and the labels are singular. A larger selection is kept and the labels are
				// plural.
				if(RMATable.this.getSelectedRowCount() <= 1) {
					int row = RMATable.this.rowAtPoint(evt.getPoint());
					
					if(row >= 0) {
						RMATable.this.setRowSelectionInterval(row, row);
					}
				
					popupMenu.getSearchDevicesMenuItem().setText("Device");
					popupMenu.getSearchNodesMenuItem().setText("Node");
					popupMenu.getSearchGroupsMenuItem().setText("Group");
				}	
				else {
					popupMenu.getSearchDevicesMenuItem().setText("Devices");
					popupMenu.getSearchNodesMenuItem().setText("Nodes");
					popupMenu.getSearchGroupsMenuItem().setText("Groups");
				}
				
				popupMenu.getSearchMenu().setVisible(RMATable.this.getSelectedRowCount() > 0);
				
				popupMenu.show(RMATable.this, evt.getPoint().x, evt.getPoint().y);
			}
			else if(evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() > 1) {
			}
		}
	}

	private void addAlarms() {
		if(alarmsBuffer.size() > 0) {			
			ArrayList<Object[]> alarmList = new ArrayList<Object[]>();
			
			// Each row's order must match the column names given to the constructor. Units follows
			// Value because the renderer reads the column after Value to choose hex.
			for(RackMonitorAlarm alarm : alarmsBuffer.toArray(new RackMonitorAlarm[alarmsBuffer.size()])) {
				alarmList.add(new Object[] {alarm.getDate(), 
						alarm.getDevice().getNodeId(), 
						alarm.getDevice().getChannelId(), 
						alarm.getDevice().getType(), 
						alarm.getState(), 
						alarm.isBeamInhibiting(), 
						alarm.getDevice().getName(), 
						alarm.getValue(), 
						alarm.getDevice().getUnits(), 
						alarm.getDevice().getMessage()});
			}

			((RMATableModel) this.getModel()).addRows(alarmList.toArray(new Object[alarmList.size()][]));
		}
		
		// The buffer is cleared even when it was empty, so each alarm reaches the model only once.
		alarmsBuffer.clear();
	}
	
	private class ActionListen extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// The timer's tick flushes the buffer. The popup search commands go to the registered
			// listeners with this table as the source.
			if(evt.getActionCommand().equals("ALARMS_BUFFER")) {
				addAlarms();
			}
			else {
				for(ActionListener actionListener : actionListeners) {
					actionListener.actionPerformed(new ActionEvent(RMATable.this, evt.getID(), evt.getActionCommand()));
				}
			}
		}
	}
}
