/*
 * Shows a non-modal dialog that lists the digital status bits of one device and lets the user send
 * basic control commands to it. init must be called first. It builds command buttons from the
 * device's control attributes and reads the bit descriptions for device index di from the
 * database. It then fills four parallel column panels (bit number, description, state name, raw
 * 0/1) through makeExtendedText. After that, setStatus rewrites those columns from a raw status
 * word, but only if init found at least one bit row. Pressing a button runs a one-shot setting job
 * that carries the chosen command to the device.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DigitalStatusDialog extends JDialog
    implements ActionListener, SettingCompleteCallback, DbServer.Constants
//-------------------------------------------------------------------------------
    {
    private static final long serialVersionUID = 1L;
    /**
     * Command table shared by both directions: init labels buttons with asString() of entries 0 to
     * 4, and actionPerformed maps a clicked label back to an entry's integer.
     */
    BasicControlDefs.BasicControlCommand[] commands = BasicControlDefs.commands;
    JPanel buttonPanel = new JPanel();
    JButton button;
    String deviceName;
	DaqUser user;
    /**
     * Flags read from the device's basic control scaling; in init only indexes 0, 1 and 3 add
     * buttons.
     */
    boolean[] attributes;
	/**
	 * Last raw status word passed to setStatus.
	 */
	int data;

    /**
     * One field per status bit, indexed by bit number 0 to 31; the same index in the four arrays
     * forms one displayed row.
     */
    JTextField[] descField = new JTextField[32];
    JTextField[] statusField = new JTextField[32];
    JTextField[] numField = new JTextField[32];
    JTextField[] dataField = new JTextField[32];

    /**
     * Column panels created with 32 rows; init resets each row count to the number of bits the
     * database returned.
     */
    JPanel  numPanel = new JPanel(new GridLayout(32,1));
    JPanel  descPanel = new JPanel(new GridLayout(32,1));
    JPanel  statusPanel = new JPanel(new GridLayout(32,1));
	/**
	 * Column of raw 0/1 values; init has a local dataPanel that hides this name, so there the
	 * field is reached as this.dataPanel.
	 */
	JPanel  dataPanel = new JPanel(new GridLayout(32,1));

    /**
     * Per-bit state names and colors, used by setStatus for a bit at 0 (the ...0 arrays) or at 1
     * (the ...1 arrays); filled only for bits that have a database row.
     */
    String[] shortName0 = new String[32];
    String[] shortName1 = new String[32];
    Color[] color0 = new Color[32];
    Color[] color1 = new Color[32];

    /**
     * Set true at the end of init only when the bit query returned rows without an exception;
     * setStatus does nothing while it is false.
     */
    boolean ready = false;
    boolean noExText = false;
    /**
     * row is the caller's row number, handed back by getRow; rowCount counts the bit rows placed
     * by makeExtendedText.
     */
    int row = 0;
    int rowCount = 0;

//-------------------------------------------------------------------------------
    public DigitalStatusDialog()
    {
    // The dialog is non-modal, so it stays open beside the page, and closing its window disposes
    // it.
    setModal(false);
    addWindowListener(
        new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
            dispose();
            }
        });
    }

