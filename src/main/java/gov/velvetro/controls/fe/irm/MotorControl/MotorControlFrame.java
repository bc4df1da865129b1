/*
 * A Swing window for driving one motor controller through text commands. Picking an entry in the
 * list calls setServer, which builds a serial or network ServerInterface and hands it to the Motor
 * object. The buttons, checkboxes, sliders and command field then build command strings through
 * Motor and pass them to sendCommand, which writes them to that interface. Replies come back
 * through dataReceived, which updates the position readout, the PositionBar and the limit and
 * calibration labels, and sets the limit flags that the Move button checks. A link must be chosen
 * before any command is sent, because sendCommand writes to serverInterface directly.
 */
package gov.velvetro.controls.fe.irm.MotorControl;

import gov.velvetro.controls.fe.irm.IServer.IServer;
import gov.velvetro.controls.fe.irm.SerialServer.SerialClient;
import gov.velvetro.controls.fe.irm.SerialServer.SerialServer;
import gov.velvetro.controls.fe.irm.SilverMax.Motor;
import gov.velvetro.controls.fe.irm.SilverMax.Position;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MotorControlFrame extends JFrame implements WindowListener, SerialClient{

    private static final long serialVersionUID = 1L;
    
    //array for serial server options
    String[] servers   = {"motorhost1.example", "COM1", "COM2","None"};
    /**
     * Shows the entries of servers in order; a settled selection passes the chosen name to
     * setServer by index.
     */
    JList      list;
    
    Font font = new Font("TimesRoman", Font.BOLD,  14);

    //Display for Motor Position
    public JTextField positionField = new JTextField(15);

    //buttons
    JButton moveButton    = new JButton("Move");
    JButton stopButton    = new JButton("Stop Motor");
    JButton restartButton = new JButton("Restart Motor");
    JCheckBox stopCheckBox   = new JCheckBox("Stop Enable");
    JCheckBox manualCheckBox = new JCheckBox("Manual Move");
    JCheckBox sCurveCheckBox = new JCheckBox("Full S-Curve");
    
    //sliders for move parameters
    //Distance
    JSlider distSlider = new JSlider(JSlider.HORIZONTAL, -1000, 1000, 1);
    JLabel distLabel  = new JLabel();
    JTextField distTextField = new JTextField();

    //acceleration
    JSlider accelSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 20);
    JLabel accelLabel = new JLabel();
    JTextField accelTextField = new JTextField();

    //velocity
    JSlider velocSlider = new JSlider(JSlider.HORIZONTAL, 0, 1600, 5);
    JLabel velocLabel = new JLabel();
    JTextField velocTextField = new JTextField();

    //manual
    JSlider manualSlider = new JSlider(JSlider.HORIZONTAL, 0, 1600, 0);
    JLabel manualLabel = new JLabel();
    JTextField manualTextField = new JTextField();

    //motor address
    JLabel adrLabel = new JLabel("Motor Address =");
    /**
     * Every command builder below reads this text at send time, so editing it retargets later
     * commands without resending anything; it starts at 16.
     */
    JTextField adrTextField = new JTextField("16");

    //command info
    JLabel label = new JLabel("Enter command");
    JTextField commandField = new JTextField(25);

    //response info
    JLabel statusLabel = new JLabel("Status");
    public JTextField statusField = new JTextField(20);

    //position info
    JLabel posLabel = new JLabel("min         0         max");
    /**
     * dataReceived redraws the blue marker on each position reply.
     */
    PositionBar bar = new PositionBar();
    JLabel calLabel = new JLabel("    Calibrated    ");
    JLabel rLimitLabel = new JLabel("  Right Limit ");
    JLabel lLimitLabel = new JLabel("  Left Limit ");
    
    //motor object
    Motor motor;
    Position position;
    
    //values to control motor operation    
    int stopEnable = 3;
    /**
     * dataReceived sets these from limit replies and clears both together on the clear reply;
     * while one is set, the Move button refuses moves in the matching direction. noLimits is true
     * while neither limit label is lit.
     */
    boolean onRightLimit = false;
    boolean onLeftLimit = false;
    boolean noLimits = true;
    /**
     * Becomes true once, on the first right-limit reply, when the position is zeroed; nothing here
     * sets it back.
     */
    boolean calibrated = false;
    
    /**
     * Null until setServer opens a COM or network link; each new pick replaces it, after finalize
     * is called on the old one.
     */
    public ServerInterface serverInterface;
    
    //constructor
    public MotorControlFrame(){
        init();
    }


    /**
     * Called once from the constructor: creates and wires every component, lays them out, creates
     * the Motor, applies the look and feel, then sizes, centers and shows the frame. Listeners use
     * motor and serverInterface only when they fire, so those can be set after wiring.
     */
    void init(){

        //set frame title, & resizability
        setTitle("Motor Contorl");
        setResizable(false);

        //JList to select serial servers to use
        list = new JList<String>(servers);
        JScrollPane scrollLeft = new JScrollPane(list, 
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        list.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                    // Only the final event of a selection change (isAdjusting false) calls
                    // setServer; events still adjusting are ignored.
                    if(!e.getValueIsAdjusting()){
                        // servers and the list share one order, so the selected index picks the
                        // matching name.
                        setServer(servers[list.getSelectedIndex()]);
                    }
            }
        });
        
        commandField.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e){
                // Sends the typed text with a carriage return appended; sendCommand then writes
                // that same string back into this field.
                sendCommand(e.getActionCommand() + "\r"); 
            }
        });

        //Position Field
        JLabel p = new JLabel();
        p.setHorizontalAlignment(JLabel.CENTER);
        p.setFont(font);
        p.setText("Motor Position");
        positionField.setEditable(false);
        positionField.setFont(font);
        positionField.setHorizontalAlignment(JTextField.RIGHT);
        positionField.setBackground(Color.black);
        positionField.setForeground(Color.orange);

        //Move Button
        moveButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // A positive distance sends a relative move with direction argument 1 unless on
                // the left limit, a negative one sends direction 2 unless on the right limit, and
                // zero sends nothing. Example: distance 250, acceleration 20, velocity 5, not on
                // the left limit, gives relative(250, 20, 5, 1, 0); the raw slider values go out,
                // not the scaled text.
                if(!onLeftLimit){
                	if (distSlider.getValue() > 0){
                		sendCommand(motor.move(adrTextField.getText()).relative(distSlider.getValue(), accelSlider.getValue(), velocSlider.getValue(), 1, 0));
                	}
                }
                if(!onRightLimit){
                	if (distSlider.getValue() < 0){
                		sendCommand(motor.move(adrTextField.getText()).relative(distSlider.getValue(), accelSlider.getValue(), velocSlider.getValue(), 2, 0));
                	}
                }
            }
        });

        //Stop button
        stopButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Stop and Restart go through the override builder and check no limit flags, so
            	// they are sent in any limit state.
            	sendCommand(motor.override(adrTextField.getText()).stop())  ;
            }
        });


        //Restart button
        restartButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	sendCommand(motor.override(adrTextField.getText()).restart());
            }
        });

        //Stop checkbox
        stopCheckBox.setSelected(true);
        // Starts checked to agree with stopEnable's initial value of 3.
        stopCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	setStop();
            }
        });

        //Manual move checkbox
        manualCheckBox.addActionListener(new ActionListener(){
            // Runs on every click; unchecking stops the motor. When checked, registers 21-24 are
            // loaded before the continuous move starts; deceleration reuses the acceleration slider.
            public void actionPerformed(ActionEvent e){
            	if(!manualCheckBox.isSelected()){
            		sendCommand(motor.override(adrTextField.getText()).stop());
            		return;
            	}
            	//acceleration
            	sendCommand(motor.dataReg(adrTextField.getText()).setReg(21, accelSlider.getValue()));
            	//velocity
            	sendCommand(motor.dataReg(adrTextField.getText()).setReg(22, velocSlider.getValue()));
            	//deceleration
            	sendCommand(motor.dataReg(adrTextField.getText()).setReg(23, accelSlider.getValue()));
            	//manual move
            	sendCommand(motor.dataReg(adrTextField.getText()).setReg(24, 0));
            	//continuous move
            	sendCommand(motor.move(adrTextField.getText()).continuous(stopEnable, 1));
            }
        });

        //Full S-curve checkbox
        sCurveCheckBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Sends the same fixed value on every click, whether the box is being checked or
            	// unchecked.
            	sendCommand(motor.initialization(adrTextField.getText()).sCurve(32767));
            }
        });

        //Distance slider
        distSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
            	// Keeps the text field showing the slider's value, including changes made from the
            	// text field itself.
            	distTextField.setText(new Integer(distSlider.getValue()).toString());
            }
        });

        //Distance Text field
        distTextField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
            	// Typed text must be a whole number or parsing throws in the listener; the slider
            	// clamps out-of-range values, e.g. 5000 becomes 1000, and the change listener then
            	// rewrites the field.
            	distSlider.setValue(new Integer(e.getActionCommand()).intValue());
            }
        });

        //Acceleration Slider
        Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
        // Slider units are hundredths: ticks 0 to 100 are labelled 0.0 to 1.0, matching the text
        // field's value/100 display.
        labels.put(new Integer( 0 ), new JLabel("0.0") );
        labels.put(new Integer( 20 ), new JLabel("0.2") );
        labels.put(new Integer( 40 ), new JLabel("0.4") );
        labels.put(new Integer( 60 ), new JLabel("0.6") );
        labels.put(new Integer( 80 ), new JLabel("0.8") );
        labels.put(new Integer( 100 ), new JLabel("1.0") );

        accelSlider.setLabelTable( labels );
        accelSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                int n = accelSlider.getValue();
                // E.g. slider value 20 shows "0.2", while Move and the manual registers still
                // receive the raw 20.
                accelTextField.setText(new Double(n/100.0).toString());
            }
        });

        //Acceleration Text Field
        accelTextField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Truncates the typed value to an int without multiplying by 100, so "0.5" sets
                // the slider to 0 while "50" sets it to 50, which the field then shows as 0.5.
                int n = new Double(e.getActionCommand()).intValue();
                accelSlider.setValue(n);
            }
        });

        //Velocity slider
        velocSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
            	velocTextField.setText(new Integer(velocSlider.getValue()).toString());
            }
        });

        //Velocity Text Field
        velocTextField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Uses the same whole-number parsing and slider clamping as the distance field,
                // here within 0 to 1600.
                velocSlider.setValue(new Integer(e.getActionCommand()).intValue());
            }
        });

        //Manual Move Slider
        manualSlider.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                int n = manualSlider.getValue();
            	manualTextField.setText(new Integer(n).toString());
            	// Every change, including each step while dragging, writes register 22 with the
            	// value times 536871; at the slider maximum 1600 that is 858,993,600, still inside
            	// int range. A link must already be selected.
            	sendCommand(motor.dataReg(adrTextField.getText()).setReg(22, n*536871));
            }
        });

        //Settings
        distSlider.setMajorTickSpacing(500);
        // Labels come from the major tick spacing, except on the acceleration slider, where the
        // label table set above takes their place.
        distSlider.setPaintLabels(true);
        accelSlider.setMajorTickSpacing(200);
        accelSlider.setPaintLabels(true);
        velocSlider.setMajorTickSpacing(320);
        velocSlider.setPaintLabels(true);
        manualSlider.setMajorTickSpacing(320);
        manualSlider.setPaintLabels(true);

        // Change listeners fire only on changes, so the starting values are copied into the fields
        // here; the manual field stays empty until its slider first moves.
        distTextField.setText(new Integer(distSlider.getValue()).toString());
        accelTextField.setText(new Double(accelSlider.getValue()/100.0).toString());
        velocTextField.setText(new Integer(velocSlider.getValue()).toString());

        //sliders & labels
        distLabel.setHorizontalAlignment(JLabel.CENTER);
        distLabel.setFont(font);
        distLabel.setText("Distance (Revs)");
        accelLabel.setHorizontalAlignment(JLabel.CENTER);
        accelLabel.setFont(font);
        accelLabel.setText("Acceleration (RPM/Sec)");
        velocLabel.setHorizontalAlignment(JLabel.CENTER);
        velocLabel.setFont(font);
        velocLabel.setText("Velocity (RPM)");
        manualLabel.setFont(font);
        manualLabel.setText("Manual Control");


        //buttons
        moveButton.setBackground(Color.green);
        moveButton.setFont(font);
        stopButton.setBackground(Color.red);
        stopButton.setForeground(Color.white);
        stopButton.setFont(font);
        restartButton.setBackground(Color.blue);
        restartButton.setForeground(Color.yellow);
        restartButton.setFont(font);



        /* Layout the components */

        //left side

        JPanel leftSide = new JPanel();
        leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
        leftSide.add(scrollLeft);


        // top 
        JPanel topSide = new JPanel();
        topSide.setLayout(new BoxLayout(topSide, BoxLayout.Y_AXIS));
        topSide.add(adrLabel);
        topSide.add(adrTextField);
        topSide.add(label);
        topSide.add(commandField);
        topSide.add(statusLabel);
        topSide.add(statusField);


        //right side

        JPanel rightSide = new JPanel();
        rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
        rightSide.add(distLabel);
        rightSide.add(distTextField);
        rightSide.add(distSlider);
        rightSide.add(accelLabel);
        rightSide.add(accelTextField);
        rightSide.add(accelSlider);
        rightSide.add(velocLabel);
        rightSide.add(velocTextField);
        rightSide.add(velocSlider);
        rightSide.add(manualLabel);
        rightSide.add(manualTextField);
        rightSide.add(manualSlider);

        //center

        //position panel
        GridBagConstraints posConstraints = new GridBagConstraints();
        JPanel positionPanel = new JPanel();
        positionPanel.setLayout(new GridBagLayout());
        // REMAINDER puts the title, readout and bar each on its own row; fill BOTH then stretches
        // the bar across the panel.
        posConstraints.gridwidth = GridBagConstraints.REMAINDER;
        positionPanel.add(p, posConstraints);
        positionPanel.add(positionField, posConstraints);
        posConstraints.fill = GridBagConstraints.BOTH;
        positionPanel.add(bar, posConstraints);
        rLimitLabel.setOpaque(true);
        rLimitLabel.setBackground(Color.red);
        rLimitLabel.setForeground(Color.white);
        // The three status labels are added without constraints, so they share the next row in the
        // order right limit, calibrated, left limit.
        positionPanel.add(rLimitLabel);
        calLabel.setOpaque(true);
        calLabel.setBackground(Color.red);
        calLabel.setForeground(Color.white);
        positionPanel.add(calLabel);
        lLimitLabel.setOpaque(true);
        lLimitLabel.setBackground(Color.black);
        lLimitLabel.setForeground(Color.white);
        positionPanel.add(lLimitLabel);

        JPanel centerSide = new JPanel();
        centerSide.setLayout(new GridBagLayout());
        // Reuses posConstraints, so each button and checkbox takes its own full-width row, with
        // the position panel below them.
        posConstraints.gridwidth = GridBagConstraints.REMAINDER;
        posConstraints.fill = GridBagConstraints.BOTH;
        centerSide.add(moveButton, posConstraints);
        centerSide.add(stopButton, posConstraints);
        centerSide.add(restartButton, posConstraints);
        centerSide.add(stopCheckBox, posConstraints);
        centerSide.add(manualCheckBox, posConstraints);
        centerSide.add(sCurveCheckBox, posConstraints);
        centerSide.add(positionPanel);

        //center panel to keep center side from resizing
        JPanel c = new JPanel(new GridLayout(1,1));
        c.add(centerSide);

        //main panel to place rightSide, centerSide, & leftSide in frame
        JPanel main = new JPanel();
        // FlowLayout places the four panels left to right and wraps them onto new rows when the
        // 500-pixel-wide frame runs out of width.
        main.setLayout(new FlowLayout(FlowLayout.CENTER));
        main.add(leftSide);
        main.add(topSide);
        main.add(rightSide);
        main.add(c);
        
        getContentPane().add(main);
        // The frame is its own window listener; only closing does anything.
        addWindowListener(this);
        
        
        //create a motor object
        motor = new Motor();
        
        /* setting the look and feel may not affect much, try to do after
         * everything else is set up
         */
        String lnfWindowsStr = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        // Uses the cross-platform look and feel unless os.name contains "Windows"; any failure is
        // printed and the current look and feel stays.
        try{
            String lnfStr = UIManager.getCrossPlatformLookAndFeelClassName();
            if(System.getProperty("os.name").indexOf("Windows")!=-1){
                lnfStr = lnfWindowsStr;
            }
            UIManager.setLookAndFeel(lnfStr);
            // The components were created before the look and feel changed, so their UI delegates
            // are refreshed here.
            SwingUtilities.updateComponentTreeUI(this);            
        }catch(Exception e){
            System.err.println(e.toString());
        }

        //final preliminary pkging
        setSize(500, 600);
        //center this frame on the screen
        Dimension screenSize =    
            Toolkit.getDefaultToolkit().getScreenSize();
        // Clamping keeps the centering offsets non-negative; e.g. a 1920x1080 screen and the
        // 500x600 frame give location (710, 240).
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width  = screenSize.width;
        }
        this.setLocation((screenSize.width  - frameSize.width)  / 2,
                (screenSize.height - frameSize.height) / 2);
        setVisible(true);
    }

    //enables or disables stop on motor limits
    public void setStop(){
        // Only updates stopEnable; the new value reaches the motor on the next manual continuous
        // move.
        if(stopCheckBox.isSelected()){
            stopEnable = 3;
         }else{
             stopEnable = 0;
         }
    }

    public void setServer(String name){

        // A name containing "COM" opens a serial link at 57600 baud with this frame as its client,
        // so replies arrive in dataReceived.
        if(name.indexOf("COM") != -1){
            if(serverInterface != null) serverInterface.finalize();
            serverInterface = new SerialServer(name, 57600, this);
        }

        // The other branch connects a network IServer by name. A name matching neither branch,
        // such as "None", leaves the current interface in place.
        if(name.indexOf(".example") != -1){
            if(serverInterface != null) serverInterface.finalize();
            serverInterface = new IServer();
            serverInterface.connect(name);
        }

        // Runs after every selection, giving the Motor the current interface and this frame.
        motor.position(serverInterface, this);
       
    }
    
    
    void sendCommand(String string){
    	// Writes before echoing; the echo shows the exact string sent, trailing carriage return
    	// included.
    	serverInterface.write(string);
    	commandField.setText(string);
    }


    public void windowDeactivated(WindowEvent e){ }
    public void windowClosed(WindowEvent e){   }
    public void windowDeiconified(WindowEvent e){  }
    public void windowOpened(WindowEvent e){ }
    public void windowIconified(WindowEvent e){ }
    
    public void windowClosing(WindowEvent e){
        // Closing the window ends the JVM directly.
        System.exit(0);
    }

    public void windowActivated(WindowEvent e) {}
    
    /* dataReceived updates the position display from position responses
     * and the limit indicators from limit responses.
     */
	@Override
	public void dataReceived(String dataString) {
        
        // Replies containing this marker carry a position: Motor parses it, the bar and readout
        // show it, and the status field shows the raw reply.
        if(dataString.indexOf("# 10 000C") != -1) {
        	int pos = motor.position(dataString);
            bar.upDate(pos);
            positionField.setText(String.valueOf(pos));
            statusField.setText(dataString);
        }
        
        if(dataString.indexOf("# 10 0015") != -1) {
        	// Reads the limit code at index 12: 'E' sets the left flag, 'D' sets the right flag
        	// and on first sight zeroes the position and turns the calibrated label green, and 'F'
        	// clears both flags.
        	char limit = dataString.charAt(12);
        	if (limit == 'E') {
        		onLeftLimit = true;
            }
        	if (limit == 'D') {
        		onRightLimit = true;
        		//set the calibrated flag & zero the position
        		if(!calibrated){
                   sendCommand(motor.zeroPosition(adrTextField.getText()).zeroPosition());
                   calibrated = true;
                   calLabel.setBackground(new Color(50,200,50));
        		}
        	}
        	// Clearing is skipped while noLimits is true, so repeated 'F' replies redraw nothing.
        	// Below, only the first limit reported after a clear lights its label, since noLimits
        	// then turns false; if both flags are set, the left label wins.
        	if ((limit == 'F') && (!noLimits)) {
        		onLeftLimit = false;
        		onRightLimit = false;
        		noLimits = true;
        		lLimitLabel.setBackground(Color.black);
        		rLimitLabel.setBackground(Color.black);
            }	
            //mark the left and/or right limit label when on a limit
            if (onLeftLimit && noLimits) {
            	System.out.println("Left Limit");
            	lLimitLabel.setBackground(Color.red);
            	noLimits = false;
            }
            if (onRightLimit && noLimits) {
            	System.out.println("Right Limit");
            	rLimitLabel.setBackground(Color.red);
            	noLimits = false;
            }
        }	
	}

}
