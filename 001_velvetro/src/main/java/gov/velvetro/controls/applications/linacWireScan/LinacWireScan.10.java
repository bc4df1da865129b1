package gov.velvetro.controls.applications.linacWireScan;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The main class for the LinacWireScan application. This application displays
 * the widgets needed to operate a linac wire scanner.
 */
public class LinacWireScan extends JControlsFrame implements DbServer.Constants
{
   /**
    * Used as the text color for column 1.
    */
   public static final Color darkGreen = new Color(0, 100, 0);
   FitPolyGaussianData fitPolyGaussianData[][];

   /**
    * This is the format for numbers shown in scientific notation.
    */
   NumberFormat sciFormat = new DecimalFormat("0.###E0");

   /**
    * FakeDataIntensity sends fixed readings under these names through the same callback as the
    * scan devices.
    */
   static String linacIntensityDevice = "L:D7TOR";
   static String hMinusIntensityDevice = "L:HTOR4";
   static String iMinusIntensityDevice = "L:ITOR1";

   /** The current fake scan position for each module */
   double[] fakeScanPosition;

   /**
    * These are some values used to make fake scan data. Each dataset has a
    * peak height, a peak position, and a peak sigma. It also has a background
    * level and a noise sigma. The noise is gaussian random.
    */
   static double peakPosition[] =
   { -32.77, -16.39, -0.42 };
   /**
    * Negative heights make the fake scans dips below the background level.
    */
   static double peakHeight[] =
   { -0.43, -0.28, -0.21 };
   static double peakSigma[] =
   { 2.14, 2.14, 3.93 };
   static double noiseLevel[] =
   { -0.030, -0.030, -0.030 };
   static double noiseSigma[] =
   { 0.006, 0.006, 0.006 };

   /**
    * The latest intensity and position readings, keyed by device name.
    */
   Hashtable<String, DataPoint> intensityReadings = new Hashtable<String, DataPoint>();
   /**
    * Both tables are keyed by the trimmed device name and hold only the latest DataPoint per
    * device.
    */
   Hashtable<String, DataPoint> positionReadings = new Hashtable<String, DataPoint>();

   /**
    * These are objects that keep track of the readback values along with a
    * cumulative count of the number of times the readings have come in.
    */
   class DataPoint
   {
      public int error;
      public double reading;
      /**
       * Starts at 1 for a device's first reading and goes back to 1 after Long.MAX_VALUE.
       */
      public long count;

      /**
       * The normal constructor sets the values up to their eventual state.
       * 
       * error The error code delivered by the callback, reading the value
       *           being returned, count the cumulative number of readings.
       */
      DataPoint(int error, double reading, long count)
      {
         this.error = error;
         this.reading = reading;
         this.count = count;
      }
   }

   /**
    * This class is to display the fit parameters for the current set of data for
    * the 1, 2, or 3 wire scan instances.
    */
   public class FitParametersJTable extends JTable
   {
      TableModel model;

      private static final long serialVersionUID = 1L;
      /**
       * Must match the seven column names set in the model.
       */
      private static final int NUMCOL = 7;

      /** The number of rows in this table */
      int numRow = 0;

      /** The number of the JInternalFrame component pane that this Table is in */
      int paneIndex = 0;

