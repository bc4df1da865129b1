/*
 * Declares a class with no state whose constructors do no work.
 */
package gov.velvetro.controls.applications.D80;

import javax.swing.JFrame;

public class UserActionSwitcher {

    public UserActionSwitcher() {
    }

    /**
     * The frame argument is neither stored nor used.
     */
    public UserActionSwitcher(JFrame jframe) {
    }
}
