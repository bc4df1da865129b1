package gov.velvetro.controls.fe.irm.LocalApps;

import java.applet.Applet;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;

/**
 * Applet form of the local applications list: the node typed in the field (Enter) opens a
 * LocalAppsFrame for that node.
 */
public class LocalAppsApplet extends Applet {

	private static final long serialVersionUID = 1L;

	Label label1 = new Label("Node:");
	TextField textField1 = new TextField(8);

	public void init() {
		add(label1);
		add(textField1);
		textField1.addActionListener(new LocalAppsApplet_textField1_actionAdapter(this));
	}

	void textField1_actionPerformed(ActionEvent e) {
		String node = textField1.getText().trim().toUpperCase();
		if (node.length() == 0)
			return;
		LocalAppsFrame frame = new LocalAppsFrame(node);
		frame.pack();
		frame.setVisible(true);
	}
}
