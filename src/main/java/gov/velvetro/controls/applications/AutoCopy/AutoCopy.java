package gov.velvetro.controls.applications.AutoCopy;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.JOptionPane;

/*
 * AutoCopy Screen Capture Application
 */

public class AutoCopy {
  
  /*
   * Generic variables
   */
  protected static String acVersion = "2.2";
  protected static String acCopyright = "Copyright 2018, Northwind Labs.  All rights reserved.";
  // Default action toggles
  protected static boolean ALLINTERUPTS                  = false;  //! Show all keyboard or mouse message values
  protected static String  DEFAULT_IMAGE_DIRECTORY       = "C:\\Graphics_Storage\\";
  protected static String  TEMP_PATH                     = "C:\\Temp\\";
  protected static String  DESKTOP_PATH                  = System.getProperty("user.home") + "\\Desktop\\";
  protected static String  DEFAULT_APP_DIRECTORY         = System.getProperty("user.home") + "\\AppData\\Local\\AutoCopy\\";
  protected static String  DEFAULT_CYGWININFO_PATH       = "C:\\Program Files (x86)\\Cygwin-X\\bin\\xptrwininfo.exe";
  protected static String  DEFAULT_LOCK_PATH             = DEFAULT_APP_DIRECTORY + ".lock";
  protected static String  DEFAULT_CONF_PATH             = DEFAULT_APP_DIRECTORY + "AutoCopy.conf";

  /*
   * Globalish variables
   */
  public static boolean FERMI_ICON            = true;      //! Use FERMI icon on AutoCopy logo
  public static boolean CAPTURE_ON_MOUSE_UP   = true;      //! Set whether capture occurs on mouse-up or mouse-down (false = mouse-down)
  public static boolean CYGWIN                = true;      //! Use native Cygwin window capture
  public static boolean DEBUG                 = false;     //! Set whether extra diagnostic messages are posted
  public static boolean NEW_DEFAULTS          = false;     //! Set while loadProperties() restores and saves the default properties
  public static String filepath               = DEFAULT_IMAGE_DIRECTORY; //! Location of default image capture directory
  
  /*
   * Local only variables (also/often class-related)
   */
  private static boolean initialized = false;
  private static Properties acConfig;
  
  /*
   * Some hard-coded values needed to handle native operating system libraries
   */
  protected static int wmRightButtonDown = 516;
  protected static int wmRightButtonUp   = 517;
  protected static int wmMiddleButtonDown = 519; // actually WM_MBUTTONDOWN
  protected static int wmMiddleButtonUp   = 520;

  /*
   * Class-related declarations
   */
  private static KHook acKHook;
  private static MHook acMHook;
  private static Capture acCapture;
  private static InterfaceWindow acWindow;
  private static Notify acNotify;
  
  /*
   * Public variables
   */
  public static boolean acInvertColors = true;
  public static boolean acUseHotkeys = true;
  public static boolean acArm = false;  // true=Armed (listening), false=Unarmed
  public static boolean acCaptureInProgress = false;

