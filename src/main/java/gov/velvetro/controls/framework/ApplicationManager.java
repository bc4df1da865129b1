package gov.velvetro.controls.framework;

import gov.velvetro.controls.framework.capture.PrintableImage;
import gov.velvetro.controls.framework.dialogs.AppPropertiesPanel;
import gov.velvetro.controls.framework.dialogs.DaeConnectionDialog;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.helpers.AppDescriptorImpl;
import gov.velvetro.controls.framework.helpers.DaeSupport;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.framework.helpers.HeartbeatSupport;
import gov.velvetro.controls.framework.helpers.LookAndFeelSupport;
import gov.velvetro.controls.framework.helpers.RMIAddressHelper;
import gov.velvetro.controls.framework.helpers.SelfDeterminator;
import gov.velvetro.controls.framework.logging.ConfigHelper;
import gov.velvetro.controls.framework.swing.JControlsDialog;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Wrapper class to manage general application functions like exit().
 */
public class ApplicationManager {
  /**
   * Prefix for the gov.velvetro.controls.framework.lookandfeel system property, and also the
   * command-line option name.
   */
  private static final String OPTION_LOOKANDFEEL = "lookandfeel";
  private static final String PROPS_FILENAME = "ApplicationFramework.properties";

  /**
   * Timer period of the frame checker in milliseconds, and the divisor that turns
   * application.noframe.timeout into a check count.
   */
  private static final int CHECK_PERIOD = 5001;
  private static ApplicationManager sharedInstance = null;
  private Properties props;
  private Properties savedProps;
  private String appixServer;
  private Class mainClass;
  private DaeSupport daeSupport = null;
  private AppDescriptorImpl appDescriptor = null;
  /**
   * Idle limit in minutes; the default MAX_VALUE keeps the inactivity check from ever firing.
   */
  private int appTimeout = Integer.MAX_VALUE;
  private long lastAWTEvent = System.currentTimeMillis();
  private JDialog timeoutPane = null;
  /**
   * Number of consecutive checks without a visible frame tolerated before quitting; 3 gives about
   * 20 s, and zero or less disables the check.
   */
  private int noframeCount = 3;
  private static final Logger logger = Logger.getLogger(ApplicationManager.class.getName());
  /**
   * When true the timer skips only the no-frame check; the inactivity timeout still applies.
   */
  static boolean doNotKillApp = false;

  /**
   * Null until init() has run, so every static getter below needs init() first.
   */
  public static ApplicationManager getSharedInstance() {
    return sharedInstance;
  }

  public static void init( String[] args ) {
    // Only the first call has any effect; later calls ignore their arguments, including
    // lookandfeel.
    if( sharedInstance != null ) return;

    RMIAddressHelper.configureRMI();
    enableKerberosAuthentication();

    new ApplicationManager();

    // The system property is the fallback; a lookandfeel=... argument overrides it, and the last
    // one wins.
    String lf = System.getProperty( "gov.velvetro.controls.framework" + "." + OPTION_LOOKANDFEEL );

    // Try to get look and feel from command line

    for( int i = 0; i < args.length; i++ ) {
      // Splits on "=", so only the text up to a second "=" becomes the value, and a bare
      // "lookandfeel" sets lf to null.
      StringTokenizer arg = new StringTokenizer( args[i], "=", false );
      String pName = null;
      String pValue = null;

      if( arg.hasMoreTokens() ) {
        pName = arg.nextToken();
        if( arg.hasMoreTokens() ) pValue = arg.nextToken();
      }

      if( pName != null ) {
        if( pName.equals( OPTION_LOOKANDFEEL ) ) lf = pValue;
      }
    }

    if( lf != null ) {
      LookAndFeelSupport.setLookAndFeel( lf );
      logger.log( Level.CONFIG, "Lookandfeel changed", lf );
    }
  }

  private static void enableKerberosAuthentication() {
    // Kerberos setup is optional: this system property set to true skips it, and an absent class
    // is silently ignored.
    if( Boolean.getBoolean( "javaws.gov.fnal.controls.kerberos.disable" ) ) return;

    try {
      Class.forName( "gov.velvetro.controls.kerberos.protocol.Init" ).getMethod( "enableKerberosAuthentication" ).invoke( (Object[])null );
      logger.info( "Enabled Kerberos HTTP authentication" );
    }
    catch( ClassNotFoundException e ) {
    }
    catch( Exception e ) {
      logger.log( Level.SEVERE, "Cannot enable Kerberos HTTP authentication", e );
    }
    catch( Error e ) {
      logger.log( Level.SEVERE, "Error enabling kerberos HTTP authentication", e );
      throw e;
    }
  }

