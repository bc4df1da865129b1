package gov.velvetro.controls.applications.HazeAlarmsViewer;

import static gov.velvetro.controls.applications.HazeAlarmsViewer.HazeAlarmsViewer.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 
 * Personal Listeners used to for events.
 * Outlined listeners for mouse, action and key events within the program.
 *
 */

public class AlarmsListen {
	/**
	 * These are shared statics. Each new AlarmsListen replaces all three listeners, while
	 * components already registered keep the instances they were given.
	 */
	public static MouseListener MouseListen;
	public static ActionListener ActionListen;
	public static KeyListener KeyListen;
	public static Component LastComponentSelected;

	/**
	 * Instantiate each listener in the constructor for the class 
	 */
	
	public AlarmsListen() {
		MouseListen = new MouseListen();
		ActionListen = new ActionListen();
		KeyListen = new KeyListen();
	}

	/**
	 * 
	 * My personal Mouse Listener for all the mouse actions in the program
	 *
	 */
	
	private class MouseListen extends MouseAdapter {

		private final PopupMenuListener PopupCancelListen = new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			public void popupMenuCanceled(PopupMenuEvent e) {
				Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
				Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
			}
		};

		/**
		 * An over ridden method that captures a mouse single left click on the JTable (AlarmsTable) in either of the panels
		 * Mouse left click on the current 15 Panel or the Alarms log panel - creates a JInternal Frame
		 * 
		 * @param mouse takes a mouse event object as the parameter
		 * 
		 */
		
