package gov.velvetro.controls.applications.LinacDeviceScan;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Scanner;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;

/**
 * JControls application to perform a scan of one or two control devices while recording the setting of
 * those devices and the readbacks of a set of measurement devices.
 */

public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {

  /**
   * Colour used for success and information messages; failures use red.
   */
  static final public Color darkGreen = new Color(0, 100, 0);

  /** Parent frame for the file dialogs. */
  static public JFrame jFrame = null;
  
  ApplicationMessageWindow messageWindow;
  
  
  /** First Device to be scanned. */
  String xDevice;
  
  /** Minimum value for first scanned device. */
  double xMin;
  
  /** Maximum value for first scanned device. */
  double xMax;
  
  /** Second, optional, Device to be scanned. */
  String yDevice;
  
  /** Minimum value for second scanned device. */
  double yMin;
  
  /** Maximum value for second scanned device. */
  double yMax;
  
  /** The number of measurement Devices that LinacDeviceScan can handle. */
  int maxMeasurementDevices;

  /** (Possibly empty) list of Devices whose readbacks are measured in synchronism with the setting of the 
  		scan device(s). */
  String[] measurementDevice;
  
  /** Minimum value of each of the measurement Devices. */
  double[] measurementMin;
  
  /** Maximum value of each of the measurement Devices. */
  double[] measurementMax;
  
  /** Initial value of the measurement array entry in the case of a failed data aquisition. */
  double[] measurementInitial;
  
  /** This flag array indicates, for each of the measurement devices, whether the measurements from that
  		device are to be plotted. */
  boolean[] measurementDeviceFlag;

  /** If true, the range of the contour plots is initialized with the range of the measured values 
  		(so that new scans will extend or augment the existing range) */
  boolean autoColorRange;
  
  /** If true, then the window that allows <code>extendedColorPaletteSelection</code> is displayed */
  boolean extendedColorPaletteSelection;
  
  /** If true, the measured values are displayed as points in the 1-axis plots. */
  boolean showPoints;
  
  /** If true, the measured values are connected by straight line segments in the 1-axis plots. */
  boolean connectPoints;
  
  /** Line width in the 1-axis plots. */
  int lineWidth;

  /** Point size in the 1-axis plots. */
  int pointSize;
  
  /** If true, the plot limits of the measured Y axis are initialized with the min and max of the measured 
  		data (so that the trace is kept on-scale in a typical auto-scale fashion. */
  boolean autoMeasRange;

  /** If true, then the plots include a major-division grid. */
  boolean grid;
  
  /** If true, the measured data from a given device will overlay that from a previous scan for
  		that device in the same plot frame. */
  boolean plotOverlay;

  /** If true, then the current plot limits (as set by <code>autoColorRange</code> and
  		<code>autoMeasRange</code>) are kept while performing new scans. */
  boolean freezePlotLimits;

  /** If true, then when doing a file-to-tables read one also sets the X and Y minima and maxima
  		from the data read, just as if a scan had been performed. */
  boolean setMinMaxOnRead;

  /** One dimensional array of X Device readings. */
  double[] xData;
  
  /** One dimensional array of Y Device readings. */
  double[] yData;
  
  /** X Device settings array (one element per row in the measurement device arrays. */
  double[] xSetData;
  
  /** Y Device settings array (one element per column in the measurement device arrays. */
  double[] ySetData;
  
  /** Two dimensional array of measurements. */
  double[][] measurementData;
  
  boolean oneDeviceScanData = false;
  
  JFormattedTextField xDeviceTF;
  JFormattedTextField xMinTF;
  JFormattedTextField xMaxTF;
  JFormattedTextField yDeviceTF;
  JFormattedTextField yMinTF;
  JFormattedTextField yMaxTF;
  JFormattedTextField[] measurementDeviceTF;
  JFormattedTextField[] measurementMinTF;
  JFormattedTextField[] measurementMaxTF;
  
  final DaqClient daqClient;
  ReadingJob scanDeviceReadingJob;
  ReadingJob measurementReadingJob;
  SettingJob scanDeviceSettingJob;
  
  DoScan doScan = null;

  ScanContourPlotFrame[] plot2Device = null;
  ScanPlotFrame[] plot1Device = null;
  
  /**
   * A null directory lets JFileChooser open in the user's default directory.
   */
  File lastDir = null;
  
  String fileName = "devicescan.csv";
  
  boolean oneDeviceScan = false;
  
  
  /**
   * Returns 0 both on a database error and when the name has no row, so callers must treat 0 as
   * failure.
   */
  public int nameToDi(String name) {
    
    name = new String(name).trim();
    
    CachedResultSet rs;

    try {
	    // The name is quoted with PQLQuote rather than pasted into the query text.
	    rs = DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = " +
	    		DbServer.PQLQuote(name));
		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String s = "   " + e.getMessage();
			messageWindow.severe(s, Color.red);
			return(0);
		}
    
    if(rs.size() < 1) {
    	String s = name + " is a Bad device";
    	messageWindow.severe(s, Color.red);
    	return(0);
    }
        
    // Only the first matching row is used if the name matches more than one.
    rs.first();
    
    return(rs.getInt(1));
    
  }




