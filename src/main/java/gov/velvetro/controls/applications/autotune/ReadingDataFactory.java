/*
 * Builds a ReadingData from a decoded message map: it looks up the control file named by the map's
 * controlFileId and wraps that file together with the map. The private constructor keeps the class
 * static-only.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.controlfile.ReadingDataImpl;

import java.io.IOException;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

@SuppressWarnings("unchecked")
public class ReadingDataFactory {
  private ReadingDataFactory() { assert false; }
  
  public static ReadingData getData(Servlet servlet, Object pojo) throws XmlRpcException, IOException, DeviceName.CannotParseException {
    return new ReadingDataImpl(ControlFileFactory.getFile(servlet, (Integer) ((Map) pojo).get("controlFileId")), pojo);
  }
}
