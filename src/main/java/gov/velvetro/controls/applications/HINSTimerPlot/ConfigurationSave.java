package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.util.Date;

/**
 * This class has all the methods to handle the saving and reading of Configuration
 * objects to the data base
 */

public class ConfigurationSave
{
  private TimerDefinition    timerDefinition;
  private DBSimpleFile       dbFile;
  private final static String DBInfoLabel = "Configuration";
  /**
   * The order is fixed: index 0 is the header table and index 1 the delays table. readDB reads
   * result[0] and result[1], and writeDB fills insert[0] and insert[1] in the same order.
   */
  private final static String[] DBTables = { "appdb.appowner.hinstimerplotconfigheaderv1",
                                             "appdb.appowner.hinstimerplotconfigdelaysv1" };

  ConfigurationSave(TimerDefinition timerDefinition)
  {
    this.timerDefinition = timerDefinition;
    dbFile = new DBSimpleFile(DBInfoLabel,DBTables);
  }
  /**
   *  Read in a stored configuration from the database
   *  @param  int       database file
   *  @returns TimerPlotDefinition
   */
  public TimerPlotDefinition readDB(int file)
  {
    CachedResultSet[] result = dbFile.readDB(file);
    if (result == null) return null;
    CachedResultSet resultHeader = result[0];
    CachedResultSet resultDelays = result[1];

    // Header columns follow the write order in writeDB: file, date, title, protection, widths,
    // start, stop, then one column per event, then the timer count.
    int configFile     = resultHeader.getInt(1);
    java.util.Date configDate = resultHeader.getTimestamp(2);
    String configTitle = resultHeader.getString(3);
    int protectedi     = resultHeader.getInt(4);
    // Any nonzero stored value counts as protected.
    boolean protectedb = (protectedi == 0) ? false : true;
    boolean plotWidths = dbFile.getBoolean(resultHeader.getInt(5));
    double startTime   = resultHeader.getDouble(6);
    double stopTime    = resultHeader.getDouble(7);
/*
 *   Read event table plots
 */
    boolean[] plotEvents = new boolean[TimerPlotDefinition.events.length];
    for (int ii=0;ii<TimerPlotDefinition.events.length;ii++)
      plotEvents[ii] = dbFile.getBoolean(resultHeader.getInt(8+ii));
/*
 *  Read timer table plots
 */
    boolean[] plotTimers = new boolean[TimerDefinition.delayDevices.length];
    for (int ii=0;ii<plotTimers.length;ii++) plotTimers[ii] = false;
    // Column 15 holds the timer count only if events has seven entries, occupying columns 8 to 14.
    // Changing the event count shifts this column.
    int numTimers = resultHeader.getInt(15);
    for (int ii=0;ii<numTimers;ii++)
    {
      // Column 1 of the delays row is the file number, so names start at column 2. A name missing
      // from the current delay device list gives -1 and is dropped.
      int jj = timerDefinition.getDelayDeviceIndex(resultDelays.getString(ii+2));
      if (jj >= 0) plotTimers[jj] = true;
    }
    // We have all the data, now construct a TimerPlotDefinition
    return new TimerPlotDefinition(startTime,stopTime,
                                   plotEvents,plotTimers,plotWidths,
                                   timerDefinition,
                                   configFile,configTitle,configDate);
  }
  /**
   *  Check if the database record is protected
   *  @param    int  file
   *  @returns  boolean
   */
  public boolean isDBProtected(int file)
  {
    return dbFile.isDBProtected(file);
  }
  /**
   *  Get the title of the selected database file
   *  @param    int  file
   *  @returns  String title
   */
  public String getDBTitle(int file)
  {
    return dbFile.getDBTitle(file);
  }
  /**
   *  Delete a database file
   *  @param    int  file
   *  @returns  boolean
   */
  public boolean deleteDB(int file, boolean confirm)
  {
    return dbFile.deleteDB(file,confirm);
  }
  /**
   *  Change database file protection
   *  @param    int  file
   *  @param    boolean  protection state
   *  @returns  boolean
   */
  public boolean changeDBProtection(int file, boolean protectedin)
  {
    return dbFile.changeDBProtection(file,protectedin);
  }
  /**
   *  Write a Configuration class TimerPlotDefinition to the database
   *  @param  int                file
   *  @param  TimerPlotDefinition   timerPlotDefinition
   *  @returns    true if successful
   */
  public boolean writeDB(int file, TimerPlotDefinition timerPlotDefinition)
  {
    // File numbers of zero or below are rejected before any dialog is shown.
    if (file <= 0) return false;
    boolean confirm = true;
    String title = timerPlotDefinition.getConfigTitle();
    title = dbFile.askTitle(title);
    StringBuffer insertHeader = new StringBuffer();
    StringBuffer insertDelays = new StringBuffer();
    insertDelays.append(file);
    String div = " , ";
/*
 *  Format all plotted timers
 */
    int numTimers = 0;
    boolean[] plotTimers = timerPlotDefinition.getPlotTimers();
    for (int ii=0;ii<plotTimers.length;ii++)
    {
      if (plotTimers[ii])
      {
        // The delays table holds a fixed 50 name columns, so a 51st plotted timer aborts the save.
        if (++numTimers > 50)
        {
          ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
          messageWindow.warning("Cannot save more than 50 timers to plot",Color.red);
          return false;
        }
        insertDelays.append(div);
        insertDelays.append(DbServer.SQLQuote(TimerDefinition.delayDevices[ii]));
      }
    }
    // Unused name slots are padded with " ", so the row always holds the file plus exactly 50
    // values. With 3 timers this adds 47 blanks.
    for (int ii=numTimers;ii<50;ii++)
    {
      insertDelays.append(div);
      insertDelays.append(DbServer.SQLQuote(" "));
    }
    insertDelays.append(" ");
/*
 *  Format Header for the timer plot 
 */
    java.util.Date datel = new java.util.Date();
    // A newly written configuration is always stored unprotected.
    int protectedl = 0;
    // Values must be appended in the column order that readDB expects.
    insertHeader.append(file + " , ");
    insertHeader.append(DbServer.SQLQuote(dbFile.formatDate(datel)));
    insertHeader.append(div);
    insertHeader.append(DbServer.SQLQuote(title));
    insertHeader.append(div);
    insertHeader.append(Integer.toString(protectedl));
    insertHeader.append(div);
    insertHeader.append(dbFile.getInteger(timerPlotDefinition.isPlotWidths()));
    insertHeader.append(div);
    insertHeader.append(Double.toString(timerPlotDefinition.getStartTime()));
    insertHeader.append(div);
    insertHeader.append(Double.toString(timerPlotDefinition.getStopTime()));
    boolean[] plotEvents = timerPlotDefinition.getPlotEvents();
    for (int ii=0;ii<plotEvents.length;ii++)
    {
      insertHeader.append(div);
      insertHeader.append(dbFile.getInteger(plotEvents[ii]));
    }
    insertHeader.append(div);
    insertHeader.append(Integer.toString(numTimers));
    insertHeader.append("  ");
    String[] insert = new String[DBTables.length];
    insert[0] = insertHeader.toString();
    insert[1] = insertDelays.toString();
    // The definition's file, title and date are updated only after the write succeeds.
    boolean stat = dbFile.writeDB(file,insert,confirm);
    if (!stat) return false;
    timerPlotDefinition.setConfigFile(file);
    timerPlotDefinition.setConfigTitle(title);
    timerPlotDefinition.setConfigDate(datel);
    return true;
  }
  /**
   * Open a dialog for file selection
   * @param     int  start title type
   * @param     boolean expand header
   * @returns   int      primary key in database
   */
  public int selectFile(int byWhat, boolean expand)
  {
    return dbFile.selectFile(byWhat,expand);
  }
}
