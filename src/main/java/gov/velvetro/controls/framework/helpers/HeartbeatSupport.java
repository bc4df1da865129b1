/*
 * Registers a running program with a heartbeat service and keeps that registration alive. start()
 * builds one shared instance. Its constructor posts a START event with user, version and
 * application reference, and the first line of the reply becomes the session ID. A daemon Timer
 * then posts a CHECK with that ID every CHECK_TIME, and stop() posts DEATH. Each event is posted
 * on its own daemon thread by the single Notificator. setLock() and releaseLock() post to a second
 * endpoint under the same session ID, so they work only after START has returned one.
 */
package gov.velvetro.controls.framework.helpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeartbeatSupport {
	/**
	 * 6 * 60 * 1000 = 360000 ms, six minutes; used both as the first delay and as the period of
	 * the CHECK timer.
	 */
	public static final long CHECK_TIME = 6 * 60 * 1000; // in milliseconds
	
	/**
	 * Set once by start(); later start() calls are ignored, and the other static methods throw
	 * while it is null.
	 */
	private static HeartbeatSupport INSTANCE = null;
	
	private static final int START = 0;
	private static final int CHECK = 1;
	private static final int DEATH = 2;
	
	private Logger log = Logger.getLogger("gov.velvetro.controls.framework");
	/**
	 * Heartbeat endpoint; stays null if baseUrl does not form a valid URL, and then notify() posts
	 * no event and no timer is started.
	 */
	private URL url = null;
	private URL urlL = null;
	private String userName = null;
	private String appRefId = null;
	private String version = null;
	
	/**
	 * Written by the Notificator thread from the START reply and read by the lock methods, which
	 * refuse to run while it is null.
	 */
	private String sessionId = null;
	
	/**
	 * Non-null while an event is being posted; notify() drops any new event until run() clears it.
	 */
	private Thread thread = null;
	private Notificator notificator = new Notificator();
	
	private Timer timer = null;
	private TimerTask checker = new Checker();
	
	public static void start(String baseUrl, String userName, AppDescriptorImpl appDescriptor, String version) {
		if(INSTANCE != null) return;
		
		INSTANCE = new HeartbeatSupport(baseUrl, userName, appDescriptor, version);
	}
	
	public static void stop() {
		if(INSTANCE == null) throw new RuntimeException("No instance");
		INSTANCE.notify(DEATH);
	}
	
	public static void setLock(String name) throws Exception {
		if(INSTANCE == null) throw new RuntimeException("No instance");
		INSTANCE.setLockInternal(name);
	}
	
	public static void releaseLock(String name) throws Exception {
		if(INSTANCE == null) throw new RuntimeException("No instance");
		INSTANCE.releaseLockInternal(name);
	}

	public static String getSessionId() {
		return(INSTANCE == null ? null : INSTANCE.sessionId);
	}

	private HeartbeatSupport(String baseUrl, String userName, AppDescriptorImpl appDescriptor, String version) {
		this.userName = userName;
		// Integer.MIN_VALUE marks an application with no ID; appRefId then stays null and notify()
		// never posts anything.
		if(appDescriptor.getApplicationID() == Integer.MIN_VALUE)
			appRefId = null;
		else
			appRefId = Integer.toString(appDescriptor.getApplicationID());
		
		this.version = version;
		
		try {
			url = new URL(baseUrl + "/service/heartbeat");
		} catch(Exception ex) {
			log.log(Level.SEVERE, "Heartbeat initialization failed", ex);
		}
		try {
			urlL = new URL(baseUrl + "/service/lock");
		} catch(Exception ex) {
			log.log(Level.SEVERE, "Lock initialization failed", ex);
		}
		
		notify(START);
		 
		if(url != null && appRefId != null) {
			timer = new Timer(true);
			timer.schedule(checker, CHECK_TIME, CHECK_TIME);
		}
	}
	
	/**
	 * Posts the event on a fresh daemon thread, so the caller never waits on the network. Only one
	 * event is in flight at a time, and an event requested meanwhile, such as a CHECK during
	 * START, is dropped rather than queued.
	 */
	private synchronized void notify(int what) {
		if(thread != null || url == null || appRefId == null) return;
		notificator.setEvent(what);
		thread = new Thread(notificator);
		thread.setDaemon(true);
		thread.start();
	}
	
	private synchronized void setLockInternal(String name) throws Exception {
		if (name == null) {
			throw new NullPointerException();
		}
		// A null ID means START failed, was never sent, or has not answered yet.
		if(sessionId == null) throw new Exception("Operation may not be locked because\nthis program is not registered in Application Index.");
		
		HttpURLConnection conn = (HttpURLConnection) urlL.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			
			OutputStream os = conn.getOutputStream();
			try {
				String request = "&session_id=" + sessionId + "&name=" + name;
				os.write(request.getBytes());
				os.flush();
				conn.connect();
			} finally {
				os.close();				
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String answer = reader.readLine();
			// Any first reply line other than Ok or Already, compared without regard to case,
			// becomes the exception message; an empty reply gives a null line and also throws.
			if(!"Ok".equalsIgnoreCase(answer) && !"Already".equalsIgnoreCase(answer)) {
				throw new Exception(answer);
			}
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception exc) {
				}
				conn = null;
			}
		}
	}
	
	private synchronized void releaseLockInternal(String name) throws Exception {
		if (name == null) {
			throw new NullPointerException();
		}
		if(sessionId == null) throw new Exception("Operation lock may not be released because\nthis program is not registered in Application Index.");
		
		HttpURLConnection conn = (HttpURLConnection) urlL.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			
			OutputStream os = conn.getOutputStream();
			try {
				String request = "&session_id=" + sessionId + "&name=" + name + "&release=1";
				os.write(request.getBytes());
				os.flush();
				conn.connect();
			
				// The reply body is not read; opening the input stream makes the server answer and
				// turns an HTTP error status into an IOException.
				conn.getInputStream();
			} finally {
				os.close();		
			}
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception exc) {
				}
				conn = null;
			}
		}
	}

	class Notificator implements Runnable {
		private int event = START;
		
	    public synchronized void setEvent(int event) {
	    	this.event = event;
	    }

		public synchronized void run() { 
			try {
		    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    	try {
			        conn.setRequestMethod("POST");
			        conn.setDoOutput(true);
			        
			        OutputStream os = conn.getOutputStream();
					String request = null;
			        try {
			        	switch(event) {
			        	case START:
							request = "&user=" + userName +
								  "&version=" + version +
								  "&appref_id=" + appRefId;
			        		break;
			        		
			        	case CHECK:
			        		request = "&session_id=" + sessionId;
			        		break;
			        		
			        	case DEATH:
			        		request = "&session_id=" + sessionId + "&dead=1";
							break;
							
			        	default:
			        		break;
			        	}
						if(request != null) {
							os.write(request.getBytes());
							os.flush();
				        	conn.connect();
						}
			        } finally {
			        	os.close();
			        }
		        		        	
			        if(request != null) {
			        	// Reading the answer completes the request
			        	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			        	String answer = reader.readLine();
			        	// Only the START reply is kept; CHECK and DEATH replies are read only to
			        	// complete the exchange.
			        	if(event == START) {
			        		sessionId = answer;
			        		log.config("Heartbeat session ID=" + answer);
			        	}
			        }
		    	} finally {
			        if (conn != null) {
			        	try {
			        		conn.disconnect();
			        	} catch (Exception e) {
			        	}
						conn = null;
		    		}
			    }
			} catch(Exception ex) {
			}
			// Reached even when the post fails, because every exception above is swallowed, so a
			// failed event never blocks later ones.
			thread = null;
		}
	}
	
	class Checker extends TimerTask {
		
		public void run() {
			HeartbeatSupport.this.notify(CHECK);
		}
	}
}
