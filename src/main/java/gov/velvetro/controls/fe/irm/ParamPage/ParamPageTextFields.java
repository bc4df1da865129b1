/*
 * Builds the frame's parameter grid out of plain text fields: a header row of labels, 64 rows of
 * nine fields each, and a status field, all on one GridBagLayout panel added to the frame's
 * content pane. The field arrays and the status field are created here but stored in the frame,
 * which owns them and reads them elsewhere. Listeners on the fields call the frame's nameEvent,
 * settingEvent, startHelp, openSlider or openDialog, getting the row mostly from
 * EventInfo.getLocation. setDisplayColors later repaints all 64 rows in a black or a white scheme
 * and clears their alarm flags.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ParamPageTextFields
{
    // Constructor variables.
    ParamPageFrame frame;
    /**
     * Three 12-point Courier fonts: bold, bold italic for the headers, and plain for most fields;
     * the white scheme uses the bold one for readings.
     */
    Font boldFont, plainFont, italicFont;
    
    // JComponent variables.
    JLabel cntlLabel, nameLabel, titleLabel, setpointLabel, settingLabel, readingLabel;
    JLabel unitsLabel, nominalLabel, alarmLabel;
    
    // Constructor.
    public ParamPageTextFields(ParamPageFrame frame)
    {
        this.frame = frame;
        init();
    }
    
    // Initialize.
    void init() 
    {       
        boldFont = new Font("Courier", Font.BOLD, 12);
        italicFont = new Font("Courier", Font.BOLD | Font.ITALIC, 12);
        plainFont = new Font("Courier", Font.PLAIN, 12);
        JPanel txtPane = new JPanel();
        txtPane.setLayout(new GridBagLayout());
        // Each call to init replaces the frame's nine field arrays with new 64-element arrays, so
        // any fields held from an earlier call are no longer in them.
        frame.control = new JTextField[64];
        frame.nameField = new JTextField[64];
        frame.title = new JTextField[64];
        frame.reading = new JTextField[64];
        frame.units = new JTextField[64];
        frame.setpoint = new JTextField[64];
        frame.setting = new JTextField[64];
        frame.nominal = new JTextField[64];
        frame.alarm = new JTextField[64];
        
        txtPane.setBackground(Color.blue);
        cntlLabel = new JLabel();
        cntlLabel.setFont(italicFont);
        
        // The control header label has no text and white is never set on it; it only takes the
        // first grid cell so the labels line up with the nine fields per row.
        txtPane.add(cntlLabel);
        nameLabel = new JLabel("Name");
        nameLabel.setFont(italicFont);
        nameLabel.setForeground(Color.white);
        txtPane.add(nameLabel);
        titleLabel = new JLabel("Title");
        titleLabel.setFont(italicFont);
        titleLabel.setForeground(Color.white);
        txtPane.add(titleLabel);
        // The setpoint column header starts with empty text.
        setpointLabel = new JLabel("");
        setpointLabel.setFont(italicFont);
        setpointLabel.setForeground(Color.white);
        txtPane.add(setpointLabel);
        settingLabel = new JLabel("Setting", JTextField.RIGHT);
        settingLabel.setFont(italicFont);
        settingLabel.setForeground(Color.white);
        txtPane.add(settingLabel);
        readingLabel = new JLabel("Reading", JTextField.RIGHT);
        readingLabel.setFont(italicFont);
        readingLabel.setForeground(Color.white);
        txtPane.add(readingLabel);
        unitsLabel = new JLabel("Units");
        unitsLabel.setFont(italicFont);
        unitsLabel.setForeground(Color.white);
        txtPane.add(unitsLabel);
        nominalLabel = new JLabel(" Nominal ");
        nominalLabel.setFont(italicFont);
        nominalLabel.setForeground(Color.white);
        txtPane.add(nominalLabel);
        alarmLabel = new JLabel("A");
        alarmLabel.setFont(italicFont);
        alarmLabel.setForeground(Color.white);
        
        // A component added with gridwidth REMAINDER ends its grid row, so the alarm label closes
        // the header row after the nine labels. The other components are added with default
        // constraints and flow left to right.
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
        txtPane.add(alarmLabel, labelConstraints);
        
        // Each pass builds one row of nine fields in the same order as the header labels: control,
        // name, title, setpoint, setting, reading, units, nominal, alarm.
        for(int i = 0; i < 64; i++) {
            // The JTextField width arguments are column counts (2 here, 10 for name) that set each
            // field's preferred width, not character limits.
            frame.control[i] = new JTextField(2);
            frame.control[i].setFont(plainFont);
            frame.control[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.control[i].setEditable(false);
            txtPane.add(frame.control[i]);
            frame.nameField[i] = new JTextField(10);
            frame.nameField[i].addKeyListener(
                    new KeyAdapter()
                    {
                        public void keyPressed(KeyEvent e)
                        {
                            // F7 works out the row from the field's position: its y location
                            // divided by its height. For example, y = 60 and height 20 gives row
                            // 3, which is passed to startHelp.
                            if(e.getKeyCode() == KeyEvent.VK_F7) {
                                JTextField result = (JTextField)e.getSource();
                                Point point = result.getLocation();
                                frame.startHelp(point.y/result.getHeight());
                            }   
                        }
                    });
            frame.nameField[i].setFont(plainFont);
            frame.nameField[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.nameField[i].setHorizontalAlignment(JTextField.LEFT);
            frame.nameField[i].setDragEnabled(true);
            // Pressing Enter in a name field passes the original event to nameEvent unchanged, so
            // the field itself is the event source.
            frame.nameField[i].addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        frame.nameEvent(e);
                    }
                });
            txtPane.add(frame.nameField[i]);
            frame.title[i] = new JTextField(26);
            frame.title[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.title[i].setEditable(false);
            frame.title[i].setFont(plainFont);
            txtPane.add(frame.title[i]);
            frame.setpoint[i] = new JTextField(10);
            frame.setpoint[i].setFont(plainFont);
            frame.setpoint[i].setHorizontalAlignment(JTextField.RIGHT);
            frame.setpoint[i].setToolTipText("If value displayed, Double Click to retore.");
            frame.setpoint[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.setpoint[i].setEditable(false);
            // Enter in a setpoint field calls settingEvent with the row's setpoint field as source
            // and "setpoint" as the command. This separates it from setting-field events, which
            // use "setting".
            frame.setpoint[i].addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        EventInfo info = new EventInfo();
                        frame.settingEvent(new ActionEvent(frame.setpoint[info.getLocation(e)], 1, "setpoint"));
                    }
                });
                // Any click in a setpoint field selects all of its text, whatever the button or
                // the click count.
                frame.setpoint[i].addMouseListener(
                new MouseAdapter() 
                {  
                    public void mouseClicked(MouseEvent e) 
                    {
                         EventInfo info = new EventInfo();
                         frame.setpoint[info.getLocation(e)].selectAll();
                    }
                });
            frame.setpoint[i].setDoubleBuffered(false);
            txtPane.add(frame.setpoint[i]);
            frame.setting[i] = new JTextField(10);
            frame.setting[i].setFont(plainFont);
            frame.setting[i].setHorizontalAlignment(JTextField.RIGHT);
            frame.setting[i].setToolTipText("Left Click to Start Edit--Right Click for Setting Slider");
            frame.setting[i].setBorder(BorderFactory.createLineBorder(Color.black));
            // Enter in a setting field sends the same kind of event to settingEvent, with the
            // row's setting field as source and "setting" as the command.
            frame.setting[i].addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        EventInfo info = new EventInfo();
                        frame.settingEvent(new ActionEvent(frame.setting[info.getLocation(e)], 1, "setting"));
                    }                                
                });        
            frame.setting[i].addMouseListener(
                new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        // Only the right button (BUTTON3) opens the slider for the clicked row;
                        // left clicks just place the caret for normal editing.
                        if (e.getButton() == MouseEvent.BUTTON3) {
                            EventInfo info = new EventInfo();
                            frame.openSlider(info.getLocation(e));
                        }
                    }
                    // The empty override adds nothing on press; mouseClicked does all the work.
                    public void mousePressed(MouseEvent e)
                    {
                    }
                });
            // Double buffering is turned off for the setpoint, setting, reading and nominal fields
            // of each row.
            frame.setting[i].setDoubleBuffered(false);
            txtPane.add(frame.setting[i]);
            frame.reading[i] = new JTextField(10);
            frame.reading[i].setFont(plainFont);
            frame.reading[i].setHorizontalAlignment(JTextField.RIGHT);
            frame.reading[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.reading[i].setDoubleBuffered(false);
            txtPane.add(frame.reading[i]);
            frame.units[i] = new JTextField(8);
            frame.units[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.units[i].setFont(plainFont);
            frame.units[i].setEditable(false);
            frame.units[i].setHorizontalAlignment(JTextField.RIGHT);
            txtPane.add(frame.units[i]);
            frame.nominal[i] = new JTextField(10);
            frame.nominal[i].setFont(plainFont);
            frame.nominal[i].setToolTipText("Click here to change NOM/TOL");
            frame.nominal[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.nominal[i].setHorizontalAlignment(JTextField.RIGHT);
                frame.nominal[i].addMouseListener(
                new MouseAdapter() 
                {  
                    // Any click on a nominal field, with any button or click count, opens the
                    // frame's dialog for that row with a second argument of 0.
                    public void mouseClicked(MouseEvent e) 
                    {
                         EventInfo info = new EventInfo();
                         frame.openDialog(info.getLocation(e), 0);
                    }
                });
            frame.nominal[i].setDoubleBuffered(false);
            txtPane.add(frame.nominal[i]);
            frame.alarm[i] = new JTextField(3);
            frame.alarm[i].setFont(plainFont);
            frame.alarm[i].setForeground(Color.red);
            frame.alarm[i].setToolTipText("Click here for Alarm Parameters");
            frame.alarm[i].setBorder(BorderFactory.createLineBorder(Color.black));
            frame.alarm[i].setHorizontalAlignment(JTextField.CENTER);
            frame.alarm[i].setEditable(false);
            frame.alarm[i].addMouseListener(
                new MouseAdapter() 
                {  
                    public void mouseClicked(MouseEvent e) 
                    {
                         // The alarm field opens the same dialog only on a double click of the
                         // left button; single clicks and other buttons do nothing.
                         if (e.getButton() == MouseEvent.BUTTON1) {
                            if (e.getClickCount() == 2) {
                                EventInfo info = new EventInfo();
                                frame.openDialog(info.getLocation(e), 0);
                            }
                        }
                    }
                });
            // Setting REMAINDER again on the shared constraints makes the alarm field end the row,
            // so the next row's control field starts a new grid line.
            labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
            txtPane.add(frame.alarm[i], labelConstraints);
            
            // Initial values for connections and misc flags.
            frame.settingWhatDaq[i] = null;
            // The frame's settingWhatDaq, alarmWhatDaq, alarmFlags and isMotor arrays are not
            // created here. The frame must already hold them with at least 64 elements, or these
            // writes throw.
            frame.alarmWhatDaq[i] = null;
            frame.alarmFlags[i] = false;
            frame.isMotor[i] = false;
        }
        
        // One wide status field, 87 columns, placed below the 64 rows.
        frame.statusTextField = new JTextField(87);
        frame.statusTextField.setFont(plainFont);
        // The constraints still have gridwidth REMAINDER from the loop, so the status field fills
        // a whole row. WEST and HORIZONTAL stretch it across that row and keep it to the left.
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        txtPane.add(frame.statusTextField, labelConstraints);
        
        // The finished panel goes into the frame's content pane, so the frame must be built far
        // enough to have one before this constructor runs.
        frame.getContentPane().add(txtPane);
    }
    
    /**
     * Mode 4 applies the black scheme and mode 5 the white one; any other mode leaves all colors
     * unchanged. Each scheme also clears alarmFlags for all 64 rows.
     */
    public void setDisplayColors(int mode)
    {
        switch(mode) {
        case 4: // Black display
            frame.setBackground(Color.black);
            // Borders are drawn in the background color, so the cell outlines blend into the black
            // page.
            for (int i = 0; i < 64; i++) {
                frame.control[i].setBackground(Color.black);
                frame.control[i].setForeground(Color.yellow);
                frame.control[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.nameField[i].setForeground(Color.cyan);
                frame.nameField[i].setBackground(Color.black);
                frame.nameField[i].setCaretColor(Color.white);
                frame.nameField[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.title[i].setBackground(Color.black);
                frame.title[i].setForeground(Color.white);
                frame.title[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.setpoint[i].setBackground(Color.black);
                frame.setpoint[i].setForeground(Color.magenta);
                frame.setpoint[i].setCaretColor(Color.white);
                frame.setpoint[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.setting[i].setBackground(Color.black);
                frame.setting[i].setForeground(Color.yellow);
                frame.setting[i].setCaretColor(Color.white);
                frame.setting[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.reading[i].setForeground(Color.green);
                frame.reading[i].setBackground(Color.black);
                // Readings go back to the plain font here, undoing the bold font that the white
                // scheme sets.
                frame.reading[i].setFont(plainFont);
                frame.reading[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.units[i].setForeground(Color.white);
                frame.units[i].setBackground(Color.black);
                frame.units[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.nominal[i].setBackground(Color.black);
                frame.nominal[i].setForeground(Color.white);
                frame.nominal[i].setCaretColor(Color.white);
                frame.nominal[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.alarm[i].setBackground(Color.black);
                frame.alarm[i].setBorder(BorderFactory.createLineBorder(Color.black));
                frame.alarmFlags[i] = false;
            }
            // The status line uses green text on black in this scheme.
            frame.statusTextField.setBackground(Color.black);
            frame.statusTextField.setForeground(Color.green);
            break;

        // The white scheme mirrors the black one: white backgrounds and borders, dark text, red
        // carets, with setpoints kept magenta.
        case 5: // White display
            frame.setBackground(Color.white);
            for (int i = 0; i < 64; i++) {
                frame.control[i].setBackground(Color.white);
                frame.control[i].setForeground(Color.black);
                frame.control[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.nameField[i].setForeground(Color.black);
                frame.nameField[i].setBackground(Color.white);
                frame.nameField[i].setCaretColor(Color.red);
                frame.nameField[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.title[i].setBackground(Color.white);
                frame.title[i].setForeground(Color.black);
                frame.title[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.setpoint[i].setBackground(Color.white);
                frame.setpoint[i].setForeground(Color.magenta);
                frame.setpoint[i].setCaretColor(Color.red);
                frame.setpoint[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.setting[i].setBackground(Color.white);
                frame.setting[i].setForeground(Color.black);
                frame.setting[i].setCaretColor(Color.red);
                frame.setting[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.reading[i].setForeground(Color.blue);
                frame.reading[i].setBackground(Color.white);
                // Readings switch to the bold font in the white scheme, and the black scheme
                // undoes this.
                frame.reading[i].setFont(boldFont);
                frame.reading[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.units[i].setForeground(Color.black);
                frame.units[i].setBackground(Color.white);
                frame.units[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.nominal[i].setBackground(Color.white);
                frame.nominal[i].setForeground(Color.black);
                frame.nominal[i].setCaretColor(Color.red);
                frame.nominal[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.alarm[i].setBackground(Color.white);
                frame.alarm[i].setBorder(BorderFactory.createLineBorder(Color.white));
                frame.alarmFlags[i] = false;
            }
            frame.statusTextField.setBackground(Color.white);
            frame.statusTextField.setForeground(Color.red);
        }
    }
}
