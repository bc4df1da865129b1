package gov.velvetro.controls.daq.errors;

/**
 * First byte of each error server message. Codes run consecutively from 101 (TC_REPORT) to 106
 * (TC_USAGE); ErrorsScheduler ignores anything below 101.
 */
public interface
ErrorReportType 
  
{
  /*
   * First type code of the current report format; lower type codes
   * are of the old format and are ignored by the server.
   */
  public final static byte JAVA_ERROR_TYPE_CODES = (byte)101;
  
  /*
   * TC_REPORT is an error report from a client
   */
  public final static byte TC_REPORT = JAVA_ERROR_TYPE_CODES;
  
  /*
   * TC_PERIODIC is a periodic report from a client
   */
  public final static byte TC_PERIODIC = (byte)(TC_REPORT + 1);
  
  /*
   * TC_DISCONNECTING is a report from a client that is disconnecting
   */
  public final static byte TC_DISCONNECTING = (byte)(TC_PERIODIC + 1);
  
  /*
   * TC_BIGSAVEBEGIN signals the beginning of Big Save errors
   */
  public final static byte TC_BIGSAVEBEGIN = (byte)(TC_DISCONNECTING + 1);
  
  /*
   * TC_BIGSAVEEND signals the end of Big Save errors
   */
  public final static byte TC_BIGSAVEEND = (byte)(TC_BIGSAVEBEGIN + 1);
  
  /**
   * Accepted by ErrorsScheduler and ClientReport but acted on by neither.
   */
  public final static byte TC_USAGE = (byte)(TC_BIGSAVEEND + 1);
}