  public static void main(String[] args) {
    
    // Notify and the window are created first because acMsg writes to the window.
    acNotify = new Notify();
    acWindow = new InterfaceWindow();
    acMsg("Initializing AutoCopy v" + acVersion + "...");
    acMsg("Using JRE: v"+System.getProperty("java.version"));
    // The lock is taken before any hook is installed, so a refused second instance exits without
    // hooking input.
    if(!lockInstance()) {
      File file=new File(DEFAULT_LOCK_PATH);
      String warn = "AutoCopy v" + acVersion;
      String msg = "Cannot write to: " + DEFAULT_LOCK_PATH + "\nCheck folder permissions.";
      // The file's existence only chooses the message; lockInstance alone decides whether startup
      // is refused.
      if(file.exists()) {
        msg = "Lock already set at: " + DEFAULT_LOCK_PATH + "\nQuit old instance with Alt-Q or delete lock file as necessary.";
      }
      JOptionPane.showMessageDialog(null, msg, warn, JOptionPane.WARNING_MESSAGE);
      System.exit(1);
    }
    
    /* 
     * Begin Keyboard and Mouse hooks
     */
    acKHook = new KHook();
    new Thread() { public void run() { acKHook.SetHook(); } }.start();
    if (DEBUG) { acMsg("Keyboard hook: " + acKHook.toString()); }
    // The keyboard hook is active from the start; the mouse hook stays off until ArmToggle arms
    // it.
    acKHook.Hook = true;

    acMHook = new MHook();
    new Thread() { public void run() { acMHook.SetHook(); } }.start();
    if (DEBUG) { acMsg("Mouse hook: " + acMHook.toString()); }
    acMHook.Hook = false;

    acCapture = new Capture();

    /*
     * Get all properties from config file
     */
    acConfig = new Properties();
    loadProperties();
    /*
     * Check for Cygwin (external utility required)
     */
    int[] coords = {0,0,0,0,0};
    // Index 4 is the status; a negative value means the utility could not be run or reported
    // errors.
    if (CYGWIN) { coords = cygwin_coords(); }

    acMsg("Initialization Complete.");

    // Show help if that option is selected
    if (acWindow.showhelp.isSelected()) { acWindow.showHelp(); }
    // Set only after loadProperties, so the setters it calls do not rewrite the config file once
    // per setting. Hook callbacks and menu commands are ignored until this point.
    initialized = true;

    // This runs after initialized is set, so setCygwin also saves the disabled state to the config
    // file.
    if (CYGWIN && (coords[4] < 0)) {
      setCygwin(false);
    }
 
  } // public static void main(String[] args)
  
  /*
   * KeyPost() listens for keyboard-related events, which have various actions based on debug or
   * ALLINTERUPTS status.  All Alt+key actions occur here because the Mouse hook is only active
   * when acMHook.Hook is true.
   */
  public static void KeyPost(int wkAction, int wkCode) {
    // Events are dropped until main finishes startup, and while the keyboard hook flag is off.
    if ((!initialized) || (!acKHook.Hook)) { return; }
    if (ALLINTERUPTS) { acMsg("wkAction = " + wkAction + " || wkCode = " + wkCode); }
    if (wkAction == 261) { // 0x0105 WM_SYSKEYUP (Alt+key)
      if (DEBUG && !ALLINTERUPTS) { acMsg("wkAction = " + wkAction + " || wkCode = " + wkCode + " (Alt-" + (char)wkCode + ")"); }
      if (acUseHotkeys) {
        // While hotkeys are on, any Alt+key hides the window, including letters with no action
        // below.
        acHideWindow(); // If the user presses any hotkey, this will hide the settings window, if open

        // Letters compare against uppercase characters because Windows virtual-key codes for A-Z
        // equal their uppercase ASCII values.
        if (wkCode == 'A') { ArmToggle(); }
        if (wkCode == 'C') { OpenCapBuf(); }
        if (wkCode == 'D') { CopyToDesktop(); }
        if (wkCode == 'H') { acWindow.showHelp(); }
        if (wkCode == 'P') { PrintRecent(); }
        if (wkCode == 'Q') { Quit(); }
        if (wkCode == 'R') { OpenRecent(); }
        if (wkCode == 'X') { CaptureImage(); }
      } // if (acUseHotkeys)  
    }
  } // public static void KeyPost(int wkAction, int wkCode)
  
