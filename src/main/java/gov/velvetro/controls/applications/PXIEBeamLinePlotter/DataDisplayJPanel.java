/*
 * Builds a titled panel that shows the latest value of each device in a plot. Each device gets a
 * name and position label beside a value label, placed in a grid of six columns. The constructor
 * reads device names and positions from the PlotDefinition and starts each value as orange "NA".
 * updateData later formats a full array of readings in device order and turns each value dark
 * green. Values go through a label subclass that pads short text to a fixed width, so the columns
 * keep their width as values change.
 */
package gov.velvetro.controls.applications.PXIEBeamLinePlotter;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DataDisplayJPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    int		numDevices;
    JLabelFixedSize[]  dataDisplayData;

    /**
     * Plain format keeps up to three decimals, so 3.14159 shows as "3.142" and 0.5 as "0.5"; the
     * scientific format shows 1500 as "1.5E3".
     */
    NumberFormat nf = new DecimalFormat("#0.###");
    NumberFormat sciFormat = new DecimalFormat("0.###E0");
    NumberFormat format;

    Color	darkGreen = PXIEBeamLinePlotter.darkGreen;

    public DataDisplayJPanel(PlotDefinition  pd)
    {
	JPanel		panel;
	JLabel		label;
	String		title;
	GridBagLayout		layout;
	GridBagConstraints	constraints;

	title = new String(pd.plotTitle) + " Data";

	setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.blue), title, 2, 2));

        layout = new GridBagLayout();
        setLayout(layout);

	constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 0, 10);
        constraints.anchor = GridBagConstraints.WEST;
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;

	format = nf;
	// The format is chosen once here from the y-axis option, so later option changes do not affect
	// an existing panel.
	if ( pd.plotOptions.yScientific) {
	    format = sciFormat;
	}

	numDevices = pd.plotDeviceDefinition.plotDevice.length;
	dataDisplayData = new JLabelFixedSize[numDevices];

	int		col = 0;
	int		row = 0;
	// With six columns, the seventh device (index 6) wraps to column 0 of row 1.
	int		maxCol = 6;
	for(int i = 0; i < numDevices; i++) {
	    panel = new JPanel();
	    label = new JLabel();
	    label.setText(pd.plotDeviceDefinition.plotDevice[i] +
	    	" (" + pd.plotDeviceDefinition.plotPosition[i] +")");
	    label.setHorizontalAlignment(SwingConstants.RIGHT);

	    // Each value label is padded to eight characters wide.
	    dataDisplayData[i] = new JLabelFixedSize(8);
	    dataDisplayData[i].setText("NA");

	    dataDisplayData[i].setHorizontalAlignment(SwingConstants.LEFT);

	    dataDisplayData[i].setForeground(Color.orange);

	    panel.add(label);
	    panel.add(dataDisplayData[i]);

	    constraints.gridx = col;
	    constraints.gridy = row;
	    constraints.gridwidth = 1;
	    layout.setConstraints(panel, constraints);
	    add(panel);

	    col++;
	    if(col >= maxCol) { col = 0; row++; }
	}
    }





    void
    updateData(double[] data)
    {
	String	str;

	// An array whose length differs from the device count is ignored whole, leaving the previous
	// values shown.
	if(data.length != numDevices) return;

	for(int i = 0; i < numDevices; i++) {
	    str = format.format(data[i]);
	    // A one-character result such as "0" gets two leading spaces.
	    if(str.length() <= 1) {
		str = "  " + str;
	    }

	    dataDisplayData[i].setText(str);
	    dataDisplayData[i].setForeground(darkGreen);
	}
    }


    /**
     * A label that pads text shorter than size with figure spaces so each value takes the same
     * width; longer text is shown as given.
     */
    class JLabelFixedSize extends JLabel
    {
        private static final long serialVersionUID = 1L;
        StringBuffer    sb;
        int             size;



        JLabelFixedSize(int size)
        {
            sb = new StringBuffer(size);
            this.size = size;
        }



        @Override
        public void
        setText(String text)
        {
            // JLabel's constructor calls setText before sb is created.
            if(sb == null) {
                super.setText(text);
                return;
            }

            if(text.length() > size) {
                super.setText(text);
            } else {
                // sb is reused across calls: its first text.length() characters are overwritten
                // and the rest up to size are replaced with padding. This means characters from a
                // longer earlier value never survive. On the first call the buffer is empty, so
                // replace inserts and the loop appends until the length reaches size.
                sb.replace(0, text.length(), text);
                // Pad with figure spaces for fixed-width characters.
                for(int i = text.length(); i < size; i++) {
                    sb.replace(i, i+1, "\u2007");
                }
                super.setText(sb.toString());
            }
        }
    }

}
