/*
 * Shows a slider from zero to a maximum, with a label to its right giving the current value in
 * minutes. An internal change listener rewrites the label on every value change. Outside listeners
 * are added to the slider itself, so their events come from the slider.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Time window slider of the histogram panels: 0 to max ticks (minutes), with a label giving the
 * current value. Listeners get the slider's change events.
 */
public class SliderPanel extends JPanel
{
	static final long serialVersionUID = 1L;

	private final JSlider slider;
	private final JLabel label = new JLabel();

	public SliderPanel(int max, int value)
	{
		super(new BorderLayout());
		// Both bounds are clamped to zero or above, and the value into [0, max]; for example, max
		// -5 and value 7 give a slider of 0..0 set at 0.
		slider = new JSlider(0, Math.max(max, 0), Math.min(Math.max(value, 0), Math.max(max, 0)));
		slider.setToolTipText("Time window of the histogram");
		slider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateLabel();
			}
		});
		// The label is set once here, because the listener runs only on later changes.
		updateLabel();
		add(slider, BorderLayout.CENTER);
		add(label, BorderLayout.EAST);
	}

	private void updateLabel()
	{
		label.setText(slider.getValue() + " min");
	}

	public void addChangeListener(ChangeListener l)
	{
		slider.addChangeListener(l);
	}

	public void removeChangeListener(ChangeListener l)
	{
		slider.removeChangeListener(l);
	}

	public int getValue()
	{
		return slider.getValue();
	}

	/**
	 * True while the user is still dragging; listeners can check it to act only on the final
	 * value.
	 */
	public boolean getValueIsAdjusting()
	{
		return slider.getValueIsAdjusting();
	}
}