  /*
   * MousePost listens for middle- or right-button mouse triggers at the hook level in order to avoid 
   * using a full event listener. Depending on whether CAPTURE_ON_MOUSE_UP is true or false,
   * the capture is triggered by the button-up or the button-down message.
   */
  public static void MousePost(int wmAction, int wmX, int wmY) {
    if ((!initialized) || (!acMHook.Hook)) { return; }
    if (ALLINTERUPTS) { acMsg("wmAction = " + wmAction); }
    if (wmAction == 512) { return; } // WM_MOUSEMOVE
    if (DEBUG && !ALLINTERUPTS) { 
      acMsg("wmAction=" + wmAction + " || Position = (" + wmX + "," + wmY + ") || MouseHook: " + acMHook.Hook); 
    }
    
    if (acArm) {
      // Only the middle and right buttons trigger; the left button never does. One click yields
      // one capture, because CaptureImage disarms.
      if ((CAPTURE_ON_MOUSE_UP && (wmAction == wmMiddleButtonUp || wmAction == wmRightButtonUp)) 
        || ((!CAPTURE_ON_MOUSE_UP) && (wmAction == wmMiddleButtonDown || wmAction == wmRightButtonDown))) 
      {
        CaptureImage();  
      }             
    } // if acArmed

  } // MousePost(int wmAction, int wmX, int wmY)
  
  /*
   * CaptureImage() captures the Cygwin or foreground window to a time-stamped
   * file and puts the file name in the clipboard
   */
  private static void CaptureImage() {
    if (!initialized) { return; }
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss.SSS");
    Date date = new Date();

    // Disarm and stop mouse handling before capturing, so further clicks during the capture do not
    // start another one. After any capture the app is left unarmed, even one started by Alt-X.
    acArm = false;
    acMHook.Hook = false;
    
    acNotify.Update(acNotify.iconBusy, "[AutoCopy] Capture in Progress...");  
    
    int[] coords = {0,0,0,0,0};
    if (CYGWIN) {
      coords = cygwin_coords();
      if (coords[4] < 0) { setCygwin(false); }
    }
    
    // The timestamp pattern goes down to milliseconds, so two captures within the same second
    // still get distinct names.
    acCapture.name = dateFormat.format(date);
    boolean iscyg = acCapture.isCygwinWindow();

    // The Cygwin capture is used only with a positive width and height; zeros from a failed or
    // partial query fall back to the foreground window.
    if (CYGWIN && (iscyg) && (coords[2] > 0) && (coords[3] > 0)) {
      if (DEBUG) { acMsg("Capturing Cygwin Window"); }
      acCapture.CygwinWindow(coords);
    } else {
      if (DEBUG) { acMsg("Capturing Foreground Window"); }
      acCapture.ForegroundWindow();
    }

    // last and the clipboard are set before the type can revert to PNG below, so they name the
    // file this capture actually used.
    acCapture.last = acCapture.path + acCapture.name + "." + acCapture.type;

    // Put file name in clipboard
    StringSelection stringSelection = new StringSelection(acCapture.last);
    Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
    clpbrd.setContents(stringSelection, stringSelection);      
      
    // The back-to-PNG option takes effect for the next capture, not this one.
    if (acNotify.pumBackToPNG.getState()) {
      acNotify.pumJPG.setState(false);
      acNotify.pumPNG.setState(true);
      acCapture.type = "png";
    }
       
    acCaptureInProgress = false;  
    new Thread() { 
      public void run() {
        String savedMessage = "Saved " + acCapture.name + "." + acCapture.type + " to " + acCapture.path;
        acNotify.Update( acNotify.iconSuccess, "[AutoCopy] Click or ALT-A to Arm\n" + savedMessage );
        acMsg( savedMessage );
        // After three seconds the icon is chosen from the state at that moment, since the user may
        // have rearmed during the wait.
        try { Thread.sleep( 3000 ); } catch ( InterruptedException e ) { acMsg( "Error in Success timeout: " + e.getMessage() ); }
        // After the timeout, show the icon matching the current state
        if (acCaptureInProgress) {
          acNotify.ChangeIcon(acNotify.iconBusy);
        } else if (acArm) {
          if (acInvertColors) { acNotify.ChangeIcon(acNotify.iconArmedInv); } else { acNotify.ChangeIcon(acNotify.iconArmed); }
        } else {
          acNotify.ChangeIcon(acNotify.iconUnarmed);
        }
      }
    }.start();
   
  } // private static void CaptureImage()
  
