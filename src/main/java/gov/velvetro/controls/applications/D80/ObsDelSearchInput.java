/*
 * Collects the criteria for searching obsolete or deleted device records: device name, user name,
 * comment text, a start and end time taken from a MyT1T2Panel, and a row limit. It exposes them
 * through InputPaneInterface as six positions numbered from 1. Times are returned as formatted
 * strings, and unset values come back as empty strings.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.daq.security.MyT1T2Panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * obsolete / delete device search form.
 */
class ObsDelSearchInput extends JPanel implements InputPaneInterface
{
    private static final long serialVersionUID = 1L;

    public ObsDelSearchInput ()
    {
        super (new GridBagLayout ());

        // The start time defaults to one hour before now: 3,600,000 ms = 60 × 60 × 1000.
        t1t2.setT1 (new Date (System.currentTimeMillis () - 3600000));
        l_dev.setPreferredSize (new Dimension (90, 20));
        l_usr.setPreferredSize (new Dimension (90, 20));
        l_com.setPreferredSize (new Dimension (90, 20));
        l_max.setPreferredSize (new Dimension (90, 20));
        t_dev.setPreferredSize (new Dimension (100, 20));
        t_usr.setPreferredSize (new Dimension (100, 20));
        t_com.setPreferredSize (new Dimension (100, 20));
        t_max.setPreferredSize (new Dimension (100, 20));

        this.add (l_dev, new GridBagConstraints (0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                  GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 2, 2));
        this.add (t_dev, new GridBagConstraints (1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                  GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 2, 2));

        this.add (l_usr, new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                  GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 2, 2));
        this.add (t_usr, new GridBagConstraints (1, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
                  GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 2, 2));

        this.add (l_com, new GridBagConstraints (0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                  GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 2, 2));
        this.add (t_com, new GridBagConstraints (1, 2, 1, 1, 1, 1, GridBagConstraints.WEST,
                  GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 2, 2));

        // The time panel spans both columns and rows 3 to 6 (gridheight 4), which is why the row
        // limit sits at row 7.
        this.add (t1t2, new GridBagConstraints (0, 3, 2, 4, 1, 1, GridBagConstraints.WEST,
                  GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 2, 2));

        this.add (l_max, new GridBagConstraints (0, 7, 1, 1, 0, 0, GridBagConstraints.EAST,
                  GridBagConstraints.NONE, new Insets (0, 0, 0, 0), 2, 2));
        this.add (t_max, new GridBagConstraints (1, 7, 1, 1, 1, 1, GridBagConstraints.WEST,
                  GridBagConstraints.BOTH, new Insets (0, 0, 0, 0), 2, 2));

    }

    /**
     * How many parameters are used for search.
     */
    @Override
	public int getInputCount ()
    {
        // Must match the cases in getInput, which run from 1 through 6.
        return 6;
    }

    /**
     * Return i-th parameter.
     */
    @Override
	public String getInput (int i)
    {
        // A new formatter is built on each call; it gives second precision in the default time
        // zone.
        final SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

        // Positions start at 1. Zero, negative numbers and anything above 6 fall through to an
        // empty string. Text fields are trimmed, except the row limit, which is returned as typed.
        switch (i) {
        case 1:
            return t_dev.getText ().trim ();
        case 2:
            return t_usr.getText ().trim ();
        case 3:
            return t_com.getText ().trim ();
        case 4:
            // An empty time field gives an empty string instead of a formatted date, so either
            // bound can be left unset.
            if (t1t2.getT1Text ().equals ("")) {
                return "";
            }
            return sdf.format (t1t2.getT1 ());
        case 5:
            if (t1t2.getT2Text ().equals ("")) {
                return "";
            }
            return sdf.format (t1t2.getT2 ());
        case 6:
            return t_max.getText ();
        }
        return "";
    }

    JLabel l_dev = new JLabel ("Device name");
    JLabel l_usr = new JLabel ("User name");
    JLabel l_com = new JLabel ("Comment text");
    JLabel l_max = new JLabel ("Maximum rows");
    JTextField t_dev = new JTextField ("", 20);
    JTextField t_usr = new JTextField ("", 20);
    JTextField t_com = new JTextField ("", 20);
    /**
     * The row limit starts at 5000.
     */
    JTextField t_max = new JTextField ("5000", 20);
    MyT1T2Panel t1t2 = new MyT1T2Panel ();

}
