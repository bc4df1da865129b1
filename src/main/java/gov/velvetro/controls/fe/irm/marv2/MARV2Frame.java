/*
 * Opens a Swing window that steers a remote robot through a MARV2Connect link, using slider drags
 * and keys, clicks on a trim image, and a polled joystick. Every input path ends in stop, forward,
 * backward, turn or rotate. Those set the shared static direction code, update the status panel
 * and send a fractional speed to the drive motors or the arm, as the motors flag chooses.
 * Telemetry comes back through upDate, which parses counter, voltage and current fields into the
 * shared array d, then feeds the plot and the optional logging job and animates icons. Most
 * control methods dereference connect, so connect(ip) must run first.
 */
package gov.velvetro.controls.fe.irm.marv2;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * It implements Runnable so init can start a joystick polling thread on this object, and
 * JoystickListener so that thread and the joystick library can both call the axis and button
 * handlers.
 */
public class MARV2Frame extends JControlsFrame implements AcnetErrorCallback,Runnable,
     JoystickListener,MARV2Constants{

  private static final long serialVersionUID = 1L;
  
  StatusPanel statusPanel;
  JPanel basePanel = new JPanel();
  JPanel imagePanel = new JPanel();
  ImageIcon wheel1Icon,wheel2Icon,stopIcon,forward1Icon,forward2Icon,
            right1Icon,right2Icon,left1Icon,left2Icon;
  JLabel imageLabel;
  /**
   * A positive value is a forward percentage and a negative value a backward one; 0 means stopped.
   */
  JSlider forwardSlider = new JSlider(JSlider.VERTICAL,-50,75,0);   
  Joystick joy;
  
  DaqUser user;
  ClientLoggingItem item;
  DaqJob job;
  
  PlaySound playSound;
  
  // direction codes: 0 stop, 1 forward, -1 backward, 2 right, 3 left, 6 rotate right, 8 rotate left
  static int direction = 0;
  int soundDelay = 10;

  /**
   * This is the x pixel where the slider was pressed. A drag more than 40 pixels to either side of
   * it counts as a turn or rotation.
   */
  int sliderX;
  /**
   * This is the last value sent by forward. While already going forward, a drag resends only when
   * the value rises more than 10 above it.
   */
  int lastValue = 0;
  /**
   * This is the counter from the previous 'N' packet. upDate adds the difference to totalDistance.
   */
  int lastCounter = 0;
  int totalDistance = 0;
  /**
   * This counts down the forward or backward calls after a direction change. The call that brings
   * it to 0 plays motor.wav, so with 20 that is the twentieth call.
   */
  int delay = 10;
  /**
   * This is the counter value at the start of the current speed interval. 0 means unset, so the
   * next 'N' packet takes the current counter.
   */
  int speedCount = 0;
  /**
   * This is the delay in milliseconds handed to GetEvents. setTrigDelay changes it.
   */
  int trigDelay = 35;
  // logged values: 0 volts, 1 amps, 2 distance
  static double [] d = new double [10];
   /**
    * These are the coefficients for the linear joystick mapping. With a slider maximum of 75,
    * forward uses m = 75*(-1.0 + -0.1) = -82.5 and b = -7.5, so full push (y = -1.0) gives 75.
    * Backward uses m = -50/1.2 = -41.67 and b = -8.33, so y = 1.0 gives -50.
    */
   double forwardMax = -1.0;
   double forwardMin = -0.1;
   double backwardMax = 1.0;
   double backwardMin = 0.2;
 /**
  * This is the clock reading at the previous speed calculation in upDate.
  */
 long lastTime;
  /**
   * toggleImage and wheelTurn alternate the animation icons. motors chooses setSpeed over moveArm.
   * arm sends joystick buttons to robotArm and suppresses joystick turns.
   */
  boolean moving = false,toggleImage = true,
   plotStarted = false, logging = false,
   joyDisabled = false,soundEnabled = false,
    wheelTurn = true,motors = true,arm = false, marv2 = false;
  boolean uSet = false, noData = false;
  
  /**
   * This stays null until connect(ip) runs. It stays assigned even if that connection attempt
   * fails.
   */
  MARV2Connect connect;
  MARV2Plot plot;
  /**
   * getData creates this on its first call.
   */
  GetEvents ge;
  RobotArm robotArm;

  /**
   * The pattern "#.000" shows values with three decimals, for example 7.5 as 7.500.
   */
  DecimalFormat format1;
  FieldPosition fieldPosition;
  StringBuffer sb;
  StringBuffer sbuf;

  ControllerTest test = null;

  public MARV2Frame(){
    init();
  }

  /**
   * Builds the layout, attaches the listeners and then tries to start the joystick. loadImages
   * must run before imageLabel is built, because stopIcon's size sets its bounds.
   */
  void init(){
   System.out.println(System.getProperty("java.vm.version"));
    MARV2Menus menus = new MARV2Menus( this);

    format1 = new DecimalFormat("#.000");
    fieldPosition = new FieldPosition(DecimalFormat.FRACTION_FIELD);

    this.getContentPane().setLayout( new BorderLayout());
    basePanel.setLayout( new BorderLayout(10,10));
    basePanel.setBackground( Color.white);
         
    this.addMouseListener(new MouseAdapter(){
      @Override
      public void mousePressed(MouseEvent e){
      }
    });

    // Pressing the slider records the centre x and turns joystick axis control off. Nothing in
    // this class turns it back on. Releasing snaps the slider to 0 and stops.
    forwardSlider.addMouseListener( new MouseAdapter(){
      @Override
      public void mousePressed(MouseEvent e){
        sliderX = e.getPoint().x;
        disableJoystick();
      }
      @Override
      public void mouseReleased(MouseEvent e){
        forwardSlider.setValue(0);
        if( connect != null)
          stop();
      }
    });
    
    forwardSlider.addMouseMotionListener( new MouseMotionAdapter(){
      @Override
      public void mouseDragged(MouseEvent e){
        // Each drag event is classified by slider value and by horizontal offset from sliderX. The
        // direction checks keep a command from being resent on every event.
        Point p = e.getPoint();
        JSlider source = (JSlider)e.getSource();
        int value = source.getValue();
        if( connect == null)
          return;
        // stay centered
        if( p.x > sliderX-40 && p.x < sliderX+40){
          if( value > 10){
            if( direction != 1){
              forward( value);
            }
            else{
              if( value - lastValue > 10){
                forward( value);
              }
            }
          }
        }
        // Backward is taken whatever the horizontal offset.
        if( value < -10){
          if( direction != -1)
            backward( -value);
        }
        // Far to the left, a value over 20 turns left and a value strictly between -10 and 10
        // rotates left at fixed 30. A value of 10 to 20 sends nothing.
        if( p.x < sliderX-40){
          if( value > 20){
            if( direction != 3)
              turnLeft( value);
          }
        }

        if( p.x > sliderX+40){
          if( value > 20){
            if( direction != 2)
              turnRight( value);
          }
        }

        if( p.x < sliderX-40){
          if( value < 10 && value > -10){
            if( direction != 8)
              rotateLeft( 30);
          }
        }

        if( p.x > sliderX+40){
          if( value < 10 && value > -10){
            if( direction != 6)
              rotateRight( 30);
          }
        }
      }
    });

    forwardSlider.addKeyListener( new KeyAdapter(){
      @Override
      public void keyPressed( KeyEvent e){
        checkKey( e);
      }
    });

    forwardSlider.setMajorTickSpacing(25);
    forwardSlider.setMinorTickSpacing(5);
    forwardSlider.setPaintLabels(true);

    basePanel.add( forwardSlider);

    loadImages();
    imageLabel = new JLabel( stopIcon);
    imageLabel.setBounds(0,0,stopIcon.getIconWidth(),stopIcon.getIconHeight());
    imagePanel.setLayout( new BorderLayout());
    imagePanel.add( imageLabel, BorderLayout.NORTH);

    // Clicks on the robot image are mapped to trim buttons by pixel region in setTrim.
    imageLabel.addMouseListener( new MouseAdapter(){
      @Override
      public void mousePressed( MouseEvent e){
        setTrim( e.getPoint());
      }
    });

    basePanel.add( imageLabel, BorderLayout.EAST);
        
    this.getContentPane().add( basePanel);

    setSize(550,400);

    statusPanel = new StatusPanel( this);
    statusPanel.setText( "Not Connected", 6);
    basePanel.add( statusPanel, BorderLayout.WEST);

    pack();

    // start robotArm controller
    robotArm = new RobotArm( this);
    
    // start joystick 
    Thread blah = new Thread( this);
    try{
      joy = Joystick.createInstance();
      joy.setPollInterval( 300);
      joy.setDeadZone( .20);
      blah.start();
      joy.addJoystickListener(this);
      System.out.println("Joystick Found!");
    }catch (Throwable e){
      e.printStackTrace();
      System.out.println( "Unsatisfied link error caught in MARVFrame");
    }
       
  }

  /**
   * Only joystickAxisChanged checks this flag. Joystick buttons still act.
   */
  void disableJoystick(){
    joyDisabled = true;
    System.out.println("Joystick disabled");
  }

  /**
   * Each icon is loaded from a resource stored beside this class.
   */
  void loadImages(){
    URL url;
    Image img;
    try{

      // stopped image
      url =  MARV2Frame.class.getResource( "stop.jpg");
      img = Toolkit.getDefaultToolkit().getImage( url);
      stopIcon = new ImageIcon( img);

      // wheel images
      url =  MARV2Frame.class.getResource( "wheel1.jpg");
      img = Toolkit.getDefaultToolkit().getImage( url);
      wheel1Icon = new ImageIcon( img);
      url =  MARV2Frame.class.getResource( "wheel2.jpg");
      img = Toolkit.getDefaultToolkit().getImage( url);
      wheel2Icon = new ImageIcon( img);

      // foward moving 
      url =  MARV2Frame.class.getResource( "forward1.jpg");
      img = Toolkit.getDefaultToolkit().getImage( url);
      forward1Icon = new ImageIcon( img);
      url =  MARV2Frame.class.getResource( "forward2.jpg");
      img = Toolkit.getDefaultToolkit().getImage( url);
      forward2Icon = new ImageIcon( img); 

    }catch (Exception e){
      e.printStackTrace();
    }      
  }

  /**
   * Up with a negative slider resets it to 0 and sends backward(0), and Down mirrors this. Right
   * with a value under 5 raises the slider by one and rotates at the old value, for example 3
   * becomes 4 and rotateRight(3) sends 0.03. Values from 5 to 10 do nothing on Right or Left. End
   * sends full forward without moving the slider.
   */
  void checkKey( KeyEvent e){

    JSlider source = (JSlider)e.getSource();
    int sliderValue = source.getValue();
    System.out.println("sliderValue = " + sliderValue);
    
    switch( e.getKeyCode() ) {
      case 32:  //space bar
        stop();
        source.setValue( 0);
        break;
      case KeyEvent.VK_UP:
        if( sliderValue < 0){
          source.setValue( 0);
          backward( 0);
          break;
        }
        forward( sliderValue);
        break;
      case KeyEvent.VK_DOWN:
        if( sliderValue > 0){
          source.setValue( 0);
          forward( 0);
          break;
        }
        backward( Math.abs(sliderValue));
        break;
      case KeyEvent.VK_RIGHT:
        if( sliderValue < 5){
          source.setValue( sliderValue+1);
          rotateRight( sliderValue);
        }
        if( sliderValue > 10){
          source.setValue( sliderValue);
          turnRight( sliderValue);  
        }
        break;
      case KeyEvent.VK_LEFT:
        if( sliderValue < 5){
          System.out.println("left arrow " + sliderValue);
          source.setValue( sliderValue-1);
          rotateLeft( sliderValue);
        }
        if( sliderValue > 10){
          source.setValue( sliderValue);
          turnLeft( sliderValue);
        }
        break;
      case KeyEvent.VK_END:
          forward( source.getMaximum());
          break;        
      case KeyEvent.VK_HOME:
          backward( sliderValue);
          break;        
      default:
         break;
      }
  }

  /**
   * The stop sound plays only if the robot was moving. Resetting speedCount makes the next speed
   * reading start a fresh interval.
   */
  void stop(){
    if( direction != 0 && soundEnabled){
      playSound.setFile( "motorstop.wav");
      playSound.playFile();
    }
    direction = 0;
    statusPanel.setText( "STOP", 10);  
    forwardSlider.setValue(0);
    if( motors)
      connect.setSpeed( direction,0.0);
    else
      connect.moveArm( direction,0.0);
    statusPanel.setText( "0.0", 17);
    speedCount = 0;
  }

  /**
   * Only a change into forward plays the start sound and re-arms delay. The value is sent as a
   * fraction, so 75 becomes 0.75.
   */
  void forward( int value){
  
    if( direction != 1){
      direction = 1;
      if( soundEnabled){
        playSound.setFile( "motorstart.wav");
        playSound.playFile();
      }
      statusPanel.setText( "FORWARD", 10);
      moving = true; 
      delay = 20;
    }
    if( delay > 0)
      if( --delay == 0){
        if( soundEnabled){
          playSound.setFile( "motor.wav");
          playSound.playFile();
        }
      }

    if( motors)
      connect.setSpeed( direction, (double)value/100.0);
    else
      connect.moveArm( direction, (double)value/100.0);

    lastValue = value;
      
  }

  /**
   * The value is a positive magnitude, and the direction code -1 carries the reverse.
   */
  void backward( int value){
  
    if( direction != -1){
      if( soundEnabled){
        playSound.setFile( "motrstrt.wav");
        playSound.playFile();
      }
      direction = -1; 
      statusPanel.setText( "BACKWARD", 10); 
      moving = true;
      delay = 20;
    }
    if( delay > 0)
      if( --delay == 0){ 
        if( soundEnabled){
          playSound.setFile( "motor.wav");
          playSound.playFile();
        }
      }
    if( motors)
      connect.setSpeed( direction, (double)value/100.0);
    else
      connect.moveArm( direction, (double)value/100.0);

  }
  
  /**
   * Unlike forward and rotate, this ignores the motors flag and always calls setSpeed.
   */
  void turnLeft( int value){
     direction = 3;
     statusPanel.setText( "TURN_LEFT", 10);  
     connect.setSpeed( direction, (double)value/100.0);
  }
  
  void turnRight( int value){
    direction = 2; 
    statusPanel.setText( "TURN_RIGHT", 10); 
    connect.setSpeed( direction, (double)value/100.0);
  }

  void rotateRight( int value){
    direction = 6; 
    statusPanel.setText( "ROTATE_RIGHT", 10); 
    if( motors)
      connect.setSpeed( direction, (double)value/100.0);
    else
      connect.moveArm( direction, (double)value/100.0);
  }

  void rotateLeft( int value){
    direction = 8; 
    statusPanel.setText( "ROTATE_LEFT", 10); 
    if( motors)
      connect.setSpeed( direction, (double)value/100.0);
    else
      connect.moveArm( direction, (double)value/100.0);
  }

  /**
   * Strict bounds give clickable pixel boxes. y 128–145 raises trim and y 161–179 lowers it. x
   * 55–72 selects the left trim and 132–150 the right. Fields 13 and 14 then show both trims.
   */
  void setTrim( Point p){
    if( p.y > 127 && p.y < 146){
      if( p.x > 54 && p.x < 73){
        connect.setTrim( connect.getLTrim()+1, connect.getRTrim());
      }
      if( p.x > 131 && p.x < 151){
        connect.setTrim( connect.getLTrim(), connect.getRTrim()+1);
      }
    }
    if( p.y > 160 && p.y < 180){
      if( p.x > 54 && p.x < 73){
        connect.setTrim( connect.getLTrim()-1, connect.getRTrim());
      }
      if( p.x > 131 && p.x < 151){
        connect.setTrim( connect.getLTrim(), connect.getRTrim()-1);
      }
    }
    statusPanel.setText( connect.getLTrim()+" ", 13);
    statusPanel.setText( connect.getRTrim()+" ", 14);
  }

  /**
   * After a successful connection this sends command 4, a zero speed and a stop, plus a zero arm
   * move when marv2 is set. Only then does it start the timer.
   */
  void connect( String ip){
    connect = new MARV2Connect( this, ip);
    if( connect.connected){
      statusPanel.setText( connect.getLTrim()+" ", 13);
      statusPanel.setText( connect.getRTrim()+" ", 14);
      connect.send( 4);
      connect.setSpeed( direction, 0.0);
      stop();
      if( marv2)
        connect.moveArm( direction, 0.0);
      connect.startTimer();
    }
  }
  
  /**
   * Each call flips the wheel icon. An 'N' packet carries a 4-digit hex counter at index 1, so
   * "N0010" gives 16, shown as 16/4 = 4. Distance uses integer division by 4 and is added or
   * subtracted by direction.
   */
  public void upDate( char [] data){
    int value=0;
    if( wheelTurn){
      statusPanel.wheelLabel.setIcon( wheel1Icon);
      wheelTurn = false;
    } else{
      statusPanel.wheelLabel.setIcon( wheel2Icon);
      wheelTurn = true;
    }
    
    if( data[0] == 'N' && connect.bytesRead > 3){
      try{
        value = Integer.parseInt( new String( data,1,4), 16);
      }catch( Exception e){
        e.printStackTrace();
      }
      statusPanel.setText( value/4+" ", 5);
      if( direction == 1){
        totalDistance += value - lastCounter;
        d[2] = totalDistance/4;
      }
      if( direction == -1){
        totalDistance -= value - lastCounter;
        d[2] = totalDistance/4;
      }
      if( speedCount == 0)
        speedCount = value;
      int diff = value - speedCount;
      double mph;
      // Example: a diff of 4 over 1000 ms gives 4*900/1.0/5280 ≈ 0.68. Outside forward, speedCount
      // just moves up once diff exceeds 3.
      if( direction == 1 || test != null){
        long delta = System.currentTimeMillis()-lastTime;
        lastTime += delta;
        mph = diff*900.0/(delta/1000.0)/5280.0;
        statusPanel.setText( Math.abs( mph) +"", 17);         
        speedCount = value;
      }
      if( diff > 3)
        speedCount = value;
        
      lastCounter = value;
    }
    // In a 'U' packet, 'F' at index 1 marks a 3-digit hex field from index 2, scaled by 15/4096,
    // so 0x800 gives 7.5. Zero or unparsable values leave d[0] as it was.
    if( data[0] == 'U' || data[1] =='U'){
      if( data[1] == 'F'){
        try{
          value = Integer.parseInt( new String( data,2,3), 16);
        }catch( Exception e){
          e.printStackTrace();
        }
        if( value > 0){
          d[0] = value * 0.003662109375;
          sbuf = new StringBuffer("");
          sb = format1.format(d[0],sbuf,fieldPosition);
          statusPanel.setText( sb.toString(), 7);
        } 
      }
      // The '8' field starts at index 2 or 3 and is scaled by 5/4096, so 0x800 gives 2.5. If
      // parsing fails, value keeps whatever it held before.
      if( data[1] == '8' || data[2] == '8'){
        try{ 
            if( data[1] == '8')
              value = Integer.parseInt( new String( data,2,3),16);
            if( data[2] == '8')
              value = Integer.parseInt( new String( data,3,3),16);
        }catch( Exception e){
          e.printStackTrace();
        }
        connect.setBit(1,0);
        connect.setBit(0,0);
        sbuf = new StringBuffer("");
        d[1] = value * 0.001220703125;
        sb = format1.format(d[1],sbuf,fieldPosition);
        statusPanel.setText( sb.toString(), 12);
      }
      
    }
    if( plotStarted){
      plot.upDate( d);
    }
    
    // log data
    if( logging && connect.connected){
      try{
        item.queue( "B:RVV1", new Date(), d[0]);
        item.queue( "B:RVRAD", new Date(), d[1]);
        item.queue( "B:RVLOC", new Date(), d[2]);
        item.queue( "B:RVDIR", new Date(), direction);
        item.flush();
      }catch( Exception e){
          e.printStackTrace();
      }
    }
    // Backward reuses the forward icons. Rotations (6 and 8) have no case, so the icon stays put.
    // Only a stop clears moving.
    if( moving){
      switch( direction){
        case 0:
          imageLabel.setIcon( stopIcon);
          moving = false;
          break;
        case 1:
          if( toggleImage){ 
            imageLabel.setIcon( forward1Icon);
            toggleImage = false;
          } else{
            imageLabel.setIcon( forward2Icon);
            toggleImage = true;
          }
          break;
        case -1:
          if( toggleImage){ 
            imageLabel.setIcon( forward1Icon);
            toggleImage = false;
          } else{
            imageLabel.setIcon( forward2Icon);
            toggleImage = true;
          }
          break;
        case 3:
          if( toggleImage){ 
            imageLabel.setIcon( left1Icon);
            toggleImage = false;
          } else{
            imageLabel.setIcon( left2Icon);
            toggleImage = true;
          }
          break;
        case 2:
          if( toggleImage){ 
            imageLabel.setIcon( right1Icon);
            toggleImage = false;
          } else{
            imageLabel.setIcon( right2Icon);
            toggleImage = true;
          }
          break;
      }
    }
    
  }

  /**
   * Builds a DaqJob that writes client-logged values to "EStats". logging is set true even if the
   * setup throws.
   */
  public void startLog(){
    user = (DaqUser)ApplicationManager.getDaqUser();
    DataSource from = new ClientLoggingSource();
    try {
      ClientLoggingDisposition to = new ClientLoggingDisposition("EStats");
      item = new ClientLoggingItem(false, to);
      DataEvent event = new DefaultDataEvent(); 
      DaqJobControl control = new DaqJobControl();
      job = new DaqJob(from, to, item, event, user, control);
      job.start();
    } catch (Exception je) {
        je.printStackTrace();
    }
    logging = true;
  }

  @Override
  public void acnetError( Object obj, int errorCode){

  }

  /**
   * A cancelled dialog or non-numeric text throws NumberFormatException from the Integer
   * constructor, which leaves trigDelay unchanged. A running GetEvents picks up the new delay.
   */
  public void setTrigDelay(){
    String s = JOptionPane.showInputDialog( null, 
       "Enter Delay (ms).", new String( trigDelay+""));
    trigDelay = new Integer(s).intValue();
    if( ge != null)
      ge.delay = trigDelay;
  }
  
  /**
   * Only the first call creates and starts the GetEvents thread. Every call requests one more shot
   * through oneshot.
   */
  public void getData(){
    if( ge == null){
     ge = new GetEvents( this, trigDelay);
     ge.start();    
    }
    ge.oneshot = true;
  }

  public static void main(String[] argv){
    ApplicationManager.init(argv);
    new MARV2Frame();
  }

  @Override
  public void run(){
    while( true){
     try{
        joy.poll();
        Thread.sleep( 200);
        joystickAxisChanged( joy);
        joystickButtonChanged( joy);
     }catch( Exception e){
        e.printStackTrace();
     }
    }
  }

  /**
   * Negative y means the stick is pushed forward. Several blocks can fire in one call, and the
   * last one sets the value shown in field 8. Example: y -0.15 and x 0.1 give -0.15*-82.5 - 7.5 ≈
   * 4.9, so forward(4).
   */
  public void joystickAxisChanged(Joystick j){
    
    if( joyDisabled)
      return;

    int value;
    double forward,turn;
    
    forward = j.getY();
    turn = j.getX();
    sbuf = new StringBuffer("");
    sb = format1.format(turn,sbuf,fieldPosition);
    statusPanel.setText( sb.toString(), 15);
    sbuf = new StringBuffer("");
    sb = format1.format(forward,sbuf,fieldPosition);
    statusPanel.setText( sb.toString(), 16);

    // A centred stick (|y| < 0.2, |x| < 0.4) stops the robot, unless it is already stopped.
    if( forward < .2 && forward > -.2 &&
       turn < .4 && turn > -.4){
      if( direction != 0 && direction != 0){
        stop();
        lastValue = 0;
      }
    }

    value = 0;
    if( forward < -.10 && turn > -.30 && turn < .30){
      // map stick deflection linearly onto the slider range
      double m = forwardSlider.getMaximum()*(forwardMax+forwardMin);
      double b = forwardSlider.getMaximum()+m;
      value = (int)(forward*m+b);
      forwardSlider.setValue( value);
      statusPanel.setText( value + "%", 8);
      forward( forwardSlider.getValue());
    }
    if( forward > .20){
      double m = forwardSlider.getMinimum()/(backwardMax+backwardMin);
      double b = forwardSlider.getMinimum()-m;
      value = (int)(forward*m+b);
      forwardSlider.setValue( value);
      backward( -value);
    }
    // When arm is set, the method returns here. That skips rotation and the field-8 update.
    if( turn > .4 && forward < -.10){
      double m = forwardSlider.getMaximum()*(forwardMax+forwardMin);
      double b = forwardSlider.getMaximum()+m;
      if( arm)
        return;
      value = (int)(forward*m+b);
      forwardSlider.setValue( value);
      if( motors)
        turnRight( forwardSlider.getValue());
    }
    if( turn < -.4 && forward < -.10){
      double m = forwardSlider.getMaximum()*(forwardMax+forwardMin);
      double b = forwardSlider.getMaximum()+m;
      if( arm)
        return;
      value = (int)(forward*m+b);
      forwardSlider.setValue( value);
      if( motors)
        turnLeft( forwardSlider.getValue());
    }
    // Rotation speed is 25*|x| + 5, so x = 0.5 gives 17 and full deflection gives 30.
    if( turn > .25 && forward < .21 && forward > -.20){
      double m = 25;
      double b = 30-m;
      value = (int)(turn*m+b);
      rotateRight( value);
    }
    if( turn < -.25 && forward < .21 && forward > -.20){
      double m = -25;
      double b = 30+m;
      value = (int)(turn*m+b);
      rotateLeft( value);
    }
    statusPanel.setText( value + "%", 8);
  }


  /**
   * The match is exact on the button bitmask, so pressing two buttons together matches no case.
   * Buttons act only when arm is set.
   */
  public void joystickButtonChanged(Joystick j){
    int buttons = j.getButtons(); 
    switch( buttons){
      case 1:
        if( arm)
          robotArm.moveArm( 5, 1);
        break;
      case 2:
        if( arm){
          robotArm.moveArm( 3, -1);
        }
        break;
      case 4:
        if( arm){
          robotArm.moveArm( 3, 1);
        }
        break;
      case 8:
        if( arm)
          robotArm.moveArm( 4, -1);
        break;
      case 16:
        if( arm)
          robotArm.moveArm( 4, 1);
        break;
      case 128:
        if( arm)
          robotArm.moveArm( 5, -1);
        break;
   }
  }

}
