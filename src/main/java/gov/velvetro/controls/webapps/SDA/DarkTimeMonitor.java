/*
 * Reports the alias of the newest incomplete ColliderShot save. One daemon Timer, shared by all
 * instances through static state, queries save_header every 10 seconds after a one-minute delay
 * and stores the result in curStore. Each GET or POST writes that string as the whole body. Until
 * the first poll succeeds, or when no row matches and max returns null, the body is -1.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DarkTimeMonitor  
	extends HttpServlet 
	{
  protected void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet (request, response);
  }
  protected void doGet  (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		OutputStream os = response.getOutputStream ();
		os.write (curStore.getBytes ());
		os.close ();
  }
  public void destroy () {
		// The class lock pairs with init, so at most one timer runs, and an init after destroy
		// starts a new one.
		synchronized (DarkTimeMonitor.class) {
			if (t != null) {
				t.cancel ();
				t = null;			
			}
		}
	}
	/**
	 * volatile so request threads see each value the timer thread writes without taking a lock.
	 */
	private static volatile String curStore = "-1";
	private static Timer t = null;
	public void init (ServletConfig config) throws ServletException {
		synchronized (DarkTimeMonitor.class) {
			if (t == null) {
				t = new Timer (true);
				t.schedule (new TimerTask () {
					public void run () {
						ResultSet rs = null;
						try {
							rs = DbServer.Constants.BDBS.executeQuery ("SELECT max(file_alias) FROM finstrom.save_header WHERE incomplete=1 AND owner LIKE 'ColliderShot'");
							if (rs.next ()) {
								String alias = rs.getString (1);
								curStore = alias != null ? alias : "-1";
							}
						} catch (Exception exc) {
							exc.printStackTrace ();
							// A failed poll keeps the previous value; the timer keeps running.
							return;
						} finally {
							if (rs != null) try { rs.close (); rs = null; } catch (Exception ignore) {}
						}
					}
				}, 60000, 10000); //10 sec interpoll delay
			}
		}
	}
}
