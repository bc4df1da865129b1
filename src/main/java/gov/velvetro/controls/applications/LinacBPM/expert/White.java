/*
 * A centered, fixed-height, opaque label that marks changes by color. Text that differs from the
 * current text switches the background to CHANGE_COLOR and moves ticker DWELL_TIME (3 s) ahead.
 * Identical text restores STANDARD_COLOR only once ticker has passed. A changed value therefore
 * stays marked until an identical update arrives at least 3 s later.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

class White extends JLabel {

    private static final long serialVersionUID = -7973268280144823110L;
    private static final Color STANDARD_COLOR = new Color(230, 230, 230), CHANGE_COLOR = new Color(230, 230, 100);
    private static final long DWELL_TIME = 3000;
    private long ticker = System.currentTimeMillis() + 3 * DWELL_TIME;

    public White(String txt, int width) {
        super(txt, SwingConstants.CENTER);
        this.setPreferredSize(new Dimension(width, 22));
        this.setOpaque(true);
        this.setBackground(STANDARD_COLOR);
        this.setFont(new Font("Courier", Font.PLAIN, 13));
    }

    @Override
    public void setText(String s) {
        if (s.equals(getText())) {
            if (ticker < System.currentTimeMillis()) {
                this.setBackground(STANDARD_COLOR);
            }
        } else {
            ticker = System.currentTimeMillis() + DWELL_TIME;
            this.setBackground(CHANGE_COLOR);
        }
        super.setText(s);
    }
}
