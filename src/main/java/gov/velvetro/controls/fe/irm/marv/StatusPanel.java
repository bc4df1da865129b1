/*
 * Builds a white status panel laid out with GridBagLayout, one row per reading: the connection
 * text, throttle, both batteries, the trims, the sensors, distance and direction, ending with a
 * wheel image. Other code pushes readings in through setText, which picks a field by a numeric
 * index. It swaps the wheel picture through spinWheel and reads the connection text back through
 * getText. Which sensor rows appear is fixed at construction by the static MARVFrame.machine
 * value.
 */
package gov.velvetro.controls.fe.irm.marv;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StatusPanel extends JPanel implements MARVConstants {

	private static final long serialVersionUID = 1L;

	/**
	 * Full-width top row whose text color shows the state: setText index 0 shows it in blue, index
	 * 1 in red.
	 */
	JTextField connectField = new JTextField(15);  
    JTextField throttleField = new JTextField(4);

    JLabel batteryLabel = new JLabel("Battery ");
    JTextField batteryField = new JTextField(4);

    JLabel motorLabel = new JLabel("Motor Battery ");
    JTextField motorField = new JTextField(4);

    JLabel lTrimLabel = new JLabel("Left Trim ");
    JTextField lTrimField = new JTextField(4);

    JLabel rTrimLabel = new JLabel("Right Trim ");
    JTextField rTrimField = new JTextField(4);

    JLabel sensor0Label = new JLabel("Sensor0 ");
    JTextField sensor0Field = new JTextField(4);

    JLabel sensor1Label = new JLabel("Sensor1 ");
    JTextField sensor1Field = new JTextField(4);

    JLabel sensor2Label = new JLabel("Sensor2 ");
    JTextField sensor2Field = new JTextField(4);

    JLabel sensor3Label = new JLabel("Sensor3 ");
    JTextField sensor3Field = new JTextField(4);

    JLabel sensor4Label = new JLabel("Sensor4 ");
    JTextField sensor4Field = new JTextField(4);

    JLabel sensor5Label = new JLabel("Sensor5 ");
    JTextField sensor5Field = new JTextField(4);

    JLabel counterLabel = new JLabel("Distance (ft)");
    JTextField counterField = new JTextField(4);

    JLabel directionLabel = new JLabel("Direction ");
    JTextField directionField = new JTextField(4);

    JTextField joyYField = new JTextField(8);

    JLabel mphLabel = new JLabel("mph");
    JTextField speedField = new JTextField(2);

    JTextField blankField = new JTextField(5);

    ImageIcon wheelIcon;
    JLabel wheelLabel; 
    JButton dataButton = new JButton();

    MARVFrame frame;
    boolean firstTime = false;

    public StatusPanel(MARVFrame frame) {
	this.frame = frame;
	init();
    }

    void init() {

	setBackground(Color.white);
	connectField.setBorder(null);
	connectField.setBackground(Color.white);
	connectField.setForeground(Color.red);
	connectField.setFont(new Font("Times Roman", Font.BOLD, 14));

	// The speed readout is styled green on black and starts at 0.0; only setText index 15 changes
	// it afterwards.
	speedField.setBackground(Color.black);
	speedField.setFont(new Font("Courier New", Font.BOLD, 24));
	speedField.setForeground(Color.green);
	speedField.setHorizontalAlignment(JTextField.CENTER);
	speedField.setText("0.0");

	
	try {

	    // The image is looked up next to the MARVFrame class; building an ImageIcon from a Toolkit
	    // image waits for it to load, so the icon's width and height are known a few lines below.
	    URL url = MARVFrame.class.getResource("wheel1.jpg");
	    Image img = Toolkit.getDefaultToolkit().getImage(url);
	    wheelIcon = new ImageIcon(img);
	   } catch(Exception e) { e.printStackTrace (); }
	wheelLabel = new JLabel(wheelIcon);
	wheelLabel.setBounds(0,0, wheelIcon.getIconWidth(), wheelIcon.getIconHeight());
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    // One constraints object is reused for every add; GridBagLayout copies it on each add, so only
    // gridwidth has to change between calls.
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    c.ipady = 10;
    c.ipadx = 10;
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(connectField, c);
    
    // RELATIVE makes the label the next-to-last cell of its row and REMAINDER makes the field the
    // last, so every label and field pair forms one row, for example Throttle on the left and its
    // value on the right.
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(new JLabel("Throttle ")), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(throttleField), c);

    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(batteryLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(batteryField), c);
    
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(motorLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(motorField), c);
    
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(lTrimLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(lTrimField), c);
    
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(rTrimLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(rTrimField), c);
    
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(sensor0Label), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(sensor0Field), c);
    // Only machine 1 shows Sensor1 to Sensor5; on other machines those fields still exist and
    // setText still fills them, but they are never added to the panel.
    if (MARVFrame.machine == 1)
    {
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(setLabel(sensor1Label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(setField(sensor1Field), c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(setLabel(sensor2Label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(setField(sensor2Field), c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(setLabel(sensor3Label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(setField(sensor3Field), c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(setLabel(sensor4Label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(setField(sensor4Field), c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(setLabel(sensor5Label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(setField(sensor5Field), c);
    }
    
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(counterLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(counterField), c);

    c.gridwidth = GridBagConstraints.RELATIVE;
    add(setLabel(directionLabel), c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(setField(directionField), c);

    c.gridwidth = GridBagConstraints.RELATIVE;
    // The wheel image is the final component, placed as the next-to-last cell of a row that
    // nothing follows.
    add(wheelLabel, c);
    
    }

    /**
     * Returns the same label so it can be styled inside the add call; setOpaque(true) is needed
     * for the white background to paint, because a JLabel is transparent by default.
     */
    private  JLabel setLabel(JLabel l) {
	l.setBackground(Color.white);
	l.setForeground(Color.black);
	l.setFont(new Font("Times Roman", Font.BOLD, 12));
	l.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
	l.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
	l.setOpaque(true);
	return l;
    }
    
    private  JTextField setField (JTextField tf) {
	tf.setBackground(Color.white);
	// With no border and a white background, the field reads as plain text beside its label.
	tf.setBorder(null);
	tf.setForeground(Color.blue);
	tf.setAlignmentY(JTextField.TOP_ALIGNMENT);
	tf.setFont(new Font("Times Roman", Font.BOLD, 12));
	return tf;
    }
    
    /**
     * Routes a reading to a field by index: 0 and 1 set the connection text in blue or red, 2
     * throttle, 3 battery, 4 motor battery, 5 direction, 6 distance, 7 to 12 Sensor0 to Sensor5,
     * 13 left trim, 14 right trim and 15 speed; any other index is ignored. So setText("12.4", 3)
     * fills the Battery row, and the index order differs from the row order on screen.
     */
    void setText(String s, int index) {
        
        switch (index) {
        case 0:
            connectField.setForeground(Color.blue); 
            connectField.setText(s);
            break;
        case 1:
            connectField.setForeground(Color.red); 
            connectField.setText(s);
            break;
        case 2:
            throttleField.setText(s);
            break;
        case 3:
            batteryField.setText(s);
            break;
        case 4:
            motorField.setText(s);
            break;
        case 5:
            directionField.setText(s);
            break;
        case 6:
            counterField.setText(s);
            break;
        case 7:
            sensor0Field.setText(s);
            break;
        case 8:
            sensor1Field.setText(s);
            break;
        case 9:
            sensor2Field.setText(s);
            break;
        case 10:
            sensor3Field.setText(s);
            break;
        case 11:
            sensor4Field.setText(s);
            break;
        case 12:
            sensor5Field.setText(s);
            break;
        case 13:
            lTrimField.setText(s);
            break;
        case 14:
            rTrimField.setText(s);
            break;
        case 15:
            speedField.setText(s);
            break;
        default:
            break;
        }
    }

    /**
     * Returns only the connection line's current text, whichever color it is shown in.
     */
    public String getText() {
	return connectField.getText();
    }

    public void spinWheel (ImageIcon icon) {
	try { 
	    // The wheel label keeps its grid cell and only its picture changes; any exception is
	    // printed and ignored.
	    wheelLabel.setIcon (icon);
	} 
	catch (Exception  e) { e.printStackTrace (); };
    }

}