  /*
   * CopyToDesktop() copies an image from the capture buffer
   * to the desktop
   */
  private static void CopyToDesktop() {
    if (!initialized) { return; }
    File source = new File(acCapture.last); 
    String desktop = DESKTOP_PATH;
    File dest = new File(desktop + source.getName());
    acNotify.Update(acNotify.iconBusy, "[AutoCopy] Copying to Desktop...");
    
    // Copy file
    InputStream in = null;
    OutputStream out = null;

    try {
      in = new FileInputStream(source);
      out = new FileOutputStream(dest);
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream; until then the file is copied in chunks of up to 1024
      // bytes.
      while ((len = in.read(buf)) > 0){ out.write(buf, 0, len); }
    }
    catch (IOException fileErr) { acMsg("File IO error: " + fileErr.getMessage(), true); }
    finally {
      try { if (in != null) { in.close(); } if (out != null) { out.close(); } }
      catch (IOException fileErr2) { acMsg("File IO error: " + fileErr2.getMessage(), true); }
    }
    
    String message = "Copied " + source.getName() + " to " + desktop;
    acNotify.ChangeMsg("[AutoCopy] Click or ALT-A to Arm\n" + message);
    acNotify.ChangeIcon(acNotify.iconUnarmed);

    acMsg(message);

  } // private static void CopyToDesktop()

  /*
   * OpenCapBuf() opens the AutoCopy capture folder
   */
  private static void OpenCapBuf() {
    if (!initialized) { return; }
    //get current Desktop instance from running JVM
    final Desktop desktop = Desktop.getDesktop();
    File file = new File(acCapture.path);
    try {
      desktop.open(file);
    } catch (IOException e) {
      acMsg("Unable to open " + acCapture.path, true);
    }
  } // private static void OpenCapBuf()
  
  /*
   * OpenRecent() opens the most recently captured AutoCopy image
   */
  private static void OpenRecent() {
    if (!initialized) { return; }
    File file = new File(acCapture.last);
    try {
      //get current Desktop instance from running JVM
      final Desktop desktop = Desktop.getDesktop();
      desktop.open(file);
    } catch (IOException | IllegalArgumentException e) {
     acMsg("Unable to open " + acCapture.last + ": " + e.getMessage(), true);
    }
  }
  
  /*
   * PrintRecent() sends the most recently captured AutoCopy image to the os print manager (asynchronous)
   */
   private static void PrintRecent() {
    if (!initialized) { return; }
    File file = new File(acCapture.last);
    try {
      //get current Desktop instance from running JVM
      final Desktop desktop = Desktop.getDesktop();
      desktop.print(file);
    } catch (IOException | IllegalArgumentException e) {
     acMsg("Unable to open " + acCapture.last + ": " + e.getMessage(), true);
    }
  }
  
  /*
   * MenuPost() sends all menu commands to the appropriate function
   * @param cmd The command sent by the menu
   * @param abbrev The menu action label (shown in debug messages)
   */
  public static void MenuPost(String cmd, int option, String abbrev) {
    if (!initialized) { return; }
    // To determine menu command raw text, DEBUG must be true
    if (DEBUG) { acMsg("Menu Action: " + abbrev + " | Cmd: " + cmd); }
    // Only the exact commands "png" and "jpg" change the type; the other commands are matched by
    // the start of their label.
    if (cmd.matches("png") || cmd.matches("jpg")) { setFileType(cmd); }

    if (cmd.startsWith(" ---- Options")) { acWindow.showOptions(); }
    if (cmd.startsWith("Default Back to PNG")) { setBackToPNG(acNotify.pumBackToPNG.getState()); }
    if (cmd.startsWith("Help"))   			      { acWindow.showHelp(); }
    if (cmd.startsWith("About"))               { acWindow.showAbout(); }
    if (cmd.startsWith("System Messages")) 	{ acWindow.showMessages(); }
    if (cmd.startsWith("Capture Buffer")) 		{ OpenCapBuf(); }

    if (cmd.startsWith("Exit")) 				{ Quit(); }
    
  } // MenuPost(String cmd, int option, String abbrev)
    
