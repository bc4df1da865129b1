/*
 * A thinlet window periodically reads the newest level and seismo archive files and forwards their
 * latest readings to an XML-RPC server. The constructor parses monitor.xml and redirects
 * System.out into the "output" widget. It then fills the fields from a resource bundle, saved
 * properties and a home chosen from the host address, and calls start. start validates the period,
 * checks that at least one file source exists, creates the client, saves the settings and
 * schedules checkAndSendData on a daemon Timer; stop cancels it and re-enables the inputs. Each
 * tick reopens the latest files, sends only when a file key changed, and prefixes the shown
 * timestamp with "*" when it sent.
 */
package gov.velvetro.controls.applications.thinlet.hls;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.hlsfiles.LevelFile;
import gov.velvetro.controls.tools.hlsfiles.SeismoFile;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;

import thinlet.FrameLauncher;

public class Monitor extends CommonThinlet {
	
	/**
	 * May be null when main could not load properties; getProp then returns the default and
	 * saveProp does nothing.
	 */
	private Properties props = null;
	
	private String getProp(String pname, String x){
		String val = null;
		if (props != null){
			// Keys carry the class name as prefix, so "period" is looked up as
			// gov.velvetro.controls.applications.thinlet.hls.Monitor.period.
			val = props.getProperty(Monitor.class.getName()+"."+pname);
		}
		return (val!=null ? val : x);
	}
	
	private void saveProp(String pname, String pvalue){
		if (props != null){
			// Backslashes are stored as forward slashes, so C:\a is saved as C:/a.
			props.setProperty(Monitor.class.getName()+"."+pname, pvalue.replace('\\','/'));
		}
	}
	
	private java.io.PrintStream systemOut = null;
	private StringBuffer sb = new StringBuffer();
	/**
	 * Each byte printed after redirection is appended to sb, and the whole buffer is rewritten
	 * into the "output" widget, so it shows everything printed so far.
	 */
	private java.io.PrintStream ps = new java.io.PrintStream(
		new java.io.OutputStream(){
		public void write(int b){
			sb.append(new String(new byte[]{(byte)b}));
			setText("output",sb.toString());
		}
	});
	
	public Monitor(Properties _p){
		props = _p;
		
		try{
		add(parse("monitor.xml"));
		} catch(Exception exc){
		      exc.printStackTrace();
		      pln("cannot parse monitor.xml!");
		      System.exit(1);
		}

		// The original stream is kept before redirecting; from here on, pln output appears in the
		// window.
		systemOut = System.out;
		System.setOut(ps);
		try {
			// The bundle supplies defaults; if it fails, the fields keep their monitor.xml values
			// and the home stays "C0".
			java.util.ResourceBundle myResources = java.util.ResourceBundle.getBundle("gov.velvetro.controls.applications.thinlet.hls.Monitor"); 
			setText("server name", myResources.getString("server"));
		    setText("period", myResources.getString("period"));
			setText("filename", myResources.getString("filename"));
			setText("seismo file", myResources.getString("sfile"));
			findHome(myResources.getString("comp2node"));
		} catch (Exception exc){
			exc.printStackTrace();
			pln("error reading properties!");
		}
		
		// Saved properties take precedence over the bundle values for server and period.
		setText("server name", getProp("server",getText("server name")));
		setText("period", getProp("period",getText("period")));

	
		// The home found by findHome selects a fixed archive folder and server; any other home
		// uses the saved filename and seismo file.
		if (home.equals("B0")){
			setText("filename", "C:\\Archive_of_LGM");
			setText("server name", "http://hls-relay.example:8081");
			setText("seismo file", "");
		} else if (home.equals("D0")) {
			setText("filename", "C:\\D0_HLS _Archive");
			setText("server name", "http://hls-relay.example:8081");
			setText("seismo file", "");
		} else if (home.equals("NML")){
			setText("filename", "C:\\Tevatron_Levels_Archive");
			setText("server name", "http://hls-relay.example:8081");
			setText("seismo file", "");
		} else if (home.equals("NUMI")){
			setText("filename", "C:\\HLS_Archive");
			setText("server name", "http://hls-server.example/hls-xmlrpc");
			setText("seismo file", "");
		} else {
			setText("filename", getProp("filename",getText("filename")));
			setText("seismo file", getProp("sfile",getText("seismo file")));
		}
		
		// This runs after the block above, so for D0 this server replaces the one set there.
		if (home.equals("D0")) {
			setText("server name", "http://hls-server.example/hls-xmlrpc");			
		}
		
		start();
	}
	