  public static boolean isInitialized() {
    return( sharedInstance != null );
  }

  public static Class getMainClass() {
    return getSharedInstance().mainClass;
  }

  public static int getAppTimeout() {
    return getSharedInstance().appTimeout;
  }

  public static PrinterJob getPrinterJob() {
    // Printing helpers swallow every Throwable; callers get null when printing is unavailable.
    PrinterJob job = null;
    try {
      job = PrintableImage.getPrinterJob();
    }
    catch( Throwable e ) {
    }
    return( job );
  }

  public static PageFormat getPageFormat() {
    PageFormat pf = null;
    try {
      pf = PrintableImage.getPageFormat();
    }
    catch( Throwable e ) {
    }
    return( pf );
  }

  public static void pageDialog() {
    try {
      PrintableImage.pageDialog();
    }
    catch( Throwable e ) {
    }
  }

  /**
   * Returns the properties of the current instance of ApplicationFramework.
   *
   * @return Properties.
   */
  public static Properties getProperties() { return getSharedInstance().props; }

  /**
   * Terminates an application; the shutdown hook saves changed properties to properties server.
   */
  public static void quit() {
    // Exiting runs the shutdown hook registered in the constructor, which saves changed properties
    // and shuts DAE down.
    System.exit(0);
  }

  /**
   * Returns current user name. It is derived from USER_KEY environment variable
   * or, if that is not set, from user.name system property.
   *
   * @return User name.
   */
  public static String getUserName() {
    String user = System.getenv("USER_KEY");
    if (user != null) {
      user = user.trim();
      // A blank USER_KEY counts as unset.
      if (user.length() == 0) user = null;
    }
    if (user == null) user = System.getProperty("user.name");
    return (user);
  }

  /**
   * Returns DAQ user, which binds under current user name.
   * This makes sense only for DAQ like applications.
   *
   * @return DAQ user.
   */
  public static Object getDaqUser() {
    return( getDaqUser( false ) );
  }

  /**
   * Returns DAQ user, which binds under current user name. Optionally,
   * connects to DAE server if connection is not yet established.
   *
   * @param connect  If true, then new DAE connection attempt is made
   *                 in case if there is no established connection.
   * @return DAQ user.
   */
  public static Object getDaqUser( boolean connect ) {
    DaeSupport daeSupport = getDaeSupport();

    // Connects only when the status is DAE_DISCONNECTED; a failed attempt is ignored and the
    // current DAQ user is still returned.
    if( connect && ( daeSupport.getDaeStatus() == AbstractDaeSupport.DAE_DISCONNECTED ) ) {
      try {
        daeSupport.connect();
      }
      catch( Exception ignore ) {
      }
    }

    return( daeSupport.getDaqUser() );
  }

  /**
   * Returns implementation of DaeSupport helper. It allows to obtain low level
   * DAE access (if necessary).
   *
   * @return DaeSupport helper.
   */
  public static DaeSupport getDaeSupport() {
    return( getSharedInstance().daeSupport );
  }

  public static AppDescriptorImpl getAppDescriptor() {
    return( getSharedInstance().appDescriptor );
  }

  /**
   * Sets operation lock for this application and specific user.
   *
   * @param msg  Lock status message.
   *
   * @throws Exception if application lock is failed.
   */
  public static void setOperationLock( String msg ) throws Exception {
    HeartbeatSupport.setLock( msg );
  }

  /**
   * Releases operation lock for this application and specific user.
   *
   * @param who  User name.
   *
   * @throws Exception if application unlock is failed.
   */
  public static void releaseOperationLock( String who ) throws Exception {
    HeartbeatSupport.releaseLock( who );
  }

