/*
 * Edits the three display parameters and applies them when the window closes. The constructor
 * loads the current values from ApplicationParameters into three formatted fields. Each field's
 * "value" property listener compares the new value with the stored one and sets or clears a
 * per-field changed flag. Both the Close button and the window-close event go through closeWindow.
 * It writes back only the changed values and restarts the matching readings on the shared display
 * panel if the application is running, then disposes the window.
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class DisplayPanelDialog extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JFrame displayPanelFrame;
	private HumidityTrackerFrame parentFrame;
	private HumidityTrackerDisplayPanel parentPanel;
	private ApplicationParameters appParams;
	/**
	 * A flag is true only while its field differs from the stored parameter, so typing the old
	 * value back clears it.
	 */
	private boolean readingRateChanged = false;
	private boolean readingStartChanged = false;
	private boolean readingDeltaChanged = false;

	// Variables declaration
	private javax.swing.JFormattedTextField deltaReadingField;
	private javax.swing.JLabel deltaReadingLabel;
	private javax.swing.JPanel displayPanel;
	private javax.swing.JButton displayPanelDialogCloseButton;
	private javax.swing.JLabel nullLabel;
	private javax.swing.JFormattedTextField rateReadingField;
	private javax.swing.JLabel rateReadlingLabel;
	private javax.swing.JFormattedTextField startReadingField;
	private javax.swing.JLabel startReadingLabel;
	// End of variables declaration

	public DisplayPanelDialog ()
	{
		// Taken from the shared statics; both are null when the dialog runs through its own main,
		// and the later null check on parentFrame covers that.
		parentFrame = HumidityTracker.frame;
		parentPanel = HumidityTracker.panel;
		initComponents();
		if (parentFrame != null)
		{
			this.setIconImage(parentFrame.getIconImage());
		}
		// A top-level frame has no parent, so this centers the window on the screen.
		this.setLocationRelativeTo(this.getParent());

		// Must precede the setValue calls below: each one fires the "value" listeners, which use
		// appParams. Loading stored rate 5.0 makes the listener compare 5.0 with 5.0, so the flag
		// stays false.
		appParams = new ApplicationParameters();
		if (appParams.isDefined())
		{
			rateReadingField.setValue(new Double(appParams.getParameterReadingRate()));
			startReadingField.setValue(new Double(appParams.getParameterReadingStart()));
			deltaReadingField.setValue(new Double(appParams.getParameterReadingDelta()));
		}

		// Kept so closeWindow can dispose this window.
		displayPanelFrame = this;
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents()
	{
		displayPanel = new javax.swing.JPanel();
		rateReadlingLabel = new javax.swing.JLabel();
		rateReadingField = new javax.swing.JFormattedTextField();
		startReadingLabel = new javax.swing.JLabel();
		startReadingField = new javax.swing.JFormattedTextField();
		deltaReadingLabel = new javax.swing.JLabel();
		deltaReadingField = new javax.swing.JFormattedTextField();
		nullLabel = new javax.swing.JLabel();
		displayPanelDialogCloseButton = new javax.swing.JButton();

		// Closing is left to exitForm so that changed values are saved before the window is
		// disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Booster Humidity & Temperature Display Control Panel");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		// Four rows of two cells: the three label and field pairs, then the empty label and the
		// Close button.
		displayPanel.setLayout(new GridLayout(4, 2, 2, 2));
		displayPanel.setBackground(Color.lightGray);
		displayPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		rateReadlingLabel.setText("Display reading update rate (Secs)");
		displayPanel.add(rateReadlingLabel);

		// Pressing Enter commits the edit, which updates the value and reaches the property
		// listener below; this handler itself only keeps focus on the field.
		rateReadingField.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				rateReadingFieldActionPerformed(evt);
			}
		});
		// Fires for every bound property; the handler acts only on "value".
		rateReadingField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				rateReadingFieldProperty(evt);
			}
		});
		displayPanel.add(rateReadingField);

		startReadingLabel.setText("Start log readings at T minus (Hrs)");
		displayPanel.add(startReadingLabel);

		startReadingField.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				startReadingFieldActionPerformed(evt);
			}
		});
		startReadingField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				startReadingFieldProperty(evt);
			}
		});
		displayPanel.add(startReadingField);

		deltaReadingLabel.setText("Display log readings at interval of (Hrs)");
		displayPanel.add(deltaReadingLabel);

		deltaReadingField.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				deltaReadingFieldActionPerformed(evt);
			}
		});
		deltaReadingField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
		{
			public void propertyChange(java.beans.PropertyChangeEvent evt)
			{
				deltaReadingFieldProperty(evt);
			}
		});
		displayPanel.add(deltaReadingField);
		displayPanel.add(nullLabel);

		displayPanelDialogCloseButton.setBackground(java.awt.Color.lightGray);
		displayPanelDialogCloseButton.setText("Close");
		// Closes on a mouse click over the button.
		displayPanelDialogCloseButton.addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mouseClicked(java.awt.event.MouseEvent evt)
			{
				displayPanelDialogCloseButtonMouseClicked(evt);
			}
		});

		displayPanel.add(displayPanelDialogCloseButton);
		getContentPane().add(displayPanel, java.awt.BorderLayout.CENTER);
		pack();
	}

	private void startReadingFieldProperty (java.beans.PropertyChangeEvent evt)
	{
		// Ignores other properties and a cleared value. The value is parsed through its text, so a
		// Long 3 becomes 3.0. With stored start 2.0, entering 3 sets the flag and entering 2 again
		// clears it.
		if (evt.getPropertyName().equals("value") && startReadingField.getValue() != null)
		{
			double temp = new Double(startReadingField.getValue().toString()).doubleValue();
			// With no parameters loaded the flags never change, so closing only disposes the
			// window.
			if (appParams.isDefined())
			{
				if (temp != appParams.getParameterReadingStart())
					readingStartChanged = true;
				else
					readingStartChanged = false;
			}
		}
	}

	private void deltaReadingFieldProperty (java.beans.PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("value") && deltaReadingField.getValue() != null)
		{
			double temp = new Double(deltaReadingField.getValue().toString()).doubleValue();
			if (appParams.isDefined())
			{
				if (temp != appParams.getParameterReadingDelta())
					readingDeltaChanged = true;
				else
					readingDeltaChanged = false;
			}
		}
	}

	private void rateReadingFieldProperty (java.beans.PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("value") && rateReadingField.getValue() != null)
		{
			double temp = new Double(rateReadingField.getValue().toString()).doubleValue();
			if (appParams.isDefined())
			{
				if (temp != appParams.getParameterReadingRate())
					readingRateChanged = true;
				else
					readingRateChanged = false;
			}
		}
	}

	private void displayPanelDialogCloseButtonMouseClicked (java.awt.event.MouseEvent evt)
	{
		closeWindow();
	}

	private void rateReadingFieldActionPerformed (java.awt.event.ActionEvent evt)
	{
		rateReadingField.requestFocus();
	}

	private void deltaReadingFieldActionPerformed (java.awt.event.ActionEvent evt)
	{
		deltaReadingField.requestFocus();
	}

	private void startReadingFieldActionPerformed (java.awt.event.ActionEvent evt)
	{
		startReadingField.requestFocus();
	}

	/** Close the dialog */
	private void exitForm (java.awt.event.WindowEvent evt)
	{
		closeWindow();
	}

	public void closeWindow ()
	{
		// Nothing is written or restarted when all three flags are false.
		if (readingRateChanged || readingStartChanged || readingDeltaChanged)
		{
			if (appParams.isDefined())
			{
				if (readingRateChanged)
					appParams.setParameterReadingRate(rateReadingField.getValue());
				if (readingStartChanged)
					appParams.setParameterReadingStart(startReadingField.getValue());
				if (readingDeltaChanged)
					appParams.setParameterReadingDelta(deltaReadingField.getValue());
			}
			// Only restarts readings if the application is running. A new rate restarts the
			// periodic reading; a new start, a new interval or both restart the log reading once.
			if (parentFrame != null && parentFrame.isAppRunning())
			{
				if (readingRateChanged)
				{
					parentPanel.stopReading();
					parentPanel.startReading();
				}

				if (readingStartChanged || readingDeltaChanged)
				{
					parentPanel.stopLogReading();
					parentPanel.startLogReading();
				}
			}
		}

		// Runs on every close, whether or not anything changed.
		displayPanelFrame.dispose();
	}

	/** @param args the command line arguments */
	public static void main (String args[])
	{
		// Run this way, nothing sets the shared frame and panel, so closing saves parameters but
		// never restarts readings.
		new DisplayPanelDialog().setVisible(true);
	}
}