	public void pln(Object o){
		// The sdf field is initialised before the constructor body runs, so pln already works
		// during construction.
		java.lang.System.out.println(sdf.format(new Date())+" "+o.toString());
	}
	
	
	private javax.swing.JFileChooser chooser = null;
    /**
     * Directories are accepted so the user can navigate into folders.
     */
    private javax.swing.filechooser.FileFilter levFilter = new javax.swing.filechooser.FileFilter() {
    	public final boolean accept(java.io.File f){
    		if (f.isDirectory()) return true;
    		if (f.getName().endsWith(".lev")) return true;
    		return false;
    	}
    	public final String getDescription(){
    		return "HLS data files";
    	}
    };
    private javax.swing.filechooser.FileFilter aaaFilter = new javax.swing.filechooser.FileFilter() {
    	public final boolean accept(java.io.File f){
    		if (f.isDirectory()) return true;
    		if (f.getName().endsWith(".aaa")) return true;
    		return false;
    	}
    	public final String getDescription(){
    		return "Seismo data files";
    	}
    };
    
    public void pickFile() {
    	if (chooser == null){
    		chooser = new javax.swing.JFileChooser();
    	}
    	// One chooser serves both pick methods, so the filter is reset on every call.
    	chooser.setFileFilter(levFilter);
    	int returnVal = chooser.showOpenDialog(getTheFrame());
    	if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
    		return;
        setText("filename", chooser.getSelectedFile().getAbsolutePath());
        pln("selected file "+chooser.getSelectedFile().getAbsolutePath());
        // "restart" is enabled only while the timer runs, since start enables it and stop disables
        // it.
        if (getBoolean(find("restart"), "enabled"))
        	pln("You need to restart program to read from new file!");
    }

