/*
 * Unpacks one server message into typed, final fields when the event is built, so listeners read
 * plain values instead of nested maps. The payload is a list whose first element is a map. Most
 * entries are themselves maps that hold the real datum under "value", while daqConnectionLost,
 * shutdown and servletTime are read directly. The control file is resolved first, because reading
 * data is only decoded when a file is loaded. Absent optional entries fall back to 0, NaN, false
 * or null, and exceptions from the factories propagate out of the constructor.
 */
package gov.velvetro.controls.applications.autotune;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

public class MessageServletEvent extends ServletEvent {
  static final long serialVersionUID = 6999314369880957851L;
  
  private final Object message;
  private final boolean autoMode;
  private final boolean enableLog;
  private final ReadingData readingData;
  private final ControlFile controlFile;
  private final Object daqConnectionLost;
  private final Object shutdown;

  private final Date servletTime;
  private final Date upSince;
  
  private final double scTime;
  private final double scLength;
  private final boolean allowOoS;
  private final ServerAlert serverAlert;
  
  @SuppressWarnings("unchecked")
  public MessageServletEvent(Servlet source, Object pojo) throws XmlRpcException, IOException, DeviceName.CannotParseException {
    super(source);
    message = ((List) pojo).get(0);
    
    // autoMode and enableLog are read with no absence check, so both wrapped entries must be
    // present in every message.
    autoMode = (Boolean) ((Map) ((Map) message).get("autoMode")).get("value");
    enableLog = (Boolean) ((Map) ((Map) message).get("enableLog")).get("value");
    daqConnectionLost = ((Map) message).get("daqConnectionLost");
    shutdown = ((Map) message).get("shutdown");
    
    Integer id;
    if (((Map) message).containsKey("controlFileId"))
      id = (Integer) ((Map) ((Map) message).get("controlFileId")).get("value");
    else 
      id = null;
    // A missing controlFileId is passed on as id 0, which is the same id the next check treats as
    // no loaded file.
    controlFile = ControlFileFactory.getFile(source, id == null ? 0 : id);
    
    // If no control file is loaded, set readingData to null
    if (controlFile.getFileId() == 0) readingData = null;
    else {
      if (((Map) message).containsKey("readingData"))
        readingData = ReadingDataFactory.getData(source, (Map) ((Map) message).get("readingData"));
      else readingData = null;
    }
    
    // servletTime arrives as serialized bytes stored directly in the map, while upSince is the
    // same kind of bytes wrapped under "value".
    servletTime = (Date) Util.deserialize((byte[]) ((Map) message).get("servletTime"));
    upSince = (Date) Util.deserialize((byte[]) ((Map) ((Map) message).get("upSince")).get("value"));
    scTime = ((Map) message).get("scTime") == null ? Double.NaN : (Double) ((Map) ((Map) message).get("scTime")).get("value");
    scLength = ((Map) message).get("scLength") == null ? Double.NaN : (Double) ((Map) ((Map) message).get("scLength")).get("value");
    // For example, a message without scTime yields NaN, and SCTimeLabel turns that into a blank
    // label.
    allowOoS = ((Map) message).get("allowOoS") == null ? false : (Boolean) ((Map) ((Map) message).get("allowOoS")).get("value");
    serverAlert = ServerAlertFactory.getServerAlertInstance(((Map) message).get("serverAlert"));
  }
  
  public Object getMessage() { return message; }
  
  /**
   * The server signals these states by the presence of an entry alone: any non-null shutdown or
   * daqConnectionLost value counts as down.
   */
  public boolean isServletDown() { return shutdown != null; }
  public boolean isDaeDown() { return daqConnectionLost != null; }
  
  public boolean isAutoMode() { return autoMode; }
  public boolean isEnableLog() { return enableLog; }
  
  public ReadingData getReadingData() { return readingData; }
  
  public ControlFile getControlFile() { return controlFile; }
  
  public Object getDaqConnectionLost() { return daqConnectionLost; }

  public Object getShutdown() { return shutdown; }

  public Date getServletTime() { return servletTime; }
  
  public Date getUpSince() { return upSince; }
  
  public double getScTime() { return scTime; }
  
  public double getScLength() { return scLength; }
  
  public boolean isAllowOoS() { return allowOoS; }

  public ServerAlert getServerAlert() { return serverAlert; }
}
