/*
 * Frame subclass that adds nothing beyond what it inherits.
 */
package gov.velvetro.controls.framework;

public class JSimpleControlsFrame extends JControlsFrame {

    public JSimpleControlsFrame() {
        super();
    }

}
