package gov.velvetro.controls.applications.thinlet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import thinlet.AppletLauncher;
import thinlet.Thinlet;

/**
 * Facilities:<br>
 * 1) login feature.<br>
 * 2) enabling/disabling the sets of controls based on the login status.<br>
 * 3) some methods to change font, find gadgets by name, set context etc...
 **/
public abstract class CommonThinlet extends Thinlet {

    //-----------------------------------------------------------------------
    //-- All derivatives can use this context if it works for them
    protected String context = "http://www.controls.example/CompositeDevices/";
    
    /**
     * Assumes that this function is called from the main panel of the application.
     * Returns a string for the HTTP URL prefix.  Not needed for stand alone applications.
     */
    protected final void initializeContextFromApplet() {
        if (contextInitializedForApplet) //-- only first time is enough
            return;
        contextInitializedForApplet = true;
        
        Container p = getParent();
        if (p instanceof AppletLauncher) {
            ((AppletLauncher)p).getAppletContext();
            context = ((Applet)p).getCodeBase().toString();
        }
    }
    
    protected boolean contextInitializedForApplet = false;

    /**
     * Raw property of a component as thinlet stores it ("bean", "font", "foreground", "bounds",
     * ":view", ":port"...), null when unset. The thinlet library keeps its own get private, so the
     * subclasses reach it through here.
     */
    protected static Object get(Object component, String key) {
        try {
            java.lang.reflect.Method m = Thinlet.class.getDeclaredMethod("get", Object.class, Object.class);
            m.setAccessible(true);
            return m.invoke(null, component, key);
        } catch (Exception e) {
            throw new IllegalStateException("thinlet property " + key, e);
        }
    }
    
    //-----------------------------------------------------------------------
    protected boolean loggedIn = false;
    protected String loginName = null;
    protected String psw = null;
    
    protected String[] controls = null;
    
    public void enableControls() {
        enableControls(controls);
    }
    
    public void disableControls() {
        disableControls(controls);
    }
    
    public void enableControls(String[] cc) {
        if (controls == null) return;
        for (int i=0; i<cc.length; i++) {
            try {
                setBoolean(find(cc[i]), "enabled", true);
            } catch (Exception ex) {};
        }
    }
    
    public void disableControls(String[] cc) {
        if (controls == null) return;
        for (int i=0; i<cc.length; i++) {
            try {
                setBoolean(find(cc[i]), "enabled", false);
            } catch (Exception ex) {};
        }
    }
    
    //-----------------------------------------------------------------------
    protected final String despacify(String in) {
        StringTokenizer st = new StringTokenizer(in, " \n\t");
        StringBuffer ret = new StringBuffer();
        while (st.hasMoreTokens())
            ret.append(st.nextToken()).append( "%20");
        return ret.toString();
    }
    
    //------------------------------------------------------------------------
    //-- For the {@link CommonThinlet#find(String)} method optimization -----
    //-----------------------------------------------------------------------
    private   Hashtable<String,Object> name2component = new Hashtable<String,Object>();
    
    protected void clearName2CompCache() {
        name2component.clear();
    }
    
    public Object find(String name) {
        Object o = name2component.get(name);
        if (o == null) {
            if ((o = super.find(name)) != null)
                name2component.put(name, o);
        }
        return o;
    }
    // --------------------------------------
    //
    public void readConfig(BufferedReader ret) throws IOException {
        ret.close();
    }
    
