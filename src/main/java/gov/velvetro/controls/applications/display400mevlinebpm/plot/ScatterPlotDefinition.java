package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.applications.display400mevlinebpm.MainPanel;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Arrays;
import java.util.Date;

/**
 * Definition of the BPM scatter plots, kept in memory and stored in the database.<br>
 *
 */
public class ScatterPlotDefinition {
  /** maximum number of plots */
  public static final int MAXPLOTS = 30;

  /** private array to rembed the configuration */

  private String[] titlePlot;
  /** private array to rembed the configuration */

  private String[] horzBPM;
  /** private array to rembed the configuration */

  private String[] vertBPM;
  /** private array to rembed the configuration */

  private double[] horzCenter;
  /** private array to rembed the configuration */

  private double[] vertCenter;
  /** private array to rembed the configuration */

  private double[] radius;
  /** private array to rembed the configuration */

  private double[] horzTarget;
  /** private array to rembed the configuration */

  private double[] vertTarget;
  /** private array to rembed the configuration */

  private double[] horzMin;
  /** private array to rembed the configuration */

  private double[] horzMax;
  /** private array to rembed the configuration */

  private double[] vertMin;
  /** private array to rembed the configuration */

  private double[] vertMax;
  /** private array to rembed the configuration */

  private boolean[] doPlot;
  /** private array to rembed the configuration */

  private boolean[] plotblm;
  /** private array to rembed the configuration */

  private String[] blmName;
  /** private array to rembed the configuration */

  private double[] blmMax;

  private int nDefined = 0;
  /**
   * Maps defined-plot positions 0..nDefined-1 to row indices; unused tail entries hold -1.
   */
  private int[] indexDefined;
  private boolean plotChanged = true;

  // database descriptors
  // --------------------
  int file = 0;

  /**
   * Header values of the last file read or written; initialize does not touch them.
   */
  Date date = new Date();
  String title = "default";
  boolean protectedb = false;

  private static final String DBInfoLabel = "Scatter Plot Definition";
  private static final String[] DBTables = {
    "appdb.appuser.java400mevscatplotdefheaderv1", "appdb.appuser.java400mevscatplotdefhorzv1",
    "appdb.appuser.java400mevscatplotdefvertv1", "appdb.appuser.java400mevscatplotdefblmv1"
  };
  /**
   * Tables handed to DBSimpleFile; slot i here is slot i of the array readDB receives and writeDB
   * sends.
   */
  private static final String[] P_DBTables = {
    "appuserw.java400mevscatplotdefheaderv1", "appuserw.java400mevscatplotdefhorzv1",
    "appuserw.java400mevscatplotdefvertv1", "appuserw.java400mevscatplotdefblmv1"
  };

  /** the main DB file hadling object */
  private DBSimpleFile dbFile;

  /** Constructor : talking to the DB if a file is specified.
   * @param file file number for the database configuration, default is 0
   */
  public ScatterPlotDefinition(int file) {
    // The arrays must exist before initialize(), which fills them in place.
    titlePlot = new String[MAXPLOTS];
    horzBPM = new String[MAXPLOTS];
    vertBPM = new String[MAXPLOTS];

    horzCenter = new double[MAXPLOTS];
    vertCenter = new double[MAXPLOTS];

    radius = new double[MAXPLOTS];
    horzTarget = new double[MAXPLOTS];
    vertTarget = new double[MAXPLOTS];
    horzMin = new double[MAXPLOTS];
    horzMax = new double[MAXPLOTS];
    vertMin = new double[MAXPLOTS];
    vertMax = new double[MAXPLOTS];

    doPlot = new boolean[MAXPLOTS];

    indexDefined = new int[MAXPLOTS];

    plotblm = new boolean[MAXPLOTS];
    blmName = new String[MAXPLOTS];
    blmMax = new double[MAXPLOTS];

    initialize();

    // create the database file handler
    // ---------------------------------------------------------
    dbFile = new DBSimpleFile(DBInfoLabel, P_DBTables, MainPanel.mainPanelStatic);

    // A file number of 0 or below keeps the defaults. The result of readDB is ignored, so a failed
    // read also leaves the defaults.
    if (file > 0) {
      readDB(file);
    }
  }