    public void pickSFile() {
    	if (chooser == null){
    		chooser = new javax.swing.JFileChooser();
    	}
    	chooser.setFileFilter(aaaFilter);
    	int returnVal = chooser.showOpenDialog(getTheFrame());
    	if(returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
    		return;
        setText("seismo file", chooser.getSelectedFile().getAbsolutePath());
        pln("selected seismo file "+chooser.getSelectedFile().getAbsolutePath());
        if (getBoolean(find("restart"), "enabled"))
        	pln("You need to restart program to read from new file!");
    }
	
	private Timer daemon = null;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy");

	private String previousKey = "no key";
	private String seismoKey = "no key";
	
	/**
	 * The five nulls stand for levels, temperatures, pressures, roll and pitch; sendAll turns each
	 * null array into an empty vector.
	 */
	private Object[] nullData = new Object[]{null, null, null, null, null};
	
	private void checkAndSendData() {
		boolean sent = false;
		Object[] data = null;
		try {
			// Files are reopened on every tick, so a newer file in the folder is picked up.
			lf = getLF();
		} catch (java.io.IOException ioe){
			lf = null;
		}
		
		try {
			sf = getSF();
		} catch (java.io.IOException ioe){
			sf = null;
		}

		// With neither source available, monitoring stops and a message is shown.
		if ((lf == null) && (sf==null)) {
			stop();
			messageBox("Both levels and seismo files does not exists!");
			return;
		}
		
		if (lf != null) {
			try {
				String key = lf.getKey();
				// Data is sent only when the key differs from the last tick; stop resets
				// previousKey to "no key", so the first tick after start sends.
				if (!previousKey.equals(key)){
					previousKey = key;
					data = lf.readTheLastSparse();
					sent = true;
				}
				lf.close();
				lf = null;
			}catch(Exception exc){
				// On a read failure the level parts are sent as nulls, while previousKey already
				// holds the new key.
				data = nullData;
			} 
		} else {
			data = nullData;
		}
		
		Vector sdata = null;
		if (sf != null) {
			try {
				String key = sf.getKey();
				if (!seismoKey.equals(key)) {
					seismoKey = key;
					sdata = sf.readLastRec();
					sent = true;
				}
				sf.close();
				sf = null;
			}catch (Exception exc){
				sdata = null;
			}
		}
		
		if (sent){
			// Data is null when only the seismo key changed, so the level vectors go out empty.
			if (data == null) data = nullData;
			try {
				// Array positions are 0 levels, 1 temperatures, 2 pressures, 3 roll, 4 pitch.
				sendAll((float[])data[0], (float[])data[1], (float[])data[2], sdata, (float[])data[3], (float[])data[4]);
			} catch (Exception exc){
				pln(exc);
			} 
		}
		setText("ts",(sent ? "* " : "  ")+sdf.format(new java.util.Date()));
		java.lang.System.gc();
	}

	private LevelFile lf = null;
	private SeismoFile sf = null;
	
	private LevelFile getLF() throws java.io.IOException {
		LevelFile lf = null;
		File f = new File(getText("filename"));
    	if (!f.exists())
    		return null;
    		
    	// A file path is reduced to its folder, from which the newest level file is taken.
    	if (!f.isDirectory())
    		f = f.getParentFile();
        
        lf = LevelFile.getLastLevelFile(f.getAbsolutePath());
		// A file that is closed after opening, or after reading its header, is treated as absent.
		if (lf.isClosed())
			return null;
		lf.readHeader();
		if (lf.isClosed())
			return null;
		return lf;

	}
	
	private SeismoFile getSF() throws java.io.IOException {
		SeismoFile sf = null;
		File f = new File(getText("seismo file"));
    	if (!f.exists())
    		return null;
    		
    	if (!f.isDirectory())
    		f = f.getParentFile();
        
        sf = SeismoFile.getLastSeismoFile(f.getAbsolutePath());
		if (sf.isClosed())
			return null;
		sf.readHeader();
		if (sf.isClosed())
			return null;
		return sf;

	}
	
	private String home = "C0";
	private static final String SAX_DRIVER = "uk.co.wilson.xml.MinML";
	private static final String HANDLER_NAME = "OACHandler";
	private XmlRpcClient client;

	/**
	 * c2hList holds pairs of local address and home separated by commas or spaces, e.g.
	 * "a1,B0,a2,D0" maps a1 to B0. A trailing unpaired token is ignored, and matching is
	 * case-insensitive. An address that is not listed becomes the home itself, and any exception
	 * sets "C0".
	 */
	private void findHome(String c2hList){
		try {
			if (c2hList != null) {
				Map comp2home = new java.util.TreeMap(new Comparator(){
					public int compare(Object o1, Object o2){
						String s1 = (""+o1).toUpperCase();
						String s2 = (""+o2).toUpperCase();
						return s1.compareTo(s2);
					}
					public boolean equals(Object o){
						return o == this;
					}
				});
				StringTokenizer st = new StringTokenizer(c2hList,", ");
				while (st.hasMoreTokens()){
					String c = st.nextToken();
					if (st.hasMoreTokens()) {
						String h = st.nextToken();
						comp2home.put(c,h);
					}
				}
				String name = InetAddress.getLocalHost().getHostAddress();
				pln("address is "+name);
				if (comp2home.containsKey(name)) {
					home = (String)comp2home.get(name);
				}else{
					home = name;
				}
				comp2home.clear();
				comp2home = null;
			}
		} catch (Exception exc){
			home = "C0";
		} finally {
			pln("Home is "+home);
		}
	}
	
	public void start()
	{
		try {
			// The period is entered in seconds: "30" gives 30000 ms, values under 20 seconds are
			// rejected, and non-numeric text throws and is reported below.
			long period = 1000*Long.parseLong(getText("period"));
			
			if (period < 20000){
				messageBox("period should be longer then 20 seconds!");
				return;
			}
			
			try {
				lf = getLF();
			} catch (java.io.IOException ioe){
				lf = null;
			}
			
			try {
				sf = getSF();
			} catch (java.io.IOException ioe){
				sf = null;
			}

			lf = getLF();
			sf = getSF();
			if ((lf == null) && (sf==null)) {
				messageBox("Both levels and seismo files does not exists!");
				return;
			}
			
			// Opening here only checks availability; files are closed at once and reopened on each
			// tick.
			if (lf != null) {
				lf.close();
				lf = null;
			}
			if (sf != null) {
				sf.close();
				sf = null;
			}
			
			initXMLClient();
			
			saveProp("filename",getText("filename"));
			saveProp("sfile",getText("seismo file"));
			saveProp("server",getText("server name"));
			saveProp("period",getText("period"));
			
			// The daemon Timer does not keep the JVM alive; the first run comes after one full
			// period, then repeats at a fixed rate.
			daemon = new Timer(true);
			daemon.scheduleAtFixedRate( new TimerTask(){
				public void run(){
					checkAndSendData();
				}
			},
			period, period);
			pln("scheduled new task with delay="+period+" ms and period="+period+" ms");
		}catch (Exception exc) {
			exc.printStackTrace();
			pln("Start unsuccessful! Check your parameters!");
			return;
		}
		// Widgets are toggled only after successful scheduling; the earlier returns leave them
		// unchanged.
		disable("start");
		disable("filename");
		disable("seismo file");
		disable("period");
		disable("server name");
		disable("file");
		disable("pick a seismo file");
		enable("stop");
		enable("restart");
	}

	private void enable(String name){
		setBoolean(find(name), "enabled", true);
	}

	private void disable(String name){
		setBoolean(find(name), "enabled", false);
	}
	
	private String getText(String name){
		return getString(find(name), "text");
	}
	
	private void setText(String name, String txt){
		setString(find(name), "text", txt);
	}

	public void stop(){
		daemon.cancel();
		daemon=null;
		// Resetting the keys makes the next start send the current readings even if the files have
		// not changed.
		previousKey = "no key";
		seismoKey = "no key";
		pln("timer task stopped");
		enable("start");
		enable("filename");
		enable("seismo file");
		enable("period");
		enable("server name");
		enable("file");
		enable("pick a seismo file");
		disable("stop");
		disable("restart");
	}
	
	public void restart(){
		// start rereads every field, so edits made between stop and start take effect.
		stop();
		start();
	}
	
	public static void main(String[] args){
		Properties props = null;
		try {
			Class.forName("gov.velvetro.controls.framework.ApplicationManager");
			ApplicationManager.init(args);
			props = ApplicationManager.getProperties();
		}catch (Exception exc){
			exc.printStackTrace();
		}
		// The window-closing override logs the user and minimises the frame.
		new FrameLauncher("HLS file monitor", new Monitor(props),500,330){
			public void windowClosing(java.awt.event.WindowEvent e){
				java.lang.System.err.println("FL: I am closing  by "+java.lang.System.getProperty("user.name")+" at "+new Date());
				setState(javax.swing.JFrame.ICONIFIED);
			}
			public void windowClosed(java.awt.event.WindowEvent e){
				java.lang.System.err.println("FL: I am closed by "+java.lang.System.getProperty("user.name")+" at "+new Date());
			}
		};
	}

	public void about()
	{
		try{
			add(parse("aboutDialog.xml"));
		} catch(Exception exc){
		      pln("cannot parse aboutDialog.xml!");
		}
	}
	
	private void initXMLClient(){
		try {
			XmlRpc.setDriver(SAX_DRIVER);
		} catch (java.lang.ClassNotFoundException e) {
			e.printStackTrace();
			client = null;
			return;
		}
		try {
			// The "server name" text is used as the server URL.
			client = new XmlRpcClient(getText("server name"));
		} catch (Exception e) {
			e.printStackTrace();
			client = null;
			return;
		}
	}

	/**
	 * XML-RPC parameters carry the floats as Doubles; a null or empty array gives an empty vector.
	 */
	private Vector myVector(float[] l){
		Vector res = new Vector();
		if (l!=null && l.length > 0){
			for (int i=0; i<l.length; i++){
				res.add(new Double(l[i]));
			}
		}
		return res;
	}
	
	public void sendAll(float[] levels, float[] temperatures, float[] pressures, Vector sdata, float[] roll, float[] pitch) {
		
		// The parameter order is home, levels, temperatures, pressures, seismo records, roll,
		// pitch, sent to OACHandler.newHLSReadingsMultiple.
		Vector params = new Vector();
		params.add(home);
		params.add(myVector(levels));
		params.add(myVector(temperatures));
		params.add(myVector(pressures));
		
		if (sdata == null) {
			params.add(new java.util.Vector());
		} else {
			// Each float[] record in sdata is replaced in place by a vector of Doubles, which
			// changes the caller's vector.
			for (int i=0; i<sdata.size(); i++){
				float[] sd = (float[])sdata.get(i);
				Vector tmp = new Vector();
				for (int j=0; j<sd.length; j++){
					tmp.add(new Double(sd[j]));
				}
				sdata.set(i,tmp);
			}
			params.add(sdata);
		}
		
		params.add(myVector(roll));
		params.add(myVector(pitch));

		try {
			client.execute(HANDLER_NAME+".newHLSReadingsMultiple", params);
		} catch (Exception e) {
			e.printStackTrace(java.lang.System.out);
			e.printStackTrace(java.lang.System.err);
		}
		
		// release params
		if (sdata != null) {
			// The seismo vector is emptied and removed first, so the loop below finds only vectors
			// after index 0.
			for (int i=0; i<sdata.size(); i++){
				((Vector)sdata.get(i)).clear();
			}
			sdata.clear();
			params.remove(sdata);
		}
		// The loop starts at 1 because index 0 holds the home string.
		for (int i=1; i<params.size(); i++) {
			((Vector)params.get(i)).clear();
		}
		params.clear();
		return;
	}
}
