/*
 * Opens a MessageArchiveFrame at x 100, y 50 and 650 by 825 pixels as soon as the applet is
 * constructed; main does the same outside a browser.
 */
package gov.velvetro.controls.applications.messagearchive;

import javax.swing.JApplet;

public class MessageArchiveApplet extends JApplet {

	private static final long serialVersionUID = 1L;
	
	public MessageArchiveApplet() {
		MessageArchiveFrame messageArchiveFrame = new MessageArchiveFrame();
		messageArchiveFrame.setBounds(100, 50, 650, 825);
		messageArchiveFrame.setVisible(true);
	}

    public static void main(String args[]) {
        new MessageArchiveApplet();
    }
}