  /*
   * ArmToggle() handles all booleans associated with AutoCopy Armed or Unarmed state
   */
  public static void ArmToggle() {
    acArm = !acArm;
    if (acArm == true) { 
      acMHook.Hook=true;
      if (DEBUG) { acMsg("Mouse hook: " + acMHook.toString()); }
      if (acInvertColors) { acNotify.ChangeIcon(acNotify.iconArmedInv); } else { acNotify.ChangeIcon(acNotify.iconArmed); }
    } else {
      acMHook.Hook=false;
      acNotify.ChangeIcon(acNotify.iconUnarmed);
    }
  }
   
  /*
   * lockInstance() ensures that only one instance of AutoCopy is running
   *
   */
   private static boolean lockInstance() {
     try {
       if(new File(DEFAULT_APP_DIRECTORY).mkdirs() == true) { acMsg("Made application directory: " + DEFAULT_APP_DIRECTORY); }
       final File file = new File(DEFAULT_LOCK_PATH);
       final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
       // tryLock returns null when another process holds the lock, so a second instance fails
       // here. The lock belongs to the OS, not to the file's existence, so a lock file left behind
       // by a killed process does not block startup. A lock already held in this JVM throws and
       // lands in the catch.
       final FileLock fileLock = randomAccessFile.getChannel().tryLock();
       if (fileLock != null) {
          // The hook also runs on System.exit, including from Quit(), so the lock is released and
          // the file deleted on a normal exit.
          Runtime.getRuntime().addShutdownHook(new Thread() {
             public void run() {
               try {
                 fileLock.release();
                 randomAccessFile.close();
                 file.delete();
               } catch (Exception e) {
                 acMsg("Unable to remove lock file: " + e.getMessage());
               }
             }
          });
          return true;
       }
     } catch (Exception e) {
       acMsg("Unable to create and/or lock file on lockInstance: " + e.getMessage());
     }
     return false;
   }
  
  /*
   * loadDefaultProperties() restores the default properties and saves them to the config file
   */
  public static void loadDefaultProperties() {
    // NEW_DEFAULTS forces loadProperties to overwrite the config file and guards its catch against
    // recursion. It must be cleared afterwards, or every later load would discard the saved
    // settings.
    NEW_DEFAULTS = true;
    loadProperties();
    NEW_DEFAULTS = false;
    return;
  }
   
