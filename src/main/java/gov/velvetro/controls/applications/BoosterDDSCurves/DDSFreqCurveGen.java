/*
 * Swing frame that collects an injection energy, an extraction energy and a phase, checks each
 * against a fixed range, and asks the chart to generate a frequency curve from them when the
 * button is pressed. One constructor seeds the fields from DDSFreqParams defaults and never
 * records anything. The other seeds them from a JSON file, falling back to the defaults when the
 * file is missing. After a valid press it serializes the parameters with a timestamp to JSON and
 * runs the supplied task with that string before generating the curve. Both constructors sync the
 * chart, build the same four-row layout, show the frame, and attach the button listener last.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

// **************************************************************************************************
public class DDSFreqCurveGen extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Used as both the minimum and the preferred size, so pack starts the frame at this size.
     */
    private static final Dimension minSize = new Dimension(320, 180);

    private DDSChart chart;
    /**
     * Stays null when the single-argument constructor is used; it is read only when addAction
     * received true.
     */
    private BoosterDDSCurves.AppStateTask task;

    // Build GUI
    private JPanel panel = new JPanel(new SpringLayout());

    private JTextField Einj = new JTextField();
    private JTextField Eext = new JTextField();
    private JTextField Phs = new JTextField();
    private JButton gbttn = new JButton("Generate Curve");

    /**
     * Uses the same timestamp pattern as the DDSFreqParams default constructor.
     */
    private DateFormat df = new SimpleDateFormat("yyMMdd-HHmmss");
    private Gson gson = new Gson();

    /**
     * These seed the text fields only; the button handler re-parses the fields and never reads
     * these values again.
     */
    private double einj;
    private double eext;
    private double fphs;

    // ---------------------------------------------------------------------------------
    public DDSFreqCurveGen(DDSChart chartPassedIn) {
        super();

        setMinimumSize(minSize);
        setPreferredSize(minSize);

        DDSFreqParams dfp = new DDSFreqParams();
        einj = dfp.inj;
        eext = dfp.ext;
        fphs = dfp.phs;

        // Read from chart
        chart = chartPassedIn;
        // The chart is synced before the frame is built, and the other constructor does the same.
        chart.syncCurve();

        JPanel jp1 = new JPanel(new FlowLayout());
        Einj.setPreferredSize(new Dimension(128, 16));
        Einj.setHorizontalAlignment(JTextField.RIGHT);
        // The %f format prints six decimals, so a phase of -200.0 appears as "-200.000000".
        Einj.setText(String.format("%f", einj));

        jp1.add(new JLabel(String.format("%16s", "Einj: ")));
        jp1.add(Einj);

        JPanel jp2 = new JPanel(new FlowLayout());
        Eext.setPreferredSize(new Dimension(128, 16));
        Eext.setHorizontalAlignment(JTextField.RIGHT);
        Eext.setText(String.format("%f", eext));

        jp2.add(new JLabel(String.format("%16s", "Eext: ")));
        jp2.add(Eext);

        JPanel jp3 = new JPanel(new FlowLayout());
        Phs.setPreferredSize(new Dimension(96, 16));
        Phs.setHorizontalAlignment(JTextField.RIGHT);
        Phs.setText(String.format("%f", fphs));

        jp3.add(new JLabel(String.format("%16s", "Phase (usec): ")));
        jp3.add(Phs);

        panel.add(jp1);
        panel.add(jp2);
        panel.add(jp3);
        panel.add(gbttn);

        // Four rows of one column: three label and field rows, then the button.
        SpringUtilities.makeCompactGrid(panel, 4, 1,     // rows, cols
                3, 3,                                    // initX, initY
                3, 3);                                   // xPad, yPad

        add(panel);

        pack();
        setLocationRelativeTo(null);
        setTitle("Generate Freq Curve");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);

        // Passes false, so a press never touches task, which is null for frames built this way.
        addAction(false);
    }

    // ---------------------------------------------------------------------------------
    // Reads the parameters from the JSON file at <path>
    public DDSFreqCurveGen(DDSChart chartPassedIn, String path, BoosterDDSCurves.AppStateTask usertask) {
        super();

        setMinimumSize(minSize);
        setPreferredSize(minSize);

        // Populate the Frame from the JSON if it exists
        // Otherwise utilize default values
        try {
            // Only a missing file falls back to defaults; other exceptions from reading or parsing
            // are not caught in this block.
            JsonReader jr = new JsonReader(new FileReader(path));
            DDSFreqParams dfp = gson.fromJson(jr, DDSFreqParams.class);
            einj = dfp.inj;
            eext = dfp.ext;
            fphs = dfp.phs;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Fallback values come from the DDSFreqParams no-argument constructor.
            DDSFreqParams dfp = new DDSFreqParams();
            einj = dfp.inj;
            eext = dfp.ext;
            fphs = dfp.phs;
        }

        // Task to write this output
        task = usertask;

        // Read from chart
        chart = chartPassedIn;
        chart.syncCurve();

        JPanel jp1 = new JPanel(new FlowLayout());
        Einj.setPreferredSize(new Dimension(128, 16));
        Einj.setHorizontalAlignment(JTextField.RIGHT);
        Einj.setText(String.format("%f", einj));

        jp1.add(new JLabel(String.format("%16s", "Einj: ")));
        jp1.add(Einj);

        JPanel jp2 = new JPanel(new FlowLayout());
        Eext.setPreferredSize(new Dimension(128, 16));
        Eext.setHorizontalAlignment(JTextField.RIGHT);
        Eext.setText(String.format("%f", eext));

        jp2.add(new JLabel(String.format("%16s", "Eext: ")));
        jp2.add(Eext);

        JPanel jp3 = new JPanel(new FlowLayout());
        Phs.setPreferredSize(new Dimension(96, 16));
        Phs.setHorizontalAlignment(JTextField.RIGHT);
        Phs.setText(String.format("%f", fphs));

        jp3.add(new JLabel(String.format("%16s", "Phase (usec): ")));
        jp3.add(Phs);

        panel.add(jp1);
        panel.add(jp2);
        panel.add(jp3);
        panel.add(gbttn);

        SpringUtilities.makeCompactGrid(panel, 4, 1,     // rows, cols
                3, 3,                                    // initX, initY
                3, 3);                                   // xPad, yPad

        add(panel);

        pack();
        setLocationRelativeTo(null);
        setTitle("Generate Freq Curve");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);

        // Passes true, so every valid press hands the JSON state to the supplied task.
        addAction(true);
    }

    // ---------------------------------------------------------------------------------
    private void addAction(final boolean writeit) {

        // Each addAction call adds one more listener, and each constructor calls it exactly once.
        gbttn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                boolean einj_ok = true;
                boolean eext_ok = true;
                boolean phse_ok = true;

                // parseDouble throws NumberFormatException on non-numeric text, which leaves the
                // handler before any range check or dialog.
                double diff_einj = Double.parseDouble(Einj.getText());
                double diff_eext = Double.parseDouble(Eext.getText());
                double fphse = Double.parseDouble(Phs.getText());

                // Both bounds are inclusive: 350.0 and 450.0 pass, while 349.9 fails.
                if (((diff_einj < 350.0) || (450.0 < diff_einj))) {
                    einj_ok = false;
                }

                if (((diff_eext < 7500.0) || (8500.0 < diff_eext))) {
                    eext_ok = false;
                }

                if (((fphse < -500.0) || (500.0 < fphse))) {
                    phse_ok = false;
                }

                // All three values must be in range for anything to be recorded or generated.
                if (einj_ok && eext_ok && phse_ok) {

                    // The timestamp is taken at the moment of the press, not when the frame was
                    // opened.
                    DDSFreqParams dfp = new DDSFreqParams(df.format(new Date()), diff_einj, diff_eext, fphse);

                    String state = gson.toJson(dfp, DDSFreqParams.class).toString();

                    // The state is set and the task started before the curve is generated, so the
                    // recorded parameters match the curve requested.
                    if (writeit) {
                        task.setState(state);
                        task.execute();
                    }

                    chart.genFreqCurve(diff_einj, diff_eext, fphse);

                } else {

                    // A single combined message is shown whichever field or fields failed.
                    JOptionPane.showMessageDialog(DDSFreqCurveGen.this,
                            "Invalid Einj[350.0:450], Eext[7500:8500], " + "or Phs[-500:500] value.",
                            "Failure!", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------
    public void closeFrame() {
        super.dispose();
    }
}