      /**
       * The constructor for this class requires the paneIndex, which selects
       * the device lists that the table describes.
       */
      public FitParametersJTable(int paneIndex)
      {
         this.paneIndex = paneIndex;

         // Row i pairs yDevices[paneIndex][i] with xDevices[paneIndex][i] and
         // fitPolyGaussianData[paneIndex][i], so those arrays need at least this many entries, and
         // the fit data must exist before the table is built.
         numRow = xDevices[paneIndex].length;

         // setModel rebuilds the table columns from the model, so renderers and widths must be set
         // after it.
         setModel(new FitParametersJTableModel());

         getColumnModel().getColumn(2).setCellRenderer(new FitParametersScientificRenderer());
         getColumnModel().getColumn(3).setCellRenderer(new FitParametersScientificRenderer());

         model = getModel();

         for (int i = 0; i < NUMCOL; i++)
         {
            getColumnModel().getColumn(i).setPreferredWidth(100);
         }

         // Set after the loop so the label column ends up wider than the 100 given to all columns.
         getColumnModel().getColumn(0).setPreferredWidth(200);

         setShowGrid(false);

         // this sets the labels of the rows in the table to green
         for (int i = 0; i < numRow; i++)
         {
            ((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
         }
         // this sets the TableColumn anchor to an invalid value
         (getColumnModel().getSelectionModel()).setAnchorSelectionIndex(-1);
      }

      /**
       * This renders the scientific notation presentation in the fit parameter
       * table.
       */
      class FitParametersScientificRenderer extends DefaultTableCellRenderer
      {
         private static final long serialVersionUID = 1L;

         public FitParametersScientificRenderer()
         {
            super();
            setHorizontalAlignment(RIGHT);
         }

         public void setValue(Object value)
         {
            // Doubles are shown with sciFormat, e.g. 0.001234 as 1.234E-3; other values use the
            // default text.
            if (value instanceof Double)
            {
               Double doubleValue = (Double) value;
               setText((value == null) ? "" : sciFormat.format(doubleValue.doubleValue()));
            }
            else
            {
               super.setValue(value);
            }
         }
      }

      /**
       * getColumnName and the getValueAt methods are the basic
       * information about the string labels of the columns and the values in
       * them.
       */
      class FitParametersJTableModel extends AbstractTableModel
      {
         private static final long serialVersionUID = 1L;
         String[] columnNames = new String[NUMCOL];
         Object[][] data;

         public FitParametersJTableModel()
         {
            // Values are copied from the fit data once, when the model is built; later changes to
            // the fits are not shown by this model.
            data = new Object[numRow][NUMCOL];
            columnNames[0] = "Plot";
            columnNames[1] = "a";
            columnNames[2] = "b";
            columnNames[3] = "c";
            columnNames[4] = "Height";
            columnNames[5] = "Peak";
            columnNames[6] = "Sigma";
            for (int i = 0; i < numRow; i++)
            {
               data[i][0] = yDevices[paneIndex][i] + " vs. " + xDevices[paneIndex][i];
               data[i][1] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialConstCoeff());
               data[i][2] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialLinearCoeff());
               data[i][3] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialQuadCoeff());
               data[i][4] = new Double(fitPolyGaussianData[paneIndex][i].getPeakHeight());
               data[i][5] = new Double(fitPolyGaussianData[paneIndex][i].getPeakPosition());
               data[i][6] = new Double(fitPolyGaussianData[paneIndex][i].getPeakSigma());
            }
         }

         public int getColumnCount()
         {
            return columnNames.length;
         }

         public int getRowCount()
         {
            return data.length;
         }

         public String getColumnName(int column)
         {
            return columnNames[column];
         }

         public Object getValueAt(int row, int column)
         {
            return data[row][column];
         }

         public Class<?> getColumnClass(int column)
         {
            // The column class is taken from row 0, so the table needs at least one row; column 0
            // reports String, the others Double.
            return getValueAt(0, column).getClass();
         }

         public boolean isCellEditable(int row, int column)
         {
            return false;
         }