@Override
protected void safeClose() 
{
	// The jobs are disposed before the DAQ client they were created from.
	if(scanDeviceReadingJob != null) {
		scanDeviceReadingJob.dispose();
	}
	
	if(scanDeviceSettingJob != null) {
		scanDeviceSettingJob.dispose();
	}
	
	if(measurementReadingJob != null) {
		measurementReadingJob.dispose();
	}
	
	// A failure here is swallowed so that super.safeClose() still runs.
	try {
		daqClient.dispose();
	}
	catch(Exception e) {
		// Failures while disposing the client are ignored.
	}
	
	System.out.println("LinacDeviceScan safe close");
	
	super.safeClose();
	
}  // safeClose

  
/**
 * Writes a CSV file containing the scan results; a pre-existing file is not overwritten.
 */
public void writeCsvFile() { 	
	
	// doScan must exist as well as the data, so data loaded only from a file cannot be written
	// back.
	if(xData == null || xSetData == null || measurementData == null || doScan == null ||
			(!oneDeviceScanData && (yData == null || ySetData == null))) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing to save", Color.red);
    }
    return;
	}
  
  JFileChooser fc = new JFileChooser(lastDir);
  fc.setSelectedFile(new File(lastDir, fileName));
  
  int retVal = fc.showSaveDialog(jFrame);
  if(retVal != JFileChooser.APPROVE_OPTION) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing Saved", darkGreen);
    }
    return;
  }
  
  File file = fc.getSelectedFile();
  
  if(file.isDirectory()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", Color.red);
    }
    return;
  }
  
  else if(file.isFile()) {
    if(messageWindow != null) {
    	messageWindow.info("File already exists", Color.red);
    }
    return;
  }
  
  else {
    lastDir = file.getParentFile();
    fileName = file.getName();
  }
  
  // A new file, it would seem.
    
  FileWriter fileWriter = null;
  
  try {
    fileWriter = new FileWriter(file);
  }
  catch(IOException e) {
    String s = "File Open error ";
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    return;
  }
   
  StringBuffer sb = new StringBuffer();
  
  // The header order (settings, then "(R)" readings, then the flagged measurement names) is the
  // layout readCsvFile expects.
  if(oneDeviceScanData) {
  	sb.append("xSet," + xDevice + "(R)");
  }
  else {
  	sb.append("xSet,ySet," + xDevice + "(R)," + yDevice + "(R)");
  }
  
  // Only flagged measurement devices get a header column, matching the flagged values written in
  // each row.
  for(int i = 0 ; i < maxMeasurementDevices ; i++) {
    if(measurementDeviceFlag[i]) {
      sb.append("," + measurementDevice[i]);
    }
  }
  
  sb.append("\n");
  
  try {
    fileWriter.write(sb.toString());
  }
  catch(IOException e) {
    String s = "File Write error ";
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    
    try {
      fileWriter.close();
    }
    catch(IOException ee) {
    }
    
    return;
  }

  // ix_i walks the X settings and wraps after each full pass while ix_j then advances one Y
  // setting, so with 3 X settings rows 0..5 pair with
  // (x0,y0),(x1,y0),(x2,y0),(x0,y1),(x1,y1),(x2,y1).
  int ix_i = 0;
  int ix_j = 0;
  int mi_i = xSetData.length;
  
  // The row count is the length of the first measurement array, so every X/Y reading array and
  // every flagged measurement array must be at least this long.
  int mi = measurementData[0].length;
  
  for(int i = 0 ; i < mi ; i++) {
    
    sb = new StringBuffer();
    
    sb.append(Double.toString(xSetData[ix_i]));
    sb.append(",");
    
    if(!oneDeviceScanData) {
    	sb.append(Double.toString(ySetData[ix_j]));
    	sb.append(",");
    }
    
    sb.append(Double.toString(xData[i]));
    
    if(!oneDeviceScanData) {
    	sb.append(",");
      sb.append(Double.toString(yData[i]));
    }
    
    for(int j = 0 ; j < maxMeasurementDevices ; j++) {
      if(measurementDeviceFlag[j]) {
        sb.append("," + Double.toString(measurementData[j][i]));
      }
    }
    
    sb.append("\n");
    
    try {
      fileWriter.write(sb.toString());
    }
    catch(IOException e) {
      String s = "File Write error ";
      if(messageWindow != null) {
      	messageWindow.severe(s, Color.red);
      }
      s = "   " + e.getMessage();
      if(messageWindow != null) {
      	messageWindow.severe(s, Color.red);
      }
      
      try {
        fileWriter.close();
      }
      catch(IOException ee) {
      }
      
      return;
    }
    
    ix_i++;
    if(ix_i >= mi_i) {
      ix_i = 0;
      ix_j++;
    }
    
  }
  
  try {
    fileWriter.close();
  }
  catch(IOException e) {
    return;
  }

  String s = fileName + " successfully written to " + lastDir;
  if(messageWindow != null) {
  	messageWindow.info(s, darkGreen);
  }
  
  return;
    
}  // writeCsvFile()



