/*
 * A settings window opened by the Plot Setup action that shows the plot rate, plot maximum and
 * log-scale flag loaded from ApplicationParameters. Both the close box and the Close button route
 * to closeWindow, the only place the edited values are written back. If the main frame is running,
 * closeWindow then stops and restarts it so the plot panel rereads the new settings. Pressing
 * Enter in a numeric field only moves focus to the next control.
 */
package gov.velvetro.controls.applications.Booster.RaDisp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class ControlPanelDialog extends JFrame{

	private static final long serialVersionUID = 1L;
	private JFrame controlPanelFrame;
	/**
	 * Comes from the static RaDisp.frame and is null when no RaDisp frame was built, as when this
	 * class is started from its own main; the icon and restart steps are then skipped.
	 */
	private RaDispFrame parentFrame = RaDisp.frame;
	private ApplicationParameters appParams;
	private JPanel controlPanel;
	private JButton controlPanelDialogCloseButton;
	private JFormattedTextField plotMaxField;
	private JLabel plotMaxLabel;
	private JFormattedTextField plotRateField;
	private JLabel plotRateLabel;
	private JCheckBox plotScaleCheckBox;

	public ControlPanelDialog()
	{
		initComponents();
		if (parentFrame != null)
			setIconImage(parentFrame.getIconImage());
		// A top-level frame has no parent, so this centers the window on the screen.
		setLocationRelativeTo(this.getParent());
		appParams = new ApplicationParameters();
		// Without properties the fields keep the zero values seeded in initComponents and the
		// checkbox stays unchecked.
		if (appParams.isDefined())
		{
			plotRateField.setText(String.valueOf(appParams.getParameterReadingTime()));
			// The value, not the text, is what closeWindow saves, so both are set to keep them in
			// step.
			plotRateField.setValue(new Double(appParams.getParameterReadingTime()));
			plotMaxField.setText(String.valueOf(appParams.getParameterMaxPlotLimit()));
			plotMaxField.setValue(new Double(appParams.getParameterMaxPlotLimit()));
			plotScaleCheckBox.setSelected(appParams.getParameterLogPlot());
		}
		controlPanelFrame = this;
	}

	private void initComponents()
	{
		controlPanel = new JPanel();
		plotRateLabel = new JLabel();
		plotRateField = new JFormattedTextField();
		// Seeding the field with a Double gives it a number formatter, so committed edits become
		// numeric values.
		plotRateField.setValue(new Double(0));
		plotMaxLabel = new JLabel();
		plotMaxField = new JFormattedTextField();
		plotMaxField.setValue(new Double(0));
		plotScaleCheckBox = new JCheckBox();
		controlPanelDialogCloseButton = new JButton();

		// Closing is handled by the listener below, which routes to closeWindow so values are
		// saved before the window is disposed.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setTitle("Booster RAD Monitors Plot Control Panel");
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		// Three rows of two cells filled in add order: rate label and field, max label and field,
		// then checkbox and Close button.
		controlPanel.setLayout(new GridLayout(3, 2, 2, 2));
		controlPanel.setBackground(Color.lightGray);
		controlPanel.setBorder(new BevelBorder(1));

		plotRateLabel.setText("Plot Rate (in sec.)");
		controlPanel.add(plotRateLabel);

		plotRateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				plotRateFieldActionPerformed(evt);
			}
		});

		controlPanel.add(plotRateField);

		plotMaxLabel.setText("Plot Max (in mREM)");
		controlPanel.add(plotMaxLabel);

		plotMaxField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				plotMaxFieldActionPerformed(evt);
			}
		});

		controlPanel.add(plotMaxField);

		plotScaleCheckBox.setBackground(Color.lightGray);
		plotScaleCheckBox.setText("Plot Y Scale as Log 10");
		controlPanel.add(plotScaleCheckBox);

		controlPanelDialogCloseButton.setBackground(Color.lightGray);
		controlPanelDialogCloseButton.setText("Close");
		controlPanelDialogCloseButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt)
			{
				controlPanelDialogCloseButtonMouseClicked(evt);
			}
		});

		controlPanel.add(controlPanelDialogCloseButton);
		getContentPane().add(controlPanel, BorderLayout.CENTER);

		pack();
	}

	private void plotMaxFieldActionPerformed(ActionEvent evt)
	{
		plotScaleCheckBox.requestFocus();
	}

	private void plotRateFieldActionPerformed(ActionEvent evt)
	{
		plotMaxField.requestFocus();
	}

	private void controlPanelDialogCloseButtonMouseClicked(MouseEvent evt)
	{
		closeWindow();
	}

	private void exitForm(WindowEvent event)
	{
		closeWindow();
	}

	public void closeWindow()
	{
		if (appParams.isDefined())
		{
			// getValue returns the field's last committed value, which toString stores in the
			// properties.
			appParams.setParameterReadingTime(plotRateField.getValue());
			appParams.setParameterMaxPlotLimit(plotMaxField.getValue());
			appParams.setParameterLogPlot(plotScaleCheckBox.isSelected());
		}
		// Stopping and then starting makes the plot panel rebuild its reading and reapply axis
		// settings; when stopped, the new values take effect at the next Run.
		if (parentFrame != null && parentFrame.isAppRunning())
		{
			parentFrame.stopApp();
			parentFrame.startApp();
		}
		// controlPanelFrame is this window, so only the dialog is disposed.
		controlPanelFrame.dispose();
	}

	/**
	 * Runs the dialog without a main frame; closing then only saves the values and disposes the
	 * window.
	 */
	public static void main(String args[])
	{
		new ControlPanelDialog().setVisible(true);
	}
}
