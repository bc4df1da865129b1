/*
 * Shows the database setting of one device's property 13 in a dialog, as raw hex values or as
 * scaled values. The constructor builds the widgets in init and then calls reset, which queries
 * the device's setting rows, unpacks their bytes into numbered values and formats both text views
 * into raw_settings and scale_settings before showing the dialog. The option pane's Raw and Scale
 * buttons swap the text, and any other value hides the dialog. Because reset is public, the dialog
 * can be pointed at another device without rebuilding it.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

class DbSettingsDialog extends JDialog implements DbServer.Constants
{
    private static final long serialVersionUID = 1L;
    D80MainWindow d80;
    UnitDevice theDevice;
    JOptionPane optionPane;

    public DbSettingsDialog(JFrame d, UnitDevice device)
    {
        super(d);
        // The owner frame must be a D80MainWindow; any other JFrame makes this cast throw.
        this.d80 = (D80MainWindow)d;
        // init has to run first, because reset writes into textPane, which init places inside the
        // scroll pane and option pane.
        init();
        reset(device);
    }

    public void reset(UnitDevice device)
    {
        this.theDevice = device;
        CachedResultSet crs = null;
        DbServer dbServer = null;
        try
        {
            // Ordering by segment makes the values below run in segment order; pi 13 matches the
            // property whose atomic size and scaling are used later.
            String query = "select * from accdb.property_setting where pi = 13 and di = " + theDevice.getDi() + " order by di,segment";
            dbServer = DbServer.getDbServer("adbs");
            crs = dbServer.executeQuery(query);
            // This check consumes the first row, so the copy loop reads index 0 before it calls
            // next again.
            if (crs.next() == false)
            {
                setVisible(false);
                JOptionPane.showMessageDialog(null, "No db setting exists for this device.");
                return;
            }
            StringBuffer sb0 = new StringBuffer();
            StringBuffer sb1 = new StringBuffer();
            raw_settings = sb0;
            scale_settings = sb1;
            scale_fail = false;

            byte[][] bytes = new byte[crs.size()][];
            for (int idx = 0;;)
            {
                bytes[idx] = (byte[])crs.get(idx,"setting_data");
                ++idx;
                if (crs.next()==false) break;
            }
            // split the raw setting bytes into little-endian values of atomicSize bytes
            HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();
            int key = 0;
            int value = 0;
            int atomicSize = theDevice.getTheProperty(13).getAtomicSize();
            for (int i = 0; i < bytes.length; ++i)
            {
                for (int j = 0; j < bytes[i].length;++j)
                {
                    // Bytes are packed little-endian within each group; with atomicSize 2, the
                    // bytes 0x34 and 0x12 give 0x34 | 0x12 << 8 = 0x1234.
                    value |= (((int)bytes[i][j]) & 0xff) << (8 * (j % atomicSize));
                    // A short group at the end of a row is stored as its own value, so no value
                    // spans two rows, while key keeps counting across all rows.
                    if ((j + 1) % atomicSize == 0 || j == bytes[i].length - 1)
                    {
                        map.put(new Integer(key), new Integer(value));
                        value = 0;
                        ++key;
                    }
                }
            }
            String zeros = "";
            String tmp = "";
            String tmp2 = "";
            String txt25 = "                        ";
            for (int i = 0; i < atomicSize; ++i)
            {
                // zeros holds two hex digits per byte and is used to left-pad each value; with
                // atomicSize 2, the value 0xA prints as 000A.
                zeros += "00";
            }
            // A null scaling object or any exception while fetching it sets scale_fail, and the
            // Scale button then shows a message instead of text.
            ReadSetScaling rss = null;
            try
            {
                rss = ((ReadSetScaling)theDevice.getTheProperty(13).getPdb());
                if (rss == null)
                {
                    scale_fail = true;
                }
            }
            catch (Exception scale_error)
            {
                scale_fail = true;
            }
            for (int j = 0; j < map.size(); ++j)
            {
                int n = map.get(new Integer(j));
                tmp = Integer.toHexString(n).toUpperCase();
                sb0.append(zeros.substring(tmp.length()) + tmp + "  ");
                if (!scale_fail)
                {
                    if (rss != null)
                    {
                        String str = String.valueOf(rss.pdudcu(n));
                        // Scaled strings shorter than 24 characters are padded with spaces from
                        // txt25 so that the columns line up.
                        if (str.length() < 24)
                        {   str += txt25.substring(str.length());
                        }
                        sb1.append(str);

                        // A newline follows every second scaled value (j = 1, 3, ...), giving two
                        // columns.
                        if ((j + 1) % 2 == 0 && j != 0)
                        {   sb1.append("\n");
                        }
                    }
                }
            }
            // Only the raw view is shown at first; the scaled text waits for the Scale button.
            textPane.setForeground(DeviceToolManager.GREEN);
            textPane.setText(raw_settings.toString());
            setLocationRelativeTo(d80);
            this.setVisible(true);
        }
        catch (Exception se)
        {   se.printStackTrace();
        }
    }

    private void init()
    {
        scrollPane = new JScrollPane(textPane);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(420,240));
        this.setBounds(100,200,480,340);
        contentPane.setPreferredSize(new Dimension(420,260));
        contentPane.add(scrollPane);
        textPane.setEditable(false);
        Object[] options = { "Raw", "Scale", "Close" };
        // The Scale option is passed as the pane's initial value.
        optionPane = new JOptionPane(contentPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[1]);
        setContentPane(optionPane);
        optionPane.addPropertyChangeListener(new PropertyListener());
    }

    class PropertyListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent e)
        {
            Object value = optionPane.getValue();
            // Comparing with == works because the pane returns the same String objects that were
            // passed in the options array.
            if (value == "Raw")
            {   textPane.setText(raw_settings.toString());
            }
            else if (value == "Scale")
            {   if (scale_fail)
                {   JOptionPane.showMessageDialog(null, "No PDB exists. Scaling fail.");
                }
                else
                {   textPane.setText(scale_settings.toString());
                }
            }
            else
            {
                // Any value other than Raw or Scale, including Close, hides the dialog.
                DbSettingsDialog.this.setVisible(false);
                // Clearing the value lets a later press of the same button count as a change and
                // fire this listener again.
                optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            }
        }
    }

    JPanel contentPane = new JPanel();
    JScrollPane scrollPane;
    JTextPane textPane = new JTextPane();
    byte[] data;
    StringBuffer raw_settings;
    StringBuffer scale_settings;
    boolean scale_fail = false;
}
