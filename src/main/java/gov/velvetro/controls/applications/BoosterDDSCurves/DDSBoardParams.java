/*
 * Builds a test frame with a header row and 15 device rows of six columns, whose setting and
 * reading labels hold random 16-bit values shown in hex. All components go onto one SpringLayout
 * panel in row-major order, so a component's index in the panel follows from its row and column.
 * Each row's text field stores the index of that row's setting label as its name. Pressing Enter
 * in a field parses the typed hex and writes it into that setting label and into the reading label
 * just after it.
 */
package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * This class generates a test frame that displays a grid
 * of DDS board device parameters filled with random values.
 *
 */
public class DDSBoardParams extends JFrame
{
    private static final long serialVersionUID = 2L;
    // Class constants
    private static final Dimension minSize = new Dimension(680, 580);

    private static String[] units = { "Volts", "MHz", "us", "ms", "pts" };


    public DDSBoardParams()
    {
        super();

        this.setMinimumSize(minSize);
        this.setSize(minSize);

        final JPanel panel = new JPanel(new SpringLayout());

        // rows counts device rows only, since the header row is added separately; cols must equal
        // the six components added per row or the update fields' stored indices point at the wrong
        // labels.
        final int rows = 15;
        final int cols = 6;

        JLabel label;

        // Initalize headers
        label = new JLabel("Device");
        // The six header labels take panel indices 0 to 5, which pushes each device row's
        // components up by cols.
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.MAGENTA);
        panel.add(label);

        label = new JLabel("Description");
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.MAGENTA);
        panel.add(label);

        label = new JLabel("Setting");
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.MAGENTA);
        panel.add(label);

        label = new JLabel("Reading");
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.MAGENTA);
        panel.add(label);

        label = new JLabel("Units");
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.MAGENTA);
        panel.add(label);

        label = new JLabel("Update");
        label.setFont(new Font("Monospaced", Font.PLAIN, 16));
        label.setBackground(Color.BLACK);
        label.setForeground(Color.RED);
        panel.add(label);

        // Initalize main display
        for(int i=0; i < rows; i++){
            String devName = String.format("device[%2d]:", i);
            String devDesc = String.format("Short description for device[%2d]:", i);

            // Name, description, setting, reading, units and an update field are filled for each row
            final JLabel name = new JLabel(devName);
            name.setFont(new Font("Monospaced", Font.PLAIN, 14));
            name.setBackground(Color.BLACK);
            name.setForeground(Color.CYAN);

            final JLabel description = new JLabel(devDesc);
            description.setFont(new Font("Monospaced", Font.PLAIN, 14));
            description.setBackground(Color.BLACK);
            description.setForeground(Color.WHITE);

            // Gives a value from 0 to 65535; %4H prints it as uppercase hex padded with spaces to
            // width four, so 255 shows as "  FF" and 65535 as "FFFF".
            int convValue = 0 + (int)(Math.random() * (65536 - 0));
            String dispValue = String.format("%4H", convValue);
            final JLabel setting = new JLabel(dispValue);
            setting.setFont(new Font("Monospaced", Font.PLAIN, 14));
            // The tooltip divides the value by a fresh random number in [0,1), so it changes from
            // call to call and cannot be worked back from the hex shown.
            setting.setToolTipText(String.format("%2.4f", (double)convValue / Math.random()));
            setting.setBackground(Color.BLACK);
            setting.setForeground(Color.YELLOW);
            setting.setSize(32, 12);

            int readingValue = 0 + (int)(Math.random() * (65536 - 0));
            String dispReading = String.format("%4H", readingValue);
            final JLabel reading = new JLabel(dispReading);
            reading.setFont(new Font("Monospaced", Font.PLAIN, 14));
            reading.setToolTipText(String.format("%2.4f", (double)readingValue / Math.random()));
            reading.setBackground(Color.BLACK);
            reading.setForeground(Color.GREEN);
            reading.setSize(32, 12);

            // Multiplying by 4 and truncating gives indices 0 to 3, so each row shows one of the
            // first four unit strings.
            int index = (int)(Math.random() * 4);
            String units = DDSBoardParams.units[index];
            final String unitz = units;
            JLabel unitDesc = new JLabel(unitz);
            unitDesc.setFont(new Font("Monospaced", Font.PLAIN, 14));
            unitDesc.setBackground(Color.BLACK);
            unitDesc.setForeground(Color.WHITE);

            JTextField updateSetting = new JTextField();
            // Row i starts at index cols*i+6 after the header, and name and description come
            // before setting. Row 2 therefore stores "20", its setting label is component 20 and
            // its reading label is component 21.
            updateSetting.setName(String.format("%d", cols * i + 8)); // Used to tie text Field to a label
            updateSetting.addKeyListener(new KeyListener() {

                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyPressed(KeyEvent e) {
                    // Only Enter acts. parseInt with radix 16 takes text like "1A2B", but empty or
                    // non-hex text throws NumberFormatException, leaving both labels and the field
                    // as they were. Inputs above FFFF are accepted and print wider, e.g. "12345"
                    // shows as "12345".
                    if(e.getKeyCode() == KeyEvent.VK_ENTER){
                        JTextField txtField = (JTextField)e.getSource();
                        int newValue = Integer.parseInt(txtField.getText(), 16);
                        int componentID = Integer.parseInt(txtField.getName());
                        JLabel targetDevice = (JLabel)panel.getComponent(componentID); // Device setting
                        targetDevice.setText("");
                        targetDevice.setText(String.format("%4H", newValue));
                        targetDevice.setToolTipText(String.format("%2.4f", (double)newValue / Math.random()));
                        targetDevice = (JLabel)panel.getComponent(componentID + 1); // Device reading
                        targetDevice.setText("");
                        targetDevice.setText(String.format("%4H", newValue));
                        targetDevice.setToolTipText(String.format("%2.4f", (double)newValue / Math.random()));
                        txtField.setText("");
                    }
                }

                @Override
                public void keyReleased(KeyEvent e) {
                }});

            // The add order must stay name, description, setting, reading, units, field, because
            // the Enter handler finds the setting and reading labels by offset from the stored
            // index.
            panel.add(name);
            panel.add(description);
            panel.add(setting);
            panel.add(reading);
            panel.add(unitDesc);
            panel.add(updateSetting);
            panel.setBackground(Color.BLACK);
        }

        // rows+1 makes room for the header row on top of the device rows.
        SpringUtilities.makeCompactGrid(panel, rows+1, cols, 3, 3, 6, 13);

        this.add(panel);
        this.pack();
        this.setLocationRelativeTo(null);
        this.setTitle("DDS Params");
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setVisible(true);
    }
}
