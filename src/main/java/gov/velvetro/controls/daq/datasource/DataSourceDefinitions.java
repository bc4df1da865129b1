/*
 * Defines shared integer codes as constants of one class: codes for where data comes from and
 * where it is delivered, plus SR codes, modes and fixed sizes. Nothing is computed here, so
 * callers depend on each numeric value staying stable.
 */
package gov.velvetro.controls.daq.datasource;

public class DataSourceDefinitions
{
  /**
   * Most source codes share their value with the disposition that has the same suffix. Codes 3, 4,
   * 9, 10, 12 and 21 to 24 exist only as dispositions, and 11, 20 and 25 exist only as sources.
   */
  public final static int DATASOURCE_SAVED_DATA        = 0;
  public final static int DATADISPOSITION_SAVED_DATA   = 0;
 
  public final static int DATASOURCE_DATALOGGER        = 1;
  public final static int DATADISPOSITION_DATALOGGER   = 1;
 
  public final static int DATASOURCE_ACCELERATOR       = 2;
  public final static int DATADISPOSITION_ACCELERATOR  = 2;
 
  public final static int DATADISPOSITION_TERMINAL  = 3;
  public final static int DATADISPOSITION_SET_SDA   = 4;

  public final static int DATASOURCE_CLOCKSCOPE         = 5;
  public final static int DATADISPOSITION_CLOCKSCOPE    = 5;
  
  /**
   * These xx-prefixed names still hold the values 6 and 7, so a new code that reuses either number
   * would clash with them.
   */
  public final static int xxDATASOURCE_OPEN_ACCESS_MODEL = 6;
  public final static int xxDATADISPOSITION_OPEN_ACCESS_MODEL = 6;  
  
  public final static int xxDATASOURCE_REDIRECTION = 7;
  public final static int xxDATADISPOSITION_REDIRECTION = 7; 
  
  public final static int DATASOURCE_BROADCAST_POOL       = 8;
  public final static int DATADISPOSITION_BROADCAST_POOL  = 8;    
  
  public final static int DATADISPOSITION_CALLBACK        = 9;
  public final static int DATADISPOSITION_MONITOR_CHANGE  = 10;
  
  public final static int DATASOURCE_USERSETTING = 11;  
  public final static int DATADISPOSITION_REPORTER = 12;
  
  public final static int DATASOURCE_DOWNLOAD = 13;
  public final static int DATADISPOSITION_DOWNLOAD = 13;
  
  public final static int DATASOURCE_COMPARE = 14;
  public final static int DATADISPOSITION_COMPARE = 14;  
  
  public final static int DATASOURCE_OAC_SERVICE = 15;
  public final static int DATADISPOSITION_OAC_SERVICE = 15;
  
  public final static int DATASOURCE_OAC_DOWNLOAD = 16;
  public final static int DATADISPOSITION_OAC_DOWNLOAD = 16;
  
  public final static int DATASOURCE_OAC_REPOSITORY = 17;
  public final static int DATADISPOSITION_OAC_REPOSITORY = 17;  
  
  public final static int DATASOURCE_TEST      = 18;
  public final static int DATADISPOSITION_TEST = 18;  
  
  public final static int DATASOURCE_MODEL      = 19;
  public final static int DATADISPOSITION_MODEL = 19;    
  
  public final static int DATASOURCE_JOB = 20;

  public final static int DATADISPOSITION_OBJECT = 21;  
  public final static int DATADISPOSITION_CLIENT_LOGGING = 22;  
  public final static int DATADISPOSITION_OBJECT_CALLBACK = 23;
  public final static int DATADISPOSITION_DELEGATING_CALLBACK = 24;  
  
  public final static int DATASOURCE_DPM = 25;  
  

  /**
   * Codes 0 through 9 are the values counted by SR_NUM_SUPERSYSTEMS.
   */
  public final static int SR_GLOBAL      = 0;
  public final static int SR_LINAC       = 1;
  public final static int SR_BOOSTER     = 2;
  public final static int SR_MAINRING    = 3;
  /**
   * Shares the value 3 with SR_MAINRING, so the two cannot be told apart at run time and cannot
   * both be case labels in one switch.
   */
  public final static int SR_MAININJECTOR   = 3;  
  public final static int SR_SWITCHYARD  = 4;
  public final static int SR_TEVATRON    = 5;
  public final static int SR_PBAR        = 6;
  public final static int SR_FRIG        = 7;
  public final static int SR_MISC        = 8;
  
  public final static int SR_ARCHIVE     = 9;
  
  public final static int SR_NUM_SUPERSYSTEMS  = 10;

  /**
   * Search mode selectors are numbered from 0.
   */
  public final static int SR_BY_FILE_NUMBER = 0;
  public final static int SR_BY_SYSTEM_AND_DATE  = 1;
  public final static int SR_BY_DATE             = 2;

  /**
   * Comparison codes start at 1, so a zero value matches none of them.
   */
  public final static int SR_EXACT_MATCH         = 1;
  public final static int SR_EQUAL_OR_GREATER    = 2;
  public final static int SR_GREATER_THAN        = 3;
  public final static int SR_EQUAL_OR_LESS       = 4;
  public final static int SR_LESS_THAN           = 5;

  public final static int SR_SDA_NORMAL          = 0x8001;
  public final static int SR_SDA_ARCHIVED        = 0x8002;
  public final static int SR_SDA_FROM_TAPE       = 0x8100;
  /**
   * 0x8101 is one above SR_SDA_FROM_TAPE.
   */
  public final static int SR_SDA_ARCHIVE_BASE    = 0x8101;
  public final static int SR_SDA_NUM_ARCHIVES    = 10;

  public final static int SR_DIR_ENTRY_LEN        = 54;
  /**
   * The range 0 to 999 spans 1000 file numbers, which equals SR_NUM_SUPERSYSTEMS times
   * SR_FILES_PER_SUPERSYSTEM (10 × 100).
   */
  public final static int SR_MIN_FILE_NUMBER      = 0;
  public final static int SR_MAX_FILE_NUMBER      = 999;
  public final static int SR_FILES_PER_SUPERSYSTEM = 100;

  /**
   * These fixed lengths are written by hand rather than derived, so a layout change needs them
   * edited to match.
   */
  public final static int  SR_REQUEST_HEADER_LEN     = 10;
  public final static int  SR_REQUEST_ENTRY_LEN      = 12;
  public final static int  SR_WORK_HEADER_LEN        = 6;
  public final static int  SR_INFO_ENTRY_LEN         = 4;
  public final static int  SR_NUMBER_PROPERTIES      = 5;
}
