/*
 * The panel holds the viewer and the stats panel and only passes user input on to them. Apply
 * calls setData, then refreshPlotLimits, then stats.update, so the statistics are computed from
 * the data just set. Palette changes go straight to setPalette, and the limit buttons either parse
 * the text fields or reset the limits. The constructor also calls stats.update once, so statistics
 * show before the first Apply.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Side panel of the plot window: interpolation points and cut (percent) for setData, the color
 * palette, and the X/Y plot limits. Applying new data refreshes the stats panel.
 */
public class BooApScanControlPanel extends JPanel {

    private final BooApScanViewerPanel view;
    private final BooApScanStatsPanel stats;
    /**
     * Points between neighbouring grid points, from 1 to 50.
     */
    private final JSpinner npoints = new JSpinner(new SpinnerNumberModel(10, 1, 50, 1));
    /**
     * Cut from 0 to 100, in percent of the scaled maximum.
     */
    private final JSpinner cut = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
    private final JComboBox<String> palette = new JComboBox<String>(new String[] { "Fermi", "Rainbow", "HSV", "Gray Scale" });
    private final JTextField xMin = new JTextField(6), xMax = new JTextField(6);
    private final JTextField yMin = new JTextField(6), yMax = new JTextField(6);

    public BooApScanControlPanel(BooApScanViewerPanel viewPanel, BooApScanStatsPanel statsPanel) {
        view = viewPanel;
        stats = statsPanel;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel data = new JPanel(new GridLayout(3, 2, 4, 4));
        data.add(new JLabel("Interpolation points:"));
        data.add(npoints);
        data.add(new JLabel("Cut (%):"));
        data.add(cut);
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both spinner models are built from int values, so getValue returns an Integer
                // and the casts hold.
                view.setData((Integer) npoints.getValue(), (Integer) cut.getValue());
                view.refreshPlotLimits();
                stats.update(view);
            }
        });
        data.add(new JLabel(""));
        data.add(apply);
        add(data);

        JPanel pal = new JPanel(new GridLayout(1, 2, 4, 4));
        pal.add(new JLabel("Palette:"));
        pal.add(palette);
        palette.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                view.setPalette((String) palette.getSelectedItem());
            }
        });
        add(pal);

        JPanel limits = new JPanel(new GridLayout(4, 3, 4, 4));
        limits.add(new JLabel(""));
        limits.add(new JLabel("min (mm)"));
        limits.add(new JLabel("max (mm)"));
        limits.add(new JLabel("X"));
        limits.add(xMin);
        limits.add(xMax);
        limits.add(new JLabel("Y"));
        limits.add(yMin);
        limits.add(yMax);
        JButton setLimits = new JButton("Set Limits");
        setLimits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyLimits();
            }
        });
        JButton reset = new JButton("Reset");
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                view.resetPlotLimits();
            }
        });
        limits.add(new JLabel(""));
        limits.add(setLimits);
        limits.add(reset);
        add(limits);

        stats.update(view);
    }

    /**
     * An axis whose two fields are both empty keeps its limits.
     */
    private void applyLimits() {
        try {
            // Text in either field of an axis makes both fields be parsed. With xMin "-5" and xMax
            // empty, parseDouble("") throws and the warning dialog shows.
            boolean x = xMin.getText().trim().length() > 0 || xMax.getText().trim().length() > 0;
            boolean y = yMin.getText().trim().length() > 0 || yMax.getText().trim().length() > 0;
            if (x) {
                view.setXLimits(Double.parseDouble(xMin.getText().trim()), Double.parseDouble(xMax.getText().trim()));
            }
            // If X parses but Y does not, the new X limits are already applied when the warning
            // appears.
            if (y) {
                view.setYLimits(Double.parseDouble(yMin.getText().trim()), Double.parseDouble(yMax.getText().trim()));
            }
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, "Limits must be numbers: " + e.getMessage(), "Plot Limits", JOptionPane.WARNING_MESSAGE);
        }
    }
}