  /*
   * loadProperties() retrieves properties from a config file and applies them
   */
  public static void loadProperties() {
    final File file = new File(DEFAULT_CONF_PATH);
    // Defaults are written to the file and then read back through the same apply path below, so a
    // missing file and a reset end in the same state.
    if ((!(file.exists())) || (NEW_DEFAULTS)){
      if (!NEW_DEFAULTS) { acMsg("Configuration file Not Found: \n"); }
      acMsg("Restoring default properties...");
      File td=new File(DEFAULT_IMAGE_DIRECTORY);
      // File drops the trailing separator, so one is added back before testPath appends its probe
      // name: "C:\Graphics_Storage\" becomes "C:\Graphics_Storage", and the probe file is
      // "C:\Graphics_Storage\.acTest".
      if (td.exists() && (testPath(td.toString()+"\\"))) {
        acCapture.path = DEFAULT_IMAGE_DIRECTORY;
      } else {
        acCapture.path = DESKTOP_PATH;
      }
      setWindowPosition(100, 100);
      setBackToPNG(true);
      setFileType("png");
      setShowHelp(true);
      setDebug(false);
      acCapture.last="none";
      CAPTURE_ON_MOUSE_UP = true;
      FERMI_ICON          = true;
      CYGWIN              = true;
      acInvertColors      = false;
      saveProperties();
    }
    try {
      FileInputStream in = new FileInputStream(DEFAULT_CONF_PATH);
      acConfig.loadFromXML(in);
      in.close();
   	} catch (FileNotFoundException fileErr) {
   	  acMsg("File Not Found on loadProperties: " + fileErr.getMessage());
   	  return;
   	} catch (IOException e2) {
   	  acMsg("IO Exception on loadProperties: " + e2.getMessage());
   	  return;
    }
    // A missing key makes getProperty return null and matches() throw, and a non-numeric window
    // position makes parseInt throw. Either way every setting is reset to defaults, not just the
    // bad one.
    try {
      setFileType(acConfig.getProperty("FileType"));
      setSavePath(acConfig.getProperty("SavePath"));
      acCapture.last = acConfig.getProperty("LastCapture");
      acWindow.setWindowLocation(Integer.parseInt( acConfig.getProperty("WindowX")), 
                                 Integer.parseInt( acConfig.getProperty("WindowY")) );
      // matches() needs the whole value to be exactly "true"; any other text, including "TRUE",
      // counts as false.
      if (acConfig.getProperty("Invert").matches("true")) { setInvertColors(true); } else { setInvertColors(false); }
      if (acConfig.getProperty("CYGWIN").matches("true")) { setCygwin(true); } else { setCygwin(false); }
      if (acConfig.getProperty("DefaultToPng").matches("true")) { setBackToPNG(true); } else { setBackToPNG(false); }
      if (acConfig.getProperty("ShowHelp").matches("true")) { setShowHelp(true); } else { setShowHelp(false); }
      if (acConfig.getProperty("DEBUG").matches("true")) { setDebug(true); } else { setDebug(false); }
      if (acConfig.getProperty("UseHotkeys").matches("true")) { setUseHotkeys(true); } else { setUseHotkeys(false); }
      if (acConfig.getProperty("CAPTURE_ON_MOUSE_UP").matches("true")) { setMouseAction(true); } else { setMouseAction(false); }
      if (acConfig.getProperty("FERMI_ICON").matches("true")) { setFermiIcon(true); } else { setFermiIcon(false); }
      acArm = false;
      acNotify.Update(acNotify.iconUnarmed, "[AutoCopy] Click or ALT-A to Arm\nLast saved: "+acCapture.last);
    } catch(Exception e) {
      // While defaults are being restored, a second failure is only printed. This stops
      // loadProperties and loadDefaultProperties from calling each other without end.
      if (NEW_DEFAULTS) {
        e.printStackTrace();
      } else {
        if (DEBUG) { acMsg("Failed to load all properties... Restoring to defaults. " + e.getMessage()); }
        loadDefaultProperties();
      }
    }
    acMsg("Property load complete.");
  } // loadProperties()
  
   /*
   * saveProperties() writes to the config file in XML format
   */
  private static void saveProperties() {
    Properties outprop = new Properties();
    try {
      String tString;
      if(acNotify.pumBackToPNG.getState()) { tString="true"; } else { tString="false"; }
      outprop.put("DefaultToPng", tString);
      outprop.put("WindowX", Integer.toString( acWindow.main.getX()) );
      outprop.put("WindowY", Integer.toString( acWindow.main.getY()) );
      outprop.put("SavePath", acCapture.path);
      outprop.put("FileType", acCapture.type);
      outprop.put("LastCapture", acCapture.last);
      if (acWindow.showhelp.isSelected()) { tString="true"; } else { tString="false"; }
      outprop.put("ShowHelp", tString);
      if (acInvertColors) { tString="true"; } else { tString="false"; }
      outprop.put("Invert", tString);
      if (DEBUG) { tString="true"; } else { tString="false"; }
      outprop.put("DEBUG", tString);
      if (CYGWIN) { tString="true"; } else { tString="false"; }
      outprop.put("CYGWIN", tString);
      if (acUseHotkeys) { tString="true"; } else { tString="false"; }
      outprop.put("UseHotkeys", tString);
      if (CAPTURE_ON_MOUSE_UP) { tString="true"; } else { tString="false"; }
      outprop.put("CAPTURE_ON_MOUSE_UP", tString);
      if (FERMI_ICON) { tString="true"; } else { tString="false"; }
      outprop.put("FERMI_ICON", tString);
      // The keys written here must match those read in loadProperties; a key left out makes the
      // next load fall back to defaults.
      FileOutputStream out = new FileOutputStream(DEFAULT_CONF_PATH);
      outprop.storeToXML(out, null);
      out.close();
    } catch (IOException e1) {
      acMsg("IO Exception on saveProperties: " + e1.getMessage());
    } 
  } // saveProperties()
  
