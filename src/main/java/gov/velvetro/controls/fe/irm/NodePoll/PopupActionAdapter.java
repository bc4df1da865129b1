/*
 * Forwards popup menu actions to NodePollFrame.popupItem_actionPerformed, so the frame handles
 * them in one method.
 */
package gov.velvetro.controls.fe.irm.NodePoll;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PopupActionAdapter implements ActionListener{
	NodePollFrame adaptee;
	PopupActionAdapter(NodePollFrame adaptee){
		this.adaptee = adaptee;
	}
	@Override
	public void actionPerformed(ActionEvent e){
		adaptee.popupItem_actionPerformed(e);
	}
}
