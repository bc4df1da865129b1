/*
 * A hidden frame that shows only a placeholder label. toggleVisibility shows or hides it, and
 * closing it hides it rather than disposing of it, so it can be shown again.
 */
package gov.velvetro.controls.applications.LinacBPM;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ChartControls extends JFrame {
    private static final long serialVersionUID = 8952118703083959094L;

    private LinacBPM linacBPM;

    public ChartControls(LinacBPM linacBPM) {
        this.linacBPM = linacBPM;
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setContentPane(new JLabel("Under development ..."));
        pack();
        setVisible(false);
    }

    public void toggleVisibility() {
        setVisible(!isVisible());
    }
}