         public void setValueAt(Object value, int row, int column)
         {

         }
      }
   }

   /**
    * This class periodically produces fake intensity readings shaped as
    * gaussian peaks with noise, plus fixed readings for the intensity
    * devices, and sends them to a callback.
    */
   class FakeDataIntensity implements Runnable
   {
      /** Tells how many devices with data will show up */
      int numDevices;

      /** The actual device's names to be scanned */
      String device[];

      /** The peak of the gaussian list of positions */
      double peakPosition[];

      /** The scale factor for the fake data's height */
      double peakHeight[];

      /** The gaussian sigma for fake data */
      double peakSigma[];

      /** The background level for the fake data */
      double noiseLevel[];

      /** The gaussian sigma of the fake data little wiggles */
      double noiseSigma[];

      /** Module number of this set of fake data producers */
      int iModule;

      /** The callback where the data produced here is sent */
      LWSFakeReadingCallback callback;

      /** Stops from running capability */
      volatile boolean running = true;

      /** Sleep between loops in milliseconds */
      long pauseTime = 66;

      /**
       * The objects that make the gaussian data
       */
      FakeWireScanData fakeWireScanData[];

      /**
       * The class constructor that provides the device names, the shape of
       * the fake data, a callback and the module number
       */
      FakeDataIntensity(String names[], double peakPosition[], double peakHeight[], double peakSigma[],
            double noiseLevel[], double noiseSigma[], LWSFakeReadingCallback callback, int iModule)
      {
         // The names array sets the device count; every shape array must be at least as long.
         numDevices = names.length;
         device = new String[numDevices];
         this.peakPosition = new double[numDevices];
         this.peakHeight = new double[numDevices];
         this.peakSigma = new double[numDevices];
         this.noiseLevel = new double[numDevices];
         this.noiseSigma = new double[numDevices];

         fakeWireScanData = new FakeWireScanData[numDevices];

         for (int i = 0; i < numDevices; i++)
         {
            device[i] = names[i];
            // Each module's peak is shifted by half a unit per module number, so modules give
            // distinct scans, e.g. module 2 puts the -16.39 peak at -15.39.
            this.peakPosition[i] = peakPosition[i] + iModule * 0.5;
            this.peakHeight[i] = peakHeight[i];
            this.peakSigma[i] = peakSigma[i];
            this.noiseLevel[i] = noiseLevel[i];
            this.noiseSigma[i] = noiseSigma[i];
            fakeWireScanData[i] = new FakeWireScanData(this.peakPosition[i], this.peakHeight[i], this.peakSigma[i],
                  this.noiseLevel[i], this.noiseSigma[i]);
         }

         // One callback receives the readings of all devices
         this.callback = callback;

         // Say which module generated these fake data
         this.iModule = iModule;
      }

      public void run()
      {
         while (running)
         {
            try
            {
               // An interrupt only cuts the sleep short; the loop ends only when running is
               // cleared. 66 ms gives about 15 passes per second.
               Thread.sleep(pauseTime);
            }
            catch (InterruptedException e)
            {
            } // sleep

            // One timestamp is shared by all readings of a pass.
            long millis = System.currentTimeMillis();
            for (int i = 0; i < numDevices; i++)
            {
               // Every device of this module is evaluated at the module's shared scan position,
               // which fakeScanPosition must hold for iModule.
               callback.reading(device[i], 0, 0, new Date(millis), null,
                     (double) (fakeWireScanData[i].getData(fakeScanPosition[iModule])));
            }
            // The three intensity devices get fixed values 12, 11 and 10, with error 0, on every
            // pass.
            callback.reading(linacIntensityDevice, 0, 0, new Date(millis), null, 12);
            callback.reading(hMinusIntensityDevice, 0, 0, new Date(millis), null, 11);
            callback.reading(iMinusIntensityDevice, 0, 0, new Date(millis), null, 10);
         }
      }

      public void stopData()
      {
         // running is volatile so the loop sees the change; it ends after the current sleep and
         // pass.
         running = false;
      }
   }

   /**
    * Simulates a gaussian scan: a Gaussian with a fixed peak height, peak
    * position and width on top of a base level, with Gaussian noise riding on
    * top of that.
    */
   public class FakeWireScanData
   {
      double peakPosition;
      double peakHeight;
      double sigma;
      double noiseLevel;
      double noiseSigma;
      Random random;

      public FakeWireScanData(double peakPosition, double peakHeight, double sigma, double noiseLevel, double noiseSigma)
      {
         this.peakPosition = peakPosition;
         this.peakHeight = peakHeight;
         this.sigma = sigma;
         this.noiseLevel = noiseLevel;
         this.noiseSigma = noiseSigma;
         random = new Random();
      }

      public double getData(double position)
      {
         // Sigma must be nonzero; with 0 the exponent is infinite, or NaN at the peak itself.
         double exponent = (position - peakPosition) / sigma;
         // Gaussian dip or peak on a background plus Gaussian noise. At the peak with height -0.43
         // and level -0.030 the mean is -0.46, with noise of sigma 0.006.
         return peakHeight * Math.exp(-.5 * (exponent * exponent)) + (noiseSigma * random.nextGaussian() + noiseLevel);
      }
   }

   /**
    * This class periodically reports the current fake scan position of its
    * module for each of its devices.
    */
   class FakeDataPosition implements Runnable
   {
      /** Tells how many devices with data will show up */
      int numDevices;

      /** The actual device's names to be read */
      String device[];

      /** The callback where the data produced here is sent */
      LWSFakeReadingCallback callback;

      /** Stops from running capability */
      volatile boolean running = true;

      /** Sleep between loops in milliseconds */
      long pauseTime = 66;

      /** The module that the Fake data is stated for */
      int iModule;

      /**
       * The class constructor that provides the device names with a
       * callback and the module number
       */
      FakeDataPosition(String[] names, LWSFakeReadingCallback callback, int iModule)
      {
         numDevices = names.length;
         device = new String[numDevices];

         // callback and iModule are assigned inside the loop, so with an empty names array they
         // stay null and 0; run then sends nothing.
         for (int i = 0; i < numDevices; i++)
         {
            device[i] = names[i];

            // One callback receives the readings of all devices
            this.callback = callback;
            this.iModule = iModule;
         }
      }

      public void run()
      {
         while (running)
         {
            try
            {
               Thread.sleep(pauseTime);
            }
            catch (InterruptedException e)
            {
            } // sleep

            long millis = System.currentTimeMillis();
            for (int i = 0; i < numDevices; i++)
            {
               callback.reading(device[i], 0, 0, new Date(millis), null, fakeScanPosition[iModule]);
            }
         }
      }

      public void stopData()
      {
         running = false;
      }
   }

   class FakeIntensityCallback implements LWSFakeReadingCallback
   {
      /**
       * This is the implementation of the callback for Intensity Fake data
       * received by this Object
       */
      public void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData)
      {
         long localCount = 0;

         // Both branches store the value and its error code, so a failed reading still advances
         // the device's count.
         if (error == 0)
         {
            // Names are trimmed so padded and unpadded forms of a name share one entry.
            device = device.trim();
            // The lookup, increment and store run under the table's own monitor, the same one
            // Hashtable's methods lock, so two readings for one device cannot both take the same
            // count.
            synchronized (intensityReadings)
            {
               DataPoint dataPoint = intensityReadings.get(device);
               if (dataPoint == null)
                  localCount = 0;
               else
               {
                  localCount = dataPoint.count;
                  // The count restarts rather than overflowing to a negative value; after the
                  // increment it reads 1 again, as it does for a device's first reading.
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               // get the count and increment it putting that value into the DataPoint
               localCount++;
               // The entry is replaced by a new DataPoint rather than changed in place, so a
               // DataPoint already fetched by a reader keeps its old values.
               intensityReadings.remove(device);
               intensityReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
         else
         {
            device = device.trim();
            synchronized (intensityReadings)
            {
               DataPoint dataPoint = intensityReadings.get(device);
               if (dataPoint == null)
                  localCount = 0;
               else
               {
                  localCount = dataPoint.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               // get the count and increment it putting that value into the DataPoint
               localCount++;
               intensityReadings.remove(device);
               intensityReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
      }
   }

   class FakePositionCallback implements LWSFakeReadingCallback
   {
      /**
       * This is the implementation of the callback for Position Fake data
       * received by this Object
       */
      public void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData)
      {
         long localCount = 0;
         if (error == 0)
         {
            device = device.trim();
            synchronized (positionReadings)
            {
               DataPoint d = positionReadings.get(device);
               if (d == null)
                  localCount = 0;
               else
               {
                  localCount = d.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               localCount++;
               positionReadings.remove(device);
               positionReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
         else
         {
            device = device.trim();
            synchronized (positionReadings)
            {
               DataPoint d = positionReadings.get(device);
               if (d == null)
                  localCount = 0;
               else
               {
                  localCount = d.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               localCount++;
               positionReadings.remove(device);
               positionReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
      }
   }

   /**
    * The callbacks shown store only device, error and the value; status, time and colContext are
    * not kept.
    */
   interface LWSFakeReadingCallback
   {
      public abstract void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData);
   }
}