/**
 * Reads a file and fills the settings and acquisition fields accordingly.
 */
public void readCsvFile() { 	  
  
  JFileChooser fc = new JFileChooser(lastDir);
  fc.setSelectedFile(new File(lastDir, fileName));
  
  int retVal = fc.showOpenDialog(jFrame);
  if(retVal != JFileChooser.APPROVE_OPTION) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", darkGreen);
    }
    return;
  }
  
  File file = fc.getSelectedFile();
  
  if(file.isDirectory()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", Color.red);
    }
    return;
  }
  
  else if(!file.isFile()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Specified", Color.red);
    }
    return;
  }
  
  else {
    lastDir = file.getParentFile();
    fileName = file.getName();
    if(!fileName.endsWith(".csv")) {
      if(messageWindow != null) {
      	messageWindow.info("File not an csv file", Color.red);
      }
      return;
    }
  }
  
  String s;
    
  StringBuffer sb = new StringBuffer();
  BufferedReader br = null;
  String line;
  
  int lineCount = 0;
  
  try {
    br = new BufferedReader(new FileReader(file));
  }
  catch(IOException e) {
    s = "File Open error ";		
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    return;
  }
  
  // Each line is appended with a trailing comma, so the line breaks become ordinary delimiters and
  // the whole file is scanned as a single comma-separated token stream.
  try {
    while((line = br.readLine()) != null) {
      sb.append(line);
      sb.append(",");
      lineCount++;
    }
  }
  catch(IOException e) {
    s = "File Read error ";      
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    
    try {
      br.close();
    }
    catch(IOException ee) {
    }
    
    return;
  }
  
  try {
    br.close();
  }
  catch(IOException ff) {
  }

	// lineCount counted the header too; only data rows remain after this.
	lineCount = lineCount - 1;  // Subtract title line.
	if(sb.length() <= 0 || lineCount <= 0) {
		if(messageWindow != null) {
			messageWindow.info("No Data in File", Color.red);
		}
		return;
	}
	
	int colCount = 0;
	Scanner scan = new Scanner(sb.toString());
	scan.useDelimiter(",");
	String ss;
	
	// Parse the first line, which should be a set of device names.
	
	boolean valuePresent;
	// This loop never repeats; it is a block that can be left with break, which happens only when
	// the first header token is not "xSet" and leads to the failure message after the loop.
	while(true) {
		ss = scan.next();
		colCount++;
		if(ss == null) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		if(!ss.equals("xSet")) break;  // First column name should be "xSet".
		
		ss = scan.next();
		colCount++;
		if(ss == null) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		
		/* If the next string is not "ySet" the file is treated as a one-Device (plot) scan file. */
		
		if(!ss.equals("ySet")) {
			yDeviceTF.setValue("");
			oneDeviceScanData = true;
		}
		
		if(!oneDeviceScanData) {
			ss = scan.next();
			colCount++;
			if(ss == null) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
		}
		
		// The reading columns carry a "(R)" suffix, as written by writeCsvFile; it is cut off to
		// recover the device name.
		int k = ss.indexOf("(R)");
		if(k < 0) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		ss = ss.substring(0, k);
		xDeviceTF.setValue(ss);
		
		if(!oneDeviceScanData) {
			ss = scan.next();
			colCount++;
			if(ss == null) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
			
			k = ss.indexOf("(R)");
			if(k < 0) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
			ss = ss.substring(0, k);
			yDeviceTF.setValue(ss);
		}
		
		int devCount = 0;
		// Header names are taken until the next token parses as a number, which is the first value
		// of the first data row; the remaining measurement fields are cleared. At most
		// maxMeasurementDevices names are read.
		for(int k1 = 0 ; k1 < maxMeasurementDevices ; k1++) {
			valuePresent = scan.hasNextDouble();
			if(valuePresent) {
				measurementDeviceTF[k1].setValue(new String(""));
			}
			else {
				ss = scan.next();
				colCount++;
				devCount++;
				if(ss == null) {
					if(messageWindow != null) {
						messageWindow.info("Not a Device Scan csv file", Color.red);
					}
					scan.close();
					return;
				}
				// Any name beginning with "FAKE" is reduced to exactly "FAKE".
				if(ss.startsWith("FAKE")) {
					ss = new String("FAKE");
				}
				measurementDeviceTF[k1].setValue(ss);
			}
		}
		
		boolean dataPresent = scan.hasNextDouble();
		if(!dataPresent) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file--no data", Color.red);
			}
			scan.close();
			return;
		}
		
		if(devCount <= 0) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file--no measurements", Color.red);
			}
			scan.close();
			return;
		}
			
		// temp is column-major, temp[column][row], holding every column counted in the header;
		// each data row must supply exactly colCount numbers or the read stops as short of data.
		double[][] temp = new double[colCount][];
		for(int k1 = 0 ; k1 < colCount ; k1++) {
			temp[k1] = new double[lineCount];
		}
		
		for(int k1 = 0 ; k1 < lineCount ; k1++) {
			for(int k2 = 0 ; k2 < colCount ; k2++) {
				dataPresent = scan.hasNextDouble();
				if(!dataPresent) {
					if(messageWindow != null) {
						messageWindow.info("Not a Device Scan csv file--short of data", Color.red);
					}
					scan.close();
					return;
				}
				temp[k2][k1] = scan.nextDouble();
			}
		}
		scan.close();
		
		// If we got this far, all looks okay.

	  measurementData = new double[maxMeasurementDevices][];
	  double[] minMeas = new double[maxMeasurementDevices];
	  double[] maxMeas = new double[maxMeasurementDevices];
	  
	  // All maxMeasurementDevices arrays are created and preset with measurementInitial; only the
	  // first devCount are overwritten from the file. Min starts at MAX_VALUE and max at
	  // -MAX_VALUE so the first value replaces both.
	  for(int i = 0 ; i < maxMeasurementDevices ; i++) {
	    measurementData[i] = new double[lineCount];
	    minMeas[i] = Double.MAX_VALUE;
	    maxMeas[i] = (-Double.MAX_VALUE);
	    for(int j = 0 ; j < lineCount ; j++) {  // Preset with the initial measurement value
	      measurementData[i][j] = measurementInitial[i];
	    }
	  }
	  
	  double x;
	  
	  if(oneDeviceScanData) {
	  	
	  	xData = new double[lineCount];
	  	yData = null;
	  	
	  	xSetData = new double[lineCount];
	  	ySetData = null;
	  	
	  	// These locals shadow the xMin/xMax fields; the fields are not changed here, and the
	  	// values reach the text fields only when setMinMaxOnRead is set.
	  	double xMin = Double.MAX_VALUE;
	  	double xMax = (-Double.MAX_VALUE);
	  	
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		x = temp[0][i];
	  		xSetData[i] = x;
	  		if(x > xMax) xMax = x;
	  		if(x < xMin) xMin = x;
	  		
	  		// One-device layout: column 0 is the X setting, column 1 the X reading, and
	  		// measurements start at column 2.
	  		xData[i] = temp[1][i];
	  		for(int j = 0 ; j < devCount ; j++) {
	  			double measValue = temp[j + 2][i];
	  			measurementData[j][i] = measValue;
	  			if(measValue > maxMeas[j]) maxMeas[j] = measValue;
	  			if(measValue < minMeas[j]) minMeas[j] = measValue;
	  		}
	  	}
	  	
	  	s = "xMin = " + xMin + "    xMax = " + xMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	for(int i = 0 ; i < devCount ; i++) {
	  		s = measurementDevice[i] + ":  Min = " + minMeas[i] + "    Max = " + maxMeas[i];
	  		if(messageWindow != null) {
	  			messageWindow.info(s, darkGreen);
	  		}
	  	}
	  	
	  	if(setMinMaxOnRead) {
	  		xMinTF.setValue(new Double(xMin));
	  		xMaxTF.setValue(new Double(xMax));
	  		for(int i = 0 ; i < devCount ; i++) {
	  			measurementMinTF[i].setValue(new Double(minMeas[i]));
	  			measurementMaxTF[i].setValue(new Double(maxMeas[i]));
	  		}
	  	}
	  }
	  else {  // Two-device (i.e., contour) scan data
	  	
	  	// xCount is the number of leading rows that share the first Y setting (column 1), i.e. the
	  	// length of one X sweep.
	  	int xCount = 0;
	  	x = temp[1][0];
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		if(temp[1][i] != x) break;
	  		xCount++;
	  	}

	  	// The rows must form a full grid: 12 rows with xCount 4 give yCount 3; 13 rows would be
	  	// rejected.
	  	int yCount = lineCount / xCount;
	  	if(xCount * yCount != lineCount) {
	  		if(messageWindow != null) {
	  			messageWindow.info("Not a full scan", Color.red);
	  		}
	  		return;
	  	}
	  	
	  	xData = new double[lineCount];
	  	yData = new double[lineCount];
	  	
	  	xSetData = new double[xCount];
	  	ySetData = new double[yCount];
	  	
	  	double xMin = Double.MAX_VALUE;
	  	double yMin = Double.MAX_VALUE;
	  	double xMax = (-Double.MAX_VALUE);
	  	double yMax = (-Double.MAX_VALUE);
	  	
	  	// X settings come from the first sweep only; the Y settings are taken from column 1 at the
	  	// start of each sweep (rows 0, xCount, 2*xCount, ...).
	  	for(int i = 0 ; i < xCount ; i++) {
	  		x = temp[0][i];
	  		xSetData[i] = x;
	  		if(x > xMax) xMax = x;
	  		if(x < xMin) xMin = x;
	  	}

	  	for(int i = 0 ; i < yCount ; i++) {
	  		x = temp[1][i * xCount];
	  		ySetData[i] = x;
	  		if(x > yMax) yMax = x;
	  		if(x < yMin) yMin = x;
	  	}

	  	// Two-device layout: columns 2 and 3 are the X and Y readings, and measurements start at
	  	// column 4.
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		xData[i] = temp[2][i];
	  		yData[i] = temp[3][i];
	  		for(int j = 0 ; j < devCount ; j++) {
	  			double measValue = temp[j + 4][i];
	  			measurementData[j][i] = measValue;
	  			if(measValue > maxMeas[j]) maxMeas[j] = measValue;
	  			if(measValue < minMeas[j]) minMeas[j] = measValue;
	  		}
	  	}
	  	
	  	s = "xMin = " + xMin + "    xMax = " + xMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	s = "yMin = " + yMin + "    yMax = " + yMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	for(int i = 0 ; i < devCount ; i++) {
	  		s = measurementDevice[i] + ":  Min = " + minMeas[i] + "    Max = " + maxMeas[i];
	  		if(messageWindow != null) {
	  			messageWindow.info(s, darkGreen);
	  		}
	  	}
	  	
	  	if(setMinMaxOnRead) {
	  		xMinTF.setValue(new Double(xMin));
	  		xMaxTF.setValue(new Double(xMax));
	  		yMinTF.setValue(new Double(yMin));
	  		yMaxTF.setValue(new Double(yMax));
	  		for(int i = 0 ; i < devCount ; i++) {
	  			measurementMinTF[i].setValue(new Double(minMeas[i]));
	  			measurementMaxTF[i].setValue(new Double(maxMeas[i]));
	  		}
	  	}
	  }
	  
	  // All went just dandy!
	  
	  if(messageWindow != null) {
	  	messageWindow.info("File Read Successfully", darkGreen);
	  }
	  return;
		
	} // while(true) to parse the first line, which should be a set of device names.
	
	if(messageWindow != null) {
		messageWindow.info("Not a Device Scan csv file", Color.red);
	}
	scan.close();
	return;
    
} // readCsvFile()




