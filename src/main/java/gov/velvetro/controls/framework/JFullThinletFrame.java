/*
 * Frame that installs a content pane and then immediately packs and shows itself; jbInit adds
 * nothing of its own.
 */
package gov.velvetro.controls.framework;

import java.awt.Container;

public class JFullThinletFrame extends JControlsFrame {

    public JFullThinletFrame() {
        super();
    }

    protected void jbInit() throws Exception {
    }

	public void setContentPane( Container contentPane ) {
		super.setContentPane( contentPane );
		pack();
		setVisible(true);
	}

}
