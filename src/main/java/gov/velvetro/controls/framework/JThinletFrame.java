/*
 * Frame that reports a fixed default size and packs and shows itself as soon as a content pane is
 * installed; jbInit adds nothing.
 */
package gov.velvetro.controls.framework;

import java.awt.Container;
import java.awt.Dimension;

public class JThinletFrame extends AbstractControlsFrame {

    /**
     * Shared instance returned to every caller, so changing it would change the default for all
     * frames.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(500, 400);

    public JThinletFrame() {
        super();
    }

    protected void jbInit() throws Exception {
    }

    public Dimension getDefaultSize() {
        return DEFAULT_SIZE;
    }

	public void setContentPane( Container contentPane ) {
		super.setContentPane( contentPane );
		pack();
		setVisible(true);
	}
}