//-------------------------------------------------------------------------------
    public void init(DaqUser user,String deviceName,int di,Point p,int row)
    //-------------------------------------------------------------------------------
        {
		this.user=user;
        this.deviceName = deviceName;
        this.row=row;
        setTitle(deviceName);
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        setResizable(false);

        buttonPanel.setBackground(Color.yellow);

        try
            {
            // Any exception while reading the scaling attributes stops button creation, and the
            // catch adds a label; buttons added before the failure stay in the panel.
            BasicControlScaling scaling = new BasicControlScaling(deviceName,3);
            attributes = scaling.getAttributes();

            for (int i=0;i<attributes.length;i++)
                {
                if (attributes[i])
                    {
                    // Attribute 0 gives one button (command 0), attribute 1 a pair (commands 1 and
                    // 2), and attribute 3 a pair (commands 3 and 4); every other index adds
                    // nothing.
                    switch (i)
                        {
                        case 0:
                            button = new JButton(commands[0].asString());
                            button.addActionListener(this);
                            button.setBackground(Color.blue);
                            button.setForeground(Color.white);
                            buttonPanel.add(button);
                            break;

                        case 1:
                            button = new JButton(commands[1].asString());
                            button.addActionListener(this);
                            button.setBackground(Color.green);
                            buttonPanel.add(button);

                            button = new JButton(commands[2].asString());
                            button.addActionListener(this);
                            button.setBackground(Color.red);
                            button.setForeground(Color.white);
                            buttonPanel.add(button);
                            break;

                        case 3:
                            button = new JButton(commands[3].asString());
                            button.addActionListener(this);
                            button.setBackground(Color.white);
                            buttonPanel.add(button);

                            button = new JButton(commands[4].asString());
                            button.addActionListener(this);
                            button.setBackground(Color.cyan);
                            buttonPanel.add(button);
                            break;
                        }
                    }
                }
            }

        catch (Exception e)
            {
            buttonPanel.add(new JLabel("No Basic Control Property"));
            }


        // Local container for the four column panels; it hides the dataPanel field, which holds
        // only the 0/1 column.
        JPanel dataPanel = new JPanel();
        dataPanel.setBackground(Color.black);

        try
            {
            // Returns one row per defined bit of device index di, with its description, state
            // names and color ids; bit_value is a constant 0 and is never read.
            String dbStmt = "select bit_no,bit_description,short_name_0,short_name_1,0 as bit_value,color_id_0,color_id_1 "+
                     "from accdb.device_digital_status dds,accdb.digital_status ds " +
                     "where dds.digital_status_id=ds.digital_status_id and di = " + di;

            ResultSet rs0 = DbServer.getDbServer("adbs").executeQuery(dbStmt);

            // next() moves to the first row, which makeExtendedText expects to be current; an
            // empty result sets noExText and builds no status columns.
            if (rs0.next())
                {
                // create digital_status panel (1 element)
                for (int i=0;i<32;i++)
                    {
                    numField[i] = new JTextField(4);
                    numField[i].setBackground(Color.black);
                    numField[i].setForeground(Color.white);
                    numField[i].setBorder(null);
    
                    descField[i] = new JTextField(16);
                    descField[i].setBackground(Color.black);
                    descField[i].setForeground(Color.white);
                    descField[i].setBorder(null);
    
                    statusField[i] = new JTextField(5);
                    statusField[i].setBackground(Color.black);
                    statusField[i].setForeground(Color.white);
                    statusField[i].setBorder(null);

					dataField[i] = new JTextField(1);
					dataField[i].setBackground(Color.black);
					dataField[i].setForeground(Color.cyan);
					dataField[i].setBorder(null);
                    }

                // place digital_status panel (1 element)
                makeExtendedText(rs0);

                ((GridLayout)numPanel.getLayout()).setRows(rowCount);
                // Each column's GridLayout row count is set to rowCount just before the column is
                // added, so with 3 bits returned every column has 3 rows and the columns line up.
                dataPanel.add(numPanel);

                ((GridLayout)descPanel.getLayout()).setRows(rowCount);
                dataPanel.add(descPanel);

                ((GridLayout)statusPanel.getLayout()).setRows(rowCount);
                dataPanel.add(statusPanel);

				((GridLayout)this.dataPanel.getLayout()).setRows(rowCount);
				dataPanel.add(this.dataPanel);
                }

            else
                noExText = true;
            }

        catch (Exception e)
            {
            // A query or layout failure also leaves ready false, so later setStatus calls are
            // ignored.
            noExText = true;
            e.printStackTrace();
            }

        cp.add(dataPanel,BorderLayout.NORTH);
        cp.add(buttonPanel,BorderLayout.SOUTH);
        pack();

        // The dialog appears at the caller's point p, and ready is set only after it is shown.
        setLocation(p);
        setVisible(true);

        if (noExText)
            ready = false;

        else
            ready =true;
        }

//-------------------------------------------------------------------------------
    void makeExtendedText(ResultSet rs)