  // Accessors for the Table associated with the TableModel
  // ------------------------------------------------------
  /** gives the max number of plots
   * @return size of the array
   */
  public int getTableNumPlots() {
    // Always the full array size, not the number of enabled plots; getDefinedNumPlots gives that.
    return MAXPLOTS;
  }

  /** boolean indication
   * @param ip index
   * @return true if plot is to be displayed
   */
  public boolean getTableDoPlot(int ip) {
    return doPlot[ip];
  }

  /** setter for plot do indication
   * @param ip index
   * @param t flag
   */
  public void setTableDoPlot(int ip, boolean t) {
    // Enabling is refused while either BPM name is blank, so doPlot is never true for an
    // incomplete row. Both names must be non-null, since trim is called on them.
    if (horzBPM[ip].trim().length() <= 0) {
      t = false;
    }
    if (vertBPM[ip].trim().length() <= 0) {
      t = false;
    }
    doPlot[ip] = t;
    plotChanged = true;

    determineDefinedPlots();
  }

  /** getter
   * @param ip index
   * @return value for the TItle
   */
  public String getTableTitle(int ip) {
    return titlePlot[ip];
  }

  /** setter
   * @param ip index
   * @param s Title
   */
  public void setTableTitle(int ip, String s) {
    // Title and numeric setters leave the defined-plot list alone, because only doPlot and the two
    // BPM names decide membership.
    titlePlot[ip] = s;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return name of the horizontal BPM
   */
  public String getTableHorzBPM(int ip) {
    return horzBPM[ip];
  }

  /** setter
   * @param ip index
   * @param s name of the horizontal BPM
   */
  public void setTableHorzBPM(int ip, String s) {
    horzBPM[ip] = s;

    // A blank name disables the row; s must not be null. The defined-plot list is rebuilt because
    // membership depends on this name.
    if (s.trim().length() <= 0) {
      doPlot[ip] = false;
    }
    plotChanged = true;

    determineDefinedPlots();
  }

  /** getter
   * @param ip index
   * @return name of the vertical BPM
   */
  public String getTableVertBPM(int ip) {
    return vertBPM[ip];
  }

  /** setter
   * @param ip index
   * @param s name of the vertical BPM
   */
  public void setTableVertBPM(int ip, String s) {
    vertBPM[ip] = s;

    if (s.trim().length() <= 0) {
      doPlot[ip] = false;
    }
    plotChanged = true;

    determineDefinedPlots();
  }

  /** getter
   * @param ip index
   * @return value for the horizontal center
   */
  public double getTableHorzCenter(int ip) {
    return horzCenter[ip];
  }

  /** setter
   * @param ip index
   * @param c coordinate for the horizontal center
   */
  public void setTableHorzCenter(int ip, double c) {
    horzCenter[ip] = c;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the vertical center
   */
  public double getTableVertCenter(int ip) {
    return vertCenter[ip];
  }

  /** setter
   * @param ip index
   * @param c coordinate for the vertical center
   */
  public void setTableVertCenter(int ip, double c) {
    vertCenter[ip] = c;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the radius of the beam dot
   */
  public double getTableRadius(int ip) {
    return radius[ip];
  }

  /** setter
   * @param ip index
   * @param r radius of the beam dot
   */
  public void setTableRadius(int ip, double r) {
    radius[ip] = r;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the horizontal target
   */
  public double getTableHorzTarget(int ip) {
    return horzTarget[ip];
  }

  /** setter
   * @param ip index
   * @param t for the horizontal target
   */
  public void setTableHorzTarget(int ip, double t) {
    horzTarget[ip] = t;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the vertical target
   */
  public double getTableVertTarget(int ip) {
    return vertTarget[ip];
  }

  /** setter
   * @param ip index
   * @param t for the vertical target
   */
  public void setTableVertTarget(int ip, double t) {
    vertTarget[ip] = t;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the minimum value of the horizontal orbit
   */
  public double getTableHorzMin(int ip) {
    return horzMin[ip];
  }

  /** setter
   * @param ip index
   * @param h for the minimum vallue of the horizontal orbit
   */
  public void setTableHorzMin(int ip, double h) {
    horzMin[ip] = h;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the maximum orbit
   */
  public double getTableHorzMax(int ip) {
    return horzMax[ip];
  }

  /** setter
   * @param ip index
   * @param h for the max value of the horizontal orbit
   */
  public void setTableHorzMax(int ip, double h) {
    horzMax[ip] = h;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the vertical minimum orbit
   */
  public double getTableVertMin(int ip) {
    return vertMin[ip];
  }

  /** setter
   * @param ip index
   * @param v for the vertical minimum orbit
   */
  public void setTableVertMin(int ip, double v) {
    vertMin[ip] = v;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the vertical orbit max
   */
  public double getTableVertMax(int ip) {
    return vertMax[ip];
  }

  /** setter
   * @param ip index
   * @param v for the vertical maximum orbit
   */
  public void setTableVertMax(int ip, double v) {
    vertMax[ip] = v;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return boolean for actiavting plotting BLM data
   */
  public boolean getTablePlotBLM(int ip) {
    return plotblm[ip];
  }

  /** setter
   * @param ip index
   * @param t boolean for plotting BLMs
   */
  public void setTablePlotBLM(int ip, boolean t) {
    // The BLM name is checked only here; blanking the name later leaves an earlier flag as it was.
    if (blmName[ip].trim().length() <= 0) {
      t = false;
    }
    plotblm[ip] = t;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return name for the BLM
   */
  public String getTableBLMName(int ip) {
    return blmName[ip];
  }

  /** setter
   * @param ip index
   * @param s name for the BLM
   */
  public void setTableBLMName(int ip, String s) {
    blmName[ip] = s;
    plotChanged = true;
  }

  /** getter
   * @param ip index
   * @return value for the BLM maximum
   */
  public double getTableBLMMax(int ip) {
    return blmMax[ip];
  }

  /** setter
   * @param ip index
   * @param b BLM maxumum
   */
  public void setTableBLMMax(int ip, double b) {
    blmMax[ip] = b;
    plotChanged = true;
  }

  /**
   * Rebuilds the compact list of plots that are enabled and have both BPM names. For example, with
   * only rows 3 and 7 qualifying, nDefined is 2 and indexDefined is {3, 7, -1, ...}.
   */
  private void determineDefinedPlots() {
    // get valid entries
    // -----------------
    nDefined = 0;
    Arrays.fill(indexDefined, -1);
    for (int ip = 0; ip < MAXPLOTS; ip++) {
      if (doPlot[ip]
          && horzBPM[ip].trim().length() > 0
          && vertBPM[ip].trim().length() > 0) {
        indexDefined[nDefined] = ip;
        nDefined++;
      }
    }
  }

  // Accessors for the defined plots only !!!
  // ----------------------------------------
  /** getter for defined table parameters only, not all !!!
   * @return true number of plots defined
   */
  public int getDefinedNumPlots() {
    return nDefined;
  }

  /** getter for the title of the plot
   * @param ip index
   * @return Title of the plot
   */
  public String getDefinedTitle(int ip) {
    // Out-of-range indices return placeholders instead of throwing; callers get an empty string
    // here.
    if (ip >= 0 && ip < nDefined) {
      return titlePlot[indexDefined[ip]];
    } else {
      return "";
    }
  }

  /** getter for name of the horizontal BPM
   * @param ip index
   * @return name of the Horizontal BPM
   */
  public String getDefinedHorzBPM(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return horzBPM[indexDefined[ip]];
    } else {
      return "";
    }
  }

  /** getter for name of the vertical BPM
   * @param ip index
   * @return name of the associated Vertical BPM
   */
  public String getDefinedVertBPM(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return vertBPM[indexDefined[ip]];
    } else {
      return "";
    }
  }

  /** getter
   * @param ip index
   * @return center x value of the plot
   */
  public double getDefinedHorzCenter(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return horzCenter[indexDefined[ip]];
    } else {
      return 0.;
    }
  }

  /** getter
   * @param ip index
   * @return center y value of the plot
   */
  public double getDefinedVertCenter(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return vertCenter[indexDefined[ip]];
    } else {
      return 0.;
    }
  }

  /** getter
   * @param ip index
   * @return Radius
   */
  public double getDefinedRadius(int ip) {
    // Out of range gives 0, not the 25 that initialize puts in each row.
    if (ip >= 0 && ip < nDefined) {
      return radius[indexDefined[ip]];
    } else {
      return 0.;
    }
  }

  /** getter
   * @param ip index
   * @return Horizontal target
   */
  public double getDefinedHorzTarget(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return horzTarget[indexDefined[ip]];
    } else {
      return 0.;
    }
  }

  /** getter
   * @param ip index
   * @return Vertical target
   */
  public double getDefinedVertTarget(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return vertTarget[indexDefined[ip]];
    } else {
      return 0.;
    }
  }

  /** getter
   * @param ip index
   * @return minimum horizontal orbit (axis)
   */
  public double getDefinedHorzMin(int ip) {
    // Out-of-range default matches the axis default set in initialize.
    if (ip >= 0 && ip < nDefined) {
      return horzMin[indexDefined[ip]];
    } else {
      return -30.;
    }
  }

  /** getter
   * @param ip index
   * @return horizontal axis maxumum
   */
  public double getDefinedHorzMax(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return horzMax[indexDefined[ip]];
    } else {
      return 30.;
    }
  }

  /** getter
   * @param ip index
   * @return minimum vertical orbit (axis)
   */
  public double getDefinedVertMin(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return vertMin[indexDefined[ip]];
    } else {
      return -30.;
    }
  }

  /** getter
   * @param ip index
   * @return maximum vertical axis
   */
  public double getDefinedVertMax(int ip) {
    if (ip >= 0 && ip < nDefined) {
      return vertMax[indexDefined[ip]];
    } else {
      return 30.;
    }
  }

  /** getter
   * @param ip index
   * @return true if BLm data need to be plotted
   */
  public boolean getDefinedPlotBLM(int ip) {
    // No range check here: ip must be below getDefinedNumPlots(), because entries past it are -1
    // and would index the arrays out of bounds.
    return plotblm[indexDefined[ip]];
  }

  /** getter for BLm display for the defined plot
   * @param ip index
   * @return name of the associated BLM
   */
  public String getDefinedBLMName(int ip) {
    // Same precondition as getDefinedPlotBLM.
    return blmName[indexDefined[ip]];
  }

  /** getter for BLm display for the defined plot
   * @param ip index
   * @return maximum for associated BLM
   */
  public double getDefinedBLMMax(int ip) {
    // Same precondition as getDefinedPlotBLM.
    return blmMax[indexDefined[ip]];
  }

  /**
   * Starts true so the first check reports a change. Every setter raises it, and only
   * resetPlotChanged clears it.
   */
  public boolean getPlotChanged() {
    return plotChanged;
  }

  /** reset asynchronous indication for plot change
   * @see #setPlotChanged()
   */
  public void resetPlotChanged() {
    plotChanged = false;
  }

  /** set asynchronous indication for plot change
   * @see #resetPlotChanged()
   */
  public void setPlotChanged() {
    plotChanged = true;
  }

  // Accessors functon for the database info
  // ---------------------------------------

  /** getter for the file number
   * @return the file number of the DB configuration
   */
  public int getDBFileNumber() {
    return file;
  }

  /** getter
   * @return date from the DB
   */
  public Date getDBDate() {
    return date;
  }

  /** getter
   * @return title from the DB
   */
  public String getDBTitle() {
    return title;
  }

  /** getter
   * @return prateciton flag for the data buffer in the DB
   */
  public boolean getDBProtected() {
    return protectedb;
  }

  // -----------------------
  // Database access methods
  // -----------------------
  /** initialization for hte memeory buffer
   */
  public void initialize() {
    Arrays.fill(titlePlot, "");
    Arrays.fill(horzBPM, "");
    Arrays.fill(vertBPM, "");

    Arrays.fill(horzCenter, 0.0);
    Arrays.fill(vertCenter, 0.0);
    // Per-row defaults: dot radius 25, axes from -30 to 30, BLM maximum 1, nothing plotted.
    Arrays.fill(radius, 25.0);
    Arrays.fill(horzTarget, 0.0);
    Arrays.fill(vertTarget, 0.0);
    Arrays.fill(horzMin, -30.0);
    Arrays.fill(horzMax, 30.0);
    Arrays.fill(vertMin, -30.0);
    Arrays.fill(vertMax, 30.0);
    Arrays.fill(doPlot, false);

    Arrays.fill(plotblm, false);
    Arrays.fill(blmName, "");
    Arrays.fill(blmMax, 1.0);

    nDefined = 0;
    Arrays.fill(indexDefined, -1);
  }

  /**
   *  Read all the stuff from the DB file.
   * @param file file number which should exist in the DB
   * @return a success flag
   */
  public boolean readDB(int file) {
    CachedResultSet[] dbStructure;

    int irow;

    // clear all first
    // ---------------
    initialize();

    // get the stuff from the adequate DB table
    // ----------------------------------------
    dbStructure = dbFile.readDB(file);

    // initialize ran first, so a failed read leaves default rows rather than the previous
    // configuration. date, title and protectedb are not reset and keep their old values.
    if (dbStructure == null) {
      return false;
    }

    // Table order follows P_DBTables: header, horizontal, vertical, BLM.
    CachedResultSet headerTable = dbStructure[0];
    CachedResultSet horzBPMTable = dbStructure[1];
    CachedResultSet vertBPMTable = dbStructure[2];
    CachedResultSet blmTable = dbStructure[3];

    // decode header table
    // -------------------
    irow = 0;
    irow++;
    headerTable.getInt(irow); // fileNumber
    irow++;
    date = headerTable.getTimestamp(irow);
    irow++;
    title = headerTable.getString(irow);
    irow++;
    protectedb = headerTable.getInt(irow) != 0;

    // decode strings
    // --------------
    for (int ip = 0; ip < MAXPLOTS; ip++) {
      // Header columns are 1-based: 1 file number, 2 date, 3 title, 4 protection, then with
      // MAXPLOTS at 30 the plot titles in 5..34, radii in 35..64 and plot flags in 65..94. Each
      // per-plot value sits at its block start plus ip.
      irow = 5;  // fileNumber + date + title + protection
      titlePlot[ip] = headerTable.getString(irow + ip);
      irow += MAXPLOTS;
      radius[ip] = headerTable.getDouble(irow + ip);
      // The horizontal table has the file number in column 1, then five blocks of MAXPLOTS
      // columns: names, minima, maxima, centers, targets. For example, the target of plot 4 is
      // column 2 + 4*30 + 4 = 126.
      irow = 2;  // after fileNumber
      horzBPM[ip] = horzBPMTable.getString(irow + ip);
      irow += MAXPLOTS;
      horzMin[ip] = horzBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      horzMax[ip] = horzBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      horzCenter[ip] = horzBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      horzTarget[ip] = horzBPMTable.getDouble(irow + ip);

      // The vertical table has the same layout as the horizontal one.
      irow = 2;  // after fileNumber
      vertBPM[ip] = vertBPMTable.getString(irow + ip);
      irow += MAXPLOTS;
      vertMin[ip] = vertBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      vertMax[ip] = vertBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      vertCenter[ip] = vertBPMTable.getDouble(irow + ip);
      irow += MAXPLOTS;
      vertTarget[ip] = vertBPMTable.getDouble(irow + ip);

      // The BLM table is written as flags, names, maxima, so names start one block after column 2
      // and the flags are read from column 2 itself.
      irow = 2;  // after fileNumber
      irow += MAXPLOTS;
      blmName[ip] = blmTable.getString(irow + ip);
      irow += MAXPLOTS;
      blmMax[ip] = blmTable.getDouble(irow + ip);
      irow = 2;  // after fileNumber
      // Goes through the setter after blmName is filled, because the setter forces the flag off
      // when the name is blank.
      setTablePlotBLM(ip, dbFile.getBoolean(blmTable.getInt(irow + ip)));

      irow = 5;  // fileNumber + date + title + protection
      irow += 2 * MAXPLOTS;  // plot titles + radii
      // Set last, after both BPM names, since setTableDoPlot drops the flag if either name is
      // blank. Each call also rebuilds the defined-plot index and raises plotChanged.
      setTableDoPlot(ip, dbFile.getBoolean(headerTable.getInt(irow + ip)));
    }

    this.file = file;
    return true;
  }

  /**
   *  Check the file protection flag in the DB.
   *
   * @param file file number
   * @return true if DB says the file is protected.
   */
  public boolean isDBProtected(int file) {
    return dbFile.isDBProtected(file);
  }

  /**
   *
   *  Check the file for the title !
   * @param file file number to get title from
   * @return the title found in the DB for the file number
   */
  public String getDBTitle(int file) {
    return dbFile.getDBTitle(file);
  }

  /**
   *
   * Delete a file configuration from the database.
   * @param file file number
   * @param force sometime it may be forced if protected
   * @return true on success
   */
  public boolean deleteDB(int file, boolean force) {
    return dbFile.deleteDB(file, force);
  }

  /**
   *
   *  Change the protected status of the file in the DB.
   * @param file file number
   * @param protectFile saftey flag in DB
   * @return true on success
   */
  public boolean changeDBProtection(int file, boolean protectFile) {
    return dbFile.changeDBProtection(file, protectFile);
  }

  /**
   *
   *  Write into DB if the DB browser did not forbid you.
   *
   * @param file file number
   * @return true on success
   */
  public boolean writeDB(int file) {
    String newTitle;
    StringBuffer headerString, horzString, vertString, blmString;
    Date newDate;
    int isprotectedFlag;
    String sep;

    // check file number
    if (file <= 0) {
      return false;
    }

    // ask for the title
    newTitle = dbFile.askTitle(title);
    // A null title stops the write before any value string is built or sent.
    if (newTitle == null) {
      return false;
    }

    // prepare the value strings
    headerString = new StringBuffer();
    horzString = new StringBuffer();
    vertString = new StringBuffer();
    blmString = new StringBuffer();

    // Every row starts with the file number, which readDB reads as column 1 of each table.
    horzString.append(file + " , ");
    vertString.append(file + " , ");
    blmString.append(file + " , ");

    // strings
    sep = " , ";

    for (int m = 0; m < MAXPLOTS; m++) {
      horzString.append(DbServer.PQLQuote(horzBPM[m]));
      vertString.append(DbServer.PQLQuote(vertBPM[m]));
      horzString.append(sep);
      vertString.append(sep);
    }

    // double
    for (int m = 0; m < MAXPLOTS; m++) {
      horzString.append(Double.toString(horzMin[m]));
      vertString.append(Double.toString(vertMin[m]));

      horzString.append(sep);
      vertString.append(sep);
    }
    for (int m = 0; m < MAXPLOTS; m++) {
      horzString.append(Double.toString(horzMax[m]));
      vertString.append(Double.toString(vertMax[m]));
      horzString.append(sep);
      vertString.append(sep);
    }
    for (int m = 0; m < MAXPLOTS; m++) {
      horzString.append(Double.toString(horzCenter[m]));
      vertString.append(Double.toString(vertCenter[m]));
      horzString.append(sep);
      vertString.append(sep);
    }
    // The final value of each table gets a blank instead of " , " so the list ends without a
    // trailing comma. The block order written here must match the offsets used in readDB.
    for (int m = 0; m < MAXPLOTS; m++) {
      if (m + 1 >= MAXPLOTS) {
        sep = " ";
      }
      horzString.append(Double.toString(horzTarget[m]));
      vertString.append(Double.toString(vertTarget[m]));
      horzString.append(sep);
      vertString.append(sep);
    }

    // blm plots
    sep = " , ";
    // Flags come before names and maxima, matching the BLM offsets in readDB; getInteger here is
    // paired with getBoolean on read.
    for (int m = 0; m < MAXPLOTS; m++) {
      blmString.append(Integer.toString(dbFile.getInteger(plotblm[m])));
      blmString.append(sep);
    }
    for (int m = 0; m < MAXPLOTS; m++) {
      blmString.append(DbServer.PQLQuote(blmName[m]));
      blmString.append(sep);
    }
    // Same trailing-separator rule for the last BLM block.
    for (int m = 0; m < MAXPLOTS; m++) {
      if (m + 1 >= MAXPLOTS) {
        sep = " ";
      }
      blmString.append(Double.toString(blmMax[m]));
      blmString.append(sep);
    }

    // header
    newDate = new Date();
    // A freshly written file is always stored unprotected; protection is changed separately
    // through changeDBProtection.
    isprotectedFlag = 0;

    headerString.append(file + " , ");
    // Header values follow the column order read back at the top of readDB: file, date, title,
    // protection.
    headerString.append(DbServer.PQLQuote(dbFile.formatDate(newDate)));
    headerString.append(" , ");
    headerString.append(DbServer.PQLQuote(newTitle));
    headerString.append(" , ");
    headerString.append(Integer.toString(isprotectedFlag));
    headerString.append(" , ");

    sep = " , ";
    for (int m = 0; m < MAXPLOTS; m++) {
      headerString.append(DbServer.PQLQuote(titlePlot[m]));
      headerString.append(sep);
    }

    // double
    for (int m = 0; m < MAXPLOTS; m++) {
      headerString.append(Double.toString(radius[m]));
      headerString.append(sep);
    }

    // boolean
    for (int m = 0; m < MAXPLOTS; m++) {
      // Same trailing-separator rule; the plot flags are the last header block, matching columns
      // 65..94 in readDB.
      if (m + 1 >= MAXPLOTS) {
        sep = " ";
      }
      headerString.append(Integer.toString(dbFile.getInteger(doPlot[m])));
      headerString.append(sep);
    }

    // insert header
    // -------------
    String[] getStrings = null;
    String[] setStrings = new String[P_DBTables.length];

    setStrings[0] = headerString.toString();
    setStrings[1] = horzString.toString();
    setStrings[2] = vertString.toString();
    setStrings[3] = blmString.toString();

    // execute
    // -------
    if (!dbFile.writeDB(file, setStrings)) {
      return false;
    }

    // finally
    this.file = file;
    this.date = newDate;
    this.protectedb = (isprotectedFlag != 0);
    this.title = newTitle;

    return true;
  }

  /**
   * Selects a file number in the DB. When browserFlag is true, a browser is displayed.
   * @param file file number as the suggestion
   * @param browserFlag indicates whether or not to show the table browser for the DB data access
   * @return file number the file number sflected by the user
   */
  public int selectFile(int file, boolean browserFlag) {
    return dbFile.selectFile(file, browserFlag);
  }
}
