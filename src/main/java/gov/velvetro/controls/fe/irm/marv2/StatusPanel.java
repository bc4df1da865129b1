/*
 * Builds a white status panel that shows labelled readouts (throttle, battery, left and right
 * trim, sensor, distance, direction, speed) plus a connection line, a wheel picture and a "Get
 * Sensor" button, laid out as label/value rows in a GridBagLayout. The MARV2Frame passed in is
 * kept so that clicking the button calls its getData method. Callers then push values in through
 * setText, where a numeric index picks the field, and replace the wheel picture through spinWheel.
 */
package gov.velvetro.controls.fe.irm.marv2;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;

public class StatusPanel extends JPanel {
    private static final long    serialVersionUID = 1L;
//Fields
    JTextField connectField = new JTextField(15);
    JLabel throttleLabel = new JLabel("Throttle = ");
    JTextField throttleField = new JTextField(8);
    JLabel batteryLabel = new JLabel("Battery = ");
    JTextField batteryField = new JTextField (15);
    JLabel lTrimLabel = new JLabel("Left Trim = ");
    JTextField lTrimField = new JTextField(8);
    JLabel rTrimLabel = new JLabel("Right Trim = ");
    JTextField rTrimField = new JTextField(8);
    JLabel sensorLabel = new JLabel("Sensor = ");
    JTextField sensorField = new JTextField(8);
    JLabel counterLabel = new JLabel("Distance (ft)= ");
    JTextField counterField = new JTextField(8);
    JLabel directionLabel = new JLabel("Direction = ");
    JTextField directionField = new JTextField(8);
    JTextField joyYField = new JTextField(8);
    JLabel mphLabel = new JLabel("mph");
    JTextField speedField = new JTextField(2);
    JTextField blankField = new JTextField(5);
    ImageIcon wheelIcon;
    JLabel wheelLabel;
    JButton dataButton = new JButton();
    /**
     * Owning frame; the button's click listener reads this field when clicked, so it is assigned
     * in the constructor before init adds that listener.
     */
    MARV2Frame frame;
    boolean firstTime = false;

//Constructor
    public StatusPanel(MARV2Frame frame) {
        this.frame = frame;
        init();
    }
//Methods
void init(){
    setBackground(Color.white);
    // A null border on a white background makes these text fields look like plain labels; the same
    // styling is repeated for each value field below.
    connectField.setBorder(null);
    connectField.setBackground(Color.white);
    connectField.setForeground(Color.red);
    connectField.setFont(new Font("Times Roman", Font.BOLD, 14));
    throttleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    throttleField.setBackground(Color.white);
    throttleField.setBorder(null);
    throttleField.setForeground(Color.blue);
    batteryField.setBackground(Color.white);
    batteryField.setBorder(null);
    batteryField.setForeground(Color.blue);
    lTrimField.setBackground(Color.white);
    lTrimField.setBorder(null);
    lTrimField.setForeground(Color.blue);
    // The trim fields cannot be typed into; the tooltip points the user to the + and - keys
    // instead.
    lTrimField.setEditable(false);
    lTrimField.setToolTipText("Use + & - to set Trim");
    rTrimField.setBackground(Color.white);
    rTrimField.setBorder(null);
    rTrimField.setForeground(Color.blue);
    rTrimField.setEditable(false);
    rTrimField.setToolTipText("Use + & - to set Trim");
    sensorField.setBackground(Color.white);
    sensorField.setBorder(null);
    sensorField.setForeground(Color.blue);
    counterField.setBackground(Color.white);
    counterField.setBorder(null);
    counterField.setForeground(Color.blue);
    directionField.setBackground(Color.white);
    directionField.setBorder(null);
    directionField.setForeground(Color.blue);
    // Speed is drawn as a black box with large green centred digits and reads "0.0" until setText
    // index 17 changes it.
    speedField.setBackground(Color.black);
    speedField.setFont(new Font("Courier New", Font.BOLD, 24));
    speedField.setForeground(Color.green);
    speedField.setHorizontalAlignment(SwingConstants.CENTER);
    speedField.setText("0.0");

    try {
	URL url = MARV2Frame.class.getResource("wheel1.jpg");
	Image img = Toolkit.getDefaultToolkit().getImage(url);
	// ImageIcon(Image) waits for the image to load, so the icon width and height used just below
	// are known when the label is sized.
	wheelIcon = new ImageIcon(img);
    }
	catch(Exception e) {e.printStackTrace();}
    wheelLabel = new JLabel(wheelIcon);
    wheelLabel.setBounds(0, 0, wheelIcon.getIconWidth(), wheelIcon.getIconHeight());

    dataButton.setText("Get Sensor");
    // Only a mouse click runs the fetch; pressing the button from the keyboard fires an
    // ActionEvent, which no listener here handles.
    dataButton.addMouseListener(new MouseInputAdapter(){
        public void mouseClicked(MouseEvent e){
            frame.getData();
        }
    });
    setLayout(new GridBagLayout());
    // One constraints object is reused for every add; the layout copies it at each add, so
    // changing gridwidth affects only components added afterwards.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTH;
    c.ipady = 10;
    c.ipadx = 10;

    // REMAINDER ends a row and RELATIVE makes a component the second-to-last in its row, so each
    // RELATIVE label followed by a REMAINDER field forms one label/value row, and connectField
    // fills a row by itself.
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(connectField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(throttleLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add (throttleField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(batteryLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(batteryField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(lTrimLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(lTrimField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(rTrimLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(rTrimField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(sensorLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(sensorField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(counterLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(counterField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(directionLabel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(directionField, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    // Added with default constraints (width 1, no fill), so "Speed", the speed box and "mph" share
    // one row of three cells.
    add(new JLabel("Speed  "));
    add(speedField, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    add(mphLabel, c);
    c.gridwidth = GridBagConstraints.RELATIVE;
    add(wheelLabel, c);
    // Default constraints again, so the button sits to the right of the wheel picture in the last
    // row.
    add(dataButton);
}

    // index selects which field receives the text
    void setText(String s, int index){
    // Only indexes 5, 6, 7, 8, 10, 12, 13, 14 and 17 are mapped; any other index is ignored
    // without error.
    switch (index) {
      case 5:   counterField.setText(s); break;
      // A case-sensitive check for "Not": "Not connected" turns the text red, while "Connected" or
      // "not connected" turns it blue.
      case 6:   if(s.indexOf("Not") == -1)connectField.setForeground(Color.blue);
                else connectField.setForeground(Color.red);
                connectField.setText(s); break;
      case 7:   batteryField.setText(s); break;
      case 8:   throttleField.setText(s); break;
      case 10:  directionField.setText(s); break;
      case 12:  sensorField.setText(s); break;
      case 13:  lTrimField.setText(s); break;
      case 14:  rTrimField.setText(s); break;
      case 17:  speedField.setText(s); break;
    }}

public void spinWheel(ImageIcon icon){
    try{
        // Replaces the picture shown in place; a null icon leaves the label empty.
        wheelLabel.setIcon(icon);
    }
    catch(Exception e){e.printStackTrace();}

}


}
