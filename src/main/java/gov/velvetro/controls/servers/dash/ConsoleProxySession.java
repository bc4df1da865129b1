/*
 * Serves one console client per thread by relaying between the client's socket and a server
 * connector borrowed from the shared pool. run() wraps the socket in a TCPConnector, shows a
 * waiting message, gets a server connector and then waits until either side disconnects or the
 * client has been quiet too long, after which it releases the connector and may show a reason
 * before disconnecting. AppListener forwards client data to the server and records activity;
 * SrvListener forwards server data to the client, joining image parts and sending them
 * GZIP-compressed and adding the proxy's version and host to server info. Both listeners wake
 * run() on status changes. A static set of live sessions feeds the status report.
 */
package gov.velvetro.controls.servers.dash;

import gov.velvetro.controls.applications.dash.net.Connector;
import gov.velvetro.controls.applications.dash.net.DataListener;
import gov.velvetro.controls.applications.dash.net.TCPConnector;
import gov.velvetro.controls.applications.dash.swing.Typecodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ConsoleProxySession extends Thread {

    /**
     * 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes; the idle message shows it as TIMEOUT / 60000
     * = 20.
     */
    private static final long TIMEOUT = 20 * 60 * 1000L;
    
	/**
	 * Guarded by synchronizing on the set itself: run() adds and removes each session,
	 * reportStatistics iterates it.
	 */
	private static final Set<ConsoleProxySession> sessions = new HashSet<ConsoleProxySession>();
	private static final Logger log = Logger.getLogger(ConsoleProxySession.class.getName());

	public static Element reportStatistics(Document doc) {
		Element element;
		synchronized(sessions) {
			element = doc.createElement("sessions");
			element.setAttribute("size", Integer.toString(sessions.size()));
			for(ConsoleProxySession cps : sessions)
				element.appendChild(cps.reportSessionStatistics(doc));
		}
		return element;
	}
	
	private final SocketChannel channel;
	private final ConnectorPool pool;
	private final String id;
	private final String host;
	private final Date created = new Date();

	/**
	 * appCon, srvCon, mesg, trouble and lastTime are written by run() and read or written by the
	 * listener callbacks.
	 */
	private Connector appCon = null;
	private Connector srvCon = null;
	private ConsoleMessage mesg = null;
	private String trouble = null;
	private long lastTime = 0L;
	
	private final DataListener appLis = new AppListener();
	private final DataListener srvLis = new SrvListener();

	ConsoleProxySession(SocketChannel channel, ConnectorPool pool) {
		this.channel = channel;
		this.pool = pool;
		setDaemon(true);
		// The remote socket address text, used only to tag log lines.
		this.id = channel.socket().getRemoteSocketAddress().toString();
		try {
			this.host = InetAddress.getLocalHost().getCanonicalHostName();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}


	public void run() {
		boolean idle = false;
		log.info("SESSION " + id + " CREATED");
		synchronized(sessions) {
			sessions.add(this);
		}
		try {
			appCon = new TCPConnector(channel, appLis);
	  		mesg = new ConsoleMessage(appCon, "Connecting to the server...\n\nPLEASE WAIT");
	  		mesg.setTimerUpdate(true);
			try {
				// Any exception from pool.get or later in this block is kept as trouble, so the
				// client sees the failure text instead of a silent close.
				srvCon = pool.get(null, null, srvLis);
				log.info("SESSION " + id + " ASSIGNED TO " + srvCon);
				trouble = null;
				lastTime = System.currentTimeMillis();
				// The wait wakes on a listener's notifyAll or every 15 s, so idleness is noticed
				// up to 15 s late: with no client data since t = 0, idle is set at the first check
				// after 1,200,000 ms.
				while(appCon.isConnected() && srvCon.isConnected() && ! idle) {
					synchronized(this) {
						try {
							wait(15000L);
						} catch(InterruptedException e) {
						}
					}
			  		idle = System.currentTimeMillis() - lastTime > TIMEOUT;
				}
				pool.release(srvCon);
				srvCon = null;
			} catch(Exception e) {
				trouble = e.getMessage();
			} finally {
				// trouble wins over idle; when neither holds, the client or server simply
				// disconnected and no message is shown.
				if(trouble != null) {
					log.info("SESSION " + id + " IN TROUBLE: " + trouble);
		  			mesg.setColor(4);
		  			mesg.setText("The server providing data for this console can not be connected. The reason is:\n\n"
		  				+ trouble.toUpperCase() + "\n\nPlease try again later or ask Accelerator Controls personnel to help.");
				} else if(idle) {
		  			mesg.setColor(6);
		  			mesg.setText("Due to a limited number of available connections, this session was"
						+ " closed after more than\n\n" + (TIMEOUT / (60 * 1000)) + " MINUTES OF INACTIVITY\n\n"
						+ "You can re-connect, if you wish.");
				}
	  			mesg.setTimerUpdate(false);
				appCon.disconnect();
			}
		} catch(Exception e) {
			log.log(Level.WARNING, "SESSION " + id + " FAILED", e);
		}
		// Runs whether or not the session failed, since the catch above only logs.
		synchronized(sessions) {
			sessions.remove(this);
		}
		log.info("SESSION " + id + " FINISHED");
	}
	
	/**
	 * String.valueOf writes "null" for a connector not yet assigned or already released.
	 */
	private Element reportSessionStatistics(Document doc) {
		Element element = doc.createElement("session");
		element.setAttribute("created", ConsoleProxy.DATE_FORMAT1.format(created)
			+ " (" + ConsoleProxy.DATE_FORMAT2.format(created) + ')');
		Element elem;
		elem = doc.createElement("client");
		elem.appendChild(doc.createTextNode(String.valueOf(appCon)));
		element.appendChild(elem);
		elem = doc.createElement("server");
		elem.appendChild(doc.createTextNode(String.valueOf(srvCon)));
		element.appendChild(elem);
		return element;
	}
	
	private class AppListener implements DataListener, Typecodes {

		public void statusChanged(boolean status, String message) {
			log.fine("SESSION " + id + " CLIENT " + (status ? "" : "DIS") + "CONNECTED");
			synchronized(ConsoleProxySession.this) {
				ConsoleProxySession.this.notifyAll();
			}
		}
		
		public void receiveData(byte code, ByteBuffer buf) {
			// Only client data counts as activity for the idle timeout; server data does not reset
			// it.
			lastTime = System.currentTimeMillis();
			// Before pool.get returns and after release, srvCon is null and client data is
			// dropped.
			if(srvCon != null) {
				srvCon.sendData(code, buf);
				// redraw the waiting message while the server is not connected
				if((code == TC_WINDOW_OPENED || code == TC_NEED_RELOAD) && ! srvCon.isConnected())
					mesg.repaint();
			}
		}
		
	}

	private class SrvListener implements DataListener {

		/**
		 * Keyed by image id byte; each value holds the parts of that image received so far.
		 */
		private final Map<Byte, byte[]> images = new HashMap<Byte, byte[]>();
		
		public void statusChanged(boolean status, String message) {
			log.fine("SESSION " + id + " SERVER " + (status ? "" : "DIS") + "CONNECTED");
			ConsoleProxySession.this.trouble = status ? null : message;
			if(status)
				mesg.setTimerUpdate(false);
			synchronized(ConsoleProxySession.this) {
				ConsoleProxySession.this.notifyAll();
			}
		}

		public void receiveData(byte code, ByteBuffer buf) {
			switch(code) {
			// images: collected in parts, sent compressed when complete
			case Typecodes.TC_D5_IMAGE:
				// Layout is id byte, flag byte, then payload; low 7 flag bits zero starts a fresh
				// image, high bit set marks the last part. E.g. flag 0x80 is a one-part image,
				// 0x00 starts and stores, 0x01 appends and stores.
				if(buf.remaining() >= 2) {
					Byte b = new Byte(buf.get());
					byte f = buf.get();
					final boolean erase = (f & 0x7f) == 0, 
						compress = (f & (byte)~0x7f) != 0;
	            	if(erase)
	            		images.remove(b);
	            	byte[] left = images.get(b);
	            	if(left == null)
	            		left = new byte[0];
	            	int length = left.length;
					int extra = buf.remaining();
	            	if(extra > 0) {
		            	// Appends the new payload after the stored bytes, e.g. 1000 stored plus
		            	// 500 new gives a 1500-byte array.
		            	final byte[] a = new byte[length + extra];
		            	System.arraycopy(left, 0, a, 0, length);
		            	final byte[] right = new byte[extra];
		            	buf.get(right);
		            	System.arraycopy(right, 0, a, length, extra);
		            	left = a;
		            	length += extra;
	            	}
					if(compress) {
						try {
							ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
	 		    	    	// The reply is the id byte followed by the GZIP stream, sent as
	 		    	    	// Typecodes.TC_GZIP_IMAGE; the logged size leaves that byte out.
	 		    	    	byteOut.write(b);
							GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
							try {
						    	gzipOut.write(left, 0, length);
							} finally {
								gzipOut.close();
							}
							byte[] ar = byteOut.toByteArray();
							log.info("Compressing the image, " + length + " bytes to " + (ar.length - 1) + " bytes");
							appCon.sendData(Typecodes.TC_GZIP_IMAGE, ar);
						} catch(IOException e) {
							log.log(Level.WARNING, "Can not compress image", e);
						}
						// Dropped after sending, even if compression failed, so the next image
						// with this id starts empty.
						images.remove(b);
					} else
						images.put(b, left);
				}
				// Image parts are never forwarded raw; a packet shorter than 2 bytes is ignored.
				return;
			// panel info is a special case: add proxy version and host
			case Typecodes.TC_SERVER_INFO:
				// The server text plus the added suffix must fit in 255 bytes, or put throws
				// BufferOverflowException.
				ByteBuffer buffer = ByteBuffer.allocate(255);
				buffer.put(buf);
	            buffer.put(" VIA PROXY VER. ".getBytes());
	            buffer.put(ConsoleProxy.VERSION.getBytes());
	            buffer.put(" AT ".getBytes());
	            buffer.put(host.getBytes());
	            // Sets limit to the bytes written and position to 0 so the connector sends exactly
	            // the combined text.
	            buffer.flip();
	            buf = buffer;
	            appCon.sendData(code, buf);
				return;
			}
			// Every other type code goes to the client unchanged.
			appCon.sendData(code, buf);
		}

	}

}
