/*
 * Label that shows the servlet's clock from each update message. It shows a red warning instead
 * when the servlet reports itself down, when the servlet time lags the local clock by more than
 * tardyTime ms, or when no message has arrived within tardyHeartbeat ms. update records each
 * arrival time, and a Swing timer that runs every tardyHeartcheck ms compares the clock against it
 * in checkHeartbeat.
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * This is the functional replacemnt for a blinky light. It monitors the servlet's
 * heartbeat time and other times espically during shutdown.
 */
public class ServletTimeLabel extends UpdatingLabel {
    
    static final long serialVersionUID=7316243851898356705L;
    
    /**
     * The autotune.dateFormat system property must be set. A null pattern makes SimpleDateFormat
     * throw NullPointerException while the class initializes.
     */
    private static final Format dateFormat=
        new SimpleDateFormat(System.getProperty("autotune.dateFormat"));
    
    private final int tardyTime;
    private final int tardyHeartbeat;
    private final int tardyHeartcheck;
    
    private boolean servletDown=false;
    /**
     * Starts at construction time, so heartbeat checks count from then until the first message
     * arrives.
     */
    private long lastHeartbeat=now();
    
    /**
     * Registers for servlet events.
     */
    public ServletTimeLabel(final Servlet servlet) {
        super(servlet);
        
        setHorizontalAlignment(SwingConstants.RIGHT);
        setToolTipText("Heartbeat. Current time on the tomcat servlet");
        
        tardyTime=servlet.getTardyTime();
        tardyHeartbeat=servlet.getTardyHeartbeat();
        tardyHeartcheck=servlet.getTardyHeartcheck();
        
        // Setup time to check heartbeat.
        new Timer(tardyHeartcheck, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // A Swing Timer fires on the event thread, repeating every tardyHeartcheck ms.
                checkHeartbeat();
            }
        }).start();
    }
    
    @Override
    protected void update(final MessageServletEvent servletEvent) {
        servletDown=servletEvent.isServletDown();
        lastHeartbeat=now();
        if (servletDown) {
            setText("The Autotune Servlet Is Down Or Restarting");
            setForeground(Color.RED);
        } else {
            final Date servletTime=servletEvent.getServletTime();
            // Example: with tardyTime 2000, a servlet time 3500 ms behind the local clock shows
            // the slow-response text with 3500 ms.
            if (now()-servletTime.getTime()>tardyTime) {
                setText("Slow response from servlet: "+(now()-servletTime.getTime())+" ms");
                setForeground(Color.RED);
            } else {
                setText("Time on Servlet: "+dateFormat.format(servletTime));
                setForeground(Color.BLACK);
            }
        }
    }
    
    private static long now() { return System.currentTimeMillis(); }
    
    private void checkHeartbeat() {
        // While the servlet is reported down, its message stays and no heartbeat warning replaces
        // it.
        if (servletDown)
            return;
        // The warning is not cleared here; only the next update changes the text back.
        if (now()-lastHeartbeat>tardyHeartbeat) {
            setText("Missing hearbeat from servlet: "+(now()-lastHeartbeat)+" ms");
            setForeground(Color.RED);
        }
    }
    
}
