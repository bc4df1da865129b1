/*
 * A label that counts down once per second on a background thread. setTime stores the remaining
 * count and, if no countdown is running, starts one. Starting from 3, the label shows 3, 2, 1,
 * then "TRIGGER" at 0, -1 and -2, then "..." once waiting is cleared. A setTime call during a run
 * only replaces timeLeft, which the running thread picks up. Negative input shows "0" without
 * starting a thread.
 */
package gov.velvetro.controls.applications.LinacBPM.expert;

import javax.swing.JLabel;

public class WaitTimer extends JLabel {
    
    private static final long serialVersionUID = -6571725269320341714L;
    private int timeLeft = 0;
    private boolean waiting = false;
    
    public WaitTimer() {
        super("...");
    }
    
    public void setTime(int timeLeft) {
        if (timeLeft < 0) {
            this.timeLeft = 0;
            this.setText("0");
        } else {
            this.timeLeft = timeLeft;
            if (!waiting) {
                waiting = true;
                new Thread() {
                    @Override
                    public void run() {
                        while (WaitTimer.this.timeLeft >= -2) {
                            if (WaitTimer.this.timeLeft > 0) setText("" + WaitTimer.this.timeLeft);
                            else setText("TRIGGER");
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {}
                            WaitTimer.this.timeLeft--;
                        }
                        waiting = false;
                        setText("...");
                    }
                }.start();
            }
        }
    }
    
}
