/*
 * Context menu for one person's button in the non-shift schedule, rebuilt each time it opens.
 * showPopup records the clicked component, then validatePopupMenus reloads the comment types,
 * rebuilds the comment submenu and sets each item's visibility from the button's off and comment
 * state and from the user's permission level. Menu items report back to actionPerformed, which
 * applies the chosen change to the recorded button or opens an email or bulk time-off dialog. The
 * same popup is reused, so visibility flags persist between showings and each showing overwrites
 * only what its branches touch.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class BOSNonShiftSchedulePopup extends JPopupMenu implements ActionListener, PopupMenuListener
{
	private JMenuItem onMenuItem;
	private JMenu offMenu;
	private JMenuItem sendMailMenuItem;
	private JPopupMenu.Separator menuSeparator;
	
	/**
	 * Component the popup was last shown over; showPopup sets it before validatePopupMenus runs,
	 * and actionPerformed and getScheduleButton cast it to BOSNonShiftScheduleButton.
	 */
	private Component component;
	
	private BOSNonShiftSchedulePanel schedulePanel;
	
	private JMenu addCommentMenu;
	private BOSNonShiftAddCommentMenuItem addCommentMenuItem; 
	private JMenuItem removeCommentMenuItem;
	
	private BOSNonShiftOffOtherMenuItem otherMenuItem;
	
	private JMenu requestMenu;
	
	private JMenuItem setBulkTimeOff;
	
	public BOSNonShiftSchedulePopup(BOSNonShiftSchedulePanel pSchedulePanel)
	{
		// Constructor
		schedulePanel = pSchedulePanel;
		
		// The three listener callbacks below are empty, so menu state is set only in
		// validatePopupMenus.
		addPopupMenuListener(this);
		
		setBulkTimeOff = new JMenuItem("Set Bulk Time Off");
		setBulkTimeOff.addActionListener(this);
		setBulkTimeOff.setActionCommand("BULK_TIME_OFF");
		// Hidden until a schedule button is targeted; validatePopupMenus then shows it unless the
		// permission level is 1 or 2.
		setBulkTimeOff.setVisible(false);
		add(setBulkTimeOff);
		
		offMenu = new JMenu();
		add(offMenu);
		
		requestMenu = new JMenu("Request yourself off");
		add(requestMenu);
		
		////////////////////////////////////////////////////////////
		// Add offFor menu items to offMenu
		////////////////////////////////////////////////////////////
		
		JMenuItem menuItem = new JMenuItem("Vacation");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("VACATION");
		offMenu.add(menuItem);
		
		menuItem = new JMenuItem("Call In");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("CALL_IN");
		offMenu.add(menuItem);
		
		menuItem = new JMenuItem("Shift Trade");
		menuItem.addActionListener(this);
		menuItem.setActionCommand("SHIFT_TRADE");
		offMenu.add(menuItem);
		
		JMenu otherSubMenu = new JMenu("Other");
		offMenu.add(otherSubMenu);
		// The Other entry is not wired to actionPerformed; it is its own item class and is handed
		// this popup instead.
		otherMenuItem = new BOSNonShiftOffOtherMenuItem(this);
		otherSubMenu.add(otherMenuItem);
		
		// ON menu item
		onMenuItem = new JMenuItem();
		onMenuItem.addActionListener(this);
		add(onMenuItem);
		
		sendMailMenuItem = new JMenuItem();
		sendMailMenuItem.addActionListener(this);
		add(sendMailMenuItem);
		
		// Seperator menu item
		menuSeparator = new JPopupMenu.Separator();
		add(menuSeparator);
		
		// Add Comment menu
		addCommentMenu = new JMenu("Add comment");
		add(addCommentMenu);
		
		// Remove comment menu item
		removeCommentMenuItem = new JMenuItem("Remove comment");
		removeCommentMenuItem.addActionListener(this);
		add(removeCommentMenuItem);
	}
	
	private void validatePopupMenus()
	{
		// Update user ops comment types
		BOSShiftCalculator.updateCommentTypes();
		
		// Remove existing comment menu items and rebuild
		addCommentMenu.removeAll();
		
		// Add 'Other' menu item
		addCommentMenuItem = new BOSNonShiftAddCommentMenuItem(this);
		addCommentMenu.add(addCommentMenuItem);
		
		// Add comment menu items from comment types
		for(String[] commentType : BOSShiftCalculator.getCommentTypes())
		{   
			// Each type array gives the label from elements 0 and 1 and the command from element
			// 1; for a type {"A","B"} the item reads "A, (B)" and sends "c-B".
			JMenuItem menuItem = new JMenuItem(commentType[0] + ", (" + commentType[1] + ")");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("c-" + commentType[1]);
			addCommentMenu.add(menuItem);
		}    
		
		// Person-specific items change only when the target is a schedule button; for any other
		// component they keep the state left by the previous showing.
		if(component instanceof BOSNonShiftScheduleButton)
		{   
			String assignedName            = ((BOSNonShiftScheduleButton) component).getFirstName();
			String assignedNumber          = ((BOSNonShiftScheduleButton) component).getIDNumber();
			String assignedAssignment      = ((BOSNonShiftScheduleButton) component).getJobTitle();
			String assignedShift           = ((BOSNonShiftScheduleButton) component).getShift();
			Boolean assignedOnOff          = ((BOSNonShiftScheduleButton) component).isOff();
			Boolean assignedCoverage       = ((BOSNonShiftScheduleButton) component).isCoverage();
			Boolean assignedUserPermission = ((BOSNonShiftScheduleButton) component).isComment();
			
			setBulkTimeOff.setVisible(true);
			menuSeparator.setVisible(true);
			sendMailMenuItem.setVisible(true);
			sendMailMenuItem.setText("Email " + assignedName);
			
			// Someone already off sees only the Mark working item; someone on duty sees only the
			// off submenu with its reasons.
			if(assignedOnOff)
			{
				offMenu.setVisible(false);
				
				// onMenuItem label will be mark 'assignedName' working
				onMenuItem.setText("Mark " + assignedName + " working");
				onMenuItem.setVisible(true);
			}
			else
			{
				offMenu.setVisible(true);
				offMenu.setText("Mark " + assignedName + " off");
				
				// onMenu hidden, no one is off
				onMenuItem.setVisible(false);
			}
			
			// This code basically shows add comment and remove comment menus.
			if(assignedUserPermission)
			{   
				addCommentMenu.setVisible(false);
				removeCommentMenuItem.setVisible(true);
			}
			else
			{   
				addCommentMenu.setVisible(true);
				removeCommentMenuItem.setVisible(false);
			}

			if(assignedNumber.equals(BossOSchedule.main.getUserIDNumber()))
			{
				requestMenu.setVisible(false);
			}
			else
			{
				requestMenu.setVisible(false);
			}
		}
		
		// Disable all off-duty menus if userPermission=2
		if(BossOSchedule.main.getUserPermissions()==2)
		{
			menuSeparator.setVisible(true);
			
			offMenu.setVisible(false);
			onMenuItem.setVisible(false);
			
			menuSeparator.setVisible(false);
			
			setBulkTimeOff.setVisible(false);
		}
		
		// Disable all but sendMailMenu if userPermission=1
		else if(BossOSchedule.main.getUserPermissions()==1)
		{
			menuSeparator.setVisible(true);
			
			offMenu.setVisible(false);
			onMenuItem.setVisible(false);
			
			menuSeparator.setVisible(false);
			addCommentMenu.setVisible(false);
			removeCommentMenuItem.setVisible(false);
			
			setBulkTimeOff.setVisible(false);
		}
	}
	
	 /**
	  * Permission level 0 gets no menu; otherwise the target is stored before validation, so
	  * visibility reflects this component before the menu appears at x, y relative to it.
	  */
	 public void showPopup(Component pComponent, int x, int y)
	 {       
		if(BossOSchedule.main.getUserPermissions() != 0)
		{
			 component = pComponent;
			 
			 validatePopupMenus();
			 
			 show(pComponent, x, y);
		}              
	 }
	
	 /**
	  * Checks fixed action commands first, then the "c-" prefix, then the event source; every
	  * branch treats the stored component as a BOSNonShiftScheduleButton.
	  */
	 public void actionPerformed(ActionEvent pEvent)
     {
		String assignedLastName  = ((BOSNonShiftScheduleButton) component ).getlastName();
		String assignedFirstName = ((BOSNonShiftScheduleButton) component ).getFirstName();
		 
		if(pEvent.getActionCommand()=="VACATION")
		 {
			 ((BOSNonShiftScheduleButton) component).setOffShift(true,"Vacation",true);
		 }
		 else if(pEvent.getActionCommand()=="CALL_IN")
		 {
			 ((BOSNonShiftScheduleButton) component).setOffShift(true,"Call In",true);
		 }
		 else if(pEvent.getActionCommand()=="SHIFT_TRADE")
		 {
			 ((BOSNonShiftScheduleButton) component).setOffShift(true,"Shift Trade",true);
		 }
		 else if(pEvent.getActionCommand().substring(0, 2).equals("c-"))
		 {
			 // Drops the two-character prefix, leaving the comment type's second element as the
			 // comment text; "c-B" becomes "B".
			 String commentMsg = pEvent.getActionCommand().substring(2);
			 
			 ((BOSNonShiftScheduleButton)component).setComment(commentMsg, true, true);
		 }
		 else if(pEvent.getSource()==onMenuItem)
		 {
			 ((BOSNonShiftScheduleButton) component ).setOffShift(false,"",true);
		 }
		 else if(pEvent.getSource()==sendMailMenuItem)
		 {
			 new BOSSendEmailDialog(assignedLastName, assignedFirstName);
		 }
		 else if(pEvent.getSource()==removeCommentMenuItem)
		 {
			 ((BOSNonShiftScheduleButton)component).setComment("", false, true);
		 }
		 else if(pEvent.getActionCommand()=="BULK_TIME_OFF")
		 {
			 String personID = ((BOSNonShiftScheduleButton) component).getIDNumber();
			 
			 new BOSBulkTimeOffDialog(BossOSchedule.main, personID);
		 }
     }

	public void popupMenuCanceled(PopupMenuEvent arg0)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0)
	{
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0)
	{
	}
	
	public BOSNonShiftSchedulePanel getSchedulePanel()
	{
		// Returns panel component menu is pertaining to
		return schedulePanel;
	}
	
	/**
	 * Only valid after showPopup was called with a BOSNonShiftScheduleButton.
	 */
	public BOSNonShiftScheduleButton getScheduleButton()
	{
		// Returns button component menu is pertaining to
		return (BOSNonShiftScheduleButton)component;
	}
}