//-------------------------------------------------------------------------------
        {
        try
            {
            // Expects the cursor to be on a row already; the caller's next() put it on the first
            // one.
            descField[rs.getInt("bit_no")].setText(rs.getString("bit_description").trim());
            numField[rs.getInt("bit_no")].setText("Bit# " + rs.getInt("bit_no"));

            // The loop runs only when the cursor is on the first row, then reads that row and each
            // later one until next() returns false.
            if (rs.isFirst())
                {
                do
                    {
                    // Counts the placed bits; init uses the total as each column's row count.
                    rowCount++;
                    // bit_no indexes every per-bit array, so it must be 0 to 31; any other value
                    // throws, the catch prints the trace, and the rows after it are not placed.
                    int i = rs.getInt("bit_no");

                    numField[i].setText("Bit# "+i);
                    descField[i].setText(rs.getString("bit_description").trim());

                    shortName1[i] = rs.getString("short_name_1").trim();
                    shortName0[i] = rs.getString("short_name_0").trim();

                    // Color ids go through setColor, so an id outside 0 to 4 stores null for that
                    // state.
                    color1[i] = setColor(rs.getInt("color_id_1"));
                    color0[i] = setColor(rs.getInt("color_id_0"));

                    // Rows are added in result set order, and the query has no ordering, so the
                    // display order need not follow bit number.
                    numPanel.add(numField[i]);
                    descPanel.add(descField[i]);
                    statusPanel.add(statusField[i]);
					dataPanel.add(dataField[i]);
                   } while (rs.next());
              }
            }

        catch (Exception e)
            {
            e.printStackTrace();
            }
        }



//-------------------------------------------------------------------------------
Color setColor(int id)
    {
    Color theColor = null;

    // Any id other than 0 to 4 falls through and returns null, which setStatus later passes to
    // setForeground.
    switch (id)
        {
        case 0:
            theColor = Color.blue;
            break;

        case 1:
            theColor = Color.cyan;
            break;

        case 2:
            theColor = Color.green;
            break;

        case 3:
            theColor = Color.magenta;
            break;

        case 4:
            theColor = Color.red;
            break;
        }

    return theColor;
    }
//-------------------------------------------------------------------------------
public int getRow()
//-------------------------------------------------------------------------------
    {
    return row;
    }
//-------------------------------------------------------------------------------
    public void dispose()
//-------------------------------------------------------------------------------
    {
    super.dispose();
    }

//-------------------------------------------------------------------------------
    public void setStatus(BasicStatus status)
//-------------------------------------------------------------------------------
        {
        if (ready)
        {
        // Bit n of the raw word chooses the 1 or 0 state shown on row n.
        data = status.getRawInt();

        for (int id=0;id<32;id++)
            {
            // Shift binds tighter than &, so this tests bit id alone. For example, data 5 (binary
            // 101) shows the 1-state name and color for bits 0 and 2 and the 0-state for every
            // other bit. Bit 31 also works, since 1 << 31 is a negative int with only that bit
            // set.
            if ((data & 1 << id) != 0)
                {
                statusField[id].setForeground(color1[id]);
                statusField[id].setText(shortName1[id]);
                dataField[id].setText("1");
                }

            else
                {
                statusField[id].setForeground(color0[id]);
                statusField[id].setText(shortName0[id]);
                dataField[id].setText("0");
                }
            }
        }
        }
//-------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e)
//-------------------------------------------------------------------------------
        {
        Integer command = null;
        // The button label is matched against each command's toString(); the last command whose
        // text contains the label wins, and with no match command stays null.
        String actionCommand = ((JButton) e.getSource()).getText();

        for (int i=0; i < commands.length; i++)
            if (commands[i].toString().indexOf(actionCommand) != -1)
                command = commands[i].asInteger();

        // Builds a one-shot setting from the user source to a disposition with settings enabled;
        // its single device entry targets property 3 of deviceName and carries the command in a
        // SettingHolder.
        UserSettingSource from = new UserSettingSource();
        AcceleratorDisposition to = new AcceleratorDisposition();
        to.enableSettings(true);

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        item.addDevice(new  AcceleratorDevice(deviceName,3,0,0,new SettingHolder(command)));
        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl jobControl = new DaqJobControl();

        DaqJob job = new DaqJob(from,to,item,event,user,jobControl);

        try
            {
            // The three calls run in order; any exception from them is discarded, so a failed
            // setting leaves no trace in the dialog.
            job.start();
            job.waitForSetup();
            job.waitForCompletion();
            }

        catch (Exception ex)
            {
            // do nothing            
            }
        }
    
//-------------------------------------------------------------------------------
    public void settingComplete(WhatDaq item, int refId, int status, Date timestamp, CollectionContext context)
//-------------------------------------------------------------------------------
        {
        }
    }