  /*
   * Quit() closes the application (and saves properties)
   */
  public static void Quit() {
    if (DEBUG) { acMsg("Saving Properties..."); }
    saveProperties();
    if (DEBUG) { acMsg("Done!"); }
    System.exit(0);
  } // Quit() 
  
  /*
   * acHideWindow() hides the AutoCopy menu window when the alt-key is pressed;
   */
  public static void acHideWindow() {
    acWindow.main.setVisible(false);
  } // acHideWindow()
  
  /*
   * acMsg() writes single lines of text to the message window and stdout
   * NOTE: acMsg(string,true) changes icon to FAIL only; does not reset icon
   * @param msg string to post
   * @param fail boolean whether to show the FAIL icon
   */
  public static void acMsg(String msg) {
    acWindow.sendMsg(msg);
    System.out.println(msg);
  }
  public static void acMsg(String msg, boolean fail) {
    // The FAIL icon stays until some later call changes it.
    if (fail) { acNotify.ChangeIcon(acNotify.iconFail); } 
    acMsg(msg);
  }
   
  /*
   * setFileType() handles all processes associated with changing file types
   * @param action "png" selects PNG; any other value selects JPG
   */ 
  public static void setFileType(String action) {
    // matches() is a whole-string regex match, so only exactly "png" selects PNG; a null type
    // throws.
    if (action.matches("png")) {
      acNotify.pumPNG.setState(true);     acNotify.pumJPG.setState(false);
      acWindow.png.setSelected(true);     acWindow.jpg.setSelected(false);
    } else { 
      acNotify.pumPNG.setState(false);    acNotify.pumJPG.setState(true);
      acWindow.png.setSelected(false);    acWindow.jpg.setSelected(true);
    }
    acCapture.type = action;
    // Saves only after startup, so loading the config does not write it back once per setting.
    if (initialized) { saveProperties(); }
  }
  
  public static void setFermiIcon(boolean action) {
    FERMI_ICON = action;
    acWindow.fermiico.setSelected(action);
    acWindow.setFermiIcon(action);
    acNotify.setFermiIcon(action);
    if (initialized) { saveProperties(); }
  }
  
  public static void setInvertColors(boolean action) {
    acInvertColors = action;
    acWindow.invertcolors.setSelected(action);
    if (initialized) { saveProperties(); }
  }

  public static void setCygwin(boolean action) {
    CYGWIN = action;
    acWindow.usecygwin.setSelected(action);
    if (initialized) { saveProperties(); }
  }

  public static void setMouseAction(boolean action) {
    CAPTURE_ON_MOUSE_UP = action;
    acWindow.mouseup.setSelected(action);
    if (initialized) { saveProperties(); }
  }
  
  public static void setBackToPNG(boolean action) {
    acNotify.pumBackToPNG.setState(action);
    acWindow.backtopng.setSelected(action);
    if (initialized) { saveProperties(); }
  }
  
  public static void setWindowPosition(int posX, int posY) {
    acWindow.setWindowLocation(posX,posY);
  }
   
  public static void setDebug(boolean action) {
    DEBUG = action;
    acWindow.debug.setSelected(action);
    if (initialized) { saveProperties(); }
  }

