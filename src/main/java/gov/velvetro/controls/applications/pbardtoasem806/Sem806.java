/*
 * Shows logged 806-SEM records one at a time in a Swing frame. Get Data parses the start and stop
 * fields and disables itself, then a new thread fills a Sem806LoggedData. The result is handed
 * back to the Swing thread through invokeLater, which sizes the slider and enables Animate. Slider
 * moves by the user redraw through the slider display helper, while updateSliderPosition moves the
 * slider quietly under the updatingSlider guard. The combo box swaps which plot panel sits in the
 * centre and records plotType as index + 2, which getPlotType returns.
 */
package gov.velvetro.controls.applications.pbardtoasem806;

import gov.velvetro.controls.framework.dialogs.MessageViewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main frame of the 806-SEM display. It retrieves the logged D:806 data for a time window
 * (Sem806RetrieveLoggedData), and shows one logged record at a time, chosen with the slider
 * (Sem806DisplayLoggedDataSlider) or animated (Sem806DisplayLoggedData), in the text fields and in
 * the selected plot type: 2 standard, 3 mountain, 4 mountain 3D.
 */
public final class Sem806 extends JFrame implements ActionListener, ChangeListener {

    private static final long serialVersionUID = 1L;

    /** This boolean <code>classBugs</code> is used to turn on/off debugging for this class. */
    private static boolean classBugs = false;

    /** Scaled value of D:806TYP: 1.0 new algorithm, 0.0 old algorithm. */
    public static double d_806typ = 1.0;

    /** Reading device values; slot 4 holds D:806HM and slot 5 D:806VM (wire units). */
    public static double[] sem806ReadingDeviceValues = new double[12];

    /** Swing button for animating time series created from the slider positions */
    public static JButton animateButton = null;

    /** Swing button for retrieving data from the datalogger memory */
    public static JButton getDataButton = null;

    /** Swing slider for selecting the logged data set to display */
    public static JSlider timeSlider = null;

    /**
     * Static and built when the class loads, because the static displaySomeStatus writes here and
     * may run before any frame exists.
     */
    private static JLabel statusbar = new JLabel(" ");

    public JTextField horizontalAreaTextFieldNew = new JTextField(8);
    public JTextField horizontalAreaTextFieldOld = new JTextField(8);
    public JTextField horizontalSigmaTextFieldNew = new JTextField(8);
    public JTextField horizontalSigmaTextFieldOld = new JTextField(8);
    public JTextField horizontalMeanTextField = new JTextField(8);
    public JTextField verticalAreaTextFieldNew = new JTextField(8);
    public JTextField verticalAreaTextFieldOld = new JTextField(8);
    public JTextField verticalSigmaTextFieldNew = new JTextField(8);
    public JTextField verticalSigmaTextFieldOld = new JTextField(8);
    public JTextField verticalMeanTextField = new JTextField(8);

    public Sem806HorizontalStandardPlot sem806HorizontalStandardPlot = null;
    public Sem806VerticalStandardPlot sem806VerticalStandardPlot = null;
    public Sem806HorizontalMountainPlot sem806HorizontalMountainPlot = null;
    public Sem806VerticalMountainPlot sem806VerticalMountainPlot = null;
    public Sem806HorizontalMountain3DPlot sem806HorizontalMountain3DPlot = null;
    public Sem806VerticalMountain3DPlot sem806VerticalMountain3DPlot = null;

    /**
     * The order must match plotPanels, since the selected index picks the panel and sets plotType.
     */
    private static final String[] PLOT_NAMES = { "Standard", "Mountain", "Mountain 3D" };

    /**
     * Starts at 2 because the combo box starts at index 0 ("Standard"), and 0 + 2 = 2.
     */
    private int plotType = 2;

    private final JComboBox<String> plotTypeBox = new JComboBox<String>(PLOT_NAMES);
    private final JTextField startTimeField = new JTextField(16);
    private final JTextField stopTimeField = new JTextField(16);
    /**
     * One panel per plot type, in the same order as PLOT_NAMES; both the horizontal and vertical
     * plot of a type receive the same panel.
     */
    private final JPanel[] plotPanels = new JPanel[3];
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    /**
     * Replaced only after a retrieval reports no failure and holds at least one record, so a
     * failed fetch leaves the earlier data in place.
     */
    private Sem806LoggedData sem806LoggedData = null;
    private Sem806DisplayLoggedDataSlider sem806DisplayLoggedDataSlider = null;
    /**
     * True only while updateSliderPosition moves the slider, so stateChanged can ignore that move.
     */
    private boolean updatingSlider = false;

