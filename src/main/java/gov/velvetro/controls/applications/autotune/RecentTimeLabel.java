/*
 * A right-aligned label that reports how long ago the last BPM reading arrived. update only
 * records state from each message event. The text is rewritten by checkHeartbeat, which a Swing
 * timer runs every 250 ms when the servlet's tardy threshold is positive, so the age keeps
 * counting between messages. The status text takes precedence in this order: servlet down, no
 * control file, no data, then the age, drawn in red once it exceeds the threshold. A dot that
 * flips with each reading shows that data is arriving while readings are current.
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.Timer;

@SuppressWarnings("unused")
public class RecentTimeLabel extends UpdatingLabel {
  static final long serialVersionUID = -7512713893285299848L;
  
  private final int tardyBPMHeartbeat;
  private final int tardyBPMHeartcheck;

  private ControlFile controlFile = null;
  private boolean servletDown = false;
  private long lastHeartbeat = -1;

  public RecentTimeLabel(Servlet servlet) {
    super(servlet);
    setHorizontalAlignment(SwingConstants.RIGHT);
    setForeground(Color.BLACK);
    setText("Waiting for initial message from server");
    setToolTipText("Time since last BPM reading");
    tardyBPMHeartbeat = servlet.getTardyBPMHeartbeat();
    tardyBPMHeartcheck = servlet.getTardyBPMHeartcheck();
    // With a threshold of 0 or less no timer runs, and the label keeps its initial waiting text.
    if (tardyBPMHeartbeat > 0) new Timer(250, new ActionListener() { public void actionPerformed(ActionEvent e) { checkHeartbeat(); } }).start();
  }
  
  private String PULSE_ON = " \u00b7";
  private String PULSE_OFF = "";
  private String pulse = PULSE_ON;
  
  protected void update(MessageServletEvent e) {
    servletDown = e.isServletDown();
    // A different ControlFile object means the earlier readings no longer apply, so the display
    // falls back to "No Data Received".
    if (controlFile != e.getControlFile()) lastHeartbeat = -1;
    controlFile = e.getControlFile();
    ReadingData readingData = e.getReadingData();
    if (readingData != null) {
      lastHeartbeat = readingData.getCreateTime().getTime();
      // pulse only ever holds one of the two field references, so the identity comparison toggles
      // it reliably.
      pulse = (pulse == PULSE_OFF) ? PULSE_ON : PULSE_OFF;
    }
  }
  
  private void checkHeartbeat() {
    Color bg;
    String text;
    if (servletDown) {
      bg = Color.BLACK;
      text = "The Autotune Servlet Is Down Or Restarting";
    }
    else if (controlFile == null || controlFile.getFileId() == 0) {
      bg = Color.BLACK;
      text = "No Control File Is Active";
    }
    else if (lastHeartbeat == -1) {
      bg = Color.BLACK;
      text = "No Data Received";
    }
    else {
      long heartbeat = System.currentTimeMillis() - lastHeartbeat;
      // A reading stamped later than the local clock is shown as zero age rather than a negative
      // one.
      if (heartbeat < 0) heartbeat = 0;
      bg = (heartbeat > tardyBPMHeartbeat) ? Color.RED : Color.BLACK;
      text = "Latest BPM Reading:" + getTimeString(heartbeat);
    }
    // The chosen colour, black or red, is applied to the text.
    setForeground(bg);
    setText(text);
  }

  private static final long ONE_SECOND = 1000;
  private static final long ONE_MINUTE = 60 * ONE_SECOND;
  private static final long ONE_HOUR = 60 * ONE_MINUTE;
  private static final long ONE_DAY = 24 * ONE_HOUR;

  private String getTimeString(long l) {
    // Below 5000 ms the reading counts as current, and the trailing pulse alternates with each new
    // reading.
    if (l < 5000) return " Current" + pulse;
    // Readings are not current, so reset the pulse indicator
    pulse = PULSE_ON;
    long days = l / ONE_DAY;
    long hrs = (l % ONE_DAY) / ONE_HOUR;
    long mins = (l % ONE_HOUR) / ONE_MINUTE;
    long secs = (l % ONE_MINUTE) / ONE_SECOND;
    StringBuilder sb = new StringBuilder();
    if (days > 0) { sb.append(" " + days + " day"); if (days > 1) sb.append("s"); }
    if (hrs > 0) { sb.append(" " + hrs + " hr"); if (hrs > 1) sb.append("s"); }
    if (mins > 0 && days == 0) { sb.append(" " + mins + " min"); if (mins > 1) sb.append("s"); }
    // Seconds are rounded down to a multiple of 5 and shown only below one hour, and minutes are
    // dropped once a day has passed. For example, 47000 ms gives " 45 secs ago", 3725000 ms gives
    // " 1 hr 2 mins ago", and 90000000 ms gives " 1 day 1 hr ago".
    if (secs >= 5 && days == 0 && hrs == 0) sb.append(" " + (secs / 5 * 5) + " secs");
    sb.append(" ago");
    return sb.toString();
  }
}
