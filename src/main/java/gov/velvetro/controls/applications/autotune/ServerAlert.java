/*
 * Holds one alert from the server in final fields: a timestamp, a numeric type and id, a title,
 * and short and long message texts. MessageServletEvent obtains each instance from
 * ServerAlertFactory, and this class only stores and returns the values.
 */
package gov.velvetro.controls.applications.autotune;

import java.util.Date;

public class ServerAlert {
  private final Date timestamp;
  private final int type;
  private final int id;
  private final String title;
  private final String shortMsg;
  private final String longMsg;
  
  public ServerAlert(Date timestamp, int type, int id, String title, String shortMsg, String longMsg) {
    this.timestamp = timestamp;
    this.type = type;
    this.id = id;
    this.title = title;
    this.shortMsg = shortMsg;
    this.longMsg = longMsg;
  }
  
  public Date getTimestamp() { return timestamp; }
  public int getType() { return type; }
  public int getId() { return id; }
  public String getTitle() { return title; }
  public String getShortMsg() { return shortMsg; }
  public String getLongMsg() { return longMsg; }
  
}