/**
 * Plots the scan data.
 */
public void plotData() {   

  if(xData == null || xSetData == null || measurementData == null ||
  		(!oneDeviceScanData && (yData == null || ySetData == null))) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing to plot", Color.red);
    }
    return;
  }
  
  // Plotting is refused while a scan is running, since the scan fills the same data arrays.
  if(doScan != null && doScan.getScanning()) {
  	if(messageWindow != null) {
  		messageWindow.info("Cannot Plot while scanning", Color.red);
  	}
  	return;
  }

  // Okay to go ahead and plot.
  
  if(oneDeviceScan) {
    plot2Device = null;
    if(plot1Device == null) plot1Device = new ScanPlotFrame[maxMeasurementDevices];

    int npts;
    
    for(int i = 0 ; i < maxMeasurementDevices  ; i++) {
    	npts = measurementData[i].length;
    	if(!measurementDeviceFlag[i]) {
    		plot1Device[i] = null;
    	}
    	else {
    		// With plotOverlay, an existing frame for this device is reused and the new trace is
    		// added to it; otherwise a new frame replaces it.
    		if(plotOverlay && plot1Device[i] != null) {
    			plot1Device[i].addOverlayPlot(xDevice, xMin, xMax, measurementDevice[i], measurementMin[i], 
    					measurementMax[i], npts, showPoints, connectPoints, pointSize,
    					lineWidth, autoMeasRange, grid, freezePlotLimits);
    		}
    		else {
    			plot1Device[i] = new ScanPlotFrame(xDevice, xMin, xMax, 
    					measurementDevice[i], measurementMin[i], measurementMax[i], 
    					npts, showPoints, connectPoints, pointSize,
    					lineWidth, autoMeasRange, grid, 
    					freezePlotLimits, i);
    		}
    		for(int j = 0 ; j < npts ; j++) {
    			plot1Device[i].addDataPoint(xData[j], measurementData[i][j]);
    		}
    		plot1Device[i].plotComplete();
    	}
    }
  }
  else {  // Contour plot
    plot1Device = null;
	  // Contour frames are always created anew; there is no overlay for two-device plots.
	  plot2Device = new ScanContourPlotFrame[maxMeasurementDevices];
	  for(int i = 0 ; i < maxMeasurementDevices; i++) {
	  	if(!measurementDeviceFlag[i]) {
	  		plot2Device[i] = null;
	  	}
	  	else {
	  		plot2Device[i] = new ScanContourPlotFrame(xDevice, xMin, xMax, yDevice, yMin, yMax,
		       measurementDevice[i], measurementMin[i], measurementMax[i], xSetData, ySetData,
		       measurementData[i], autoColorRange, extendedColorPaletteSelection, i);
		  	plot2Device[i].plotComplete();
		  }
	  } // for(int i = 0
  }   
  
  return;
  
}  // plotData





class DoScan implements Runnable  {

	/**
	 * volatile so that a change made on the scan thread is seen by other threads reading it.
	 */
	private volatile boolean scanning = false;
  
  boolean resumeFlag = false;

	
}  // class DoScan

}  // ********************************* This is the end of class LinacDeviceScan **********************************