		public void mouseClicked(MouseEvent mouse) {
			System.out.println(mouse.getSource());

			// The two alarm tables are matched by identity. Any other table is accepted only when
			// its class is exactly JTable, since the getClass() comparison excludes subclasses.
			if ((mouse.getSource() == Alarms15CurrentScrollPane.AlarmsTable) || (mouse.getSource() == Alarms15LogScrollPane.AlarmsTable) || (mouse.getSource().getClass() == JTable.class)) {

				// Only a plain left click opens a chart here. With Ctrl or Shift held, the click
				// just extends the selection, and a Ctrl selection is handled by KeyListen when
				// Ctrl is released.
				if (mouse.getButton() == MouseEvent.BUTTON1 && mouse.isControlDown() == false && mouse.isShiftDown() == false) {

					// jtable of current alarms with single left click (Ctrl | Shift does nothing) (Need to test)

					if (((JTable) mouse.getSource()).getSelectedRowCount() > 0 && ((JTable) mouse.getSource()).rowAtPoint(mouse.getPoint()) >= 0) {

						// Need to check if the indexed row is selected

						if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT) {
							System.out.println("Left click detected.");

							// if the limit isn't reached an internal frame will be added to the desktop. Otherwise a message appears

							if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
								System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
								AlarmsSplitPane.setDividerLocation(.5);
								AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
								AlarmsDesktop.repaint();
								AlarmsDesktop.validate();
							}

							// The desktop is enlarged when the split pane divider is at (or near) its lowest position

							AlarmsInternalFrame iFrame = new AlarmsInternalFrame();
							String[] Index = new String [1];

							// Both refresh timers stay stopped until the selection has been read
							// and cleared, so neither fires in between.
							Alarms15CurrentScrollPane.UpdateAlarmsTimer.stop();
							Alarms15LogScrollPane.UpdateAlarmsTimer.stop();
							
							// String[] Index is initialized with a single device

							if (mouse.getSource() == Alarms15CurrentScrollPane.AlarmsTable || mouse.getSource() == Alarms15LogScrollPane.AlarmsTable) {
								// The two alarm tables hold the device name in column 1, and every
								// other table is read from column 2. The same split recurs in
								// every branch below.
								Index[0] = ((JTable) mouse.getSource()).getValueAt(((JTable) mouse.getSource()).getSelectedRow(), 1).toString();
								// if it originated from the current list or log list of alarms
							}
							else {
								Index[0] = ((JTable) mouse.getSource()).getValueAt(((JTable) mouse.getSource()).getSelectedRow(), 2).toString();	
								// device name from prefix panel 
								// String[] Index is initialized with the selected cell values string form
							}
							
							AlarmsDesktop.add(iFrame);
							iFrame.AlarmsLJChart(Index);

							( (JTable) mouse.getSource()).clearSelection();

							Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
							Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
						}
						else {
							JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
						}
					}

				}
			}
		}

		/**
		 * Another overridden method that captures if the popup trigger is activated (depending on the platform)
		 * Currently right click
		 * 
		 * 
		 * @param mouse takes in a mouse event object
		 * 
		 * Need to handle if multiple rows are selected and right clicked
		 * Currently it is the last row selected in the group
		 */
		
		public void mouseReleased(MouseEvent mouse) {
			if (mouse.isPopupTrigger()) {
				// The timers are stopped here and restarted by a menu action or a cancelled popup, so the
				// single-row selection made below stays in place while the popup is open.
				Alarms15CurrentScrollPane.UpdateAlarmsTimer.stop();
				Alarms15LogScrollPane.UpdateAlarmsTimer.stop();
				Point RightClickPoint = mouse.getPoint();
				int RightClickIndex = ((JTable) mouse.getSource()).rowAtPoint(RightClickPoint);

				( (JTable) mouse.getSource()).getSelectionModel().setSelectionInterval(RightClickIndex, RightClickIndex);
				// selects only the row under the pointer

				if (((JTable) mouse.getSource()).getSelectedRowCount() > 0) {
					AlarmsPopup.removePopupMenuListener(PopupCancelListen);
					AlarmsPopup.addPopupMenuListener(PopupCancelListen);
					AlarmsPopup.show(mouse.getComponent(), mouse.getX(), mouse.getY());
					// This is remembered because the menu item's ActionEvent has the menu item as
					// its source, not the table. ActionListen reads the chosen row from this
					// component.
					LastComponentSelected = mouse.getComponent();
					// the current component (JTable) component is the one the lastSelected is set to
				}
				else {
					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				}

			}
		}

	}

	/**
	 * 
	 * An Action listener All the actions in the program
	 *
	 */
	
	private class ActionListen extends AbstractAction {

		/**
		 * A overridden method from the Abstract Action class 
		 * 
		 * @param action the action event from a popup menu item
		 * 
		 * Actions: LJChart, FTPChart, search or details frame will be created
		 * 
		 */
		
		public void actionPerformed(ActionEvent action) {

			// Depending on the options selected from the popup menu a desired JFrame will be created

			if (action.getSource() == LJMenuItem) {
				// Every menu branch repeats the same steps. The branches differ only in which
				// AlarmsInternalFrame method receives the device name.
				if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT) { 
					System.out.println("Left click detected.");

					if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
						System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
						AlarmsSplitPane.setDividerLocation(.5);
						AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
						AlarmsDesktop.repaint();
						AlarmsDesktop.validate();
					}

					AlarmsInternalFrame iFrame = new AlarmsInternalFrame();
					String [] Index = new String [1];

					if (LastComponentSelected == Alarms15CurrentScrollPane.AlarmsTable || LastComponentSelected == Alarms15LogScrollPane.AlarmsTable) {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 1).toString();
					}
					else {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 2).toString();
					}

					AlarmsDesktop.add(iFrame);
					iFrame.AlarmsLJChart(Index);
					
					// Frame is added to the desktop

					( (JTable) LastComponentSelected).clearSelection();
					
					// and the selection is cleared

					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				}
				else {
					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
				}
			} 
			else if (action.getSource() == FTPMenuItem) {				
				if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT) { 

					if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
						System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
						AlarmsSplitPane.setDividerLocation(.5);
						AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
						AlarmsDesktop.repaint();
						AlarmsDesktop.validate();
					}

					AlarmsInternalFrame iFrame = new AlarmsInternalFrame();
					String [] Index = new String [1];

					if (LastComponentSelected == Alarms15CurrentScrollPane.AlarmsTable || LastComponentSelected == Alarms15LogScrollPane.AlarmsTable) {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 1).toString();
					}
					else {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 2).toString();
					}

					AlarmsDesktop.add(iFrame);
					iFrame.AlarmsFTPChart(Index);

					( (JTable) LastComponentSelected).clearSelection();

					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				}
				else {
					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
				}
			}
			else if (action.getSource() == SearchMenuItem) {
				if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT) { 

					if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
						System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
						AlarmsSplitPane.setDividerLocation(.5);
						AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
						AlarmsDesktop.repaint();
						AlarmsDesktop.validate();
					}

					AlarmsInternalFrame iFrame = new AlarmsInternalFrame();
					String [] Index = new String [1];

					if (LastComponentSelected == Alarms15CurrentScrollPane.AlarmsTable || LastComponentSelected == Alarms15LogScrollPane.AlarmsTable) {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 1).toString();
					}
					else {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 2).toString();
					}

					AlarmsDesktop.add(iFrame);
					iFrame.AlarmsSearchScrollPane(Index);

					( (JTable) LastComponentSelected).clearSelection();

					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				}
				else {
					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
				}
			}
			else if (action.getSource() == DetailsMenuItem) {
				if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT) { 

					if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
						System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
						AlarmsSplitPane.setDividerLocation(.5);
						AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
						AlarmsDesktop.repaint();
						AlarmsDesktop.validate();
					}

					AlarmsInternalFrame iFrame = new AlarmsInternalFrame();
					String [] Index = new String [1];

					if (LastComponentSelected == Alarms15CurrentScrollPane.AlarmsTable || LastComponentSelected == Alarms15LogScrollPane.AlarmsTable) {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 1).toString();
					}
					else {
						Index[0] = ((JTable) LastComponentSelected).getValueAt(((JTable) LastComponentSelected).getSelectedRow(), 2).toString();
					}

					AlarmsDesktop.add(iFrame);
					iFrame.AlarmsDetailsPanel(Index);

					( (JTable) LastComponentSelected).clearSelection();

					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
				}
				else {
					Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
					Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
				}
			}
		}	


	}

	/**
	 * 
	 * A key adapter that allows action to occur on key events
	 *
	 */
	
	private class KeyListen extends KeyAdapter {

		/**
		 * An overridden method that take care of the control key (ctrl | cmd)
		 *
		 * @param key A Key Event object that is returned 
		 * 
		 * Like the left Click on the mouse listener method, this will take care of multiple devices when a key is released
		 *
		 */
		
		@Override
		public void keyReleased(KeyEvent key) {
			// Only a release of Ctrl continues past this guard. It must come over one of the alarm
			// tables, or over a component whose class is exactly JTable, with at least one row
			// selected. Every other key release returns here. This lets a user Ctrl-click several
			// rows and open one chart for all of them when Ctrl is let go.
			if (!((key.getSource() == Alarms15CurrentScrollPane.AlarmsTable && key.getKeyCode() == KeyEvent.VK_CONTROL && Alarms15CurrentScrollPane.AlarmsTable.getSelectedRowCount() != 0) || (key.getSource() == Alarms15LogScrollPane.AlarmsTable && key.getKeyCode() == KeyEvent.VK_CONTROL && Alarms15LogScrollPane.AlarmsTable.getSelectedRowCount() != 0) || (key.getSource().getClass() == JTable.class && key.getKeyCode() == KeyEvent.VK_CONTROL && ((JTable) key.getSource()).getSelectedRowCount() != 0))) {
				return;
			}
			
			// Capture a key release of <Control> on the JTable component of either panel
			// Check the frame count of the desktop AND the number of selected devices
			
			int[] Indices = ((JTable) key.getSource()).getSelectedRows();
			// Two conditions must both hold: the desktop frame limit, and a cap of four selected
			// rows. The else branch reports whichever failed, checking the frame limit first.
			if (AlarmsDesktop.getAllFrames().length < FRAME_LIMIT && Indices.length <= 4) {
				System.out.println("Left click detected. Control Released");

				if ((AlarmsSplitPane.getDividerLocation() + 25) >= AlarmsSplitPane.getMaximumDividerLocation()) {
					System.out.println(AlarmsSplitPane.getDividerLocation() + " " + AlarmsSplitPane.getMaximumDividerLocation());
					AlarmsSplitPane.setDividerLocation(.5);
					AlarmsDesktop.setSize(new Dimension(AlarmsDesktop.getPreferredSize().width, 200));
					AlarmsDesktop.repaint();
					AlarmsDesktop.validate();
				}

				AlarmsInternalFrame iFrame = new AlarmsInternalFrame();

				Alarms15CurrentScrollPane.UpdateAlarmsTimer.stop();
				Alarms15LogScrollPane.UpdateAlarmsTimer.stop();

				// There is one device name per selected row, in the ascending row order returned
				// by getSelectedRows. At most four reach this point.
				String [] Index = new String [((JTable)key.getSource()).getSelectedRows().length];
				if (key.getSource() == Alarms15CurrentScrollPane.AlarmsTable || key.getSource() == Alarms15LogScrollPane.AlarmsTable) {
					for (int i = 0; i < Index.length; i ++) {
						Index[i] = ((JTable) key.getSource()).getValueAt(Indices[i], 1).toString();
					}
				}
				else {
					for (int i = 0; i < Index.length; i ++) {
						Index[i] = ((JTable) key.getSource()).getValueAt(Indices[i], 2).toString();
					}
				}

				AlarmsDesktop.add(iFrame);
				iFrame.AlarmsLJChart(Index);

				((JTable)key.getSource()).clearSelection();

				Alarms15CurrentScrollPane.UpdateAlarmsTimer.restart();
				Alarms15LogScrollPane.UpdateAlarmsTimer.restart();
			}
			else {
				if (AlarmsDesktop.getAllFrames().length >= FRAME_LIMIT) {
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please close a frame before creating another.");
				}
				else {
					JOptionPane.showMessageDialog(AlarmsDesktop, "Please select no more than 4 devices");
				}
			}

		}
	}

}
