/*
 * Shows a single column of nine command buttons, named Button1 to Button9 in label order, and
 * forwards clicks to the global listener. A local AbstractAction routes events to action(event).
 * The sixth button, the MiniBoone and Booster study setup, sends ShowBNBSetup. Any other button,
 * or an event whose source is a String, sends ClosePopup.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public class CommandsPanel extends GenericPanel {

	public CommandsPanel(AbstractAction listener) {
		
		String[] names = new String[] {"Create New Timeline", "Place Displayed Timeline In Service", 
				"Remove Displayed Timeline From Service", "Restore Timeline(s) From Save/Restore",
				"Select Modules To Add Trailers To", "Setup MiniBoone And Booster Study Pulses",
				"View Events Generated At TLG F/E",  "View Current Event Count and Repeat Period",
				"Search Timelines ....."};
		
		this.global = listener;
		
		map = new HashMap(); font = new Font("SansSerif", Font.BOLD, 10);
		
		// Create listener for system events locally...
		
		action = new AbstractAction() { public void actionPerformed(ActionEvent event) { action(event); } };
		
		setLayout(new GridLayout(0, 1));
		
		for (int index = 0; index < names.length; index++) {
			// The name uses index + 1, so Button6 belongs to the sixth label, which action()
			// singles out.
			add(super.button("Button" + (index + 1), names[index], 400, 20));
		}
	}

	
	/*---------- Action Mapping ------------------------------------------------- */

	private void action(ActionEvent event) {

		Object source = event.getSource();
		if (source instanceof JButton) {
			
			String name = ((JButton) source).getName();
			
			if (name.equals("Button6")) { global("ShowBNBSetup"); } else global("ClosePopup");
			
		} else if (source instanceof String) {
			
			global("ClosePopup");
		}
	}
}