  private ApplicationManager() {
    // Assigned before anything else so getSharedInstance() and isInitialized() see this instance
    // during the rest of construction.
    sharedInstance = this;

    Object obj = null;
    props = new Properties();

    // Both the bundled properties and the local host lookup are mandatory; either failure ends the
    // JVM with status -1.
    try {
      URL url = ApplicationManager.class.getResource( PROPS_FILENAME );
      InputStream inStream = url.openStream();
      props.load( inStream );
      inStream.close();

      appixServer = props.getProperty( "appix_server" );
      String localHost = InetAddress.getLocalHost().getCanonicalHostName();
      logger.info( "Local host: " + localHost );
      logger.info( "appix_server: " + appixServer );
    }
    catch( Exception e ) {
      System.err.println();
      System.err.println( "*** FATAL ERROR IN APPLICATION FRAMEWORK ***" );
      System.err.println( "*** CAN NOT LOAD GLOBAL PROPERTIES." );
      System.exit( -1 );
    }

    appDescriptor = SelfDeterminator.run( appixServer );

    // Verify that main class exists
    try {
      // Any failure here leaves mainClass null, which is fatal below.
      mainClass = Class.forName(appDescriptor.getMainClass());
    }
    catch (Exception e){
    }

    if( mainClass == null ) {
      System.err.println();
      System.err.println( "*** FATAL ERROR IN APPLICATION FRAMEWORK ***" );
      System.err.println( "*** MAIN CLASS NOT DEFINED." );
      System.exit(-1);
    }

    System.setProperty( "main.class.autodefined", mainClass.getName() );

    // Try to load properties local to main class. We try to load optional property
    // files from the same location where main class comes from.
    Properties pp = new Properties();

    // For a main class a.b.Main this looks for Main.properties beside that class.
    URL url = mainClass.getResource(getShortClassName(mainClass) + ".properties");

    if (url != null) {
      try {
        InputStream inStream = null;
        try {
          inStream = url.openStream();
          pp.load(inStream);
          // Each merge overwrites earlier keys, so precedence is global file, then class file,
          // then remote service.
          appendProperties(props, pp);
        }
        finally {
          try {
            inStream.close();
          }
          catch (Exception ignore) {
          }
        }
      }
      catch (Exception e) {
      }
    }

    // Now we can try to connect to property service.
    try {
      Properties pps = getRemoteProperties( mainClass.getName() );
      appendProperties( props, pps );
    }
    catch( Exception e ) {
      e.printStackTrace();
      System.err.println();
      System.err.println( "*** SYSTEM WARNING IN APPLICATION FRAMEWORK ***" );
      System.err.println( "*** REMOTE PROPERTIES UNAVAILABLE." );
    }

    // Saved properties are the ones that are retrieved above. Later, on exit, we will store all changed properties.
    savedProps = (Properties) props.clone();

    // Initialize helper
    ConfigHelper.loadConfiguration( props );

    // Init other helper parameters
    try {
      // A missing or non-numeric value leaves the MAX_VALUE default.
      appTimeout = Integer.parseInt( props.getProperty( "application.timeout" ) );
    }
    catch( Exception e ) {}

    try {
      // Milliseconds become a check count: 30000 / 5001 = 5, so the app quits on the 6th empty
      // check, about 30 s. Values below 5001 give 0 and disable the check.
      noframeCount = Integer.parseInt( props.getProperty( "application.noframe.timeout" ) ) / CHECK_PERIOD;
    }
    catch( Exception e ) {}

    // Setup DAE access. Allocate appropriate DAE helper object.

    String tdpEnabled = props.getProperty( "dae.dmq" );

    // Only "true" or "1", in any case, select DmqSupport.
    if( tdpEnabled == null || !( "true".equalsIgnoreCase( tdpEnabled ) || "1".equalsIgnoreCase( tdpEnabled ) ) ) {
      daeSupport = new DaeSupport( appDescriptor );
    }
    else {
      daeSupport = new DmqSupport( appDescriptor );
    }

    daeSupport.addDaeConnectionListener( new DaeConnectionListener() {
      public void daeStatusChange( short oldStatus, short newStatus ) {
      }

      public void settingsLockChange( boolean newStatus ) {
      }

      // The error box is suppressed while a DAE connection dialog is open, and any UI failure is
      // swallowed.
      public void daeException( Exception exception ) {
        try {
          if( !DaeConnectionDialog.isInstanceExists() ) {
            JControlsMessageBox.showError( exception );
          }
        }
        catch( Throwable ignore ) {
        }
      }
    } );

    // Now if DAE access is disabled, we will disable the API
    String enableDae = props.getProperty( "dae.enabled" );
    // Only the exact value "0" disables DAE; a missing property leaves it enabled.
    daeSupport.setEnabled( !( "0".equals( enableDae ) ) );

    // Unlock settings. Infinity is allowed.
    String unlockTime = props.getProperty( "dae.unlock.time" );
    if( unlockTime != null ) {
      int ut = Integer.parseInt( unlockTime );
      // A negative unlock time means unlimited.
      if( ut < 0 ) ut = Integer.MAX_VALUE;
      try {
        daeSupport.unlockSettings( ut );
      }
      catch( Exception ignore ) {
      }
    }

    // Connect means 'connect upon start'
    String dae_connect = props.getProperty( "dae.connect" );
    if( "true".equalsIgnoreCase( dae_connect ) || "1".equalsIgnoreCase( dae_connect ) ) {
      try {
        daeSupport.connect();
      }
      catch( Exception ignored ) {
      }
    }

    // Initialize appix server connection
    if( "1".equals( props.getProperty( "framework.heartbeat" ) ) ) {
      // Started only when framework.heartbeat is exactly "1"; versions 2.1 and 5.0 are reported as
      // "2.1/AF-5.0".
      HeartbeatSupport.start(
        props.getProperty( "appix_server" ), getUserName(),
        appDescriptor,
        props.getProperty( "application.version" ) + "/AF-" + props.getProperty( "framework.version" )
      );
    }

    // Hide message viewer
    try {
      MessageViewer.hideViewer();
    }
    catch( Throwable ignore ) {
    }

    // Various hooks
    Timer frameChecker = new Timer(true);

    // Daemon timer, so it never keeps the JVM alive; the first run comes after one period.
    frameChecker.schedule(new TimerTask() {
      private int cnt = 0;

      public synchronized void run() {

        // Check for application timeout

        int minutes = (int) ((System.currentTimeMillis() - lastAWTEvent) / 60000);
        // Minutes are truncated. With appTimeout 10 the warning appears at 10 idle minutes and the
        // app quits at 11, unless activity dismisses the warning first.
        if (minutes >= appTimeout) {
          if (timeoutPane == null) {
            timeoutPane = new JOptionPane("Inactivity timeout expires.\nApplication will be closed in less than 1 minute.",
                                          JOptionPane.WARNING_MESSAGE,
                                          JOptionPane.OK_CANCEL_OPTION).createDialog(null, "Warning");
            timeoutPane.setModal(false);
            timeoutPane.setVisible(true);
          }
          else if (minutes - 1 == appTimeout) {
            System.out.print("Application is terminated due to inactivity");
            ApplicationManager.quit();
          }
        }

        if( doNotKillApp ) return;

        // Check for any active frames available. If no frames, then application should be terminated.

        Frame[] frames = Frame.getFrames();
        int L = frames.length;
        for( int i = 0; i < L; i++ ) {
          // Any visible frame resets the empty-check counter.
          if( frames[i] != null && frames[i].isVisible() ) {
            cnt = 0;
            return;
          }
        }

        cnt++;

        // cnt > noframeCount means noframeCount + 1 consecutive empty checks.
        if( noframeCount > 0 && cnt > noframeCount ) {
          logger.severe("Terminating application: no active frames found");
          ApplicationManager.quit();
        }
      }
    }, CHECK_PERIOD, CHECK_PERIOD);

    // Runs on every exit, including quit(). The steps share one try, so a failure skips the
    // remaining steps.
    Runtime.getRuntime().addShutdownHook( new Thread( new Runnable() {
      public void run() {
        try {
          frameChecker.cancel();

          // Only values changed since savedProps are actually sent.
          getSharedInstance().saveRemoteProperties( getSharedInstance().props );
          HeartbeatSupport.stop();

          daeSupport.shutdown();
        }
        catch( Throwable ignore ) {
          ignore.printStackTrace();
        }
      }
    } ) );

    // Ctrl+Alt+P opens the application properties viewer

    try {
      // A NoClassDefFoundError here only drops the shortcut.
      Toolkit.getDefaultToolkit().addAWTEventListener( new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
          // The cast holds because this listener is registered for key events only.
          KeyEvent ke = (KeyEvent) event;
          int pattern = InputEvent.CTRL_MASK | InputEvent.ALT_MASK;
          // Extra modifiers such as Shift still match, since only the Ctrl and Alt bits are
          // tested.
          if( ke.getID() == KeyEvent.KEY_PRESSED && ( ke.getModifiers() & pattern ) == pattern && ke.getKeyCode() == KeyEvent.VK_P ) {
            try {
              JControlsDialog.show( new AppPropertiesPanel( getAppDescriptor() ), "Application Properties", null );
            }
            catch( Exception e ) {
              logger.log( Level.WARNING, "Can not open/show properties", e );
            }
          }
        }
      }, AWTEvent.KEY_EVENT_MASK );
    }
    catch( NoClassDefFoundError ignore ) {
    }

    // For timeout, detect user activities

    Toolkit.getDefaultToolkit().addAWTEventListener( new AWTEventListener() {
      public void eventDispatched( AWTEvent event ) {
        // Any mouse or key event resets the idle clock and dismisses a shown timeout warning.
        lastAWTEvent = System.currentTimeMillis();
        if( timeoutPane != null ) {
          timeoutPane.setVisible( false );
          timeoutPane = null;
        }
      }
    }, AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK );
  }

  /**
   * Entries of p2 overwrite those of p1; defaults held by p2 are not copied, because keys() lists
   * only its own entries.
   */
  private void appendProperties( Properties p1, Properties p2 ) {
    String key;
    Object value;
    Enumeration kv = p2.keys();
    while( kv.hasMoreElements() ) {
      key = (String) kv.nextElement();
      value = p2.get( key );
      p1.put( key, value );
    }
  }

  private Properties getRemoteProperties( String className ) throws Exception {
    Properties pp = new Properties();

    // Any response other than 200 throws; the constructor then warns and keeps the local
    // properties.
    URL url = new URL( appixServer + "/service/props?x=" + className + "&u=" + getUserName() );
    HttpURLConnection uc = (HttpURLConnection) url.openConnection();

    try {
      uc.connect();

      int code = uc.getResponseCode();

      if( code != HttpURLConnection.HTTP_OK ) {
        throw new Exception( "Bad response: " + Integer.toString( code ) );
      }

      InputStream in = uc.getInputStream();

      try {
        pp.load( in );
      }
      finally {
        try {
          in.close();
        }
        catch( Exception ignore ) {
        }
      }
    }
    finally {
      try {
        uc.disconnect();
      }
      catch( Exception ignore ) {
      }
    }

    return( pp );
  }

  /**
   * Posts u=<user> plus one URL-encoded p=key=value pair per changed key, e.g. "a.b" = "x y"
   * becomes "&p=a.b%3Dx+y". Failures are only logged.
   */
  private void saveRemoteProperties( Properties pp ) {
    try {
      URL url = new URL( appixServer + "/service/props" );
      HttpURLConnection uc = (HttpURLConnection) url.openConnection();
      try {
        uc.setRequestMethod( "POST" );
        uc.setDoOutput( true );

        OutputStream out = uc.getOutputStream();
        try {
          String postArgs = "u=" + getUserName();
          String key;
          String value;

          Enumeration kv = pp.keys();

          while( kv.hasMoreElements() ) {
            key = (String) kv.nextElement();
            value = pp.getProperty( key );
            // Keys removed from props since the snapshot are never reported.
            if( value.equals( savedProps.get( key ) ) ) continue;
            postArgs += "&p=" + URLEncoder.encode( key + "=" + value, "UTF-8" );
          }

          out.write( postArgs.getBytes() );

          out.flush();

          uc.connect();
          int response = uc.getResponseCode();
          if( response != HttpURLConnection.HTTP_OK ) throw new Exception( "Bad response: " + Integer.toString( response ) );
        }
        finally {
          out.close();
        }

        uc.getInputStream();
      }
      finally {
        try {
          uc.disconnect();
        }
        catch( Exception ignore ) {
        }
      }
    }
    catch( Exception e ) {
      logger.log( Level.WARNING, "Remote properties are inaccessible", e );
    }
  }

  private static String getShortClassName( Class klass ) {
    String name = klass.getName();
    // "a.b.Main" gives "Main"; a class without a package keeps its full name.
    int aux = name.lastIndexOf( "." );
    if( aux >= 0 ) name = name.substring( aux + 1 );
    return( name );
  }

}