  public static void setUseHotkeys(boolean action) {
    acUseHotkeys = action;
    acWindow.hotkey.setSelected(action);
    if (initialized) { saveProperties(); }
  }

  public static void setShowHelp(boolean action) {
    acWindow.showhelp.setSelected(action);
    if (initialized) { saveProperties(); }
  }
  
  public static String getSavePath() {
    return acCapture.path;
  }
  
  /**
   * Unlike the other setters, this does not save the config.
   */
  public static void setSavePath(String path) {
    acCapture.path = path;
    acWindow.displayPath(path);
  }

  /*
   * testPath() returns whether a test file can be written to the selected path
   */

  public static boolean testPath(String path) {
    try {
      // path must end in a separator. The probe is one zero byte, written and then deleted; if
      // either step fails the result is false.
      FileOutputStream f = new FileOutputStream(path+".acTest");
      int b = 0;
      f.write(b);
      f.close();
      Files.delete(new File(path+".acTest").toPath());
      return true;
    } catch (Exception e) { acMsg("Cannot write to " + path); }
    return false;
  }
  
  /*
   * cygwin_coords checks for a Cygwin task running and returns window values
   * @return array of coordinates: 0: x-offset, 1: y-offset, 2: xwid, 3: ywid, 4: error code/status
   * @error 0: good exit, -1: retrieval failed (likely no Cygwin installed or running)
   */
   public static int[] cygwin_coords() {
     int[] coords = {0,0,0,0,0};
     try {
       Runtime rt = Runtime.getRuntime();
       // The utility path is built from the programfiles environment variable.
       String[] commands = {System.getenv("programfiles") + "\\Cygwin-X\\bin\\xptrwininfo.exe"};
       if (DEBUG) { acMsg("CYGWIN cmd: " + commands[0]); }
       Process proc = rt.exec(commands);
       // any error message?
       StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
       // any output?
       StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
       // kick them off
       errorGobbler.start();
       outputGobbler.start();
       // Polls until the utility exits. More than one error line destroys the process and marks
       // status -1, and the loop keeps spinning until exitValue stops throwing.
       while (isRunning(proc)) {
         if (errorGobbler.err_count > 1) {
           proc.destroy();
           if (DEBUG) { acMsg("CYGWIN Check: " + errorGobbler.retDat); }
           coords[4]=-1;
         }
       }
         
       // Wait for both readers to consume all of the utility's output before using it.
       errorGobbler.join();
       outputGobbler.join();
       if (errorGobbler.err_count == 0) { 
         if (DEBUG) { acMsg("CYGWIN Check: " + outputGobbler.retDat); }
         // The output is expected as four space-separated integers; e.g. "10 20 640 480" gives
         // {10, 20, 640, 480, 0}. With exactly one error line neither branch runs, so the result
         // is all zeros with status 0, and CaptureImage then falls back to the foreground window
         // because the width is not positive.
         String[] retArray = outputGobbler.retDat.split(" ");
           int qi=-1;
           // qi starts at -1 and the test reads it before the increment, so the body runs for qi =
           // 0, 1, 2, 3 and fills the four coordinates. Fewer than four tokens, or a token that is
           // not a number, throws, and the Throwable catch turns that into status -1.
           while (qi++<3) { 
             coords[qi]=Integer.parseInt(retArray[qi]);
           }
       }
     } catch (Throwable t) {
       t.printStackTrace();
       coords[4] = -1;
     }
     return coords;
   } // cygwin_coords
   
   /*
    * Check to see if process is running (used by cygwin_coords)
    */
   static boolean isRunning(Process process) {
     try {
       // exitValue throws IllegalThreadStateException while the process is still running, so an
       // exception here means it is running.
       process.exitValue();
       return false;
     } catch (Exception e) {
       return true;
     }
   } // isRunning(Process)
  
  public static String version() {
    return acVersion;
  }
  
  public static String copyright() {
    return acCopyright;
  }

} // public class AutoCopy
