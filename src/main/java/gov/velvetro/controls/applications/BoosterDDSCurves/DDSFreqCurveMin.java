/*
 * Frame that shows the selected file name and an editable scale factor. On Create Curve it checks
 * that the factor lies in [0, 1] and passes the factor and the supplied curve to
 * chart.minFreqCurve. An out-of-range value produces a warning dialog instead.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

// **************************************************************************************************
public class DDSFreqCurveMin extends JFrame {
    private static final long serialVersionUID = 1L;

    /**
     * Used as both the minimum and the preferred size, so pack starts the frame at this size.
     */
    private static final Dimension minSize = new Dimension(284, 148);

    // Include chart object and curve to minimize
    private DDSChart chart;

    // Build Gui
    private JPanel panel = new JPanel(new SpringLayout());

    /**
     * This initial text is overwritten in the constructor by the formatted scale_factor.
     */
    private JTextField scale = new JTextField("0.1");
    private JButton mgen = new JButton("Create Curve");

    // Scaling factor for predicted frequency error
    private double scale_factor = 0.1;

    /**
     * Held so the button listener can pass this same curve to the chart on every press.
     */
    private DDSCurve curve;

    // ---------------------------------------------------------------------------------
    public DDSFreqCurveMin(DDSChart chartPassedIn, DDSCurve curvePassedIn, String strippedName)
    {
        super();

        setMinimumSize(minSize);
        setPreferredSize(minSize);

        // Read from chart
        chart = chartPassedIn;
        // The chart is synced before the frame is built.
        chart.syncCurve();

        // Acquire frequency curve
        curve = curvePassedIn;

        JPanel jp1 = new JPanel(new FlowLayout());
        jp1.add(new JLabel(String.format("File selected: %s", strippedName)));

        JPanel jp2 = new JPanel(new FlowLayout());

        scale.setPreferredSize(new Dimension(128, 16));
        scale.setHorizontalAlignment(JTextField.RIGHT);
        // The %1.1f format keeps one decimal, so the default 0.1 shows as "0.1".
        scale.setText(String.format("%1.1f", scale_factor));

        jp2.add(new JLabel(String.format("%16s", "SF: ")));
        jp2.add(scale);

        panel.add(jp1);
        panel.add(jp2);
        panel.add(mgen);

        // Three rows of one column: the file label, the scale factor row, and the button.
        SpringUtilities.makeCompactGrid(panel, 3, 1, // rows, cols
                3, 3,                                // initX, initY
                3, 3);                               // xPad, yPad

        add(panel);

        pack();
        setLocationRelativeTo(null);
        setTitle("Reduce Freq Curve Error:");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setVisible(true);

        addAction(false);
    }

    // ---------------------------------------------------------------------------------
    private void addAction(boolean writeit)
    {
        mgen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt)
            {

                boolean scaling_ok = true;
                // The field is overwritten on every press, so after a rejected press it holds the
                // rejected value.
                scale_factor = Double.parseDouble(scale.getText());

                // Both ends are inclusive: 0.0 and 1.0 are accepted, and -0.1 is rejected.
                if ((scale_factor < 0.0) || (1.0 < scale_factor)) {
                    scaling_ok = false;
                }

                if (scaling_ok) {

                    // Send the completed curve to the chart
                    chart.minFreqCurve(scale_factor, curve);

                } else {
                    JOptionPane.showMessageDialog(DDSFreqCurveMin.this, "Invalid scale factor: [0.0 to 1.0]!",
                            "Failure!", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------
    public void closeFrame()
    {
        super.dispose();
    }
}
