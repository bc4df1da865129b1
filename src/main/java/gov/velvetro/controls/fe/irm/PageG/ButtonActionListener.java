/*
 * Forwards every button click to the PageGFrame it was built with by calling buttonAction with the
 * same ActionEvent.
 */
package gov.velvetro.controls.fe.irm.PageG;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ButtonActionListener implements ActionListener{
		PageGFrame adaptee;

		public ButtonActionListener(PageGFrame pageGFrame) {
			adaptee = pageGFrame;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.buttonAction(e);
		}
	
}
