/*
 * Holds one shift's list of operator buttons in a vertical box inside a scroll pane that never
 * scrolls sideways. addOpsMembers builds a button for each BOSShift and attaches a listener to it.
 * A right click on any button opens this panel's single shared popup at the click point.
 * clearPanel empties the box so it can be refilled.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BOSNonShiftSchedulePanel extends JPanel
{
	/**
	 * Public so a button can remove itself: setAsShiftCoverage(false) takes the button out of this
	 * box and repaints.
	 */
	public Box crewBox;
	
	private String shift;
	private int dateColumn;
	
	public JScrollPane crewBoxScrollPane;
	
	private BOSNonShiftSchedulePopup popup;
	
	private MouseListen mouseListen = new MouseListen();
	
	private Vector<BOSNonShiftScheduleButton> scheduleButtons = new Vector<BOSNonShiftScheduleButton>();
	
	
	public BOSNonShiftSchedulePanel(int width, int height, int[] borders, int date, String shift)
	{
		//set shift type
		this.shift = shift;
		
		this.dateColumn = date;
		
		//set layout
		setLayout(new BorderLayout(0, 0));
		
		setPreferredSize(new Dimension(width, height));
		setOpaque(false);
		// As in the legend, borders holds top, left, bottom and right widths, so it needs at least
		// four entries.
		setBorder(BorderFactory.createMatteBorder(borders[0], borders[1], borders[2], borders[3], Constants.COLOR_BORDERS));
		
			
			
			crewBox = Box.createVerticalBox();
			// A 5-pixel gap above the first button. clearPanel re-adds it, because removeAll drops
			// it.
			crewBox.add(Box.createVerticalStrut(5));
			crewBox.setOpaque(false);
			
			crewBoxScrollPane = new JScrollPane(crewBox);
			crewBoxScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			crewBoxScrollPane.setBorder(BorderFactory.createEmptyBorder());
			crewBoxScrollPane.setOpaque(true);
			crewBoxScrollPane.getViewport().setBackground(Constants.COLOR_PRIMARY);
			
		add(crewBoxScrollPane, BorderLayout.CENTER);
			
		
		// One popup per panel, built last and given this panel, and shared by every button later
		// added.
		popup = new BOSNonShiftSchedulePopup(this);
	}
	
	
	
	public void addOpsMembers(ArrayList<BOSShift> info)
	{
		for (BOSShift shift : info)
		{
			// The constructor already applies absence and comment state from the BOSShift, so each
			// button shows up styled.
			BOSNonShiftScheduleButton button = new BOSNonShiftScheduleButton(shift, this);
			// This runs alongside the button's own hover listener, since both receive every mouse
			// event.
			button.addMouseListener(mouseListen);
			crewBox.add(button);
			
			scheduleButtons.add(button);
		}
		
		crewBox.repaint();
		// Revalidating after all the adds lays the new rows out in one pass.
		this.validate();
	}
	
	
	public void clearPanel()
	{
		crewBox.removeAll();
		crewBox.add(Box.createVerticalStrut(5));
		crewBox.repaint();
	}
	
	
	public BOSNonShiftSchedulePopup getPopupMenu()
	{
		return popup;
	}
	
	
	private class MouseListen extends MouseAdapter
	{
		//listen for right clicks on the schedule buttons
		
		
		@Override
		public void mouseClicked(MouseEvent event)
		{
			// Only the third mouse button, normally the right, opens the menu. The coordinates are
			// relative to the clicked button.
			if (event.getButton() == MouseEvent.BUTTON3)
			{
				popup.showPopup(event.getComponent(), event.getX(), event.getY());
			}
		}
		
	}
}
