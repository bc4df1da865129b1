/*
 * Shows one area's alarm messages in a scrolling text area and plays sounds for selected ones.
 * init() lays out the text area and the Clear and Sound buttons, and registers the area with the
 * project list. It then starts a multicast listener on the area's address, with this window as its
 * client. Each packet given to callback is turned into text by ExtractAlarms and passed to write,
 * which trims old lines, appends the text and picks a sound from markers in it, limited by time.
 * The Sound button only mutes playback, and the timing state keeps advancing.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MCClient;
import gov.velvetro.controls.fe.irm.Classic.Protocol.MulticastServer;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.DatagramPacket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

class AlarmWindow extends javax.swing.JFrame 
     implements WindowListener, ActionListener, MCClient {

    private static final long serialVersionUID = 1L;

    AlarmSelectFrame selectFrame;
    JTextArea ta;  
    JPanel panel;
    JScrollPane scrollPane;
    String lafWindows = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    String server_name = null;
    ProjectList projectList;
    /**
     * count is the number of lines written since the last trim or clear, and pos is the caret
     * offset at the end of the text. range is the number of leading characters removed on each
     * trim, and crashCount counts starred lines seen inside the time gap.
     */
    int count = 0, crashCount = 0, range = 0, pos=0, maxlines = 100;
    /**
     * Times in milliseconds; last_time is when a sound was last chosen, and write measures the
     * 10-second gap from it.
     */
    long time_now, last_time;
    String type, sound, lastSound, yesterday, directory;
    String silentString = new String("Sound Off");
    URL codeBase, completeURL;
    AudioClip ac;
    Hashtable<String,String> nodeHTable;
    ExtractAlarms extractAlarms = new ExtractAlarms();
    boolean sendMail = true, silent = false;
    SimpleDateFormat formatter;
    String alarms;
    ArrayList<Class<?>> hierarchy = new ArrayList<Class<?>>();
    private static final Class<AlarmWindow> BASE_CLASS = AlarmWindow.class;

    // Constructors -----------------------------------------------------------
    public AlarmWindow (AlarmSelectFrame selectFrame, String type, 
             ProjectList projectList)  {

        super();
        this.selectFrame = selectFrame;

        this.type = type;
        setName(type);
        this.projectList = projectList;
        init();
    }
 
    private void init () {      

        getContentPane().setLayout(new BorderLayout());
        setTitle(type + " -- Alarms" ); 

	// Because the runtime class is AlarmWindow or a subclass, the list runs from that class up to
	// AlarmWindow and stops there.
	for(Class<?> c=getClass(); c != null; c=c.getSuperclass()) {
            hierarchy.add(c);
            if (c.equals(BASE_CLASS)) break;
        }

        ta = new JTextArea("", 7, 50);
        ta.setBorder(new BevelBorder(BevelBorder.LOWERED));
        scrollPane = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);  
        ta.setFont(new Font("Lucida Console", Font.BOLD, 12));
        ta.setEditable(false);
        addWindowListener(this);
        getContentPane().add( scrollPane );

        panel = new JPanel();
        panel.setLayout( new GridBagLayout() ); 
        panel.setBackground(Color.lightGray);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;

        JButton clear = new JButton("Clear - " + type);
        // Inside init, this local button hides the boolean field of the same name.
        JButton silent = new JButton(silentString);

        panel.add( clear, gbc); 
	panel.add( silent, gbc); 

        getContentPane().add("South", panel );

        String lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();

        try {
            // On Windows the native look and feel is used. The button listeners are attached
            // inside this try, so if setLookAndFeel throws, neither button responds.
            if( System.getProperty("os.name").indexOf("Windows") != -1)
                 lookAndFeel = lafWindows;
             
            UIManager.setLookAndFeel(lookAndFeel);
            SwingUtilities.updateComponentTreeUI(this);

            clear.addActionListener(this);
            silent.addActionListener(this);

        }  catch( Exception e)  {
            System.err.println( e.toString() );
        } 
   
        time_now = System.currentTimeMillis();
        // Setting last_time 10 s back lets the first starred line after opening pass the gap
        // check.
        last_time = time_now - 10000;
        ta.setText("");
        // With maxlines at 100, this is 58 × 50 = 2900 characters.
        range = 58*(maxlines/2);
        type = getName();
        if(projectList != null) {
	  projectList.setProject(type);
          nodeHTable = projectList.getNodeHTable();
        }
        // yesterday receives the current date in MMddyy form, and directory is built from the area
        // name.
        formatter = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
        formatter.applyPattern("MMddyy");
        yesterday = formatter.format(new Date());
        directory = new String("Y:/AlarmLogs/" + type + "/");
        new ExtractAlarms();

        // A null address is only reported, and no listener is started for this window.
        String ip = projectList.getMcIp(type);
        if (ip == null) System.out.println("No IP for type = " + type);
        else new MulticastServer(this, ip).start();
    }

    public URL getResource(String name) {
        URL newurl = null;
        for(int i=0; i < hierarchy.size(); i++) {
            newurl = ((Class<?>)hierarchy.get(i)).getResource(name);
            if (newurl != null) break;
        }
        return newurl;
    }

    public ImageIcon getImageIcon(String url) {
        if (url == null) return null;
        URL location = null;
        if (url.toLowerCase().startsWith("http://")) {
            try {
                location = new URL(url);
            } catch(Exception e) {}
        } else {
            location = getResource(url);
        }
        if (location == null) {
            return null;
        }
        return new ImageIcon(location);
    }

    public void setIcon(String filename) {
       ImageIcon icon = getImageIcon(filename);
       if (icon != null) {
           this.setIconImage(icon.getImage());
       }
    }

    /**
     * Finds the color's name by the decimal text of its ARGB value in BackGroundColors.colorHT.
     * For example, Color.black gives -16777216, which maps to "black", and loads
     * alarmsAppblack.gif. A color not in the table puts the text null into the file name.
     */
    public void setColor(Color color1, Color color2)  {
        int   ii = color1.getRGB();
        String color = BackGroundColors.colorHT.get(new String(ii + ""));
	setIcon("/gov/velvetro/controls/fe/irm/AlarmsApp/alarmsApp" + color + ".gif");
        ta.setBackground(color1);
        ta.setForeground(color2);
    }

    public void callback(DatagramPacket pk) {
        // Characters 4 to 7 of the upper-cased host name are passed on. If the name is shorter
        // than 8 characters, or extraction or write fails, the error is thrown inside the try and
        // the packet is dropped.
        String server_name = pk.getAddress().getHostName().toUpperCase(); 
        try { 
          alarms = extractAlarms.get( server_name.substring(4, 8), pk );
          write(alarms);
        }catch(Exception e) {};
    }
    
     
    public void write(String str) {

        // The test sees the old count, so the 101st write finds 100. It then cuts the first 2900
        // characters, sets the caret offset to the remaining length and sets count to 50.
        if ( count++ == maxlines ) {
             ta.replaceRange("", 0, range);
             pos = ta.getText().length(); 
             count = maxlines/2;
        }
        ta.append( str );
        ta.setCaretPosition( pos += str.length() );
        // A '*' at index 18 marks a line that may play a sound; the line must be at least 19
        // characters long or charAt throws.
        if ( str.charAt(18) == '*' )   {
             time_now =  System.currentTimeMillis();
             // The door sound skips the 10-second time limit.
             if ( str.indexOf("DOOR NON" ) != -1  )
                sound = "entdoor.wav"; 
             else  {
                // When more than 10 s have passed since the last sound, the first matching marker
                // wins in the order below and crashCount restarts. A line matching none of them
                // plays nothing.
                if ( time_now - last_time > 10000 ) {
                   if( str.indexOf( "*I" ) != -1  )
                      sound = "zumm.au"; 
                   else if ( str.indexOf( ":00c0") != -1 || 
                             str.indexOf( ":00c2") != -1 )
                      sound = "redalert.wav"; 
                   else if (  str.indexOf("SRM") != -1   )
                      sound = "subdivehorn.au";  
                   else if ( str.indexOf("VAL") != -1 || str.indexOf("VAC") != -1 )
                      sound = "AirBrakeHiss.au";
                   crashCount = 0;
                } else if ( ++crashCount > 50) {
                   sound = "crash.au";
                   crashCount = 0;
                }
             }
        }
        // A SYSTEM RESET line with 'C' at index 17 replaces any sound chosen above.
        if (  str.charAt(17) == 'C' &&         
              str.indexOf("SYSTEM RESET") != -1 )
            sound = "Ding.wav";        

        // last_time and sound are reset even when muted, so the time limit still applies while
        // silent.
        if ( sound !=null )   {
             if ( !silent ) {
                PlayAudio p = new PlayAudio();
                p.loadSound( sound, type );
                // run() is called directly, so the playback setup runs on the calling thread.
                p.run();
             }
             last_time = time_now;        
             sound = null;
        }
    }

    public void actionPerformed(ActionEvent e)  {

        JButton d = (JButton) e.getSource();
        // Buttons are told apart by label. Any label containing Sound toggles muting and then
        // names the next action; any other label clears the text.
        if ((d.getText()).indexOf("Sound") != -1)   {
            silent = silent ? false:true;
	    if ( silent ) silentString = "Sound On";
	    else          silentString = "Sound Off";
            d.setText(silentString);
        }
        else  {
             ta.setText("");
             // Clearing resets the line count and the caret offset along with the text.
             count = 0;
             pos = 0;
        }
    }

    // WindowListener Implementation
    public void windowActivated(WindowEvent e) {
    }
    public void windowClosed(WindowEvent e) {
    }
    public void windowClosing(WindowEvent e)  {

       // Lowers the shared count that AlarmSelectFrame uses to place the next window; only this
       // window is disposed.
       AlarmSelectFrame.windowCnt--;
       dispose();
    }
    public void windowDeactivated(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    public void windowFirst(WindowEvent e) {
    }
    public void windowIconified(WindowEvent e) {
    }
    public void windowLast(WindowEvent e) {
    }
    public void windowOpened(WindowEvent e) {
    }
    public void dataReq(DatagramPacket pk) {
    }
}// end of class
