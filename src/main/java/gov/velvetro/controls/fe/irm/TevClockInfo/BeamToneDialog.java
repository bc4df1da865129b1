/*
 * Builds a non-resizable dialog that edits the BeamSynthesizer held by an EventTextArea. A list of
 * instrument names picks channel 0's program, one slider sets the volume, another sets the tone
 * multiplier, and a status label echoes both settings. Each control writes straight into the
 * synthesizer, so changes apply to later playTone calls. Picking an instrument also plays the text
 * area's current value at once.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Dialog to select the instrument and adjust the volume and tone of the beam tone.
 */
public class BeamToneDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	JList list;
	JLabel statusLabel;


	public BeamToneDialog(final EventTextArea textArea) {

		setTitle("Beam Tone Control");
		setResizable(false);

		// Rows come from instrumentVector in load order, so a row's name matches the index stored
		// for it in instrumentsHT.
		list = new JList ( textArea.synthesizer.instrumentVector.toArray()) ;
		// Preselects channel 0's current program; the listener is added afterwards, so this
		// selection does not play a tone.
		list.setSelectedIndex( textArea.synthesizer.getSynthesizer() );
		list.setBackground(Color.black);
		list.setForeground(Color.yellow);
		list.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				// Once the selection settles, switches channel 0 to the selected instrument
				// and plays the current value with it.
				if(!event.getValueIsAdjusting()) {
					// Maps the chosen name back to its program index through instrumentsHT rather
					// than using the row index.
					Integer num = textArea.synthesizer.instrumentsHT.get((String)list.getSelectedValue() );
					textArea.synthesizer.setupSynthesizer( num.intValue() );
					textArea.synthesizer.playTone( textArea.value );
				}


			}
		});

		JLabel appLabel = new JLabel("  Volume  ");
		appLabel.setBorder(new BevelBorder(BevelBorder.RAISED));
		appLabel.setBackground(Color.yellow);

		JLabel appLabel2 = new JLabel("  Tone  ");
		appLabel2.setBackground(new Color(121,255,249));
		appLabel2.setBorder(new BevelBorder(BevelBorder.RAISED));


		// The 0 to 100 value is passed unchanged as the velocity in noteOn.
		JSlider slider = new JSlider( JSlider.HORIZONTAL, 0, 100, textArea.synthesizer.getVolume() );
		slider.setBackground(Color.yellow);
		slider.setForeground(Color.black);
		slider.setMajorTickSpacing(20);
		slider.setMinorTickSpacing(5);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JSlider s = (JSlider) event.getSource();
				// Acts only once the drag ends, so each slider move causes one update.
				if (!s.getValueIsAdjusting()) {
					int value = s.getValue();
					textArea.synthesizer.setVolume(value);
					statusLabel.setText( "Vol=" + textArea.synthesizer.getVolume() + " Tone=" + (textArea.synthesizer.getTone()*10) );
				}
			}
		});

		// Tone is a double but the slider holds integers, so it is scaled by ten: tone 2.4 shows
		// as 24, and slider 37 stores 3.7. The cast truncates, so a tone of 2.45 opens at 24.
		JSlider slider2 = new JSlider( JSlider.HORIZONTAL, 0, 50, (int)(textArea.synthesizer.getTone() *10) );
		slider2.setBackground(new Color(121,255,249));
		slider2.setForeground(Color.black);
		slider2.setMajorTickSpacing(50);
		slider2.setMinorTickSpacing(5);
		slider2.setPaintTicks(true);
		slider2.setPaintLabels(true);
		slider2.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				JSlider s = (JSlider) event.getSource();
				if (!s.getValueIsAdjusting()) {
					int value = s.getValue();
					textArea.synthesizer.setTone( value/10.0 );
					// Tone is shown times ten to match the slider's scale.
					statusLabel.setText( "Vol=" + textArea.synthesizer.getVolume() + " Tone=" + (textArea.synthesizer.getTone()*10) );
				}
			}
		});


		// The listeners above read statusLabel only when an event fires, which is after it is
		// created here.
		statusLabel = new JLabel();
		statusLabel.setText( "Vol=" + textArea.synthesizer.getVolume() + " Tone=" + (textArea.synthesizer.getTone()*10) );

		JScrollPane sp = new JScrollPane(list);

		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER gives each component its own row, stacked in the order they are added.
		gbc.gridwidth=GridBagConstraints.REMAINDER;

		getContentPane().add(sp, gbc);
		getContentPane().add(appLabel, gbc);
		getContentPane().add(slider, gbc);
		getContentPane().add(appLabel2, gbc);
		getContentPane().add(slider2, gbc);
		getContentPane().add(statusLabel, gbc);

		// Sizes the dialog first so that getSize below returns its real width.
		pack();
		setVisible(true);

		// Places the dialog with its right edge at the text area's left edge; getLocationOnScreen
		// needs the text area to be showing.
		Point p = textArea.getLocationOnScreen();
		p.x -= getSize().width;
		setLocation(p);
	}


	public static void main(String[] args) {

		// Initializes ApplicationManager with the command-line arguments before constructing
		// TevClockInfo.
		ApplicationManager.init(args);

		new TevClockInfo();
	}
}
