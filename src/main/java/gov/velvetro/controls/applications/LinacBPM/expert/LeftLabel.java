/*
 * A label that sets its X alignment to left, for layouts that honor component alignment.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import javax.swing.JLabel;

class LeftLabel extends JLabel {
    private static final long serialVersionUID = 1771571508516558213L;

    public LeftLabel(String text) {
        super(text);
        alignMe();
    }

    private void alignMe() {
        setAlignmentX(JLabel.LEFT_ALIGNMENT);
    }

}
