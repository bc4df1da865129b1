/*
 * Drives a remote vehicle from a Swing frame: a vertical slider (mouse drags and cursor keys) and
 * a polled joystick are turned into direction codes and speed fractions, and these are sent
 * through a MARVConnect as setSpeed, or as moveArm when motors is off. Incoming frames come back
 * through upDate, which decodes counter and register replies into status slots and dataStore, then
 * feeds the plot, the logger and the image animation. The static direction and fields such as
 * lastValue, speedCount and delay are shared by the slider, key, joystick and data paths. init
 * must have run before any control method, since it creates statusPanel and connect.
 */
package gov.velvetro.controls.fe.irm.marv;

import com.centralnexus.input.Joystick;
import com.centralnexus.input.JoystickListener;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class MARVFrame extends JControlsFrame implements AcnetErrorCallback,
    Runnable, JoystickListener, MARVConstants {

	private static final long serialVersionUID = 1L;
  /**
   * Status text is addressed by slot number: 0 connection, 2 percent, 3, 4 and 7 to 12 register
   * readings, 5 direction, 6 counter, 13 and 14 trims, 15 speed, 16 and 17 joystick axes.
   */
  StatusPanel statusPanel; 
  JPanel basePanel = new JPanel();
  JPanel imagePanel = new JPanel();
  ImageIcon wheel1Icon,wheel2Icon,stopIcon,forward1Icon,forward2Icon;
  ImageIcon right1Icon,right2Icon,left1Icon,left2Icon;
  JLabel imageLabel;
  
  /**
   * Range is -50 to 75, starting at 0. Negative values drive backward and positive values forward,
   * and control methods send value / 100, so 75 becomes a speed of 0.75.
   */
  JSlider forwardSlider = new JSlider(JSlider.VERTICAL,
        -50,
        75,
        0);
  
  /**
   * Stays null if Joystick.createInstance throws in init.
   */
  Joystick joy;
  DaqUser user;
  ClientLoggingItem item;
  DaqJob job;
  PlaySound playSound;
  /**
   * Set from the first argument: 1 for "booster", 2 for "pbar", otherwise 0. It chooses which menu
   * items are disabled, the sockets opened and the register scale factor.
   */
  static int machine = 0;
  // Direction codes: 0 stop, 1 forward, -1 backward, 2 turn right,
  // 3 turn left, 6 rotate right, 8 rotate left
  static int direction = 0;
  int soundDelay = 10;
  /**
   * X position where the mouse was pressed on the slider. Drags are judged against a band of 40
   * pixels on either side of it.
   */
  int sliderX;
  /**
   * Set only by forward. A drag calls forward again only when the slider rises more than 10 above
   * this value.
   */
  int lastValue=0;      //Slider value
  /**
   * Counter value from the previous 'N' frame. It is updated in every direction so that distance
   * never jumps.
   */
  int lastCounter = 0;
  /**
   * Running total in raw counter ticks. dataStore[2] holds it divided by 4.
   */
  int totalDistance = 0;
  /**
   * Countdown of rotate calls before the looping motor sound starts.
   */
  int delay = 10;
  /**
   * Counter baseline for the speed estimate. Zero means unset, and stop clears it.
   */
  int speedCount = 0;
  /**
   * Delay in ms handed to GetEvents.
   */
  int trigDelay = 35;

  final int STARTVALUE = 0;
  /**
   * Raised by one on each left or right cursor key press, so rotation speed grows 0.01 per press.
   * stop resets both counters.
   */
  int rotatrightValue = 0;
  int rotatleftValue = 0;
  /**
   * Shared readings passed to the plot and the logger. Register replies fill indexes 0 to 7.
   */
  static double dataStore[] = new double[10];
  /**
   * Side output of scaleData, read by upDate right after each call.
   */
  double tempValue = 0.0;

  //Axis spread for the joystick for one half of the slider.
  double forwardMax=-1.0;
  /**
   * Forward mapping slope is 75 * (-1.0 + -0.1) = -82.5 with offset 75 - 82.5 = -7.5. So y = -1
   * gives 75, and y = -0.5 gives 33.75, truncated to 33.
   */
  double forwardMin=-.1;
  double backwardMax=1.0;
  /**
   * Backward mapping slope is -50 / 1.2 = -41.67 with offset -8.33. So y = 1 gives -50, and y =
   * 0.5 gives -29.
   */
  double backwardMin=.2;
  /**
   * Millisecond timestamp of the last speed sample. It starts at 0, so the first delta spans the
   * whole epoch.
   */
  long lastTime;
  /**
   * Enables image cycling in upDate. Cleared there once direction 0 is seen.
   */
  boolean moving = false;
  boolean toggleImage = true;
  boolean plotStarted = false;
  boolean logging = false;
  boolean joyDisabled = false;
  boolean soundEnabled = false;
  boolean wheelTurn = true;   //Start out with wheel1
  /**
   * True routes commands to setSpeed, false to moveArm. turnLeft and turnRight always use
   * setSpeed.
   */
  boolean motors = true;      //Default is running motors
  boolean uSet = false;
  boolean noData = false;
  MARVConnect connect = null;
  MARVPlot plot;
  /**
   * Created on the first getData call and reused after that.
   */
  GetEvents ge;
  
  /**
   * "#.000" keeps three fraction digits and drops a zero integer part, so 0.25 formats as ".250".
   */
  DecimalFormat format1;
  FieldPosition fieldPosition;
  StringBuffer sb,sbuf;

  /**
   * Only tested for non-null. When set, mouse clicks print both wheel speeds and upDate computes
   * speed in every direction.
   */
  ControllerTest test = null;
  
  /**
   * Both name checks run in turn, so an argument containing "booster" and "pbar" ends with machine
   * 2. With no arguments init never runs and the frame stays empty.
   */
  public MARVFrame(String[] args) {
    if (args.length != 0) {
      //This will set the application up for the Booster
      if (args[0].indexOf("booster") != -1)
        machine = 1;

      //Special application for PBAR
      if (args[0].indexOf("pbar") != -1)
        machine = 2;

      init();
    }
    else
      System.out.println("No machine selected");
  }

  /**
   * Builds the menus and layout, wires the slider and image listeners, connects, then tries to
   * start joystick polling.
   */
  void init() {
    System.out.println(System.getProperty("java.vm.version"));
    //Setup menu stuff
    new MARVMenus(this);

    JMenuBar mb = getJMenuBar();
    // Menu 1's items are disabled by index according to machine. This relies on MARVMenus having
    // installed the menu bar.
    JMenu mu = mb.getMenu(1);
    JMenuItem mi;
    
    //Disable unwanted menu options
    if (machine == 1) {
      mi = mu.getItem(1);
      mi.setEnabled(false);
      mi = mu.getItem(2);
      mi.setEnabled(false);
    }
    if (machine == 2) {
      mi = mu.getItem(0);
      mi.setEnabled(false);
      mi = mu.getItem(1);
      mi.setEnabled(false);
    }

    format1 = new DecimalFormat("#.000");
    fieldPosition = new FieldPosition(DecimalFormat.FRACTION_FIELD);

    getContentPane().setLayout(new BorderLayout());
    basePanel.setLayout(new BorderLayout(10,10));
    basePanel.setBackground(Color.white);

    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (test != null) 
          System.out.println("values right = " + connect.rightSpeed +
                                " left = " + connect.leftSpeed);
      }
    });

    // Pressing on the slider records the press position and turns the joystick off, so joystick
    // polls cannot fight the mouse. Releasing snaps the slider back to zero and stops.
    forwardSlider.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        sliderX = e.getPoint().x;
        disableJoyStick(true);
      }

      public void mouseReleased(MouseEvent e) {
        //Reset the slider and stop
        forwardSlider.setValue(0);
        stop();
      }
    });

    //Listen for keyPresses on the slider
    forwardSlider.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        checkKey(e);
      }
    });

    //Detect swipe of the mouse on the slider
    forwardSlider.addMouseMotionListener(new MouseMotionAdapter() {
      // Example: press at x=100, drag to x=150 with value 30. The forward band (60 to 140) is
      // missed and so is backward, and x > 140 with value > 20 gives turnRight(30).
      public void mouseDragged(MouseEvent e) {

        Point p = e.getPoint();
        JSlider source = (JSlider)e.getSource();
        int value = source.getValue();  //Slider value
        if (connect == null)
          return;

        //Turing right or left
        if (p.x > (sliderX - 40) && p.x < (sliderX + 40) &&
            value > 10) {
          //Going forward at 10% we don't want slider to shake us up
          //but we still can change gears
          if (direction != 1)
            forward(value);    					//firstime forward is triggered
          else if ((value - lastValue) > 10) //Shift to the next level of gears forward  
            forward(value);
        }

        if (value < -10) {
          direction = -1;
          backward(-(value));       
          return;
        }

        //For turning we are using two mixed signals
        if (p.x < (sliderX - 40) && value > 20 &&
            direction != 3) {
          turnLeft(value);
          return;
        } 
        if (p.x > (sliderX + 40) && value > 20) 
          if (direction != 2) {
            turnRight(value);
            return;
          }

        // Near zero and outside the band this rotates at a fixed 30 (speed 0.30). It stops first
        // unless already rotating that way, and each drag event counts down the rotate sound
        // delay.
        if (p.x < (sliderX - 40) && value < 10
            && value > -10) {
          if (direction != 8) {
            stop();
          }
          rotateLeft(30);
          return;
        }
        if (p.x > (sliderX + 40) && value < 10 && value > -10) {
          if (direction != 6)
            stop();
          rotateRight(30);
          return;
        }
      }					
    });

    //Forward Slider 
    forwardSlider.setMajorTickSpacing(25);
    forwardSlider.setMinorTickSpacing(5);
    forwardSlider.setPaintLabels(true);
    basePanel.add(forwardSlider);

    // Must run before stopIcon is used just below.
    loadImages();
    imageLabel = new JLabel(stopIcon);  //Image of MARV
    imageLabel.setBounds(0,0,stopIcon.getIconWidth(),stopIcon.getIconHeight());
    imagePanel.setLayout(new BorderLayout());
    imagePanel.add(imageLabel, BorderLayout.NORTH);
		
    imageLabel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        setTrim(e.getPoint());
      }			
    });

    basePanel.add(imageLabel, BorderLayout.EAST);

    getContentPane().add(basePanel);

    //For status
    statusPanel = new StatusPanel(this);
    basePanel.add(statusPanel, BorderLayout.WEST);

    pack();
    // connect writes to statusPanel and calls stop, so the status panel must already exist.
    connect();

    playSound = new PlaySound();

    // The polling thread starts only if createInstance and the settings succeed. Any Throwable,
    // such as a missing native library, is printed, and the frame keeps running without a
    // joystick.
    Thread thread = new Thread(this);
    try {
      joy = Joystick.createInstance();
      // Poll interval is 300 ms and dead zone is 0.2 of the axis range.
      joy.setPollInterval(300);   //setNumber of milliseconds
      joy.setDeadZone(0.2);
      //Initialize thread
      thread.start();

      joy.addJoystickListener(this);
      System.out.println("Joystick Found!");
    }
    catch(Throwable e) {
      e.printStackTrace();
      System.out.println("Unsatisfied link error caught in MARVFrame");
    }
  }

  //Load all the needed picture files
  void loadImages() {
    // Images are looked up next to this class on the classpath. Any exception is printed, leaving
    // the remaining icons null.
    try {
      URL url = MARVFrame.class.getResource("stop.jpg");
      Image img = Toolkit.getDefaultToolkit().getImage(url);
      stopIcon = new ImageIcon(img);
			
      //Wheels
      url = MARVFrame.class.getResource("wheel1.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      wheel1Icon = new ImageIcon(img);
			
      url = MARVFrame.class.getResource("wheel2.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      wheel2Icon = new ImageIcon(img);
			
      //Forward
      url = MARVFrame.class.getResource("forward1.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      forward1Icon = new ImageIcon(img);
			
      url = MARVFrame.class.getResource("forward2.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      forward2Icon = new ImageIcon(img);
			
      //Turn_Right
      url = MARVFrame.class.getResource("right1.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      right1Icon = new ImageIcon(img);
			
      url = MARVFrame.class.getResource("right2.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      right2Icon = new ImageIcon(img);
			
      //Turn-Left
      url = MARVFrame.class.getResource("left1.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      left1Icon = new ImageIcon(img);
			
      url = MARVFrame.class.getResource("left2.jpg");
      img = Toolkit.getDefaultToolkit().getImage(url);
      left2Icon = new ImageIcon(img);			
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  //Using cursor keys to drive Marv
  void checkKey(KeyEvent e) {
    JSlider source = (JSlider)e.getSource();
    int sliderValue = source.getValue();

    if (ClassBugs.isClassBugs())	
      System.out.println("sliderValue = " + sliderValue);

    if (sliderValue == 0) {
      stop();
      return;
    }

    switch (e.getKeyCode()) {
      case KeyEvent.VK_SPACE:
        stop();
        source.setValue(0);
        sliderValue = source.getValue();
        break;

      // END drives forward at the slider maximum, 75 (speed 0.75), without moving the slider.
      case KeyEvent.VK_END:
        forward(source.getMaximum());
        break;

      case KeyEvent.VK_HOME:
        // HOME drives backward at the current slider magnitude.
        backward(sliderValue);
        break;

      case KeyEvent.VK_LEFT:
        // From stop or left rotation, each press rotates left one step faster and zeroes the
        // slider. While turning right, the press instead nudges the slider up and resumes straight
        // forward.
        if (direction == 8 || direction == 0) {
          rotatleftValue++;
          rotateLeft(rotatleftValue);
          sliderValue = 0;
          source.setValue(sliderValue);
        }
        if (direction == 2) {
          source.setValue(++sliderValue);
          forward(sliderValue);
          return;
        }
        // While moving forward, backward or left, the slider rises by one and the turn left is
        // resent. This is skipped when the value is 5 to 10.
        if (((sliderValue > 10) || (sliderValue < 5)) &&
            (direction == 1 || direction == 3 || direction == -1)) {
          source.setValue(++sliderValue);
          turnLeft(sliderValue);
        }
        break;

      case KeyEvent.VK_RIGHT:
        //Rotate keys
        if (direction == 6 || direction == 0) {
          rotatrightValue++;
          rotateRight(rotatrightValue);
          source.setValue(0);
        }
        if (sliderValue > 10) {
          if (direction == 3) {
            source.setValue(--sliderValue);
            forward(sliderValue);
            return;
          }
          else if (direction == 1 || direction == 2 || direction == -1) {
            source.setValue(--sliderValue);
            turnRight(sliderValue);
          }
        }
        break;

      case KeyEvent.VK_UP:
        // UP resends forward at the current value, and stops if the value is zero or below.
        if (sliderValue <= 0) {
          source.setValue(0);
          stop();
          break;
        }
        forward(sliderValue);
        break;

      case KeyEvent.VK_DOWN:
        // Above 2, DOWN steps the slider down one and drives forward. Otherwise it drives backward
        // at the magnitude, e.g. 2 gives backward(2) at 0.02.
        if (sliderValue > 2) {
          source.setValue(--sliderValue);
          if (sliderValue == 0) {
            stop();
            break;
          }
          forward(source.getValue());
          break;
        }
        backward(Math.abs(sliderValue));
        break;
    }
  }

  //Turn the joy sticks on and off
  public void disableJoyStick(boolean b) {
    joyDisabled = b;
    JMenuBar mb = getJMenuBar();
    JMenu mu = mb.getMenu(2);
    JCheckBoxMenuItem cb = (JCheckBoxMenuItem)mu.getItem(0);
    cb.setSelected(!b);
  }

  //Controls
  void stop() {
    //Set the sound for a motor stop if it's not already set

    if (direction != 0) {
      direction = 0;
      statusPanel.setText("STOP",5);
      if (soundEnabled)
        playSound.play("motorstop.wav",false);
    }
    forwardSlider.setValue(0);
    //Reset the rotating cursor key values
    rotatrightValue = 0;
    rotatleftValue = 0;
    if (motors)
      connect.setSpeed(direction,0.0);
    else
      connect.moveArm(direction,0.0);
    statusPanel.setText("0.0", 15);
    speedCount = 0;
  }

  /**
   * Status, moving and start sounds are set only on the transition into forward. Every call sends
   * value / 100, e.g. 40 becomes 0.40.
   */
  void forward(int value) {
    if (direction != 1) {
      direction = 1;
      statusPanel.setText("FORWARD", 5);
      moving = true;

      //Motor sounds
      if (soundEnabled) {
        playSound.play("motrstrt.wav",false);
        playSound.play("motor.wav",true);
      }
    }

    if (motors)
      connect.setSpeed(direction,value / 100.0);
    else
      connect.moveArm(direction, value / 100.0);
    lastValue = value;
  }

  /**
   * Same shape as forward but for direction -1. It does not update lastValue.
   */
  void backward(int value) {
    if (direction != -1) {
      direction = -1;
      statusPanel.setText("BACKWARD",5);		
      moving = true;

      //Motor sounds
      if (soundEnabled) {
        playSound.play("motrstrt.wav",false);
        delay=20;
        if (delay > 0 && --delay == 0)
          playSound.play("motor.wav",true);
      }
    }
    if (motors)
      connect.setSpeed(direction,value / 100.0);
    else
      connect.moveArm(direction, value / 100.0);
  }

  /**
   * Sets direction 3 and sends the speed on every call, with no sound and no change to moving.
   */
  void turnLeft(int value)	{
    direction = 3;
    statusPanel.setText("TURN_LEFT",5);
    connect.setSpeed(direction,value / 100.0);
  }

  void turnRight(int value) {
    direction = 2;
    statusPanel.setText("TURN_RIGHT",5);
    connect.setSpeed(direction,value / 100.0);
  }

  /**
   * Entering sets delay to 20 and the same call counts it to 19. So the looping motor sound starts
   * on the 20th consecutive rotate call, if sound is on.
   */
  void rotateRight(int value) {
    if (direction != 6) {
      direction = 6;
      if (soundEnabled)
        playSound.play("motrstrt.wav",false);
      statusPanel.setText("ROTATE_RIGHT",5);
      moving = true;
      delay = 20;
    }
    if (delay > 0 && --delay == 0 && soundEnabled)
      playSound.play("motor.wav",true);
    statusPanel.setText("ROTATE_RIGHT",5);
    if (motors)
      connect.setSpeed(direction,value / 100.0);
    else
      connect.moveArm(direction, value / 100.0);
  }

  void rotateLeft(int value)	{
    if (direction != 8) {
      direction = 8;
      if (soundEnabled)
        playSound.play("motrstrt.wav",false);
      statusPanel.setText("ROTATE_LEFT",5);
      moving = true;
      delay = 20;
    }
    if (delay > 0 && --delay == 0 && soundEnabled)
      playSound.play("motor.wav",true);
    statusPanel.setText("ROTATE_LEFT",5);
    if (motors)
      connect.setSpeed(direction,value / 100.0);
    else
      connect.moveArm(direction, value / 100.0);
  }

  //Mouse click on the image will be used to adjust trim
	//It only changes if you hit the left or right wheel.
  void setTrim(Point p) {
    System.out.println("x = " + p.x + " y = " + p.y + "");

    if (p.y < imageLabel.getHeight() / 2 &&
        p.y > imageLabel.getHeight() / 2 - 30) {
      //Top half of left wheel
      if (p.x > 54 && p.x < 73)
        connect.setTrim(connect.getLTrim() + 1, connect.getRTrim());

      //Top half of right wheel
      if (p.x > 130 && p.x < 151)
        connect.setTrim(connect.getLTrim(), connect.getRTrim() + 1);
    }

    if (p.y > imageLabel.getHeight() / 2 &&
        p.y < imageLabel.getHeight() / 2 + 30) {
      //Bottom half of left wheel
      if (p.x > 54 && p.x < 73)
        connect.setTrim(connect.getLTrim() - 1,connect.getRTrim());

      //Bottom half of right wheel
      if (p.x > 130 && p.x < 151)
        connect.setTrim(connect.getLTrim(),connect.getRTrim() - 1);
    }

    statusPanel.setText(connect.getLTrim() + " ", 
        13);
    statusPanel.setText(connect.getRTrim() + " ", 
        14);
  }

  //Connect to Sockets
  void connect() {
    //Close sockets 
    if (connect != null)
      connect.closeSockets();
    statusPanel.setText("Connecting!",0);
    connect = new MARVConnect(this);

    if (ClassBugs.isClassBugs())
      System.out.println("machine = " + machine);

    connect.openSockets(machine);
    if (connect.connected) {
      //Show trim values
      statusPanel.setText(connect.getLTrim() + " ",13);
      statusPanel.setText(connect.getRTrim() + " ",14);
      connect.send(5);
      connect.setSpeed(direction,0.0);
      stop();
      if (machine == 2)
        connect.moveArm(direction,0.0);
      connect.startTimer();
    }
  }

  //Process incoming data
  public void upDate(char data[]) {
    //Cycle wheels 
    int value = 0;
    if (wheelTurn) {
      statusPanel.wheelLabel.setIcon(wheel1Icon);
      wheelTurn = false;
    }
    else {
      statusPanel.wheelLabel.setIcon(wheel2Icon);
      wheelTurn = true;
    }

    //Set Counter
    if (data[0] == 'N' && connect.bytesRead > 3) {
      try {
        // Four hex characters follow 'N', e.g. "N0010" gives 16, shown in slot 6 as 16 / 4 = 4. A
        // parse failure leaves value 0.
        value = Integer.parseInt(new String(data,1,4),16);
      }
      catch (Exception e){
        e.printStackTrace();
      }

      statusPanel.setText(value / 4 + " ", 6);

      if (direction == 1) {
        // Example: lastCounter 16 and value 24 while forward adds 8 ticks. dataStore[2] uses
        // integer division by 4.
        totalDistance = totalDistance + (value - lastCounter);
        dataStore[2] = totalDistance / 4;
      }

      if (direction == -1) {
        totalDistance = totalDistance - (value - lastCounter);
        dataStore[2] = totalDistance / 4;
      }

      if (speedCount == 0)
        speedCount = value;
      int diff = value - speedCount;

      if (direction == 1 || test != null) {
        long delta = System.currentTimeMillis() - lastTime;
        lastTime +=  delta;
        // Example: diff 8 over 500 ms gives 8 * 900 / 0.5 / 5280, about 2.73.
        double mph = (diff * 900.0 / (delta / 1000.0)) / (5280.0);
        statusPanel.setText(Math.abs(mph) + "", 15);
        speedCount = value;
      }
      // Outside forward, the baseline moves only after more than 3 ticks, so diff can build up
      // between samples.
      if (diff > 3)
        speedCount = value;
      lastCounter = value;
    }
    //Check for register data coming back
    if (data[0] == 'U' || data[1] == 'U') {	
      if (ClassBugs.isClassBugs())
        System.out.println(new String(data));
      switch (data[1]) {
        case '8':
          // Example "U8123": "123" is 291, and 291 * 0.003662109375 shows "1.066".
          statusPanel.setText(scaleData(data),12);
          dataStore[7] = tempValue;
          break;
        case '9':
          statusPanel.setText(scaleData(data),11);
          dataStore[6] = tempValue;
          break;
        case 'A':
          statusPanel.setText(scaleData(data),10);
          dataStore[5] = tempValue;
          break;
        case 'B':
          statusPanel.setText(scaleData(data),9);
          dataStore[4] = tempValue;
          break;
        case 'C':
          statusPanel.setText(scaleData(data),8);
          dataStore[3] = tempValue;
          break;
        case 'D':
          statusPanel.setText(scaleData(data),7);
          dataStore[2] = tempValue;
          break;
        case 'E':
          statusPanel.setText(scaleData(data),4);
          dataStore[1] = tempValue;
          break;
        case 'F':
          statusPanel.setText(scaleData(data),3);
          dataStore[0] = tempValue;
          break;
      }

      // Register 8 is parsed again with its own scale into dataStore[1] and slot 7. This replaces
      // any value that case 'E' or 'D' wrote there earlier.
      if (data[1] == '8' || data[2] == '8') {
        if (ClassBugs.isClassBugs())
          System.out.println("data=" + new String(data,0,5));
        try {
          if (data[1] == '8')
            value = Integer.parseInt(new String(data,2,3),16);
          if (data[2] == '8')
            value = Integer.parseInt(new String(data,3,3),16);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        if (ClassBugs.isClassBugs())
          System.out.println("value = " + value);

        connect.setBit(1,0);
        connect.setBit(0,0);

        sbuf = new StringBuffer("");
        // For "U8123" this gives 291 * 0.003662109375 = 1.066 on machine 2, otherwise 291 *
        // 0.001220703125 = 0.355.
        if (machine == 2)
          dataStore[1] = value * 0.003662109375;
        else
          dataStore[1] = value * 0.001220703125;
        if (ClassBugs.isClassBugs()) 
          System.out.println("dataStore[1]=" + dataStore[1]);
        sb = format1.format(dataStore[1],sbuf,fieldPosition);
        statusPanel.setText(sb.toString(),7);
      }
    }
    //UpDate the plot if it's showing
    if (plotStarted)
      plot.upDate(dataStore);

    //Log data
    if (logging && connect.connected) {
      try {
        item.queue("B:RVV1",new Date(),dataStore[0]);
        item.queue("B:RVRAD",new Date(),dataStore[1]);
        item.queue("B:RVLOC",new Date(),dataStore[2]);           
        item.queue("B:RVDIR",new Date(),direction);      
        item.flush();				
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    //Cycle pictures of MARV
    if (moving) {
      switch (direction) {
        case 0:
          imageLabel.setIcon(stopIcon);
          moving = false;
          break;
        case 1:
          if (toggleImage) {
            imageLabel.setIcon(forward1Icon);
            toggleImage=false;
          }
          else {
            imageLabel.setIcon(forward2Icon);
            toggleImage=true;
          }
          break;
        case -1:
          if (toggleImage) {
            imageLabel.setIcon(forward1Icon);
            toggleImage=false;
          }
          else {
            imageLabel.setIcon(forward2Icon);
            toggleImage=true;
          }
          break;
        case 3:
          if (toggleImage) {
            imageLabel.setIcon(left1Icon);
            toggleImage=false;
          }
          else {
            imageLabel.setIcon(left2Icon);
            toggleImage=true;
          }
          break;
        case 2:
          if (toggleImage) {
            imageLabel.setIcon(right1Icon);
            toggleImage=false;
          }
          else {
            imageLabel.setIcon(right2Icon);
            toggleImage=true;
          }
          break;
      }
    }
  }

  //Convert the hex register value to a scaled reading
  private String scaleData(char data[]) {
    int value = 0;
    try {
      value = Integer.parseInt(new String(data,2,3),16);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    sbuf = new StringBuffer("");
    tempValue = value * 0.003662109375;

    sb = format1.format(tempValue,sbuf,fieldPosition);
    return sb.toString();
  }

  /**
   * Starts a client logging job into "EStats" for the application's DAQ user. logging becomes true
   * even if building the job throws.
   */
  public void startLog() {    
    user = (DaqUser)ApplicationManager.getDaqUser();

    DataSource from = new ClientLoggingSource();
    try {
      ClientLoggingDisposition to = new ClientLoggingDisposition("EStats");
      item = new ClientLoggingItem(false,to);
      DataEvent event = new DefaultDataEvent();
      DaqJobControl control = new DaqJobControl();
      job = new DaqJob(from,to,item,event,user,control);
      job.start();
    }
    catch (Exception je) {
      je.printStackTrace();
    }
    logging = true;
  }

  /**
   * Errors reported through this callback are ignored.
   */
  public void acnetError(Object obj, int error) {}

  /**
   * The dialog is pre-filled with the current delay. The new value also goes to an already running
   * GetEvents.
   */
  public void  setTrigDelay() {
    String s = JOptionPane.showInputDialog(null,"Enter Delay (ms).",
                                             new String(trigDelay + ""));
    trigDelay = new Integer(s).intValue();
    if (ge != null)
      ge.delay = trigDelay;
  }

  /**
   * Starts a single GetEvents on first use, then asks it for one shot on each call.
   */
  public void getData() {
    if (ge == null) {
      ge = new GetEvents(this,trigDelay);
      ge.start();
    }
    ge.oneshot = true;
  }

  /**
   * Loops for the life of the program. Each pass polls, sleeps 200 ms, then calls both listener
   * methods directly, and exceptions are printed without ending the loop.
   */
  public void run() {   //Poll the joystick constantly
    boolean b = true;

    while(b) {
      try {
        joy.poll();
        Thread.sleep(200);
        joystickAxisChanged(joy);  //Get the axis coordinates
        joystickButtonChanged(joy);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Ignored until connect exists or while disabled. The axis regions overlap and are tested in
   * order, so one poll can send several commands and the last one stands.
   */
  public void joystickAxisChanged(Joystick j) {
    if (connect == null)
      return;

    if (joyDisabled)
      return;

    double x = j.getX();
    double y = j.getY();
    int value=0;
    sbuf = new StringBuffer("");

    sb = format1.format(x,sbuf,fieldPosition);
    statusPanel.setText(sb.toString(),16);
    sbuf = new StringBuffer("");
    sb = format1.format(y,sbuf,fieldPosition);
    statusPanel.setText(sb.toString(),17);

    if (ClassBugs.isClassBugs()) {
      long delta = System.currentTimeMillis() - lastTime;
      lastTime = lastTime + delta;
      System.out.println("x = " + x + " y = " + y + " delta = " + delta);
    }

    // Dead box: |y| < 0.2 and |x| < 0.4. It stops only if moving and clears lastValue.
    if (y < 0.2 && y > -0.2 && x < .4 && x > -0.4) { //Stop
      if (direction != 0)
        if (direction != 0) {
          stop();
          lastValue=0;
        }
    }

    //Move FORWARD
    if (y < -0.1 && x > -0.3 && x <.3) {
      double m = forwardSlider.getMaximum() * (forwardMax + forwardMin);
      double b = forwardSlider.getMaximum() + m;
      value = (int)(y * m + b);
      forwardSlider.setValue(value);
      statusPanel.setText(value + "%", 2);
      if (ClassBugs.isClassBugs())
        System.out.println("m = " + m + " b = " + b +
                  " " + (int)(y * m + b));
      forward(forwardSlider.getValue());
    }

    //Move BACKWARD
    if (y > 0.2) {
      double m = forwardSlider.getMinimum() / (backwardMax + backwardMin);
      double b = forwardSlider.getMinimum() - m;
      value = (int)(y * m + b);
      if (ClassBugs.isClassBugs()) 
        System.out.println("m = " + m + " b = " + b +
                           " " + (int)(y * m + b));
      forwardSlider.setValue(value);
      backward(-value);
    }

    // Diagonal pushes reuse the forward mapping for speed and are skipped when motors is off.
    if (x > .4 && y < -0.1) {
      double m = forwardSlider.getMaximum() * (forwardMax + forwardMin);
      double b = forwardSlider.getMaximum() + m;
      value = (int)(y * m + b);
      forwardSlider.setValue(value);
      if (motors)
        turnRight(forwardSlider.getValue());
    }

    if (x < -0.4 && y < -0.1) {
      double m = forwardSlider.getMaximum() * (forwardMax + forwardMin);
      double b = forwardSlider.getMaximum() + m;
      value = (int)(y * m + b);
      forwardSlider.setValue(value);
      if (motors)
        turnLeft(forwardSlider.getValue());
    }

    //Rotate
    if (x > .25 && y < .21 && y > -0.2) {
      double m = 25;
      double b = 30 - m;
      value = (int)(x * m + b);
      if (ClassBugs.isClassBugs())
        System.out.println("rotate_right m = " + m + " b = " + b + " "
                    + (int)(x * m + b));
      rotateRight(value);
    }

    // Mirror of the right rotation: -25x + 5, so x = -1 gives 30.
    if (x < -0.25 && y < 0.21 && y > -0.2) {
      double m = -25;
      double b = 30 + m;
      value = (int)(x * m + b);
      if (ClassBugs.isClassBugs())
        System.out.println("rotata_left m = " + m + " b = " + b + " "
                  + (int)(x * m + b));
      rotateLeft(value);
    }
    // Shows the last computed value, or 0 when no region matched.
    statusPanel.setText(value + "%", 2);
  }

  /**
   * Only exact button states 2 and 4 act; other combinations are ignored. Since run calls this
   * every pass, holding button 2 replays the sonar sound each pass when sound is on.
   */
  public void joystickButtonChanged(Joystick j) {

    switch (j.getButtons()) {
      case 2:  //Button # 2
        if (ClassBugs.isClassBugs())
          System.out.println("buttons = " + j.getButtons());
        if (soundEnabled)
          playSound.play("sonar.wav",true);
        break;

      case 4:  //Button # 4
        joyDisabled = false;
        break;
    }
  }

}
