/*
 * Opens a window with an up/down and a left/right slider, each from -100 to 100 and starting at 0,
 * and turns each slider move into a camera command on the MARVFrame's connection. The window
 * builds and shows itself from the constructor, and stateChanged tells the sliders apart by the
 * names set in init.
 */
package gov.velvetro.controls.fe.irm.marv;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CameraControlFrame extends JFrame implements ChangeListener, MARVConstants
{
    private static final long serialVersionUID = 1L;
    MARVFrame frame;
    JSlider leftrightSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
    JSlider updownSlider = new JSlider(JSlider.VERTICAL, -100, 100, 0);
    JPanel sliderPanel = new JPanel(new GridBagLayout());
    
    public CameraControlFrame(MARVFrame frame)
    {
        // frame must be set before init runs, because init registers this object as the listener
        // and shows the window, and after that slider events read frame.connect.
        this.frame = frame;
        init();
    }
    
    private void init()
    {
        setTitle("Camera Control");
        GridBagConstraints c = new GridBagConstraints();
        //slider to up/down
        updownSlider.setMajorTickSpacing(50);
        updownSlider.setPaintLabels(true);
        updownSlider.addChangeListener(this);
        updownSlider.setName("updown");
        // REMAINDER makes the up/down slider end its row, so the left/right slider added next sits
        // below it.
        c.gridwidth = GridBagConstraints.REMAINDER;
        sliderPanel.add(updownSlider, c);
        //slider to left/right
        leftrightSlider.setMajorTickSpacing(50);
        leftrightSlider.setPaintLabels(true);
        leftrightSlider.addChangeListener(this);
        leftrightSlider.setName("leftright");
        sliderPanel.add(leftrightSlider);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(sliderPanel);
        pack();
        setVisible(true);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    
    @Override
    public void stateChanged(ChangeEvent e)
    {
        // The cast holds because this listener is only added to the two sliders created here.
        JSlider slider = (JSlider)e.getSource();
        String name = slider.getName();
        // Each slider's current value, from -100 to 100, is passed on, so dragging sends one
        // command per value change.
        if (name.compareTo("leftright") == 0)
            frame.connect.moveCamera(10, slider.getValue());
        if (name.compareTo("updown") == 0)
            frame.connect.moveCamera(9, slider.getValue());
    }
}
