/*
 * Sends each new position of a slider, such as the 1-to-20 speed slider, to the shared Ticker as
 * its delta.
 */
package gov.velvetro.controls.tools.ticker;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderListener implements ChangeListener {
    public void stateChanged(ChangeEvent e) {
       JSlider source = (JSlider)e.getSource();
       Ticker.sharedInstance().setDelta(source.getValue());   
    }
}