    public Sem806() {
        super("806-SEM Display");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel fieldPanel = new JPanel(new GridLayout(0, 4, 4, 4));
        addField(fieldPanel, "Horizontal area new", horizontalAreaTextFieldNew);
        addField(fieldPanel, "Vertical area new", verticalAreaTextFieldNew);
        addField(fieldPanel, "Horizontal area old", horizontalAreaTextFieldOld);
        addField(fieldPanel, "Vertical area old", verticalAreaTextFieldOld);
        addField(fieldPanel, "Horizontal sigma new", horizontalSigmaTextFieldNew);
        addField(fieldPanel, "Vertical sigma new", verticalSigmaTextFieldNew);
        addField(fieldPanel, "Horizontal sigma old", horizontalSigmaTextFieldOld);
        addField(fieldPanel, "Vertical sigma old", verticalSigmaTextFieldOld);
        addField(fieldPanel, "Horizontal mean", horizontalMeanTextField);
        addField(fieldPanel, "Vertical mean", verticalMeanTextField);

        // A 1 x 2 grid per panel, so each plot type's horizontal and vertical plot sit side by
        // side.
        for (int i = 0; i < plotPanels.length; i++) plotPanels[i] = new JPanel(new GridLayout(1, 2));
        sem806HorizontalStandardPlot = new Sem806HorizontalStandardPlot(plotPanels[0]);
        sem806VerticalStandardPlot = new Sem806VerticalStandardPlot(plotPanels[0]);
        sem806HorizontalMountainPlot = new Sem806HorizontalMountainPlot(plotPanels[1]);
        sem806VerticalMountainPlot = new Sem806VerticalMountainPlot(plotPanels[1]);
        sem806HorizontalMountain3DPlot = new Sem806HorizontalMountain3DPlot(plotPanels[2]);
        sem806VerticalMountain3DPlot = new Sem806VerticalMountain3DPlot(plotPanels[2]);

        Date now = new Date();
        stopTimeField.setText(dateFormat.format(now));
        // 3600000 ms is one hour, so the default window is the hour before the frame was built.
        startTimeField.setText(dateFormat.format(new Date(now.getTime() - 3600000L)));

        getDataButton = new JButton("Get Data");
        getDataButton.addActionListener(this);
        animateButton = new JButton("Animate");
        animateButton.addActionListener(this);
        // Animate and the slider stay disabled until a retrieval succeeds, because both need
        // sem806LoggedData.
        animateButton.setEnabled(false);
        plotTypeBox.addActionListener(this);
        // A range of 0 to 0 gives a single position until a retrieval calls setMaximum.
        timeSlider = new JSlider(0, 0, 0);
        timeSlider.addChangeListener(this);
        timeSlider.setEnabled(false);

        JPanel controlPanel = new JPanel();
        controlPanel.add(new JLabel("Start"));
        controlPanel.add(startTimeField);
        controlPanel.add(new JLabel("Stop"));
        controlPanel.add(stopTimeField);
        controlPanel.add(getDataButton);
        controlPanel.add(animateButton);
        controlPanel.add(plotTypeBox);

        JPanel north = new JPanel(new BorderLayout());
        north.add(controlPanel, BorderLayout.NORTH);
        north.add(fieldPanel, BorderLayout.CENTER);
        north.add(timeSlider, BorderLayout.SOUTH);

        JPanel south = new JPanel(new BorderLayout());
        south.add(statusbar, BorderLayout.CENTER);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(north, BorderLayout.NORTH);
        // Only the standard panel is placed at first, matching plotType 2.
        getContentPane().add(plotPanels[0], BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
    }

    private static void addField(JPanel panel, String label, JTextField field) {
        field.setEditable(false);
        field.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
        panel.add(new JLabel(label));
        panel.add(field);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == getDataButton) {
            final Date start, stop;
            try {
                // Both fields must parse with dateFormat, after surrounding spaces are trimmed.
                start = dateFormat.parse(startTimeField.getText().trim());
                stop = dateFormat.parse(stopTimeField.getText().trim());
            } catch (Exception ex) {
                // The error text shows the current time in the expected pattern as an example, and
                // no retrieval starts.
                JOptionPane.showMessageDialog(this, "Times must read like " + dateFormat.format(new Date()),
                        " ERROR! ", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Disabled so a second fetch cannot start while one runs; the invokeLater block
            // re-enables it whether or not the fetch succeeds.
            getDataButton.setEnabled(false);
            // The fetch runs off the Swing thread, so the window keeps repainting while it waits.
            new Thread() {
                @Override
                public void run() {
                    getLoggedSemData(start, stop);
                }
            }.start();
        } else if (e.getSource() == animateButton) {
            // Does nothing before the first successful fetch, and otherwise starts from the record
            // the slider currently shows.
            if (sem806LoggedData != null)
                new Sem806DisplayLoggedData(this, sem806LoggedData, 500L, timeSlider.getValue()).start();
        } else if (e.getSource() == plotTypeBox) {
            int index = plotTypeBox.getSelectedIndex();
            BorderLayout layout = (BorderLayout) getContentPane().getLayout();
            java.awt.Component old = layout.getLayoutComponent(BorderLayout.CENTER);
            // The old centre panel is removed first, or it would stay a child of the content pane
            // alongside the new one.
            if (old != null) getContentPane().remove(old);
            getContentPane().add(plotPanels[index], BorderLayout.CENTER);
            // Maps combo index 0, 1, 2 to plot types 2, 3, 4; "Mountain 3D" at index 2 gives 4.
            plotType = index + 2;
            // validate lays out the swapped child and repaint draws it; without them the old plots
            // would stay on screen.
            getContentPane().validate();
            repaint();
        }
    }

    private void getLoggedSemData(Date start, Date stop) {
        displaySomeStatus("Time: " + timeStamper() + " Sem806.getLoggedSemData() method called");
        Sem806LoggedData loggedData = new Sem806LoggedData();
        // The call returns true on failure, so the flag is inverted below.
        boolean failed = new Sem806RetrieveLoggedData(start, stop, loggedData).getLoggedSemData();
        // A fetch with no failure but zero records still counts as not ok.
        final boolean ok = !failed && loggedData.getLoggedDataCount() > 0;
        if (ok) {
            // Both fields are set on the worker thread before invokeLater, so the queued runnable
            // sees them.
            sem806LoggedData = loggedData;
            sem806DisplayLoggedDataSlider = new Sem806DisplayLoggedDataSlider(this, loggedData);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getDataButton.setEnabled(true);
                if (ok) {
                    // The slider range is 0 to count - 1; 10 records give positions 0 to 9.
                    timeSlider.setMaximum(sem806LoggedData.getLoggedDataCount() - 1);
                    timeSlider.setEnabled(true);
                    animateButton.setEnabled(true);
                } else {
                    // The slider and Animate keep whatever state an earlier fetch gave them.
                    displaySomeStatus("Time: " + timeStamper() + " No logged data retrieved");
                }
            }
        });
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only moves by the user redraw; updateSliderPosition moves it without that.
        if (!updatingSlider && sem806DisplayLoggedDataSlider != null)
            sem806DisplayLoggedDataSlider.updateDisplay(timeSlider.getValue());
    }

    public void updateSliderPosition(int value) {
        if (classBugs)
            System.out.println("Time: " + timeStamper() + " Sem806.updateSliderPosition() method called");
        // The finally block clears the flag even if setValue throws, so later user moves still
        // redraw.
        updatingSlider = true;
        try {
            timeSlider.setValue(value);
        } finally {
            updatingSlider = false;
        }
    }

    public static void displaySomeStatus(String message) {
        statusbar.setText(message);
    }

    public static void publishMessage(String message) {
        MessageViewer.publish(message);
    }

    public static String timeStamper() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    /** @return 2 standard, 3 mountain or 4 mountain 3D */
    public int getPlotType() {
        return plotType;
    }

    public static void main(String[] args) {
        // The frame is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new Sem806().setVisible(true);
            }
        });
    }
}