    /**
     * Reads login/psw data from the "login_name" and "psw" text widgets and
     * Sends Login request to the server along that data.
     * Then it enables/dissables sets of controls based on the response.
     */
    public void doLogin() {
        initializeContextFromApplet(); //-- do it first
        
        //-- try to prohibit login from outside!
        try {
            InetAddress localHost = java.net.InetAddress.getLocalHost();
            byte[] b = localHost.getAddress();
            if ((b[0]&0xFF) != 0x83) {
                messageBox("Login is prohibited outside of AcmeCorp!");
                return;
            }
            if ((b[1]&0xFF) != 0xE1) {
                messageBox("Login is prohibited outside of AcmeCorp!");
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        loginName = getString(find("login_name"), "text");
        psw = getString(find("psw"), "text");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(context + "st_login.jsp").openConnection();
            con.setDoOutput(true); // POST: the password goes in the body, not in the URL
            con.getOutputStream().write(("login=" + URLEncoder.encode(String.valueOf(loginName), "UTF-8")
                    + "&psw=" + URLEncoder.encode(String.valueOf(psw), "UTF-8")).getBytes("UTF-8"));
            loggedIn = (con.getResponseCode() == 200);
            if (loggedIn) {
                readConfig(new BufferedReader(new InputStreamReader(con.getInputStream())));
                enableControls();
            } else
                disableControls();
        } catch (Exception ex) {}
    }
    //---------------------------------------------------------------------------
    public void setFont16() {
        setFont(getFont().deriveFont(16f));
        repaint();
    }
    //---------------------------------------------------------------------------
    public void setFont12() {
        setFont(getFont().deriveFont(12f));
        repaint();
    }
    //---------------------------------------------------------------------------
    public void setFont14() {
        setFont(getFont().deriveFont(14f));
        repaint();
    }
    //---------------------------------------------------------------------------
    public void boldFont() {
        if (getBoolean(find("bold"), "selected"))
            setFont(getFont().deriveFont(Font.BOLD));
        else
            setFont(getFont().deriveFont(Font.PLAIN));
    }
    
    //---------------------------------------------------------------------------
    public void closeDialog(Object source) {
        for (Object o = getParent(source); o!=null; o=getParent(o)) {
            if (getClass(o).equals("dialog")) {
                remove(o);
                break;
            }
        }
    }
    
    //---------------------------------------------------------------------------
    //-- simple out-of-the-box MessageBox method
    private Object msgBox = null;
    public void messageBox(String message) {
        if (msgBox == null)
            try {
                msgBox = parse("/gov/velvetro/controls/applications/thinlet/MessageBox.xml");
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            try {
                remove(msgBox);
            } catch (Exception ex) {};
            setString(find(msgBox, "message"), "text", message);
            add(msgBox);
    }
    
    //------------------------------------------
    protected Color map(String colorName) {
        if (colorName == null || colorName.length() == 0)
            return null;
        if (colorsMap == null) {
            return null;
        }
        Color c = colorsMap.get(colorName.trim().toLowerCase());
        if (c == null) {
            try { //-- try to decode as (#rrggbb or 0xrrggbb or #aarrggbb or 0xaarrggbb)
                c = Color.decode(colorName);
            } catch (Exception ex) {
                c=null;
            }
        }
        if (c == null) {
            try { //-- try to decode using Color.getColor(String nm)
                c = Color.getColor(colorName);
            } catch (Exception ex) {
                c=null;
            }
        }
        return c;
    }
    static Map<String,Color> colorsMap = null; //-- to map color names to color object
    static {
        colorsMap = new HashMap<String,Color>();
        // Load properties to map color names to colors.
        try {
            ResourceBundle colors = ResourceBundle.getBundle("gov.velvetro.controls.applications.thinlet.Colors2RGB");
            Enumeration en = colors.getKeys();
            while (en.hasMoreElements()) {
                String colorName = en.nextElement().toString();
                String rgb = colors.getString(colorName);
                StringTokenizer st = new StringTokenizer(rgb, "\", \t");
                int s[] = new int[3];
                try {
                    s[0] = Integer.parseInt(st.nextToken());
                    s[1] = Integer.parseInt(st.nextToken());
                    s[2] = Integer.parseInt(st.nextToken());
                } catch (Exception ex) {
                    continue;
                }
                colorsMap.put(colorName.toLowerCase().trim(), new Color(s[0],s[1],s[2]));
            }
        } catch (MissingResourceException ex) {
        }
    }
    //-----------------------------------
    private Frame fr = null;
    public Frame getTheFrame() {
        if (fr == null) {
            java.awt.Component c=this;
            while ((c != null) && (!(c instanceof Frame)))
                c = c.getParent();
            fr = (Frame) c;
        }
        return fr;
    }
//    --------------
    // override
    public void setString(Object component, String key, String value) {
        if ("color".equals(key)) {
            setColor(component, "foreground", colorsMap.get(value));
            putProperty(component, ":tim_color", value);
        } else
            super.setString(component, key, value);
    }
//  --------------------------------------------------------------------------
    //-- override, so it now looks for color:String
    public String getString(Object component, String key) {
        if ("color".equals(key))
            return (String) getProperty(component, ":tim_color");
        else
            return super.getString(component, key);
    }
//    --------------------------------------------------------------------------
    //-- hook for subclasses to refresh their parameters
    public void updateParameters() {}
}
