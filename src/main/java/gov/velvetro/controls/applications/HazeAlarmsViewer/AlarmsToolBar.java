package gov.velvetro.controls.applications.HazeAlarmsViewer;

import cern.jdve.Chart;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.event.ChartInteractionListener;

import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;

public class AlarmsToolBar extends JToolBar implements ActionListener,
		KeyListener, ChartInteractionListener {

	private static final long serialVersionUID = 1L;
	private JButton RefreshChartButton;
	private JToggleButton UpdateButton;
	private Timer UpdateLJ;
	private JInternalFrame InternalFrame;
	private String DeviceNames[];
	private JTextField DeviceNamesTextFields[];
	private Component InternalFrameComponent;
	private String DeviceNamesRevised[];
	private String Dates[];
	private int DeviceTextFieldsWithText[];
	private String Times[];
	private JTextField TimeTextFields[];
	private Color TraceColorsRevised[];
	private java.util.Calendar StartTime, EndTime;
	private JButton T2NowButton;
	private SimpleDateFormat DateOutFormat = new SimpleDateFormat(
			"dd-MMM-yyyy-HH:mm");
	private String ScrollPaneTimeIntervalArray[] = { "5 Minutes",
			"15 Minutes", "1 Hour", "8 Hours", "12 Hours", "1 Day", "1 Week",
			"1 Month" };
	private String FTPRateIntervalArray[] = { "1 Hz", "5 Hz", "15 Hz", "50 Hz" };
	private JComboBox TimeIntervalSelect, RateSelect;

	public AlarmsToolBar(JInternalFrame InternalFrame,
			Component InternalFrameComponent, String DeviceNames[],
			Calendar StartTime, Calendar EndTime) {

		/*
		 * Constructs a bar for manipulating the parameters of argument chart
		 * components. The argument DeviceNames is a string array containing the
		 * string representations of the device names and the argument
		 * InternalFrame is the JInternalFrame that contains (or will contain)
		 * the argument InternalFrameComponent chart. The argument StartTime and
		 * EndTime represent the start and end times (respectively) of acquired
		 * data.
		 */

		this.StartTime = StartTime;
		this.EndTime = EndTime;
		this.InternalFrame = InternalFrame;
		this.InternalFrameComponent = InternalFrameComponent;
		this.DeviceNames = DeviceNames;
		this.setPreferredSize(new Dimension(this.getWidth(), 30));
		this.setFloatable(false);
		this.setRollover(true);
		this.setVisible(true);
		CreateFunctions();
	}

	private void CreateFunctions() {

		/*
		 * Create the smart toolbar. The functionality of the toolbar depends on
		 * what chart component is currently instantiated.
		 */

		if (InternalFrameComponent.getClass() == AlarmsLJChart.class) {

			/*
			 * Construct a toolbar for a lissajous chart. The lissajous chart
			 * component has the following instance variables: JTextField Device
			 * Names String array JComboBox Time Interval selections JTextField
			 * Dates String array JTextField Times String array
			 */

			// RefreshChartButton (Instance Variable)
			this.addSeparator(new Dimension(5, 0));
			RefreshChartButton = new JButton("Reload");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);

			this.addSeparator(new Dimension(5, 0));

			// Device Names Text Fields (Instance Variable)
			DeviceNamesTextFields = new JTextField[6];
			TimeTextFields = new JTextField[2];
			for (int i = 0; i < 4; i++) {
				JTextField temp = new JTextField(5);
				temp.addKeyListener(this);
				temp.setForeground(AlarmsInternalFrame.TraceColorsArray[i]);
				temp.setHorizontalAlignment(JTextField.CENTER);
				DeviceNamesTextFields[i] = temp;
				// A device array shorter than four leaves the extra fields blank.
				if (i < DeviceNames.length)
					temp.setText(DeviceNames[i]);
				this.add(temp);
			}

			this.addSeparator(new Dimension(5, 0));

			// Time Interval Selections (T2 String to End Time)
			TimeIntervalSelect = new JComboBox(ScrollPaneTimeIntervalArray);
			TimeIntervalSelect.setFont(new Font("Arial", Font.PLAIN, 12));
			TimeIntervalSelect.setBackground(Color.WHITE);
			TimeIntervalSelect.setFocusable(false);
			// Index 4 is "12 Hours". It is selected before the listener is attached, so setting up
			// the bar fires no interval action.
			TimeIntervalSelect.setSelectedIndex(4);
			TimeIntervalSelect.addActionListener(this);
			this.add(TimeIntervalSelect);

			this.addSeparator(new Dimension(5, 0));

			// When and Date Entries Boxes
			for (int i = 0; i < 2; i++) {
				JTextField temp = new JTextField(9);
				temp.addKeyListener(this);
				temp.setHorizontalAlignment(JTextField.CENTER);
				TimeTextFields[i] = temp;
				this.add(temp);
			}
			this.addSeparator(new Dimension(5, 0));

			// Sets Text of When Entries.
			TimeTextFields[1].setText(DateOutFormat.format(StartTime.getTime())
					.toUpperCase());
			TimeTextFields[0].setText(DateOutFormat.format(EndTime.getTime())
					.toUpperCase());

			// T2Button (Instance Variable)
			T2NowButton = new JButton("T2 Now");
			T2NowButton.addActionListener(this);
			T2NowButton.setFocusable(false);
			this.add(T2NowButton);

			// Adds Chart Scroll Listener
			((Chart) InternalFrameComponent).getInteractors()[0]
					.addChartInteractionListener(this);

		} else if (InternalFrameComponent.getClass() == AlarmsFTPChart.class) {

			/*
			 * Construct a toolbar for an frequency/period trace chart. The
			 * frequency plot has the following instance variables: JTextField
			 * Device Names String array JComboBox Data Rate selections
			 * 
			 * Data rate combo box is incorperated even though it is not
			 * functional.
			 */

			// Reload Button (Instance Variable)
			this.addSeparator();
			RefreshChartButton = new JButton("Reload");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);

			this.addSeparator();

			// Device Names Text Fields (Instance Variable)
			DeviceNamesTextFields = new JTextField[4];
			TimeTextFields = new JTextField[1];
			for (int i = 0; i < 4; i++) {
				JTextField temp = new JTextField(5);
				temp.addKeyListener(this);
				temp.setForeground(AlarmsInternalFrame.TraceColorsArray[i]);
				temp.setHorizontalAlignment(JTextField.CENTER);
				DeviceNamesTextFields[i] = temp;
				if (i < DeviceNames.length)
					temp.setText(DeviceNames[i]);
				this.add(temp);
			}

			this.addSeparator();

			// Rate Selection Combo Box (Not Functional)
			RateSelect = new JComboBox(FTPRateIntervalArray);
			RateSelect.setFont(new Font("Arial", Font.PLAIN, 12));
			RateSelect.setBackground(Color.WHITE);
			RateSelect.setFocusable(false);
			RateSelect.setSelectedIndex(1);
			RateSelect.addActionListener(this);
			this.add(RateSelect);

			this.addSeparator();

			// Scaler Text Field (Scales Period Waveform)
			JTextField temp = new JTextField(9);
			temp.addKeyListener(this);
			temp.setText("600");
			temp.setHorizontalAlignment(JTextField.CENTER);
			TimeTextFields[0] = temp;
			this.add(temp);
			this.addSeparator();

		} else if (InternalFrameComponent.getClass() == AlarmsTrafficChart.class) {

			/*
			 * Construct a toolbar for an traffic chart. The toolbar has the
			 * following instance variables: Button to reload chart
			 */

			// Reload Button (Instance Variable)
			this.addSeparator();
			RefreshChartButton = new JButton("Reload");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);
			this.addSeparator();

		} else if (InternalFrameComponent.getClass() == MachineTrafficChart.class) {

			/*
			 * Construct a toolbar for machine traffic chart. The toolbar has
			 * the following instance variables: Button to reload chart
			 */

			// Reload Button (Instance Variable)
			this.addSeparator();
			RefreshChartButton = new JButton("Reload");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);
			this.addSeparator();

		} else if (InternalFrameComponent.getClass() == AlarmsScrollPane.class) {

			// RefreshChartButton (Instance Variable)
			this.addSeparator();
			RefreshChartButton = new JButton("Search");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);
			this.addSeparator();

			// DeviceNamesTextFields (Instance Variable)
			DeviceNamesTextFields = new JTextField[1];

			// Device Names
			JTextField temp = new JTextField(5);
			temp.addKeyListener(this);
			// DeviceNames must have at least one entry here and in the details panel branch.
			temp.setText(DeviceNames[0]);
			temp.setHorizontalAlignment(JTextField.CENTER);
			DeviceNamesTextFields[0] = temp;
			this.add(temp);

			this.addSeparator();

			// Time interval selection
			TimeIntervalSelect = new JComboBox(ScrollPaneTimeIntervalArray);
			TimeIntervalSelect.setFont(new Font("Arial", Font.PLAIN, 12));
			TimeIntervalSelect.setBackground(Color.WHITE);
			TimeIntervalSelect.setFocusable(false);
			TimeIntervalSelect.setSelectedIndex(4);
			TimeIntervalSelect.addActionListener(this);
			this.add(TimeIntervalSelect);

			this.addSeparator();

			// Time text entries
			TimeTextFields = new JTextField[2];
			for (int i = 0; i < 2; i++) {
				temp = new JTextField(9);
				temp.addKeyListener(this);
				temp.setHorizontalAlignment(JTextField.CENTER);
				TimeTextFields[i] = temp;
				this.add(temp);
			}

			// Sets Text of When Entries
			TimeTextFields[1].setText(DateOutFormat.format(StartTime.getTime())
					.toUpperCase());
			TimeTextFields[0].setText(DateOutFormat.format(EndTime.getTime())
					.toUpperCase());

			// T2Button (Instance Variable)

			T2NowButton = new JButton("T2 Now");
			T2NowButton.addActionListener(this);
			T2NowButton.setFocusable(false);
			this.addSeparator();
			this.add(T2NowButton);
			this.addSeparator();

		} else if (InternalFrameComponent.getClass() == AlarmsDetailsPanel.class) {

			/*
			 * Construct a toolbar for traffic plot details panel. The toolbar
			 * has the following instance variables:RefreshButton
			 * DeviceNameTextField
			 */

			// Reload Button (Instance Variable)
			this.addSeparator();
			RefreshChartButton = new JButton("Reload");
			RefreshChartButton.addActionListener(this);
			RefreshChartButton.setFocusable(false);
			this.add(RefreshChartButton);
			this.addSeparator();

			// Device Names Text Fields (Instance Variable)
			DeviceNamesTextFields = new JTextField[1];

			JTextField temp = new JTextField(5);
			temp.addKeyListener(this);
			temp.setText(DeviceNames[0]);
			temp.setHorizontalAlignment(JTextField.CENTER);
			DeviceNamesTextFields[0] = temp;
			this.add(temp);
			this.addSeparator();

		}
	}

	/**
	 * Buttons are told apart by source object, and Reload is also told apart by the current
	 * component's class. Only the lissajous branch updates InternalFrameComponent.
	 */
	public void actionPerformed(ActionEvent e) {
		/*
		 * Handles the toolbar button events.
		 */

		/*
		 * Handles the refresh events.
		 */

		if (e.getSource() == RefreshChartButton
				&& InternalFrameComponent.getClass() == AlarmsLJChart.class) {

			/*
			 * If the refresh button is clicked for the lissajous chart, edited
			 * is the text fields for typing changes the the plot, and then set
			 * the title, and finally redraw the chart
			 */

			System.out.println("Refresh Button Clicked.");

			// A counting pass comes first so both revised arrays are sized exactly to the filled
			// fields. If every field is empty, both arrays have length zero, the title loop does
			// nothing and the title is kept.
			int nonEmptyTextFields = 0;

			for (int i = 0; i < 4; i++) {
				if (DeviceNamesTextFields[i].getText().length() > 0) {
					DeviceNamesTextFields[i].setText(DeviceNamesTextFields[i]
							.getText().toUpperCase());
					nonEmptyTextFields++;
				}
			}

			TimeTextFields[1].setText(TimeTextFields[1].getText().toUpperCase());
			TimeTextFields[0].setText(TimeTextFields[0].getText().toUpperCase());

			System.out.println("Start Time: " + TimeTextFields[1].getText());
			System.out.println("End Time: " + TimeTextFields[0].getText());

			TraceColorsRevised = new Color[nonEmptyTextFields];
			DeviceNamesRevised = new String[nonEmptyTextFields];

			// Fills arrays with non-empty values
			int skip = 0;
			for (int i = 0; i < 4; i++) {
				if (DeviceNamesTextFields[i].getText().length() > 0) {
					System.out.println("alarmsToolBar.actionPerformed");
					System.out.println(i);
					// The target index reduces to i - skip, which packs the filled fields to the
					// front in order. With fields 0 and 2 filled: field 0 goes to slot 0, field 1
					// adds one skip, and field 2 goes to slot 2 - 1 = 1.
					TraceColorsRevised[TraceColorsRevised.length
							- (TraceColorsRevised.length - i)
							- skip] = AlarmsInternalFrame.TraceColorsArray[i];
					DeviceNamesRevised[DeviceNamesRevised.length
							- (DeviceNamesRevised.length - i) - skip] = (new String(
							DeviceNamesTextFields[i].getText()));
				} else {
					skip++;
				}
			}

			// Sets internal frame title
			for (int k = 0; k < DeviceNamesRevised.length; k++) {
				if ((k) == 0) {
					InternalFrame.setTitle(DeviceNamesRevised[0]);
				} else {
					InternalFrame.setTitle(InternalFrame.getTitle() + ", "
							+ DeviceNamesRevised[k]);
				}
			}
			InternalFrame.setTitle(InternalFrame.getTitle());

			// Creates new instance of the chart
			AlarmsLJChart NewChart = new AlarmsLJChart(DeviceNamesRevised,
					TraceColorsRevised, TimeTextFields[1].getText(),
					TimeTextFields[0].getText());

			// Removes old chart from internal frame and replaces it.
			Chart OldChart = (Chart) ((BorderLayout) InternalFrame
					.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.CENTER);
			InternalFrame.remove(OldChart); // Removes old chart from frame
			InternalFrame.add(NewChart, BorderLayout.CENTER);
			InternalFrame.repaint();
			InternalFrame.validate();
			// InternalFrameComponent must point at the new chart because interactionPerformed
			// reads its x scale. The listener is then added to the new chart's interactor, since
			// the old chart's registration left with it.
			InternalFrameComponent = NewChart;

			// Adds Chart Scroll Listener
			NewChart.getInteractors()[0]
					.addChartInteractionListener(this);

		} else if (e.getSource() == RefreshChartButton
				&& InternalFrameComponent.getClass() == AlarmsFTPChart.class) {

			/*
			 * If the refresh button is clicked for the events frequency plot,
			 * edited is the text fields for typing changes the the plot, and
			 * then set the title, and finally redraw the chart
			 */

			System.out.println("Refresh Button Clicked.");

			// Reads the scaler before the old chart is touched
			int scaler = Integer.parseInt(TimeTextFields[0].getText());

			// Deletes old FTPChart object
			AlarmsFTPChart OldChart = (AlarmsFTPChart) ((BorderLayout) InternalFrame
					.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.CENTER);
			// The old chart's DaqJob is stopped before the chart is dropped. Any failure is only
			// printed, and the replacement still goes ahead.
			try {
				OldChart.DaqJob.stop();
			} catch (AcnetException e2) {
				e2.printStackTrace();
			} catch (RemoteException e2) {
				e2.printStackTrace();
			}
			InternalFrame.remove(OldChart);
			System.gc();

			// Creates new FTPChart object
			int nonEmptyTextFields = 0;

			for (int i = 0; i < 4; i++) {
				if (DeviceNamesTextFields[i].getText().length() > 0) {
					DeviceNamesTextFields[i].setText(DeviceNamesTextFields[i]
							.getText().toUpperCase());
					nonEmptyTextFields++;
				}
			}

			TraceColorsRevised = new Color[nonEmptyTextFields];
			DeviceNamesRevised = new String[nonEmptyTextFields];

			// Fills arrays with non-empty values
			int skip = 0;
			for (int i = 0; i < 4; i++) {
				if (DeviceNamesTextFields[i].getText().length() > 0) {
					System.out.println("AlarmsToolBar.actionPerformed2");
					System.out.println(i);
					TraceColorsRevised[TraceColorsRevised.length
							- (TraceColorsRevised.length - i)
							- skip] = AlarmsInternalFrame.TraceColorsArray[i];
					DeviceNamesRevised[DeviceNamesRevised.length
							- (DeviceNamesRevised.length - i) - skip] = (new String(
							DeviceNamesTextFields[i].getText()));
				} else {
					skip++;
				}
			}

			// Sets internal frame title
			for (int k = 0; k < DeviceNamesRevised.length; k++) {
				if ((k) == 0) {
					InternalFrame.setTitle(DeviceNamesRevised[0]);
				} else {
					InternalFrame.setTitle(InternalFrame.getTitle() + ", "
							+ DeviceNamesRevised[k]);
				}
			}
			InternalFrame.setTitle(InternalFrame.getTitle() + " FTP");

			// Creates the new chart and adds it to the frame
			AlarmsFTPChart NewChart = new AlarmsFTPChart(DeviceNamesRevised,
					scaler, 5L,
					TraceColorsRevised);
			InternalFrame.add(NewChart, BorderLayout.CENTER);
			InternalFrame.repaint();
			InternalFrame.validate();

		} else if (e.getSource() == RefreshChartButton
				&& InternalFrameComponent.getClass() == AlarmsTrafficChart.class) {

			/*
			 * If the refresh button is clicked for the traffic chart, the chart
			 * is rebuilt and redrawn
			 */

			System.out.println("Refresh Button Clicked.");

			// Creates new chart and replaces the old one

			AlarmsTrafficChart NewChart = new AlarmsTrafficChart();

			Chart OldChart = (Chart) ((BorderLayout) InternalFrame
					.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.CENTER);
			InternalFrame.remove(OldChart); // Removes old chart from frame
			InternalFrame.add(NewChart, BorderLayout.CENTER);
			InternalFrame.repaint();
			InternalFrame.validate();

		} else if (e.getSource() == RefreshChartButton
				&& InternalFrameComponent.getClass() == MachineTrafficChart.class) {

			/*
			 * If the refresh button is clicked for the machine traffic chart,
			 * the chart is rebuilt and redrawn
			 */

			System.out.println("Refresh Button Clicked.");

			// Creates new chart and replaces the old one

			MachineTrafficChart NewChart = new MachineTrafficChart();

			Chart OldChart = (Chart) ((BorderLayout) InternalFrame
					.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.CENTER);
			InternalFrame.remove(OldChart); // Removes old chart from frame
			InternalFrame.add(NewChart, BorderLayout.CENTER);
			InternalFrame.repaint();
			InternalFrame.validate();

		} else if (e.getSource() == RefreshChartButton
				&& InternalFrameComponent.getClass() == AlarmsScrollPane.class) {

			// If the refresh button is clicked.
			System.out.println("Refresh Button Clicked.");

			if (DeviceNamesTextFields[0].getText().length() > 0) {
				DeviceNamesTextFields[0].setText(DeviceNamesTextFields[0]
						.getText().toUpperCase());
			}

			InternalFrame.setTitle(DeviceNamesTextFields[0].getText()
					+ " Alarms Search");

			// Creates new instance of the pane
			AlarmsScrollPane NewPane = new AlarmsScrollPane("Custom",
					TimeTextFields[1].getText(), TimeTextFields[0].getText(),
					DeviceNamesTextFields[0].getText());
			// The new table needs the shared mouse and key listeners attached again, because it is
			// a new object.
			NewPane.AlarmsTable.addMouseListener(AlarmsListen.MouseListen);
			NewPane.AlarmsTable.addKeyListener(AlarmsListen.KeyListen);

			// Removes old pane from internal frame and replaces it.
			JPanel OldPane = (JPanel) ((BorderLayout) InternalFrame
					.getContentPane().getLayout())
					.getLayoutComponent(BorderLayout.CENTER);
			InternalFrame.remove(OldPane); // Removes old pane from frame
			InternalFrame.add(NewPane, BorderLayout.CENTER);

			// The table is filled after the new pane has been added to the frame.
			NewPane.UpdateAlarmsTable();
			InternalFrame.repaint();
			InternalFrame.validate();

		} else if (e.getSource() == TimeIntervalSelect) {

			// The count always runs back from the constructor's StartTime, which is never changed
			// here, so repeated selections do not pile up. With the default index 4 (12 hours), a
			// start of 14:00 gives 02:00 the same day, written to field 0.
			Calendar tempCal = Calendar.getInstance();
			tempCal.setTime(StartTime.getTime());
			if (TimeIntervalSelect.getSelectedIndex() == 0)
				tempCal.add(Calendar.MINUTE, -5); // 5 Minutes
			else if (TimeIntervalSelect.getSelectedIndex() == 1)
				tempCal.add(Calendar.MINUTE, -15); // 15 Minutes
			else if (TimeIntervalSelect.getSelectedIndex() == 2)
				tempCal.add(Calendar.HOUR, -1); // 1 Hour
			else if (TimeIntervalSelect.getSelectedIndex() == 3)
				tempCal.add(Calendar.HOUR, -8); // 8 Hour
			else if (TimeIntervalSelect.getSelectedIndex() == 4)
				tempCal.add(Calendar.HOUR, -12); // 12 Hour
			else if (TimeIntervalSelect.getSelectedIndex() == 5)
				tempCal.add(Calendar.DAY_OF_MONTH, -1); // 1 Day
			else if (TimeIntervalSelect.getSelectedIndex() == 6)
				tempCal.add(Calendar.DAY_OF_MONTH, -7); // 1 Week
			else if (TimeIntervalSelect.getSelectedIndex() == 7)
				tempCal.add(Calendar.MONTH, -1); // 1 Month

			TimeTextFields[0].setText(DateOutFormat.format(tempCal.getTime())
					.toUpperCase());

		} else if (e.getSource() == T2NowButton) {

			// Sets the time text fields to show the current data/time
			Calendar tempCal = Calendar.getInstance();
			String tempDateText = DateOutFormat.format(tempCal.getTime());
			// This appends "." and the current second, not zero-padded, to the dd-MMM-yyyy-HH:mm
			// text. Seven seconds past gives "...-14:05.7".
			TimeTextFields[1].setText(tempDateText.toUpperCase() + "."
					+ tempCal.get(Calendar.SECOND));
		}
	}

	/**
	 * Only text fields on this bar register this listener. Enter in any of them clicks whichever
	 * Reload or Search button this bar built.
	 */
	public void keyPressed(KeyEvent e) {
		// If the enter key is pressed on any component on the toolbar, then
		// click the refresh button

		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			RefreshChartButton.doClick();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * The x axis is read as epoch milliseconds. The cast to long drops any fraction before the
	 * value is formatted. Field 0 gets the visible minimum and field 1 the maximum.
	 */
	@Override
	public void interactionPerformed(ChartInteractionEvent interactionevent) {

		// When the lissajous chart is scrolled, this updates the time text
		// fields
		TimeTextFields[0].setText(DateOutFormat.format(
				new Date(((long) ((Chart) InternalFrameComponent).getXScale()
						.getAxis().getVisibleRange().getMin())))
				.toUpperCase());
		TimeTextFields[1].setText(DateOutFormat.format(
				new Date(((long) ((Chart) InternalFrameComponent).getXScale()
						.getAxis().getVisibleRange().getMax())))
				.toUpperCase());

	}
}
