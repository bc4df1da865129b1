package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import gov.velvetro.controls.kerberos.protocol.Init;
import java.util.Calendar;
import gov.velvetro.controls.applications.osda.Utilities;
import hep.aida.ITupleFactory;
import java.io.File;
import java.io.FileOutputStream;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.xy.XYDataset;
import java.text.DateFormat;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Date;

public class FixedTargetPlots 
{
	/**
	 * These fields are static, so every instance shares the same factory, tree and tuple.
	 */
	private static IAnalysisFactory af; 
	private static ITree masterTree;
	private static ITuple numiTuple;
	private static String tupleName;
	private static Date now;
	private static boolean  testing;
	private static String outputPath = "/Volumes/pbar.bd/internet/pbar/FixedTargetPlots/";
	final static private String inputURL = "http://plots.example/pbar/FixedTargetPlots/";
	
	private static int gSUCCESS=0;
	
	private int nDays;
	private Date [] daysEntered;
	private int [] nPulses ;
	private int [] nBeamPulses; 
	private double [] protons ;
	private double [] nbestHour;
	private double [] beam7days;
	// mB = MiniBooNE
	private int mBnDays;
	private Date [] mBdaysEntered;
	private int [] mBnPulses; 
	private int [] mBnBeamPulses; 
	private double [] mBprotons ;
	private double [] mBbestHour;
	// s = SeaQuest
	private int sDays;
	private Date [] sdaysEntered;
	private int [] sPulses; 
	private int [] sBeamPulses; 
	private double [] sprotons ;
	private double [] sBestHour;
	private int bdays;
	private Date [] bdaysEntered;
	private double [] bBeamPulses; 
	private double [] bprotons ;
	private double [] bprotonsInj ;
	
	/**
	 * Must stay declared above the tables below. Instance initializers run in textual order, so if
	 * it moved lower it would still be 0 when they are built, and every table would have no rows.
	 */
	int nYearsInArrays = 20;
	
	/**
	 * One row per year and 53 columns per row, enough for every week of a year: 365 or 366 days
	 * span up to 53 weeks, 52 full weeks plus one or two days. All five groups of tables below
	 * share this shape.
	 */
	private String [][] designDate = new String [nYearsInArrays][53];
	private double[][] desProtPerHour = new double [nYearsInArrays][53];
	private double[][] baseProtPerHour = new double [nYearsInArrays][53];
	private double[][] desIntWeekProt = new double [nYearsInArrays][53];
	private double[][] baseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] mBdesignDate = new String [nYearsInArrays][53];
	private double[][] mBdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] mBbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] mBdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] mBbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] sdesignDate = new String [nYearsInArrays][53];
	private double[][] sdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] sbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] sdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] sbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] bdesignDate = new String [nYearsInArrays][53];
	private double[][] bdesProtPerHour = new double [nYearsInArrays][53];
	private double[][] bbaseProtPerHour = new double [nYearsInArrays][53];
	private double[][] bdesIntWeekProt = new double [nYearsInArrays][53];
	private double[][] bbaseIntWeekProt = new double [nYearsInArrays][53];

	private String [][] sydesignDate = new String [nYearsInArrays][53];
	private double[][] sydesCyclesPerHour = new double [nYearsInArrays][53];
	private double[][] sybaseCyclesPerHour = new double [nYearsInArrays][53];
	private double[][] sydesIntWeekCycles = new double [nYearsInArrays][53];
	private double[][] sybaseIntWeekCycles = new double [nYearsInArrays][53];

	/**
	 * There are 366 slots so that a leap year still gets one entry per day.
	 */
	private String [] utDate = new String [366];
	private int [] utMinutes = new int[366];
	private int [] utPossible =  new int[366];
	private double [] num21Time = new double[366];
	private double [] num20Time = new double[366];
	private double [] utnPulses = new double [366];
	private double [] utnBeamPulses = new double [366];
	
	private int uptimeDays =0;
	/**
	 * The formatter is also static, so all instances share one.
	 */
	private static SimpleDateFormat dFormat;
	/**
	 * The output always has three decimals and an explicit minus pattern, so 12.5 prints as
	 * "12.500" and -0.4 as "-0.400".
	 */
	private static DecimalFormat df = new DecimalFormat("####.000;-####.000");

	private int colDate;
	private int colPulses;
	private int colBeamPulses;
	private int colProtons;
	private int colPeakIntensity;
	private int colProtInj;
	private int colBestHour;
	
	// fiscal year boundaries
	private Date fy03Start;
	private Date fy03Stop;
	private Date fy04Start;
	private Date fy04Stop;
	private Date fy05Start;
	private Date fy05Stop;
	private Date fy06Start;
	private Date fy06Stop;
	private Date fy07Start;
	private Date fy07Stop;
	private Date fy08Start;
	private Date fy08Stop;
	private Date fy09Start;
	private Date fy09Stop;
	private Date fy10Start;
	private Date fy10Stop;
	private Date fy11Start;
	private Date fy11Stop;
	private Date fy12Start;
	private Date fy12Stop;
	private Date fy13Start;
	private Date fy13Stop;
	private Date fy14Start;
	private Date fy14Stop;
	private Date fy15Start;
	private Date fy15Stop;
	private Date fy16Start;
	private Date fy16Stop;
	private Date fy17Start;
	private Date fy17Stop;
	private Date fy18Start;
	private Date fy18Stop;
	private Date fy19Start;
	private Date fy19Stop;
	private Date fy20Start;
	private Date fy20Stop;
	private Date fy21Start;
	private Date fy21Stop;
	private Date fy22Start;
	private Date fy22Stop;
	private Date fy23Start;
	private Date fy23Stop;
	private Date fy24Start;
	private Date fy24Stop;
	private Date NDOSStart;
	private Date BNBNDOSStart;
	private Date BNBMicroBooneStart;
	private Color fy07color = new Color(150, 75, 75);
	private Color fy08color = new Color(230, 150, 15);
	private Color fy09color = new Color(126, 0, 252);
	private Color fy10color = new Color(128, 0, 0);
	private Color fy11color = new Color(102, 102, 102);
	private Color fy12color = new Color(14, 254, 20);
	private Color fy13color = new Color(241, 41, 20);
	private Color fy14color = new Color(41, 21, 240);
	private Color fy15color = new Color(5, 144, 32);
	private Color fy16color = new Color(19, 19, 19);
	private Color fy17color = new Color(255, 133, 255);
	private Color fy18color = new Color(150, 81, 23);
	private Color fy19color = new Color(174, 174, 174);
	private Color fy20color = new Color(142, 250, 0);
	private Color fy21color = new Color(255, 0, 27);
	private Color fy22color = new Color(4, 4, 243);
	private Color fy23color = new Color(41, 123, 27);
	private Color fy24color = new Color(87, 87, 87);
	
	private static ArrayList dataList;
	private static int whichYear = 19;
	private int looperLimit = 60;


  // Builds the output paths, then creates each chart in turn and reports the result code.
  public static void main(String[] args) {

    // Both start as the current time. numiEnd is not changed before the constructor, so the
    // instance's range ends at launch time.
    Date numiStart = new Date();
    Date numiEnd = new Date();
   dFormat = new SimpleDateFormat("MM/dd/yyyy");

    int argCount = args.length;

    if (argCount > 0) {
      if (args[0].equals("false")) {
        testing = false;
      } else {
        testing = true;
      }
    }

    if(argCount > 1) {
      outputPath = args[1];
      System.out.println("change output path to "+outputPath);
    }


    System.out.println("testing = "+testing);

    // Kerberos authentication is enabled only in testing mode; production runs skip this call.
    if(testing)    Init.enableKerberosAuthentication();

// If parsing fails, numiStart keeps the current time from its initialization and the run continues
// with that start.
try {
  numiStart = dFormat.parse("10/01/2004");
}
catch(Exception ex) {
  ex.printStackTrace();
}


    // One instance builds every chart and table, and all of them share this start and end.
    FixedTargetPlots numi = new FixedTargetPlots(numiStart, numiEnd);

    int zz = 0;

    String                  outputDir[] = new String[2];
    if(testing) {
    outputDir[0] = "testing/";
    System.out.println("writing to testing/");
     } else {
     outputDir[0] = outputPath+"today/"; }


    Date startDatePLUS = new Date();
    // 24*3600*1000 = 86,400,000 ms, which is one day ahead and fits in an int.
    Date endDatePLUS = new Date((startDatePLUS.getTime()+(24*3600)*1000));

    SimpleDateFormat dirMonthFormat = new SimpleDateFormat("ddMMMyy");
    dirMonthFormat.format(endDatePLUS);
    String dayText = dFormat.format(startDatePLUS);
    // The "ddMMMyy" pattern gives names such as "05Mar24". The month abbreviation comes from the
    // default locale, so the archive folder name changes with the JVM locale.
    String dayTextSHORT = dirMonthFormat.format(startDatePLUS);


    // Named as a week but spans 91 days. 24*3600*91 = 7,862,400 seconds still fits an int, but
    // 7,862,400,000 ms does not, so the multiply by 1000 below must stay in long arithmetic.
    long weekLength = 24*3600*91;
    long weekLengthMillis = weekLength*1000;
    // With endDatePLUS one day ahead, this lands 90 days before now.
    startDatePLUS = new Date(endDatePLUS.getTime()-weekLengthMillis);
    dFormat.format(startDatePLUS);

    // Each chart gets two targets. Index 0 is the rolling "today" copy, overwritten on every run,
    // and index 1 is the dated archive copy. The array is reused, so both entries must be set
    // again before every call. In testing mode both point into "testing/", so the two paths are
    // normally identical.
    String[] thePush = new String[2];
    thePush[0] = outputDir[0]+"FY05IntegratedBeamToNuMI.png";
    if(testing) {
    outputDir[1] = "testing/";
    } else {
    // The archive folder is outputPath + "FY24/" + dayTextSHORT, so each run date gets its own
    // folder and a second run on the same date overwrites it.
    outputDir[1] = outputPath+"FY24/"+dayTextSHORT+"/";
    }

    System.out.println(dayText);

    thePush[1] = outputDir[1]+"FY05IntegratedBeamToNuMI.png";

    int retval;

    thePush[0] = outputDir[0]+"YearlyPercentBeamToNuMI.png";
    thePush[1] = outputDir[1]+"YearlyPercentBeamToNuMI.png";


    // Each chart runs in its own try, so a thrown exception loses only that chart and the run
    // moves on. An exception is logged as code -1; other failure codes come from the chart method
    // itself.
    try {
      retval = numi.createYearlyFractionalPulsesChart(thePush, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        // Refreshed after every chart so each log line carries that chart's own completion time.
        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Yearly % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Yearly % Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"YearlyPercentBeamToNuMI_2.png";
    thePush[1] = outputDir[1]+"YearlyPercentBeamToNuMI_2.png";


    try {
      retval = numi.createYearlyFractionalPulsesChart(thePush, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Yearly % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Yearly % Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"PercentBeamToNuMI.png";
    thePush[1] = outputDir[1]+"PercentBeamToNuMI.png";


    try {
      retval = numi.createFractionalPulsesChart(thePush, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating % Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"PercentBeamToNuMI_2.png";
    thePush[1] = outputDir[1]+"PercentBeamToNuMI_2.png";


    try {
      retval = numi.createFractionalPulsesChart(thePush, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created % Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating % Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24IntegratedBeamToNuMI.png";
    thePush[1] = outputDir[1]+"FY24IntegratedBeamToNuMI.png";


    try {
      retval = numi.createFY05IntegratedBeamToNuMIChart(thePush, whichYear, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"FullFY24IntegratedBeamToNuMI.png";
    thePush[1] = outputDir[1]+"FullFY24IntegratedBeamToNuMI.png";


    try {
      retval = numi.createFY05IntegratedBeamToNuMIChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"TotalFY24IntegratedBeamToNuMI.png";
    thePush[1] = outputDir[1]+"TotalFY24IntegratedBeamToNuMI.png";


    try {
      retval = numi.createFY05IntegratedBeamToNuMIChart(thePush, whichYear, 2);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"IntegratedBeamToNuMI.png";
    thePush[1] = outputDir[1]+"IntegratedBeamToNuMI.png";


    try {
      retval = numi.createIntegratedBeamToNuMIChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"IntegratedEnergyAndPowerToNuMI.png";
    thePush[1] = outputDir[1]+"IntegratedEnergyAndPowerToNuMI.png";


    try {
      retval = numi.createIntegratedEnergyAndPowerToNuMIChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


 
  now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Energy/Power to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Energy/Power to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"IntegratedEnergyAndPowerToNOvA.png";
    // The archive copy ends in "NOva.png" while the today copy ends in "NOvA.png". On a
    // case-sensitive file system these are different names, so anything reading them must use each
    // spelling as written.
    thePush[1] = outputDir[1]+"IntegratedEnergyAndPowerToNOva.png";


    try {
      // This chart uses a fixed range from 07/01/2013 to now. Because the parse is inside the try,
      // a parse error costs only this chart.
      Date stDAY = dFormat.parse("07/01/2013");
      Date endDAY = new Date();
      retval = numi.createIntegratedEnergyAndPowerToNuMIChart(thePush, stDAY, endDAY);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


 
  now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Energy/Power to Nova Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Energy/Power to Nova Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"IntegratedBeamToBNBMicroBoone.png";
    thePush[1] = outputDir[1]+"IntegratedBeamToBNBMicroBoone.png";


    try {
      retval = numi.createIntegratedBeamToBNBMicroBooneChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to BNB MicroBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to BNB MicroBoone Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"YearlyIntegratedBeamToNuMI.png";
    thePush[1] = outputDir[1]+"YearlyIntegratedBeamToNuMI.png";


    try {
      retval = numi.createYearlyIntegratedBeamToNuMIChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"YearlyIntegratedBeamToMiniBoone.png";
    thePush[1] = outputDir[1]+"YearlyIntegratedBeamToMiniBoone.png";



    try {
      retval = numi.createYearlyIntegratedBeamToMBoonChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to MBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to MBoone Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"YearlyIntegratedBeamToMuon.png";
    thePush[1] = outputDir[1]+"YearlyIntegratedBeamToMuon.png";


    try {
      retval = numi.createYearlyIntegratedBeamToMuonChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"YearlyIntegratedBeamToBooster.png";
    thePush[1] = outputDir[1]+"YearlyIntegratedBeamToBooster.png";

 

    try {
      retval = numi.createYearlyIntegratedBeamToBoosterChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Booster Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"DailyBeamToNuMI.png";
    thePush[1] = outputDir[1]+"DailyBeamToNuMI.png";



    try {
      retval = numi.createDailyBeamToNuMIChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"DailyPulsesToNuMI.png";
    thePush[1] = outputDir[1]+"DailyPulsesToNuMI.png";

 

    try {
      retval = numi.createFY05DailyPulsesToNuMIChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Pulses to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Pulses to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"AvePulseIntToNuMI.png";
    thePush[1] = outputDir[1]+"AvePulseIntToNuMI.png";



    try {
      retval = numi.createFY05AvePulsesToNuMIChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Pulses to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Pulses to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"DailyPowerToNuMI.png";
    thePush[1] = outputDir[1]+"DailyPowerToNuMI.png";
 

    try {
      retval = numi.createDailyPowerToNuMIChart(thePush, whichYear);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Power to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Power to NuMI Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"IntegratedBeamToMBoone.png";
    thePush[1] = outputDir[1]+"IntegratedBeamToMBoone.png";



    try {
      retval = numi.createIntegratedBeamToMBooneChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to mBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to mBoone Chart with code = "
                + retval + " at " + now);
        }



    thePush[0] = outputDir[0]+"DailyBeamToMBoone.png";
    thePush[1] = outputDir[1]+"DailyBeamToMBoone.png";

 

    try {
      retval = numi.createDailyBeamToMBooneChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to mBoone Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to mBoone Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"IntegratedBeamToMuon.png";
    thePush[1] = outputDir[1]+"IntegratedBeamToMuon.png";

 

    try {
      retval = numi.createIntegratedBeamToMuonChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"DailyBeamToMuon.png";
    thePush[1] = outputDir[1]+"DailyBeamToMuon.png";



    try {
      retval = numi.createDailyBeamToMuonChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


     thePush[0] = outputDir[0]+"DailyBestHourToNumI.png";
     // Here too the names differ by case: the archive name ends in "Numi.png" and the today name
     // in "NumI.png".
     thePush[1] = outputDir[1]+"DailyBestHourToNumi.png";

     try {
       // The first argument is 1 for the files named for NuMI and 2 for the files named for Muon.
       retval = numi.createDailyBestHourChart(1, thePush);
     } catch (Exception x) {
       x.printStackTrace();
       retval = -1;
     }


         now = new Date();

         if (retval == gSUCCESS) {
             System.out.println("Successfully created Daily Best to Numi Chart at " + now);
         } else {
             System.out.println("Failure in creating Daily Best to Numi Chart with code = "
                 + retval + " at " + now);
         }


    thePush[0] = outputDir[0]+"DailyBestPowerHourToNumI.png";
    thePush[1] = outputDir[1]+"DailyBestPowerHourToNumi.png";

    try {
      retval = numi.createDailyBestPowerHourYearChart(1, thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Best Power to Numi Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Best Power to Numi Chart with code = "
                + retval + " at " + now);
        }



     thePush[0] = outputDir[0]+"DailyBestPowerHourToNumIFY24.png";
     thePush[1] = outputDir[1]+"DailyBestPowerHourToNumiFY24.png";

     try {
       // Passes the literal 19 rather than whichYear, so changing whichYear leaves this chart's
       // year unchanged.
       retval = numi.createDailyBestPowerHourOneYearChart(1, thePush,19);
     } catch (Exception x) {
       x.printStackTrace();
       retval = -1;
     }


         now = new Date();

         if (retval == gSUCCESS) {
             System.out.println("Successfully created Daily Best Power to Numi Chart at " + now);
         } else {
             System.out.println("Failure in creating Daily Best Power to Numi Chart with code = "
                 + retval + " at " + now);
         }


     thePush[0] = outputDir[0]+"FY24AveragePowertoNuMI.png";
     thePush[1] = outputDir[1]+"FY24AveragePowertoNuMI.png";


     try {
       retval = numi.createFY24AveragePowertoNuMIChart(thePush);
     } catch (Exception x) {
       x.printStackTrace();
       retval = -1;
     }


         now = new Date();

         if (retval == gSUCCESS) {
             System.out.println("Successfully created FY24 Average Power to NuMI Chart at " + now);
         } else {
             System.out.println("Failure in FY24 Average Power to NuMI Chart with code = "
                 + retval + " at " + now);
         }




   thePush[0] = outputDir[0]+"DailyBestHourFYToNumI.png";
   thePush[1] = outputDir[1]+"DailyBestHourFYToNumi.png";



   try {
     retval = numi.createDailyBestHourYearChart(1, thePush);
   } catch (Exception x) {
     x.printStackTrace();
     retval = -1;
   }


       now = new Date();

       if (retval == gSUCCESS) {
           System.out.println("Successfully created Daily Best to Numi Chart at " + now);
       } else {
           System.out.println("Failure in creating Daily Best to Numi Chart with code = "
               + retval + " at " + now);
       }

    thePush[0] = outputDir[0]+"DailyBestHourToMuon.png";
    thePush[1] = outputDir[1]+"DailyBestHourToMuon.png";

 

    try {
      retval = numi.createDailyBestHourChart(2, thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = "
                + retval + " at " + now);
        }

    thePush[0] = outputDir[0]+"DailyBestHourFYToNumI.png";
    thePush[1] = outputDir[1]+"DailyBestHourFYToNumi.png";


    try {
      retval = numi.createDailyBestHourYearChart(1, thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Best to Numi Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Best to Numi Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"DailyBestHourFYToMuon.png";
    thePush[1] = outputDir[1]+"DailyBestHourFYToMuon.png";

 

    try {
      retval = numi.createDailyBestHourYearChart(2, thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Muon Chart with code = "
                + retval + " at " + now);
        }




    thePush[0] = outputDir[0]+"IntegratedBoosterBeam.png";
    thePush[1] = outputDir[1]+"IntegratedBoosterBeam.png";

 

    try {
      retval = numi.createIntegratedBeamToBoosterChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Integrated Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Integrated Beam to Booster Chart with code = "
                + retval + " at " + now);
        }



    thePush[0] = outputDir[0]+"DailyBoosterBeam.png";
    thePush[1] = outputDir[1]+"DailyBoosterBeam.png";

 

    try {
      retval = numi.createDailyBeamToBoosterChart(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Daily Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Daily Beam to Booster Chart with code = "
                + retval + " at " + now);
        }


    Calendar whnow = Calendar.getInstance();
    // The deprecated Date constructor takes the year minus 1900 and is lenient, so a day of month
    // below 1 rolls back into the previous month. On March 3 of a non-leap year, DATE-7 is -4,
    // which gives February 24. Both values are local midnight: startWeek is today and endWeek is
    // seven days earlier.
    Date startWeek = new Date(whnow.get(Calendar.YEAR)-1900,whnow.get(Calendar.MONTH),whnow.get(Calendar.DATE),0,0);
    Date endWeek = new Date(whnow.get(Calendar.YEAR)-1900,whnow.get(Calendar.MONTH),whnow.get(Calendar.DATE)-7,0,0);

    thePush[0] = outputDir[0]+"WeeklyBoosterBeam.png";
    thePush[1] = outputDir[1]+"WeeklyBoosterBeam.png";


    try {
      // endWeek is the earlier date and is passed first, so the call receives (earlier, later)
      // despite the variable names.
      retval = numi.createWeeklyBoosterChart(thePush, endWeek, startWeek);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Weekly Beam to Booster Chart at " + now);
        } else {
            System.out.println("Failure in creating Weekly Beam to Booster Chart with code = "
                + retval + " at " + now);
        }



    thePush[0] = outputDir[0]+"FY24DailyBeamToNuMI.png";
    thePush[1] = outputDir[1]+"FY24DailyBeamToNuMI.png";



    try {
      retval = numi.createFY05DailyBeamToNuMIChart(thePush, whichYear, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 daily Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24DailyBothToNuMI.png";
    thePush[1] = outputDir[1]+"FY24DailyBothToNuMI.png";


    try {
      retval = numi.createFY05DailyBeamToNuMIChart(thePush, whichYear, 0, true);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Both to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 daily Both to NuMI Chart with code = "
                + retval + " at " + now);
        }




    thePush[0] = outputDir[0]+"FullFY24DailyBeamToNuMI.png";
    thePush[1] = outputDir[1]+"FullFY24DailyBeamToNuMI.png";

 

    try {
      retval = numi.createFY05DailyBeamToNuMIChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Beam to NuMI Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 daily Beam to NuMI Chart with code = "
                + retval + " at " + now);
        }



    thePush[0] = outputDir[0]+"FY24DailyBeamToMBoone.png";
    thePush[1] = outputDir[1]+"FY24DailyBeamToMBoone.png";

 

    try {
      retval = numi.createFY05DailyBeamToMBoonChart(thePush, whichYear);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Beam to MBoon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 Daily Beam to MBoon Chart with code = "
                + retval + " at " + now);
        }




    thePush[0] = outputDir[0]+"FY24IntegratedBeamToMBoone.png";
    thePush[1] = outputDir[1]+"FY24IntegratedBeamToMBoone.png";

 

    try {
      retval = numi.createFY05IntegratedBeamToMBoonChart(thePush, whichYear, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to MBoon Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to MBoon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FullFY24IntegratedBeamToMBoone.png";
    thePush[1] = outputDir[1]+"FullFY24IntegratedBeamToMBoone.png";

 

    try {
      retval = numi.createFY05IntegratedBeamToMBoonChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to MBoon Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to MBoon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24DailyBeamToMuon.png";
    thePush[1] = outputDir[1]+"FY24DailyBeamToMuon.png";

 

    try {
      retval = numi.createFY05DailyBeamToMuonChart(thePush, whichYear);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Beam to Muon Chart at " + now);
        } else {
            System.out.println("Failure in creating FY24 Daily Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24IntegratedBeamToMuon.png";
    thePush[1] = outputDir[1]+"FY24IntegratedBeamToMuon.png";

 

    try {
      retval = numi.createFY05IntegratedBeamToMuonChart(thePush, whichYear, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Beam to Muon Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FullFY24IntegratedBeamToMuon.png";
    thePush[1] = outputDir[1]+"FullFY24IntegratedBeamToMuon.png";

 

    try {
      retval = numi.createFY05IntegratedBeamToMuonChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created Full FY24 Integrated Beam to Muon Chart at "+now);
        } else {
            System.out.println("Failure in creating Full FY24 Integrated Beam to Muon Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24DailyBoosterBeam.png";
    thePush[1] = outputDir[1]+"FY24DailyBoosterBeam.png";

 

    try {
      retval = numi.createFY05DailyBeamThroughBoosterChart(thePush, whichYear);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Daily Booster Beam Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Daily Booster Beam Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24IntegratedBoosterBeam.png";
    thePush[1] = outputDir[1]+"FY24IntegratedBoosterBeam.png";

 

    try {
      retval = numi.createFY05IntegratedBeamThroughBoosterChart(thePush, whichYear, 0);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Booster Beam Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Booster Beam Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FullFY24IntegratedBoosterBeam.png";
    thePush[1] = outputDir[1]+"FullFY24IntegratedBoosterBeam.png";

 

    try {
      retval = numi.createFY05IntegratedBeamThroughBoosterChart(thePush, whichYear, 1);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Integrated Booster Beam Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Integrated Booster Beam Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24BoosterRepEff.png";
    thePush[1] = outputDir[1]+"FY24BoosterRepEff.png";

 

    try {
      retval = numi.createFY05DailyBeamBoosterRepRateChart(thePush, whichYear);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Booster Rep Rate & Efficiency Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Booster Rep Rate & Efficiency Chart with code = "
                + retval + " at " + now);
        }


    thePush[0] = outputDir[0]+"FY24UptimePower.png";
    thePush[1] = outputDir[1]+"FY24UptimePower.png";

 

    try {
      Calendar whnowND = Calendar.getInstance();
      // Starts at a fixed 10/01/2015 regardless of whichYear. The end is today's local midnight,
      // so the current partial day is not included.
      Date startWeekND = dFormat.parse("10/01/2015");
      Date endWeekND = new Date(whnowND.get(Calendar.YEAR)-1900,whnowND.get(Calendar.MONTH),whnowND.get(Calendar.DATE),0,0);
      retval = numi.createNumiPowerAndUptimeChart(thePush, startWeekND, endWeekND );
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Uptime and Power Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 Uptime and Power Chart with code = "
                + retval + " at " + now);
        }



      // Two charts share this try. The fractional-time chart's return value is dropped, so only
      // the cycles chart's result is reported. If the first call throws, the cycles chart is never
      // attempted and -1 is logged.
      try {
        Calendar whnowND = Calendar.getInstance();
        // Starts at a fixed 10/01/2023, independent of whichYear. Both SY120 charts use this same
        // range.
        Date startWeekND = dFormat.parse("10/01/2023");
        Date endWeekND = new Date(whnowND.get(Calendar.YEAR)-1900,whnowND.get(Calendar.MONTH),whnowND.get(Calendar.DATE),0,0);
    thePush[0] = outputDir[0]+"FY24SY120.png";
    thePush[1] = outputDir[1]+"FY24SY120.png";

       numi.createSYFractionaltimeChart(thePush, startWeekND, endWeekND );
    thePush[0] = outputDir[0]+"FY24SY120Cycles.png";
    thePush[1] = outputDir[1]+"FY24SY120Cycles.png";
       retval = numi.createSYCyclesChart(thePush, startWeekND, endWeekND );
      } catch (Exception x) {
        x.printStackTrace();
        retval = -1;
      }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 SY120 %age Chart at "+now);
        } else {
            System.out.println("Failure in creating FY24 SY120 %age Chart with code = "
                + retval + " at " + now);
        }




    // Unlike the chart paths, these carry no file extension.
    thePush[0] = outputDir[0]+"FY24ProtonTables";
    thePush[1] = outputDir[1]+"FY24ProtonTables";


    try {
      retval = numi.createFY05ProtonSummaryTables(thePush);
    } catch (Exception x) {
      x.printStackTrace();
      retval = -1;
    }


        now = new Date();

        if (retval == gSUCCESS) {
            System.out.println("Successfully created FY24 Proton Summary Tables at " + now);
        } else {
            System.out.println("Failure in creating FY24 Proton Summary Tables with code = "
                + retval + " at " + now);
        }

       // The exit status is always 0, even when charts failed, so failures show only in the
       // printed log.
       System.exit(0);
  }

 // prevents time consuming looper if there is a lot of stuff to back fill

  public FixedTargetPlots(Date start, Date stop) {


    SimpleDateFormat sdf =new SimpleDateFormat("MM/dd/yyyy");

    // Each fiscal year runs from Oct 1 of the prior year to Oct 1. Each stop equals the next
    // start, so the ranges only join cleanly when treated as half-open.
    try{
      fy03Start = sdf.parse("10/01/2002");
      fy03Stop  = sdf.parse("10/01/2003");
      fy04Start = sdf.parse("10/01/2003");
      fy04Stop  = sdf.parse("10/01/2004");
      fy05Start = sdf.parse("10/01/2004");
      fy05Stop  = sdf.parse("10/01/2005");
      fy06Start = sdf.parse("10/01/2005");
      fy06Stop  = sdf.parse("10/01/2006");
      fy07Start = sdf.parse("10/01/2006");
      fy07Stop  = sdf.parse("10/01/2007");
      fy08Start = sdf.parse("10/01/2007");
      fy08Stop  = sdf.parse("10/01/2008");
      fy09Start = sdf.parse("10/01/2008");
      fy09Stop  = sdf.parse("10/01/2009");
      fy10Start = sdf.parse("10/01/2009");
      fy10Stop  = sdf.parse("10/01/2010");
      fy11Start = sdf.parse("10/01/2010");
      fy11Stop  = sdf.parse("10/01/2011");
      fy12Start = sdf.parse("10/01/2011");
      fy12Stop  = sdf.parse("10/01/2012");
      fy13Start = sdf.parse("10/01/2012");
      fy13Stop  = sdf.parse("10/01/2013");
      fy14Start = sdf.parse("10/01/2013");
      fy14Stop  = sdf.parse("10/01/2014");
      fy15Start = sdf.parse("10/01/2014");
      fy15Stop  = sdf.parse("10/01/2015");
      fy16Start = sdf.parse("10/01/2015");
      fy16Stop  = sdf.parse("10/01/2016");
      fy17Start = sdf.parse("10/01/2016");
      fy17Stop  = sdf.parse("10/01/2017");
      fy18Start = sdf.parse("10/01/2017");
      fy18Stop  = sdf.parse("10/01/2018");
      fy19Start = sdf.parse("10/01/2018");
      fy19Stop  = sdf.parse("10/01/2019");
      fy20Start = sdf.parse("10/01/2019");
      fy20Stop  = sdf.parse("10/01/2020");
      fy21Start = sdf.parse("10/01/2020");
      fy21Stop  = sdf.parse("10/01/2021");
      fy22Start = sdf.parse("10/01/2021");
      fy22Stop  = sdf.parse("10/01/2022");
      fy23Start = sdf.parse("10/01/2022");
      fy23Stop  = sdf.parse("10/01/2023");
      fy24Start = sdf.parse("10/01/2023");
      fy24Stop  = sdf.parse("10/01/2024");
      
      NDOSStart = sdf.parse("12/15/2010");
      BNBNDOSStart = sdf.parse("12/25/2010");
      BNBMicroBooneStart = sdf.parse("6/15/2015");
    }

    catch(Exception e){
       e.printStackTrace();
    }

    new Utilities();


    try {
    // open root tree file
       	af = IAnalysisFactory.create();
       	// The store is opened writable (readOnly false) without replacing what it already holds
       	// (createNew false).
       	masterTree = af.createTreeFactory().create("nuMIdata.aida","xml",false,false);

    ITupleFactory tFactoryNuMI = af.createTupleFactory(masterTree);
    String columnDescriptionNuMI =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., double bestHour = 0. ";

    ITuple tupleNuMI = null;
    try{
      // If the tuple is absent, find throws or returns null. Either way tupleNuMI stays null and a
      // fresh tuple is created below.
      tupleNuMI = (ITuple) masterTree.find("NuMIData");
    }
    catch (Exception e){
      e.printStackTrace();
    }
    
    if (tupleNuMI == null) {
      tupleNuMI = tFactoryNuMI.create("NuMIData", "NuMIData", columnDescriptionNuMI, "");
    }

    // The col* indices are shared by all four sections and reassigned before each section's update
    // call. The update methods read these fields, so this assignment must come first.
    colDate           = tupleNuMI.findColumn("Date");
    colPulses         = tupleNuMI.findColumn("nPulses");
    colBeamPulses     = tupleNuMI.findColumn("nBeamPulses");
    colProtons        = tupleNuMI.findColumn("protons");
    colPeakIntensity  = tupleNuMI.findColumn("peakIntensity");
    colBestHour        = tupleNuMI.findColumn("bestHour");

    tupleNuMI.start();
    nDays = tupleNuMI.rows();
    System.out.println("Numituple " + nDays);
    // An empty tuple gets one all-zero seed row. The update reads the last row's date, so
    // back-filling starts the day after the seed date.
    if(nDays == 0) {
          String aDate = "03/02/2005";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleNuMI.fill(colDate,aDate);
          tupleNuMI.fill(colPulses,aPulse);
          tupleNuMI.fill(colBeamPulses,bPulse);
          tupleNuMI.fill(colProtons,aProt);
          tupleNuMI.fill(colPeakIntensity,aPeak);
          tupleNuMI.fill(colBestHour,aPeak);
            tupleNuMI.addRow();
          
    }



    // Rows are appended and committed to the file before the read-back, so the arrays include the
    // newly fetched days.
    tupleNuMI = updateNumiTuple(tupleNuMI);
    masterTree.commit();

    tupleNuMI.start();
    // The row count is taken again because the update may have added up to looperLimit rows.
    nDays = tupleNuMI.rows();
    
    daysEntered = new Date[nDays];
    nPulses     = new int[nDays];
    nBeamPulses = new int[nDays];
    protons     = new double[nDays];
    nbestHour    = new double[nDays];
    beam7days   = new double[nDays];

    int i=0;
    while(tupleNuMI.next()){
      daysEntered[i] = sdf.parse(tupleNuMI.getString(colDate));
      nPulses[i]     = tupleNuMI.getInt(colPulses);
      nBeamPulses[i] = tupleNuMI.getInt(colBeamPulses);
      protons[i]     = tupleNuMI.getDouble(colProtons);
      nbestHour[i]    = tupleNuMI.getDouble(colBestHour);
      i++;
    }

         // running sum of protons over the last 7 days
         beam7days[0] = protons[0];
         beam7days[1] = beam7days[0] + protons[1];	
         beam7days[2] = beam7days[1] + protons[2];	
         beam7days[3] = beam7days[2] + protons[3];	
         beam7days[4] = beam7days[3] + protons[4];	
         beam7days[5] = beam7days[4] + protons[5];	
         beam7days[6] = beam7days[5] + protons[6];	
         for(int i7=7; i7<nDays; i7++){
            beam7days[i7] = beam7days[i7-1] + protons[i7] - protons[i7-7];	
	 }

        
// Here go through mini-boone data

    // retrieve data stored in tree




    // open root tree file
    ITree mBoonTree = af.createTreeFactory().create("mBoondata.aida","xml",false,false);

    ITupleFactory tFactoryMBoone = af.createTupleFactory(mBoonTree);
    String columnDescription =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0., bestHour = 0. ";

    ITuple tupleMBoon = null;
    try{
      tupleMBoon = (ITuple) mBoonTree.find("mBoonData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleMBoon == null) {
      tupleMBoon = tFactoryMBoone.create("mBoonData", "mBoonData", columnDescription, "");
    }

    colDate           = tupleMBoon.findColumn("Date");
    colPulses         = tupleMBoon.findColumn("nPulses");
    colBeamPulses     = tupleMBoon.findColumn("nBeamPulses");
    colProtons        = tupleMBoon.findColumn("protons");
    colPeakIntensity  = tupleMBoon.findColumn("peakIntensity");

    tupleMBoon.start();
    mBnDays = tupleMBoon.rows();

    if(mBnDays == 0) {
          String aDate = "04/01/2003";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleMBoon.fill(colDate,aDate);
          tupleMBoon.fill(colPulses,aPulse);
          tupleMBoon.fill(colBeamPulses,bPulse);
          tupleMBoon.fill(colProtons,aProt);
          tupleMBoon.fill(colPeakIntensity,aPeak);
          tupleMBoon.addRow();

    }

// updateMboon


    tupleMBoon = updateMBoonTuple(tupleMBoon);
    mBoonTree.commit();

    tupleMBoon.start();
    mBnDays = tupleMBoon.rows();

    mBdaysEntered = new Date[mBnDays];
    mBnPulses     = new int[mBnDays];
    mBnBeamPulses = new int[mBnDays];
    mBprotons     = new double[mBnDays];

    i=0;
    while(tupleMBoon.next()){
      mBdaysEntered[i] = sdf.parse(tupleMBoon.getString(colDate));
      mBnPulses[i]     = tupleMBoon.getInt(colPulses);
      mBnBeamPulses[i] = tupleMBoon.getInt(colBeamPulses);
      // A value at or above 1e8 is zeroed only in the array; the tuple keeps the stored value.
      if(tupleMBoon.getDouble(colProtons) < 1.e8) mBprotons[i]     = tupleMBoon.getDouble(colProtons);
      else mBprotons[i] = 0.;
      i++;
    }
// Here go through stacking data

    // retrieve data stored in tree




    // open root tree file
    ITree sTree = af.createTreeFactory().create("stackingdata.aida","xml",false,false);

    ITupleFactory tFactoryS= af.createTupleFactory(sTree);
    String stackingColumnDescription =
      "java.lang.String Date = 10/01/04, int nPulses = 0, int nBeamPulses = 0, double protons = 0., double peakIntensity = 0. , double bestHour = 0.";

    ITuple tupleS = null;
    try{
      tupleS = (ITuple) sTree.find("stackingData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleS == null) {
      tupleS = tFactoryS.create("stackingData", "stackingData", stackingColumnDescription, "");
    }

    colDate           = tupleS.findColumn("Date");
    colPulses         = tupleS.findColumn("nPulses");
    colBeamPulses     = tupleS.findColumn("nBeamPulses");
    colProtons        = tupleS.findColumn("protons");
    colPeakIntensity  = tupleS.findColumn("peakIntensity");
    colBestHour       = tupleS.findColumn("bestHour");

    tupleS.start();
    sDays = tupleS.rows();
    if(sDays == 0) {
          String aDate = "11/06/2004";
          int aPulse   = 0;
          int bPulse   = 0;
          double aProt = 0.;
          double aPeak = 0.;
          tupleS.fill(colDate,aDate);
          tupleS.fill(colPulses,aPulse);
          tupleS.fill(colBeamPulses,bPulse);
          tupleS.fill(colProtons,aProt);
          tupleS.fill(colPeakIntensity,aPeak);
          tupleS.fill(colBestHour,aPeak);
          tupleS.addRow();

    }



    tupleS = updateStackTuple(tupleS);
    sTree.commit();

    tupleS.start();
    sDays = tupleS.rows();

    sdaysEntered = new Date[sDays];
    sPulses     = new int[sDays];
    sBeamPulses = new int[sDays];
    sprotons     = new double[sDays];
    sBestHour   = new double[sDays];

    i=0;
    while(tupleS.next()){
      sdaysEntered[i] = sdf.parse(tupleS.getString(colDate));
      sPulses[i]     = tupleS.getInt(colPulses);
      sBeamPulses[i] = tupleS.getInt(colBeamPulses);
      sprotons[i]     = tupleS.getDouble(colProtons);
      sBestHour[i]   = tupleS.getDouble(colBestHour);
      i++;
    }


// Here go through booster data

    // retrieve data stored in tree




    // open root tree file
    ITree BoosterTree = af.createTreeFactory().create("Boosterdata.aida","xml",false,false);

    ITupleFactory tFactoryBooster = af.createTupleFactory(BoosterTree);
    String BoosterColumnDescription =
      "java.lang.String Date = 10/01/04, double nBeamPulses = 0, double protonsExtracted = 0., double protonsInjected = 0.";

    ITuple tupleBooster = null;
    try{
      tupleBooster = (ITuple) BoosterTree.find("BoosterData");
    }
    catch (Exception e){
      e.printStackTrace();
    }

    if (tupleBooster == null) {
      tupleBooster = tFactoryBooster.create("BoosterData", "BoosterData", BoosterColumnDescription, "");
    }

    colDate           = tupleBooster.findColumn("Date");
    colProtInj        = tupleBooster.findColumn("protonsInjected");
    colBeamPulses     = tupleBooster.findColumn("nBeamPulses");
    colProtons        = tupleBooster.findColumn("protonsExtracted");

    tupleBooster.start();
    bdays = tupleBooster.rows();
    System.out.println(bdays);
    if(bdays == 0) {
          String aDate = "05/05/2003";
          int aPulse   = 0;
          double aProt = 0.;
          double bProt = 0.;
          tupleBooster.fill(colDate,aDate);
          tupleBooster.fill(colBeamPulses,aPulse);
          tupleBooster.fill(colProtons,aProt);
          tupleBooster.fill(colProtInj,bProt);
          tupleBooster.addRow();

    }



    tupleBooster = updateBoosterTuple(tupleBooster);
    BoosterTree.commit();

    tupleBooster.start();
    bdays = tupleBooster.rows();

    bdaysEntered = new Date[bdays];
    bBeamPulses     = new double[bdays];
    bprotons     = new double[bdays];
    bprotonsInj     = new double[bdays];

    i=0;
    while(tupleBooster.next()){
      bdaysEntered[i] = sdf.parse(tupleBooster.getString(colDate));
      // Read with getDouble because this tuple declares the column as double.
      bBeamPulses[i]     = tupleBooster.getDouble(colBeamPulses);
      bprotons[i]     = tupleBooster.getDouble(colProtons);
      bprotonsInj[i]     = tupleBooster.getDouble(colProtInj);
      i++;
    }


    }
    catch(Exception e1){
      e1.printStackTrace();
      System.out.println("Failure in upacking ituple, exiting");
      System.exit(0);
    }







   fillDesignArrays(whichYear);

  }

 //  FixedTargetPlots()

   /**
    * Appends one row per day after the last stored date, until the last row is dated today at
    * midnight. Each row is labelled with the end of its 24-hour window, so today's row holds
    * yesterday's data. Rows must already be in date order, because only the last row is inspected.
    */
   ITuple updateNumiTuple(ITuple tupleNuMI){
     int looper=0;
     int row = tupleNuMI.rows();
     tupleNuMI.start();
     tupleNuMI.next();
     System.out.println(tupleNuMI.getString(colDate));
     System.out.println("updateNumiTuple "+ row);

     Date lastDate = null;
     Date nextDate = null;
     Date today = null;

     Calendar calendar = null;

     // Moves to the last row to read the most recent stored date.
     tupleNuMI.setRow(row - 1);

     String lastDateStg = tupleNuMI.getString(colDate);

     try{
       lastDate = dFormat.parse(lastDateStg);
     }
     catch(Exception e){
       e.printStackTrace();
       // If the last date can't be parsed, the tuple is returned with no rows added.
       return tupleNuMI;
     }

     calendar = Calendar.getInstance();
     // Local midnight today; this Date constructor takes the year minus 1900.
     today = new Date(calendar.get(Calendar.YEAR)-1900,
                     calendar.get(Calendar.MONTH),
                     calendar.get(Calendar.DATE),
		     0,0);
    System.out.println("updateNumiTuple "+lastDate+ " "+today);
     while(lastDate.compareTo(today)<0){
       looper++;
       // Checked before fetching, so at most looperLimit days are added per call.
       if(looper > looperLimit){
            return tupleNuMI;
       }
System.out.println("compareTo = "+lastDate.compareTo(today) + " "+looper+ " "+lastDate+ " "+today);
        calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        // The Date constructor rolls an overflowing day into the next month. For example, Jan 31 +
        // 1 gives Feb 1.
        nextDate = new Date(calendar.get(Calendar.YEAR)-1900,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)+1,
   		     0,0);



         int nPulse=0;
         int nBeamPulse=0;
         int nLowPulse=0;
         double peakProton=0.;
         double totProt=0.;

         int numberLines=0;
         int row1 = 0;

	 double bestHour = 0.;


                   MyD44Variable nuMIVar = null;

          nuMIVar = new MyD44Variable();


     // now fill data

         double[] valueArray = null;
         long[] timeArray = null;


	 try{
           System.out.println("fetching Numi data E:TR101D "+lastDate + " "+nextDate+ " "+today);
           nuMIVar.fetchOnLineData(lastDate,nextDate,"E:TR101D","Clock");
           valueArray = nuMIVar.getAllValues(0);
           timeArray = nuMIVar.getAllTimes(0);
           numberLines = valueArray.length;
	   double dropThreshold = .1;
	   double lastValue = 0.;
	   double secondVal = 0.;
	   long lastTime = 0;
           for(int iRow = 0; iRow < numberLines; iRow++){
             nPulse++;
	     if(valueArray[iRow] > dropThreshold && valueArray[iRow] == lastValue){
		     secondVal = secondVal + valueArray[iRow];
		     row1++;
	     }
             // A reading counts as a beam pulse only if it exceeds 0.1 and its timestamp differs
             // from the last counted one, so repeated timestamps add protons once. A reading of
             // exactly 0.1 counts as neither beam nor low.
             if(valueArray[iRow] > dropThreshold && timeArray[iRow] != lastTime){
                totProt = totProt + valueArray[iRow];
                lastValue = valueArray[iRow];
    		lastTime = timeArray[iRow];
		nBeamPulse++;
                if(valueArray[iRow] > peakProton) peakProton = valueArray[iRow];
             }
              else if(valueArray[iRow] < dropThreshold){
                nLowPulse++;
              }
           }
     
           bestHour = calcBestHour(nuMIVar);


	   String stgDate = dFormat.format(nextDate);
           tupleNuMI.fill(colDate,stgDate);
           tupleNuMI.fill(colPulses,nPulse);
           tupleNuMI.fill(colBeamPulses,nBeamPulse);
           tupleNuMI.fill(colProtons,totProt);
           tupleNuMI.fill(colPeakIntensity,peakProton);
           tupleNuMI.fill(colBestHour,bestHour);
           tupleNuMI.addRow();
     
	 } // try
         catch(Exception e){
           e.printStackTrace();
	   System.out.println("Failure in getting data for "+lastDate);

                 String stgDate = dFormat.format(nextDate);
                 tupleNuMI.fill(colDate,stgDate);
                 tupleNuMI.fill(colPulses,0);
                 tupleNuMI.fill(colBeamPulses,0);
                 tupleNuMI.fill(colProtons,0.);
                 tupleNuMI.fill(colPeakIntensity,0.);
                 tupleNuMI.fill(colBestHour,0.);
                 tupleNuMI.addRow();
	 }
         // The day just filled becomes the start of the next fetch window.
         lastDate = nextDate;

    } // while

	      

    return tupleNuMI;

   }


   /**
    * Same back-fill as updateNumiTuple, for E:TOR875 without a bestHour column. It uses the data
    * source that matches the window's start date.
    */
   ITuple updateMBoonTuple(ITuple tupleMBoon){
     int looper = 0;
     int row = tupleMBoon.rows();
     tupleMBoon.start();
     tupleMBoon.next();
     // Moves to the last row, whose date is where back-filling resumes.
     tupleMBoon.setRow(row - 1);

     Date lastDate = null;
     Date nextDate = null;
     Date today = null;

     Calendar calendar = null;
     String lastDateStg = tupleMBoon.getString(colDate);

     try{
       lastDate = dFormat.parse(lastDateStg);
     }
     catch(Exception e){
       e.printStackTrace();
       return tupleMBoon;
     }

     calendar = Calendar.getInstance();
     today = new Date(calendar.get(Calendar.YEAR)-1900,
                     calendar.get(Calendar.MONTH),
                     calendar.get(Calendar.DATE),
		     0,0);

     while(lastDate.compareTo(today)<0){
       looper++;
       if(looper > looperLimit){
            return tupleMBoon;
       }
System.out.println("compareTo = "+lastDate.compareTo(today) + " "+looper+ " "+lastDate+ " "+today);
        calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        nextDate = new Date(calendar.get(Calendar.YEAR)-1900,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)+1,
   		     0,0);



         int nPulse=0;
         int nBeamPulse=0;
         int nLowPulse=0;
         double peakProton=0.;
         double totProt=0.;

         int numberLines=0;
         int row1 = 0;


                   MyD44Variable mBoonVar = null;

          mBoonVar = new MyD44Variable();


     // now fill data

         double[] valueArray = null;


	 try{
           System.out.println("fetching MiniBoone data E:TOR875 "+lastDate + " "+nextDate+ " "+today);
           // the data source for E:TOR875 changed over time
           Date bkOnCut  = new Date(115,9,15,10,00);
           Date backupCut  = new Date(115,9,21,23,00);
           if(lastDate.compareTo(bkOnCut)< 0 ) {
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","Backup","e,1d,e,0");
              System.out.println("backup e,1d,e,0");
           }
           else if(lastDate.compareTo(backupCut)<0){
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","BClk");
              System.out.println("bclk");
	   }
           else{
              mBoonVar.fetchOnLineData(lastDate,nextDate,"E:TOR875","MBoon");
              System.out.println("MBoon");
	   }
           valueArray = mBoonVar.getAllValues(0);
           numberLines = valueArray.length;
	   double dropThreshold = .1;
	   double lastValue = 0.;
	   double secondVal = 0.;
	   System.out.println("updateMboon "+lastDate+ " "+numberLines);
           for(int iRow = 0; iRow < numberLines; iRow++){
             nPulse++;
	     if(valueArray[iRow] > dropThreshold && valueArray[iRow] == lastValue){
		     secondVal = secondVal + valueArray[iRow];
		     row1++;
	     }
             // Unlike NuMI, duplicates are detected by value rather than timestamp. A reading
             // equal to the previous counted value is skipped. For example, 2.0, 2.0, 3.0 gives
             // totProt 5.0 and nBeamPulse 2.
             if(valueArray[iRow] > dropThreshold && valueArray[iRow] != lastValue){
                totProt = totProt + valueArray[iRow];
                lastValue = valueArray[iRow];
		nBeamPulse++;
                if(valueArray[iRow] > peakProton) peakProton = valueArray[iRow];
             }
              else if(valueArray[iRow] < dropThreshold){
                nLowPulse++;
              }
           }
     
	    System.out.println("updateMboon "+row1 +" "+nBeamPulse+ " "+ totProt  );



	   String stgDate = dFormat.format(nextDate);
           tupleMBoon.fill(colDate,stgDate);
           tupleMBoon.fill(colPulses,nPulse);
           tupleMBoon.fill(colBeamPulses,nBeamPulse);
           tupleMBoon.fill(colProtons,totProt);
           tupleMBoon.fill(colPeakIntensity,peakProton);
           tupleMBoon.addRow();
	   System.out.println("updateMboon row added"+stgDate + " " + nBeamPulse + " "+totProt + " "+peakProton);
     
	 } // try
         catch(Exception e){
           e.printStackTrace();
	   System.out.println("Failure in getting data for "+lastDate);

                 String stgDate = dFormat.format(nextDate);
                 tupleMBoon.fill(colDate,stgDate);
                 tupleMBoon.fill(colPulses,0);
                 tupleMBoon.fill(colBeamPulses,0);
                 tupleMBoon.fill(colProtons,0.);
                 tupleMBoon.fill(colPeakIntensity,0.);
                 tupleMBoon.addRow();
	 }
         lastDate = nextDate;

    } // while

	      

    return tupleMBoon;

   }


    // Appends one row per day from the last stored date up to today, at most looperLimit days
    ITuple updateStackTuple(ITuple aTuple) {
	int limiter = 0;
		
	int len = aTuple.rows();
	aTuple.start();
	aTuple.next();
	// Move to the last row so the date read next is the most recently stored day; new days are
	// appended after it.
	aTuple.setRow(len-1);
	Date startDate = new Date();
		
	String dateString = aTuple.getString(colDate);
	try {
	    startDate = dFormat.parse(dateString);
	} catch (Exception e) {
	    e.printStackTrace();
	    // If the stored date cannot be parsed, nothing is appended and the tuple comes back
	    // unchanged.
	    return aTuple;
	}
		
	Calendar cal = Calendar.getInstance();
	// Midnight at the start of today. The loop stops there, so only whole past days are added,
	// never the partly elapsed current day.
	Date ninjaTerminationDate = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 0, 0);
	Date stopDate;
		
	while(startDate.compareTo(ninjaTerminationDate) < 0) {
	    limiter++;
	    // Caps each call at looperLimit days; a longer gap is filled over several calls.
	    if(limiter > looperLimit) break;
	    System.out.println("compareTo = " + startDate.compareTo(ninjaTerminationDate) + " " + limiter + " " + startDate + " " + ninjaTerminationDate);
	    Calendar stopCal = Calendar.getInstance();
	    stopCal.setTime(startDate);
	    // The Date constructor rolls an overflowing day forward, so Jan 31 plus one becomes Feb 1.
	    stopDate = new Date(stopCal.get(Calendar.YEAR) - 1900, stopCal.get(Calendar.MONTH), stopCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
	    MyD44Variable var = new MyD44Variable();
	    try {
		double inputFactor = 1.0;
		Date change1 = dFormat.parse("03/22/2018");
		Date change2 = dFormat.parse("04/03/2018");
		if(startDate.compareTo(change1) < 0) {
		    System.out.println("fetching Muon data M:Tor109 " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate,"M:TOR109", "Backup", "e,81,e,500");
		} else if(startDate.compareTo(change1) >= 0 && startDate.compareTo(change2) < 0) {
		    System.out.println("fetching Muon data M:Tor107 " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate, "M:TOR107", "Muon2", "e,F6,e,8");
		    // Readings in this window are multiplied by 1.6 wherever they feed the protons total
		    // and the repeat total.
		    inputFactor = 1.6;
		} else {
		    System.out.println("fetching Muon data D:G2POT[0] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate, "D:G2POT[0]", "Muon4", "e,93,e,100");
		}
		double[] vals = var.getAllValues(0);

		int len2 = vals.length;
		double threshold = 0.1;
		double lastVal = 0.;
		double repeatPot = 0.;
		int days = 0;
		double max = 0.;
		int above = 0;
		int below = 0;
		int repeat = 0;
		double calcPot = 0.0;

		Date CMCstartDate = dFormat.parse("08/21/2021");
		Date CMCstopDate = dFormat.parse("09/29/2021");
		for(int id = 0; id < len2; id++) {
		    days++;
		    // Days in this window are forced to zero, so every reading counts only toward below.
		    if(startDate.compareTo(CMCstartDate) >= 0 && startDate.compareTo(CMCstopDate) < 0) vals[id] = 0.0; 
		    if(vals[id] > threshold) {
			// Repeated equal readings go into repeatPot, not calcPot, so a held value is counted
			// once per change.
			if(vals[id] == lastVal) {
			    repeat++;
			    repeatPot += (vals[id] * inputFactor);
			}
		    }
		    if(vals[id] > threshold) {
			if(vals[id] != lastVal) {
			    if (vals[id] > max) max = vals[id] * inputFactor;
			    lastVal = vals[id];
			    calcPot += (vals[id] * inputFactor);
			    above++;
			}
		    } else if (vals[id] < threshold) {
			below++;
		    }
		}
		double bestHour = calcBestHour(var);
		String dateStringChange = dFormat.format(stopDate);
		// The row is labelled with stopDate, so the next call resumes from the day after the last
		// one filled.
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colPulses, days);
		aTuple.fill(colBeamPulses, above);
		aTuple.fill(colProtons, calcPot);
		aTuple.fill(colPeakIntensity, max*1.0);
		aTuple.fill(colBestHour, bestHour);
		aTuple.addRow();
		      
	    } catch(Exception e) {
		e.printStackTrace();
		System.out.println("Failure in getting data for " + startDate);
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colPulses, 0);
		aTuple.fill(colBeamPulses, 0);
		aTuple.fill(colProtons, 0.0);
		aTuple.fill(colPeakIntensity, 0.0);
		aTuple.fill(colBestHour, 0.0);
		aTuple.addRow();
	    }
	    startDate = stopDate;
	}
	return aTuple;
    }


    // Appends one row per day from the last stored date up to today, at most looperLimit days
    ITuple updateBoosterTuple(ITuple aTuple) {
	int limiter = 0;
		
	int len = aTuple.rows();
	aTuple.start();
	aTuple.next();
	aTuple.setRow(len-1);
	Date startDate = new Date();
		
	String dateString = aTuple.getString(colDate);
	try {
	    startDate = dFormat.parse(dateString);
	} catch (Exception e) {
	    e.printStackTrace();
	    return aTuple;
	}
		
	Calendar cal = Calendar.getInstance();
	Date ninjaTerminationDate = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 0, 0);
	Date stopDate;
		
	while(startDate.compareTo(ninjaTerminationDate) < 0) {
	    limiter++;
	    if(limiter > looperLimit) break;
	    System.out.println("compareTo = " + startDate.compareTo(ninjaTerminationDate) + " " + limiter + " " + startDate + " " + ninjaTerminationDate);
	    Calendar stopCal = Calendar.getInstance();
	    stopCal.setTime(startDate);
	    stopDate = new Date(stopCal.get(Calendar.YEAR) - 1900, stopCal.get(Calendar.MONTH), stopCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
	    MyD44Variable varpost = new MyD44Variable();
	    MyD44Variable var1in = new MyD44Variable();
	    MyD44Variable varsce = new MyD44Variable();
	    try {
		System.out.println("fetching Booster data B:LMCSUM[33] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		varpost.fetchOnLineData(startDate, stopDate, "B:LMCSUM[33]", "BLM");
		double[] valspost = varpost.getAllValues(0);
	    
		int len2 = valspost.length;
		double threshold = 0.1;
		double lastVal = 0.;
		int days = 0;
		int above = 0;
		double posCalcPot = 0.0;
		double in1CalcPot = 0.0;
		double sceCalcPot = 0.0;
		double max = 0.0;
		// Only readings above threshold that differ from the previous kept reading are summed.
		for(int id = 0; id < len2; id++) {
		    days++;
		    if(valspost[id] > threshold) {
			if(valspost[id] != lastVal) {
			    if (valspost[id] > max) max = valspost[id]; 
			    lastVal = valspost[id];
			    posCalcPot += valspost[id];
			}
		    }
		}

		System.out.println("fetching Booster data B:LMCSUM[39] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		var1in.fetchOnLineData(startDate, stopDate, "B:LMCSUM[39]", "BLM");
		double[] vals1in = var1in.getAllValues(0);
		len2 = vals1in.length;
		// lastVal and max are not reset and carry over from the B:LMCSUM[33] loop.
		for(int id = 0; id < len2; id++) {

		    if(vals1in[id] > threshold) {
			if(vals1in[id] != lastVal) {
			    if (vals1in[id] > max) max = vals1in[id]; 
			    lastVal = vals1in[id];
			    in1CalcPot += vals1in[id];
			}
		    }
		}
		System.out.println("fetching Booster data B:LMSCE[16] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		varsce.fetchOnLineData(startDate, stopDate, "B:LMSCE[16]", "BLM");
		double[] valssce = varsce.getAllValues(0);
		len2 = valssce.length;
		for(int id = 0; id < len2; id++) {
		    // Every B:LMSCE[16] reading is summed, with no threshold and no repeat check.
		    sceCalcPot += valssce[id];
		}
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		// colPulses and colPeakIntensity are not filled for Booster rows.
		aTuple.fill(colBeamPulses, sceCalcPot);
		aTuple.fill(colProtons, posCalcPot);
		aTuple.fill(colProtInj, in1CalcPot);
		aTuple.addRow();
		System.out.println(startDate + " " + stopDate + " BeamPulses " + sceCalcPot + " nProtonsInj " + in1CalcPot + " nProtons " + posCalcPot);
	    } catch(Exception e) {
		e.printStackTrace();
		System.out.println("Failure in getting data for " + startDate);
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colBeamPulses, 0);
		aTuple.fill(colProtons, 0.0);
		aTuple.fill(colProtInj, 0.0);
		aTuple.addRow();
	    }
	    startDate = stopDate;
	}
	return aTuple;
    }


		/**
		 * Creates Integrated Beam to the NuMI beamline plots.
		 *
		 * @param fileNames the names of the files to be created.
		 * @param fiscalYear index of the fiscal year, 0 being FY05.
		 * @param fullYear 1 to plot every design week, 2 to plot only the year's end value
		 *                 at the first and third-to-last week, otherwise only weeks before next week.
		 * @return 0 if all went well, < 0 if not
		 */
		public int createFY05IntegratedBeamToNuMIChart(String[] fileNames, int fiscalYear, int fullYear)
		{
			Date startDate, endDate;
			SimpleDateFormat dateAndTime = new SimpleDateFormat("MM/dd/yyyy");
			try
			{
				startDate = dateAndTime.parse("10/01/2004");
				endDate = dateAndTime.parse("10/01/2005");
				// Only indexes 1 to 19 change the range. Any other value keeps the FY05 dates, and
				// the same holds for the title and colour below.
				if(fiscalYear == 1)
				{
					startDate = dateAndTime.parse("10/01/2005");
					endDate = dateAndTime.parse("10/01/2006");
				}
				if(fiscalYear == 2)
				{
					startDate = dateAndTime.parse("10/01/2006");
					endDate = dateAndTime.parse("10/01/2007");
				}
				if(fiscalYear == 3)
				{
					startDate = dateAndTime.parse("10/01/2007");
					endDate = dateAndTime.parse("10/01/2008");
				}
				if(fiscalYear == 4)
				{
					startDate = dateAndTime.parse("10/01/2008");
					endDate = dateAndTime.parse("10/01/2009");
				}
				if(fiscalYear == 5)
				{
					startDate = dateAndTime.parse("10/01/2009");
					endDate = dateAndTime.parse("10/01/2010");
				}
				if(fiscalYear == 6)
				{
					startDate = dateAndTime.parse("10/01/2010");
					endDate = dateAndTime.parse("10/01/2011");
				}
				if(fiscalYear == 7)
				{
					startDate = dateAndTime.parse("10/01/2011");
					endDate = dateAndTime.parse("10/01/2012");
				}
				if(fiscalYear == 8)
				{
					startDate = dateAndTime.parse("10/01/2012");
					endDate = dateAndTime.parse("10/01/2013");
				}
				if(fiscalYear == 9)
				{
					startDate = dateAndTime.parse("10/01/2013");
					endDate = dateAndTime.parse("10/01/2014");
				}
				if(fiscalYear == 10)
				{
					startDate = dateAndTime.parse("10/01/2014");
					endDate = dateAndTime.parse("10/01/2015");
				}
				if(fiscalYear == 11)
				{
					startDate = dateAndTime.parse("10/01/2015");
					endDate = dateAndTime.parse("10/01/2016");
				}
				if(fiscalYear == 12)
				{
					startDate = dateAndTime.parse("10/01/2016");
					endDate = dateAndTime.parse("10/01/2017");
				}
				if(fiscalYear == 13)
				{
					startDate = dateAndTime.parse("10/01/2017");
					endDate = dateAndTime.parse("10/01/2018");
				}
				if(fiscalYear == 14)
				{
					startDate = dateAndTime.parse("10/01/2018");
					endDate = dateAndTime.parse("10/01/2019");
				}
				if(fiscalYear == 15)
				{
					startDate = dateAndTime.parse("10/01/2019");
					endDate = dateAndTime.parse("10/01/2020");
				}
				if(fiscalYear == 16)
				{
					startDate = dateAndTime.parse("10/01/2020");
					endDate = dateAndTime.parse("10/01/2021");
				}
				if(fiscalYear == 17)
				{
					startDate = dateAndTime.parse("10/01/2021");
					endDate = dateAndTime.parse("10/01/2022");
				}
				if(fiscalYear == 18)
				{
					startDate = dateAndTime.parse("10/01/2022");
					endDate = dateAndTime.parse("10/01/2023");
				}
				if(fiscalYear == 19)
				{
					startDate = dateAndTime.parse("10/01/2023");
					endDate = dateAndTime.parse("10/01/2024");
				}
			}
			catch (Exception e)
			{
				// A parse failure returns before any series or file is made.
				e.printStackTrace();
				return(-1);
			}

			TimeSeries integratedProtons = new TimeSeries("Fiscal Year 05 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 1)
				integratedProtons = new TimeSeries("Fiscal Year 06 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 2)
				integratedProtons = new TimeSeries("Fiscal Year 07 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 3)
				integratedProtons = new TimeSeries("Fiscal Year 08 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 4)
				integratedProtons = new TimeSeries("Fiscal Year 09 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 5)
				integratedProtons = new TimeSeries("Fiscal Year 10 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 6)
				integratedProtons = new TimeSeries("Fiscal Year 11 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 7)
				integratedProtons = new TimeSeries("Fiscal Year 12 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 8)
				integratedProtons = new TimeSeries("Fiscal Year 13 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 9)
				integratedProtons = new TimeSeries("Fiscal Year 14 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 10)
				integratedProtons = new TimeSeries("Fiscal Year 15 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 11)
				integratedProtons = new TimeSeries("Fiscal Year 16 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 12)
				integratedProtons = new TimeSeries("Fiscal Year 17 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 13)
				integratedProtons = new TimeSeries("Fiscal Year 18 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 14)
				integratedProtons = new TimeSeries("Fiscal Year 19 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 15)
				integratedProtons = new TimeSeries("Fiscal Year 20 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 16)
				integratedProtons = new TimeSeries("Fiscal Year 21 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 17)
				integratedProtons = new TimeSeries("Fiscal Year 22 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 18)
				integratedProtons = new TimeSeries("Fiscal Year 23 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 19)
				integratedProtons = new TimeSeries("Fiscal Year 24 Integrated Beam to NuMI", Second.class);


			// Integrate all the seconds worth of data by summing the protons
			double totalProtons = 0;

			// nDays must not exceed the length of daysEntered or protons, which are read as
			// parallel arrays.
			for (int i = 1; i < nDays; i++) 
			{
				// Only entries with startDate <= date < endDate are summed, so a reading stamped
				// exactly 10/01 at midnight counts toward the new fiscal year. The total runs in
				// array order, so the curve only climbs steadily if daysEntered is sorted.
				if (daysEntered[i].compareTo(startDate) >=0 && daysEntered[i].compareTo(endDate) < 0) 
				{
					totalProtons += protons[i];
					try 
					{
						// TimeSeries.add throws if this second already holds a point. The catch
						// then drops only the point; its protons stay in totalProtons and show up
						// in every later point.
						integratedProtons.add(new Second(daysEntered[i]),
								      totalProtons/1.e6);
					}
					catch (Exception e)
					{
							e.printStackTrace();
					}
				}
			}


			// This is always 53, the column count the week arrays are built with.
			int nWeeks = baseIntWeekProt[fiscalYear].length;
			TimeSeries designIntegrated = new TimeSeries("Design", Second.class);
			TimeSeries baseIntegrated = new TimeSeries("Base", Second.class);

			for (int i = 0; i < nWeeks; i++) 
			{
				System.out.println(designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][i]+" "+i+" "+nWeeks);
				try 
				{
					// A two-digit year is placed in the 100-year window around when this formatter
					// is created. A null or malformed entry throws here, and only that week is
					// skipped.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
					Date daysIWant = sdf.parse(designDate[fiscalYear][i]);

					System.out.println("Design: "+daysIWant+" "+designDate[fiscalYear][i]);

					// This is wall-clock time, so the same data plots differently depending on the
					// day the method runs.
					Date thisWeek = new Date();
					// 604800000 ms = 7 * 24 * 3600 * 1000, one week, so weeks dated up to seven
					// days ahead are still drawn.
					Date nextWeek = new Date(thisWeek.getTime()+604800000L);
					if (fullYear == 2) 
					{
						// With nWeeks = 53 this draws weeks 0 and 50. Both take column 51's value,
						// which gives a level line at the year-end figure.
						if(i == 0 || i==(nWeeks-3))
						{
							System.out.println("full year == 2 "+designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][51]);
							// If this add throws, for example on a repeated design date, the base
							// point for the same week is skipped too.
							designIntegrated.add(new Second(daysIWant),desIntWeekProt[fiscalYear][51] / 1.e6);
							baseIntegrated.add(new Second(daysIWant),baseIntWeekProt[fiscalYear][51] / 1.e6);
						}
					}
					else 
					{
						// fullYear 1 draws all 53 weeks. Any value other than 1 or 2 stops at next
						// week.
						if((daysIWant.compareTo(nextWeek) < 0)||(fullYear==1)) { 
							System.out.println("FYnn Time "+designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][i]);
							designIntegrated.add(new Second(daysIWant),desIntWeekProt[fiscalYear][i] / 1.e6);
							baseIntegrated.add(new Second(daysIWant),baseIntWeekProt[fiscalYear][i] / 1.e6);
						}
					}
				} 
				catch (Exception e) 
				{e.printStackTrace();
				}
			}

			// A data set
			TimeSeriesCollection dataset = new TimeSeriesCollection(
					integratedProtons);

			// Series order sets the colours below: design is series 0 (red) and base is series 1
			// (blue).
			TimeSeriesCollection dataset2 = new TimeSeriesCollection(designIntegrated);
			dataset2.addSeries(baseIntegrated);
		

			// Axes
			DateAxis dateAxis;
				// The single-space label leaves the date axis without a visible title.
				dateAxis = new DateAxis(" ");
			NumberAxis rangeAxis = new NumberAxis(
					"Integrated Protons (1e18)");

			// Make plots
			XYPlot plot = new XYPlot(dataset, dateAxis, rangeAxis, null);
			// Dataset 0 is drawn as shapes only, one mark per entered day, with no connecting
			// line.
			plot.setRenderer(new StandardXYItemRenderer(
					StandardXYItemRenderer.SHAPES,
					new StandardXYToolTipGenerator()));

			XYItemRenderer r2 = new StandardXYItemRenderer(
				  StandardXYItemRenderer.LINES,
				  new StandardXYToolTipGenerator());

			// Change things on the plot

			plot.getRenderer().setSeriesPaint(0, Color.darkGray);
			// fiscalYear 0 keeps dark gray and 1 uses magenta. From 2 onward the fyNN colour is
			// used, where NN is the index plus 5.
			if(fiscalYear == 1)		plot.getRenderer().setSeriesPaint(0, Color.magenta);
			if(fiscalYear == 2)		plot.getRenderer().setSeriesPaint(0, fy07color);
			if(fiscalYear == 3)		plot.getRenderer().setSeriesPaint(0, fy08color);
			if(fiscalYear == 4)		plot.getRenderer().setSeriesPaint(0, fy09color);
			if(fiscalYear == 5)		plot.getRenderer().setSeriesPaint(0, fy10color);
			if(fiscalYear == 6)		plot.getRenderer().setSeriesPaint(0, fy11color);
			if(fiscalYear == 7)		plot.getRenderer().setSeriesPaint(0, fy12color);
			if(fiscalYear == 8)		plot.getRenderer().setSeriesPaint(0, fy13color);
			if(fiscalYear == 9)		plot.getRenderer().setSeriesPaint(0, fy14color);
			if(fiscalYear == 10)	plot.getRenderer().setSeriesPaint(0, fy15color);
			if(fiscalYear == 11)	plot.getRenderer().setSeriesPaint(0, fy16color);
			if(fiscalYear == 12)	plot.getRenderer().setSeriesPaint(0, fy17color);
			if(fiscalYear == 13)	plot.getRenderer().setSeriesPaint(0, fy18color);
			if(fiscalYear == 14)	plot.getRenderer().setSeriesPaint(0, fy19color);
			if(fiscalYear == 15)	plot.getRenderer().setSeriesPaint(0, fy20color);
			if(fiscalYear == 16)	plot.getRenderer().setSeriesPaint(0, fy21color);
			if(fiscalYear == 17)	plot.getRenderer().setSeriesPaint(0, fy22color);
			if(fiscalYear == 18)	plot.getRenderer().setSeriesPaint(0, fy23color);
			if(fiscalYear == 19)	plot.getRenderer().setSeriesPaint(0, fy24color);

			r2.setSeriesPaint(0, Color.red);
			r2.setSeriesPaint(1, Color.blue);
		
			// The design and base curves share the date and range axes with the measured points,
			// but they use the line renderer.
			plot.setDataset(1,dataset2);
			plot.setRenderer(1,r2);

			// Construct chart
			JFreeChart chart = new JFreeChart(
				  "FY05 Integrated Beam to NuMI",
				  JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The title is chosen separately from the series name above, so both must be kept in
			// step when a year is added.
			if(fiscalYear == 1)		chart = new JFreeChart(
				  				"FY06 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 2)		chart = new JFreeChart(
				  				"FY07 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 3)		chart = new JFreeChart(
				  				"FY08 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 4)		chart = new JFreeChart(
				  				"FY09 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 5)		chart = new JFreeChart(
				  				"FY10 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 6)		chart = new JFreeChart(
				  				"FY11 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 7)		chart = new JFreeChart(
				  				"FY12 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 8)		chart = new JFreeChart(
				  				"FY13 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 9)		chart = new JFreeChart(
				  				"FY14 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 10)	chart = new JFreeChart(
				  				"FY15 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 11)	chart = new JFreeChart(
				  				"FY16 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 12)	chart = new JFreeChart(
				  				"FY17 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 13)	chart = new JFreeChart(
				  				"FY18 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 14)	chart = new JFreeChart(
				  				"FY19 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 15)	chart = new JFreeChart(
				  				"FY20 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 16)	chart = new JFreeChart(
				  				"FY21 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 17)	chart = new JFreeChart(
				  				"FY22 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 18)	chart = new JFreeChart(
				  				"FY23 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 19)	chart = new JFreeChart(
				  				"FY24 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			
			try 
			{
				// The same chart is written to every name. An empty array writes nothing and still
				// returns 0.
				for(int whichfile = 0; whichfile<fileNames.length;whichfile++)
				{
					File file = new File(fileNames[whichfile]);
					ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
				}
			} 
			catch (Exception e) {e.printStackTrace();return (-1);}
			// Points dropped by the inner catches do not change this result.
			return (0);
		}


	// Create an XY chart of days since the start of each fiscal year vs % 15Hz pulses with beam
	// rangeMode = 0, use default y axis range, rangeMode = 1, use range of 85-105%
	public int createYearlyFractionalPulsesChart(String[] fileNames, int rangeMode)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
		
		XYSeries fy05Series = new XYSeries( "Fiscal Year 05" );
		XYSeries fy06Series = new XYSeries( "Fiscal Year 06" );
		XYSeries fy07Series = new XYSeries( "Fiscal Year 07" );
		XYSeries fy08Series = new XYSeries( "Fiscal Year 08" );
		XYSeries fy09Series = new XYSeries( "Fiscal Year 09" );
		XYSeries fy10Series = new XYSeries( "Fiscal Year 10" );
		XYSeries fy11Series = new XYSeries( "Fiscal Year 11" );
		XYSeries fy12Series = new XYSeries( "Fiscal Year 12" );
		XYSeries fy13Series = new XYSeries( "Fiscal Year 13" );
		XYSeries fy14Series = new XYSeries( "Fiscal Year 14" );
		XYSeries fy15Series = new XYSeries( "Fiscal Year 15" );
		XYSeries fy16Series = new XYSeries( "Fiscal Year 16" );
		XYSeries fy17Series = new XYSeries( "Fiscal Year 17" );
		XYSeries fy18Series = new XYSeries( "Fiscal Year 18" );
		XYSeries fy19Series = new XYSeries( "Fiscal Year 19" );
		XYSeries fy20Series = new XYSeries( "Fiscal Year 20" );
		XYSeries fy21Series = new XYSeries( "Fiscal Year 21" );
		XYSeries fy22Series = new XYSeries( "Fiscal Year 22" );
		XYSeries fy23Series = new XYSeries( "Fiscal Year 23" );
		XYSeries fy24Series = new XYSeries( "Fiscal Year 24" );
		XYSeries designSeries = new XYSeries( "Design" );
		XYSeries baseSeries = new XYSeries( "Base" );
		
		// populate each of the series
		double dayOffset = 0;
		double percent = 0;
		double days = 0;
		// The loop starts at 1, so entry 0 is never plotted for any year. An entry is added to
		// every year whose window contains it, so overlapping windows would plot it more than
		// once. With nDays of 1 or less every series stays empty, but the chart is still written.
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy05Start) >= 0	&&  daysEntered[i].compareTo(fy05Stop) < 0)
			{
				// Elapsed milliseconds divided by 86,400,000 gives fractional days. An entry 36
				// hours after fy05Start plots at x = 1.5.
				days = (daysEntered[i].getTime() - fy05Start.getTime())/(1000.*60.*60.*24.);	
				// Multiplying by 100. first makes the division floating point, so 14 beam pulses
				// out of 16 gives 87.5 rather than an integer 87. A zero pulse count gives
				// Infinity or NaN instead of throwing.
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					// A failed add is printed and only that entry is dropped. The remaining
					// entries and years are still processed.
					fy05Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			// This loop matches the FY05 loop but uses the FY06 window. Each copy must use its own
			// year's Start in both the range test and the subtraction, or points land in the wrong
			// year or at shifted x values.
			if (daysEntered[i].compareTo(fy06Start) >= 0	&&  daysEntered[i].compareTo(fy06Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy06Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy06Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy07Start) >= 0	&&  daysEntered[i].compareTo(fy07Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy07Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy07Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy08Start) >= 0	&&  daysEntered[i].compareTo(fy08Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy08Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy08Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy09Start) >= 0	&&  daysEntered[i].compareTo(fy09Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy09Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy09Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy10Start) >= 0	&&  daysEntered[i].compareTo(fy10Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy10Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy10Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy11Start) >= 0	&&  daysEntered[i].compareTo(fy11Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy11Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy11Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy12Start) >= 0	&&  daysEntered[i].compareTo(fy12Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy12Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy12Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy13Start) >= 0	&&  daysEntered[i].compareTo(fy13Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy13Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy13Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy14Start) >= 0	&&  daysEntered[i].compareTo(fy14Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy14Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy14Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy15Start) >= 0	&&  daysEntered[i].compareTo(fy15Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy15Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy15Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy16Start) >= 0	&&  daysEntered[i].compareTo(fy16Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy16Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy16Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy17Start) >= 0	&&  daysEntered[i].compareTo(fy17Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy17Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy17Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy18Start) >= 0	&&  daysEntered[i].compareTo(fy18Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy18Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy18Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy19Start) >= 0	&&  daysEntered[i].compareTo(fy19Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy19Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy19Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy20Start) >= 0	&&  daysEntered[i].compareTo(fy20Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy20Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy20Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy21Start) >= 0	&&  daysEntered[i].compareTo(fy21Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy21Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy21Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy22Start) >= 0	&&  daysEntered[i].compareTo(fy22Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy22Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy22Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy23Start) >= 0	&&  daysEntered[i].compareTo(fy23Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy23Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy23Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}
		
		dayOffset = 0;
		for (int i=1; i < nDays; i++)
		{
			if (daysEntered[i].compareTo(fy24Start) >= 0	&&  daysEntered[i].compareTo(fy24Stop) < 0)
			{
				days = (daysEntered[i].getTime() - fy24Start.getTime())/(1000.*60.*60.*24.);	
				percent = 100.*nBeamPulses[i]/nPulses[i];
				try
				{
					fy24Series.add(days, percent);//percent of 15 hz pulses with beam 
				}
				catch(Exception exc)
				{
					exc.printStackTrace();					
				}
			}
		}

		// populate a collection with all the fiscal year series, newest first
		XYSeriesCollection pulsesCollection = new XYSeriesCollection( fy24Series );
		
		// Series index follows insertion order: FY24 is 0 and FY05 is 19, and the legend lists
		// them in that order. Adding a year shifts every index, so the setSeriesPaint calls must
		// be renumbered along with it.
		pulsesCollection.addSeries( fy23Series );
		pulsesCollection.addSeries( fy22Series );
		pulsesCollection.addSeries( fy21Series );
		pulsesCollection.addSeries( fy20Series );
		pulsesCollection.addSeries( fy19Series );
		pulsesCollection.addSeries( fy18Series );
		pulsesCollection.addSeries( fy17Series );
		pulsesCollection.addSeries( fy16Series );
		pulsesCollection.addSeries( fy15Series );
		pulsesCollection.addSeries( fy14Series );
		pulsesCollection.addSeries( fy13Series );
		pulsesCollection.addSeries( fy12Series );
		pulsesCollection.addSeries( fy11Series );
		pulsesCollection.addSeries( fy10Series );
		pulsesCollection.addSeries( fy09Series );
		pulsesCollection.addSeries( fy08Series );
		pulsesCollection.addSeries( fy07Series );
		pulsesCollection.addSeries( fy06Series );
		pulsesCollection.addSeries( fy05Series );
		
		
		// Create a X and Y axis 
		NumberAxis xAxis = new NumberAxis("Days Since October 1st");
		NumberAxis yAxis = new NumberAxis("% Pulses with beam");

		// Plot the series on the axis using a standard XY item renderer with tooltips
		XYPlot plot1 = new XYPlot(pulsesCollection, xAxis, yAxis, null);

		//setup tooltips, shapes only
		plot1.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));
		
		// colors for the series
		plot1.getRenderer().setSeriesPaint(19, Color.darkGray);		
		// Index 18 is FY06 and index 19, set just above, is FY05.
		plot1.getRenderer().setSeriesPaint(18, Color.magenta);
		plot1.getRenderer().setSeriesPaint(17, fy07color);
		plot1.getRenderer().setSeriesPaint(16, fy08color);
		plot1.getRenderer().setSeriesPaint(15, fy09color);	
		plot1.getRenderer().setSeriesPaint(14, fy10color);
		plot1.getRenderer().setSeriesPaint(13, fy11color);
		plot1.getRenderer().setSeriesPaint(12, fy12color);
		plot1.getRenderer().setSeriesPaint(11, fy13color);
		plot1.getRenderer().setSeriesPaint(10, fy14color);
		plot1.getRenderer().setSeriesPaint(9, fy15color);
		plot1.getRenderer().setSeriesPaint(8, fy16color);
		plot1.getRenderer().setSeriesPaint(7, fy17color);
		plot1.getRenderer().setSeriesPaint(6, fy18color);
		plot1.getRenderer().setSeriesPaint(5, fy19color);
		plot1.getRenderer().setSeriesPaint(4, fy20color);
		plot1.getRenderer().setSeriesPaint(3, fy21color);
		plot1.getRenderer().setSeriesPaint(2, fy22color);
		plot1.getRenderer().setSeriesPaint(1, fy23color);
		// Index 0 is the newest year, FY24, because it seeded the collection.
		plot1.getRenderer().setSeriesPaint(0, fy24color);

		
		// fixed y axis range of 85-105%
		if(rangeMode == 1)
		{
			// Any rangeMode other than 1 keeps the automatic range. In this mode, points below 85%
			// or above 105% fall outside the visible plot.
			yAxis.setLowerBound(85);
			yAxis.setUpperBound(105);
		}	


		// Create the chart with the plot and a legend
		JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot1, true);
			
		
		try			
		{					 
			
			// The same chart is written to every name as a 600 by 400 PNG. An empty array writes
			// nothing and still returns 0.
			for(int i = 0; i < fileNames.length; i++)
			{
				File file1 = new File( fileNames[i]);
				// The try-with-resources block closes each stream even when writing the PNG
				// throws.
				try (FileOutputStream out = new FileOutputStream(file1))
				{
					ChartUtilities.writeChartAsPNG( out, chart, 600, 400 );
				}
			}
			
		}
		catch( Exception exc )
		{
			// The first failure ends the loop. Files already written stay on disk, later names are
			// not written, and the caller gets -1.
			exc.printStackTrace();
			return -1;
		}	
		// 0 means every requested file was written.
		return 0;
	}


	/**
	 * function to plot the percentage of pulses with beam per day, one series per fiscal year
	 * @param imageFilePaths File paths to save the images in.
	 * @param boundsMode 0 = automatically set top/bottom. 1 = Set top/bottom between 85 and 105
	 * @return 0 for success, -1 for failure.
	 */
    public int createFractionalPulsesChart(String []imageFilePaths, int boundsMode){
    	SimpleDateFormat shortDay = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat shortDayYear = new SimpleDateFormat("MM/dd/yy");

    	// Each series is keyed by Second, so two entries with the same timestamp collide in one
    	// series. The series name is the legend label.
    	TimeSeries fy05Series = new TimeSeries("Fiscal Year 05",Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06",Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07",Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08",Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09",Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10",Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11",Second.class);
        TimeSeries fy12Series = new TimeSeries("Fiscal Year 12",Second.class);
        TimeSeries fy13Series = new TimeSeries("Fiscal Year 13",Second.class);
        TimeSeries fy14Series = new TimeSeries("Fiscal Year 14",Second.class);
        TimeSeries fy15Series = new TimeSeries("Fiscal Year 15",Second.class);
        TimeSeries fy16Series = new TimeSeries("Fiscal Year 16",Second.class);
        TimeSeries fy17Series = new TimeSeries("Fiscal Year 17",Second.class);
        TimeSeries fy18Series = new TimeSeries("Fiscal Year 18",Second.class);
        TimeSeries fy19Series = new TimeSeries("Fiscal Year 19",Second.class);
        TimeSeries fy20Series = new TimeSeries("Fiscal Year 20",Second.class);
        TimeSeries fy21Series = new TimeSeries("Fiscal Year 21",Second.class);
        TimeSeries fy22Series = new TimeSeries("Fiscal Year 22",Second.class);
        TimeSeries fy23Series = new TimeSeries("Fiscal Year 23",Second.class);
        TimeSeries fy24Series = new TimeSeries("Fiscal Year 24",Second.class);

        
        double fy04Total = 0;
        // Every fiscal-year loop scans the whole array, so the cost is 20 passes over nDays
        // entries.
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0){
    			// Floating-point division does not throw. Zero pulses gives NaN, or Infinity when
    			// there were beam pulses. For example, 450 beam pulses out of 500 gives 90.0.
    			double fy05Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			// JFreeChart rejects a second value for a period already in the series. The
	    			// catch prints the trace, drops only that point and lets the loop go on.
	    			fy05Series.add(new Second(daysEntered[i]), fy05Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy05Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0){
    			double fy06Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy06Series.add(new Second(daysEntered[i]), fy06Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
                
        double fy06Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0){
    			double fy07Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy07Series.add(new Second(daysEntered[i]), fy07Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy07Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0){
    			double fy08Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy08Series.add(new Second(daysEntered[i]), fy08Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy08Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0){
    			double fy09Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy09Series.add(new Second(daysEntered[i]), fy09Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy09Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0){
    			double fy10Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy10Series.add(new Second(daysEntered[i]), fy10Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
    
        double fy10Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0){
    			double fy11Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy11Series.add(new Second(daysEntered[i]), fy11Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy11Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0){
    			double fy12Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy12Series.add(new Second(daysEntered[i]), fy12Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy12Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0){
    			double fy13Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy13Series.add(new Second(daysEntered[i]), fy13Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
    
        double fy13Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0){
    			double fy14Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy14Series.add(new Second(daysEntered[i]), fy14Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy14Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0){
    			double fy15Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy15Series.add(new Second(daysEntered[i]), fy15Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy15Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0){
    			double fy16Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy16Series.add(new Second(daysEntered[i]), fy16Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy16Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0){
    			double fy17Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy17Series.add(new Second(daysEntered[i]), fy17Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy17Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0){
    			double fy18Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy18Series.add(new Second(daysEntered[i]), fy18Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy18Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0){
    			double fy19Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy19Series.add(new Second(daysEntered[i]), fy19Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy19Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0){
    			double fy20Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy20Series.add(new Second(daysEntered[i]), fy20Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy20Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0){
    			double fy21Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy21Series.add(new Second(daysEntered[i]), fy21Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy21Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0){
    			double fy22Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy22Series.add(new Second(daysEntered[i]), fy22Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy22Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0){
    			double fy23Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy23Series.add(new Second(daysEntered[i]), fy23Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy23Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy24Start) >= 0 && daysEntered[i].compareTo(fy24Stop) < 0){
    			double fy24Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy24Series.add(new Second(daysEntered[i]), fy24Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
              
        
        //Add the series from the newest fiscal year to the oldest
        TimeSeriesCollection collection = new TimeSeriesCollection(fy24Series);
        collection.addSeries(fy23Series);
        collection.addSeries(fy22Series);
        collection.addSeries(fy21Series);
        collection.addSeries(fy20Series);
        collection.addSeries(fy19Series);
        collection.addSeries(fy18Series);
        collection.addSeries(fy17Series);
        collection.addSeries(fy16Series);
        collection.addSeries(fy15Series);
        collection.addSeries(fy14Series);
        collection.addSeries(fy13Series);
        collection.addSeries(fy12Series);
        collection.addSeries(fy11Series);
        collection.addSeries(fy10Series);
        collection.addSeries(fy09Series);
        collection.addSeries(fy08Series);
        collection.addSeries(fy07Series);
        collection.addSeries(fy06Series);
        collection.addSeries(fy05Series);

        DateAxis dateAxis = new DateAxis();
        NumberAxis verticalAxis = new NumberAxis("% Pulses with beam");
        XYPlot plot = new XYPlot(collection, dateAxis , verticalAxis, null);
        // SHAPES draws points without connecting lines. The tool-tip generator matters only for
        // interactive display, not for the PNG.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));
        

        // Index 19 is fy05 and index 18 is fy06, following the newest-first order of the
        // collection. Adding or reordering a series shifts every index here.
        plot.getRenderer().setSeriesPaint (19,Color.darkGray);    
        plot.getRenderer().setSeriesPaint (18,Color.magenta);    
        plot.getRenderer().setSeriesPaint (17,fy07color);    
        plot.getRenderer().setSeriesPaint (16, fy08color);
        plot.getRenderer().setSeriesPaint (15, fy09color);
        plot.getRenderer().setSeriesPaint (14, fy10color);
        plot.getRenderer().setSeriesPaint (13, fy11color);
        plot.getRenderer().setSeriesPaint (12, fy12color);
        plot.getRenderer().setSeriesPaint (11, fy13color);
        plot.getRenderer().setSeriesPaint (10, fy14color); 
        plot.getRenderer().setSeriesPaint (9, fy15color); 
        plot.getRenderer().setSeriesPaint (8, fy16color); 
        plot.getRenderer().setSeriesPaint (7, fy17color); 
        plot.getRenderer().setSeriesPaint (6, fy18color); 
        plot.getRenderer().setSeriesPaint (5, fy19color); 
        plot.getRenderer().setSeriesPaint (4, fy20color); 
        plot.getRenderer().setSeriesPaint (3, fy21color); 
        plot.getRenderer().setSeriesPaint (2, fy22color); 
        plot.getRenderer().setSeriesPaint (1, fy23color); 
        plot.getRenderer().setSeriesPaint (0, fy24color); 
        
        if(boundsMode == 1){
        	// These fixed bounds clip any day below 85% or above 105% out of view, and NaN days
        	// are not drawn.
        	verticalAxis.setLowerBound(85);
        	verticalAxis.setUpperBound(105);
        }

            
        // The final true turns on the legend, which shows the "Fiscal Year NN" series names.
        JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", 
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);    
            
        //write the PNG to each file
        try{
        	// Every path receives the same 600x400 image. The first failure skips the remaining
        	// paths, while files already written stay in place.
        	for(int i = 0; i < imageFilePaths.length; i++){
	            File outputFile = new File(imageFilePaths[i]);
	            // Creates the file or truncates an existing one before writing.
	            FileOutputStream out = new FileOutputStream(outputFile);
	            try{
	            	ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
	            }finally{
	            	// Closing in finally releases the file handle even when PNG encoding throws.
	            	out.close();
	            }
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        	return -1;
        }
        
        return 0;
    }


    /**
     * Writes the same 600x400 PNG to every path in names. Returns 0 when all are written, or -1 at
     * the first failure, leaving later paths unwritten. An empty names array writes nothing and
     * returns 0.
     */
    public int createYearlyIntegratedBeamToNuMIChart(String names[])
    {
	SimpleDateFormat copDateFmt = new SimpleDateFormat("MM/dd/yyyy");
	SimpleDateFormat aDateFmt = new SimpleDateFormat("MM/dd/yy");

	XYSeries fy05Series = new XYSeries( "Fiscal Year 05" );
	XYSeries fy06Series = new XYSeries( "Fiscal Year 06" );
	XYSeries fy07Series = new XYSeries( "Fiscal Year 07" );
	XYSeries fy08Series = new XYSeries( "Fiscal Year 08" );
	XYSeries fy09Series = new XYSeries( "Fiscal Year 09" );
	XYSeries fy10Series = new XYSeries( "Fiscal Year 10" );
	XYSeries fy11Series = new XYSeries( "Fiscal Year 11" );
	XYSeries fy12Series = new XYSeries( "Fiscal Year 12" );
	XYSeries fy13Series = new XYSeries( "Fiscal Year 13" );
	XYSeries fy14Series = new XYSeries( "Fiscal Year 14" );
	XYSeries fy15Series = new XYSeries( "Fiscal Year 15" );
	XYSeries fy16Series = new XYSeries( "Fiscal Year 16" );
	XYSeries fy17Series = new XYSeries( "Fiscal Year 17" );
	XYSeries fy18Series = new XYSeries( "Fiscal Year 18" );
	XYSeries fy19Series = new XYSeries( "Fiscal Year 19" );
	XYSeries fy20Series = new XYSeries( "Fiscal Year 20" );
	XYSeries fy21Series = new XYSeries( "Fiscal Year 21" );
	XYSeries fy22Series = new XYSeries( "Fiscal Year 22" );
	XYSeries fy23Series = new XYSeries( "Fiscal Year 23" );
	XYSeries fy24Series = new XYSeries( "Fiscal Year 24" );
	XYSeries designSeries = new XYSeries( "Design" );
	XYSeries baseSeries = new XYSeries( "Base" );

	double fy05Total = 0.0;

	// The scan starts at index 1, so daysEntered[0] and protons[0] never enter any total. Every
	// fyNNStart/Stop must be set first: compareTo on a null date throws outside the try, and the
	// method throws rather than returning -1.
	for(int i=1; i < nDays; i++) {
	    // The window is half-open, [start, stop). A reading stamped exactly at stop belongs to the
	    // next year when that year starts on the same instant.
	    if((daysEntered[i].compareTo(this.fy05Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy05Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy05Start.getTime();
		// Milliseconds become fractional days. For example, 2 days and 12 hours after the start is
		// 216,000,000 ms / 86,400,000 = 2.5.
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		// The total is a running sum, so each point is the cumulative figure up to that reading.
		// It never falls as long as protons[] holds no negatives.
		fy05Total += protons[i];
		
		try {
		    // Dividing by 1e6 matches the axis label in 1e18 units only if protons[] holds units
		    // of 1e12. For example, a total of 2,500,000 plots as 2.5.
		    fy05Series.add(days , (fy05Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy06Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy06Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy06Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy06Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy06Total += protons[i];
		
		try {
		    fy06Series.add(days , (fy06Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy07Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy07Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy07Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy07Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy07Total += protons[i];
		
		try {
		    fy07Series.add(days , (fy07Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy08Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy08Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy08Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy08Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy08Total += protons[i];
		
		try {
		    fy08Series.add(days , (fy08Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy09Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy09Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy09Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy09Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy09Total += protons[i];
		
		try {
		    fy09Series.add(days , (fy09Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy10Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy10Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy10Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy10Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy10Total += protons[i];
		
		try {
		    fy10Series.add(days , (fy10Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}
	
	double fy11Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy11Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy11Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy11Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy11Total += protons[i];
		
		try {
		    fy11Series.add(days , (fy11Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy12Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy12Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy12Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy12Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy12Total += protons[i];
		
		try {
		    fy12Series.add(days , (fy12Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy13Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy13Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy13Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy13Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy13Total += protons[i];
		
		try {
		    fy13Series.add(days , (fy13Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy14Total = 0.0;
	
	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy14Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy14Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy14Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy14Total += protons[i];
		
		try {
		    fy14Series.add(days , (fy14Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy15Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy15Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy15Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy15Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy15Total += protons[i];
		
		try {
		    fy15Series.add(days , (fy15Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy16Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy16Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy16Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy16Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy16Total += protons[i];
		
		try {
		    fy16Series.add(days , (fy16Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy17Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy17Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy17Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy17Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy17Total += protons[i];
		
		try {
		    fy17Series.add(days , (fy17Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy18Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy18Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy18Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy18Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy18Total += protons[i];
		
		try {
		    fy18Series.add(days , (fy18Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy19Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy19Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy19Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy19Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy19Total += protons[i];
		
		try {
		    fy19Series.add(days , (fy19Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy20Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy20Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy20Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy20Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy20Total += protons[i];
		
		try {
		    fy20Series.add(days , (fy20Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy21Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy21Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy21Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy21Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy21Total += protons[i];
		
		try {
		    fy21Series.add(days , (fy21Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}


	double fy22Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy22Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy22Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy22Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy22Total += protons[i];
		
		try {
		    fy22Series.add(days , (fy22Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy23Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy23Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy23Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy23Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy23Total += protons[i];
		
		try {
		    fy23Series.add(days , (fy23Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	double fy24Total = 0.0;

	for(int i=1; i < nDays; i++) {
	    if((daysEntered[i].compareTo(this.fy24Start) >= 0) &&
	       (daysEntered[i].compareTo(this.fy24Stop) < 0))
	    {
		double rawDays=  daysEntered[i].getTime() - this.fy24Start.getTime();
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		fy24Total += protons[i];
		
		try {
		    fy24Series.add(days , (fy24Total/1.0e6));
		}
		catch (Exception intoNuMICorex) {
		    intoNuMICorex.printStackTrace();
		}
	    }
	}

	// Every row is allocated with 53 columns, so this is 53 whichever row is read.
	int howLongInWeeks = baseIntWeekProt[4].length;

	for(int i=0; i < howLongInWeeks; i++) {
	    try {

		// The two-digit year is resolved by SimpleDateFormat relative to the current date. A null
		// or unparsable entry throws, and the catch below skips only that week.
		Date designDateEntry = aDateFmt.parse(this.designDate[whichYear][i]);
		Date todaysDate = new Date();
		Date nextDate = new Date(todaysDate.getTime() + 604800000L);
		// Design weeks are placed on the same day scale as the FY24 series, counted from
		// fy24Start.
		double rawDays = (designDateEntry.getTime() - this.fy24Start.getTime());
		double days = rawDays / (24.0 * 60.0 * 60.0 * 1000.0);
		// Both curves are in the same 1e6-scaled units as the yearly series. For example, 4.0e6
		// plots as 4.0.
		designSeries.add(days, (desIntWeekProt[whichYear][i]/ 1.0e6));
		baseSeries.add(days, (baseIntWeekProt[whichYear][i] / 1.0e6));
	    }
	    catch(Exception hpex) {
		hpex.printStackTrace();
	    }
	}

	// The order of adding fixes the series indices: FY24 is 0 and FY05 is 19. The setSeriesPaint
	// calls below depend on this order, so adding or reordering years needs both lists changed
	// together.
	XYSeriesCollection intoNuMIXYDataset = new XYSeriesCollection( fy24Series );
	intoNuMIXYDataset.addSeries(fy23Series);
	intoNuMIXYDataset.addSeries(fy22Series);
	intoNuMIXYDataset.addSeries(fy21Series);
	intoNuMIXYDataset.addSeries(fy20Series);
	intoNuMIXYDataset.addSeries(fy19Series);
	intoNuMIXYDataset.addSeries(fy18Series);
	intoNuMIXYDataset.addSeries(fy17Series);
	intoNuMIXYDataset.addSeries(fy16Series);
	intoNuMIXYDataset.addSeries(fy15Series);
	intoNuMIXYDataset.addSeries(fy14Series);
	intoNuMIXYDataset.addSeries(fy13Series);
	intoNuMIXYDataset.addSeries(fy12Series);
	intoNuMIXYDataset.addSeries(fy11Series);
	intoNuMIXYDataset.addSeries(fy10Series);
	intoNuMIXYDataset.addSeries(fy09Series);
	intoNuMIXYDataset.addSeries(fy08Series);
	intoNuMIXYDataset.addSeries(fy07Series);
	intoNuMIXYDataset.addSeries(fy06Series);
	intoNuMIXYDataset.addSeries(fy05Series);

	// Index 0 of this dataset is Design and index 1 is Base; the red and blue paints below follow
	// that order.
	XYSeriesCollection designXYDataset = new XYSeriesCollection( designSeries);
	designXYDataset.addSeries(baseSeries);
	
	// Each series counts from its own fyNNStart, so this label holds only while every start date
	// is October 1st.
	NumberAxis xAxis = new NumberAxis("Days Since October 1st");
	NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");

	XYPlot xyPlot = new XYPlot(intoNuMIXYDataset, xAxis, yAxis, null);
	// Yearly data is drawn as shapes only, while the design dataset on renderer 1 is drawn as
	// lines.
	xyPlot.setRenderer( new StandardXYItemRenderer(
		       StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
	// Indices 19 and 18 are FY05 and FY06, the two years without a colour field.
	xyPlot.getRenderer().setSeriesPaint(19, Color.darkGray);
	xyPlot.getRenderer().setSeriesPaint(18, Color.magenta);
	xyPlot.getRenderer().setSeriesPaint(17, fy07color);
	xyPlot.getRenderer().setSeriesPaint(16, fy08color);
	xyPlot.getRenderer().setSeriesPaint(15, fy09color);
	xyPlot.getRenderer().setSeriesPaint(14, fy10color);
	xyPlot.getRenderer().setSeriesPaint(13, fy11color);
	xyPlot.getRenderer().setSeriesPaint(12, fy12color);
	xyPlot.getRenderer().setSeriesPaint(11, fy13color);
	xyPlot.getRenderer().setSeriesPaint(10, fy14color);
	xyPlot.getRenderer().setSeriesPaint(9, fy15color);
	xyPlot.getRenderer().setSeriesPaint(8, fy16color);
	xyPlot.getRenderer().setSeriesPaint(7, fy17color);
	xyPlot.getRenderer().setSeriesPaint(6, fy18color);
	xyPlot.getRenderer().setSeriesPaint(5, fy19color);
	xyPlot.getRenderer().setSeriesPaint(4, fy20color);
	xyPlot.getRenderer().setSeriesPaint(3, fy21color);
	xyPlot.getRenderer().setSeriesPaint(2, fy22color);
	xyPlot.getRenderer().setSeriesPaint(1, fy23color);
	xyPlot.getRenderer().setSeriesPaint(0, fy24color);

	XYItemRenderer xyItemRenderer2 = new StandardXYItemRenderer(
		       StandardXYItemRenderer.LINES,
		       new StandardXYToolTipGenerator() );
	xyItemRenderer2.setSeriesPaint(0, Color.red);
	xyItemRenderer2.setSeriesPaint(1, Color.blue);
	// The design/base dataset shares the plot's axes as dataset 1. It needs its own renderer at
	// the same index to get line drawing.
	xyPlot.setDataset(1, designXYDataset);
	xyPlot.setRenderer(1, xyItemRenderer2);
	
	JFreeChart chart = new JFreeChart("Integrated Beam to NuMI",
	   JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
	try {
	    // Every file receives the same chart. A failure on one name ends the loop at once through
	    // the catch.
	    for(int i=0; i < names.length; i++) {
		File intensityData  = new File(names[i]);
		ChartUtilities.writeChartAsPNG(
		    new FileOutputStream(intensityData), chart, 600 , 400);
	    }
	    return(0);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return(-1);
	}
    }

	
	/**
	 * Builds one chart of cumulative protons per fiscal year, with the design and base curves
	 * overlaid. Returns 0 when every path was written and -1 otherwise.
	 */
	public int createYearlyIntegratedBeamToMBoonChart(String[] chartPathname)
	{
		// Set up date time formatters
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");
		
			// Each series key appears as its legend label.
			XYSeries FY05Series = new XYSeries( "Fiscal Year 05");
			XYSeries FY06Series = new XYSeries("Fiscal Year 06"); 
			XYSeries FY07Series = new XYSeries("Fiscal Year 07");
			XYSeries FY08Series = new XYSeries("Fiscal Year 08");
			XYSeries FY09Series = new XYSeries("Fiscal Year 09");
			XYSeries FY10Series = new XYSeries("Fiscal Year 10");
			XYSeries FY11Series = new XYSeries("Fiscal Year 11");
			XYSeries FY12Series = new XYSeries("Fiscal Year 12");
			XYSeries FY13Series = new XYSeries("Fiscal Year 13");
			XYSeries FY14Series = new XYSeries("Fiscal Year 14");
			XYSeries FY15Series = new XYSeries("Fiscal Year 15");
			XYSeries FY16Series = new XYSeries("Fiscal Year 16");
			XYSeries FY17Series = new XYSeries("Fiscal Year 17");
			XYSeries FY18Series = new XYSeries("Fiscal Year 18");
			XYSeries FY19Series = new XYSeries("Fiscal Year 19");
			XYSeries FY20Series = new XYSeries("Fiscal Year 20");
			XYSeries FY21Series = new XYSeries("Fiscal Year 21");
			XYSeries FY22Series = new XYSeries("Fiscal Year 22");
			XYSeries FY23Series = new XYSeries("Fiscal Year 23");
			XYSeries FY24Series = new XYSeries("Fiscal Year 24");
			
			XYSeries DESSeries = new XYSeries("Design");
			XYSeries BasSeries = new XYSeries("Base");
			
			// FY2005 Loop to Get Values to fill Vector Series
			double pTot05 = 0;
			// Entries 1 to mBnDays-1 are read and index 0 never is. mBdaysEntered and mBprotons
			// must both hold at least mBnDays entries, and the dates must be ascending. The series
			// sorts points by x, but each y is a sum taken in array order.
			for (int i = 1; i < mBnDays; i++) {
				// The window is half-open: an entry equal to the start is included and one equal
				// to the stop is not. The same rule holds in every yearly loop.
				if(mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0){
					// x is the fractional number of days since the year's start, in milliseconds
					// divided by 86,400,000. A reading 36 hours after the start plots at 1.5.
					double day05 = (mBdaysEntered[i].getTime() - fy05Start.getTime()) / 86400000.0;
					// The running total counts only entries inside this year's window, so each
					// fiscal year starts again from zero. It is added before the point, so if the
					// add fails the total still includes that day.
					pTot05 += mBprotons[i];
					// A failed add only prints a stack trace, so the remaining days of this year
					// are still plotted.
					try{
						// The y value is the running total divided by 1,000,000. If mBprotons
						// holds units of 1e12, this matches the axis in units of 1e18. For
						// example, totals of 1,500,000 and 1,000,000 plot as 2.5.
						FY05Series.add(day05, pTot05/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// FY2006 Loop to Get Values to fill Vector Series
			double pTot06 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0){
					double day06 = (mBdaysEntered[i].getTime() - fy06Start.getTime()) / 86400000.0;
					pTot06 += mBprotons[i];
					try{
						FY06Series.add(day06, pTot06/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// FY2007 Loop to Get Values to fill Vector Series
			double pTot07 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0){
					double day07 = (mBdaysEntered[i].getTime() - fy07Start.getTime()) / 86400000.0;
					pTot07 += mBprotons[i];
					try{
						FY07Series.add(day07, pTot07/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}			
			// FY2008 Loop to Get Values to fill Vector Series
			double pTot08 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0){
					double day08 = (mBdaysEntered[i].getTime() - fy08Start.getTime()) / 86400000.0;
					pTot08 += mBprotons[i];
					try{
						FY08Series.add(day08, pTot08/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2009 Loop to Get Values to fill Vector Series
			double pTot09 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0){
					double day09 = (mBdaysEntered[i].getTime() - fy09Start.getTime()) / 86400000.0;
					pTot09 += mBprotons[i];
					try{
						FY09Series.add(day09, pTot09/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2010 Loop to Get Values to fill Vector Series
			double pTot10 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0){
					double day10 = (mBdaysEntered[i].getTime() - fy10Start.getTime()) / 86400000.0;
					pTot10 += mBprotons[i];
					try{
						FY10Series.add(day10, pTot10/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2011 Loop to Get Values to fill Vector Series
			double pTot11 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0){
					double day11 = (mBdaysEntered[i].getTime() - fy11Start.getTime()) / (86400000.0);
					pTot11 += mBprotons[i];
					try{
						FY11Series.add(day11, pTot11/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2012 Loop to Get Values to fill Vector Series
			double pTot12 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0){
					double day12 = (mBdaysEntered[i].getTime() - fy12Start.getTime()) / (86400000.0);
					pTot12 += mBprotons[i];
					try{
						FY12Series.add(day12, pTot12/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2013 Loop to Get Values to fill Vector Series
      double pTot13 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0){
          double day13 = (mBdaysEntered[i].getTime() - fy13Start.getTime()) / (86400000.0);
          pTot13 += mBprotons[i];
          try{
            FY13Series.add(day13, pTot13/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
        
      }
      // FY2014 Loop to Get Values to fill Vector Series
      double pTot14 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0){
          double day14 = (mBdaysEntered[i].getTime() - fy14Start.getTime()) / (86400000.0);
          pTot14 += mBprotons[i];
          try{
            FY14Series.add(day14, pTot14/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
        
      }
      // FY2015 Loop to Get Values to fill Vector Series
      double pTot15 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0){
          double day15 = (mBdaysEntered[i].getTime() - fy15Start.getTime()) / (86400000.0);
          pTot15 += mBprotons[i];
          try{
            FY15Series.add(day15, pTot15/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
      }
    // FY2016 Loop to Get Values to fill Vector Series
    double pTot16 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0){
        double day16 = (mBdaysEntered[i].getTime() - fy16Start.getTime()) / (86400000.0);
        pTot16 += mBprotons[i];
        try{
          FY16Series.add(day16, pTot16/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
   // FY2017 Loop to Get Values to fill Vector Series
    double pTot17 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0){
        double day17 = (mBdaysEntered[i].getTime() - fy17Start.getTime()) / (86400000.0);
        pTot17 += mBprotons[i];
        try{
          FY17Series.add(day17, pTot17/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
   // FY2018 Loop to Get Values to fill Vector Series
    double pTot18 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0){
        double day18 = (mBdaysEntered[i].getTime() - fy18Start.getTime()) / (86400000.0);
        pTot18 += mBprotons[i];
        try{
          FY18Series.add(day18, pTot18/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
       // FY2019 Loop to Get Values to fill Vector Series
    double pTot19 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0){
        double day19 = (mBdaysEntered[i].getTime() - fy19Start.getTime()) / (86400000.0);
        pTot19 += mBprotons[i];
        try{
          FY19Series.add(day19, pTot19/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }

          // FY2020 Loop to Get Values to fill Vector Series
    double pTot20 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0){
        double day20 = (mBdaysEntered[i].getTime() - fy20Start.getTime()) / (86400000.0);
        pTot20 += mBprotons[i];
        try{
          FY20Series.add(day20, pTot20/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
            // FY2021 Loop to Get Values to fill Vector Series
    double pTot21 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0){
        double day21 = (mBdaysEntered[i].getTime() - fy21Start.getTime()) / (86400000.0);
        pTot21 += mBprotons[i];
        try{
          FY21Series.add(day21, pTot21/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
              // FY2022 Loop to Get Values to fill Vector Series
    double pTot22 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0){
        double day22 = (mBdaysEntered[i].getTime() - fy22Start.getTime()) / (86400000.0);
        pTot22 += mBprotons[i];
        try{
          FY22Series.add(day22, pTot22/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
                  // FY2023 Loop to Get Values to fill Vector Series
    double pTot23 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0){
        double day23 = (mBdaysEntered[i].getTime() - fy23Start.getTime()) / (86400000.0);
        pTot23 += mBprotons[i];
        try{
          FY23Series.add(day23, pTot23/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
              // FY2024 Loop to Get Values to fill Vector Series
    double pTot24 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy24Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0){
        double day24 = (mBdaysEntered[i].getTime() - fy24Start.getTime()) / (86400000.0);
        pTot24 += mBprotons[i];
        try{
          FY24Series.add(day24, pTot24/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
				
			// Design Series plotting
			int size = mBbaseIntWeekProt[1].length;
	        // All 53 weekly columns of row whichYear are plotted. The size is taken from row 1,
	        // which has the same length as every other row.
	        for(int i=0; i < size; i++) 
	        { 
	        try{
	        	// The date is read as two-digit month/day/year. A null or unparsable entry throws,
	        	// the stack trace is printed, and that week is skipped for both the design and
	        	// base curves.
	        	Date sched = sdf2.parse(mBdesignDate[whichYear][i]);
	        	Date now = new Date();
	        	Date next = new Date(now.getTime()+(7*24*60*60*1000));
	        	
				double x;
					// The design and base x values are measured from fy24Start, so they line up
					// with the FY24 curve. A week dated 14 days after fy24Start plots at 14.0.
					x=(((sched.getTime()-fy24Start.getTime()) / (1000.0*60*60*24)));
	    		// Both curves share the same x and are scaled by 1,000,000 like the yearly totals.
	    		// If the design add throws, the base point for that week is skipped too.
	    		DESSeries.add(x, mBdesIntWeekProt[whichYear][i]/1000000);
	    		BasSeries.add(x, mBbaseIntWeekProt[whichYear][i]/1000000);
	    		}
	    		
	        	catch(Exception e){
	        		e.printStackTrace();
	        	}
	        };

			// Series Collection to be plotted
			XYSeriesCollection dataset = new XYSeriesCollection( FY24Series);
			dataset.addSeries( FY23Series);
			dataset.addSeries( FY22Series);
			dataset.addSeries( FY21Series);
			dataset.addSeries( FY20Series);
			dataset.addSeries( FY19Series);
			dataset.addSeries( FY18Series);
			dataset.addSeries( FY17Series);
			dataset.addSeries( FY16Series);
			dataset.addSeries( FY15Series);
			dataset.addSeries( FY14Series);
			dataset.addSeries( FY13Series);
			dataset.addSeries( FY12Series);
			dataset.addSeries( FY11Series);
			dataset.addSeries( FY10Series);
			dataset.addSeries( FY09Series);
			dataset.addSeries( FY08Series);
			dataset.addSeries( FY07Series);
			dataset.addSeries( FY06Series);
			dataset.addSeries( FY05Series);
			
			XYSeriesCollection dataset1 = new XYSeriesCollection( DESSeries); //Design
			dataset1.addSeries( BasSeries);
			
			// 1) create the axes
			// X-axis title
			NumberAxis topAxis = new NumberAxis( "Days Since October 1st");

			// Y axis title
			NumberAxis vertAxis = new NumberAxis("Integrated Protons (1e18)");
			
			// 2) renderers holding the series colors and tooltip generators
			XYItemRenderer rendererHist1= new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
			// The dataset holds FY24 first and FY05 last, so series index 0 is FY24 and index 19
			// is FY05. These paint indices follow that order: 17 is FY07, 18 (magenta) is FY06 and
			// 19 (dark gray) is FY05. Reordering the addSeries calls shifts every color.
			rendererHist1.setSeriesPaint(19, Color.darkGray);	
			rendererHist1.setSeriesPaint(18, Color.magenta);	
			rendererHist1.setSeriesPaint(17, fy07color);	
			rendererHist1.setSeriesPaint(16, fy08color);	
			rendererHist1.setSeriesPaint(15, fy09color);	
			rendererHist1.setSeriesPaint(14, fy10color);	
			rendererHist1.setSeriesPaint(13, fy11color);	
			rendererHist1.setSeriesPaint(12, fy12color);	
			rendererHist1.setSeriesPaint(11, fy13color);	
			rendererHist1.setSeriesPaint(10, fy14color);	
			rendererHist1.setSeriesPaint(9, fy15color);	
			rendererHist1.setSeriesPaint(8, fy16color);	
			rendererHist1.setSeriesPaint(7, fy17color);
			rendererHist1.setSeriesPaint(6, fy18color);		
			rendererHist1.setSeriesPaint(5, fy19color);
			rendererHist1.setSeriesPaint(4, fy20color);	
			rendererHist1.setSeriesPaint(3, fy21color);	
			rendererHist1.setSeriesPaint(2, fy22color);	
			rendererHist1.setSeriesPaint(1, fy23color);	
			rendererHist1.setSeriesPaint(0, fy24color);	
			
			// Design Renderer
			XYItemRenderer rendererHist2= new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
			// Index 0 is the design series and index 1 is the base series, matching the order
			// dataset1 was built in.
			rendererHist2.setSeriesPaint(0, Color.red);	// red for design
			rendererHist2.setSeriesPaint(1, Color.blue);	// blue for base

			// 3) the plot combining datasets, axes and renderers
			XYPlot plotJump = new XYPlot( dataset, topAxis, vertAxis, rendererHist1);
			// The design and base data form a second dataset on the same axes. It is drawn by its
			// own renderer, so its series indices start again at 0.
			plotJump.setDataset(1, dataset1); //MiniBoosterNeutrinoBeam Design Data
    		plotJump.setRenderer(1, rendererHist2);

			// The final argument turns on the legend, which lists the yearly, design and base
			// series by their keys.
			JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plotJump, true);
			
		// The same chart is written as a 600x400 PNG to every path. The first failure stops the
		// loop and returns -1, and files already written stay written. An empty array writes
		// nothing and returns 0. A null array fails inside the try and returns -1.
		try {
	        // Encoding all Charts To PNG's at pathname	        
	        for (int i=0; i<chartPathname.length; i++){
	        	File pre_file = new File(chartPathname[i]);
	        	
				FileOutputStream pre_fos = new FileOutputStream(pre_file);
				ChartUtilities.writeChartAsPNG(pre_fos, chart, 600, 400);
	        }
	        
	        return 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	
	}


	
	/**
	 * Returns 0 when every file in fileString is written, or -1 on the first failure. An empty
	 * array writes nothing and returns 0.
	 */
	public int createYearlyIntegratedBeamToPbarChart( 
			final String fileString[] ) {
		int ret=0;
		
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy");
		// format for parsing string date from input
		SimpleDateFormat sdfin = new SimpleDateFormat( "MM/dd/yy");

		// x-axis is days for each datum, y-axis is integrated protons 
		XYSeries dat05Series = new XYSeries( "Fiscal Year 05");
		XYSeries dat06Series = new XYSeries( "Fiscal Year 06");
		XYSeries dat07Series = new XYSeries( "Fiscal Year 07");
		XYSeries dat08Series = new XYSeries( "Fiscal Year 08");
		XYSeries dat09Series = new XYSeries( "Fiscal Year 09");
		XYSeries dat10Series = new XYSeries( "Fiscal Year 10");
		XYSeries dat11Series = new XYSeries( "Fiscal Year 11");
		// design
		XYSeries designSeries = new XYSeries( "Design");
		XYSeries baseSeries = new XYSeries( "Base");

		double runningProtons = 0.0;
		// Index 0 is never read, so scanning starts at 1. Each year rescans all sDays entries and
		// restarts its running total from zero.
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy05Start)<0 || sdaysEntered[i].compareTo(fy05Stop)>=0) {
				continue;
			}
			// Milliseconds divided by 86,400,000. An entry 10 days and 12 hours after the start
			// gives 10.5, and a daylight-saving shift can give values like 9.958.
			double days = 
				(sdaysEntered[i].getTime()-fy05Start.getTime())/(1000.0*60.0*60.0*24.0);
			// The total is cumulative within the year, so each point is the sum of all earlier
			// in-window entries plus this one.
			runningProtons += sprotons[i];
			// Dividing by 1e6 matches the axis unit of 1e18 only if sprotons holds units of 1e12.
			// If the add fails, only that point is lost; the running total still keeps it.
			try { dat05Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy06Start)<0 || sdaysEntered[i].compareTo(fy06Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy06Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat06Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy07Start)<0 || sdaysEntered[i].compareTo(fy07Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy07Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat07Series.add(days,runningProtons/1000000.0); 
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy08Start)<0 || sdaysEntered[i].compareTo(fy08Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy08Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat08Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy09Start)<0 || sdaysEntered[i].compareTo(fy09Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy09Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat09Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy10Start)<0 || sdaysEntered[i].compareTo(fy10Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy10Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat10Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy11Start)<0 || sdaysEntered[i].compareTo(fy11Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy11Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat11Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		// design
		int n = sbaseIntWeekProt[1].length;
		for (int i=0; i<n; i++) {
			// NOTE: offset before October 1st
			try {
				// "MM/dd/yy" resolves two-digit years relative to when sdfin was created. A null
				// or unparseable entry throws, and that week is skipped by the catch below.
				Date dn = sdfin.parse(sdesignDate[6][i]);
				Date dnow = new Date();
				Date dnext = new Date(dnow.getTime()+7*24*3600*1000);			
				// Design and base points are placed against fy11Start, so they line up with the
				// latest year's line. Dates before that start plot at negative days.
				double days = 
					(dn.getTime()-fy11Start.getTime())/(1000.0*60.0*60.0*24.0);
				designSeries.add(days,sdesIntWeekProt[6][i]/1000000.0);
				baseSeries.add(days,sbaseIntWeekProt[6][i]/1000000.0);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		
		// Series 0 is the latest year. The setSeriesPaint indices below depend on this exact
		// order.
		XYSeriesCollection allDat = new XYSeriesCollection( dat11Series);
		// order of additions determines that order of plotting
		// latest year at the bottom.
		allDat.addSeries( dat10Series );
		allDat.addSeries( dat09Series );
		allDat.addSeries( dat08Series );
		allDat.addSeries( dat07Series );
		allDat.addSeries( dat06Series );
		allDat.addSeries( dat05Series );

		XYSeriesCollection allEst = new XYSeriesCollection( designSeries);
		allEst.addSeries( baseSeries );


		// set up range and domain axis
		NumberAxis xAxis = new NumberAxis( "Days Since October 1st");
		NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)");		
		
		// render chart
		XYPlot plot = new XYPlot( allDat, xAxis, yAxis, null );
		XYItemRenderer xyLineRenderer = 
			new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
					new StandardXYToolTipGenerator());
		
		// order of paints must match order of series above
		// (reversed from above, latest year is plotted on bottom)
		plot.setRenderer(xyLineRenderer);
		// Index 6 is FY05 and index 0 is FY11. Reordering the addSeries calls recolours the lines.
		plot.getRenderer().setSeriesPaint(6,Color.darkGray);
		plot.getRenderer().setSeriesPaint(5,Color.magenta);
		plot.getRenderer().setSeriesPaint(4,fy07color);
		plot.getRenderer().setSeriesPaint(3,fy08color);
		plot.getRenderer().setSeriesPaint(2,fy09color);
		plot.getRenderer().setSeriesPaint(1,fy10color);
		plot.getRenderer().setSeriesPaint(0,fy11color);
		// The second renderer draws dataset 1 as markers only. Index 0 is Design (red) and index 1
		// is Base (blue), following the order in allEst.
		xyLineRenderer =
			 	new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
			 			new StandardXYToolTipGenerator());
		xyLineRenderer.setSeriesPaint(0,Color.red);
		xyLineRenderer.setSeriesPaint(1,Color.blue);
		plot.setDataset( 1, allEst );
		plot.setRenderer(1,xyLineRenderer);
		
		JFreeChart chart = new JFreeChart( "Integrated Beam to Pbar",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		// Every path receives the same 600x400 chart. The first exception stops the loop, and
		// files written before it stay on disk.
		try {
			for (int i=0; i<fileString.length; i++) {
				File outfile = new File( fileString[i] );
				ChartUtilities.writeChartAsPNG(
						new FileOutputStream(outfile), chart, 600, 400);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;		
	}


	/**
	 * Same layout as the Pbar chart, covering FY18 to FY24. Returns 0 on full success and -1 on
	 * the first write failure.
	 */
	public int createYearlyIntegratedBeamToMuonChart(
			final String fileString[] ) {
		int ret=0;
		
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy");
		// format for parsing string date from input
		SimpleDateFormat sdfin = new SimpleDateFormat( "MM/dd/yy");

		// x-axis is days for each datum, y-axis is integrated protons 
		XYSeries dat18Series = new XYSeries( "Fiscal Year 18");
		XYSeries dat19Series = new XYSeries( "Fiscal Year 19");
		XYSeries dat20Series = new XYSeries( "Fiscal Year 20");
		XYSeries dat21Series = new XYSeries( "Fiscal Year 21");
		XYSeries dat22Series = new XYSeries( "Fiscal Year 22");
		XYSeries dat23Series = new XYSeries( "Fiscal Year 23");
		XYSeries dat24Series = new XYSeries( "Fiscal Year 24");
		// design
		XYSeries designSeries = new XYSeries( "Design");
		XYSeries baseSeries = new XYSeries( "Base");

		double runningProtons = 0.0;
		// As in the Pbar chart: index 0 is skipped, the window is [start, stop), and the total
		// restarts at zero for each year.
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy18Start)<0 || sdaysEntered[i].compareTo(fy18Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy18Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat18Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy19Start)<0 || sdaysEntered[i].compareTo(fy19Stop)>=0) {
				continue;
			}
			double days = (sdaysEntered[i].getTime()-fy19Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat19Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy20Start)<0 || sdaysEntered[i].compareTo(fy20Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy20Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat20Series.add(days,runningProtons/1000000.0); 
			}
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy21Start)<0 || sdaysEntered[i].compareTo(fy21Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy21Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat21Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy22Start)<0 || sdaysEntered[i].compareTo(fy22Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy22Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat22Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy23Start)<0 || sdaysEntered[i].compareTo(fy23Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy23Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat23Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		
		runningProtons = 0.0;
		for (int i=1; i<sDays; i++) {
			// add only the data inside the fiscal year
			if (sdaysEntered[i].compareTo(fy24Start)<0 || sdaysEntered[i].compareTo(fy24Stop)>=0) {
				continue;
			}
			double days = 
				(sdaysEntered[i].getTime()-fy24Start.getTime())/(1000.0*60.0*60.0*24.0);
			runningProtons += sprotons[i];
			try { dat24Series.add(days,runningProtons/1000000.0); }
			catch (Exception e) { e.printStackTrace(); }
		}
		// design
		int n = sbaseIntWeekProt[1].length;
		for (int i=0; i<n; i++) {
			System.out.println(sdesignDate[13][i]+" "+sdesIntWeekProt[14][i]
			                                                              +" "+sdesIntWeekProt[17][i]);
			try {
				// NOTE: offset before October 1st
				Date dn = sdfin.parse(sdesignDate[18][i]);
				Date dnow = new Date();
				Date dnext = new Date(dnow.getTime()+7*24*3600*1000);			
				// Offsets are measured from fy24Start, the latest year plotted.
				double days = 
					(dn.getTime()-fy24Start.getTime())/(1000.0*60.0*60.0*24.0);
					designSeries.add(days,sdesIntWeekProt[18][i]/1000000.0);
					baseSeries.add(days,sbaseIntWeekProt[18][i]/1000000.0);
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}

		
		// Series 0 is FY24 and index 6 is FY18, matching the paint indices below.
		XYSeriesCollection allDat = new XYSeriesCollection( dat24Series);
		// order of additions determines that order of plotting
		// latest year at the bottom.
		allDat.addSeries( dat23Series );
		allDat.addSeries( dat22Series );
		allDat.addSeries( dat21Series );
		allDat.addSeries( dat20Series );
		allDat.addSeries( dat19Series );
		allDat.addSeries( dat18Series );

		XYSeriesCollection allEst = new XYSeriesCollection( designSeries);
		allEst.addSeries( baseSeries );


		// set up range and domain axis
		NumberAxis xAxis = new NumberAxis( "Days Since October 1st");
		NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)");		
		
		// render chart
		XYPlot plot = new XYPlot( allDat, xAxis, yAxis, null );
		XYItemRenderer xyLineRenderer = 
			new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
					new StandardXYToolTipGenerator());
		
		// order of paints must match order of series above
		// (reversed from above, latest year is plotted on bottom)
		plot.setRenderer(xyLineRenderer);
		plot.getRenderer().setSeriesPaint(6,fy18color);
		plot.getRenderer().setSeriesPaint(5,fy19color);
		plot.getRenderer().setSeriesPaint(4,fy20color);
		plot.getRenderer().setSeriesPaint(3,fy21color);
		plot.getRenderer().setSeriesPaint(2,fy22color);
		plot.getRenderer().setSeriesPaint(1,fy23color);
		plot.getRenderer().setSeriesPaint(0,fy24color);
		xyLineRenderer =
			 	new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
			 			new StandardXYToolTipGenerator());
		xyLineRenderer.setSeriesPaint(0,Color.red);
		xyLineRenderer.setSeriesPaint(1,Color.blue);
		plot.setDataset( 1, allEst );
		plot.setRenderer(1,xyLineRenderer);
		
		JFreeChart chart = new JFreeChart( "Integrated Beam to Muon",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true);

		// The first failing path stops the loop with -1. Files written earlier remain.
		try {
			for (int i=0; i<fileString.length; i++) {
				File outfile = new File( fileString[i] );
				ChartUtilities.writeChartAsPNG(
						new FileOutputStream(outfile), chart, 600, 400);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;		
	}


    /**
   * Creates a booster integrated beam chart per fiscal year.
   * 
   * @param fileNames
   *            a set of string fileNames for the newly created chart's png
   *            representation
   * @return 0 on success, -1 if writing a png failed
   */
  public int createYearlyIntegratedBeamToBoosterChart(String[] fileNames) {

    // Milliseconds per day, 24 * 60 * 60 * 1000 = 86,400,000. An entry 36 hours after the year's
    // start plots at day 1.5.
    final double msecInDay = 8.64E07;
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
    XYSeries fy05YearProt = new XYSeries("Fiscal Year 05");
    XYSeries fy06YearProt = new XYSeries("Fiscal Year 06");
    XYSeries fy07YearProt = new XYSeries("Fiscal Year 07");
    XYSeries fy08YearProt = new XYSeries("Fiscal Year 08");
    XYSeries fy09YearProt = new XYSeries("Fiscal Year 09");
    XYSeries fy10YearProt = new XYSeries("Fiscal Year 10");
    XYSeries fy11YearProt = new XYSeries("Fiscal Year 11");  
    XYSeries fy12YearProt = new XYSeries("Fiscal Year 12");  
    XYSeries fy13YearProt = new XYSeries("Fiscal Year 13");
    XYSeries fy14YearProt = new XYSeries("Fiscal Year 14");
    XYSeries fy15YearProt = new XYSeries("Fiscal Year 15");  
    XYSeries fy16YearProt = new XYSeries("Fiscal Year 16");
    XYSeries fy17YearProt = new XYSeries("Fiscal Year 17");
    XYSeries fy18YearProt = new XYSeries("Fiscal Year 18");
    XYSeries fy19YearProt = new XYSeries("Fiscal Year 19");
    XYSeries fy20YearProt = new XYSeries("Fiscal Year 20");
    XYSeries fy21YearProt = new XYSeries("Fiscal Year 21");
    XYSeries fy22YearProt = new XYSeries("Fiscal Year 22");
    XYSeries fy23YearProt = new XYSeries("Fiscal Year 23");
    XYSeries fy24YearProt = new XYSeries("Fiscal Year 24");  
    XYSeries design = new XYSeries("Design");
    XYSeries base = new XYSeries("Base");
    // totalProt through totalProt19 are the running sums for FY05 through FY24 in that order. They
    // are locals, so each call starts again from zero.
    double totalProt = (double) 0;
    double totalProt1 = (double) 0;
    double totalProt2 = (double) 0;
    double totalProt3 = (double) 0;
    double totalProt4 = (double) 0;
    double totalProt5 = (double) 0;
    double totalProt6 = (double) 0;
    double totalProt7 = (double) 0;
    double totalProt8 = (double) 0;
    double totalProt9 = (double) 0;
    double totalProt10 = (double) 0;
    double totalProt11 = (double) 0;
    double totalProt12 = (double) 0;
    double totalProt13 = (double) 0;
    double totalProt14 = (double) 0;
    double totalProt15 = (double) 0;
    double totalProt16 = (double) 0;
    double totalProt17 = (double) 0;
    double totalProt18 = (double) 0;
    double totalProt19 = (double) 0;
    // Entry 0 is never read, and bdaysEntered and bprotons must each hold at least bdays entries.
    // If bdays is 1 or less, every series stays empty.
    for (int index = 1; index < bdays; index++) {   		// FY05  
        // Each year covers a half-open interval: a date equal to that year's Stop is excluded
        // here. The Start and Stop fields must be set before this call, because comparing against
        // a null date throws.
        if ( bdaysEntered[index].compareTo(fy05Start) >= 0
        && bdaysEntered[index].compareTo(fy05Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy05Start.getTime()) / msecInDay;
        // The total is added before the point is plotted, so if add fails the point is lost but
        // its protons still count toward later points. Totals build up in array order, so the
        // curve only rises with x when entries are in date order.
        totalProt = totalProt + bprotons[index];
             try{
             	// Dividing by 1,000,000 scales the total for the 1e18 axis, so a running total of
             	// 2,500,000 plots as 2.5.
             	fy05YearProt.add(day,
          				  totalProt/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY06 
        if ( bdaysEntered[index].compareTo(fy06Start) >= 0
        && bdaysEntered[index].compareTo(fy06Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy06Start.getTime()) / msecInDay;
        totalProt1 = totalProt1 + bprotons[index];
             try{
             	fy06YearProt.add(day,
          				  totalProt1/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY07  
        if ( bdaysEntered[index].compareTo(fy07Start) >= 0
        && bdaysEntered[index].compareTo(fy07Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy07Start.getTime()) / msecInDay;
        totalProt2 = totalProt2 + bprotons[index];
             try{
             	fy07YearProt.add(day,
                                totalProt2/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY08 
        if ( bdaysEntered[index].compareTo(fy08Start) >= 0
        && bdaysEntered[index].compareTo(fy08Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy08Start.getTime()) / msecInDay;
        totalProt3 = totalProt3 + bprotons[index];
             try{
             	fy08YearProt.add(day,
          				  totalProt3/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             } 
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY09  
        if ( bdaysEntered[index].compareTo(fy09Start) >= 0
        && bdaysEntered[index].compareTo(fy09Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy09Start.getTime()) / msecInDay;
        totalProt4 = totalProt4 + bprotons[index];
             try{
             	fy09YearProt.add(day,
                                totalProt4/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY10  
        if ( bdaysEntered[index].compareTo(fy10Start) >= 0
        && bdaysEntered[index].compareTo(fy10Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy10Start.getTime()) / msecInDay;
        totalProt5 = totalProt5 + bprotons[index];
             try{
             	fy10YearProt.add(day,
          				  totalProt5/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             } 
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY11  
        if ( bdaysEntered[index].compareTo(fy11Start) >= 0
        && bdaysEntered[index].compareTo(fy11Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy11Start.getTime()) / msecInDay;
        totalProt6 = totalProt6 + bprotons[index];
             try{
             	fy11YearProt.add(day,
          				  totalProt6/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY12  
        if ( bdaysEntered[index].compareTo(fy12Start) >= 0
        && bdaysEntered[index].compareTo(fy12Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy12Start.getTime()) / msecInDay;
        totalProt7 = totalProt7 + bprotons[index];
             try{
             	fy12YearProt.add(day,
          				  totalProt7/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY13  
        if ( bdaysEntered[index].compareTo(fy13Start) >= 0
        && bdaysEntered[index].compareTo(fy13Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy13Start.getTime()) / msecInDay;
        totalProt8 = totalProt8 + bprotons[index];
             try{
             	fy13YearProt.add(day,
          				  totalProt8/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    
    for (int index = 1; index < bdays; index++) {			// FY14 
        if ( bdaysEntered[index].compareTo(fy14Start) >= 0
        && bdaysEntered[index].compareTo(fy14Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy14Start.getTime()) / msecInDay;
        totalProt9 = totalProt9 + bprotons[index];
             try{
             	fy14YearProt.add(day,
          				  totalProt9/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = 1; index < bdays; index++) {			// FY15  
        if ( bdaysEntered[index].compareTo(fy15Start) >= 0
        && bdaysEntered[index].compareTo(fy15Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy15Start.getTime()) / msecInDay;
        totalProt10 = totalProt10 + bprotons[index];
             try{
             	fy15YearProt.add(day,
          				  totalProt10/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY16  
        if ( bdaysEntered[index].compareTo(fy16Start) >= 0
        && bdaysEntered[index].compareTo(fy16Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy16Start.getTime()) / msecInDay;
        totalProt11 = totalProt11 + bprotons[index];
             try{
             	fy16YearProt.add(day,
          				  totalProt11/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY17  
        if ( bdaysEntered[index].compareTo(fy17Start) >= 0
        && bdaysEntered[index].compareTo(fy17Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy17Start.getTime()) / msecInDay;
        totalProt12 = totalProt12 + bprotons[index];
             try{
             	fy17YearProt.add(day,
                                totalProt12/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY18 
        if ( bdaysEntered[index].compareTo(fy18Start) >= 0
        && bdaysEntered[index].compareTo(fy18Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy18Start.getTime()) / msecInDay;
        totalProt13 = totalProt13 + bprotons[index];
             try{
             	fy18YearProt.add(day,
          				  totalProt13/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY19  
        if ( bdaysEntered[index].compareTo(fy19Start) >= 0
        && bdaysEntered[index].compareTo(fy19Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy19Start.getTime()) / msecInDay;
        totalProt14 = totalProt14 + bprotons[index];
             try{
             	fy19YearProt.add(day,
          				  totalProt14/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY20  
        if ( bdaysEntered[index].compareTo(fy20Start) >= 0
        && bdaysEntered[index].compareTo(fy20Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy20Start.getTime()) / msecInDay;
        totalProt15 = totalProt15 + bprotons[index];
             try{
             	fy20YearProt.add(day,
          				  totalProt15/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY21  
        if ( bdaysEntered[index].compareTo(fy21Start) >= 0
        && bdaysEntered[index].compareTo(fy21Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy21Start.getTime()) / msecInDay;
        totalProt16 = totalProt16 + bprotons[index];
             try{
             	fy21YearProt.add(day,
          				  totalProt16/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY22  
        if ( bdaysEntered[index].compareTo(fy22Start) >= 0
        && bdaysEntered[index].compareTo(fy22Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy22Start.getTime()) / msecInDay;
        totalProt17 = totalProt17 + bprotons[index];
             try{
             	fy22YearProt.add(day,
          				  totalProt17/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY23
        if ( bdaysEntered[index].compareTo(fy23Start) >= 0
        && bdaysEntered[index].compareTo(fy23Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy23Start.getTime()) / msecInDay;
        totalProt18 = totalProt18 + bprotons[index];
           try{
             	fy23YearProt.add(day,
          				  totalProt18/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        
        }
    }
    
    for (int index = 1; index < bdays; index++) {			// FY24  
        if ( bdaysEntered[index].compareTo(fy24Start) >= 0
        && bdaysEntered[index].compareTo(fy24Stop) < 0) {
        double day = (bdaysEntered[index].getTime()
        - fy24Start.getTime()) / msecInDay;
        totalProt19 = totalProt19 + bprotons[index];
             try{
             	fy24YearProt.add(day,
          				  totalProt19/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    // Every row of the weekly design arrays has 53 columns, so this loops over 53 weekly points
    // for the row chosen by whichYear.
    int twoyears = bbaseIntWeekProt[1].length;
    for(int index=0;index<twoyears-0;index++ ){
    try{
    	Date dateEarly = 
    		dateFormat2.parse(bdesignDate[whichYear][index]);
    	Date today = new Date();
    	final long msecInWeek = 
    		7 /* # of days in week */ * 24/* # of hours in day */ 
    		* 60/* # of minutes in hour */ * 60/* # of seconds in minute */
            * 1000/* # of milliseconds in seconds */;
        Date weekFromEarly = new Date(today.getTime() + msecInWeek);

        // Design and base x values are measured from fy24Start, so they line up with the FY24
        // series on the shared "days since" axis.
        double day = (dateEarly.getTime() - fy24Start.getTime()) 
        / msecInDay;
      	design.add(day,bdesIntWeekProt[whichYear][index]/1000000);
      	base.add(day,bbaseIntWeekProt[whichYear][index]/1000000);
    }catch(Exception e){
        	e.printStackTrace();
        }
   }
	
    // The first series added becomes index 0, so FY24 comes first in the legend and in the colour
    // indices below. Adding a new year in front shifts every index by one.
    XYSeriesCollection yearProt = new XYSeriesCollection(fy24YearProt ); 		
    yearProt.addSeries(fy23YearProt);
    yearProt.addSeries(fy22YearProt);
    yearProt.addSeries(fy21YearProt);
    yearProt.addSeries(fy20YearProt);
    yearProt.addSeries(fy19YearProt);
    yearProt.addSeries(fy18YearProt);
    yearProt.addSeries(fy17YearProt);   
    yearProt.addSeries(fy16YearProt);
    yearProt.addSeries(fy15YearProt);  
    yearProt.addSeries(fy14YearProt);
    yearProt.addSeries(fy13YearProt);
    yearProt.addSeries(fy12YearProt);  
    yearProt.addSeries(fy11YearProt);
    yearProt.addSeries(fy10YearProt);
    yearProt.addSeries(fy09YearProt);
    yearProt.addSeries(fy08YearProt);
    yearProt.addSeries(fy07YearProt);      
	yearProt.addSeries(fy06YearProt);
	yearProt.addSeries(fy05YearProt);     
	XYSeriesCollection designProt = new XYSeriesCollection(design); 
	designProt.addSeries(base);
    NumberAxis domainAxis = new NumberAxis("Days Since October 1st");
    NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
    // The renderer starts as null and is set on the next statement, so nothing is drawn with a
    // missing renderer.
    XYPlot plotNu = new XYPlot(yearProt, domainAxis, rangeAxis, null);

    plotNu.setRenderer(new StandardXYItemRenderer(
    StandardXYItemRenderer.SHAPES,
    new StandardXYToolTipGenerator()));
    // Series indices follow the order of the addSeries calls above: FY24 is index 0 and FY05 is
    // index 19. Reordering those calls changes which year gets which colour.
    plotNu.getRenderer().setSeriesPaint(19, Color.darkGray );
    plotNu.getRenderer().setSeriesPaint(18, Color.magenta );
    plotNu.getRenderer().setSeriesPaint(17, fy07color );
    plotNu.getRenderer().setSeriesPaint(16, fy08color );
    plotNu.getRenderer().setSeriesPaint(15, fy09color );
    plotNu.getRenderer().setSeriesPaint(14, fy10color );
    plotNu.getRenderer().setSeriesPaint(13, fy11color );
    plotNu.getRenderer().setSeriesPaint(12, fy12color );
    plotNu.getRenderer().setSeriesPaint(11, fy13color );
    plotNu.getRenderer().setSeriesPaint(10, fy14color );
    plotNu.getRenderer().setSeriesPaint(9, fy15color);
    plotNu.getRenderer().setSeriesPaint(8, fy16color);
    plotNu.getRenderer().setSeriesPaint(7, fy17color);
    plotNu.getRenderer().setSeriesPaint(6, fy18color);
    plotNu.getRenderer().setSeriesPaint(5, fy19color);
    plotNu.getRenderer().setSeriesPaint(4, fy20color);
    plotNu.getRenderer().setSeriesPaint(3, fy21color);
    plotNu.getRenderer().setSeriesPaint(2, fy22color);
    plotNu.getRenderer().setSeriesPaint(1, fy23color);
    plotNu.getRenderer().setSeriesPaint(0, fy24color);

    XYItemRenderer lineAndShapeRenderer2 = 
      new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
      new StandardXYToolTipGenerator());
    lineAndShapeRenderer2.setSeriesPaint(0, Color.red);
    lineAndShapeRenderer2.setSeriesPaint(1, Color.blue);   
    // A second dataset has its own series numbering starting at 0, so red is Design and blue is
    // Base. It is drawn with lines only, while the yearly data is drawn with shapes.
    plotNu.setDataset(1, designProt); // second dataset: design and base curves

    plotNu.setRenderer(1, lineAndShapeRenderer2);
    
    // The true argument turns on the legend, which lists the yearly series and the design and base
    // curves.
    JFreeChart boosterIntYearProt = new JFreeChart
      (("Integrated Beam through Booster"), JFreeChart.DEFAULT_TITLE_FONT, 
      plotNu, true);
    // Files are written in order, and the first failure returns -1, so later names in the array
    // are not written. An empty array writes nothing and returns 0.
    try { // to create and write png
    	for (int index = 0; index < fileNames.length; index++) {
	    // Write chart image.
	    File f = new File(fileNames[index]);     
	    // Every file gets the same 600 by 400 pixel PNG of the same chart.
	    ChartUtilities.writeChartAsPNG(new FileOutputStream(f),
	      boosterIntYearProt, 600, 400);
    	}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
        return 0;
  }



  


  /**
   * Creates the integrated beam to NuMI chart from 01/01/2001 up to now.
   * 
   * @param fileNames
   *            a string of fileNames to create the pngs
   * @return the result of the chart creation for that date range
   */
  public int createIntegratedBeamToNuMIChart(String[] fileNames) {
    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    Date twoYears = new Date();
    try {
      final String beginningDate = "01/01/2001";
      twoYears = dateFormat.parse(beginningDate);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the start date cannot be parsed, twoYears keeps the current time, and the range runs from
    // now to now.
    return createIntegratedBeamToNuMIChart(fileNames, twoYears, new Date());
  }

       
    /**
     * Create an Accumulated Beam chart to NuMI
     * @param fileNames  PNG files to write the chart to
     */    
    public int createIntegratedBeamToNuMIChart(String[] fileNames, java.util.Date startDate, java.util.Date endDate) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        // fileNames must hold at least one entry, or this line throws before any chart is built.
        System.out.println(fileNames[0] + " " + startDate + " " + endDate);
        
        TimeSeries fy05Series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11", Second.class);
        TimeSeries fy12Series = new TimeSeries("Fiscal Year 12", Second.class);
        TimeSeries fy13Series = new TimeSeries("Fiscal Year 13", Second.class);
        TimeSeries fy14Series = new TimeSeries("Fiscal Year 14", Second.class);
        TimeSeries fy15Series = new TimeSeries("Fiscal Year 15", Second.class);
        TimeSeries fy16Series = new TimeSeries("Fiscal Year 16", Second.class);
        TimeSeries fy17Series = new TimeSeries("Fiscal Year 17", Second.class);
        TimeSeries fy18Series = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries fy19Series = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries fy20Series = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries fy21Series = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries fy22Series = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries fy23Series = new TimeSeries("Fiscal Year 23", Second.class);
        TimeSeries fy24Series = new TimeSeries("Fiscal Year 24", Second.class);
       
        // The running total is never reset between fiscal years. Each year's curve starts where
        // the previous in-range year ended, so the last curve shows the total for the whole
        // selected range. If two year ranges overlapped, a day in both would be added twice.
        double accumulatedProtons = 0.0;
        
        // Counting starts at 1, so entry 0 of daysEntered and protons is never plotted. Every
        // index up to nDays - 1 must hold a non-null date, and every fiscal-year bound must be set
        // before this runs, because compareTo throws on null.
        for (int i = 1; i < nDays; i++) {
            
            // The start is inclusive and the end is exclusive. A day equal to endDate is left out,
            // and if startDate is not before endDate nothing is plotted.
            if (daysEntered[i].compareTo(startDate) >= 0 && daysEntered[i].compareTo(endDate) < 0) {
            
            
                if (daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        // For the axis label to hold, protons values must be in units of 1e12. A
                        // running sum of 3.2e6 plots as 3.2, which reads as 3.2e18. TimeSeries.add
                        // rejects a second entry for the same second. The catch only prints it and
                        // carries on, and that day's protons stay in the running total even though
                        // no point is drawn.
                        fy05Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy06Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy07Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy08Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy09Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }                

                if (daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy10Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy11Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy12Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy13Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy14Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy15Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                if (daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy16Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                
               if (daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy17Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy18Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy19Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy20Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy21Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy22Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy23Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy24Start) >= 0 && daysEntered[i].compareTo(fy24Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy24Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               


            }
            
        }
        
        
        // Series are added newest first, so fy24 is index 0 and fy05 is index 19. The
        // setSeriesPaint indices below depend on this order, and adding a year shifts every index
        // by one.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy24Series);
        dataset.addSeries(fy23Series);
        dataset.addSeries(fy22Series);
        dataset.addSeries(fy21Series);
        dataset.addSeries(fy20Series);
        dataset.addSeries(fy19Series);
        dataset.addSeries(fy18Series);
        dataset.addSeries(fy17Series);
        dataset.addSeries(fy16Series);
        dataset.addSeries(fy15Series);
        dataset.addSeries(fy14Series);
        dataset.addSeries(fy13Series);
        dataset.addSeries(fy12Series);
        dataset.addSeries(fy11Series);
        dataset.addSeries(fy10Series);
        dataset.addSeries(fy09Series);
        dataset.addSeries(fy08Series);
        dataset.addSeries(fy07Series);
        dataset.addSeries(fy06Series);
        dataset.addSeries(fy05Series);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis protonAxis = new NumberAxis("Integrated Protons (1e18)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, protonAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        // Index 19 is fy05 and index 18 is fy06. These two years have no colour field and use
        // library colours instead.
        plot.getRenderer().setSeriesPaint(19, Color.darkGray);
        plot.getRenderer().setSeriesPaint(18, Color.magenta);
        
        plot.getRenderer().setSeriesPaint(17, fy07color);
        plot.getRenderer().setSeriesPaint(16, fy08color);
        plot.getRenderer().setSeriesPaint(15, fy09color);
        plot.getRenderer().setSeriesPaint(14, fy10color);
        plot.getRenderer().setSeriesPaint(13, fy11color);
        plot.getRenderer().setSeriesPaint(12, fy12color);
        plot.getRenderer().setSeriesPaint(11, fy13color);
        plot.getRenderer().setSeriesPaint(10, fy14color);
        plot.getRenderer().setSeriesPaint(9, fy15color);
        plot.getRenderer().setSeriesPaint(8, fy16color);
        plot.getRenderer().setSeriesPaint(7, fy17color);
        plot.getRenderer().setSeriesPaint(6, fy18color);
        plot.getRenderer().setSeriesPaint(5, fy19color);
        plot.getRenderer().setSeriesPaint(4, fy20color);
        plot.getRenderer().setSeriesPaint(3, fy21color);
        plot.getRenderer().setSeriesPaint(2, fy22color);
        plot.getRenderer().setSeriesPaint(1, fy23color);
        plot.getRenderer().setSeriesPaint(0, fy24color);

        JFreeChart chart = new JFreeChart("Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        // Every file gets the same 600x400 chart. The first failure returns -1, so files before it
        // stay written and files after it are not attempted. 0 means all were written.
        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }



    /**
     * Create integrated energy to NuMI chart
     * with entire date range
     */    
    public int createIntegratedEnergyAndPowerToNuMIChart(String[] fileNames) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        
        java.util.Date startDate = new java.util.Date();
        
        try {
            // If this parse failed, startDate would keep the current time and the resulting range
            // would be empty.
            startDate = format.parse("01/01/2001");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // The default range runs from the start of 2001 up to the current moment, and today's
        // later timestamps fall outside it.
        return createIntegratedEnergyAndPowerToNuMIChart(fileNames, startDate, new java.util.Date());
        
    }

    
    /** 
     * Create integrated energy to NuMI chart for the
     * specified date range
     */
    public int createIntegratedEnergyAndPowerToNuMIChart(String[] fileNames, java.util.Date startDate, java.util.Date endDate) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        System.out.println(fileNames[0] + " " + startDate + " " + endDate);
        
        // Both series are keyed by the same day, so a duplicate date is rejected in both. Energy
        // is already added by then, so the total still counts that day.
        TimeSeries energySeries = new TimeSeries("Accumulated Energy", Second.class);
        TimeSeries powerSeries = new TimeSeries("Average Power", Second.class);

        double Energy = 0.0;
        
        for (int i = 1; i < nDays; i++) {
            
            if (daysEntered[i].compareTo(startDate) >= 0 && daysEntered[i].compareTo(endDate) < 0) {
        
                // Each day adds protons times 5.33333e-6 to the total. A day of 1.0e6 adds 5.333,
                // which is the daily power below times 24 hours divided by 1000 (222.2 * 24 /
                // 1000), so the two series agree.
                Energy = Energy + protons[i]*0.00533333/1000.0;
                try {
                    energySeries.add(new Second(daysEntered[i]), Energy);
                    // Power is per day and does not accumulate. The factors reduce to protons *
                    // 19.2 / 86400, so 1.0e6 gives 222.2, and 4.5e6 reaches the 1000 ceiling set
                    // on the power axis.
                    powerSeries.add(new Second(daysEntered[i]), (protons[i]/86400.0)*(1.6e-7)*120*.001*1.0e9);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        }
        
        TimeSeriesCollection dataset = new TimeSeriesCollection(energySeries);
        TimeSeriesCollection powerDataset = new TimeSeriesCollection(powerSeries);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis energyAxis = new NumberAxis("Accumulated Energy (MW Hrs)");
        NumberAxis powerAxis = new NumberAxis("Daily Power (kW)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, energyAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        // The second dataset needs its own renderer. Without one it would not be drawn.
        StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
                        
        plot.setRangeAxis(1, powerAxis);
        plot.setDataset(1, powerDataset);
        plot.setRenderer(1, renderer);
        // This ties the power dataset to the right-hand axis. Without it, power values would be
        // scaled against the energy axis.
        plot.mapDatasetToRangeAxis(1, 1);
        // The power axis is fixed at 0 to 1000 and is not auto-ranged, so a day above 4.5e6
        // protons is drawn off the top.
        powerAxis.setLowerBound(0);
        powerAxis.setUpperBound(1000.0);

        JFreeChart chart = new JFreeChart("Energy and Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

 
    /**
     * Create an Accumulated Beam chart to NuMI
     * for NDOS time period only
     * @param fileNames  PNG files to write the chart to
     */    
    public int createIntegratedBeamToNuMINDOSChart(String[] fileNames) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy05Series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11", Second.class);
       
        // As in the full chart, the total runs across years. Any in-range days before fy11 raise
        // the starting value of the fy11 curve.
        double accumulatedProtons = 0.0;
        
        for (int i = 1; i < nDays; i++) {
            
            // There is no upper date bound here. Every day from NDOSStart on is considered, but
            // only days inside the fy05 to fy11 ranges add to the total.
            if (daysEntered[i].compareTo(NDOSStart) >= 0) {
            
                if (daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy05Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy06Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy07Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy08Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy09Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }                

                if (daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy10Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy11Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            
        }
        
        // The dataset holds only fy11Series, so it is series 0, and only setSeriesPaint(0,
        // fy11color) applies to a drawn curve.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy11Series);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis protonAxis = new NumberAxis("Integrated Protons (1e18)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, protonAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4, fy07color);
        plot.getRenderer().setSeriesPaint(3, fy08color);
        plot.getRenderer().setSeriesPaint(2, fy09color);
        plot.getRenderer().setSeriesPaint(1, fy10color);
        plot.getRenderer().setSeriesPaint(0, fy11color);

        JFreeChart chart = new JFreeChart("Integrated Beam to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


	/**
	 * Plots the cumulative protons for entries in both the NDOS and fiscal year 11 windows, scaled
	 * to event counts, and writes the chart to every path. Returns 0 on success and -1 if a write
	 * fails. Every date field compared here must be set, because a null argument to compareTo
	 * throws NullPointerException.
	 */
	public int createIntegratedBeamToNeutrinosNDOSChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
		TimeSeries aprsSer, aprsSer2;
		double runningTotal = 0.;
		aprsSer = new TimeSeries("AntiNeutrino Mode", Second.class);
		aprsSer2 = new TimeSeries("Neutrino Mode", Second.class);
                // Both series scale the same running total. For example, 1e6 protons gives 23.4
                // with cc_event_factor and 17.5 with aprs_event_factor.
                double cc_event_factor = 2.340e-5;
                double aprs_event_factor = 1.7500000000000002e-05;

		// The loop starts at 1, so entry 0 is never added to the total. daysEntered and protons
		// must hold at least nDays entries.
		for (int i=1; i < nDays; i++) {			
			// An entry counts only if it is on or after both NDOSStart and fy11Start, and before
			// fy11Stop.
			if ((daysEntered[i].compareTo(NDOSStart) >= 0 &&
			     daysEntered[i].compareTo(fy11Start) >= 0) && 
			    (daysEntered[i].compareTo(fy11Stop) < 0)){
				runningTotal += protons[i];
				// TimeSeries.add throws SeriesException when that Second is already in the series.
				// The entry is then left out of the series, but its protons stay in runningTotal,
				// so later points still include them.
				try {
					aprsSer2.add(new Second(daysEntered[i]), runningTotal *  cc_event_factor);
                                } catch (Exception e) {
					e.printStackTrace();
				}
				try {
					aprsSer.add(new Second(daysEntered[i]), runningTotal * aprs_event_factor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		XYDataset xyDataset = new TimeSeriesCollection(aprsSer);
		DateAxis domainAxis = new DateAxis(" ");
		NumberAxis rangeAxis = new NumberAxis("Integrated CC events");
		XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

	        StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		plot.getRenderer().setSeriesPaint(6, Color.darkGray);
		plot.getRenderer().setSeriesPaint(5, Color.magenta);
		plot.getRenderer().setSeriesPaint(4, fy07color);
		plot.getRenderer().setSeriesPaint(3, fy08color);
		plot.getRenderer().setSeriesPaint(2, fy09color);
		plot.getRenderer().setSeriesPaint(1, fy10color);
		plot.getRenderer().setSeriesPaint(0, fy11color);
		JFreeChart mchart = new JFreeChart("Neutrinos to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		// Writes the same chart to each path at 600x400 pixels. The first failure returns -1 and
		// skips the remaining paths, and files already written are kept. An empty array writes
		// nothing and returns 0.
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	


	
	/**
	 * Plots cumulative protons for entries on or after BNBNDOSStart, summed across the fiscal year
	 * 05 to 11 windows. The chart shows the fiscal year 11 series. Returns 0 on success and -1 if
	 * a write fails.
	 */
	public int createIntegratedBeamToBNBNDOSChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
                double runningTotal = 0.;
		TimeSeries fy05Ser, fy06Ser, fy07Ser, fy08Ser, fy09Ser, fy10Ser, fy11Ser;

                fy05Ser = new TimeSeries("Fiscal Year 05", Second.class);
                fy06Ser = new TimeSeries("Fiscal Year 06", Second.class);
                fy07Ser = new TimeSeries("Fiscal Year 07", Second.class);
		fy08Ser = new TimeSeries("Fiscal Year 08", Second.class);
		fy09Ser = new TimeSeries("Fiscal Year 09", Second.class);
		fy10Ser = new TimeSeries("Fiscal Year 10", Second.class);
		fy11Ser = new TimeSeries("Fiscal Year 11", Second.class);

                // runningTotal is shared by every fiscal-year window and never reset, so each
                // year's series starts from the total where the earlier years ended. An entry that
                // falls inside two overlapping windows is added twice.
                for (int i=1; i < mBnDays; i++) {
			if (mBdaysEntered[i].compareTo(BNBNDOSStart) >= 0 ) {
                        	if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && 
                            		mBdaysEntered[i].compareTo(fy05Stop) < 0) {
                                	// Dividing by 1e6 puts the value on the axis's 1e18 scale when
                                	// stored protons are in units of 1e12. For example, 2.5e6
                                	// stored plots as 2.5.
                                	runningTotal += mBprotons[i];
	                                try {
        	                                fy05Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
                	                } catch (Exception e) {
                        	                e.printStackTrace();
                                	}
	                        }
        	                if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && 
                	            mBdaysEntered[i].compareTo(fy06Stop) < 0) {
                        	        runningTotal += mBprotons[i];
                                	try {
                                        	fy06Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy07Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy07Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy07Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy08Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy08Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy08Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy09Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy09Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy09Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy10Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy10Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy10Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy11Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy11Stop) < 0) {
                	                runningTotal += mBprotons[i];
                        	        try {
                                	        fy11Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
			}
                }

                // Only this series is added to the plot, so only the fiscal year 11 points appear.
                // runningTotal still carries the earlier years into its values.
                XYDataset xyDataset = new TimeSeriesCollection(fy11Ser);
                DateAxis domainAxis = new DateAxis(" ");
                NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
                XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

                StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		plot.getRenderer().setSeriesPaint(6, Color.darkGray);
		plot.getRenderer().setSeriesPaint(5, Color.magenta);
		plot.getRenderer().setSeriesPaint(4, fy07color);
		plot.getRenderer().setSeriesPaint(3, fy08color);
		plot.getRenderer().setSeriesPaint(2, fy09color);
		plot.getRenderer().setSeriesPaint(1, fy10color);
		plot.getRenderer().setSeriesPaint(0, fy11color);
		JFreeChart mchart = new JFreeChart("Integrated Beam to BNB NDOS", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
        }


	/**
	 * Plots cumulative protons for entries on or after BNBMicroBooneStart, one series per fiscal
	 * year from 15 to 24, with a flat delivery-goal line across the same time span. Returns 0 on
	 * success and -1 if a write fails.
	 */
	public int createIntegratedBeamToBNBMicroBooneChart(String []plotFilePaths) {
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yy");
                double runningTotal = 0.;
		TimeSeries fy15Ser, fy16Ser, fy17Ser, fy18Ser, fy19Ser;
		TimeSeries fy20Ser, fy21Ser, fy22Ser, fy23Ser, fy24Ser;
		// firstSecond marks the first entry on or after BNBMicroBooneStart, whether or not that
		// entry lies in a fiscal-year window. lastSecond marks the last entry that was summed.
		boolean firstTime = true;
		// Both start at entry 0, so mBdaysEntered must be non-empty with a non-null first date.
		// They keep that value if no later entry qualifies.
		Second firstSecond = new Second(mBdaysEntered[0]);
		Second lastSecond = new Second(mBdaysEntered[0]);

                fy15Ser = new TimeSeries("Fiscal Year 15", Second.class);
                fy16Ser = new TimeSeries("Fiscal Year 16", Second.class);
                fy17Ser = new TimeSeries("Fiscal Year 17", Second.class);
		fy18Ser = new TimeSeries("Fiscal Year 18", Second.class);
		fy19Ser = new TimeSeries("Fiscal Year 19", Second.class);
		fy20Ser = new TimeSeries("Fiscal Year 20", Second.class);
		fy21Ser = new TimeSeries("Fiscal Year 21", Second.class);
		fy22Ser = new TimeSeries("Fiscal Year 22", Second.class);
		fy23Ser = new TimeSeries("Fiscal Year 23", Second.class);
		fy24Ser = new TimeSeries("Fiscal Year 24", Second.class);
		TimeSeries betweenSer = new TimeSeries("Delivery Goal", Second.class);

                for (int i=1; i < mBnDays; i++) {
			if (mBdaysEntered[i].compareTo(BNBMicroBooneStart) >= 0 ) {
				if (firstTime) {
					firstSecond = new Second(mBdaysEntered[i]);
					firstTime = false;
				}
				
				// The windows are tested independently rather than with else-if. An entry is
				// summed once for each window that holds it, with start inclusive and stop
				// exclusive.
				if (mBdaysEntered[i].compareTo(fy15Start) >= 0 &&
                                    mBdaysEntered[i].compareTo(fy15Stop) < 0) {
                                	runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
	                                try {
        	                                fy15Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
                	                } catch (Exception e) {
                        	                e.printStackTrace();
                                	}
				}
	                        if (mBdaysEntered[i].compareTo(fy16Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy16Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy16Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy17Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy17Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy17Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy18Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy18Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy18Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy19Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy19Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy19Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy20Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy20Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy20Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy21Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy21Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy21Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy22Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy22Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy22Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy23Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy23Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy23Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
                        	}
	                        if (mBdaysEntered[i].compareTo(fy24Start) >= 0 &&
        	                    mBdaysEntered[i].compareTo(fy24Stop) < 0) {
                	                runningTotal += mBprotons[i];
					lastSecond = new Second(mBdaysEntered[i]);
                        	        try {
                                	        fy24Ser.add(new Second(mBdaysEntered[i]), runningTotal / 1000000.);
	                                } catch (Exception e) {
        	                                e.printStackTrace();
                	                }
				}

			}
                }
		// The goal is 660 on the 1e18 axis, which is 6.6e20 protons. It is drawn between the first
		// qualifying entry and the last summed one.
		betweenSer.add(firstSecond, 660.);
		betweenSer.add(lastSecond, 660.);

                // A series index follows the order in which series are added, so fy24 is series 0
                // and fy15 is series 9. The paint indices below depend on this order, and adding a
                // year shifts every index.
                XYDataset xyDataset = new TimeSeriesCollection(fy24Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy23Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy22Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy21Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy20Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy19Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy18Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy17Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy16Ser);
		((TimeSeriesCollection)xyDataset).addSeries(fy15Ser);
                DateAxis domainAxis = new DateAxis(" ");
                NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
                XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);

                StandardXYToolTipGenerator tooltips = new StandardXYToolTipGenerator();
                StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, tooltips);
                plot.setRenderer(renderer);
		// Paint indices run in reverse of the fiscal years to match the insertion order above, so
		// each year keeps its own color field.
		plot.getRenderer().setSeriesPaint(9, fy15color);
		plot.getRenderer().setSeriesPaint(8, fy16color);
		plot.getRenderer().setSeriesPaint(7, fy17color);
		plot.getRenderer().setSeriesPaint(6, fy18color);
		plot.getRenderer().setSeriesPaint(5, fy19color);
		plot.getRenderer().setSeriesPaint(4, fy20color);
		plot.getRenderer().setSeriesPaint(3, fy21color);
		plot.getRenderer().setSeriesPaint(2, fy22color);
		plot.getRenderer().setSeriesPaint(1, fy23color);
		plot.getRenderer().setSeriesPaint(0, fy24color);

                //second layer of data: the delivery goal line
		xyDataset = new TimeSeriesCollection(betweenSer);
		tooltips = new StandardXYToolTipGenerator();
                renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, tooltips);
		renderer.setSeriesPaint(0, Color.red);
                plot.setDataset(1, xyDataset);
                plot.setRenderer(1, renderer);

		JFreeChart mchart = new JFreeChart("Integrated Beam to BNB MicroBoone", JFreeChart.DEFAULT_TITLE_FONT,  plot, true);
		
		try {
			for (int i = 0; i < plotFilePaths.length; i++) {
				File file = new File(plotFilePaths[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(file), mchart, 600, 400);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
        }


/**
 * Writes the same 600x400 PNG to every path in locations. Returns 0 on success, or -1 as soon as
 * one write fails, leaving the later paths unwritten. An empty array writes nothing and returns 0.
 */
public int createDailyBeamToNuMIChart(String[] locations){
        
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
         SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");
         
         XYSeries fy05s = new XYSeries("Fiscal Year 05");
         XYSeries fy06s = new XYSeries("Fiscal Year 06");
         XYSeries fy07s = new XYSeries("Fiscal Year 07");
         XYSeries fy08s = new XYSeries("Fiscal Year 08");
         XYSeries fy09s = new XYSeries("Fiscal Year 09");
         XYSeries fy10s = new XYSeries("Fiscal Year 10");
         XYSeries fy11s = new XYSeries("Fiscal Year 11");
         XYSeries fy12s = new XYSeries("Fiscal Year 12");
         XYSeries fy13s = new XYSeries("Fiscal Year 13");
         XYSeries fy14s = new XYSeries("Fiscal Year 14");
         XYSeries fy15s = new XYSeries("Fiscal Year 15");
         XYSeries fy16s = new XYSeries("Fiscal Year 16");
         XYSeries fy17s = new XYSeries("Fiscal Year 17");
         XYSeries fy18s = new XYSeries("Fiscal Year 18");
         XYSeries fy19s = new XYSeries("Fiscal Year 19");
         XYSeries fy20s = new XYSeries("Fiscal Year 20");
         XYSeries fy21s = new XYSeries("Fiscal Year 21");
         XYSeries fy22s = new XYSeries("Fiscal Year 22");
         XYSeries fy23s = new XYSeries("Fiscal Year 23");
         XYSeries fy24s = new XYSeries("Fiscal Year 24");
         XYSeries design = new XYSeries("Design");
         XYSeries baserate = new XYSeries("Base");
         
         double timecoord = 0.0;
         
         // The checks are independent, not else-if. A day that falls inside two overlapping ranges
         // is added to both series.
         for (int i = 1; i < nDays; i++){
          
             // Ranges are half-open. A day equal to a stop date is left out of that year and lands
             // in the next year only if that start is the same instant.
             if((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0)){
                 // The x value is days since the year's start, from the millisecond gap divided by
                 // 86400000. Ten days after the start gives 10.0. A gap one hour short, as across
                 // a daylight-saving change, gives 9.9583.
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy05Start.getTime()))/86400000;
                 try{
                     // Turns the daily value into an hourly average, scaled down by 1000 to match
                     // the axis units. A daily value of 2400 plots as 2400/1000/24 = 0.1.
                     fy05s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy06Start.getTime()))/86400000;
                 try{
                     fy06s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy07Start.getTime()))/86400000;
                 try{
                     fy07s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy08Start.getTime()))/86400000;
                 try{
                     fy08s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy09Start.getTime()))/86400000;
                 try{
                     fy09s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy10Start.getTime()))/86400000;
                 try{
                     fy10s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy11Start.getTime()))/86400000;
                 try{
                     fy11s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy12Start) >= 0) && (daysEntered[i].compareTo(fy12Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy12Start.getTime()))/86400000;
                 try{
                     fy12s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy13Start) >= 0) && (daysEntered[i].compareTo(fy13Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy13Start.getTime()))/86400000;
                 try{
                     fy13s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy14Start) >= 0) && (daysEntered[i].compareTo(fy14Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy14Start.getTime()))/86400000;
                 try{
                     fy14s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy15Start) >= 0) && (daysEntered[i].compareTo(fy15Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy15Start.getTime()))/86400000;
                 try{
                     fy15s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy16Start) >= 0) && (daysEntered[i].compareTo(fy16Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy16Start.getTime()))/86400000;
                 try{
                     fy16s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy17Start) >= 0) && (daysEntered[i].compareTo(fy17Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy17Start.getTime()))/86400000;
                 try{
                     fy17s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy18Start) >= 0) && (daysEntered[i].compareTo(fy18Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy18Start.getTime()))/86400000;
                 try{
                     fy18s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy19Start) >= 0) && (daysEntered[i].compareTo(fy19Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy19Start.getTime()))/86400000;
                 try{
                     fy19s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy20Start) >= 0) && (daysEntered[i].compareTo(fy20Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy20Start.getTime()))/86400000;
                 try{
                     fy20s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy21Start) >= 0) && (daysEntered[i].compareTo(fy21Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy21Start.getTime()))/86400000;
                 try{
                     fy21s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy22Start) >= 0) && (daysEntered[i].compareTo(fy22Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy22Start.getTime()))/86400000;
                 try{
                     fy22s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy23Start) >= 0) && (daysEntered[i].compareTo(fy23Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy23Start.getTime()))/86400000;
                 try{
                     fy23s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy24Start) >= 0) && (daysEntered[i].compareTo(fy24Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy24Start.getTime()))/86400000;
                 try{
                     fy24s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
         }
         
         
         //This part pulls the data into the design and base rates
        int intensityArraySize = baseIntWeekProt[1].length;
   
        // The week count is taken from row 1's length. This equals 53 for every row, since all
        // rows are allocated alike.
        for (int i = 0; i < intensityArraySize; i++) {
            try {
               // The week dates use a two-digit year. SimpleDateFormat places it in the century
               // window around the current date. A null or unparseable entry throws, and that week
               // is skipped.
               Date designDay = sdf2.parse(designDate[whichYear][i]);
               Date rightNow = new Date();
               Date nextWeek = new Date((rightNow.getTime() + 86400000 * 7));
               // Design and base points are placed as days since fy24Start, so they overlay the
               // FY24 series on the shared axis.
               double timeInFY15Coord = ((double) designDay.getTime() - ((double) fy24Start.getTime()))/86400000;
               // These values are already per hour, so only the 1000 scaling is applied, with no
               // division by 24.
               design.add(timeInFY15Coord,(desProtPerHour[whichYear][i]/1000));
               baserate.add(timeInFY15Coord,(baseProtPerHour[whichYear][i]/1000));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Design and base are kept in a separate dataset so a second renderer can draw them as
        // lines over the yearly points.
        XYSeriesCollection sete = new XYSeriesCollection(design);
        sete.addSeries(baserate);
        
         // Series indices follow the order of insertion: FY24 is 0 and FY05 is 19. The
         // setSeriesPaint calls below depend on this order, so reordering these lines recolors the
         // years.
         XYSeriesCollection setf = new XYSeriesCollection(fy24s);
         setf.addSeries(fy23s);
         setf.addSeries(fy22s);
         setf.addSeries(fy21s);
         setf.addSeries(fy20s);
         setf.addSeries(fy19s);
         setf.addSeries(fy18s);
         setf.addSeries(fy17s);
         setf.addSeries(fy16s);
         setf.addSeries(fy15s);
         setf.addSeries(fy14s);
         setf.addSeries(fy13s);
         setf.addSeries(fy12s);
         setf.addSeries(fy11s);
         setf.addSeries(fy10s);
         setf.addSeries(fy09s);
         setf.addSeries(fy08s);
         setf.addSeries(fy07s);
         setf.addSeries(fy06s);
         setf.addSeries(fy05s);        
               
        NumberAxis numberaxis = new NumberAxis("Days since October 1 ");
        NumberAxis axis2 = new NumberAxis("Average Protons per Hour (1e15)");
        // The renderer is left null here and set on the next line.
        XYPlot xyplot = new XYPlot(setf, numberaxis, axis2, null);
        
        // Yearly data is drawn as shapes only, each point one day.
        xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 19 is FY05 and index 18 is FY06. Both use fixed library colors rather than the
        // color fields.
        xyplot.getRenderer().setSeriesPaint(19, Color.darkGray);
        xyplot.getRenderer().setSeriesPaint(18, Color.magenta);
        xyplot.getRenderer().setSeriesPaint(17, fy07color);
        xyplot.getRenderer().setSeriesPaint(16, fy08color);
        xyplot.getRenderer().setSeriesPaint(15, fy09color);
        xyplot.getRenderer().setSeriesPaint(14, fy10color);
        xyplot.getRenderer().setSeriesPaint(13, fy11color);
        xyplot.getRenderer().setSeriesPaint(12, fy12color);
        xyplot.getRenderer().setSeriesPaint(11, fy13color);
        xyplot.getRenderer().setSeriesPaint(10, fy14color);
        xyplot.getRenderer().setSeriesPaint(9, fy15color);
        xyplot.getRenderer().setSeriesPaint(8, fy16color);
        xyplot.getRenderer().setSeriesPaint(7, fy17color);
        xyplot.getRenderer().setSeriesPaint(6, fy18color);
        xyplot.getRenderer().setSeriesPaint(5, fy19color);
        xyplot.getRenderer().setSeriesPaint(4, fy20color);
        xyplot.getRenderer().setSeriesPaint(3, fy21color);
        xyplot.getRenderer().setSeriesPaint(2, fy22color);
        xyplot.getRenderer().setSeriesPaint(1, fy23color);
        xyplot.getRenderer().setSeriesPaint(0, fy24color);
        
        // Series indices on this renderer count within dataset 1 only. Index 0 is design and index
        // 1 is base.
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

         renderer.setSeriesPaint(0,Color.red);
         renderer.setSeriesPaint(1,Color.blue);
                
        // Dataset 1 must use renderer 1. Without the matching renderer, the plot would fall back
        // to the primary shape renderer and its per-index colors.
        xyplot.setDataset(1, sete);
        xyplot.setRenderer(1, renderer);
        JFreeChart jfreechart = new JFreeChart("Average Protons/Hour to NuMI", JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

        try {
             File toplot;
             for(int i = 0; i < locations.length; i++) {
                toplot = new File(locations[i]);
                // A new stream is opened for each path. An existing file at that path is
                // overwritten.
                ChartUtilities.writeChartAsPNG(new FileOutputStream(toplot), jfreechart, 600, 400);
             }
            
        }catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    
 /**
  * Passes false as the fourth argument of the four-argument overload.
  */
 public int createFY05DailyBeamToNuMIChart(String[] locations,int startd,int pstime){
     return createFY05DailyBeamToNuMIChart(locations, startd, pstime, false);
 }


	
	/**
	 * Draws daily protons per hour for the fiscal year picked by year, with the weekly design and
	 * base lines. show_all set to 1 also shows future design weeks, and show_power adds a second
	 * axis. Returns 0 when every file is written, and -1 when a date fails to parse or a file
	 * write fails.
	 */
	public int createFY05DailyBeamToNuMIChart(String[] outputFiles, int year, int show_all, boolean show_power)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		// "yy" places a two-digit year within the window from 80 years before to 20 years after
		// the formatter is created.
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
				startRange = formatter1.parse("10/01/2004");
				endRange = formatter1.parse("10/01/2005");
				// Year 0, and any value not matched below, selects 10/01/2004 to 10/01/2005. Year
				// n from 1 to 19 selects 10/01/(2004+n) to 10/01/(2005+n). The end day itself is
				// excluded by the compareTo < 0 test.
				if(year==1) {
					startRange = formatter1.parse("10/01/2005");
					endRange = formatter1.parse("10/01/2006");
				}
				if(year==2) {
					startRange = formatter1.parse("10/01/2006");
					endRange = formatter1.parse("10/01/2007");
				}
				if(year==3) {
					startRange = formatter1.parse("10/01/2007");
					endRange = formatter1.parse("10/01/2008");
				}
				if(year==4) {
					startRange = formatter1.parse("10/01/2008");
					endRange = formatter1.parse("10/01/2009");
				}
				if(year==5) {
					startRange = formatter1.parse("10/01/2009");
					endRange = formatter1.parse("10/01/2010");
				}
				if(year==6) {
					startRange = formatter1.parse("10/01/2010");
					endRange = formatter1.parse("10/01/2011");
				}
				if(year==7) {
					startRange = formatter1.parse("10/01/2011");
					endRange = formatter1.parse("10/01/2012");
				}
				if(year==8) {
					startRange = formatter1.parse("10/01/2012");
					endRange = formatter1.parse("10/01/2013");
				}
				if(year==9) {
					startRange = formatter1.parse("10/01/2013");
					endRange = formatter1.parse("10/01/2014");
				}
				if(year==10) {
					startRange = formatter1.parse("10/01/2014");
					endRange = formatter1.parse("10/01/2015");
				}
				if(year==11) {
					startRange = formatter1.parse("10/01/2015");
					endRange = formatter1.parse("10/01/2016");
				}
				if(year==12) {
					startRange = formatter1.parse("10/01/2016");
					endRange = formatter1.parse("10/01/2017");
				}
				if(year==13) {
					startRange = formatter1.parse("10/01/2017");
					endRange = formatter1.parse("10/01/2018");
				}
				if(year==14) {
					startRange = formatter1.parse("10/01/2018");
					endRange = formatter1.parse("10/01/2019");
				}
				if(year==15) {
					startRange = formatter1.parse("10/01/2019");
					endRange = formatter1.parse("10/01/2020");
				}
				if(year==16) {
					startRange = formatter1.parse("10/01/2020");
					endRange = formatter1.parse("10/01/2021");
				}
				if(year==17) {
					startRange = formatter1.parse("10/01/2021");
					endRange = formatter1.parse("10/01/2022");
				}
				if(year==18) {
					startRange = formatter1.parse("10/01/2022");
					endRange = formatter1.parse("10/01/2023");
				}
				if(year==19) {
					startRange = formatter1.parse("10/01/2023");
					endRange = formatter1.parse("10/01/2024");
				}
				
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}
		
		TimeSeries timeseries_public_protons = new TimeSeries("Protons/hour to NuMI",Second.class);

		// Only plot days within the selected fiscal year
		double start_public_protons = 0.0;
	
		// Index 0 of the daily arrays is never plotted. Every daysEntered entry from 1 to nDays-1
		// must be non-null, since compareTo runs outside the try and a null would end the method
		// with an exception.
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
				try
				{
				  // A daily total is scaled to the axis by /1e3/24, so protons 4800 plots as 0.2.
				  timeseries_public_protons.add(new Second(daysEntered[i]), protons[i]/1e3/24.0);
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		
		// year must be a valid row of the weekly arrays, or this throws outside any try. A row
		// always has 53 slots, so all 53 are tried. A slot whose date string is missing or does
		// not parse is logged and skipped, and the other weeks still plot.
		int numOfBeamPage = baseIntWeekProt[year].length;
		
		TimeSeries timeseries_design = new TimeSeries("Design",Second.class);
		TimeSeries timeseries_base = new TimeSeries("Base",Second.class);
		for (int i=0; i<numOfBeamPage; i++)
		{
		  try{
			  Date design_date = formatter2.parse(designDate[year][i]);
			  Date today = new Date();
			  // 604800000 ms is 7*24*3600*1000, one week. Design and base points dated before a
			  // week from now are plotted; later weeks appear only when show_all is 1.
			  Date startWeek = new Date(today.getTime()+604800000L);
			  if(design_date.compareTo(startWeek)<0 || show_all==1)
			  {
				  timeseries_design.add( new Second(design_date), desProtPerHour[year][i]/1e3 );
				  timeseries_base.add( new Second(design_date), baseProtPerHour[year][i]/1e3);
			  }
		  }
		  catch(Exception e){
			  e.printStackTrace();
		  }
		}
		  
		
		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_design);
		tsc_desbase.addSeries(timeseries_base);
		
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Protons Per Hour (1e15)");
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		// Dark gray covers year 0 and any unmatched year. From year 2 on, year n takes the fy(n+5)
		// color, so year 2 uses fy07color and year 19 uses fy24color, matching the fiscal year
		// picked above.
		plot.getRenderer().setSeriesPaint(0, Color.darkGray);
		if(year==1)
			plot.getRenderer().setSeriesPaint(0, Color.magenta);
		if(year==2)
			plot.getRenderer().setSeriesPaint(0, this.fy07color);
		if(year==3)
			plot.getRenderer().setSeriesPaint(0, this.fy08color);
		if(year==4)
			plot.getRenderer().setSeriesPaint(0, this.fy09color);
		if(year==5)
			plot.getRenderer().setSeriesPaint(0, this.fy10color);
		if(year==6)
			plot.getRenderer().setSeriesPaint(0, this.fy11color);
		if(year==7)
			plot.getRenderer().setSeriesPaint(0, this.fy12color);
		if(year==8)
			plot.getRenderer().setSeriesPaint(0, this.fy13color);
		if(year==9)
			plot.getRenderer().setSeriesPaint(0, this.fy14color);
		if(year==10)
			plot.getRenderer().setSeriesPaint(0, this.fy15color);
		if(year==11)
			plot.getRenderer().setSeriesPaint(0, this.fy16color);
		if(year==12)
			plot.getRenderer().setSeriesPaint(0, this.fy17color);
		if(year==13)
			plot.getRenderer().setSeriesPaint(0, this.fy18color);
		if(year==14)
			plot.getRenderer().setSeriesPaint(0, this.fy19color);
		if(year==15)
			plot.getRenderer().setSeriesPaint(0, this.fy20color);
		if(year==16)
			plot.getRenderer().setSeriesPaint(0, this.fy21color);
		if(year==17)
			plot.getRenderer().setSeriesPaint(0, this.fy22color);
		if(year==18)
			plot.getRenderer().setSeriesPaint(0, this.fy23color);
		if(year==19)
			plot.getRenderer().setSeriesPaint(0, this.fy24color);
		
		// Design and base protons in red and blue
		renderer2.setSeriesPaint(0,Color.red);
		renderer2.setSeriesPaint(1,Color.blue);


		// Dataset 1 is given no axis of its own, so design and base share the proton axis with the
		// daily points.
		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);
		
		
		// Adds an average power axis with an empty power series
		if (show_power) {
		   TimeSeriesCollection tsc_public_power;
		   TimeSeries timeseries_public_power = new TimeSeries("Power",Second.class);

		   NumberAxis zAxis = new NumberAxis("Average Power to NuMI (kW)");
		   
		   // Keep these two upper bounds in the ratio 1072/201, about 5.333, the same factor the
		   // FY24 power chart uses. A point at 201 on the proton axis then lines up with 1072 on
		   // the power axis. Change both together.
		   zAxis.setUpperBound(1072.0);
		   yAxis.setUpperBound(201.0);
		   
		   tsc_public_power = new TimeSeriesCollection(timeseries_public_power);
		   
		   	   
		   plot.setDataset(2, tsc_public_power);
		   plot.setRangeAxis(2, zAxis);
		}
		
		
		JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    // The same chart is written to every path in turn. The first failure stops the loop
		    // and returns -1, and files already written stay in place.
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}

	
	/**
	 * Draws the running average power from 3/15/2024 up to, but not including, 10/01/2024 against
	 * a flat design line. Returns 0 on success and -1 on a parse or write failure.
	 */
	public int createFY24AveragePowertoNuMIChart(String[] outputFiles)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
		  startRange = formatter1.parse("3/15/2024");
		  endRange = formatter1.parse("10/01/2024");
		  
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}

		TimeSeries timeseries_public_protons = new TimeSeries("FY24 Average Power to NuMI",Second.class);

		double upperLimitend = 0;
		double powerUpperlimit = 0;
	
		int count=1; //keeps track of number of days in range .
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
			upperLimitend = upperLimitend+(protons[i]/1e3/24.0);
			// Running average power over the days so far
			double scaledPower = (((upperLimitend/3600)*192)*100)/count;
			// count starts at 1 and rises after use, so the first in-range day is divided by 1.
			count++;
				try
				{
				  timeseries_public_protons.add(new Second(daysEntered[i]), scaledPower);
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		
		TimeSeries timeseries_band = new TimeSeries("Design",Second.class);
		try{
			    // Two points at the range ends make a flat line at 731 across the whole window.
			    timeseries_band.add( new Second(startRange), 731.0);
			    timeseries_band.add( new Second(endRange), 731.0);
		  }
		  catch(Exception e){
			  e.printStackTrace();
		  }

		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_band);
				
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Power (kW)");
		
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		plot.getRenderer().setSeriesPaint(0, this.fy24color);

		
		// Design line in red
		renderer2.setSeriesPaint(0,Color.red);


		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);

				  
		JFreeChart chart = new JFreeChart("Average Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}


	/**
	 * Draws daily pulses and beam pulses to NuMI for the fiscal year picked by year, with the
	 * weekly design and base ramp. Return values match the protons chart.
	 */
	public int createFY05DailyPulsesToNuMIChart(String[] outputFiles, int year, int show_all)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
				startRange = formatter1.parse("10/01/2004");
				endRange = formatter1.parse("10/01/2005");
				if(year==1) {
					startRange = formatter1.parse("10/01/2005");
					endRange = formatter1.parse("10/01/2006");
				}
				if(year==2) {
					startRange = formatter1.parse("10/01/2006");
					endRange = formatter1.parse("10/01/2007");
				}
				if(year==3) {
					startRange = formatter1.parse("10/01/2007");
					endRange = formatter1.parse("10/01/2008");
				}
				if(year==4) {
					startRange = formatter1.parse("10/01/2008");
					endRange = formatter1.parse("10/01/2009");
				}
				if(year==5) {
					startRange = formatter1.parse("10/01/2009");
					endRange = formatter1.parse("10/01/2010");
				}
				if(year==6) {
					startRange = formatter1.parse("10/01/2010");
					endRange = formatter1.parse("10/01/2011");
				}
				if(year==7) {
					startRange = formatter1.parse("10/01/2011");
					endRange = formatter1.parse("10/01/2012");
				}
				if(year==8) {
					startRange = formatter1.parse("10/01/2012");
					endRange = formatter1.parse("10/01/2013");
				}
				if(year==9) {
					startRange = formatter1.parse("10/01/2013");
					endRange = formatter1.parse("10/01/2014");
				}
				if(year==10) {
					startRange = formatter1.parse("10/01/2014");
					endRange = formatter1.parse("10/01/2015");
				}
				if(year==11) {
					startRange = formatter1.parse("10/01/2015");
					endRange = formatter1.parse("10/01/2016");
				}
				if(year==12) {
					startRange = formatter1.parse("10/01/2016");
					endRange = formatter1.parse("10/01/2017");
				}
				if(year==13) {
					startRange = formatter1.parse("10/01/2017");
					endRange = formatter1.parse("10/01/2018");
				}
				if(year==14) {
					startRange = formatter1.parse("10/01/2018");
					endRange = formatter1.parse("10/01/2019");
				}
				if(year==15) {
					startRange = formatter1.parse("10/01/2019");
					endRange = formatter1.parse("10/01/2020");
				}
				if(year==16) {
					startRange = formatter1.parse("10/01/2020");
					endRange = formatter1.parse("10/01/2021");
				}
				if(year==17) {
					startRange = formatter1.parse("10/01/2021");
					endRange = formatter1.parse("10/01/2022");
				}
				if(year==18) {
					startRange = formatter1.parse("10/01/2022");
					endRange = formatter1.parse("10/01/2023");
				}
				if(year==19) {
					startRange = formatter1.parse("10/01/2023");
					endRange = formatter1.parse("10/01/2024");
				}
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}

		TimeSeries timeseries_public_protons = new TimeSeries("Pulses to NuMI",Second.class);
		TimeSeries timeseries_public_protons_beampulses = new TimeSeries("Beam Pulses to NuMI",Second.class);

		double start_public_protons = 0.0;
	
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
				try
				{
				  // Both adds share one try. If the first throws for a day, that day's beam-pulse
				  // point is skipped too; if only the second throws, the pulse point stays.
				  timeseries_public_protons.add(new Second(daysEntered[i]), nPulses[i]);
				  timeseries_public_protons_beampulses.add(new Second(daysEntered[i]), nBeamPulses[i]);
				  
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		int numOfSimplifiedTargetWeek = baseIntWeekProt[year].length;
		TimeSeries timeseries_band = new TimeSeries("Design",Second.class);
		TimeSeries timeseries_band_low = new TimeSeries("Base",Second.class);
		for (int i=0; i<numOfSimplifiedTargetWeek; i++)
		{
		  try{
			  Date design_date = formatter2.parse(designDate[year][i]);
			  Date today = new Date();
			  Date startWeek = new Date(today.getTime()+604800000L);
			  // Design pulses depend on the week index only, not the year. Weeks 0 to 5 are 0;
			  // weeks 6, 7 and 8 are 1/4, 2/4 and 3/4 of the full value; week 9 onward is the full
			  // 44434.2857. For example 4 * 11108.5714 = 44434.2857.
			  double designPulse = 44434.285714285725;
			  if(i<=5) {
				  designPulse = 0;
			  }
			  if(i==6) {
				  designPulse = 11108.571428571431;
			  }
			  if(i==7) {
				  designPulse = 22217.142857142862;
			  }
			  if(i==8) {
				  designPulse = 33325.71428571429;
			  }
			  if(design_date.compareTo(startWeek)<0 || show_all==1)
			  {
				  timeseries_band.add( new Second(design_date), designPulse );
				  // Base is 70% of design, so a full week gives 0.7 * 44434.2857 = 31104.0.
				  timeseries_band_low.add(new Second(design_date), 0.7*designPulse);
			  }
		  }
		  catch(Exception e){
			  e.printStackTrace();
		 }
		}

		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		tsc_public_protons.addSeries(timeseries_public_protons_beampulses);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_band);
		tsc_desbase.addSeries(timeseries_band_low);
		
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Beam Pulses");
		
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		plot.getRenderer().setSeriesPaint(0, Color.darkGray);
		if(year==1)
			plot.getRenderer().setSeriesPaint(0, Color.magenta);
		if(year==2)
			plot.getRenderer().setSeriesPaint(0, this.fy07color);
		if(year==3)
			plot.getRenderer().setSeriesPaint(0, this.fy08color);
		if(year==4)
			plot.getRenderer().setSeriesPaint(0, this.fy09color);
		if(year==5)
			plot.getRenderer().setSeriesPaint(0, this.fy10color);
		if(year==6)
			plot.getRenderer().setSeriesPaint(0, this.fy11color);
		if(year==7)
			plot.getRenderer().setSeriesPaint(0, this.fy12color);
		if(year==8)
			plot.getRenderer().setSeriesPaint(0, this.fy13color);
		if(year==9)
			plot.getRenderer().setSeriesPaint(0, this.fy14color);
		if(year==10)
			plot.getRenderer().setSeriesPaint(0, this.fy15color);
		if(year==11)
			plot.getRenderer().setSeriesPaint(0, this.fy16color);
		if(year==12)
			plot.getRenderer().setSeriesPaint(0, this.fy17color);
		if(year==13)
			plot.getRenderer().setSeriesPaint(0, this.fy18color);
		if(year==14)
			plot.getRenderer().setSeriesPaint(0, this.fy19color);
		if(year==15)
			plot.getRenderer().setSeriesPaint(0, this.fy20color);
		if(year==16)
			plot.getRenderer().setSeriesPaint(0, this.fy21color);
		if(year==17)
			plot.getRenderer().setSeriesPaint(0, this.fy22color);
		if(year==18)
			plot.getRenderer().setSeriesPaint(0, this.fy23color);
		if(year==19)
			plot.getRenderer().setSeriesPaint(0, this.fy24color);
		
	
		// Design and base pulses in red and blue
		renderer2.setSeriesPaint(0,Color.red);
		renderer2.setSeriesPaint(1,Color.blue);


		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);
		
		
		
		JFreeChart chart = new JFreeChart("Daily Pulses to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}

    
    /**
     * Plots the average protons per pulse for the fiscal year starting Oct 1 of 2004 + yearOption.
     * yearOption 0 or anything outside 1..19 keeps the 2004 window. yearOption also indexes the
     * per-year tables, so it must stay below their first dimension. Returns 0 on success and -1 if
     * a date parse or file write fails; a failed point only prints a trace.
     */
    public int createFY05AvePulsesToNuMIChart( String[] ofileNames, int yearOption, int includePast) {
        
        SimpleDateFormat cleandf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dfPlot = new SimpleDateFormat("MM/dd/yy");

        Date startOfYear;
        Date startOfNextYear;
                
        try {
            // Defaults to the first window; the checks below replace it for yearOption 1..19.
            startOfYear = cleandf.parse("10/01/2004");
            startOfNextYear = cleandf.parse("10/01/2005");
           if (yearOption == 1 ) {
                startOfYear = cleandf.parse("10/01/2005");
                startOfNextYear = cleandf.parse("10/01/2006");
           }
           if (yearOption == 2 ) {
               startOfYear = cleandf.parse("10/01/2006");
               startOfNextYear = cleandf.parse("10/01/2007");
           }
            if (yearOption == 3 ) {
                startOfYear = cleandf.parse("10/01/2007");
                startOfNextYear = cleandf.parse("10/01/2008");
            }
            if (yearOption == 4 ) {
                startOfYear = cleandf.parse("10/01/2008");
                startOfNextYear = cleandf.parse("10/01/2009");
            }
            if (yearOption == 5 ) {
                startOfYear = cleandf.parse("10/01/2009");
                startOfNextYear = cleandf.parse("10/01/2010");
            }
            if (yearOption == 6 ) {
                startOfYear = cleandf.parse("10/01/2010");
                startOfNextYear = cleandf.parse("10/01/2011");
            }
            if (yearOption == 7 ) {
                startOfYear = cleandf.parse("10/01/2011");
                startOfNextYear = cleandf.parse("10/01/2012");
            }
            if (yearOption == 8 ) {
                startOfYear = cleandf.parse("10/01/2012");
                startOfNextYear = cleandf.parse("10/01/2013");
            }
            if (yearOption == 9 ) {
                startOfYear = cleandf.parse("10/01/2013");
                startOfNextYear = cleandf.parse("10/01/2014");
            }
            if (yearOption == 10 ) {
                startOfYear = cleandf.parse("10/01/2014");
                startOfNextYear = cleandf.parse("10/01/2015");
            }

            if (yearOption == 11 ) {
                startOfYear = cleandf.parse("10/01/2015");
                startOfNextYear = cleandf.parse("10/01/2016");
            }
            if (yearOption == 12 ) {
                startOfYear = cleandf.parse("10/01/2016");
                startOfNextYear = cleandf.parse("10/01/2017");
            }
            if (yearOption == 13 ) {
                startOfYear = cleandf.parse("10/01/2017");
                startOfNextYear = cleandf.parse("10/01/2018");
            }
            if (yearOption == 14 ) {
                startOfYear = cleandf.parse("10/01/2018");
                startOfNextYear = cleandf.parse("10/01/2019");
            }
            
            if (yearOption == 15 ) {
                startOfYear = cleandf.parse("10/01/2019");
                startOfNextYear = cleandf.parse("10/01/2020");
            }
            if (yearOption == 16 ) {
                startOfYear = cleandf.parse("10/01/2020");
                startOfNextYear = cleandf.parse("10/01/2021");
            }
            
            if (yearOption == 17 ) {
                startOfYear = cleandf.parse("10/01/2021");
                startOfNextYear = cleandf.parse("10/01/2022");
            }
            
            if (yearOption == 18 ) {
                startOfYear = cleandf.parse("10/01/2022");
                startOfNextYear = cleandf.parse("10/01/2023");
            }
            
            if (yearOption == 19 ) {
                startOfYear = cleandf.parse("10/01/2023");
                startOfNextYear = cleandf.parse("10/01/2024");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Series are keyed by Second. Adding a second value at the same Second throws; the loop
        // catches that, so a repeated date keeps its first value.
        TimeSeries avePulseIntensityToNuMIInRun = new TimeSeries("Pulses to NuMI", Second.class);         
        TimeSeries aveBeamPulsesToNuMIInRun = new TimeSeries("Beam Pulses to NuMI", Second.class);         
        
        double aveIntensity;

        aveIntensity = 0.0;
        // Starts at 1, so entry 0 of the daily arrays is never plotted.
        for (int i=1; i < nDays; i++ ) {
            // Half-open window: Oct 1 is included, the next Oct 1 belongs to the next year.
            if (daysEntered[i].compareTo( startOfYear) >= 0 ) {
                if (daysEntered[i].compareTo(startOfNextYear) < 0 ) {
                    // Days with no pulses are skipped, which keeps the division below from using a
                    // zero count.
                    if (nBeamPulses[i] > 0  ) {
                        try {
                        avePulseIntensityToNuMIInRun.add(new Second( daysEntered[i] ),
                                                         protons[i]/(double)nBeamPulses[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                }
        }

        // Always 53 (the table width), however many weeks actually hold data.
        int nwks = baseIntWeekProt[(yearOption)].length;
        TimeSeries designAvePulsesToNuMI = new TimeSeries("Design", Second.class);         
        TimeSeries baseAvePulsesToNuMI = new TimeSeries("Base", Second.class);                         
        for (int j=0; j < nwks; j++) {
            //calculate the number of beam pulses expected in this week.
            try { 
            
            // A null or malformed date throws; the catch below drops only this week.
            Date dt = dfPlot.parse(designDate[yearOption][j]);
            Date currentDate = new Date();
            // 7*24*3600*1000 = 604,800,000 ms, so weeks dated up to one week from now are drawn.
            Date weekAhead = new Date(currentDate.getTime() + 7L*24L*3600L*1000L);
            // Full rate from week 9 on. Weeks 6, 7 and 8 use 1/4, 1/2 and 3/4 of it (11108.57,
            // 22217.14, 33325.71).
            double beampulses = 44434.285714285725;
            // no pulses in the first weeks, then a ramp-up over weeks 6 to 8
            if (j <= 5 ) {
               beampulses = 0.0;     
            }
            if (j == 6 ) {
               beampulses = 11108.571428571431;
            }
          if (j == 7 ) {
              beampulses = 22217.142857142862;
          }
          if (j == 8 ) {
             beampulses = 33325.71428571429;
            } 
            
            // With includePast == 1, weeks past that horizon are added too, but only where
            // beampulses is nonzero, i.e. week 6 and later.
            if ( dt.compareTo(weekAhead) < 0 || (includePast == 1 && beampulses > 0.  ) ) {
                // The hourly rate times 24 is divided by the weekly pulse figure. Example at full
                // rate: 1.0e6 per hour gives 1.0e6 / 44434.29 * 24 ≈ 540.1.
                designAvePulsesToNuMI.add(new Second( dt ), 
                                          desProtPerHour[yearOption][j]/beampulses*24);
                baseAvePulsesToNuMI.add(new Second( dt ), 
                                        baseProtPerHour[yearOption][j]/beampulses*24.);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }

        TimeSeriesCollection dataset = new TimeSeriesCollection(avePulseIntensityToNuMIInRun);
        TimeSeriesCollection basicCollection = new TimeSeriesCollection(designAvePulsesToNuMI);        
        basicCollection.addSeries(baseAvePulsesToNuMI);
               
        // A single space keeps the x-axis title blank.
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Beam Pulses");
        XYPlot xyplot = new XYPlot(dataset, xAxis, yAxis, null);
       
        // SHAPES draws the measured days as separate markers without connecting lines.
        XYItemRenderer xylsr = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                               new StandardXYToolTipGenerator());
        xyplot.setRenderer(xylsr);
        XYItemRenderer mlineRenderer = 
            new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                       new StandardXYToolTipGenerator());
        // Dark gray stays for yearOption 0 or above 19, and 1 is magenta. From 2 on, yearOption n
        // takes the fy(n+5) color, e.g. 2 → fy07color and 19 → fy24color. Only series 0 of the
        // primary renderer is recolored.
        xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
        if ( yearOption == 1) {
            xyplot.getRenderer().setSeriesPaint(0,Color.magenta);
        }
        if ( yearOption == 2) {
            xyplot.getRenderer().setSeriesPaint(0,fy07color);
        }
        if ( yearOption == 3) {
            xyplot.getRenderer().setSeriesPaint(0,fy08color);
        }
        if ( yearOption == 4) {
            xyplot.getRenderer().setSeriesPaint(0,fy09color);
        }
        if ( yearOption == 5) {
            xyplot.getRenderer().setSeriesPaint(0,fy10color);
        }
        if ( yearOption == 6) {
            xyplot.getRenderer().setSeriesPaint(0,fy11color);
        }
        if ( yearOption == 7) {
            xyplot.getRenderer().setSeriesPaint(0,fy12color);
        }
        if ( yearOption == 8) {
            xyplot.getRenderer().setSeriesPaint(0,fy13color);
        }
        if ( yearOption == 9) {
            xyplot.getRenderer().setSeriesPaint(0,fy14color);
        }
        if ( yearOption == 10) {
            xyplot.getRenderer().setSeriesPaint(0,fy15color);
        }
        if ( yearOption == 11) {
            xyplot.getRenderer().setSeriesPaint(0,fy16color);
        }
        if ( yearOption == 12) {
            xyplot.getRenderer().setSeriesPaint(0,fy17color);
        }
        if ( yearOption == 13) {
            xyplot.getRenderer().setSeriesPaint(0,fy18color);
        }
        if ( yearOption == 14) {
            xyplot.getRenderer().setSeriesPaint(0,fy19color);
        }
        if ( yearOption == 15) {
            xyplot.getRenderer().setSeriesPaint(0,fy20color);
        }
        if ( yearOption == 16) {
            xyplot.getRenderer().setSeriesPaint(0,fy21color);
        }
        if ( yearOption == 17) {
            xyplot.getRenderer().setSeriesPaint(0,fy22color);
        }
        if ( yearOption == 18) {
            xyplot.getRenderer().setSeriesPaint(0,fy23color);
        }
        if ( yearOption == 19) {
            xyplot.getRenderer().setSeriesPaint(0,fy24color);
        }
        mlineRenderer.setSeriesPaint(0,Color.red);
        mlineRenderer.setSeriesPaint(1,Color.blue);
        // The final true turns on the legend.
        JFreeChart jfreechart = new JFreeChart("Average Pulse Intensity to NuMI",
                                               JFreeChart.DEFAULT_TITLE_FONT,
                                               xyplot,
                                               true);

        try {
            // The same chart is written to every name in turn. The first failure returns -1 and
            // leaves the remaining files unwritten. An empty array writes nothing and returns 0.
            for (int i=0; i < ofileNames.length; i++ ) {
                File outputFile = new File(ofileNames[i]);
                FileOutputStream fos = new FileOutputStream(outputFile);
                // Fixed 600x400 pixel image.
                ChartUtilities.writeChartAsPNG(fos, jfreechart, 600,400);
            }
        } catch (Exception e)  {
            e.printStackTrace();
            return -1;
        }      
        return 0;
               
    }



    /**
     * Plots daily average beam power (kW) to NuMI for one fiscal year. Same year selection, table
     * indexing and return codes as the pulse-intensity chart, but with no option to show weeks
     * beyond the next one.
     */
    public int createDailyPowerToNuMIChart( String[] ofileNames, int yearOption) {
        
        SimpleDateFormat cleandf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dfPlot = new SimpleDateFormat("MM/dd/yy");

        Date startOfYear;
        Date startOfNextYear;
                
        try {            
            startOfYear = cleandf.parse("10/01/2004");
            startOfNextYear = cleandf.parse("10/01/2005");
           if (yearOption == 1 ) {
                startOfYear = cleandf.parse("10/01/2005");
                startOfNextYear = cleandf.parse("10/01/2006");
           }
            if (yearOption == 2 ) {
               startOfYear = cleandf.parse("10/01/2006");
               startOfNextYear = cleandf.parse("10/01/2007");
            }
            if (yearOption == 3 ) {
                startOfYear = cleandf.parse("10/01/2007");
                startOfNextYear = cleandf.parse("10/01/2008");
            }
            if (yearOption == 4 ) {
                startOfYear = cleandf.parse("10/01/2008");
                startOfNextYear = cleandf.parse("10/01/2009");
            }
            if (yearOption == 5 ) {
                startOfYear = cleandf.parse("10/01/2009");
                startOfNextYear = cleandf.parse("10/01/2010");
            }
            if (yearOption == 6 ) {
                startOfYear = cleandf.parse("10/01/2010");
                startOfNextYear = cleandf.parse("10/01/2011");
            }
            if (yearOption == 7 ) {
                startOfYear = cleandf.parse("10/01/2011");
                startOfNextYear = cleandf.parse("10/01/2012");
            }
            if (yearOption == 8 ) {
                startOfYear = cleandf.parse("10/01/2012");
                startOfNextYear = cleandf.parse("10/01/2013");
            }
            if (yearOption == 9 ) {
                startOfYear = cleandf.parse("10/01/2013");
                startOfNextYear = cleandf.parse("10/01/2014");
            }
            if (yearOption == 10 ) {
                startOfYear = cleandf.parse("10/01/2014");
                startOfNextYear = cleandf.parse("10/01/2015");
            }
            
            if (yearOption == 11 ) {
                startOfYear = cleandf.parse("10/01/2015");
                startOfNextYear = cleandf.parse("10/01/2016");
            }
            if (yearOption == 12 ) {
                startOfYear = cleandf.parse("10/01/2016");
                startOfNextYear = cleandf.parse("10/01/2017");
            }
            if (yearOption == 13 ) {
                startOfYear = cleandf.parse("10/01/2017");
                startOfNextYear = cleandf.parse("10/01/2018");
            }
            if (yearOption == 14 ) {
                startOfYear = cleandf.parse("10/01/2018");
                startOfNextYear = cleandf.parse("10/01/2019");
            }
            if (yearOption == 15 ) {
                startOfYear = cleandf.parse("10/01/2019");
                startOfNextYear = cleandf.parse("10/01/2020");
            }
            if (yearOption == 16 ) {
                startOfYear = cleandf.parse("10/01/2020");
                startOfNextYear = cleandf.parse("10/01/2021");
            }
            if (yearOption == 17 ) {
                startOfYear = cleandf.parse("10/01/2021");
                startOfNextYear = cleandf.parse("10/01/2022");
            }
            if (yearOption == 18 ) {
                startOfYear = cleandf.parse("10/01/2022");
                startOfNextYear = cleandf.parse("10/01/2023");
            }
            if (yearOption == 19 ) {
                startOfYear = cleandf.parse("10/01/2023");
                startOfNextYear = cleandf.parse("10/01/2024");
            }

           
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        
        TimeSeries pulseIntensityToNuMIInRun = new TimeSeries("Ave Power (kW) to NuMI", Second.class);         
 
        double sumPower = 0.0;
        // Same half-open year window, and entry 0 is again skipped. No zero guard is needed
        // because the divisor is a constant.
        for (int i=1; i < nDays; i++ ) {
            if (daysEntered[i].compareTo( startOfYear) >= 0 ) {
                if (daysEntered[i].compareTo(startOfNextYear) < 0 ) {
                    try {
                        // Daily total over 86400 s gives a per-second rate. The constants multiply
                        // to 160e-9 * 120 * 0.001 * 1e9 = 19.2, so kW = protons[i] / 86400 * 19.2;
                        // e.g. protons[i] = 86400 plots 19.2.
                        pulseIntensityToNuMIInRun.add(new Second( daysEntered[i] ),
                                                      protons[i]/(86400.)*160.00e-09*120.0*0.001*1e+09  );
                    } catch (Exception e ) {
                        e.printStackTrace();
                        }
                }
            }
        }

        int nwks = baseIntWeekProt[yearOption].length;
        TimeSeries designAvePowerToNuMI = new TimeSeries("Design", Second.class);         
        TimeSeries baseAvePowerToNuMI = new TimeSeries("Base", Second.class);                         
        for (int j=0; j < nwks; j++) {
            try { 
                Date dt = dfPlot.parse(designDate[yearOption][j]);
                Date currentDate = new Date();
                Date weekAhead = new Date(currentDate.getTime() + 7L*24L*3600L*1000L);

                // Only weeks dated before one week from now are drawn; there is no includePast
                // override here.
                if ( dt.compareTo(weekAhead) < 0 ) {
                    // Same 19.2 factor applied to an hourly rate: 3600 per hour plots 19.2 kW.
                    designAvePowerToNuMI.add(new Second( dt ), 
                                             desProtPerHour[yearOption][j]/(3600.)*160.00e-09*120.0*0.001*1e+09);
                    baseAvePowerToNuMI.add(new Second( dt ), 
                                           baseProtPerHour[yearOption][j]/(3600.)*160.00e-09*120.0*0.001*1e+09);
                }            
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataset = new TimeSeriesCollection(pulseIntensityToNuMIInRun);
        TimeSeriesCollection basicCollection = new TimeSeriesCollection(designAvePowerToNuMI);        
        basicCollection.addSeries(baseAvePowerToNuMI);
        
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Average Power (kW)");
        XYPlot xyplot = new XYPlot(dataset, xAxis, yAxis, null);
       
        XYItemRenderer xylsr = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                               new StandardXYToolTipGenerator());
        xyplot.setRenderer(xylsr);
        XYItemRenderer mlineRenderer = 
            new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                       new StandardXYToolTipGenerator());
        xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
        if ( yearOption == 1) {
            xyplot.getRenderer().setSeriesPaint(0,Color.magenta);
        }
        if ( yearOption == 2) {
            xyplot.getRenderer().setSeriesPaint(0,fy07color);
        }
        if ( yearOption == 3) {
            xyplot.getRenderer().setSeriesPaint(0,fy08color);
        }
        if ( yearOption == 4) {
            xyplot.getRenderer().setSeriesPaint(0,fy09color);
        }
        if ( yearOption == 5) {
            xyplot.getRenderer().setSeriesPaint(0,fy10color);
        }
        if ( yearOption == 6) {
            xyplot.getRenderer().setSeriesPaint(0,fy11color);
        }
        if ( yearOption == 7) {
            xyplot.getRenderer().setSeriesPaint(0,fy12color);
        }
        if ( yearOption == 8) {
            xyplot.getRenderer().setSeriesPaint(0,fy13color);
        }
        if ( yearOption == 9) {
            xyplot.getRenderer().setSeriesPaint(0,fy14color);
        }
        if ( yearOption == 10) {
            xyplot.getRenderer().setSeriesPaint(0,fy15color);
        }
        if ( yearOption == 11) {
            xyplot.getRenderer().setSeriesPaint(0,fy16color);
        }
        if ( yearOption == 12) {
            xyplot.getRenderer().setSeriesPaint(0,fy17color);
        }
        if ( yearOption == 13) {
            xyplot.getRenderer().setSeriesPaint(0,fy18color);
        }
        if ( yearOption == 14) {
            xyplot.getRenderer().setSeriesPaint(0,fy19color);
        }
        if ( yearOption == 15) {
            xyplot.getRenderer().setSeriesPaint(0,fy20color);
        }
        if ( yearOption == 16) {
            xyplot.getRenderer().setSeriesPaint(0,fy21color);
        }
        if ( yearOption == 17) {
            xyplot.getRenderer().setSeriesPaint(0,fy22color);
        }
        if ( yearOption == 18) {
            xyplot.getRenderer().setSeriesPaint(0,fy23color);
        }
        if ( yearOption == 19) {
            xyplot.getRenderer().setSeriesPaint(0,fy24color);
        }
        mlineRenderer.setSeriesPaint(0,Color.red);
        mlineRenderer.setSeriesPaint(1,Color.blue);
        // Design and base go in as a second dataset with their own line renderer, so they are
        // drawn as lines (design red, base blue) on the same axes as the daily markers.
        xyplot.setDataset(1,basicCollection);
        xyplot.setRenderer(1,mlineRenderer);
        JFreeChart jfreechart = new JFreeChart("Average Power to NuMI",
                                               JFreeChart.DEFAULT_TITLE_FONT,
                                               xyplot,
                                               true);
        try {
            for (int i=0; i < ofileNames.length; i++ ) {
                File outputFile = new File(ofileNames[i]);
                FileOutputStream fos = new FileOutputStream(outputFile);
                ChartUtilities.writeChartAsPNG(fos, jfreechart, 600,400);
            }
        } catch (Exception e)  {
            e.printStackTrace();
            return -1;
        }      
        return 0;
    
    }


	
	/**
	 * Draws one fiscal year and writes it as a 600x400 PNG to every path in mb. Returns 0 on
	 * success and -1 if a date fails to parse or a file fails to write. mbeams must be a valid row
	 * of the weekly arrays, or the table lookup below throws.
	 */
	public int createFY05DailyBeamToMBoonChart(String[] mb , int mbeams)
	{

		Date date1;
		Date date2; 
		
		//Date format used for getting the date parsed into a date and setting range. 
		SimpleDateFormat df3  = new SimpleDateFormat("MM/dd/yyyy");


		//A simple format for future dates entered for base line and design days. 
		SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

		
		
		try 
		{	
			// Any mbeams outside 1..19 keeps this window. Otherwise the window runs from 10/01 of
			// (2004+mbeams) to 10/01 of (2005+mbeams), e.g. 3 gives 10/01/2007 to 10/01/2008.
			date1 = df3.parse("10/01/2004");
			date2 = df3.parse("10/01/2005");
			if (mbeams==1) 
			{
				date1 = df3.parse("10/01/2005");
				date2 = df3.parse("10/01/2006");
			}

			if (mbeams==2) 
			{
				date1 = df3.parse("10/01/2006");
				date2 = df3.parse("10/01/2007");
			}
			if (mbeams==3) 
			{
				date1 = df3.parse("10/01/2007");
				date2 = df3.parse("10/01/2008");
			}
			if (mbeams==4) 
			{
				date1 = df3.parse("10/01/2008");
				date2 = df3.parse("10/01/2009");
			}
			if (mbeams==5) 
			{
				date1 = df3.parse("10/01/2009");
				date2 = df3.parse("10/01/2010");
			}
			if (mbeams==6) 
			{
				date1 = df3.parse("10/01/2010");
				date2 = df3.parse("10/01/2011");
			}
			if (mbeams==7) 
			{
				date1 = df3.parse("10/01/2011");
				date2 = df3.parse("10/01/2012");
			}
			if (mbeams==8) 
			{
				date1 = df3.parse("10/01/2012");
				date2 = df3.parse("10/01/2013");
			}
			if (mbeams==9) 
			{
				date1 = df3.parse("10/01/2013");
				date2 = df3.parse("10/01/2014");
			}
			if (mbeams==10) 
			{
				date1 = df3.parse("10/01/2014");
				date2 = df3.parse("10/01/2015");
			}
			if (mbeams==11) 
			{
				date1 = df3.parse("10/01/2015");
				date2 = df3.parse("10/01/2016");
			}
			if (mbeams==12) 
			{
				date1 = df3.parse("10/01/2016");
				date2 = df3.parse("10/01/2017");
			}
			if (mbeams==13) 
			{
				date1 = df3.parse("10/01/2017");
				date2 = df3.parse("10/01/2018");
			}
			if (mbeams==14) 
			{
				date1 = df3.parse("10/01/2018");
				date2 = df3.parse("10/01/2019");
			}
			if (mbeams==15) 
			{
				date1 = df3.parse("10/01/2019");
				date2 = df3.parse("10/01/2020");
			}
			if (mbeams==16) 
			{
				date1 = df3.parse("10/01/2020");
				date2 = df3.parse("10/01/2021");
			}
			if (mbeams==17) 
			{
				date1 = df3.parse("10/01/2021");
				date2 = df3.parse("10/01/2022");
			}
			if (mbeams==18) 
			{
				date1 = df3.parse("10/01/2022");
				date2 = df3.parse("10/01/2023");
			}
			if (mbeams==19) 
			{
				date1 = df3.parse("10/01/2023");
				date2 = df3.parse("10/01/2024");
			}
			
		
			
		}
		catch(Exception e){ e.printStackTrace(); return -1; }
		
		// Fill the TimeSeries with the daily data inside the selected fiscal year.
		TimeSeries s2 = new TimeSeries("Protons/hour to Booster Neutrino Beam",Second.class);
		double maxPPH=0;
		
		
		// Entry 0 of the daily arrays is never plotted.
		for (int i=1; i<mBnDays; i++)
		{
			// The window is half-open: date1 is included and date2 is not.
			if( (mBdaysEntered[i].compareTo(date1)>=0) && (mBdaysEntered[i].compareTo(date2)<0) )
			{
				try 
				{
					// Divides the daily total by 24 hours and by 1000 for the axis scale, e.g.
					// 48000 gives 2.0.
					double pph=mBprotons[i]/1000.0/24.0;
					// A second point on the same date makes TimeSeries.add throw. That day is then
					// logged and dropped.
					s2.add(new Second(mBdaysEntered[i]),pph);
				}
				catch(Exception e){ e.printStackTrace(); }
			}	
		}
	
		
		// Fill the arrays of data for Base and Design Line for the selected fiscal year. 
		int nDays=mBbaseIntWeekProt[mbeams].length;
		TimeSeries s4 = new TimeSeries("Design",Second.class);
		TimeSeries s5 = new TimeSeries("Base",Second.class);
		for(int i=0; i<nDays; i++)
		{		
			try 
			{
				// With "yy", SimpleDateFormat puts the century within 80 years before and 20 after
				// the moment df1 was created. A week that fails to parse is logged and skipped.
				Date dateX=df1.parse(mBdesignDate[mbeams][i]);
				Date nowDate=new Date();
				//Only include weeks up to one week after the current date.
				Date newOne=new Date(nowDate.getTime()+60*60*24*7*1000);
				if (dateX.compareTo(newOne)<0)
				{
					s4.add(new Second(dateX), mBdesProtPerHour[mbeams][i]/1000.0);
					s5.add(new Second(dateX), mBbaseProtPerHour[mbeams][i]/1000.0);
				}
			}
			catch(Exception e){ e.printStackTrace(); }			
		}				
		
		TimeSeriesCollection dataset = new TimeSeriesCollection(s2);
		TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
		// Series order sets the colours below: s4 (Design) is red and s5 (Base) is blue.
		dataset2.addSeries(s5);
		DateAxis dateaxis = new DateAxis(" ");
		NumberAxis numberaxis = new NumberAxis("Protons Per Hour (1e15)");
		XYPlot xyplot = new XYPlot(dataset,dateaxis,numberaxis,null);
		xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
				new StandardXYToolTipGenerator()));
		XYItemRenderer renderer=new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
				new StandardXYToolTipGenerator());
		
		//Change the color of the daily points according to the year. 
		xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
		// Any mbeams outside 1..19 keeps the dark gray set above.
		if (mbeams==1) xyplot.getRenderer().setSeriesPaint(0, Color.magenta);
		if (mbeams==2) xyplot.getRenderer().setSeriesPaint(0, fy07color);	
		if (mbeams==3) xyplot.getRenderer().setSeriesPaint(0, fy08color);	
		if (mbeams==4) xyplot.getRenderer().setSeriesPaint(0, fy09color);
		if (mbeams==5) xyplot.getRenderer().setSeriesPaint(0, fy10color);
		if (mbeams==6) xyplot.getRenderer().setSeriesPaint(0, fy11color);
		if (mbeams==7) xyplot.getRenderer().setSeriesPaint(0, fy12color);
		if (mbeams==8) xyplot.getRenderer().setSeriesPaint(0, fy13color);
		if (mbeams==9) xyplot.getRenderer().setSeriesPaint(0, fy14color);
		if (mbeams==10) xyplot.getRenderer().setSeriesPaint(0, fy15color);
		if (mbeams==11) xyplot.getRenderer().setSeriesPaint(0, fy16color);
		if (mbeams==12) xyplot.getRenderer().setSeriesPaint(0, fy17color);
		if (mbeams==13) xyplot.getRenderer().setSeriesPaint(0, fy18color);
		if (mbeams==14) xyplot.getRenderer().setSeriesPaint(0, fy19color);
		if (mbeams==15) xyplot.getRenderer().setSeriesPaint(0, fy20color);
		if (mbeams==16) xyplot.getRenderer().setSeriesPaint(0, fy21color);
		if (mbeams==17) xyplot.getRenderer().setSeriesPaint(0, fy22color);
		if (mbeams==18) xyplot.getRenderer().setSeriesPaint(0, fy23color);
		if (mbeams==19) xyplot.getRenderer().setSeriesPaint(0, fy24color);
		//Change the color of the lines for the two data sets 
		renderer.setSeriesPaint(0, Color.red);
		renderer.setSeriesPaint(1, Color.blue);
		
		//Fill the 2nd dataset and the renderer into the plot. 
		xyplot.setDataset(1,dataset2);
		// Dataset 1 gets the line renderer and dataset 0 keeps the shapes renderer.
		xyplot.setRenderer(1,renderer);
		
		//Create the chart and write it as PNG to each file. 
		JFreeChart chart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
											JFreeChart.DEFAULT_TITLE_FONT,xyplot,true);
		try
		{
			// The first failing path stops the loop. Files already written stay on disk.
			for(int k=0; k<mb.length; k++)
			{
        		File file3 = new File(mb[k]);  
        		FileOutputStream outFile = new FileOutputStream(file3);
				try
				{
					ChartUtilities.writeChartAsPNG(outFile,chart,600,400);
				}
				finally
				{
					// Closes the stream even when the PNG write throws.
					outFile.close();
				}
			}
		}
		catch(Exception e ){ e.printStackTrace(); return -1;}

		return 0;

	}

  //grey

    
//-----------------------------------------------------------------------------------------------
//  FY05 Integrated Beam to Booster Neutrino Beam
//-----------------------------------------------------------------------------------------------

    public int createFY05IntegratedBeamToMBoonChart(String filenames[], int fyIndex, int switchWeeks){

	DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
	// Design dates are stored with two-digit years. SimpleDateFormat reads "yy" relative to the
	// current date, within 80 years before and 20 after.
	DateFormat fy = new SimpleDateFormat("MM/dd/yy");
	
	Date bgDate, endDate;
	try {
	    // fyIndex 0, and any value with no matching branch below, keeps the FY05 range. The weekly
	    // tables are still read at row fyIndex, so an unmatched index can mix FY05 days with
	    // another row's weeks.
	    bgDate = df.parse("10/01/2004");
	    endDate = df.parse("10/01/2005");

	    if(fyIndex == 1) { bgDate = df.parse("10/01/2005"); endDate = df.parse("10/01/2006"); }
	    if(fyIndex == 2) { bgDate = df.parse("10/01/2006"); endDate = df.parse("10/01/2007"); }
	    if(fyIndex == 3) { bgDate = df.parse("10/01/2007"); endDate = df.parse("10/01/2008"); }
	    if(fyIndex == 4) { bgDate = df.parse("10/01/2008"); endDate = df.parse("10/01/2009"); }
	    if(fyIndex == 5) { bgDate = df.parse("10/01/2009"); endDate = df.parse("10/01/2010"); }
	    if(fyIndex == 6) { bgDate = df.parse("10/01/2010"); endDate = df.parse("10/01/2011"); }
	    if(fyIndex == 7) { bgDate = df.parse("10/01/2011"); endDate = df.parse("10/01/2012"); }
	    if(fyIndex == 8) { bgDate = df.parse("10/01/2012"); endDate = df.parse("10/01/2013"); }
	    if(fyIndex == 9) { bgDate = df.parse("10/01/2013"); endDate = df.parse("10/01/2014"); }
	    if(fyIndex == 10) { bgDate = df.parse("10/01/2014"); endDate = df.parse("10/01/2015"); }
	    if(fyIndex == 11) { bgDate = df.parse("10/01/2015"); endDate = df.parse("10/01/2016"); }
	    if(fyIndex == 12) { bgDate = df.parse("10/01/2016"); endDate = df.parse("10/01/2017"); }
	    if(fyIndex == 13) { bgDate = df.parse("10/01/2017"); endDate = df.parse("10/01/2018"); }
	    if(fyIndex == 14) { bgDate = df.parse("10/01/2018"); endDate = df.parse("10/01/2019"); }
	    if(fyIndex == 15) { bgDate = df.parse("10/01/2019"); endDate = df.parse("10/01/2020"); }
	    if(fyIndex == 16) { bgDate = df.parse("10/01/2020"); endDate = df.parse("10/01/2021"); }
	    if(fyIndex == 17) { bgDate = df.parse("10/01/2021"); endDate = df.parse("10/01/2022"); }
	    if(fyIndex == 18) { bgDate = df.parse("10/01/2022"); endDate = df.parse("10/01/2023"); }
	    if(fyIndex == 19) { bgDate = df.parse("10/01/2023"); endDate = df.parse("10/01/2024"); }
	}
	catch (Exception e){
	    e.printStackTrace();
	    return -1;
	}
	
	// Series keyed by Second. Adding a second point with the same timestamp throws, and the loop
	// below catches that.
	TimeSeries s1 = new TimeSeries("Fiscal Year 05 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==1) s1 = new TimeSeries("Fiscal Year 06 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==2) s1 = new TimeSeries("Fiscal Year 07 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==3) s1 = new TimeSeries("Fiscal Year 08 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==4) s1 = new TimeSeries("Fiscal Year 09 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==5) s1 = new TimeSeries("Fiscal Year 10 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==6) s1 = new TimeSeries("Fiscal Year 11 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==7) s1 = new TimeSeries("Fiscal Year 12 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==8) s1 = new TimeSeries("Fiscal Year 13 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==9) s1 = new TimeSeries("Fiscal Year 14 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==10) s1 = new TimeSeries("Fiscal Year 15 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==11) s1 = new TimeSeries("Fiscal Year 16 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==12) s1 = new TimeSeries("Fiscal Year 17 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==13) s1 = new TimeSeries("Fiscal Year 18 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==14) s1 = new TimeSeries("Fiscal Year 19 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==15) s1 = new TimeSeries("Fiscal Year 20 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==16) s1 = new TimeSeries("Fiscal Year 21 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==17) s1 = new TimeSeries("Fiscal Year 22 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==18) s1 = new TimeSeries("Fiscal Year 23 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==19) s1 = new TimeSeries("Fiscal Year 24 Integrated Beam to Booster Neutrino Beam", Second.class);

	double accProton = 0.0;

	// Reads entries 1 through mBnDays-1. Entry 0 never reaches the chart.
	for (int i = 1; i < mBnDays; ++i) {
	    // The range is half-open, so a day stamped exactly on endDate belongs to the next fiscal
	    // year.
	    if (mBdaysEntered[i].compareTo(bgDate) >= 0 && mBdaysEntered[i].compareTo(endDate) <0){
		// The sum restarts at zero for each call and adds only in-range days, in array order. The
		// curve rises with time only if the entries are in date order. A point that fails to add
		// is still counted in every later point.
		accProton += mBprotons[i];
		try {
		    // The axis reads in 1e18, so dividing by 1e6 means mBprotons is held in units of 1e12.
		    // For example, 2.5e6 is plotted as 2.5.
		    s1.add(new Second(mBdaysEntered[i]), accProton/1.e06);
		}
		catch (Exception e){
		    e.printStackTrace();
		}
	    }
	}

	// One point per cell of the year's row, 53 as allocated. A blank or unparsable date throws;
	// the catch skips that week and the loop continues.
	int weeks = mBbaseIntWeekProt[fyIndex].length;
	TimeSeries s4 = new TimeSeries("Design", Second.class);
	TimeSeries s5 = new TimeSeries("Base", Second.class);
	
	for (int i = 0; i < weeks; ++i){
	    try {
		Date myweek = fy.parse(mBdesignDate[fyIndex][i]);
		Date right_now = new Date();
		long current_time = right_now.getTime();

		//only enter weeks up to one week from now, unless switchWeeks == 1
		long current_week = current_time + 7*86400*1000; //week in the future

		Date future_week = new Date(current_week);

		// switchWeeks == 1 plots every week of the year. Otherwise the Design and Base lines stop
		// one week past the current time.
		if(myweek.compareTo(future_week) < 0 || switchWeeks == 1){
		    // Both lines use the same /1e6 scale as the integrated curve, so all three share one
		    // axis.
		    s4.add(new Second(myweek), mBdesIntWeekProt[fyIndex][i]/1.e06);		
		    s5.add(new Second(myweek), mBbaseIntWeekProt[fyIndex][i]/1.e06);

		}
	    }
	    catch (Exception e){
		e.printStackTrace();
	    }
	}

	TimeSeriesCollection dataset1 = new TimeSeriesCollection(s1);

	TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
	// Series order sets the paint index: Design (s4) is 0 and Base (s5) is 1. The paints below
	// rely on this order.
	dataset2.addSeries(s5);

	// create plot...
	DateAxis domainAxis = new DateAxis(" ");

	NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");

	// The renderer is left null here and set on the next line. Dataset 0 is drawn as shapes only.
	XYPlot plot = new XYPlot(dataset1,domainAxis,valueAxis,null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
	XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
	
	// Default for fyIndex 0. Each matching branch below overrides it, and the last match wins.
	plot.getRenderer().setSeriesPaint(0,Color.darkGray);
	if(fyIndex==1) plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex==2) plot.getRenderer().setSeriesPaint(0,fy07color);
	if(fyIndex==3) plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex==4) plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex==5) plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex==6) plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex==7) plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex==8) plot.getRenderer().setSeriesPaint(0,fy13color);
	if(fyIndex==9) plot.getRenderer().setSeriesPaint(0,fy14color);
	if(fyIndex==10) plot.getRenderer().setSeriesPaint(0,fy15color);
	if(fyIndex==11) plot.getRenderer().setSeriesPaint(0,fy16color);
	if(fyIndex==12) plot.getRenderer().setSeriesPaint(0,fy17color);
	if(fyIndex==13) plot.getRenderer().setSeriesPaint(0,fy18color);
	if(fyIndex==14) plot.getRenderer().setSeriesPaint(0,fy19color);
	if(fyIndex==15) plot.getRenderer().setSeriesPaint(0,fy20color);
	if(fyIndex==16) plot.getRenderer().setSeriesPaint(0,fy21color);
	if(fyIndex==17) plot.getRenderer().setSeriesPaint(0,fy22color);
	if(fyIndex==18) plot.getRenderer().setSeriesPaint(0,fy23color);
	if(fyIndex==19) plot.getRenderer().setSeriesPaint(0,fy24color);

	r2.setSeriesPaint(0,Color.red);
	r2.setSeriesPaint(1,Color.blue);
	// Dataset 1 is drawn as lines through r2 on the same axes as the daily points.
	plot.setDataset(1,dataset2);
	plot.setRenderer(1,r2);

	//create chart...
	JFreeChart FYIntegratedBeamToNBlegend = new JFreeChart("FY05 Integrated Beam to Booster Neutrino Beam",
						    JFreeChart.DEFAULT_TITLE_FONT,
						    plot,
						    true);

	if(fyIndex==1) FYIntegratedBeamToNBlegend = new JFreeChart("FY06 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);
	
	if(fyIndex==2) FYIntegratedBeamToNBlegend = new JFreeChart("FY07 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);

	if(fyIndex==3) FYIntegratedBeamToNBlegend = new JFreeChart("FY08 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);

	if(fyIndex==4) FYIntegratedBeamToNBlegend = new JFreeChart("FY09 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==5) FYIntegratedBeamToNBlegend = new JFreeChart("FY10 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==6) FYIntegratedBeamToNBlegend = new JFreeChart("FY11 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==7) FYIntegratedBeamToNBlegend = new JFreeChart("FY12 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==8) FYIntegratedBeamToNBlegend = new JFreeChart("FY13 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==9) FYIntegratedBeamToNBlegend = new JFreeChart("FY14 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==10) FYIntegratedBeamToNBlegend = new JFreeChart("FY15 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==11) FYIntegratedBeamToNBlegend = new JFreeChart("FY16 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==12) FYIntegratedBeamToNBlegend = new JFreeChart("FY17 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==13) FYIntegratedBeamToNBlegend = new JFreeChart("FY18 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==14) FYIntegratedBeamToNBlegend = new JFreeChart("FY19 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==15) FYIntegratedBeamToNBlegend = new JFreeChart("FY20 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==16) FYIntegratedBeamToNBlegend = new JFreeChart("FY21 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==17) FYIntegratedBeamToNBlegend = new JFreeChart("FY22 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==18) FYIntegratedBeamToNBlegend = new JFreeChart("FY23 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==19) FYIntegratedBeamToNBlegend = new JFreeChart("FY24 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	//create file(s)
	try {
	    // The same chart is written at 600x400 to every name. The first failure returns -1: files
	    // already written stay, and later names are skipped.
	    for (int i = 0; i < filenames.length; ++i){
		File myfile = new File(filenames[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(myfile), FYIntegratedBeamToNBlegend, 600, 400);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	// Returns 0 even when some points could not be added.
	return 0;
    }


//-----------------------------------------------------------------------------------------------
//  FY05 Average Protons/hour to Pbar
//-----------------------------------------------------------------------------------------------



    public int createFY05DailyBeamToPbarChart(String filenames[], int fyIndex) {

	DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
	DateFormat fy = new SimpleDateFormat("MM/dd/yy");

	Date bgDate, endDate;
	// This method sets dates only for fyIndex up to 9. Higher values fall back to the FY05 range.
	try {
	    bgDate = df.parse("10/01/2004");
	    endDate = df.parse("10/01/2005");

	    if(fyIndex == 1) { bgDate = df.parse("10/01/2005"); endDate = df.parse("10/01/2006"); }
	    if(fyIndex == 2) { bgDate = df.parse("10/01/2006"); endDate = df.parse("10/01/2007"); }
	    if(fyIndex == 3) { bgDate = df.parse("10/01/2007"); endDate = df.parse("10/01/2008"); }
	    if(fyIndex == 4) { bgDate = df.parse("10/01/2008"); endDate = df.parse("10/01/2009"); }
	    if(fyIndex == 5) { bgDate = df.parse("10/01/2009"); endDate = df.parse("10/01/2010"); }
	    if(fyIndex == 6) { bgDate = df.parse("10/01/2010"); endDate = df.parse("10/01/2011"); }
	    if(fyIndex == 7) { bgDate = df.parse("10/01/2011"); endDate = df.parse("10/01/2012"); }
	    if(fyIndex == 8) { bgDate = df.parse("10/01/2012"); endDate = df.parse("10/01/2013"); }
	    if(fyIndex == 9) { bgDate = df.parse("10/01/2013"); endDate = df.parse("10/01/2014"); }
	}
	catch (Exception e){
	    e.printStackTrace();
	    return -1;
	}
	
	//create time series data for hourly values only (1/24 of the 24 hours data)
	TimeSeries s1 = new TimeSeries("Protons/hour to Pbar", Second.class);

	double accProton = 0.0;

	// Each day's value is plotted directly, with no running sum. As above, entry 0 is skipped and
	// the range is half-open.
	for (int i = 1; i < sDays; ++i) {
	    if (sdaysEntered[i].compareTo(bgDate) >= 0 && sdaysEntered[i].compareTo(endDate) <0){
		try {
		    // The axis reads in 1e15 per hour, so sprotons is taken as a daily total in 1e12
		    // units. For example, 48000/1e3/24 = 2.0, meaning 2e15 per hour.
		    s1.add(new Second(sdaysEntered[i]), sprotons[i]/1.e3/24.);
		}
		
		catch (Exception e){
		    e.printStackTrace();
		}
	    }
	}

	// The width comes from sbaseIntWeekProt, but the plotted cells come from sdesProtPerHour and
	// sbaseProtPerHour. All three are allocated with 53 columns.
	int weeks = sbaseIntWeekProt[fyIndex].length;
	TimeSeries s4 = new TimeSeries("Design", Second.class);
	TimeSeries s5 = new TimeSeries("Base", Second.class);
	
	for (int i = 0; i < weeks; ++i){
	    try {
		Date myweek = fy.parse(sdesignDate[fyIndex][i]);
		Date right_now = new Date();
		long current_time = right_now.getTime();
		long current_week = current_time + 7*86400*1000; //week in the future

		Date future_week = new Date(current_week);

		// There is no switchWeeks here, so weeks more than one week ahead are always left off.
		if(myweek.compareTo(future_week) < 0){
		    // These tables are already per hour, so only the 1e3 scale is applied to match the
		    // axis.
		    s4.add(new Second(myweek), sdesProtPerHour[fyIndex][i]/1.e3);		
		    s5.add(new Second(myweek), sbaseProtPerHour[fyIndex][i]/1.e3);
		}
	    }
	    catch (Exception e){
		e.printStackTrace();
	    }
	}

	TimeSeriesCollection dataset1 = new TimeSeriesCollection(s1);

	TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
	dataset2.addSeries(s5);

	// create plot...
	DateAxis domainAxis = new DateAxis(" ");

	NumberAxis valueAxis = new NumberAxis("Protons Per Hour (1e15)");

	XYPlot plot = new XYPlot(dataset1,domainAxis,valueAxis,null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
	XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
	
	// Per-year colours exist here only up to fyIndex 8. Higher indexes stay dark gray.
	plot.getRenderer().setSeriesPaint(0,Color.darkGray);

	if(fyIndex==1) plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex==2) plot.getRenderer().setSeriesPaint(0,fy07color);
	if(fyIndex==3) plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex==4) plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex==5) plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex==6) plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex==7) plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex==8) plot.getRenderer().setSeriesPaint(0,fy13color);
	
	r2.setSeriesPaint(0,Color.red);
	r2.setSeriesPaint(1,Color.blue);
	plot.setDataset(1,dataset2);
	plot.setRenderer(1,r2);

	//create chart...

	JFreeChart FYAverageProtonsPerHourToSBlegend = new JFreeChart("Average Protons/Hour to Pbar",
						    JFreeChart.DEFAULT_TITLE_FONT,
						    plot,
						    true);

	//create file(s)
	try {
	    for (int i = 0; i < filenames.length; ++i){
		File myfile = new File(filenames[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(myfile), FYAverageProtonsPerHourToSBlegend, 600, 400);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	return 0;
    }


  //-----------------------------------------------------------------------------------
    /**
     * Writes the integrated beam to Pbar chart of one fiscal year as PNG files.
     * 
     * @param nms - output file names
     * @param y - fiscal year index (0 = FY05, 1 = FY06, ...)
     * @param allWeeks - 1 to plot all design weeks, otherwise only up to one week from now
     * @return 0 on success, -1 on error
     */

    // The fiscal year date ranges are hard-coded below
    public int createFY05IntegratedBeamToPbarChart (String[] nms, int y, int allWeeks){

        SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
        Date d_first;
        Date d_last;
        try{
            //Dates we want plotted
            d_first = sdfFull.parse("10/01/2004");
            d_last = sdfFull.parse("10/01/2005");

            //means we want FY06
            if (y == 1){
                d_first = sdfFull.parse("10/01/2005");
                d_last = sdfFull.parse("10/01/2006");
            }
            //means we want FY07
            if (y == 2){
                d_first = sdfFull.parse("10/01/2006");
                d_last = sdfFull.parse("10/01/2007");
            }
            //means we want FY08
            if (y == 3){
                d_first = sdfFull.parse("10/01/2007");
                d_last = sdfFull.parse("10/01/2008");
            }
            //means we want FY09
            if (y == 4){
                d_first = sdfFull.parse("10/01/2008");
                d_last = sdfFull.parse("10/01/2009");
            }
            //means we want FY10
            if (y == 5){
                d_first = sdfFull.parse("10/01/2009");
                d_last = sdfFull.parse("10/01/2010");
            }
             //means we want FY11
            if (y == 6){
                d_first = sdfFull.parse("10/01/2010");
                d_last = sdfFull.parse("10/01/2011");
            }
            //means we want FY12
            if (y == 7){
                d_first = sdfFull.parse("10/01/2011");               
                d_last = sdfFull.parse("10/01/2012");
            }
            //means we want FY13
            if (y == 8){
                d_first = sdfFull.parse("10/01/2012");
                d_last = sdfFull.parse("10/01/2013");
            }

        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

        //------------------------------------------------------------
        //Make TimeSeries to display the Integrated Beam to Pbar
        TimeSeries pbar_int = new TimeSeries("Fiscal Year 05 Integrated Beam to Pbar", Second.class);

        if (y == 1)
            pbar_int = new TimeSeries("Fiscal Year 06 Integrated Beam to Pbar", Second.class);
        if (y == 2)
            pbar_int = new TimeSeries("Fiscal Year 07 Integrated Beam to Pbar", Second.class);
        if (y == 3)
            pbar_int = new TimeSeries("Fiscal Year 08 Integrated Beam to Pbar", Second.class);
        if (y == 4)
            pbar_int = new TimeSeries("Fiscal Year 09 Integrated Beam to Pbar", Second.class);
        if (y == 5)
            pbar_int = new TimeSeries("Fiscal Year 10 Integrated Beam to Pbar", Second.class);
        if (y == 6)
            pbar_int = new TimeSeries("Fiscal Year 11 Integrated Beam to Pbar", Second.class);
        if (y == 7)
            pbar_int = new TimeSeries("Fiscal Year 12 Integrated Beam to Pbar", Second.class);
        if (y == 8)
            pbar_int = new TimeSeries("Fiscal Year 13 Integrated Beam to Pbar", Second.class);

        double int_int = 0;
        // Index 0 is never summed or plotted. Only indices 1 to sDays-1 count, so sDays must not
        // exceed the length of sprotons or sdaysEntered.
        for (int i=1 ; i<sDays ; i++){
            // The window is half-open, so a day stamped exactly 10/01 of the closing year belongs
            // to the next fiscal year.
            if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
                // This is a running total in entry order, so the curve only rises if sdaysEntered
                // is in date order. Given the 1e18 axis label, sprotons is in units of 1e12: daily
                // values of 2e6 and 3e6 plot as 2.0, then 5.0.
                int_int = int_int + sprotons[i];
                try{
                    // TimeSeries.add throws if this second is already in the series, so the point
                    // is dropped. int_int has already taken its protons, so later points still
                    // include them.
                    pbar_int.add(new Second(sdaysEntered[i]), int_int/1e6);
                }catch (Exception eeee) {
                    eeee.printStackTrace();
                }
            }
        }

        //------------------------------------------------------------
        //Make TimeSeries to display the Design Integrated Beam to Pbar
        int num_of_weeks = sbaseIntWeekProt[y].length;
        TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
        TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

        for (int i=0 ; i<num_of_weeks ; i++){
            try{
                // SimpleDateFormat resolves the two-digit year relative to when the formatter was
                // created, within 80 years back and 20 ahead. A null or unparsable entry throws,
                // and only that week is skipped.
                Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
                Date now = new Date();
                // 604800000 ms = one week
                Date one_week_from_now = new Date(now.getTime() + 604800000L);
                // Weeks dated before now plus seven days are drawn. allWeeks == 1 draws every
                // week, including those still ahead.
                if (tmp_date.compareTo(one_week_from_now) < 0 || allWeeks == 1){
                    design_pbar_int.add(new Second(tmp_date), sdesIntWeekProt[y][i]/1e6);
                    base_pbar_int.add(new Second(tmp_date), sbaseIntWeekProt[y][i]/1e6);
                }
            }catch (Exception eee) {
                eee.printStackTrace();
            }
        }

        TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
        TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
        pbar_int_design_data.addSeries(base_pbar_int);  


        DateAxis pbar_intdomainAxis = new DateAxis(" ");
        NumberAxis pbar_intrangeAxis = new NumberAxis("Integrated Protons (1e18)");

        XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
        // Dataset 0 (measured values) is drawn as shapes only. Dataset 1 gets the line renderer
        // below.
        pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

        XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

        //set the color of line
        pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);   
        if (y == 1)//FY06
            pbar_intplot.getRenderer().setSeriesPaint(0, Color.magenta);
        if (y == 2)//FY07
            pbar_intplot.getRenderer().setSeriesPaint(0, fy07color);
        if (y == 3)//FY08
            pbar_intplot.getRenderer().setSeriesPaint(0, fy08color);
        if (y == 4)//FY09
            pbar_intplot.getRenderer().setSeriesPaint(0, fy09color);
        if (y == 5)//FY10
            pbar_intplot.getRenderer().setSeriesPaint(0, fy10color);
        if (y == 6)//FY11
            pbar_intplot.getRenderer().setSeriesPaint(0, fy11color);
        if (y == 7)//FY12
            pbar_intplot.getRenderer().setSeriesPaint(0, fy12color);
        if (y == 8)//FY13
            pbar_intplot.getRenderer().setSeriesPaint(0, fy13color);


        // Series order follows addSeries: 0 is Design (red), 1 is Base (blue).
        pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
        pbar_intpointrenderer.setSeriesPaint(1, Color.blue);

        // Dataset 1 is drawn against the same date and number axes as dataset 0, so design and
        // measured values must be in the same units.
        pbar_intplot.setDataset(1, pbar_int_design_data);
        pbar_intplot.setRenderer(1, pbar_intpointrenderer);

        JFreeChart pbar_intChart = new JFreeChart("FY05 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 1)//FY06
            pbar_intChart = new JFreeChart("FY06 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 2)//FY07
            pbar_intChart = new JFreeChart("FY07 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 3)//FY08
            pbar_intChart = new JFreeChart("FY08 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 4)//FY09
            pbar_intChart = new JFreeChart("FY09 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 5)//FY10
            pbar_intChart = new JFreeChart("FY10 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        if (y == 6)//FY11
            pbar_intChart = new JFreeChart("FY11 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);

        try{
            // The same chart goes to every name in nms. An empty array writes nothing and still
            // returns 0. The first failure returns -1 and skips the remaining names, while files
            // already written stay.
            for (int i=0 ; i<nms.length ; i++){
                File plot = new File(nms[i]);

                ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
            }
            return 0;
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

    }



  //-----------------------------------------------------------------------------------    
    public int createFY05DailyBeamToMuonChart (String[] nms, int y){

        // Plots daily average protons per hour to Muon for year index y (13 = FY18 … 19 = FY24)
        // against design and base weekly rates, and writes it to every name in nms. Returns 0 on
        // success and -1 on error.
        SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
        Date d_first;
        Date d_last;
        try{
            //Dates we want plotted
            d_first = sdfFull.parse ("10/01/2017");
            d_last = sdfFull.parse("10/01/2018");
            //means we want FY18
            if (y == 13) {
                d_first = sdfFull.parse ("10/01/2017");
                d_last = sdfFull.parse("10/01/2018");
            }
            //means we want FY19
            if (y == 14){
                d_first = sdfFull.parse("10/01/2018");
                d_last = sdfFull.parse("10/01/2019");
            }
            //means we want FY20
            if (y == 15){
                d_first = sdfFull.parse("10/01/2019");
                d_last = sdfFull.parse("10/01/2020");
            }
            //means we want FY21
            if (y == 16){
                d_first = sdfFull.parse("10/01/2020");
                d_last = sdfFull.parse("10/01/2021");
            }
            //means we want FY22
            if (y == 17){
                d_first = sdfFull.parse("10/01/2021");
                d_last = sdfFull.parse("10/01/2022");
            }
            //means we want FY23
            if (y == 18){
                d_first = sdfFull.parse("10/01/2022");
                d_last = sdfFull.parse("10/01/2023");
            }
            //means we want FY24
            if (y == 19){
                d_first = sdfFull.parse("10/01/2023");
                d_last = sdfFull.parse("10/01/2024");
            }
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }

      //------------------------------------------------------------
      //Make TimeSeries to display the Average Protons Per hour to muon
      TimeSeries pbar_int = new TimeSeries("Protons/hour to Muon", Second.class);

      double int_int = 0;
      // Index 0 is skipped here as well. Only indices 1 to sDays-1 within the half-open
      // fiscal-year window are plotted.
      for (int i=1 ; i<sDays ; i++){
          if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
              try{
                  // The daily value is spread over 24 hours and scaled from 1e12 to the 1e15 axis
                  // unit: 48000 gives 48000/1000/24 = 2.0.
                  pbar_int.add(new Second(sdaysEntered[i]), sprotons[i]/1000./24.);
              }catch (Exception eeee) {
                  eeee.printStackTrace();
              }
          }
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Design Average Protons/hour to muon
      int num_of_weeks = sbaseIntWeekProt[y].length;
      TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
      TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

      for (int i=0 ; i<num_of_weeks ; i++){
          try{
              Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
              Date now = new Date();
              // 604800000 ms = one week
              Date one_week_from_now = new Date(now.getTime() + 604800000L);
              // There is no allWeeks switch here, so design weeks more than one week from now are
              // never drawn.
              if (tmp_date.compareTo(one_week_from_now) < 0 ){
                  // Unlike the daily values, these are not divided by 24, only scaled from 1e12 to
                  // 1e15: 2500 plots as 2.5.
                  design_pbar_int.add(new Second(tmp_date), sdesProtPerHour[y][i]/1000.);
                  base_pbar_int.add(new Second(tmp_date), sbaseProtPerHour[y][i]/1000.);
              }
          }catch (Exception eee) {
              eee.printStackTrace();
          }
      }

      TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
      TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
      pbar_int_design_data.addSeries(base_pbar_int);

      DateAxis pbar_intdomainAxis = new DateAxis(" ");
      NumberAxis pbar_intrangeAxis = new NumberAxis("Protons Per Hour (1e15)");

      XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
      pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

      XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

      //set the color of line
      pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if (y == 13)//FY18
            pbar_intplot.getRenderer().setSeriesPaint(0, fy18color);
        if (y == 14)//FY19
            pbar_intplot.getRenderer().setSeriesPaint(0, fy19color);
        if (y == 15)//FY20
            pbar_intplot.getRenderer().setSeriesPaint(0, fy20color);
        if (y == 16)//FY21
            pbar_intplot.getRenderer().setSeriesPaint(0, fy21color);
        if (y == 17)//FY22
            pbar_intplot.getRenderer().setSeriesPaint(0, fy22color);
        if (y == 18)//FY23
            pbar_intplot.getRenderer().setSeriesPaint(0, fy23color);
        if (y == 19)//FY24
            pbar_intplot.getRenderer().setSeriesPaint(0, fy24color);

      pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
      pbar_intpointrenderer.setSeriesPaint(1, Color.blue);


      pbar_intplot.setDataset(1, pbar_int_design_data);
      pbar_intplot.setRenderer(1, pbar_intpointrenderer);

      JFreeChart pbar_intChart = new JFreeChart("Average Protons/Hour to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
        

      try{
          for (int i=0 ; i<nms.length ; i++){
              File plot = new File(nms[i]);

              ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
          }
          return 0;
      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

  }

  
  //------------------------------------------------------------------------
  public int createFY05IntegratedBeamToMuonChart (String[] nms, int y, int allWeeks){

      // Works like createFY05IntegratedBeamToPbarChart, but for year indices 13–19 (13 = FY18 … 19
      // = FY24). Returns 0 on success and -1 on error.
      SimpleDateFormat sdfFull = new SimpleDateFormat("MM/dd/yyyy");
      SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy");
      Date d_first;
      Date d_last;
      try{
          //Dates we want plotted
          d_first = sdfFull.parse("10/01/2017");
          d_last = sdfFull.parse("10/01/2018");

          //means we want FY18
          if (y == 13) {
              d_first = sdfFull.parse("10/01/2017");
              d_last = sdfFull.parse("10/01/2018");
          }
          //means we want FY19
          if (y == 14){
              d_first = sdfFull.parse("10/01/2018");
              d_last = sdfFull.parse("10/01/2019");
          }
          //means we want FY20
          if (y == 15){
              d_first = sdfFull.parse("10/01/2019");
              d_last = sdfFull.parse("10/01/2020");
          }
          //means we want FY21
          if (y == 16){
              d_first = sdfFull.parse("10/01/2020");
              d_last = sdfFull.parse("10/01/2021");
          }
          //means we want FY22
          if (y == 17){
              d_first = sdfFull.parse("10/01/2021");
              d_last = sdfFull.parse("10/01/2022");
          }
          //means we want FY23
          if (y == 18){
              d_first = sdfFull.parse("10/01/2022");
              d_last = sdfFull.parse("10/01/2023");
          }
          //means we want FY24
          if (y == 19){
              d_first = sdfFull.parse("10/01/2023");
              d_last = sdfFull.parse("10/01/2024");
          }

      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Integrated Beam to Muon
      TimeSeries pbar_int = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);

      if (y == 13)
          pbar_int = new TimeSeries("Fiscal Year 18 Integrated Beam to Muon", Second.class);
      if (y == 14)
          pbar_int = new TimeSeries("Fiscal Year 19 Integrated Beam to Muon", Second.class);
      if (y == 15)
          pbar_int = new TimeSeries("Fiscal Year 20 Integrated Beam to Muon", Second.class);
      if (y == 16)
          pbar_int = new TimeSeries("Fiscal Year 21 Integrated Beam to Muon", Second.class);
      if (y == 17)
          pbar_int = new TimeSeries("Fiscal Year 22 Integrated Beam to Muon", Second.class);
      if (y == 18)
          pbar_int = new TimeSeries("Fiscal Year 23 Integrated Beam to Muon", Second.class);
      if (y == 19)
          pbar_int = new TimeSeries("Fiscal Year 24 Integrated Beam to Muon", Second.class);

      double int_int = 0;
      // This is a running total in entry order over the half-open window, skipping index 0. A
      // point dropped for a duplicate second still adds its protons to later points.
      for (int i=1 ; i<sDays ; i++){
          if ((sdaysEntered[i].compareTo(d_first) >= 0) && (sdaysEntered[i].compareTo(d_last) < 0)){
              int_int = int_int + sprotons[i];
              try{
                  pbar_int.add(new Second(sdaysEntered[i]), int_int/1e6);
              }catch (Exception eeee) {
                  eeee.printStackTrace();
              }
          }
      }

      //------------------------------------------------------------
      //Make TimeSeries to display the Design Integrated Beam to Muon.
      int num_of_weeks = sbaseIntWeekProt[y].length;
      TimeSeries design_pbar_int = new TimeSeries("Design", Second.class);
      TimeSeries base_pbar_int = new TimeSeries("Base", Second.class);

      for (int i=0 ; i<num_of_weeks ; i++){
          try{
              Date tmp_date = sdfDate.parse(sdesignDate[y][i]);
              Date now = new Date();
              // 604800000 ms = one week
              Date one_week_from_now = new Date(now.getTime() + 604800000L);
              // Weeks dated before now plus seven days are drawn. allWeeks == 1 draws every week,
              // including those still ahead.
              if (tmp_date.compareTo(one_week_from_now) < 0 || allWeeks == 1){
                  design_pbar_int.add(new Second(tmp_date), sdesIntWeekProt[y][i]/1e6);
                  base_pbar_int.add(new Second(tmp_date), sbaseIntWeekProt[y][i]/1e6);
              }
          }catch (Exception eee) {
              eee.printStackTrace();
          }
      }

      TimeSeriesCollection pbar_intdataset = new TimeSeriesCollection(pbar_int);
      TimeSeriesCollection pbar_int_design_data = new TimeSeriesCollection(design_pbar_int);
      pbar_int_design_data.addSeries(base_pbar_int);  


      DateAxis pbar_intdomainAxis = new DateAxis(" ");
      NumberAxis pbar_intrangeAxis = new NumberAxis("Integrated Protons (1e18)");

      XYPlot pbar_intplot = new XYPlot(pbar_intdataset, pbar_intdomainAxis, pbar_intrangeAxis, null);
      pbar_intplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,  new StandardXYToolTipGenerator()));

      XYItemRenderer pbar_intpointrenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,  new StandardXYToolTipGenerator());             

      //set the color of line
      pbar_intplot.getRenderer().setSeriesPaint(0, Color.darkGray);   
      if (y == 13)//FY18
          pbar_intplot.getRenderer().setSeriesPaint(0, fy18color);
      if (y == 14)//FY19
          pbar_intplot.getRenderer().setSeriesPaint(0, fy19color);
      if (y == 15)//FY20
          pbar_intplot.getRenderer().setSeriesPaint(0, fy20color);
      if (y == 16)//FY21
          pbar_intplot.getRenderer().setSeriesPaint(0, fy21color);
      if (y == 17)//FY22
          pbar_intplot.getRenderer().setSeriesPaint(0, fy22color);
      if (y == 18)//FY23
          pbar_intplot.getRenderer().setSeriesPaint(0, fy23color);
      if (y == 19)//FY24
          pbar_intplot.getRenderer().setSeriesPaint(0, fy24color);


      pbar_intpointrenderer.setSeriesPaint(0, Color.red); 
      pbar_intpointrenderer.setSeriesPaint(1, Color.blue);

      pbar_intplot.setDataset(1, pbar_int_design_data);
      pbar_intplot.setRenderer(1, pbar_intpointrenderer);

      JFreeChart pbar_intChart = new JFreeChart("FY18 Integrated Beam to Pbar",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 13)//FY18
          pbar_intChart = new JFreeChart("FY18 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 14)//FY19
          pbar_intChart = new JFreeChart("FY19 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 15)//FY20
          pbar_intChart = new JFreeChart("FY20 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 16)//FY21
          pbar_intChart = new JFreeChart("FY21 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 17)//FY22
          pbar_intChart = new JFreeChart("FY22 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 18)//FY23
          pbar_intChart = new JFreeChart("FY23 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);
      if (y == 19)//FY24
          pbar_intChart = new JFreeChart("FY24 Integrated Beam to Muon",JFreeChart.DEFAULT_TITLE_FONT,pbar_intplot,true);




      try{
          for (int i=0 ; i<nms.length ; i++){
              File plot = new File(nms[i]);

              ChartUtilities.writeChartAsPNG(new FileOutputStream(plot),pbar_intChart,600,400);
          }
          return 0;
      }catch(Exception e){
          e.printStackTrace();
          return -1;
      }

  }




  /**
   * Writes the cumulative-protons chart for one fiscal year to every path in paths. index 0 is
   * FY05 and index 19 is FY24. moreWeeks == 1 plots every design week; any other value plots only
   * weeks dated before one week from now. Returns 0 on success, and -1 if a date fails to parse or
   * any file fails to write. A failing single point is only printed and skipped.
   */
  public int createFY05IntegratedBeamThroughBoosterChart(String [] paths, int index, int moreWeeks) {
    Date startDate, endDate;
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat format2 =  new SimpleDateFormat("MM/dd/yy");

    // This is to set initial and final days to use in the Booster 
    // integrated beam plot.
    try { 
				// FY05 is the default. An index with no matching branch below keeps the FY05
				// dates, title and dark gray color, but the design arrays are still read at that
				// index.
				startDate = format.parse("10/01/2004");  // Set initial day of FY05
				endDate = format.parse( "10/01/2005");  // Set final day of FY05
		// The range is half-open: an entry at exactly 10/01 00:00 of the end year belongs to the
		// next fiscal year.
		if (index == 1) {
			startDate = format.parse("10/01/2005"); // Set initial day of FY06
			endDate = format.parse( "10/01/2006");  // Set final day of FY06
		}
		if (index == 2) {
			startDate = format.parse("10/01/2006"); // Set initial day of FY07
			endDate = format.parse( "10/01/2007");  // Set final day of FY07
		}
		if (index == 3) {
			startDate = format.parse("10/01/2007"); // Set initial day of FY08
			endDate = format.parse( "10/01/2008");  // Set final day of FY08
		}
		if (index == 4) {
			startDate = format.parse("10/01/2008"); // Set initial day of FY09
			endDate = format.parse( "10/01/2009");  // Set final day of FY09
		}
		if (index == 5) {
			startDate = format.parse("10/01/2009"); // Set initial day of FY10
			endDate = format.parse( "10/01/2010");  // Set final day of FY10
		}
		if (index == 6) {
			startDate = format.parse("10/01/2010"); // Set initial day of FY11
			endDate = format.parse( "10/01/2011");  // Set final day of FY11
		}
		if (index == 7) {
			startDate = format.parse("10/01/2011"); // Set initial day of FY12
			endDate = format.parse( "10/01/2012");  // Set final day of FY12
		}
		if (index == 8) {
			startDate = format.parse("10/01/2012"); // Set initial day of FY13
			endDate = format.parse( "10/01/2013");  // Set final day of FY13
		}
		if (index == 9) {
			startDate = format.parse("10/01/2013"); // Set initial day of FY14
			endDate = format.parse( "10/01/2014");  // Set final day of FY14
		}
		if (index == 10) {
			startDate = format.parse("10/01/2014"); // Set initial day of FY15
			endDate = format.parse( "10/01/2015");  // Set final day of FY15
		}
		if (index == 11) {
			startDate = format.parse("10/01/2015"); // Set initial day of FY16
			endDate = format.parse( "10/01/2016");  // Set final day of FY16
		}
		if (index == 12) {
			startDate = format.parse("10/01/2016"); // Set initial day of FY17
			endDate = format.parse( "10/01/2017");  // Set final day of FY17
		}
		if (index == 13) {
			startDate = format.parse("10/01/2017"); // Set initial day of FY18
			endDate = format.parse( "10/01/2018");  // Set final day of FY18
		}
		if (index == 14) {
			startDate = format.parse("10/01/2018"); // Set initial day of FY19
			endDate = format.parse( "10/01/2019");  // Set final day of FY19
		}
		if (index == 15) {
			startDate = format.parse("10/01/2019"); // Set initial day of FY20
			endDate = format.parse( "10/01/2020");  // Set final day of FY20
		}
		if (index == 16) {
			startDate = format.parse("10/01/2020"); // Set initial day of FY21
			endDate = format.parse( "10/01/2021");  // Set final day of FY21
		}
		if (index == 17) {
			startDate = format.parse("10/01/2021"); // Set initial day of FY22
			endDate = format.parse( "10/01/2022");  // Set final day of FY22
		}
		if (index == 18) {
			startDate = format.parse("10/01/2022"); // Set initial day of FY23
			endDate = format.parse( "10/01/2023");  // Set final day of FY23
		}
		if (index == 19) {
			startDate = format.parse("10/01/2023"); // Set initial day of FY24
			endDate = format.parse( "10/01/2024");  // Set final day of FY24
		}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // The series name becomes the legend entry, so it is kept in step with the index branches
    // above.
    TimeSeries s1 = new TimeSeries("Fiscal Year 05 Integrated Booster Beam",
                                   Second.class);
		if (index == 1) {
			s1 = new TimeSeries("Fiscal Year 06 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 2) {
			s1 = new TimeSeries("Fiscal Year 07 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 3) {
			s1 = new TimeSeries("Fiscal Year 08 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 4) {
			s1 = new TimeSeries("Fiscal Year 09 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 5) {
			s1 = new TimeSeries("Fiscal Year 10 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 6) {
			s1 = new TimeSeries("Fiscal Year 11 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 7) {
			s1 = new TimeSeries("Fiscal Year 12 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 8) {
			s1 = new TimeSeries("Fiscal Year 13 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 9) {
			s1 = new TimeSeries("Fiscal Year 14 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 10) {
			s1 = new TimeSeries("Fiscal Year 15 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 11) {
			s1 = new TimeSeries("Fiscal Year 16 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 12) {
			s1 = new TimeSeries("Fiscal Year 17 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 13) {
			s1 = new TimeSeries("Fiscal Year 18 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 14) {
			s1 = new TimeSeries("Fiscal Year 19 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 15) {
			s1 = new TimeSeries("Fiscal Year 20 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 16) {
			s1 = new TimeSeries("Fiscal Year 21 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 17) {
			s1 = new TimeSeries("Fiscal Year 22 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 18) {
			s1 = new TimeSeries("Fiscal Year 23 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 19) {
			s1 = new TimeSeries("Fiscal Year 24 Integrated Booster Beam",
							   Second.class);
		}

    // The total covers only entries inside the fiscal year, so every chart starts from zero on
    // 10/01.
    double currentIntegral = 0.0;
    // Entries are taken in array order. The curve only rises over time if bdaysEntered is sorted.
    for (int i=1; i< bdays; i++) {
      // check to see if it's in the right time range
      if (bdaysEntered[i].compareTo(startDate) < 0 ||
          bdaysEntered[i].compareTo(endDate) >= 0) {
        continue;
      }
      // keep a running total
      currentIntegral = currentIntegral + bprotons[i];

      // put the integrated number of Booster protons (1e18)
      // in the series that will be plotted.
      try {
        // If bprotons is in 1e12 units, dividing by 1e6 gives the 1e18 units of the axis label.
        // For example, a total of 2,500,000 plots as 2.5. A duplicate timestamp makes JFreeChart
        // reject the point, but its protons stay in the running total, so the next point jumps by
        // both.
        s1.add(new Second(bdaysEntered[i]),currentIntegral/1e6);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
 
    // add the design data for the year of interest

    int maxWeek = bbaseIntWeekProt[index].length;
    // The week count comes from the base array row and is also used to index bdesignDate and
    // bdesIntWeekProt. All three rows are expected to be the same length.
    TimeSeries s2 = new TimeSeries("Design", Second.class);
    TimeSeries s3 = new TimeSeries("Base", Second.class);
    for (int i=0; i<maxWeek; i++) {
      try {
        Date d2 = format2.parse(bdesignDate[index][i]);
        // The cutoff is now plus 7 days (604,800,000 ms), in the local time zone. A null or
        // unparseable week date throws, and only that week is skipped.
        Date d3 = new Date();
        // only weeks up to one week from now, unless all weeks are requested
        if (d2.compareTo(new Date(d3.getTime()+(7*86400000L))) < 0 || moreWeeks == 1) {
          // Design values go in series 0 and base values in series 1 of the second dataset.
          // renderer2 colors them by that order.
          s2.add(new Second(d2),bdesIntWeekProt[index][i]/1e6);
          s3.add(new Second(d2),bbaseIntWeekProt[index][i]/1e6);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Measured data is dataset 0 and the design/base curves are dataset 1, so each can have its
    // own renderer on a shared date axis and value axis.
    TimeSeriesCollection dataseta = new TimeSeriesCollection(s1);
    TimeSeriesCollection datasetb = new TimeSeriesCollection(s2);
    datasetb.addSeries(s3);

    DateAxis axis1 = new DateAxis(" ");
    NumberAxis axis2 = new NumberAxis("Integrated Protons (1e18)");

    XYPlot plot = new XYPlot(dataseta,axis1,axis2,null);
		// Measured points are drawn as unconnected markers, while design and base are drawn as
		// lines by renderer2.
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    // Dark gray is the FY05 color and stays if index matches none of the branches.
    plot.getRenderer().setSeriesPaint(0, java.awt.Color.darkGray);
		if (index == 1) {
			plot.getRenderer().setSeriesPaint(0, java.awt.Color.magenta);
		}
		if (index == 2) {
			plot.getRenderer().setSeriesPaint(0, fy07color);
		}
		if (index == 3) {
			plot.getRenderer().setSeriesPaint(0, fy08color);
		}
		if (index == 4) {
			plot.getRenderer().setSeriesPaint(0, fy09color);
		}
		if (index == 5) {
			plot.getRenderer().setSeriesPaint(0, fy10color);
		}
		if (index == 6) {
			plot.getRenderer().setSeriesPaint(0, fy11color);
		}
		if (index == 7) {
			plot.getRenderer().setSeriesPaint(0, fy12color);
		}
		if (index == 8) {
			plot.getRenderer().setSeriesPaint(0, fy13color);
		}
		if (index == 9) {
			plot.getRenderer().setSeriesPaint(0, fy14color);
		}
		if (index == 10) {
			plot.getRenderer().setSeriesPaint(0, fy15color);
		}
		if (index == 11) {
			plot.getRenderer().setSeriesPaint(0, fy16color);
		}
		if (index == 12) {
			plot.getRenderer().setSeriesPaint(0, fy17color);
		}
		if (index == 13) {
			plot.getRenderer().setSeriesPaint(0, fy18color);
		}
		if (index == 14) {
			plot.getRenderer().setSeriesPaint(0, fy19color);
		}
		if (index == 15) {
			plot.getRenderer().setSeriesPaint(0, fy20color);
		}
		if (index == 16) {
			plot.getRenderer().setSeriesPaint(0, fy21color);
		}
		if (index == 17) {
			plot.getRenderer().setSeriesPaint(0, fy22color);
		}
		if (index == 18) {
			plot.getRenderer().setSeriesPaint(0, fy23color);
		}
		if (index == 19) {
			plot.getRenderer().setSeriesPaint(0, fy24color);
		}
    // Red is Design (series 0) and blue is Base (series 1), matching the order the series were
    // added.
    renderer2.setSeriesPaint(0, java.awt.Color.red);
    renderer2.setSeriesPaint(1, java.awt.Color.blue);
    plot.setDataset(1,datasetb);
    plot.setRenderer(1,renderer2);

    // The final true turns on the legend, which shows the series names set above.
    JFreeChart chart = new JFreeChart("FY05 Integrated Booster Beam ",
                            JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		if (index == 1) {
			chart = new JFreeChart("FY06 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 2) {
			chart = new JFreeChart("FY07 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 3) {
			chart = new JFreeChart("FY08 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 4) {
			chart = new JFreeChart("FY09 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 5) {
			chart = new JFreeChart("FY10 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 6) {
			chart = new JFreeChart("FY11 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 7) {
			chart = new JFreeChart("FY12 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 8) {
			chart = new JFreeChart("FY13 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 9) {
			chart = new JFreeChart("FY14 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 10) {
			chart = new JFreeChart("FY15 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 11) {
			chart = new JFreeChart("FY16 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 12) {
			chart = new JFreeChart("FY17 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 13) {
			chart = new JFreeChart("FY18 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 14) {
			chart = new JFreeChart("FY19 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 15) {
			chart = new JFreeChart("FY20 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 16) {
			chart = new JFreeChart("FY21 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 17) {
			chart = new JFreeChart("FY22 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 18) {
			chart = new JFreeChart("FY23 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 19) {
			chart = new JFreeChart("FY24 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		
    try {
      // Every path receives the same 600x400 image. If any write fails, the remaining paths are
      // not written and -1 is returned, while files already written remain.
      for (int i=0;i<paths.length;i++) {
        File chartFile = new File(paths[i]);
        FileOutputStream fos = new FileOutputStream(chartFile);
        ChartUtilities.writeChartAsPNG(fos,chart,
                                      600,400);
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }



  /**
   * Writes the average protons per hour chart for one fiscal year to every path. index maps to
   * fiscal years as in the integrated chart. Unlike that chart, design weeks are always limited to
   * dates before one week from now. The title does not change with index. Returns 0, or -1 on a
   * date or file failure.
   */
  public int createFY05DailyBeamThroughBoosterChart(String [] paths, int index) {
    Date startDate, endDate;
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat format2 =  new SimpleDateFormat("MM/dd/yy");

    // This is to set initial and final days to use in the Booster 
    // daily beam plot.
    try { 
				// Same half-open fiscal-year ranges as the integrated chart. An index with no
				// matching branch keeps FY05.
				startDate = format.parse("10/01/2004");  // Set initial day of FY05
				endDate = format.parse( "10/01/2005");  // Set final day of FY05
		if (index == 1) {
			startDate = format.parse("10/01/2005"); // Set initial day of FY06
			endDate = format.parse( "10/01/2006");  // Set final day of FY06
		}
		if (index == 2) {
			startDate = format.parse("10/01/2006"); // Set initial day of FY07
			endDate = format.parse( "10/01/2007");  // Set final day of FY07
		}
		if (index == 3) {
			startDate = format.parse("10/01/2007"); // Set initial day of FY08
			endDate = format.parse( "10/01/2008");  // Set final day of FY08
		}
		if (index == 4) {
			startDate = format.parse("10/01/2008"); // Set initial day of FY09
			endDate = format.parse( "10/01/2009");  // Set final day of FY09
		}
		if (index == 5) {
			startDate = format.parse("10/01/2009"); // Set initial day of FY10
			endDate = format.parse( "10/01/2010");  // Set final day of FY10
		}
		if (index == 6) {
			startDate = format.parse("10/01/2010"); // Set initial day of FY11
			endDate = format.parse( "10/01/2011");  // Set final day of FY11
		}
		if (index == 7) {
			startDate = format.parse("10/01/2011"); // Set initial day of FY12
			endDate = format.parse( "10/01/2012");  // Set final day of FY12
		}
		if (index == 8) {
			startDate = format.parse("10/01/2012"); // Set initial day of FY13
			endDate = format.parse( "10/01/2013");  // Set final day of FY13
		}
		if (index == 9) {
			startDate = format.parse("10/01/2013"); // Set initial day of FY14
			endDate = format.parse( "10/01/2014");  // Set final day of FY14
		}
		if (index == 10) {
			startDate = format.parse("10/01/2014"); // Set initial day of FY15
			endDate = format.parse( "10/01/2015");  // Set final day of FY15
		}
		if (index == 11) {
			startDate = format.parse("10/01/2015"); // Set initial day of FY16
			endDate = format.parse( "10/01/2016");  // Set final day of FY16
		}
		if (index == 12) {
			startDate = format.parse("10/01/2016"); // Set initial day of FY17
			endDate = format.parse( "10/01/2017");  // Set final day of FY17
		}
		if (index == 13) {
			startDate = format.parse("10/01/2017"); // Set initial day of FY18
			endDate = format.parse( "10/01/2018");  // Set final day of FY18
		}
		if (index == 14) {
			startDate = format.parse("10/01/2018"); // Set initial day of FY19
			endDate = format.parse( "10/01/2019");  // Set final day of FY19
		}
		if (index == 15) {
			startDate = format.parse("10/01/2019"); // Set initial day of FY20
			endDate = format.parse( "10/01/2020");  // Set final day of FY20
		}
		if (index == 16) {
			startDate = format.parse("10/01/2020"); // Set initial day of FY21
			endDate = format.parse( "10/01/2021");  // Set final day of FY21
		}
		if (index == 17) {
			startDate = format.parse("10/01/2021"); // Set initial day of FY22
			endDate = format.parse( "10/01/2022");  // Set final day of FY22
		}
		if (index == 18) {
			startDate = format.parse("10/01/2022"); // Set initial day of FY23
			endDate = format.parse( "10/01/2023");  // Set final day of FY23
		}
		if (index == 19) {
			startDate = format.parse("10/01/2023"); // Set initial day of FY24
			endDate = format.parse( "10/01/2024");  // Set final day of FY24
		}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Each point here is one entry's own value, with no running total.
    TimeSeries s1 = new TimeSeries("Protons/hour through Booster",
                                   Second.class);

    // put the Booster protons for the day 
    // in the series that will be plotted.
    for (int i=1; i< bdays; i++) {
      // check to see if it's in the right time range
      if (bdaysEntered[i].compareTo(startDate) < 0 ||
          bdaysEntered[i].compareTo(endDate) >= 0) {
        continue;
      }
      // For example, 48,000 (1e12/day) divided by 1e3 is 48 (1e15/day), and divided by 24 is 2
      // (1e15/hour). A duplicate timestamp is rejected by the series and skipped.
      try {
        // divide by 24 to change the units from per day to per hour,
        // dividing by 1000 to change the units from 1e12 to 1e15.
        // units will be 1e15/hour
        s1.add(new Second(bdaysEntered[i]),bprotons[i]/1e3/24);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
 
    // add the design data for the year of interest

    int maxWeek = bbaseIntWeekProt[index].length;
    TimeSeries s2 = new TimeSeries("Design", Second.class);
    TimeSeries s3 = new TimeSeries("Base", Second.class);

    for (int i=0; i<maxWeek; i++) {

      // The design and base per-hour values are divided only by 1e3, so they are taken to be per
      // hour already, in 1e12 units. For example, 3,000 plots as 3.
      try {
        // units are 1e15/hour
        Date d2 = format2.parse(bdesignDate[index][i]);
        Date d3 = new Date();
        // The cutoff is the same now-plus-7-days rule as in the integrated chart, with no
        // override.
        if (d2.compareTo(new Date(d3.getTime()+(7*86400000L))) < 0) {
          s2.add(new Second(d2),bdesProtPerHour[index][i]/1e3);
          s3.add(new Second(d2),bbaseProtPerHour[index][i]/1e3);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    TimeSeriesCollection dataseta = new TimeSeriesCollection(s1);
    TimeSeriesCollection datasetb = new TimeSeriesCollection(s2);
    datasetb.addSeries(s3);

    DateAxis axis1 = new DateAxis(" ");
    NumberAxis axis2 = new NumberAxis("Protons Per Hour (1e15)");

    XYPlot plot = new XYPlot(dataseta,axis1,axis2,null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    plot.getRenderer().setSeriesPaint(0, java.awt.Color.darkGray);
		if (index == 1) {
			plot.getRenderer().setSeriesPaint(0, java.awt.Color.magenta);
		}
		if (index == 2) {
			plot.getRenderer().setSeriesPaint(0, fy07color);
		}
		if (index == 3) {
			plot.getRenderer().setSeriesPaint(0, fy08color);
		}
		if (index == 4) {
			plot.getRenderer().setSeriesPaint(0, fy09color);
		}
		if (index == 5) {
			plot.getRenderer().setSeriesPaint(0, fy10color);
		}
		if (index == 6) {
			plot.getRenderer().setSeriesPaint(0, fy11color);
		}
		if (index == 7) {
			plot.getRenderer().setSeriesPaint(0, fy12color);
		}
		if (index == 8) {
			plot.getRenderer().setSeriesPaint(0, fy13color);
		}
		if (index == 9) {
			plot.getRenderer().setSeriesPaint(0, fy14color);
		}
		if (index == 10) {
			plot.getRenderer().setSeriesPaint(0, fy15color);
		}
		if (index == 11) {
			plot.getRenderer().setSeriesPaint(0, fy16color);
		}
		if (index == 12) {
			plot.getRenderer().setSeriesPaint(0, fy17color);
		}
		if (index == 13) {
			plot.getRenderer().setSeriesPaint(0, fy18color);
		}
		if (index == 14) {
			plot.getRenderer().setSeriesPaint(0, fy19color);
		}
		if (index == 15) {
			plot.getRenderer().setSeriesPaint(0, fy20color);
		}
		if (index == 16) {
			plot.getRenderer().setSeriesPaint(0, fy21color);
		}
		if (index == 17) {
			plot.getRenderer().setSeriesPaint(0, fy22color);
		}
		if (index == 18) {
			plot.getRenderer().setSeriesPaint(0, fy23color);
		}
		if (index == 19) {
			plot.getRenderer().setSeriesPaint(0, fy24color);
		}
    renderer2.setSeriesPaint(0, java.awt.Color.red);
    renderer2.setSeriesPaint(1, java.awt.Color.blue);
    plot.setDataset(1,datasetb);
    plot.setRenderer(1,renderer2);

    // The title is fixed, so the fiscal year appears only through the date axis and the series
    // color.
    JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster",
                            JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		
    // Same write rule as the integrated chart: the first failing path stops the rest and returns
    // -1.
    try {
      for (int i=0;i<paths.length;i++) {
        File chartFile = new File(paths[i]);
        FileOutputStream fos = new FileOutputStream(chartFile);
        ChartUtilities.writeChartAsPNG(fos,chart,
                                      600,400);
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }

 
 /**
  * Create the daily Booster Repetition Rate and efficiency chart
  * @param filePaths The names of the png files to create
  * @param yrs 0 = 10/01/2004-10/01/2005, each step up moves one fiscal year later, up to 19 = 10/01/2023-10/01/2024
  * @return status, 0-okay, -1=error
  */
 public int createFY05DailyBeamBoosterRepRateChart(String []filePaths, int yrs){
  // Parsed dates fall at midnight in the default time zone, so the range boundaries move with the
  // host's zone.
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
  new SimpleDateFormat("MM/dd/yy");
  Date s, e;
  try {
   // Any yrs outside 1..19, negatives included, keeps this default range of FY05.
   s=sdf.parse("10/01/2004");
   e=sdf.parse("10/01/2005");
   if(yrs==1) {
    s=sdf.parse("10/01/2005");
    e=sdf.parse("10/01/2006");
   }
   if(yrs==2) {
    s=sdf.parse("10/01/2006");
    e=sdf.parse("10/01/2007");
   }
   if(yrs==3) {
    s=sdf.parse("10/01/2007");
    e=sdf.parse("10/01/2008");
   }
   if(yrs==4) {
    s=sdf.parse("10/01/2008");
    e=sdf.parse("10/01/2009");
   }
   if(yrs==5) {
    s=sdf.parse("10/01/2009");
    e=sdf.parse("10/01/2010");
   }
   if(yrs==6) {
    s=sdf.parse("10/01/2010");
    e=sdf.parse("10/01/2011");
   }
   if(yrs==7) {
    s=sdf.parse("10/01/2011");
    e=sdf.parse("10/01/2012");
   }
   if(yrs==8) {
    s=sdf.parse("10/01/2012");
    e=sdf.parse("10/01/2013");
   }
   if(yrs==9) {
    s=sdf.parse("10/01/2013");
    e=sdf.parse("10/01/2014");
   }
   if(yrs==10) {
    s=sdf.parse("10/01/2014");
    e=sdf.parse("10/01/2015");
   }
   if(yrs==11) {
    s=sdf.parse("10/01/2015");
    e=sdf.parse("10/01/2016");
   }
   if(yrs==12) {
    s=sdf.parse("10/01/2016");
    e=sdf.parse("10/01/2017");
   }
   if(yrs==13) {
    s=sdf.parse("10/01/2017");
    e=sdf.parse("10/01/2018");
   }
   if(yrs==14) {
    s=sdf.parse("10/01/2018");
    e=sdf.parse("10/01/2019");
   }
   if(yrs==15) {
    s=sdf.parse("10/01/2019");
    e=sdf.parse("10/01/2020");
   }
   if(yrs==16) {
    s=sdf.parse("10/01/2020");
    e=sdf.parse("10/01/2021");
   }
   if(yrs==17) {
    s=sdf.parse("10/01/2021");
    e=sdf.parse("10/01/2022");
   }
   if(yrs==18) {
    s=sdf.parse("10/01/2022");
    e=sdf.parse("10/01/2023");
   }
   if(yrs==19) {
    s=sdf.parse("10/01/2023");
    e=sdf.parse("10/01/2024");
   }
  } catch(Exception ex) {
   ex.printStackTrace();
   return -1;
  }
  TimeSeries ts = new TimeSeries("Average Booster Rep Rate", Second.class);
  TimeSeries ts2 = new TimeSeries("Average Booster Efficiency", Second.class);
  // Index 0 is skipped, so bdaysEntered, bBeamPulses, bprotons and bprotonsInj must all hold at
  // least bdays entries. Each entry is kept only if its date is on or after s and before e.
  for (int j = 1; j < bdays; j++) {
   if(bdaysEntered[j].compareTo(s)>=0 && bdaysEntered[j].compareTo(e)<0) {
    try {
     // Pulses per day divided by 86,400 seconds gives the average rate in Hz, so 864,000 pulses
     // plot as 10 Hz. If this add throws because of a duplicate second, the efficiency point for
     // that entry is skipped as well.
     ts.add(new Second(bdaysEntered[j]), bBeamPulses[j]/24/3600);
     // When both counts are zero this gives NaN, which is left off the chart. A ratio of 0.9 plots
     // as 90.
     double eff = (bprotons[j]/bprotonsInj[j]*100);
     if(!Double.isNaN(eff))
     ts2.add(new Second(bdaysEntered[j]), eff);
    } catch(Exception excep) { excep.printStackTrace(); }
   }
  }
  // Rep rate and efficiency are kept in separate datasets so that each one can be scaled against
  // its own range axis.
  TimeSeriesCollection tsc = new TimeSeriesCollection(ts);
  TimeSeriesCollection ytsc = new TimeSeriesCollection(ts2);
  DateAxis xAxis = new DateAxis(" ");
  NumberAxis yAxis = new NumberAxis("Average Booster Rep Rate (Hz)");
  NumberAxis yAxis2 = new NumberAxis("Average Booster Efficiency (%)");
  XYPlot p = new XYPlot(tsc, xAxis, yAxis, null);
  p.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));  
  StandardXYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
  // Only the upper bounds are fixed. Values above 15 Hz or 100 % are drawn outside the visible
  // plot area, and the lower bounds still autorange.
  yAxis2.setUpperBound(100); 
  yAxis.setUpperBound(15);
  p.setRangeAxis(1, yAxis2);  
  p.setDataset(1, ytsc);
  p.setRenderer(1, renderer2);
  // This maps dataset 1 (efficiency) to the second axis. Without this call it would be scaled
  // against the rep-rate axis.
  p.mapDatasetToRangeAxis(1, 1); 
  JFreeChart chart = new JFreeChart("Daily Average Booster Performance", JFreeChart.DEFAULT_TITLE_FONT, p, true);
  try {
   // The same chart is written to every path at 600 by 400 pixels. An empty array writes nothing
   // and still returns 0.
   for(int i=0;i<filePaths.length;i++) {
    File batchFile = new File(filePaths[i]);
    ChartUtilities.writeChartAsPNG(new FileOutputStream(batchFile), chart, 600, 400);
   }
   
  }catch(Exception e1) {
   // The first failed write stops the loop, so any later paths are never written.
   e1.printStackTrace();
   return -1;
  }
  
  return 0;
 }

 /**
  * Builds the cumulative protons-on-target chart with one series per fiscal year from 03 to 24,
  * and writes it to every path in filePaths. Returns 0 on success and -1 as soon as one file fails
  * to write; files written before the failure stay on disk.
  */
 public int createIntegratedBeamToMBooneChart(String []filePaths){
  
  new SimpleDateFormat("MM/dd/yyyy");
  new SimpleDateFormat("MM/dd/yy");

  TimeSeries tsfy03 = new TimeSeries("Fiscal Year 03", Second.class);
  TimeSeries tsfy04 = new TimeSeries("Fiscal Year 04", Second.class);
  TimeSeries tsfy05 = new TimeSeries("Fiscal Year 05", Second.class);
  TimeSeries tsfy06 = new TimeSeries("Fiscal Year 06", Second.class);
  TimeSeries tsfy07 = new TimeSeries("Fiscal Year 07", Second.class);
  TimeSeries tsfy08 = new TimeSeries("Fiscal Year 08", Second.class);
  TimeSeries tsfy09 = new TimeSeries("Fiscal Year 09", Second.class);
  TimeSeries tsfy10 = new TimeSeries("Fiscal Year 10", Second.class);
  TimeSeries tsfy11 = new TimeSeries("Fiscal Year 11", Second.class);
  TimeSeries tsfy12 = new TimeSeries("Fiscal Year 12", Second.class);
  TimeSeries tsfy13 = new TimeSeries("Fiscal Year 13", Second.class);
  TimeSeries tsfy14 = new TimeSeries("Fiscal Year 14", Second.class);
  TimeSeries tsfy15 = new TimeSeries("Fiscal Year 15", Second.class);
  TimeSeries tsfy16 = new TimeSeries("Fiscal Year 16", Second.class);
  TimeSeries tsfy17 = new TimeSeries("Fiscal Year 17", Second.class);
  TimeSeries tsfy18 = new TimeSeries("Fiscal Year 18", Second.class);
  TimeSeries tsfy19 = new TimeSeries("Fiscal Year 19", Second.class);
  TimeSeries tsfy20 = new TimeSeries("Fiscal Year 20", Second.class);
  TimeSeries tsfy21 = new TimeSeries("Fiscal Year 21", Second.class);
  TimeSeries tsfy22 = new TimeSeries("Fiscal Year 22", Second.class);
  TimeSeries tsfy23 = new TimeSeries("Fiscal Year 23", Second.class);
  TimeSeries tsfy24 = new TimeSeries("Fiscal Year 24", Second.class);
  // Running total of integrated protons for MiniBoone
  double mbTotalProt= 0;
  // Index 0 is never read, so real entries start at 1, and mBdaysEntered and mBprotons must hold
  // at least mBnDays elements. Every fyNNStart and fyNNStop must be set first, because compareTo
  // with a null argument throws a NullPointerException that nothing here catches.
  for(int i=1;i<mBnDays;i++) {
   // Fiscal Year 03
   if(mBdaysEntered[i].compareTo(fy03Start)>=0 && mBdaysEntered[i].compareTo(fy03Stop)<0) {
    // The running total is never reset between fiscal years, so each year's curve starts where the
    // previous entries left off. An entry that falls inside two overlapping ranges is added once
    // for each range.
    mbTotalProt+=mBprotons[i];
    // Dividing by 1e6 puts the value on the 1e18 axis, so a total of 2,500,000 plots as 2.5. A
    // second entry with the same timestamp to the second makes TimeSeries.add throw; that point is
    // only printed and dropped, but its protons stay in the total.
    try { tsfy03.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 04
   if(mBdaysEntered[i].compareTo(fy04Start)>=0 && mBdaysEntered[i].compareTo(fy04Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy04.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 05
   if(mBdaysEntered[i].compareTo(fy05Start)>=0 && mBdaysEntered[i].compareTo(fy05Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy05.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 06
   if(mBdaysEntered[i].compareTo(fy06Start)>=0 && mBdaysEntered[i].compareTo(fy06Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy06.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 07
   if(mBdaysEntered[i].compareTo(fy07Start)>=0 && mBdaysEntered[i].compareTo(fy07Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy07.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 08
   if(mBdaysEntered[i].compareTo(fy08Start)>=0 && mBdaysEntered[i].compareTo(fy08Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy08.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 09
   if(mBdaysEntered[i].compareTo(fy09Start)>=0 && mBdaysEntered[i].compareTo(fy09Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy09.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 10
   if(mBdaysEntered[i].compareTo(fy10Start)>=0 && mBdaysEntered[i].compareTo(fy10Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy10.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }  
   // Fiscal Year 11
   if(mBdaysEntered[i].compareTo(fy11Start)>=0 && mBdaysEntered[i].compareTo(fy11Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy11.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 12
   if(mBdaysEntered[i].compareTo(fy12Start)>=0 && mBdaysEntered[i].compareTo(fy12Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy12.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 13
   if(mBdaysEntered[i].compareTo(fy13Start)>=0 && mBdaysEntered[i].compareTo(fy13Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy13.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 14
   if(mBdaysEntered[i].compareTo(fy14Start)>=0 && mBdaysEntered[i].compareTo(fy14Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy14.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 15
   if(mBdaysEntered[i].compareTo(fy15Start)>=0 && mBdaysEntered[i].compareTo(fy15Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy15.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 16
   if(mBdaysEntered[i].compareTo(fy16Start)>=0 && mBdaysEntered[i].compareTo(fy16Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy16.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 17
   if(mBdaysEntered[i].compareTo(fy17Start)>=0 && mBdaysEntered[i].compareTo(fy17Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy17.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 18
   if(mBdaysEntered[i].compareTo(fy18Start)>=0 && mBdaysEntered[i].compareTo(fy18Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy18.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 19
   if(mBdaysEntered[i].compareTo(fy19Start)>=0 && mBdaysEntered[i].compareTo(fy19Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy19.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 20
   if(mBdaysEntered[i].compareTo(fy20Start)>=0 && mBdaysEntered[i].compareTo(fy20Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy20.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 21
   if(mBdaysEntered[i].compareTo(fy21Start)>=0 && mBdaysEntered[i].compareTo(fy21Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy21.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 22
   if(mBdaysEntered[i].compareTo(fy22Start)>=0 && mBdaysEntered[i].compareTo(fy22Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy22.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 23
   if(mBdaysEntered[i].compareTo(fy23Start)>=0 && mBdaysEntered[i].compareTo(fy23Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy23.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 24
   if(mBdaysEntered[i].compareTo(fy24Start)>=0 && mBdaysEntered[i].compareTo(fy24Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy24.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
  }
  // Add in reverse order
  TimeSeriesCollection tsc = new TimeSeriesCollection(tsfy24);
  tsc.addSeries(tsfy23);
  tsc.addSeries(tsfy22);
  tsc.addSeries(tsfy21);
  tsc.addSeries(tsfy20);
  tsc.addSeries(tsfy19);
  tsc.addSeries(tsfy18);
  tsc.addSeries(tsfy17); 
  tsc.addSeries(tsfy16);
  tsc.addSeries(tsfy15);
  tsc.addSeries(tsfy14);
  tsc.addSeries(tsfy13);
  tsc.addSeries(tsfy12);
  tsc.addSeries(tsfy11); 
  tsc.addSeries(tsfy10);
  tsc.addSeries(tsfy09);
  tsc.addSeries(tsfy08);
  tsc.addSeries(tsfy07);
  tsc.addSeries(tsfy06);
  tsc.addSeries(tsfy05); 
  tsc.addSeries(tsfy04);
  tsc.addSeries(tsfy03);
  
  DateAxis xAxis = new DateAxis(" ");
  NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
  XYPlot p = new XYPlot(tsc, xAxis, yAxis, null);
  p.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
  XYItemRenderer xyir = p.getRenderer();
  // These indexes follow the reversed order above, so index 21 colors FY03 and index 17 colors
  // FY07 (24 - 7). Adding or removing a year shifts every index.
  xyir.setSeriesPaint(21, Color.blue);
  xyir.setSeriesPaint(20, Color.red);
  xyir.setSeriesPaint(19, Color.darkGray);
  xyir.setSeriesPaint(18, Color.magenta);
  xyir.setSeriesPaint(17, fy07color);
  xyir.setSeriesPaint(16, fy08color);
  xyir.setSeriesPaint(15, fy09color);
  xyir.setSeriesPaint(14, fy10color);
  xyir.setSeriesPaint(13, fy11color);
  xyir.setSeriesPaint(12, fy12color);
  xyir.setSeriesPaint(11, fy13color);
  xyir.setSeriesPaint(10, fy14color);
  xyir.setSeriesPaint(9, fy15color);
  xyir.setSeriesPaint(8, fy16color);
  xyir.setSeriesPaint(7, fy17color);
  xyir.setSeriesPaint(6, fy18color);
  xyir.setSeriesPaint(5, fy19color);
  xyir.setSeriesPaint(4, fy20color);
  xyir.setSeriesPaint(3, fy21color);
  xyir.setSeriesPaint(2, fy22color);
  xyir.setSeriesPaint(1, fy23color);
  xyir.setSeriesPaint(0, fy24color);
  JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, p, true);

  try {
   for(int i=0;i<filePaths.length;i++) {
    File batchFile = new File(filePaths[i]);
    ChartUtilities.writeChartAsPNG(new FileOutputStream(batchFile), chart, 600, 400);
   }
   
  }catch(Exception e1) {
   e1.printStackTrace();
   return -1;
  }
  
  return 0;
 }

	

/**
 * Builds one chart with a point series per fiscal year, FY03 to FY24, plus design and base
 * reference lines. Returns 0 when every file is written and -1 if any write throws. Bad individual
 * points are printed and skipped rather than failing the call.
 */
public int createDailyBeamToMBooneChart(String[] fileNames) {
		
		final SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy");
		final SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yy");		
        	
	final XYSeries FY03Series = new XYSeries("Fiscal Year 03");
	final XYSeries FY04Series = new XYSeries("Fiscal Year 04");
	final XYSeries FY05Series = new XYSeries("Fiscal Year 05");
	final XYSeries FY06Series = new XYSeries("Fiscal Year 06");
	final XYSeries FY07Series = new XYSeries("Fiscal Year 07");
	final XYSeries FY08Series = new XYSeries("Fiscal Year 08");
	final XYSeries FY09Series = new XYSeries("Fiscal Year 09");
	final XYSeries FY10Series = new XYSeries("Fiscal Year 10");
	final XYSeries FY11Series = new XYSeries("Fiscal Year 11");
	final XYSeries FY12Series = new XYSeries("Fiscal Year 12");
	final XYSeries FY13Series = new XYSeries("Fiscal Year 13");
	final XYSeries FY14Series = new XYSeries("Fiscal Year 14");
	final XYSeries FY15Series = new XYSeries("Fiscal Year 15");
	final XYSeries FY16Series = new XYSeries("Fiscal Year 16");
	final XYSeries FY17Series = new XYSeries("Fiscal Year 17");
	final XYSeries FY18Series = new XYSeries("Fiscal Year 18");
	final XYSeries FY19Series = new XYSeries("Fiscal Year 19");
	final XYSeries FY20Series = new XYSeries("Fiscal Year 20");
	final XYSeries FY21Series = new XYSeries("Fiscal Year 21");
	final XYSeries FY22Series = new XYSeries("Fiscal Year 22"); 
	final XYSeries FY23Series = new XYSeries("Fiscal Year 23"); 
	final XYSeries FY24Series = new XYSeries("Fiscal Year 24"); 
	final XYSeries FYDesign = new XYSeries("Design");
	final XYSeries FYBaseProt = new XYSeries("Base");
	
    	/*  first sort the daily values into their fiscal year series */
	
	for (int i = 1; i < mBnDays; i++){
	    double days;
		// Each year's range is half-open, [start, stop). The checks are separate ifs, not else-if,
		// so a date inside two overlapping ranges is added to both series.
		if ((mBdaysEntered[i].compareTo(fy03Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy03Stop) < 0)){
			// Milliseconds since the start of the fiscal year, turned into days. For example,
			// 864,000,000 ms after fy03Start gives x = 10.0. A clock shift of one hour moves x by
			// about 0.042.
			days=(((double)mBdaysEntered[i].getTime()-fy03Start.getTime()))/((double)1000*60*60*24);
			try {
				// The daily total is divided by 24 to get an hourly average, then by 1000 for the
				// axis units. A daily value of 4800 plots as 0.2.
				FY03Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy03 if
		
		if ((mBdaysEntered[i].compareTo(fy04Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy04Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy04Start.getTime()))/((double)1000*60*60*24);
			try {
				FY04Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy04 if
		
		if ((mBdaysEntered[i].compareTo(fy05Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy05Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy05Start.getTime()))/((double)1000*60*60*24);
			try {
				FY05Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy05 if
		
		if ((mBdaysEntered[i].compareTo(fy06Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy06Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy06Start.getTime()))/((double)1000*60*60*24);
			try {
				FY06Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy06 if
		
		if ((mBdaysEntered[i].compareTo(fy07Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy07Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy07Start.getTime()))/((double)1000*60*60*24);
			try {
				FY07Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy07 if
		
		if ((mBdaysEntered[i].compareTo(fy08Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy08Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy08Start.getTime()))/((double)1000*60*60*24);
			try {
				FY08Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy08 if
		
		if ((mBdaysEntered[i].compareTo(fy09Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy09Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy09Start.getTime()))/((double)1000*60*60*24);
			try {
				FY09Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy09 if
		
		if ((mBdaysEntered[i].compareTo(fy10Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy10Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy10Start.getTime()))/((double)1000*60*60*24);
			try {
				FY10Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy10 if
		
		if ((mBdaysEntered[i].compareTo(fy11Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy11Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy11Start.getTime()))/((double)1000*60*60*24);
			try {
				FY11Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy11 if
		
		if ((mBdaysEntered[i].compareTo(fy12Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy12Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy12Start.getTime()))/((double)1000*60*60*24);
			try {
				FY12Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy12 if
		
		if ((mBdaysEntered[i].compareTo(fy13Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy13Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy13Start.getTime()))/((double)1000*60*60*24);
			try {
				FY13Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy13 if
		
		if ((mBdaysEntered[i].compareTo(fy14Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy14Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy14Start.getTime()))/((double)1000*60*60*24);
			try {
				FY14Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy14 if
		
		if ((mBdaysEntered[i].compareTo(fy15Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy15Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy15Start.getTime()))/((double)1000*60*60*24);
			try {
				FY15Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy15 if
		
		if ((mBdaysEntered[i].compareTo(fy16Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy16Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy16Start.getTime()))/((double)1000*60*60*24);
			try {
				FY16Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy16 if
		
		if ((mBdaysEntered[i].compareTo(fy17Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy17Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy17Start.getTime()))/((double)1000*60*60*24);
			try {
				FY17Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy17 if
		
		if ((mBdaysEntered[i].compareTo(fy18Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy18Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy18Start.getTime()))/((double)1000*60*60*24);
			try {
				FY18Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy18 if
		
		if ((mBdaysEntered[i].compareTo(fy19Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy19Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy19Start.getTime()))/((double)1000*60*60*24);
			try {
				FY19Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy19 if
		
		if ((mBdaysEntered[i].compareTo(fy20Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy20Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy20Start.getTime()))/((double)1000*60*60*24);
			try {
				FY20Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy20 if
		
		if ((mBdaysEntered[i].compareTo(fy21Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy21Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy21Start.getTime()))/((double)1000*60*60*24);
			try {
				FY21Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy21 if
		
		if ((mBdaysEntered[i].compareTo(fy22Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy22Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy22Start.getTime()))/((double)1000*60*60*24);
			try {
				FY22Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy22 if
		
		if ((mBdaysEntered[i].compareTo(fy23Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy23Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy23Start.getTime()))/((double)1000*60*60*24);
			try {
				FY23Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy23 if
		
		if ((mBdaysEntered[i].compareTo(fy24Start) >= 0 ) && (mBdaysEntered[i].compareTo(fy24Stop) < 0)){
			days=(((double)mBdaysEntered[i].getTime()-fy24Start.getTime()))/((double)1000*60*60*24);
			try {
				FY24Series.add(days, mBprotons[i]/((double) 1000)/((double) 24));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}//end fy24 if
	}
        
        // All rows are allocated with 53 columns, so this is 53, one entry per week.
        int nWeeks = baseIntWeekProt[1].length;
	double x;
	
	for ( int i=0; i < nWeeks; i++){
		
		try{
			
			// first the design proton
			
			Date date = df2.parse(mBdesignDate[whichYear][i]);
			Date nextDate = new Date();
			Date endOfWeek = new Date(nextDate.getTime()+ (long)(7*24*60*60*1000));

			// Design and base points are always measured from fy24Start, whatever whichYear
			// selects. This keeps them on the same day axis as the FY24 series.
			x = (date.getTime()-fy24Start.getTime())/((double)24*60*60*1000);

			// Only the /1000 scaling is applied here. Unlike the daily series there is no /24,
			// because these arrays already hold per-hour values.
			FYDesign.add(x,mBdesProtPerHour[whichYear][i]/(double)1000);  // scale to the axis units
			FYBaseProt.add(x,mBbaseProtPerHour[whichYear][i]/(double)1000); 

		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	 // FY24 goes in first so it becomes series 0. Later years come first in the legend, and the
	 // paint indices below depend on this order.
	 final XYSeriesCollection dataset = new XYSeriesCollection(FY24Series);
	 final XYSeriesCollection dataset2 = new XYSeriesCollection(FYDesign);
	 dataset2.addSeries(FYBaseProt);
	 dataset.addSeries(FY23Series);
	 dataset.addSeries(FY22Series);
	 dataset.addSeries(FY21Series);
	 dataset.addSeries(FY20Series);
	 dataset.addSeries(FY19Series);
	 dataset.addSeries(FY18Series);
	 dataset.addSeries(FY17Series);
	 dataset.addSeries(FY16Series);
	 dataset.addSeries(FY15Series);
	 dataset.addSeries(FY14Series);
	 dataset.addSeries(FY13Series);
	 dataset.addSeries(FY12Series);
	 dataset.addSeries(FY11Series);
	 dataset.addSeries(FY10Series);
	 dataset.addSeries(FY09Series);
	 dataset.addSeries(FY08Series);
	 dataset.addSeries(FY07Series);
	 dataset.addSeries(FY06Series);
	 dataset.addSeries(FY05Series);
	 dataset.addSeries(FY04Series);
	 dataset.addSeries(FY03Series);

	 	  
	 final NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
	 final NumberAxis rangeAxis = new NumberAxis("Average Protons per Hour (1e15)");
	 
	 final XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);
	 plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
	  
	 // Paint indices follow the addSeries order above: index 0 is FY24 and index 21 is FY03.
	 // Reordering the addSeries calls recolours the years without any error.
	 plot.getRenderer().setSeriesPaint(21, Color.blue);
	 plot.getRenderer().setSeriesPaint(20, Color.red);
	 plot.getRenderer().setSeriesPaint(19, Color.darkGray);
	 plot.getRenderer().setSeriesPaint(18, Color.magenta);
	 plot.getRenderer().setSeriesPaint(17, fy07color);
	 plot.getRenderer().setSeriesPaint(16, fy08color);
	 plot.getRenderer().setSeriesPaint(15, fy09color);
	 plot.getRenderer().setSeriesPaint(14, fy10color);
	 plot.getRenderer().setSeriesPaint(13, fy11color);
	 plot.getRenderer().setSeriesPaint(12, fy12color);
	 plot.getRenderer().setSeriesPaint(11, fy13color);
	 plot.getRenderer().setSeriesPaint(10, fy14color);
	 plot.getRenderer().setSeriesPaint(9, fy15color);
	 plot.getRenderer().setSeriesPaint(8, fy16color);
	 plot.getRenderer().setSeriesPaint(7, fy17color);
	 plot.getRenderer().setSeriesPaint(6, fy18color);
	 plot.getRenderer().setSeriesPaint(5, fy19color);
	 plot.getRenderer().setSeriesPaint(4, fy20color);
	 plot.getRenderer().setSeriesPaint(3, fy21color);
	 plot.getRenderer().setSeriesPaint(2, fy22color);
	 plot.getRenderer().setSeriesPaint(1, fy23color);
	 plot.getRenderer().setSeriesPaint(0, fy24color);
	 	 
	 // The second dataset is drawn as lines over the yearly point series and shares the same
	 // domain and range axes.
	 final XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
	  
	 // Series 0 of dataset2 is Design, drawn red; series 1 is Base, drawn blue.
	 renderer2.setSeriesPaint(0, Color.red);
	 renderer2.setSeriesPaint(1, Color.blue);
	 	 
	 plot.setDataset(1, dataset2);
	 plot.setRenderer(1, renderer2);
 
	 final JFreeChart chart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
	    JFreeChart.DEFAULT_TITLE_FONT, plot, true);
	
	 try{
		 // The same chart is written as a 600x400 PNG to every path. An empty array writes nothing
		 // and still returns 0.
		 for(int i=0; i < fileNames.length; i++) {
			 File publicFileFull = new File(fileNames[i]);
			 
			 try (FileOutputStream out = new FileOutputStream(publicFileFull)) {
			   ChartUtilities.writeChartAsPNG(out, chart,
						600, 400);
			 }
		 }
	  
	 }catch (Exception e){
		 e.printStackTrace();
		 return -1;
	 }
	 return 0;
  }


 

//******************************************************************************************************************************
//******************************************************************************************************************************
// Create Integrated beam to Pbar chart
//******************************************************************************************************************************

public int createIntegratedBeamToPbarChart(String[] fname){


        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy07series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy08series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy09series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy10series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy11series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy12series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy13series = new TimeSeries("Fiscal Year 11", Second.class);
        TimeSeries fy14series = new TimeSeries("Fiscal Year 12", Second.class);
        
        // This single running total is shared by every fiscal-year window and is never reset, so
        // each later series starts from the sum reached by all earlier matching days rather than
        // from zero.
        double integratedProtons = 0.;


                
                //setup the Fiscal Year time series
                
                for (int istart=1; istart<sDays; istart++) {
                        
                        // Each window is half-open: the start date is included and the stop date
                        // is not, so a day equal to a stop date falls only in a window that starts
                        // on that date. The checks are independent ifs rather than else-if, so if
                        // two windows overlap, the same day adds its protons to the total once for
                        // each window it matches.
                        if ((sdaysEntered[istart].compareTo(fy05Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy05Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    // Dividing by 1e6 rescales the running sum for the axis. For
                                    // example, a total of 3,500,000 plots as 3.5. A TimeSeries
                                    // rejects a second value for the same Second with an
                                    // exception, so a repeated timestamp is printed and that point
                                    // is dropped while the running total keeps the day's protons.
                                    fy07series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy06Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy06Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy08series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy07Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy07Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy09series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy08Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy08Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy10series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy09Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy09Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy11series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy10Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy10Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy12series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy11Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy11Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy12Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy12Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                 
                 
                }//end for istart

        // Series indices follow insertion order: the series passed to the constructor is index 0
        // and fy07series is index 6. The setSeriesPaint calls below key on these indices, so
        // reordering addSeries changes which year gets which colour.
        TimeSeriesCollection dataset1 = new TimeSeriesCollection(fy13series);
        dataset1.addSeries(fy12series);
        dataset1.addSeries(fy11series);
        dataset1.addSeries(fy10series);
        dataset1.addSeries(fy09series);
        dataset1.addSeries(fy08series);
        dataset1.addSeries(fy07series);
                
        DateAxis xAxis1 = new DateAxis(" ");
         NumberAxis yAxis1 = new NumberAxis("Integrated Protons (1e18)");
         
        
        XYPlot plot = new XYPlot(dataset1,xAxis1, yAxis1, null);
        // The SHAPES mode draws a marker per point with no connecting lines, so gaps between days
        // stay visible.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 6 is fy07series, the earliest window, and index 0 is fy13series, the latest added
        // here.
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4 , fy07color);
        plot.getRenderer().setSeriesPaint(3 , fy08color);
        plot.getRenderer().setSeriesPaint(2 , fy09color);
        plot.getRenderer().setSeriesPaint(1 , fy10color);
        plot.getRenderer().setSeriesPaint(0 , fy11color);
        
        
        JFreeChart chart = new JFreeChart("Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        // The same chart is written to every path in fname. The first failure
                        // returns -1 and skips the remaining paths, while files written before it
                        // stay on disk. An empty fname writes nothing and still returns 0.
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                               
                                // Each image is a fixed 600 by 400 pixels.
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}

}

//end createIntegratedBeamToPbarChart


//******************************************************************************************************************************
//******************************************************************************************************************************
// Create Integrated beam to Muon chart
//******************************************************************************************************************************

public int createIntegratedBeamToMuonChart(String[] fname){


        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy07series = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries fy08series = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries fy09series = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries fy10series = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries fy11series = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries fy12series = new TimeSeries("Fiscal Year 23", Second.class);
        TimeSeries fy13series = new TimeSeries("Fiscal Year 24", Second.class);
                
        double integratedProtons = 0.;


                
                //setup the Fiscal Year time series
                
                for (int istart=1; istart<sDays; istart++) {
                        
                        // These are the same half-open, independent window checks as in the Pbar
                        // chart. The running total again carries over from one fiscal year to the
                        // next instead of restarting.
                        if ((sdaysEntered[istart].compareTo(fy18Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy18Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    // Dividing by 1e6 matches the Pbar chart's scaling, so the two
                                    // integrated charts share the same y-axis units.
                                    fy07series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy19Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy19Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy08series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy20Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy20Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy09series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy21Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy21Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy10series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy22Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy22Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy11series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy23Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy23Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy12series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy24Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy24Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                 
                 
                }//end for istart

        // As in the Pbar chart, fy13series is series 0 and fy07series is series 6. The fy24color
        // through fy18color paints below depend on this order.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy13series);
        dataset.addSeries(fy12series);
        dataset.addSeries(fy11series);
        dataset.addSeries(fy10series);
        dataset.addSeries(fy09series);
        dataset.addSeries(fy08series);
        dataset.addSeries(fy07series);
                
        DateAxis xAxis = new DateAxis(" ");
         NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
         
        
        XYPlot plot = new XYPlot(dataset,xAxis, yAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 6 is fy07series, labelled "Fiscal Year 18", so the colour names line up with the
        // series labels.
        plot.getRenderer().setSeriesPaint(6, fy18color);
        plot.getRenderer().setSeriesPaint(5, fy19color);
        plot.getRenderer().setSeriesPaint(4 , fy20color);
        plot.getRenderer().setSeriesPaint(3 , fy21color);
        plot.getRenderer().setSeriesPaint(2 , fy22color);
        plot.getRenderer().setSeriesPaint(1 , fy23color);
        plot.getRenderer().setSeriesPaint(0 , fy24color);
        
        
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                               
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}

}



//******************************************************************************************************************************
//******************************************************************************************************************************
//  createDailyBeamToPbarChart
//******************************************************************************************************************************

public int createDailyBeamToPbarChart(String[] fname){
        
        
        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy07series = new XYSeries("Fiscal Year 05");
        XYSeries fy08series = new XYSeries("Fiscal Year 06");
        XYSeries fy09series = new XYSeries("Fiscal Year 07");
        XYSeries fy10series = new XYSeries("Fiscal Year 08");
        XYSeries fy11series = new XYSeries("Fiscal Year 09");
        XYSeries fy12series = new XYSeries("Fiscal Year 10");
        XYSeries fy13series = new XYSeries("Fiscal Year 11");
        
        XYSeries desProtSeries = new XYSeries("Design");
        XYSeries baseProtSeries = new XYSeries("Base");
        
        
        
        
                        for (int istart=1; istart<sDays; istart++) {
                        
                        if ((sdaysEntered[istart].compareTo(fy05Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy05Stop)<0)) {
                                        
                                        // This gives fractional days since the window start, for
                                        // example 1.5 for a timestamp 36 hours after fy05Start. It
                                        // is not rounded, so any time-of-day offset shows up on
                                        // the x axis.
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy05Start).getTime())/(1000.*60*60*24));
                                        try{
                                                //fill daily protons
                                        fy07series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy06Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy06Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy06Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy08series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy07Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy07Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy07Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy09series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy08Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy08Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy08Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy10series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy09Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy09Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy09Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy11series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy10Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy10Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy10Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy12series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy11Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy11Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy11Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy13series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                }//end for sDays
                
                
                //set up the designDate series
                
                for(int iw=0; iw<sbaseIntWeekProt[1].length;iw++) {
                
                        try {
                                
                                // A null or unparsable entry throws here, and the catch below
                                // skips only that week, so unfilled weeks leave no point.
                                Date filldesDate = sdfout1.parse(sdesignDate[6][iw]);
                                Date endInd = new Date();
                                Date currDatePlus7 = new Date (endInd.getTime() + (7L * 24 * 60 * 60 * 1000));
                                // The design and base points are placed in days since fy11Start,
                                // so they line up with the fy13series window on the same x axis.
                                double vs3 = ((filldesDate.getTime() - (fy11Start).getTime())/(1000.*60*60*24));
                                
                                // The design and base rates are divided by 1000 like the daily
                                // values, so both datasets share one y axis.
                                desProtSeries.add(vs3, sdesProtPerHour[6][iw]/1000.);
                                baseProtSeries.add(vs3, sbaseProtPerHour[6][iw]/1000.);
                                
                        }catch (Exception e){e.printStackTrace();}
                                        
                        
                }//end for iw
        
        
        // Measured data and the design/base lines go into separate collections so that each can
        // have its own renderer.
        XYSeriesCollection dataset1 = new XYSeriesCollection(fy13series);
        XYSeriesCollection dataset2 = new XYSeriesCollection(desProtSeries);
        dataset2.addSeries(baseProtSeries);

        dataset1.addSeries(fy12series);
        dataset1.addSeries(fy11series);
        dataset1.addSeries(fy10series);
        dataset1.addSeries(fy09series);
        dataset1.addSeries(fy08series);
        dataset1.addSeries(fy07series);
                
        // The x value is the day offset from each window's own start, so all years overlay on one
        // axis rather than running along a calendar.
        NumberAxis xAxis1 = new NumberAxis("Days since October 1 ");
         NumberAxis yAxis1 = new NumberAxis("Average Protons per Hour (1e15)");
         
        
        XYPlot plot = new XYPlot(dataset1,xAxis1, yAxis1, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // The paint indices refer to dataset1 only. Index 0 is fy13series and index 6 is
        // fy07series.
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4 , fy07color);
        plot.getRenderer().setSeriesPaint(3 , fy08color);
        plot.getRenderer().setSeriesPaint(2 , fy09color);
        plot.getRenderer().setSeriesPaint(1 , fy10color);
        plot.getRenderer().setSeriesPaint(0 , fy11color);
        
        // The second renderer draws lines only and applies to dataset 1, so design and base appear
        // as continuous curves over the measured markers.
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        
        
        // Series 0 of dataset2 is desProtSeries (red) and series 1 is baseProtSeries (blue),
        // following their insertion order.
        renderer.setSeriesPaint (0 , Color.red);
        renderer.setSeriesPaint (1 , Color.blue);
        
        
        
        // No separate axis is mapped for dataset index 1, so it is drawn against the same x and y
        // axes as the measured data.
        plot.setDataset (1, dataset2);
        plot.setRenderer(1, renderer);
        
        
             
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}



}


    public int createDailyBeamToMuonChart(String[] filename) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // A two-digit year is placed within 80 years before and 20 years after the moment this
        // formatter was created.
        SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");


        XYSeries fy18 = new XYSeries("Fiscal Year 18");
        XYSeries fy19 = new XYSeries("Fiscal Year 19");
        XYSeries fy20 = new XYSeries("Fiscal Year 20");
        XYSeries fy21 = new XYSeries("Fiscal Year 21");
        XYSeries fy22 = new XYSeries("Fiscal Year 22");
        XYSeries fy23 = new XYSeries("Fiscal Year 23");
        XYSeries fy24 = new XYSeries("Fiscal Year 24");

        XYSeries design = new XYSeries("Design");
        XYSeries base = new XYSeries("Base");


        // Starts at 1, so entry 0 is never plotted. sdaysEntered and sprotons need at least sDays
        // entries.
        for (int i = 1; i < sDays; i++) {
            // The range is half-open, so a date equal to fy18Stop falls only into the next year's
            // series. The checks are independent ifs: overlapping ranges put one date into several
            // series, and dates outside FY18 through FY24 are dropped.
            if (sdaysEntered[i].compareTo(fy18Start) >= 0 && sdaysEntered[i].compareTo(fy18Stop) < 0) {
                // Fractional days from the fiscal-year start, not rounded. A date 10 days and 12
                // hours after fy18Start gives 10.5. Across a daylight-saving change the
                // millisecond difference is off by an hour, giving values such as 9.958.
                double xval = (sdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    // A daily total becomes an hourly rate. For example, 48000 gives 48000 / 1000
                    // / 24 = 2.0 on the 1e15 axis.
                    fy18.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy19Start) >= 0 && sdaysEntered[i].compareTo(fy19Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy19.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy20Start) >= 0 && sdaysEntered[i].compareTo(fy20Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy20.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy21Start) >= 0 && sdaysEntered[i].compareTo(fy21Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy21.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy22Start) >= 0 && sdaysEntered[i].compareTo(fy22Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy22.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy23Start) >= 0 && sdaysEntered[i].compareTo(fy23Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy23.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (sdaysEntered[i].compareTo(fy24Start) >= 0 && sdaysEntered[i].compareTo(fy24Stop) < 0) {
                double xval = (sdaysEntered[i].getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy24.add(xval, sprotons[i] / 1000.0 / 24.0); //convert to 1e15 per hour
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        //design and base curves, one point per week
        int width = sbaseIntWeekProt[1].length;
        int endofarray = width;
        for (int i = 0; i < endofarray; i++) {
            try {
                // Week dates come from row 17 and values from row whichYear, so column i of both
                // rows must describe the same week. A null or unparsable date throws, is printed,
                // and leaves that week out of both curves.
                Date dt = dateParser.parse(sdesignDate[17][i]);
                Date today = new Date();
                Date nextweek = new Date(today.getTime() + (1000 * 60 * 60 * 24 * 7));
                // Measured from fy24Start, so the weekly curves line up with the FY24 points.
                // Their dates must fall inside FY24 to line up with that year.
                double xval = (dt.getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24);
                // Divided by 1000 only, with no 24, so these arrays already hold hourly values.
                design.add(xval, sdesProtPerHour[whichYear][i] / 1000.0);
                base.add(xval, sbaseProtPerHour[whichYear][i] / 1000.0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // fy24 goes in first, so it is series 0 and fy18 is series 6. The setSeriesPaint indices
        // below follow this order. Adding, removing or reordering a series means renumbering those
        // calls.
        XYSeriesCollection dsOfFY = new XYSeriesCollection(fy24);
        dsOfFY.addSeries(fy23);
        dsOfFY.addSeries(fy22);
        dsOfFY.addSeries(fy21);
        dsOfFY.addSeries(fy20);
        dsOfFY.addSeries(fy19);
        dsOfFY.addSeries(fy18);

        XYSeriesCollection dsOfDesBase = new XYSeriesCollection(design);
        dsOfDesBase.addSeries(base);

        NumberAxis daysSinceXAxis = new NumberAxis("Days since October 1 ");
        NumberAxis timeYAxis = new NumberAxis("Average Protons per Hour (1e15)");

        XYPlot xyPlotFY = new XYPlot(dsOfFY, daysSinceXAxis, timeYAxis, null);

        // Shapes only, so each day is a separate marker with no line joining the days.
        xyPlotFY.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new
                StandardXYToolTipGenerator()));
        xyPlotFY.getRenderer().setSeriesPaint(6, fy18color);
        xyPlotFY.getRenderer().setSeriesPaint(5, fy19color);
        xyPlotFY.getRenderer().setSeriesPaint(4, fy20color);
        xyPlotFY.getRenderer().setSeriesPaint(3, fy21color);
        xyPlotFY.getRenderer().setSeriesPaint(2, fy22color);
        xyPlotFY.getRenderer().setSeriesPaint(1, fy23color);
        xyPlotFY.getRenderer().setSeriesPaint(0, fy24color);

        XYItemRenderer rendererDesBse = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new
                StandardXYToolTipGenerator());
        rendererDesBse.setSeriesPaint(0, Color.red);
        rendererDesBse.setSeriesPaint(1, Color.blue);
        // The design and base lines are a second dataset with their own line renderer. They share
        // the same axes as the fiscal-year points.
        xyPlotFY.setDataset(1, dsOfDesBase);
        xyPlotFY.setRenderer(1, rendererDesBse);

        JFreeChart chart = new JFreeChart("Average Protons/Hour to Muon", JFreeChart.DEFAULT_TITLE_FONT, xyPlotFY, true);

        // Every filename gets the same 600x400 PNG. The first write failure stops the loop and
        // returns -1, and files written before it stay in place. An empty array writes nothing and
        // returns 0. A null array is caught here and also returns -1.
        int rc = 0;
        try {
            for (int i = 0; i < filename.length; i++) {
                File outputFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), chart, 600, 400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }


    /**
     * mode 1 reads the NuMI arrays (daysEntered, nbestHour, bounded by nDays). mode 2 reads the
     * Pbar arrays (sdaysEntered, sBestHour, bounded by sDays).
     */
    public int createDailyBestHourYearChart(int mode, String[] filename) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yy");

        XYSeries fy05 = new XYSeries("Fiscal Year 05");
        XYSeries fy06 = new XYSeries("Fiscal Year 06");
        XYSeries fy07 = new XYSeries("Fiscal Year 07");

        XYSeries fy08 = new XYSeries("Fiscal Year 08");
        XYSeries fy09 = new XYSeries("Fiscal Year 09");

        XYSeries fy10 = new XYSeries("Fiscal Year 10");
        XYSeries fy11 = new XYSeries("Fiscal Year 11");
        XYSeries fy12 = new XYSeries("Fiscal Year 12");
        XYSeries fy13 = new XYSeries("Fiscal Year 13");
        XYSeries fy14 = new XYSeries("Fiscal Year 14");
        XYSeries fy15 = new XYSeries("Fiscal Year 15");
        XYSeries fy16 = new XYSeries("Fiscal Year 16");
        XYSeries fy17 = new XYSeries("Fiscal Year 17");
		XYSeries fy18 = new XYSeries("Fiscal Year 18");
		XYSeries fy19 = new XYSeries("Fiscal Year 19");
		XYSeries fy20 = new XYSeries("Fiscal Year 20");
		XYSeries fy21 = new XYSeries("Fiscal Year 21");
		XYSeries fy22 = new XYSeries("Fiscal Year 22");
		XYSeries fy23 = new XYSeries("Fiscal Year 23");
		XYSeries fy24 = new XYSeries("Fiscal Year 24");


        // Any other mode keeps the sDays bound but leaves the defaults below in place.
        int endofarray = sDays;
        if (1 == mode) {
            endofarray = nDays;
        }

        // Starts at 1, so entry 0 of either source is never plotted.
        for (int i = 1; i < endofarray; i++) {
            double bestHoursProtons = 0;
            // These defaults apply only when mode is neither 1 nor 2. Each pass then plots 0 at
            // today's offset in whichever fiscal year contains today.
            Date bestHourDate = new Date();
            if (1 == mode) {
                bestHoursProtons = nbestHour[i];
                bestHourDate = daysEntered[i];
            } else if (2 == mode) {
                bestHoursProtons = sBestHour[i];
                bestHourDate = sdaysEntered[i];
            }
            // Same half-open [start, stop) test as the muon chart, here for FY05 through FY24.
            if (bestHourDate.compareTo(fy05Start) >= 0 && bestHourDate.compareTo(fy05Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    // Hourly best is already per hour, so only the scale changes. For example,
                    // 25000 gives 25.0.
                    fy05.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy06Start) >= 0 && bestHourDate.compareTo(fy06Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy06.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy07Start) >= 0 && bestHourDate.compareTo(fy07Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy07.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy08Start) >= 0 && bestHourDate.compareTo(fy08Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy08.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy09Start) >= 0 && bestHourDate.compareTo(fy09Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy09.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy10Start) >= 0 && bestHourDate.compareTo(fy10Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy10.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy11Start) >= 0 && bestHourDate.compareTo(fy11Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy11.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy12Start) >= 0 && bestHourDate.compareTo(fy12Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy12Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy12.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy13Start) >= 0 && bestHourDate.compareTo(fy13Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy13Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy13.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy14Start) >= 0 && bestHourDate.compareTo(fy14Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy14Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy14.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy15Start) >= 0 && bestHourDate.compareTo(fy15Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy15Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy15.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy16Start) >= 0 && bestHourDate.compareTo(fy16Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy16Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy16.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestHourDate.compareTo(fy17Start) >= 0 && bestHourDate.compareTo(fy17Stop) < 0) {
                double xval = (bestHourDate.getTime() - fy17Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
                try {
                    fy17.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			if (bestHourDate.compareTo(fy18Start) >= 0 && bestHourDate.compareTo(fy18Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy18.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy19Start) >= 0 && bestHourDate.compareTo(fy19Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy19.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy20Start) >= 0 && bestHourDate.compareTo(fy20Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy20.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy21Start) >= 0 && bestHourDate.compareTo(fy21Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy21.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy22Start) >= 0 && bestHourDate.compareTo(fy22Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy22.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy23Start) >= 0 && bestHourDate.compareTo(fy23Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy23.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bestHourDate.compareTo(fy24Start) >= 0 && bestHourDate.compareTo(fy24Stop) < 0) {
				double xval = (bestHourDate.getTime() - fy24Start.getTime()) / (1000.0 * 60 * 60 * 24); //simple replacement for diff in days
				try {
					fy24.add(xval, bestHoursProtons / 1000.0); //convert to 1e15
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }

        // The order runs from fy24 as series 0 down to fy05 as series 19. The setSeriesPaint
        // indices below depend on this order.
        XYSeriesCollection dsOfFY = new XYSeriesCollection(fy24);
        dsOfFY.addSeries(fy23);
        dsOfFY.addSeries(fy22);
        dsOfFY.addSeries(fy21);
        dsOfFY.addSeries(fy20);
        dsOfFY.addSeries(fy19);
        dsOfFY.addSeries(fy18);
        dsOfFY.addSeries(fy17);
        dsOfFY.addSeries(fy16);
        dsOfFY.addSeries(fy15);
        dsOfFY.addSeries(fy14);
        dsOfFY.addSeries(fy13);
        dsOfFY.addSeries(fy12);
        dsOfFY.addSeries(fy11);
        dsOfFY.addSeries(fy10);
        dsOfFY.addSeries(fy09);
        dsOfFY.addSeries(fy08);
        dsOfFY.addSeries(fy07);
        dsOfFY.addSeries(fy06);
        dsOfFY.addSeries(fy05);

        NumberAxis daysSinceXAxis = new NumberAxis("Days since October 1 ");
        NumberAxis timeYAxis = new NumberAxis("Best Protons in an Hour (1e15)");

        XYPlot xyPlotFY = new XYPlot(dsOfFY, daysSinceXAxis, timeYAxis, null);

        xyPlotFY.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new
                StandardXYToolTipGenerator()));
        // fy05 and fy06 have no color fields, so they use the library colors at indices 19 and 18.
        xyPlotFY.getRenderer().setSeriesPaint(19, Color.darkGray);
        xyPlotFY.getRenderer().setSeriesPaint(18, Color.magenta);
        xyPlotFY.getRenderer().setSeriesPaint(17, fy07color);
        xyPlotFY.getRenderer().setSeriesPaint(16, fy08color);
        xyPlotFY.getRenderer().setSeriesPaint(15, fy09color);
        xyPlotFY.getRenderer().setSeriesPaint(14, fy10color);
        xyPlotFY.getRenderer().setSeriesPaint(13, fy11color);
        xyPlotFY.getRenderer().setSeriesPaint(12, fy12color);
        xyPlotFY.getRenderer().setSeriesPaint(11, fy13color);
        xyPlotFY.getRenderer().setSeriesPaint(10, fy14color);
        xyPlotFY.getRenderer().setSeriesPaint(9, fy15color);
        xyPlotFY.getRenderer().setSeriesPaint(8, fy16color);
        xyPlotFY.getRenderer().setSeriesPaint(7, fy17color);
        xyPlotFY.getRenderer().setSeriesPaint(6, fy18color);
        xyPlotFY.getRenderer().setSeriesPaint(5, fy19color);
        xyPlotFY.getRenderer().setSeriesPaint(4, fy20color);
        xyPlotFY.getRenderer().setSeriesPaint(3, fy21color);
        xyPlotFY.getRenderer().setSeriesPaint(2, fy22color);
        xyPlotFY.getRenderer().setSeriesPaint(1, fy23color);
        xyPlotFY.getRenderer().setSeriesPaint(0, fy24color);
        // Fixed axis bounds: values above the upper bound fall outside the plot instead of
        // stretching the axis.
        timeYAxis.setLowerBound(0);
        String title = "Best Protons in an Hour to ";
        //upper bounds: numi:200; pbar:30	
        if (1 == mode) {
            title += "NuMI";
            timeYAxis.setUpperBound(200);
        } else if (2 == mode) {
            title += "Pbar";
            timeYAxis.setUpperBound(30);
        }
        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, xyPlotFY, true);

        int rc = 0;
        try {
            for (int i = 0; i < filename.length; i++) {
                File outputFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), chart, 600, 400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            rc = -1;
        }
        return rc;
    }



    /**
     * fyIndex 0..19 selects fiscal years 05..24 for the label, date window and colour. With any
     * other index the label stays "Fiscal Year 05", no rows match and the series is empty. Returns
     * 0 once every file is written, or -1 on the first write failure.
     */
    public int createDailyBestPowerHourOneYearChart(int target, String ofiles[], int fyIndex) {
	SimpleDateFormat StartTime;
	SimpleDateFormat StartDate;
	StartTime = new SimpleDateFormat("MM/dd/yyyy");
	StartDate = new SimpleDateFormat("MM/dd/yy");
	String s;
	int i;

	// This is the fallback label, replaced below when fyIndex is 1..19.
	TimeSeries ts = new TimeSeries("Fiscal Year 05", Second.class);

	if(fyIndex == 1){
	    ts = new TimeSeries("Fiscal Year 06", Second.class);
	}
	if(fyIndex == 2){
	    ts = new TimeSeries("Fiscal Year 07", Second.class);
	}
	if(fyIndex == 3){
	    ts = new TimeSeries("Fiscal Year 08", Second.class);
	}
	if(fyIndex == 4){
	    ts = new TimeSeries("Fiscal Year 09", Second.class);
	}
	if(fyIndex == 5){
	    ts = new TimeSeries("Fiscal Year 10", Second.class);
	}
	if(fyIndex == 6){
	    ts = new TimeSeries("Fiscal Year 11", Second.class);
	}
	if(fyIndex == 7){
	    ts = new TimeSeries("Fiscal Year 12", Second.class);
	}
	if(fyIndex == 8){
	    ts = new TimeSeries("Fiscal Year 13", Second.class);
	}
	if(fyIndex == 9){
	    ts = new TimeSeries("Fiscal Year 14", Second.class);
	}
	if(fyIndex == 10){
	    ts = new TimeSeries("Fiscal Year 15", Second.class);
	}
	if(fyIndex == 11){
	    ts = new TimeSeries("Fiscal Year 16", Second.class);
	}
	if(fyIndex == 12){
	    ts = new TimeSeries("Fiscal Year 17", Second.class);
	}
	if(fyIndex == 13){
	    ts = new TimeSeries("Fiscal Year 18", Second.class);
	}
	if(fyIndex == 14){
	    ts = new TimeSeries("Fiscal Year 19", Second.class);
	}
	if(fyIndex == 15){
	    ts = new TimeSeries("Fiscal Year 20", Second.class);
	}
	if(fyIndex == 16){
	    ts = new TimeSeries("Fiscal Year 21", Second.class);
	}
	if(fyIndex == 17){
	    ts = new TimeSeries("Fiscal Year 22", Second.class);
	}
	if(fyIndex == 18){
	    ts = new TimeSeries("Fiscal Year 23", Second.class);
	}
	if(fyIndex == 19){
	    ts = new TimeSeries("Fiscal Year 24", Second.class);
	}

	System.out.println("IN BESTPOWERHOUR ONE Year "+fyIndex);

	Date curDate;
	double curval;
	int days;

	// Any target other than 1 takes its row count from sDays.
	days = sDays;
	if(1 == target)days = nDays;

	double maxYaxis = -1.0;

	// Rows are read from index 1 up to days - 1, so entry 0 is not plotted. With days of 1 or less
	// nothing is added.
	for(i=1;i<days;i++) {
	    curval = 0.0;
	    // If target is neither 1 nor 2, the value stays 0.0 and the date is the current time.
	    curDate = new Date();
	    if(1 == target){
		// Worked number: a stored value of 36 gives 36 * 192 * 100 / 3600 = 192.0. That is plotted
		// as 0.192 after the division by 1000 below.
		curval = nbestHour[i]*192.0*100.0/3600.0;
		curDate = daysEntered[i];
	    }

	    else if (2 == target) {
		curval = sBestHour[i]*192.0*100.0/3600.0;;
		curDate = sdaysEntered[i];
	    }
	    // The maximum is taken over every row read, not only the rows inside the selected year.
	    if(curval > maxYaxis) maxYaxis = curval;

	    System.out.println("IN BESTPOWERHOUR ONE Year "+i+" "+curDate+" "+curval);

	    // A row is added only when its date falls in the selected window. The dayDelta value is
	    // computed but not used.
	    if((curDate.compareTo(fy05Start)>= 0) && (curDate.compareTo(fy05Stop) < 0)  && (fyIndex == 0) ) { 
		double dayDelta = (curDate.getTime() - fy05Start.getTime())/(1000.0*60.0*60.0*24.0);

		// TimeSeries rejects a second value for the same Second, so a duplicate timestamp is
		// printed and skipped. The loop keeps going.
		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy06Start)>= 0) && (curDate.compareTo(fy06Stop) < 0)  && (fyIndex == 1)) {
		double dayDelta = (curDate.getTime() - fy06Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy07Start)>= 0) && (curDate.compareTo(fy07Stop) < 0)  && (fyIndex == 2)) {
		double dayDelta = (curDate.getTime() - fy07Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy08Start)>= 0) && (curDate.compareTo(fy08Stop) < 0)  && (fyIndex == 3)) {
		double dayDelta = (curDate.getTime() - fy08Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy09Start)>= 0) && (curDate.compareTo(fy09Stop) < 0)  && (fyIndex == 4)) {
		double dayDelta = (curDate.getTime() - fy09Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy10Start)>= 0) && (curDate.compareTo(fy10Stop) < 0)  && (fyIndex == 5)) {
		double dayDelta = (curDate.getTime() - fy10Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy11Start)>= 0) && (curDate.compareTo(fy11Stop) < 0)  && (fyIndex == 6)) {
		double dayDelta = (curDate.getTime() - fy11Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy12Start)>= 0) && (curDate.compareTo(fy12Stop) < 0)  && (fyIndex == 7)) {
		double dayDelta = (curDate.getTime() - fy12Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy13Start)>= 0) && (curDate.compareTo(fy13Stop) < 0)  && (fyIndex == 8)) {
		double dayDelta = (curDate.getTime() - fy13Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy14Start)>= 0) && (curDate.compareTo(fy14Stop) < 0)  && (fyIndex == 9)) {
		double dayDelta = (curDate.getTime() - fy14Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy15Start)>= 0) && (curDate.compareTo(fy15Stop) < 0)  && (fyIndex == 10)) {
		double dayDelta = (curDate.getTime() - fy15Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy16Start)>= 0) && (curDate.compareTo(fy16Stop) < 0)  && (fyIndex == 11)) {
		double dayDelta = (curDate.getTime() - fy16Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy17Start)>= 0) && (curDate.compareTo(fy17Stop) < 0)  && (fyIndex == 12)) {
		double dayDelta = (curDate.getTime() - fy17Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy18Start)>= 0) && (curDate.compareTo(fy18Stop) < 0)  && (fyIndex == 13)) {
		double dayDelta = (curDate.getTime() - fy18Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy19Start)>= 0) && (curDate.compareTo(fy19Stop) < 0)  && (fyIndex == 14)) {
		double dayDelta = (curDate.getTime() - fy19Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy20Start)>= 0) && (curDate.compareTo(fy20Stop) < 0)  && (fyIndex == 15)) {
		double dayDelta = (curDate.getTime() - fy20Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy21Start)>= 0) && (curDate.compareTo(fy21Stop) < 0)  && (fyIndex == 16)) {
		double dayDelta = (curDate.getTime() - fy21Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy22Start)>= 0) && (curDate.compareTo(fy22Stop) < 0)  && (fyIndex == 17)) {
		double dayDelta = (curDate.getTime() - fy22Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy23Start)>= 0) && (curDate.compareTo(fy23Stop) < 0)  && (fyIndex == 18)) {
		double dayDelta = (curDate.getTime() - fy23Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }
	    if((curDate.compareTo(fy24Start)>= 0) && (curDate.compareTo(fy24Stop) < 0)  && (fyIndex == 19)) {
		double dayDelta = (curDate.getTime() - fy24Start.getTime())/(1000.0*60.0*60.0*24.0);

		try {
		    ts.add(new Second(curDate), curval/1000.0);
		}
		catch(Exception e) {
		    e.printStackTrace();
		}
	    }

	}
        TimeSeriesCollection tsc = new TimeSeriesCollection(ts);

	DateAxis dateAxis = new DateAxis("Date ");

        NumberAxis valueAxis = new NumberAxis("Peak Hour (kW)");

	XYPlot plot = new XYPlot(tsc, dateAxis, valueAxis, null);
	StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
	plot.setRenderer(renderer);

	// Only series 0 exists, since the collection holds just the one series built above.
	if(fyIndex == 0)plot.getRenderer().setSeriesPaint(0, Color.darkGray);
	if(fyIndex == 1)plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex == 2)plot.getRenderer().setSeriesPaint(0, fy07color);
	if(fyIndex == 3)plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex == 4)plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex == 5)plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex == 6)plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex == 7)plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex == 8)plot.getRenderer().setSeriesPaint(0,fy13color);
	if(fyIndex == 9)plot.getRenderer().setSeriesPaint(0,fy14color);
	if(fyIndex == 10)plot.getRenderer().setSeriesPaint(0,fy15color);
	if(fyIndex == 11)plot.getRenderer().setSeriesPaint(0,fy16color);
	if(fyIndex == 12)plot.getRenderer().setSeriesPaint(0,fy17color);
	if(fyIndex == 13)plot.getRenderer().setSeriesPaint(0,fy18color);
	if(fyIndex == 14)plot.getRenderer().setSeriesPaint(0,fy19color);
	if(fyIndex == 15)plot.getRenderer().setSeriesPaint(0,fy20color);
	if(fyIndex == 16)plot.getRenderer().setSeriesPaint(0,fy21color);
	if(fyIndex == 17)plot.getRenderer().setSeriesPaint(0,fy22color);
	if(fyIndex == 18)plot.getRenderer().setSeriesPaint(0,fy23color);
	if(fyIndex == 19)plot.getRenderer().setSeriesPaint(0,fy24color);

	// The axis range is fixed rather than auto-ranged, so values above the upper bound are drawn
	// outside the visible area.
	valueAxis.setLowerBound(0);
	valueAxis.setUpperBound(1000.0); //Kws

	// The pattern has no integer digits required, so a value below 1 prints as ".5" rather than
	// "0.5".
	DecimalFormat kwFormat = new DecimalFormat("####.0;-####.0");

	s = "Peak Power (Hour) to ";
	if(1 == target) {
	    // maxYaxis starts at -1.0, so with no rows read this shows a negative figure.
	    s = s + "NuMI "+ kwFormat.format(maxYaxis/1000.0) + " kW";
	    System.out.println("in best power one hour"+s);
	}
	else if(2 == target) {
	    s = s + "Pbar";
	    // Pbar values are shown on a much smaller fixed scale than NuMI's 1000.
	    valueAxis.setUpperBound(20.0); //Kws
	}
	JFreeChart chart = new JFreeChart(s, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

	try {
	    // The same chart is written to every path, each at 600x400. An empty array writes nothing
	    // and returns 0.
	    for(i=0;i<ofiles.length; i++) {
		File fyfile = new File(ofiles[i]);
		FileOutputStream out = new FileOutputStream(fyfile);
		try {
		    ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
		} finally {
		    // The stream is closed even when writing fails, before the exception reaches the outer
		    // catch.
		    out.close();
		}
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	    // Files already written stay in place, and the remaining paths are not attempted.
	    return -1;
	}
	return 0;
    }

    
    	/**
    	 * which selects the data: 1 uses nDays, daysEntered and nbestHour; 2 uses sDays,
    	 * sdaysEntered and sBestHour. Writes the same PNG to every path in chartFiles. Returns 0
    	 * on success, or -1 if any file fails; files written before the failure stay on disk.
    	 */
    	public int createDailyBestPowerHourYearChart(int which, String[] chartFiles){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat chartFormat = new SimpleDateFormat("MM/dd/yy");
    	
    	XYSeries fy05Series = new XYSeries("Fiscal Year 05");
    	XYSeries fy06Series = new XYSeries("Fiscal Year 06");
    	XYSeries fy07Series = new XYSeries("Fiscal Year 07");
    	XYSeries fy08Series = new XYSeries("Fiscal Year 08");
    	XYSeries fy09Series = new XYSeries("Fiscal Year 09");
    	XYSeries fy10Series = new XYSeries("Fiscal Year 10");
    	XYSeries fy11Series = new XYSeries("Fiscal Year 11");
    	XYSeries fy12Series = new XYSeries("Fiscal Year 12");
    	XYSeries fy13Series = new XYSeries("Fiscal Year 13");
    	XYSeries fy14Series = new XYSeries("Fiscal Year 14");
    	XYSeries fy15Series = new XYSeries("Fiscal Year 15");
    	XYSeries fy16Series = new XYSeries("Fiscal Year 16");
    	XYSeries fy17Series = new XYSeries("Fiscal Year 17");
    	XYSeries fy18Series = new XYSeries("Fiscal Year 18");
    	XYSeries fy19Series = new XYSeries("Fiscal Year 19");
    	XYSeries fy20Series = new XYSeries("Fiscal Year 20");
    	XYSeries fy21Series = new XYSeries("Fiscal Year 21");
    	XYSeries fy22Series = new XYSeries("Fiscal Year 22");
    	XYSeries fy23Series = new XYSeries("Fiscal Year 23");
    	XYSeries fy24Series = new XYSeries("Fiscal Year 24");
    	
    	int myDays = sDays;
    	if(1==which){
            myDays = nDays;    		
    	}
        double maxNuMI =-1.0;
    	// Starts at 1, so element 0 of the chosen arrays is never plotted or counted in the
    	// maximum. The arrays must hold at least myDays entries.
    	for(int i=1; i<myDays;i++){
    		double powerHour = 0.0;
    		Date when = new Date();
    		if(1==which){
        		// Worked number: a stored value of 1800 gives 1800*192*100/3600 = 9600, which is
        		// plotted as 9600/1000 = 9.6.
        		powerHour = nbestHour[i]*192.0*100.0/3600.0;    			
        		when = daysEntered[i];    		
    		}else if(2==which){
        		powerHour = sBestHour[i]*192.0*100.0/3600.0;    			
        		when = sdaysEntered[i];     			
    		}
    		// Tracked for both data sets but shown only in the NuMI title. It stays -1.0 when
    		// myDays is 1 or less.
    		if(powerHour > maxNuMI){
    			maxNuMI = powerHour;
    		}
    		
    		// Each window is half-open, [start, stop). A day on a stop date belongs to the next
    		// year. A date inside two overlapping windows goes into both series. Date.compareTo
    		// throws NullPointerException on a null bound, and that is outside the try.
    		if(when.compareTo(fy05Start) >= 0 &&
    		   when.compareTo(fy05Stop) < 0){
    			// Fractional days since the window opens, with 86,400,000 ms per day. For example,
    			// 36 hours after fy05Start gives 1.5.
    			double days = (double)(when.getTime() - fy05Start.getTime())/(24.0*3600.0*1000);
    			try{
    			// If add throws, the trace is printed and only this point is dropped; the loop
    			// goes on.
    			fy05Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}
    		
    		if(when.compareTo(fy06Start) >= 0 &&
    	   	   when.compareTo(fy06Stop) < 0){
    			double days = (double)(when.getTime() - fy06Start.getTime())/(24.0*3600.0*1000);
    			try{
    			fy06Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}
    		
    		if(when.compareTo(fy07Start) >= 0 &&
    	   	   when.compareTo(fy07Stop) < 0){
    			double days = (double)(when.getTime() - fy07Start.getTime())/(24.0*3600.0*1000);
    			try{
    			fy07Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}    
    		
    		if(when.compareTo(fy08Start) >= 0 &&
     	   	   when.compareTo(fy08Stop) < 0){
     			double days = (double)(when.getTime() - fy08Start.getTime())/(24.0*3600.0*1000);
     			try{
     			fy08Series.add(days,powerHour/1000.0);
     			}catch(Exception e){e.printStackTrace();}
     		}
    		
    		if(when.compareTo(fy09Start) >= 0 &&
           	   when.compareTo(fy09Stop) < 0){
        		double days = (double)(when.getTime() - fy09Start.getTime())/(24.0*3600.0*1000);
        		try{
        		fy09Series.add(days,powerHour/1000.0);
        		}catch(Exception e){e.printStackTrace();}
        	}
    		
    		if(when.compareTo(fy10Start) >= 0 &&
               when.compareTo(fy10Stop) < 0){
            		double days = (double)(when.getTime() - fy10Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy10Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy11Start) >= 0 &&
               when.compareTo(fy11Stop) < 0){
            		double days = (double)(when.getTime() - fy11Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy11Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy12Start) >= 0 &&
               when.compareTo(fy12Stop) < 0){
            		double days = (double)(when.getTime() - fy12Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy12Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy13Start) >= 0 &&
               when.compareTo(fy13Stop) < 0){
            		double days = (double)(when.getTime() - fy13Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy13Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy14Start) >= 0 &&
               when.compareTo(fy14Stop) < 0){
            		double days = (double)(when.getTime() - fy14Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy14Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy15Start) >= 0 &&
               when.compareTo(fy15Stop) < 0){
            		double days = (double)(when.getTime() - fy15Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy15Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy16Start) >= 0 &&
               when.compareTo(fy16Stop) < 0){
            		double days = (double)(when.getTime() - fy16Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy16Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy17Start) >= 0 &&
               when.compareTo(fy17Stop) < 0){
            		double days = (double)(when.getTime() - fy17Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy17Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy18Start) >= 0 &&
               when.compareTo(fy18Stop) < 0){
            		double days = (double)(when.getTime() - fy18Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy18Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy19Start) >= 0 &&
               when.compareTo(fy19Stop) < 0){
            		double days = (double)(when.getTime() - fy19Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy19Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy20Start) >= 0 &&
               when.compareTo(fy20Stop) < 0){
            		double days = (double)(when.getTime() - fy20Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy20Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy21Start) >= 0 &&
               when.compareTo(fy21Stop) < 0){
            		double days = (double)(when.getTime() - fy21Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy21Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy22Start) >= 0 &&
               when.compareTo(fy22Stop) < 0){
            		double days = (double)(when.getTime() - fy22Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy22Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy23Start) >= 0 &&
               when.compareTo(fy23Stop) < 0){
            		double days = (double)(when.getTime() - fy23Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy23Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy24Start) >= 0 &&
               when.compareTo(fy24Stop) < 0){
            		double days = (double)(when.getTime() - fy24Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy24Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    	
    	}
    	
    	// Series order fixes the renderer indices below: fy24 is series 0 and fy05 is series 19.
    	// Reordering these calls means renumbering every setSeriesPaint.
    	XYSeriesCollection dataset = new XYSeriesCollection(fy24Series);
    	dataset.addSeries(fy23Series);
    	dataset.addSeries(fy22Series);
    	dataset.addSeries(fy21Series);
    	dataset.addSeries(fy20Series);
    	dataset.addSeries(fy19Series);
    	dataset.addSeries(fy18Series);
    	dataset.addSeries(fy17Series);
    	dataset.addSeries(fy16Series);
    	dataset.addSeries(fy15Series);
    	dataset.addSeries(fy14Series);
    	dataset.addSeries(fy13Series);
    	dataset.addSeries(fy12Series);
    	dataset.addSeries(fy11Series);
    	dataset.addSeries(fy10Series);
    	dataset.addSeries(fy09Series);
    	dataset.addSeries(fy08Series);
    	dataset.addSeries(fy07Series);
    	dataset.addSeries(fy06Series);
    	dataset.addSeries(fy05Series);
    	
        // Every year shares one x axis, so each series is aligned on days since its own window
        // start, not on calendar dates.
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Peak Hour (kW)");
           
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        // Type 1 is StandardXYItemRenderer.SHAPES, so each day is drawn as a marker with no
        // connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));
        // Indices 19 and 18 are fy05 and fy06, which use standard colors; 17 down to 0 use the
        // fyNNcolor fields.
        plot.getRenderer().setSeriesPaint(19, Color.darkGray);
        plot.getRenderer().setSeriesPaint(18, Color.magenta);
        plot.getRenderer().setSeriesPaint(17, fy07color);
        plot.getRenderer().setSeriesPaint(16, fy08color);
        plot.getRenderer().setSeriesPaint(15, fy09color);
        plot.getRenderer().setSeriesPaint(14, fy10color);
        plot.getRenderer().setSeriesPaint(13, fy11color);
        plot.getRenderer().setSeriesPaint(12, fy12color);
        plot.getRenderer().setSeriesPaint(11, fy13color);
        plot.getRenderer().setSeriesPaint(10, fy14color);
        plot.getRenderer().setSeriesPaint(9, fy15color);
        plot.getRenderer().setSeriesPaint(8, fy16color);
        plot.getRenderer().setSeriesPaint(7, fy17color);
        plot.getRenderer().setSeriesPaint(6, fy18color);
        plot.getRenderer().setSeriesPaint(5, fy19color);
        plot.getRenderer().setSeriesPaint(4, fy20color);
        plot.getRenderer().setSeriesPaint(3, fy21color);
        plot.getRenderer().setSeriesPaint(2, fy22color);
        plot.getRenderer().setSeriesPaint(1, fy23color);
        plot.getRenderer().setSeriesPaint(0, fy24color);   
        
        
       
        // A fixed lower bound keeps zero visible even when every value is high.
        yAxis.setLowerBound(0.0);
    
     
        // One decimal place, with no forced integer digit. 9.6 prints as "9.6", and 0.5 prints as
        // ".5".
        DecimalFormat form = new DecimalFormat("####.0;-####.0");
        //make chartTitle
        String chartTitle = "Peak Power (Hour) to ";
        if(1 == which){
        chartTitle = chartTitle + "NuMI " + form.format(maxNuMI/1000.0) + " kW";
        }else if(2 == which){
        chartTitle = chartTitle + "Pbar";
            // Fixed upper bound for Pbar only; points above 20 fall outside the plot area. NuMI
            // keeps an automatic upper bound.
            yAxis.setUpperBound(20);    
        }
        JFreeChart chart = new JFreeChart(chartTitle,JFreeChart.DEFAULT_TITLE_FONT, plot, true);
       
        try{
        	// An empty array writes nothing and still returns 0. A null array throws inside this
        	// try, so the method returns -1.
        	for(int i=0;i<chartFiles.length;i++){
        		File chartOut = new File(chartFiles[i]);
        		// try-with-resources closes each stream even when writing throws. The exception
        		// then reaches the outer catch, which stops the remaining files.
        		try(FileOutputStream out = new FileOutputStream(chartOut)){
        			ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
        		}
        	}
        }catch(Exception e){e.printStackTrace();return -1;}
    	
    	return 0;
    }



	
	/**
	 * Buckets each day's best hour into a time series per fiscal year and draws them on one date
	 * plot. The same chart is written as a 600x400 PNG to every name in fileNames. Returns 0 when
	 * all files are written and -1 on the first failure.
	 */
	public int createDailyBestHourChart(int target, String[] fileNames){

		// create jFreeChart timeSeries collections for each fiscal year
		SimpleDateFormat alphaDateFormat6 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat alphaDateFormat = new SimpleDateFormat("MM/dd/yy");
		
		TimeSeries fy05Data=new TimeSeries("Fiscal Year 05",Second.class);
		TimeSeries fy06Data=new TimeSeries("Fiscal Year 06",Second.class);
		TimeSeries fy07Data=new TimeSeries("Fiscal Year 07",Second.class);
		TimeSeries fy08Data=new TimeSeries("Fiscal Year 08",Second.class);
		TimeSeries fy09Data=new TimeSeries("Fiscal Year 09",Second.class);
		TimeSeries fy10Data=new TimeSeries("Fiscal Year 10",Second.class);
		TimeSeries fy11Data=new TimeSeries("Fiscal Year 11",Second.class);
		TimeSeries fy12Data=new TimeSeries("Fiscal Year 12",Second.class);
		TimeSeries fy13Data=new TimeSeries("Fiscal Year 13",Second.class);
		TimeSeries fy14Data=new TimeSeries("Fiscal Year 14",Second.class);
		TimeSeries fy15Data=new TimeSeries("Fiscal Year 15",Second.class);
		TimeSeries fy16Data=new TimeSeries("Fiscal Year 16",Second.class);
		TimeSeries fy17Data=new TimeSeries("Fiscal Year 17",Second.class);
		TimeSeries fy18Data=new TimeSeries("Fiscal Year 18",Second.class);
		TimeSeries fy19Data=new TimeSeries("Fiscal Year 19",Second.class);
		TimeSeries fy20Data=new TimeSeries("Fiscal Year 20",Second.class);
		TimeSeries fy21Data=new TimeSeries("Fiscal Year 21",Second.class);
		TimeSeries fy22Data=new TimeSeries("Fiscal Year 22",Second.class);
		TimeSeries fy23Data=new TimeSeries("Fiscal Year 23",Second.class);
		TimeSeries fy24Data=new TimeSeries("Fiscal Year 24",Second.class);
		
		

		//we will loop thru the arrays to build the time series data
		//we need to decide what device to use
		int devSize = this.sDays;

		// Target 1 reads the NuMI arrays (nDays, daysEntered, nbestHour). Target 2 reads the Pbar
		// arrays (sDays, sdaysEntered, sBestHour).
		if(1==target)devSize=nDays;
		for(int ii=1;ii<devSize;ii++){
			double aDouble = 0.0;
			Date aDate = new java.util.Date();
			
			if(1==target){
				aDouble = nbestHour[ii];
				aDate = daysEntered[ii];
			}else if(2==target){
				aDouble = sBestHour[ii];
				aDate = sdaysEntered[ii];
			}

			// see which fiscal year it belongs in
			if((aDate.compareTo(this.fy05Start) >= 0) && (aDate.compareTo(this.fy05Stop) < 0)){
				// TimeSeries rejects a second entry for the same period. Two dates in the same
				// second make the later one throw, and it is printed and skipped.
				try {
					// Dividing by 1000 converts stored values to the axis unit of 1e15, so a
					// stored 150000 plots as 150.
					fy05Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy06Start) >= 0) && (aDate.compareTo(this.fy06Stop) < 0)){
				try {
					fy06Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy08Start) >= 0) && (aDate.compareTo(this.fy08Stop) < 0)){
				try {
					fy08Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy09Start) >= 0) && (aDate.compareTo(this.fy09Stop) < 0)){
				try {
					fy09Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy10Start) >= 0) && (aDate.compareTo(this.fy10Stop) < 0)){
				try {
					fy10Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy11Start) >= 0) && (aDate.compareTo(this.fy11Stop) < 0)){
				try {
					fy11Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy12Start) >= 0) && (aDate.compareTo(this.fy12Stop) < 0)){
				try {
					fy12Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy13Start) >= 0) && (aDate.compareTo(this.fy13Stop) < 0)){
				try {
					fy13Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy14Start) >= 0) && (aDate.compareTo(this.fy14Stop) < 0)){
				try {
					fy14Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy15Start) >= 0) && (aDate.compareTo(this.fy15Stop) < 0)){
				try {
					fy15Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy16Start) >= 0) && (aDate.compareTo(this.fy16Stop) < 0)){
				try {
					fy16Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy17Start) >= 0) && (aDate.compareTo(this.fy17Stop) < 0)){
				try {
					fy17Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy18Start) >= 0) && (aDate.compareTo(this.fy18Stop) < 0)){
				try {
					fy18Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy19Start) >= 0) && (aDate.compareTo(this.fy19Stop) < 0)){
				try {
					fy19Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy20Start) >= 0) && (aDate.compareTo(this.fy20Stop) < 0)){
				try {
					fy20Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy21Start) >= 0) && (aDate.compareTo(this.fy21Stop) < 0)){
				try {
					fy21Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy22Start) >= 0) && (aDate.compareTo(this.fy22Stop) < 0)){
				try {
					fy22Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy23Start) >= 0) && (aDate.compareTo(this.fy23Stop) < 0)){
				try {
					fy23Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if((aDate.compareTo(this.fy24Start) >= 0) && (aDate.compareTo(this.fy24Stop) < 0)){
				try {
					fy24Data.add(new Second(aDate),aDouble/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}// end for each day loop

		// Series are added newest first, so fiscal year 24 is series 0 and fiscal year 05 is
		// series 19. The setSeriesPaint indices below depend on this order, so adding a year means
		// shifting every index.
		TimeSeriesCollection fy05collection = new TimeSeriesCollection(fy24Data);
		fy05collection.addSeries(fy23Data);
		fy05collection.addSeries(fy22Data);
		fy05collection.addSeries(fy21Data);
		fy05collection.addSeries(fy20Data);
		fy05collection.addSeries(fy19Data);
		fy05collection.addSeries(fy18Data);
		fy05collection.addSeries(fy17Data);
		fy05collection.addSeries(fy16Data);
		fy05collection.addSeries(fy15Data);
		fy05collection.addSeries(fy14Data);
		fy05collection.addSeries(fy13Data);
		fy05collection.addSeries(fy12Data);
		fy05collection.addSeries(fy11Data);
		fy05collection.addSeries(fy10Data);
		fy05collection.addSeries(fy09Data);
		fy05collection.addSeries(fy08Data);
		fy05collection.addSeries(fy07Data);
		fy05collection.addSeries(fy06Data);
		fy05collection.addSeries(fy05Data);
				
		XYPlot fy05plot = new XYPlot(fy05collection, new DateAxis(" "),
							new NumberAxis("Best Protons in an Hour (1e15)"), null);
		fy05plot.setRenderer(new StandardXYItemRenderer(
				StandardXYItemRenderer.SHAPES,
				new StandardXYToolTipGenerator()));
		
		// get the renderer and set colors for different series
		fy05plot.getRenderer().setSeriesPaint(19,Color.darkGray);
		fy05plot.getRenderer().setSeriesPaint(18,Color.magenta);
		fy05plot.getRenderer().setSeriesPaint(17,fy07color);
		fy05plot.getRenderer().setSeriesPaint(16,fy08color);
		fy05plot.getRenderer().setSeriesPaint(15,fy09color);
		fy05plot.getRenderer().setSeriesPaint(14,fy10color);
		fy05plot.getRenderer().setSeriesPaint(13,fy11color);
		fy05plot.getRenderer().setSeriesPaint(12,fy12color);
		fy05plot.getRenderer().setSeriesPaint(11,fy13color);
		fy05plot.getRenderer().setSeriesPaint(10,fy14color);
		fy05plot.getRenderer().setSeriesPaint(9,fy15color);
		fy05plot.getRenderer().setSeriesPaint(8,fy16color);
		fy05plot.getRenderer().setSeriesPaint(7,fy17color);
		fy05plot.getRenderer().setSeriesPaint(6,fy18color);
		fy05plot.getRenderer().setSeriesPaint(5,fy19color);
		fy05plot.getRenderer().setSeriesPaint(4,fy20color);
		fy05plot.getRenderer().setSeriesPaint(3,fy21color);
		fy05plot.getRenderer().setSeriesPaint(2,fy22color);
		fy05plot.getRenderer().setSeriesPaint(1,fy23color);
		fy05plot.getRenderer().setSeriesPaint(0,fy24color);

		// The range is fixed rather than auto-scaled, so points above the upper bound fall outside
		// the plot.
		fy05plot.getRangeAxis().setLowerBound(0);
		String tName = "Best Protons in an Hour to ";
		// Sets the title suffix and the upper bound: 200 for NuMI, 30 for Pbar.
		if(1==target){
			tName += "NuMI";
			((NumberAxis)fy05plot.getRangeAxis()).setUpperBound(200); 
		}else if(2==target){
			tName += "Pbar";
			((NumberAxis)fy05plot.getRangeAxis()).setUpperBound(30); 
		}
		// The final argument turns on the legend, which lists one entry per fiscal year.
		JFreeChart fy05chart = new JFreeChart(tName,
				JFreeChart.DEFAULT_TITLE_FONT,
				fy05plot, true);		
		
		try {
			// A failure on any file jumps to the catch, so later names in the array are not
			// written.
			for (int ii=0;ii<fileNames.length;ii++) {
				File tVal = new File(fileNames[ii]);
				FileOutputStream out = new FileOutputStream(tVal);
				// The finally block closes the stream even when writing the PNG fails.
				try {
					ChartUtilities.writeChartAsPNG(out, fy05chart, 600, 400);
				} finally {
					out.close();
				}
			}
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}


    /**
     * Writes the integrated booster beam chart to each of the given PNG files.
     * Returns 0 on success, -1 if writing failed.
     */
    public int createIntegratedBeamToBoosterChart( String[] pngFileNames ) {

	SimpleDateFormat sdff = new SimpleDateFormat("MM/dd/yyyy" );
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
	TimeSeries fy05 = new TimeSeries( "Fiscal Year 05", Second.class );
	TimeSeries fy06 = new TimeSeries( "Fiscal Year 06", Second.class );
	TimeSeries fy07 = new TimeSeries( "Fiscal Year 07", Second.class );
	TimeSeries fy08 = new TimeSeries( "Fiscal Year 08", Second.class );
	TimeSeries fy09 = new TimeSeries( "Fiscal Year 09", Second.class );
	TimeSeries fy10 = new TimeSeries( "Fiscal Year 10", Second.class );
	TimeSeries fy11 = new TimeSeries( "Fiscal Year 11", Second.class );
	TimeSeries fy12 = new TimeSeries( "Fiscal Year 12", Second.class );
	TimeSeries fy13 = new TimeSeries( "Fiscal Year 13", Second.class );
	TimeSeries fy14 = new TimeSeries( "Fiscal Year 14", Second.class );
	TimeSeries fy15 = new TimeSeries( "Fiscal Year 15", Second.class );
	TimeSeries fy16 = new TimeSeries( "Fiscal Year 16", Second.class );
	TimeSeries fy17 = new TimeSeries( "Fiscal Year 17", Second.class );
	TimeSeries fy18 = new TimeSeries( "Fiscal Year 18", Second.class );
	TimeSeries fy19 = new TimeSeries( "Fiscal Year 19", Second.class );
	TimeSeries fy20 = new TimeSeries( "Fiscal Year 20", Second.class );
	TimeSeries fy21 = new TimeSeries( "Fiscal Year 21", Second.class );
	TimeSeries fy22 = new TimeSeries( "Fiscal Year 22", Second.class );
	TimeSeries fy23 = new TimeSeries( "Fiscal Year 23", Second.class );
	TimeSeries fy24 = new TimeSeries( "Fiscal Year 24", Second.class );


	// This total is never reset at a fiscal year boundary. Each year's series therefore starts
	// from the total reached by all earlier counted entries, so the curves stack end to end rather
	// than restarting at zero.
	double integratedProtons = 0.0; // the integrated sum
	int i;
	// Entries from index bdays onward are ignored, so both arrays must hold at least bdays
	// elements.
	for( i = 1; i < bdays; ++i ) {
	    // Each range is half-open: an entry exactly at a stop date belongs to the next year. The
	    // checks are separate ifs, not else-if, so the ranges must not overlap or one entry is
	    // added to the sum twice. Entries outside every range are neither plotted nor summed.
	    if( bdaysEntered[i].compareTo( fy05Start ) >= 0 && bdaysEntered[i].compareTo( fy05Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		// A Second keeps only whole seconds. If two entries fall in the same second, the add for
		// the later one throws and is only logged. That point is lost, but its protons are already
		// in the sum and raise every later point.
		try {
		    // The total is scaled down by one million for the axis. For example, a running sum of
		    // 2,500,000 plots as 2.5.
		    fy05.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy06Start ) >= 0 && bdaysEntered[i].compareTo( fy06Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy06.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy07Start ) >= 0 && bdaysEntered[i].compareTo( fy07Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy07.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy08Start ) >= 0 && bdaysEntered[i].compareTo( fy08Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy08.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy09Start ) >= 0 && bdaysEntered[i].compareTo( fy09Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy09.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy10Start ) >= 0 && bdaysEntered[i].compareTo( fy10Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy10.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy11Start ) >= 0 && bdaysEntered[i].compareTo( fy11Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy11.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy12Start ) >= 0 && bdaysEntered[i].compareTo( fy12Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy12.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy13Start ) >= 0 && bdaysEntered[i].compareTo( fy13Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy13.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy14Start ) >= 0 && bdaysEntered[i].compareTo( fy14Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy14.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy15Start ) >= 0 && bdaysEntered[i].compareTo( fy15Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy15.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy16Start ) >= 0 && bdaysEntered[i].compareTo( fy16Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy16.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy17Start ) >= 0 && bdaysEntered[i].compareTo( fy17Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy17.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy18Start ) >= 0 && bdaysEntered[i].compareTo( fy18Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy18.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy19Start ) >= 0 && bdaysEntered[i].compareTo( fy19Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy19.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy20Start ) >= 0 && bdaysEntered[i].compareTo( fy20Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy20.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy21Start ) >= 0 && bdaysEntered[i].compareTo( fy21Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy21.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy22Start ) >= 0 && bdaysEntered[i].compareTo( fy22Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy22.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy23Start ) >= 0 && bdaysEntered[i].compareTo( fy23Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy23.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }
	    if( bdaysEntered[i].compareTo( fy24Start ) >= 0 && bdaysEntered[i].compareTo( fy24Stop ) < 0 ) {
		integratedProtons += bprotons[i];
		try {
		    fy24.add( new Second( bdaysEntered[i] ), integratedProtons/1000000 );
		} catch ( Exception exc ) { exc.printStackTrace(); }
	    }


	}

	// Dataset order fixes the series indexes: fy24 is series 0 and fy05 is series 19. The paint
	// calls below depend on this, so adding or reordering a series shifts every color and the
	// legend order.
	TimeSeriesCollection dataset = new TimeSeriesCollection( fy24 );
	dataset.addSeries( fy23 );
	dataset.addSeries( fy22 );
	dataset.addSeries( fy21 );
	dataset.addSeries( fy20 );
	dataset.addSeries( fy19 );
	dataset.addSeries( fy18 );
	dataset.addSeries( fy17 );
	dataset.addSeries( fy16 );
	dataset.addSeries( fy15 );
	dataset.addSeries( fy14 );
	dataset.addSeries( fy13 );
	dataset.addSeries( fy12 );
	dataset.addSeries( fy11 );
	dataset.addSeries( fy10 );
	dataset.addSeries( fy09 );
	dataset.addSeries( fy08 );
	dataset.addSeries( fy07 );
	dataset.addSeries( fy06 );
	dataset.addSeries( fy05 );


	DateAxis xAxis = new DateAxis( " ");
	NumberAxis yAxis = new NumberAxis( "Integrated Protons (1e18)" );

	XYPlot plot = new XYPlot( dataset, xAxis, yAxis, null );

	// Render type 1 is StandardXYItemRenderer.SHAPES, so each entry is drawn as a marker with no
	// connecting lines.
	StandardXYItemRenderer renderer =
	    new StandardXYItemRenderer( 1,
					new StandardXYToolTipGenerator() );
	plot.setRenderer( renderer );
	// Indexes 19 and 18 are fy05 and fy06. Those two years use stock colors because there are no
	// fields for them.
	plot.getRenderer().setSeriesPaint( 19, Color.darkGray );
	plot.getRenderer().setSeriesPaint( 18, Color.magenta );
	plot.getRenderer().setSeriesPaint( 17, fy07color );
	plot.getRenderer().setSeriesPaint( 16, fy08color );
	plot.getRenderer().setSeriesPaint( 15, fy09color );
	plot.getRenderer().setSeriesPaint( 14, fy10color );
	plot.getRenderer().setSeriesPaint( 13, fy11color );
	plot.getRenderer().setSeriesPaint( 12, fy12color );
	plot.getRenderer().setSeriesPaint( 11, fy13color );
	plot.getRenderer().setSeriesPaint( 10, fy14color );
	plot.getRenderer().setSeriesPaint( 9, fy15color );
	plot.getRenderer().setSeriesPaint( 8, fy16color );
	plot.getRenderer().setSeriesPaint( 7, fy17color );
	plot.getRenderer().setSeriesPaint( 6, fy18color );
	plot.getRenderer().setSeriesPaint( 5, fy19color );
	plot.getRenderer().setSeriesPaint( 4, fy20color );
	plot.getRenderer().setSeriesPaint( 3, fy21color );
	plot.getRenderer().setSeriesPaint( 2, fy22color );
	plot.getRenderer().setSeriesPaint( 1, fy23color );
	plot.getRenderer().setSeriesPaint( 0, fy24color );

	JFreeChart chart = new JFreeChart("Integrated Beam through Booster",
					  JFreeChart.DEFAULT_TITLE_FONT,
					  plot, true );
	try {
	    // The same chart is written to every name at 600 by 400 pixels. An empty array writes
	    // nothing and returns 0. A null array throws inside the try and returns -1.
	    for( i = 0; i < pngFileNames.length; ++i ) {
		File pngOutputFile = new File( pngFileNames[i] );
		try (FileOutputStream pngOutputStream = new FileOutputStream(pngOutputFile)) {
		    ChartUtilities.writeChartAsPNG(pngOutputStream,
						   chart,
						   600, 400);
		}
	    } // for filenames
	    // Success is returned only after every file has been written.
	    return 0;
	}
	catch ( Exception exc ) {
	    // The first failure stops the loop. Files earlier in the list stay written, and later ones
	    // are not attempted.
	    exc.printStackTrace();
	    return -1;
	}
    }

		
	public int createDailyBeamToBoosterChart(String[] fileNames){
	    new SimpleDateFormat("MM/dd/yyyy");
	    SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
		
		// X values are days since the start of each fiscal year (October 1).
		
		XYSeries fy05Series = new XYSeries("Fiscal Year 05");
		XYSeries fy06Series = new XYSeries("Fiscal Year 06");
		XYSeries fy07Series = new XYSeries("Fiscal Year 07");
		XYSeries fy08Series = new XYSeries("Fiscal Year 08");
		XYSeries fy09Series = new XYSeries("Fiscal Year 09");
		XYSeries fy10Series = new XYSeries("Fiscal Year 10");
		XYSeries fy11Series = new XYSeries("Fiscal Year 11");
		XYSeries fy12Series = new XYSeries("Fiscal Year 12");
		XYSeries fy13Series = new XYSeries("Fiscal Year 13");
		XYSeries fy14Series = new XYSeries("Fiscal Year 14");
		XYSeries fy15Series = new XYSeries("Fiscal Year 15");
		XYSeries fy16Series = new XYSeries("Fiscal Year 16");
		XYSeries fy17Series = new XYSeries("Fiscal Year 17");
		XYSeries fy18Series = new XYSeries("Fiscal Year 18");
		XYSeries fy19Series = new XYSeries("Fiscal Year 19");
		XYSeries fy20Series = new XYSeries("Fiscal Year 20");
		XYSeries fy21Series = new XYSeries("Fiscal Year 21");
		XYSeries fy22Series = new XYSeries("Fiscal Year 22");
		XYSeries fy23Series = new XYSeries("Fiscal Year 23");
		XYSeries fy24Series = new XYSeries("Fiscal Year 24");
		
		XYSeries designSeries = new XYSeries("Design");
		XYSeries baseSeries = new XYSeries("Base");
		
		// Index 0 is never plotted; entries 1 through bdays-1 are used.
		for ( int i = 1; i < bdays; i++ )
		{
			// Build the series for this date range if this date is within the range
			if ( bdaysEntered[i].compareTo(fy05Start) >= 0 && bdaysEntered[i].compareTo(fy05Stop) < 0 )
			{
				// 8.64E07 is milliseconds per day, so a date 10 days after the start gives x =
				// 10.0.
				double juiceRaw = (bdaysEntered[i].getTime() - fy05Start.getTime()) / 8.64E07;
				// Dividing by 24 turns the value into a per-hour average and dividing by 1000
				// scales it for the axis. For example, 48000 becomes 2.0.
				try{ fy05Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			
			if ( bdaysEntered[i].compareTo(fy06Start) >= 0 && bdaysEntered[i].compareTo(fy06Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy06Start.getTime()) / 8.64E07;			
				try{ fy06Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			
			if ( bdaysEntered[i].compareTo(fy07Start) >= 0 && bdaysEntered[i].compareTo(fy07Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy07Start.getTime()) / 8.64E07;
				try{ fy07Series.add(juiceRaw, bprotons[i] / 1000 / 24); }
				catch( Exception e ) {e.printStackTrace(); }
			}
			if ( bdaysEntered[i].compareTo(fy08Start) >= 0 && bdaysEntered[i].compareTo(fy08Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy08Start.getTime()) / 8.64E07;			
				try{ fy08Series.add(juiceRaw, bprotons[i] / 1000 / 24); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy09Start) >= 0 && bdaysEntered[i].compareTo(fy09Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy09Start.getTime()) / 8.64E07;
				try{ fy09Series.add(juiceRaw, bprotons[i] / 1000 / 24);	}
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy10Start) >= 0 && bdaysEntered[i].compareTo(fy10Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy10Start.getTime()) / 8.64E07;			
				try{ fy10Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); }  
			}
			if ( bdaysEntered[i].compareTo(fy11Start) >= 0 && bdaysEntered[i].compareTo(fy11Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy11Start.getTime()) / 8.64E07;
				try{ fy11Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy12Start) >= 0 && bdaysEntered[i].compareTo(fy12Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy12Start.getTime()) / 8.64E07;			
				try{ fy12Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy13Start) >= 0 && bdaysEntered[i].compareTo(fy13Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy13Start.getTime()) / 8.64E07;
				try{ fy13Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy14Start) >= 0 && bdaysEntered[i].compareTo(fy14Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy14Start.getTime()) / 8.64E07;			
				try{ fy14Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); }
			}
			if ( bdaysEntered[i].compareTo(fy15Start) >= 0 && bdaysEntered[i].compareTo(fy15Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy15Start.getTime()) / 8.64E07;			
				try{ fy15Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy16Start) >= 0 && bdaysEntered[i].compareTo(fy16Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy16Start.getTime()) / 8.64E07;			
				try{ fy16Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ){ e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy17Start) >= 0 && bdaysEntered[i].compareTo(fy17Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy17Start.getTime()) / 8.64E07;			
				try{ fy17Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy18Start) >= 0 && bdaysEntered[i].compareTo(fy18Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy18Start.getTime()) / 8.64E07;			
				try{ fy18Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			if ( bdaysEntered[i].compareTo(fy19Start) >= 0 && bdaysEntered[i].compareTo(fy19Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy19Start.getTime()) / 8.64E07;			
				try{ fy19Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}

			if ( bdaysEntered[i].compareTo(fy20Start) >= 0 && bdaysEntered[i].compareTo(fy20Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy20Start.getTime()) / 8.64E07;			
				try{ fy20Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy21Start) >= 0 && bdaysEntered[i].compareTo(fy21Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy21Start.getTime()) / 8.64E07;			
				try{ fy21Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy22Start) >= 0 && bdaysEntered[i].compareTo(fy22Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy22Start.getTime()) / 8.64E07;			
				try{ fy22Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy23Start) >= 0 && bdaysEntered[i].compareTo(fy23Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy23Start.getTime()) / 8.64E07;			
				try{ fy23Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}
			
			if ( bdaysEntered[i].compareTo(fy24Start) >= 0 && bdaysEntered[i].compareTo(fy24Stop) < 0 )
			{
				double juiceRaw = (bdaysEntered[i].getTime() - fy24Start.getTime()) / 8.64E07;			
				try{ fy24Series.add(juiceRaw, bprotons[i] / 1000 / 24 ); }
				catch( Exception e ) {e.printStackTrace(); } 
			}

		} // End for ( int i = 1; i < bdays; i++ )
		
		// All the per-year tables are 53 wide, so this is 53 entries for whichever row is read.
		int ntrends = bbaseIntWeekProt[1].length; 

		for( int i = 0; i < ntrends; i++ ){
			
			try {
				// If an entry is missing or cannot be parsed, the catch below reports it and skips
				// only that point; the loop continues.
				Date stationday = shortDateFormat.parse(bdesignDate[whichYear][i]);
				Date rightNow = new Date();
				Date nextWeek = new Date( rightNow.getTime() + 604800000L );
				
				// Design and base points are placed relative to fy24Start so they line up with the
				// FY24 series, whatever row whichYear selects.
				double juiceRaw = (stationday.getTime() - fy24Start.getTime()) / 8.64E07;
				designSeries.add(juiceRaw, bdesProtPerHour[whichYear][i] / 1000 );
				baseSeries.add(juiceRaw, bbaseProtPerHour[whichYear][i] / 1000 );
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		} 
		
		// The newest year is passed to the constructor so it becomes series 0. Each later
		// addSeries takes the next index, which puts FY05 at 19.
		XYSeriesCollection protonDataset = new XYSeriesCollection(fy24Series);
		XYSeriesCollection designDataset = new XYSeriesCollection(designSeries);

		designDataset.addSeries(baseSeries);
		
		// Add the series in reverse order
		
		protonDataset.addSeries( fy23Series );
		protonDataset.addSeries( fy22Series );
		protonDataset.addSeries( fy21Series );
		protonDataset.addSeries( fy20Series );
		protonDataset.addSeries( fy19Series );
		protonDataset.addSeries( fy18Series );
		protonDataset.addSeries( fy17Series );
		protonDataset.addSeries( fy16Series );
		protonDataset.addSeries( fy15Series );
		protonDataset.addSeries( fy14Series );
		protonDataset.addSeries( fy13Series );
		protonDataset.addSeries( fy12Series );
		protonDataset.addSeries( fy11Series );
		protonDataset.addSeries( fy10Series );
		protonDataset.addSeries( fy09Series );
		protonDataset.addSeries( fy08Series );
		protonDataset.addSeries( fy07Series );
		protonDataset.addSeries( fy06Series );
		protonDataset.addSeries( fy05Series );
		
		NumberAxis xAxis1 = new NumberAxis("Days since October 1 ");
		NumberAxis yAxis1 = new NumberAxis("Average Protons per Hour (1e15)");
		XYPlot plot = new XYPlot(protonDataset, xAxis1, yAxis1, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator() ));
		
		// Index 19 is FY05 and index 18 is FY06, because of the reverse order above.
		plot.getRenderer().setSeriesPaint(19, Color.darkGray );
		plot.getRenderer().setSeriesPaint(18, Color.magenta );
		plot.getRenderer().setSeriesPaint(17, fy07color );
		plot.getRenderer().setSeriesPaint(16, fy08color );
		plot.getRenderer().setSeriesPaint(15, fy09color );
		plot.getRenderer().setSeriesPaint(14, fy10color );
		plot.getRenderer().setSeriesPaint(13, fy11color );
		plot.getRenderer().setSeriesPaint(12, fy12color );
		plot.getRenderer().setSeriesPaint(11, fy13color );
		plot.getRenderer().setSeriesPaint(10, fy14color );
		plot.getRenderer().setSeriesPaint(9, fy15color );
		plot.getRenderer().setSeriesPaint(8, fy16color );
		plot.getRenderer().setSeriesPaint(7, fy17color );
		plot.getRenderer().setSeriesPaint(6, fy18color );
		plot.getRenderer().setSeriesPaint(5, fy19color );
		plot.getRenderer().setSeriesPaint(4, fy20color );
		plot.getRenderer().setSeriesPaint(3, fy21color );
		plot.getRenderer().setSeriesPaint(2, fy22color );
		plot.getRenderer().setSeriesPaint(1, fy23color );
		plot.getRenderer().setSeriesPaint(0, fy24color );
		
	    // The second renderer draws dataset 1 as lines only, keeping the design and base curves
	    // apart from the point series.
	    XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		
		// Series 0 of the design dataset is designSeries, from its constructor, so design is drawn
		// red. Base was added second, so it is drawn blue.
		r2.setSeriesPaint(0, Color.red );
		r2.setSeriesPaint(1, Color.blue );
				
		plot.setDataset(1, designDataset );
		plot.setRenderer(1,  r2);
		
		// The last argument turns the legend on, so every year series and both curves are listed.
		JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		
		try
		{
			// The same chart is written at 900x600 pixels to each name in turn. An empty array
			// writes nothing and still returns 0.
			for ( int i = 0; i < fileNames.length; i++ ){
				File imageFile = new File(fileNames[i]);
				ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), chart, 900, 600);
			}
			
		}
		catch ( Exception e )
		{
			// The first failing file stops the loop. Files already written stay on disk and later
			// names are not attempted.
			e.printStackTrace();
			return -1;
		}
		
		// 0 means every file was written and -1 means a write failed.
		return 0;
		
	}


    // make a 7 day running uptime, E20 and E21 time plot plus a 7 day average power plot,
    // updating the stored daily counts up to d1.
    public int createNumiPowerAndUptimeChart(String[] pathName,
                                             Date d0, Date d1) {


        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date1 = new Date();
        Date date2 = new Date();
        Date date2a = new Date();

        dataList = new ArrayList();
        uptimeDays = 0;


        try {

            File upA = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

            // In testing mode the same file name is resolved against the working directory.
            if (testing) {
                upA = new File("upTimeSY_counts.txt");
            }

            // each line: date, uptime hours, uptime minutes, E20 count, E21 count, pulses, beam pulses
            FileReader fReader4 = new FileReader(upA);
            int b = 0;
            char buf[] = new char[1];
            String s1 = "";
            String s = " ";
            int nr = 0;

            int idx = 0;
            String tStamp = new String("0");
            String tUnstable = new String("0");
            String d21 = new String("0");
            String d20 = new String("0");
            String d20P = new String("0");
            String d21P = new String("0");
            String dbeamP = new String("0");

            String msg = new String();
            while ((b = fReader4.read(buf)) != -1) {
                nr++;
                String msg1 = new String(buf);
                // A field ends at a tab, and the seventh field ends at \n, \r or \0. A last line
                // with no line end is never added.
                switch (idx) {
                    case 0:
                        if (msg1.equals("\t")) {
                            tStamp = s1;
                            idx = 1;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 1:
                        if (msg1.equals("\t")) {
                            d21 = s1;
                            idx = 2;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 2:
                        if (msg1.equals("\t")) {
                            d20 = s1;
                            idx = 3;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 3:
                        if (msg1.equals("\t")) {
                            d21P = s1;
                            idx = 4;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 4:
                        if (msg1.equals("\t")) {
                            d20P = s1;
                            idx = 5;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;
                    case 5:
                        if (msg1.equals("\t")) {
                            dbeamP = s1;
                            idx = 6;
                            s1 = new String("");
                            break;
                        }
                        s1 += msg1;
                        break;

                    case 6:
                        if (msg1.equals("\n") || msg1.equals("\0") || msg1.equals("\r")) {
                            tUnstable = s1;
                            // Only the order of these adds matters. The second column is stored in
                            // d21, but it is read back and written out as the uptime value.
                            dataList.add(tStamp);
                            dataList.add(d21);
                            dataList.add(d20);
                            dataList.add(d21P);
                            dataList.add(d20P);
                            dataList.add(dbeamP);
                            dataList.add(tUnstable);
                            System.out.println("next list element" + tStamp + " " + d21 + " " + d20 + " " +
                                    d21P + " " + d20P + " " + dbeamP + " " + tUnstable);
                            // After reading, date2a holds the last row's date, and fetching
                            // resumes from it. An empty or unreadable file leaves date2a at the
                            // current time.
                            date2a = dateFormat.parse(tStamp);
                            uptimeDays++;
                            s1 = new String("");
                            idx = 0;
                            break;
                        }
                        s1 += msg1;
                        break;

                }

            }
            fReader4.close();
        } catch (Exception e) {
            System.out.println("Unable to read upTimeSY_counts, check file");
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date2a);
        // This is midnight of the last stored day. The Date constructor takes the year minus 1900
        // and a zero-based month.
        Date date1b = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0);

        try {
            // Each pass covers one day, from date1b midnight to date1c midnight, and labels the
            // row with date1c. For example, if the last row is 03/05/2021, the pass fetches 03/05
            // 00:00 to 03/06 00:00 and stores the row as 03/06/2021.
            while (date1b.compareTo(d1) < 0) {
                // go to url, grab uptime, put info into dataList

                cal.setTime(date1b);
                String dateS = " ";

                // Calendar months are zero-based, hence the +1. In the query, %2F, %3A and +
                // encode "/", ":" and a space.
                String urlS = "https://beamstatus.example/cgi-mcr/dtx.pl?up_only=yes&from="
                        + (cal.get(Calendar.MONTH) + 1) + "%2F" +
                        cal.get(Calendar.DATE) + "%2F" + cal.get(Calendar.YEAR) + "+00%3A00%3A00";

                urlS = urlS + "&DBquery=DBread&query=downtime&to=";

                // Moving cal one day ahead gives both the "to" date and date1c.
                cal.add(Calendar.DATE, 1);

                urlS += (cal.get(Calendar.MONTH) + 1) + "%2F" +
                        cal.get(Calendar.DATE) + "%2F" + cal.get(Calendar.YEAR) + "+00%3A00%3A00";


                System.out.println(urlS);
                Date date1c = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0);


                String txt = new String();

                URLConnection urlConn = (new URL(urlS)).openConnection();
                int ret;
                if (urlConn instanceof HttpURLConnection) {
                    HttpURLConnection urlC3 = (HttpURLConnection) urlConn;
                    urlC3.connect();
                    ret = urlC3.getResponseCode();
                    System.out.println("Response: " + ret);
                    System.out.println(urlC3.toString());

                    // getInputStream throws on an HTTP error status. That ends the whole loop
                    // through the outer catch, and rows written by earlier passes stay in the
                    // file.
                    InputStream connStr = urlC3.getInputStream();

                    int val = -1;
                    while ((val = connStr.read()) != -1) {
                        txt += (char) val;
                    }
                    System.out.println(txt);

                    connStr.close();

                    // parse out uptime

                    int upTindex = txt.indexOf("uptime = ");
                    int upTindex2 = txt.indexOf(" out of");
                    int upTindex3 = txt.indexOf(" minutes <br>");
                    double num20 = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "G:E20TOT", "EventC");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor0Len = " + len + " " + date1b + " " + date1c);
                        if (len > 0) {
                            // The total is read as a running counter, and the count includes both
                            // ends. Readings from 1000 to 1240 give 241 events. No readings gives
                            // 0.
                            num20 = list0[len - 1] - list0[0] + 1;
                        }
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    double num21 = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "G:E21TOT", "EventC");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor1Len = " + len + " " + date1b + " " + date1c);
                        if (len > 0) {
                            num21 = list0[len - 1] - list0[0] + 1;
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }


                    double numPulses = 0.;
                    double numBeamPOSV = 0.;
                    try {
                        MyD44Variable variableImpl0 = new MyD44Variable();
                        variableImpl0.fetchOnLineData(date1b, date1c, "I:BEAMSY", "Swyd");
                        double[] list0 = variableImpl0.getAllValues(0);
                        int len = list0.length;
                        System.out.println("tor0Len = " + len + " " + date1b + " " + date1c);
                        // numPulses counts every sample. numBeamPOSV counts only samples above
                        // .01.
                        if (len > 0) {
                            numPulses = (double) len;
                            //calculate number pulses with beam
                            double numBeam = 0.;
                            for (int ii = 0; ii < len; ii++) {
                                if (list0[ii] > .01) numBeam = numBeam + 1.;
                            }
                            numBeamPOSV = numBeam;
                        }
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // When the page has no "uptime = ", the day is stored with "0" in both uptime
                    // columns.
                    if (upTindex < 0) {
                        dataList.add(dateFormat.format(date1c));
                        dataList.add("0");
                        dataList.add("0");
                        dataList.add(Double.toString(num20));
                        dataList.add(Double.toString(num21));
                        dataList.add(Double.toString(numPulses));
                        dataList.add(Double.toString(numBeamPOSV));
                        date1b = date1c;

                    } else {
                        // 9 is the length of "uptime = ". The minutes start 8 characters after "
                        // out of", which skips those 7 characters plus one more.
                        char[] result = new char[upTindex2 - upTindex - 9];
                        txt.getChars(upTindex + 9, upTindex2, result, 0);
                        System.out.println(txt + " " + upTindex3 + " " + upTindex2);
                        char[] result2 = new char[upTindex3 - upTindex2 - 8];
                        txt.getChars(upTindex2 + 8, upTindex3, result2, 0);


                        dataList.add(dateFormat.format(date1c));
                        String dummy = new String("0");
                        // The uptime value is kept only if it is shorter than 5 characters,
                        // otherwise it is stored as "0". For "uptime = 1380 out of", the gap is
                        // 13, so "1380" is kept.
                        if ((upTindex2 - upTindex) < 14) {
                            dummy = new String(result, 0, upTindex2 - upTindex - 9);
                        } else {
                            dummy = new String("0");
                        }
                        dataList.add(dummy);  // hours of uptime
                        dummy = new String(result2, 0, upTindex3 - upTindex2 - 8);
                        dataList.add(dummy); // minutes of uptime
                        dataList.add(Double.toString(num20));  //E20 count
                        dataList.add(Double.toString(num21)); //E21 count
                        dataList.add(Double.toString(numPulses));
                        dataList.add(Double.toString(numBeamPOSV));

                        date1b = date1c;

                        uptimeDays++;
                    }
                }

                // The whole file is rewritten from dataList after every fetched day, not appended.
                File oj = new File("/export/engines/files/FixedTargetPlots/upTimeSY_counts.txt");

                if (testing) {
                    oj = new File("upTimeSY_counts.txt");
                }

                FileWriter fWriterB = new FileWriter(oj);
                System.out.println("writing out upTime_counts.txt");
                Iterator list = dataList.iterator();

                // This assumes dataList holds whole groups of seven. A partial group makes next()
                // throw.
                while (list.hasNext()) {
                    String dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();                // E20 count
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();     // E21 count
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();    //numPulses with and without beam
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\t", 0, 1);
                    dummy = (String) list.next();    // numPulses with beam
                    fWriterB.write(dummy, 0, dummy.length());
                    fWriterB.write("\n", 0, 1);

                }
                fWriterB.flush();

                fWriterB.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These two arrays are sized by uptimeDays, and the loop below indexes them by row.
        int[] utHours = new int[uptimeDays];
        int[] utMin = new int[uptimeDays];

        // seconds per event, converted to hours below
        double thoursPulse20 = 5.533333333333333;
        double thoursPulse21 = 5.866666666666667;

        int ii = 0;
        System.out.println("uptimeDays = " + uptimeDays);

        Iterator list = dataList.iterator();
        while (list.hasNext()) {

            utDate[ii] = (String) list.next();
            System.out.println(utDate[ii]);
            String dummy = (String) list.next();
            utHours[ii] = new Integer(dummy).intValue();

            String dummy2a = (String) list.next();
            Integer z3 = new Integer(dummy2a);
            String dummy3 = (String) list.next();
            Double z1 = new Double(dummy3);
            // Example: 600 E20 events × 5.5333 s / 3600 = 0.922 hours.
            num20Time[ii] = (thoursPulse20 / 3600.) * z1.doubleValue();

            String dummy4 = (String) list.next();
            Double z2 = new Double(dummy4);
            num21Time[ii] = (thoursPulse21 / 3600.) * z2.doubleValue();


            String dummy5 = (String) list.next(); //number of pulses with/without beam
            Double z5 = new Double(dummy5);
            utnPulses[ii] = z5.doubleValue();

            String dummy6 = (String) list.next(); //number of pulses with beam
            Double z6 = new Double(dummy6);
            utnBeamPulses[ii] = z6.doubleValue();


            utMin[ii] = z3.intValue();
            ii++;
        }


        int[] utTot = new int[ii];
        double[] utTot20 = new double[ii];
        double[] utTot21 = new double[ii];
        // The first seven running sums are filled directly, so at least seven rows are needed.
        utTot[0] = utHours[0];
        utTot[1] = utTot[0] + utHours[1];
        utTot[2] = utTot[1] + utHours[2];
        utTot[3] = utTot[2] + utHours[3];
        utTot[4] = utTot[3] + utHours[4];
        utTot[5] = utTot[4] + utHours[5];
        utTot[6] = utTot[5] + utHours[6];

        utTot20[0] = num20Time[0];
        utTot20[1] = utTot20[0] + num20Time[1];
        utTot20[2] = utTot20[1] + num20Time[2];
        utTot20[3] = utTot20[2] + num20Time[3];
        utTot20[4] = utTot20[3] + num20Time[4];
        utTot20[5] = utTot20[4] + num20Time[5];
        utTot20[6] = utTot20[5] + num20Time[6];

        utTot21[0] = num21Time[0];
        utTot21[1] = utTot21[0] + num21Time[1];
        utTot21[2] = utTot21[1] + num21Time[2];
        utTot21[3] = utTot21[2] + num21Time[3];
        utTot21[4] = utTot21[3] + num21Time[4];
        utTot21[5] = utTot21[4] + num21Time[5];
        utTot21[6] = utTot21[5] + num21Time[6];

        // 7 day running sums
        for (int i = 7; i < uptimeDays; i++) {
            // Each sum is a window of seven days ending at day i. Day i is added and day i-7 drops
            // out, so day 7 covers days 1 to 7.
            utTot[i] = utTot[i - 1] + utHours[i] - utHours[i - 7];
            utTot20[i] = utTot20[i - 1] + num20Time[i] - num20Time[i - 7];
            utTot21[i] = utTot21[i - 1] + num21Time[i] - num21Time[i - 7];
        }



        TimeSeries ts1 = new TimeSeries("Uptime (hours)", Second.class);
        TimeSeries ts20 = new TimeSeries("$20 Time (hours)", Second.class);
        TimeSeries ts21 = new TimeSeries("$21 Time (hours)", Second.class);
        TimeSeries ts2 = new TimeSeries("Power (kW)", Second.class);

        for (int i = 0; i < uptimeDays; i++) {
            try {

                System.out.println(utDate[i] + " " + utTot[i] + " " + (double) utTot[i] / 60.);

                // The second column is divided by 60 here and plotted against an hours axis that
                // runs to 168 (7 × 24), so utTot is summed as minutes.
                ts1.add(new Second(dateFormat.parse(utDate[i])), (double) utTot[i] / 60.);
                ts20.add(new Second(dateFormat.parse(utDate[i])), utTot20[i]);
                ts21.add(new Second(dateFormat.parse(utDate[i])), utTot21[i]);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //write the beam power


        for (int i = 0; i < nDays; i++) {

            // A power point is drawn only for days from fy21Start (inclusive) to fy21Stop
            // (exclusive) whose Date exactly equals a stored midnight date.
            if (daysEntered[i].compareTo(fy21Start) >= 0 &&
                    daysEntered[i].compareTo(fy21Stop) < 0) {

                for (int j = 0; j < uptimeDays; j++) {


                    try {


                        if (daysEntered[i].compareTo(dateFormat.parse(utDate[j])) == 0) {
                            double tempPow2 = 0.;
                            // When the uptime is zero, the power is plotted as 0 and no division
                            // happens. The divisor utTot × 60 converts minutes to seconds.
                            if (utTot[j] > 0) {
                                tempPow2 = (beam7days[i]) * 120 * 1.6 / 10 / (utTot[j] * 60);
                            }
                            ts2.add(new Second(daysEntered[i]), tempPow2);

                        }

                    } catch (Exception f) {
                        f.printStackTrace();
                    }

                }
            }
        }


        TimeSeriesCollection dataset = new TimeSeriesCollection(ts1);
        dataset.addSeries(ts20);
        dataset.addSeries(ts21);

        TimeSeriesCollection dataset2 = new TimeSeriesCollection(ts2);


        DateAxis xAxis = new DateAxis(" ");


        NumberAxis yAxis = new NumberAxis("7 Day Running Uptime (Hours)");
        NumberAxis pAxis = new NumberAxis("7 Day Average Power (kW)");

        XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, null);

        StandardXYToolTipGenerator toolTipGenerator = new
                StandardXYToolTipGenerator();
        StandardXYItemRenderer renderer = new
                StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator);
        xyPlot.setRenderer(renderer);

        yAxis.setLowerBound(0);
        yAxis.setUpperBound(168);


        pAxis.setLowerBound(0);
        pAxis.setUpperBound(756);


        StandardXYToolTipGenerator toolTipGenerator2 = new
                StandardXYToolTipGenerator();
        XYItemRenderer renderer2 = new StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator2);

        xyPlot.setRangeAxis(1, pAxis);
        xyPlot.setDataset(1, dataset2);
        xyPlot.setRenderer(1, renderer2);
        renderer2.setSeriesPaint(0, fy23color);
        xyPlot.mapDatasetToRangeAxis(1, 1);  //apply second dataset to range axis 1

        JFreeChart chart = new JFreeChart("NuMI Performance Metric",
                JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);


        try {
            // The method returns 0 after every path is written and -1 at the first failure. Images
            // already written stay in place.
            for (int i = 0; i < pathName.length; i++) {
                File anImage = new File(pathName[i]);
                FileOutputStream fout = new FileOutputStream(anImage);
                ChartUtilities.writeChartAsPNG(fout, chart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }


    /**
     * Plots daily and cumulative SY120 time and beam-pulse percentages. It reads the arrays and
     * uptimeDays left by createNumiPowerAndUptimeChart, so with uptimeDays at 0 the chart is
     * empty.
     */
    public int createSYFractionaltimeChart(String[] pathName, Date startDate, Date endDate) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date1 = new Date();
        Date date2 = new Date();
        Date date3 = new Date();
        double bucketTime = 0.;
        double numPulses = 0.;
        double numBeamPOSV = 0.;


        TimeSeries ts1 = new TimeSeries("SY120 %age", Second.class);
        TimeSeries ts1a = new TimeSeries("Integral SY120 %age", Second.class);
        TimeSeries ts3 = new TimeSeries("%Pulses with Beam", Second.class);
        TimeSeries ts3a = new TimeSeries("Integral %Pulses with Beam", Second.class);

        for (int i = 0; i < uptimeDays; i++) {

            try {

                // bucketTime is the cumulative E20 plus E21 hours up to and including day i.
                bucketTime += num20Time[i] + num21Time[i];

                numPulses = numPulses + utnPulses[i];
                numBeamPOSV = numBeamPOSV + utnBeamPulses[i];

                // For example, 6 hours on day 1 gives 25%. If day 2 brings the total to 18 hours,
                // the integral is 18 / 48 = 37.5%.
                ts1.add(new Second(dateFormat.parse(utDate[i])), 100. * (num20Time[i] + num21Time[i]) / (24.));
                ts1a.add(new Second(dateFormat.parse(utDate[i])), 100. * (bucketTime) / (24. * (i + 1)));
                // A day with zero pulses gives 0/0, which is NaN for that point.
                ts3.add(new Second(dateFormat.parse(utDate[i])), 100. * (utnBeamPulses[i]) / (utnPulses[i]));
                ts3a.add(new Second(dateFormat.parse(utDate[i])), 100. * numBeamPOSV / numPulses);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        TimeSeriesCollection dataset = new TimeSeriesCollection(ts1);
        TimeSeriesCollection dataset1a = new TimeSeriesCollection(ts1a);


        dataset.addSeries(ts3);
        dataset1a.addSeries(ts3a);


        DateAxis xAxis = new DateAxis(" ");

        NumberAxis yAxis = new NumberAxis("Percentage");

        XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, null);

        StandardXYToolTipGenerator toolTipGenerator = new
                StandardXYToolTipGenerator();
        StandardXYItemRenderer renderer = new
                StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES,
                toolTipGenerator);

        xyPlot.setRenderer(renderer);

        yAxis.setLowerBound(0);
        yAxis.setUpperBound(100);

        StandardXYToolTipGenerator toolTipGenerator2 = new
                StandardXYToolTipGenerator();
        XYItemRenderer renderer2 = new StandardXYItemRenderer(
                StandardXYItemRenderer.LINES,
                toolTipGenerator2);

        // No range axis is mapped for dataset 1, so the integral series share the 0 to 100 axis.
        // Series 0 is the SY120 integral and series 1 is the pulse integral.
        xyPlot.setDataset(1, dataset1a);
        xyPlot.setRenderer(1, renderer2);
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);


        JFreeChart chart = new JFreeChart("Switchyard 120 Percentage Measures",
                JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);


        try {
            for (int i = 0; i < pathName.length; i++) {
                File anImage = new File(pathName[i]);
                FileOutputStream fout = new FileOutputStream(anImage);
                ChartUtilities.writeChartAsPNG(fout, chart, 600, 400);
            }
            return (0);
        } catch (Exception e) {
            e.printStackTrace();
            return (-1);
        }
    }


    public int createSYCyclesChart(String outputFiles[],  Date startDate, Date endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        String s;
        Date ds;
        Date df;

        double v=0.0;

        double pulses=0.0;
        double designPulses=0.0;
        double targetPulses=0.0;
        double basePulses=0.0;

        TimeSeries timeSeries1, timeSeries2, timeSeries6, timeSeries7;


        timeSeries1 = new TimeSeries("SY120 Cycles", Second.class);
        timeSeries2 = new TimeSeries("SY120 Cycles with Beam", Second.class);
        timeSeries6 = new TimeSeries("Design", Second.class);
        timeSeries7 = new TimeSeries("Base", Second.class);


        // Sums grow before the date is parsed. If a day's date fails to parse, its pulses still
        // count toward later points even though that day gets no point.
        for (int jo = 0; jo < uptimeDays; jo++) {
            try {
                System.out.println("j = " + jo + " utDate = " + utDate[jo] + " num20Time " + num20Time[jo] + " utnPulses " + utnPulses[jo] + " utnBeamPulses " + utnBeamPulses[jo]);
                pulses += utnPulses[jo];
                designPulses += utnBeamPulses[jo];
                // Only days 68 through 242 of the run add to the target and base lines, at 767 and
                // 537 per day. After day 100 the target is 33 × 767 = 25311 and the base is 33 ×
                // 537 = 17721.
                if ((jo>67) && (jo < 243)) {
                    targetPulses += 767;
                    basePulses += 537;
                }
                v = pulses;
                s  = utDate[jo];
                // This local Date df hides the static DecimalFormat df for the rest of this
                // method.
                df = sdf.parse(s);
                timeSeries1.add(new Second(df), v);
                v = designPulses;
                timeSeries2.add(new Second(df), v);
                v = targetPulses;
                timeSeries6.add(new Second(df), v);
                v = basePulses;
                timeSeries7.add(new Second(df), v);
            } catch (Exception wat) {
                wat.printStackTrace();
            }
        }

        TimeSeries timeSeries3,
                timeSeries4;
        timeSeries3 = new TimeSeries("Design", Second.class);
        timeSeries4 = new TimeSeries("Base", Second.class);
        int fy = 18;
        // The rows hold 53 weeks, so nw is 53. Index 18 requires nYearsInArrays to be above 18.
        int nw = sybaseIntWeekCycles[fy].length;
        // Print out info to the log file.
        sdf = new SimpleDateFormat("MM/dd/yy");
        for (int i=0; i<nw; i++) {
            System.out.println(sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][i] + " " + i + " " + nw);
            try {
                ds = sdf.parse(sydesignDate[fy][i]);
                System.out.println("Design: " + ds + " " + sydesignDate[fy][i]);
                Date today = new Date();
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week ahead of now.
                Date weekLater = new Date(today.getTime() + 604800000L);
                int fullyear=1;
                if (fullyear == 2) {
                    if ((i == 0) || (i == nw - 3)) {
                        System.out.println("full year == 2 " + sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][51]);
                        timeSeries3.add(new Second(ds), sydesIntWeekCycles[fy][51]);
                        timeSeries4.add(new Second(ds), sybaseIntWeekCycles[fy][51]);
                    }
                } else if ((ds.compareTo(weekLater)) < 0 || (fullyear == 1)) {
                    System.out.println("FY24 Time " + sydesignDate[fy][i] + " " + sydesIntWeekCycles[fy][i]);
                    timeSeries3.add(new Second(ds), sydesIntWeekCycles[fy][i]);
                    timeSeries4.add(new Second(ds), sybaseIntWeekCycles[fy][i]);

                }
            } catch (Exception wat) {
                    wat.printStackTrace();
            }
        }
        // The order in which series are added sets their paint index: 0 is cycles with beam, 1 is
        // design, 2 is base.
        TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection(timeSeries2);
        timeSeriesCollection.addSeries(timeSeries3);
        timeSeriesCollection.addSeries(timeSeries4);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis = new NumberAxis("SY120 Cycles");

        XYPlot xyPlot = new XYPlot(timeSeriesCollection, domainAxis, rangeAxis, null);

        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        xyPlot.getRenderer().setSeriesPaint(0, fy24color);
        xyPlot.getRenderer().setSeriesPaint(1, Color.red);
        xyPlot.getRenderer().setSeriesPaint(2, Color.blue);


        JFreeChart jFreeChart = new JFreeChart("Switchyard 120 Cycles",
                JFreeChart.DEFAULT_TITLE_FONT,
                xyPlot,
                true);


        try {
            // 0 is returned only if every file is written. A failure part way leaves the earlier
            // files written and returns -1.
            for (int i = 0; i < outputFiles.length; i++) {
                File outputFile;
                outputFile = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), jFreeChart, 600, 400);
            }
                return 0;
            } catch (Exception wat) {
                wat.printStackTrace();
            }
            return -1;
    }

    public int createWeeklyBoosterChart(String[] outputFiles, Date startDate, Date endDate) {
        Date g;

        System.out.println("Making weekly booster chart");


        Date st = startDate;
        Date ed = endDate;

        TimeSeries timeSeries1, timeSeries2, timeSeries3;


        timeSeries1 = new TimeSeries("Injected Beam", Second.class);
        timeSeries2 = new TimeSeries("8 GeV Beam", Second.class);
        timeSeries3 = new TimeSeries("Efficiency", Second.class);

        SimpleDateFormat shorter = new SimpleDateFormat("MM/dd/yy");

        final double qThresh = 0.1;

        double LMCSUM33 = 0.0, LMCSUM39= 0.0, LMCSUM33Prev = 0.0, LMCSUM39Prev = 0.0, effTotal = 0.0;

        MyD44Variable myD44SWVars0, myD44SWVars1;

        myD44SWVars0 = new MyD44Variable();
        myD44SWVars1 = new MyD44Variable();
        try {
            System.out.println("fetching Booster data B:LMCSUM[33] " + st + " " + ed);
            myD44SWVars1.fetchOnLineData(st, ed, "B:LMCSUM[33]", "BLM");
            System.out.println("fetching Booster data B:LMCSUM[39] " + st + " " + ed);
            myD44SWVars0.fetchOnLineData(st, ed, "B:LMCSUM[39]", "BLM");
            double[] lmc_33, lmc_39;
            int i, nLMC33;
            lmc_33 = myD44SWVars1.getAllValues(0);
            lmc_39 = myD44SWVars0.getAllValues(0);
            nLMC33 = lmc_33.length;


            // lmc_39 is read with the lmc_33 count. If it is shorter, the outer catch ends the
            // loop and the chart is drawn from the points gathered so far.
            for (i = 0; i < nLMC33; i++) {
                // Verification of LMC33.
                if (lmc_33[i] > qThresh) { // Verify that it is a reasonable value for valid injection.
                    // A reading equal to the previous accepted one is treated as a repeat and
                    // counted once. A true repeat of the same value is skipped too.
                    if (lmc_33[i] != LMCSUM33Prev) {
                        LMCSUM33Prev = lmc_33[i];
                        LMCSUM33 += lmc_33[i];
                    }
                }

                // Verification of LMC39.
                if (lmc_39[i] > qThresh) { // Verify that it is a reasonable value for valid injection.
                    if (lmc_39[i] != LMCSUM39Prev) {
                        LMCSUM39Prev = lmc_39[i];
                        LMCSUM39 += lmc_39[i];
                    }
                }
                // Efficiency stays 0 until some injected beam has been summed, which avoids
                // dividing by zero.
                if (LMCSUM39 > 0.0) {
                    effTotal = LMCSUM33 / LMCSUM39;
                } else {
                    effTotal = 0.0;
                }

                // getTime returns seconds, and Date needs milliseconds.
                g = new Date(myD44SWVars1.getTime(i) * 1000L);
                try {
                    // At one-second resolution, TimeSeries.add throws on a second that already
                    // holds a value. Later samples in the same second are dropped by the empty
                    // catch.
                    timeSeries1.add(    new Second(g), LMCSUM39/1.0E7);
                } catch (Exception ignored) {}
                try {
                    timeSeries2.add(    new Second(g), LMCSUM33/1.0E7);
                } catch (Exception ignored) {}

                try {
                    timeSeries3.add(    new Second(g), effTotal*100);
                } catch (Exception ignored) {}
            }
        } catch (Exception wat) {
                wat.printStackTrace();
        }


        TimeSeriesCollection timeSeriesCollection0 = new TimeSeriesCollection(timeSeries1);
        TimeSeriesCollection timeSeriesCollection3 = new TimeSeriesCollection(timeSeries3);

        timeSeriesCollection0.addSeries(timeSeries2);
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis0 = new NumberAxis("Booster Beam (1e19)");
        NumberAxis rangeAxis3 = new NumberAxis("Integrated Efficiency");

        rangeAxis3.setUpperBound(95.);
        rangeAxis3.setLowerBound(75.);

        XYPlot xyPlot = new XYPlot(timeSeriesCollection0, domainAxis, rangeAxis0, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));

        StandardXYItemRenderer r3 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

        // Efficiency goes on a second range axis fixed at 75 to 95. Points outside that band fall
        // off the plot.
        xyPlot.setRangeAxis(1,rangeAxis3);
        xyPlot.setDataset(1, timeSeriesCollection3);
        xyPlot.setRenderer(1,r3);
        xyPlot.mapDatasetToRangeAxis(1,1);


        // The static df prints three decimals, e.g. 25000000 / 1e7 prints as 2.500.
        JFreeChart jFreeChart = new JFreeChart("Booster Performance " + shorter.format(startDate) + " to " + shorter.format(endDate) + " " + df.format(LMCSUM33/1.e7) + " e19 protons",
                JFreeChart.DEFAULT_TITLE_FONT,
                xyPlot,
                true);

        try {
            for (int i = 0; i < outputFiles.length; i++) {
                File outputFile;
                outputFile = new File(outputFiles[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile), jFreeChart, 600, 400);
            }
            return  0;
        } catch (Exception wat) {
            wat.printStackTrace();
        }
        return -1;
    }

    // Largest number of protons accumulated within any one-hour window.
    private double calcBestHour(MyD44Variable adiBooster) {
        double[] intensitySeries;
        long[] times;
        int i;
        double qThresh = 0.1;
        int ps = 0;
        double protonTotalsBOO [];
        int nExposuresBOO;
        int index;
        intensitySeries = adiBooster.getAllValues(ps);
        nExposuresBOO = intensitySeries.length;
        protonTotalsBOO = new double[nExposuresBOO];
        double hourly[] = new double[nExposuresBOO];
        times = adiBooster.getAllTimes(ps);
        // At least one sample is required. The first sample seeds the running total without the
        // threshold check.
        protonTotalsBOO[0] = intensitySeries[0];

        for (i = 1; i < nExposuresBOO; ++i) {
            if (intensitySeries[i] > qThresh)  {
                // A sample with the same timestamp as the one before adds nothing, so a duplicated
                // reading is not counted twice.
                if (times[i] != times[i-1]){
                    protonTotalsBOO[i] = protonTotalsBOO[i - 1] + intensitySeries[i];  // Update the total
                } else {
                    protonTotalsBOO[i] = protonTotalsBOO[i - 1];  // no update of the total
                }
            } else {
                protonTotalsBOO[i] = protonTotalsBOO[i-1];
            }
        }
        // With a single sample this sentinel is returned. With two or more, the zeroed hourly
        // entries make the result at least 0.
        double bestHour = -100000.;
        for (i = 1; i < nExposuresBOO; ++i) {
                hourly[i] = 0;
            // Windows are measured only once more than an hour of data exists after the first
            // sample. The start time is converted from seconds to milliseconds for the lookup.
            if ((adiBooster.getTime(i)-adiBooster.getTime(0)) > 3600.0) {
                index = adiBooster.getIndexNearTime(ps, (adiBooster.getTime(i)-3600L) * 1000L, i);
                hourly[i] = protonTotalsBOO[i]-protonTotalsBOO[index];
             }
            if (hourly[i] > bestHour) bestHour = hourly[i];

        }
        return bestHour;
    }


// Reads the goal files of fiscal year index fyearA0to23 (0 = FY05). Each file has three header lines,
// then one line per week: date, weekly design, weekly base, an unused field, design per hour and
// base per hour, separated by tabs.
private int fillDesignArrays(int fyearA0to23){
   //fill all arrays 
   int iii;
   
       try{       
       // Each later if overrides this default, so an index with no matching if, including anything
       // above 19, reads the FY05 file.
       File XinputA = new File("FY05_Numi_Goals.txt"); // default assignment
       if (fyearA0to23 == 1) {XinputA = new File("FY06_Numi_Goals.txt");}
       if (fyearA0to23 == 2) {XinputA = new File("FY07_Numi_Goals.txt");}
       if (fyearA0to23 == 3) {XinputA = new File("FY08_Numi_Goals.txt");}
       if (fyearA0to23 == 4) {XinputA = new File("FY09_Numi_Goals.txt");}
       if (fyearA0to23 == 5) {XinputA = new File("FY10_Numi_Goals.txt");}

       if (fyearA0to23 == 6) {XinputA = new File("FY11_Numi_Goals.txt");}
       if (fyearA0to23 == 7) {XinputA = new File("FY12_Numi_Goals.txt");}
       if (fyearA0to23 == 8) {XinputA = new File("FY12_Numi_Goals.txt");}
       if (fyearA0to23 == 9) {XinputA = new File("FY14_Numi_Goals.txt");}
       if (fyearA0to23 == 10) {XinputA = new File("FY15_Numi_Goals.txt");}

       if (fyearA0to23 == 11) {XinputA = new File("FY16_Numi_Goals.txt");}
       if (fyearA0to23 == 12) {XinputA = new File("FY17_Numi_Goals.txt");}
       if (fyearA0to23 == 13) {XinputA = new File("FY18_Numi_Goals.txt");}
       if (fyearA0to23 == 14) {XinputA = new File("FY19_Numi_Goals.txt");}
       if (fyearA0to23 == 15) {XinputA = new File("FY20_Numi_Goals.txt");}
       
       if (fyearA0to23 == 16) {XinputA = new File("FY21_Numi_Goals.txt");}
       if (fyearA0to23 == 17) {XinputA = new File("FY22_Numi_Goals.txt");}
       if (fyearA0to23 == 18) {XinputA = new File("FY23_Numi_Goals.txt");}
       if (fyearA0to23 == 19) {XinputA = new File("FY24_Numi_Goals.txt");}
      // A missing file throws here, and the catch below skips this source, so nothing is written
      // for it this year.
      FileReader inputA = new FileReader(XinputA); 
      
      // Reading one character at a time lets each tab and line end drive the field state below.
      char buffer[] = new char[1];
      // Every token starts as a single space. Double.parseDouble ignores leading whitespace, so
      // numbers still parse, but stored dates keep the space.
      String tempStringA0to23 = " ";   // current token
      int headerLines = 0;
      int iField = 0;                  // field of the line being read, 0 = header
      // Each scratch array holds 53 week rows. A 54th data row indexes past the end and throws,
      // which abandons this whole source.
      String weekDate[] = new String[53];
      double wDesg[] = new double[53];
      double wBase[] = new double[53];
      double perHrDesg[] = new double[53];
      double perHrBase[] = new double[53];
      int iSkip = 0;                   // set once the unused field has been passed
      int iv = 0;                      // week row
      // The field state runs 0 header, 1 date, 2 weekly design, 3 weekly base, 4 unused field then
      // design per hour, and 5 base per hour up to the line end. After 5 it returns to 1 for the
      // next row.
      while (inputA.read(buffer) != -1) {
        String nextStr = new String(buffer);
        switch (iField) {
          case 0:
            // Each newline, carriage return or NUL counts as one header line end, so a CRLF pair
            // counts as two.
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            // The third line end switches to data rows. Text before it is thrown away.
            if (++headerLines == 3) {
              iField = 1;
            }
            tempStringA0to23 = " ";
            continue;
          case 1:
            // Fields 1 to 4 end only at a tab, and any line-end character met here becomes part of
            // the token. Every data line therefore needs its four tabs before the last field.
            if (nextStr.equals("\t")) {
              weekDate[iv] = tempStringA0to23;
              iField = 2;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 2:
            if (nextStr.equals("\t")) {
              // A token that is blank after trimming, or not a number, throws
              // NumberFormatException. That aborts this source with nothing copied.
              wDesg[iv] = Double.parseDouble(tempStringA0to23);
              iField = 3;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 3:
            if (nextStr.equals("\t")) {
              wBase[iv] = Double.parseDouble(tempStringA0to23);
              iField = 4;
              tempStringA0to23 = " ";
              // Reset for every row so that field 4 again skips exactly one column first.
              iSkip = 0;
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 4:
            if (nextStr.equals("\t")) {
              // The first tab in this state ends the unused column, which is discarded. The second
              // tab ends design per hour.
              if (iSkip != 0) {
                perHrDesg[iv] = Double.parseDouble(tempStringA0to23);
                iField = 5;
                tempStringA0to23 = " ";
                continue;
              }
              iSkip = 1;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 5:
            // Only the last field ends at a line end. A final line with no line end is never
            // stored, because iv only advances here.
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            perHrBase[iv] = Double.parseDouble(tempStringA0to23);
            iField = 1;
            // After this step iv counts the complete rows read so far.
            iv++;
            tempStringA0to23 = " ";
            continue;
          case 6:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              continue;
            }
            iv++;
            tempStringA0to23 = " ";
            continue;
          default:
            continue;
        }
      }
      // The integrated totals are running sums of the weekly columns. Weekly design values 10, 12
      // and 8 give 10, 22 and 30.
      double sumD = 0.0;
      double sumB = 0.0;
      for (iii = 0; iii <= iv; iii++) {
        sumD += wDesg[iii];
        sumB += wBase[iii];
        // The class arrays are written only after the whole file has parsed. A failure earlier
        // leaves this year's entries for this source as they were.
        designDate[fyearA0to23][iii]         = weekDate[iii];
        desProtPerHour[fyearA0to23][iii]     = perHrDesg[iii];
        baseProtPerHour[fyearA0to23][iii]    = perHrBase[iii];
        desIntWeekProt[fyearA0to23][iii]     = sumD;
        baseIntWeekProt[fyearA0to23][iii]    = sumB;
        // Trace of each stored row on standard output.
        System.out.println(fyearA0to23 + " " + designDate[fyearA0to23][iii] + " " + weekDate[iii] + " " + perHrDesg[iii] + " " + perHrBase[iii] + " "
                + wDesg[iii] + " " + wBase[iii]);
      }
     }catch (Exception e) {
       // Each source has its own try. A failure is only printed, the next source is still read,
       // and the method still returns gSUCCESS.
       System.out.println("Unable to set fiscal year goals arrays, check file");
       e.printStackTrace();
     } // catch 
//***************************   
          try {               
       // Same format and parse as the Numi block, but the results go into the mB arrays.
       File XinputA0to23b = new File("FY05_MiniBoone_Goals.txt");
       if (fyearA0to23 == 1) {XinputA0to23b = new File("FY06_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 2) {XinputA0to23b = new File("FY07_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 3) {XinputA0to23b = new File("FY08_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 4) {XinputA0to23b = new File("FY09_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 5) {XinputA0to23b = new File("FY10_MiniBoone_Goals.txt");}      
       if (fyearA0to23 == 6) {XinputA0to23b = new File("FY11_MiniBoone_Goals.txt");}      
       if (fyearA0to23 == 7) {XinputA0to23b = new File("FY12_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 8) {XinputA0to23b = new File("FY12_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 9) {XinputA0to23b = new File("FY14_MiniBoone_Goals.txt");}
       if (fyearA0to23 == 10) {XinputA0to23b = new File("FY15_MiniBoone_Goals.txt");}

       if (fyearA0to23 == 11) {XinputA0to23b = new File("FY16_MiniBoone_Goals.txt");}
       // From index 12 on, this source reads the BNB file names.
       if (fyearA0to23 == 12) {XinputA0to23b = new File("FY17_BNB_Goals.txt");}
       if (fyearA0to23 == 13) {XinputA0to23b = new File("FY18_BNB_Goals.txt");}
       if (fyearA0to23 == 14) {XinputA0to23b = new File("FY19_BNB_Goals.txt");}
       if (fyearA0to23 == 15) {XinputA0to23b = new File("FY20_BNB_Goals.txt");}
       
       if (fyearA0to23 == 16) {XinputA0to23b = new File("FY21_BNB_Goals.txt");}
       if (fyearA0to23 == 17) {XinputA0to23b = new File("FY22_BNB_Goals.txt");}
       if (fyearA0to23 == 18) {XinputA0to23b = new File("FY23_BNB_Goals.txt");}
       if (fyearA0to23 == 19) {XinputA0to23b = new File("FY24_BNB_Goals.txt");}
      FileReader inputA0to23b = new FileReader(XinputA0to23b);                                                                                      
     
      char buffer[] = new char[1];
      String tempStringA0to23 = " ";   // current token
      int headerLines = 0;
      int iField = 0;                  // field of the line being read, 0 = header
      String weekDate[] = new String[53];
      double wDesg[] = new double[53];
      double wBase[] = new double[53];
      double perHrDesg[] = new double[53];
      double perHrBase[] = new double[53];
      int iSkip = 0;                   // set once the unused field has been passed
      int iv = 0;                      // week row
      while (inputA0to23b.read(buffer) != -1) {
        String nextStr = new String(buffer);
        switch (iField) {
          case 0:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            if (++headerLines == 3) {
              iField = 1;
            }
            tempStringA0to23 = " ";
            continue;
          case 1:
            if (nextStr.equals("\t")) {
              weekDate[iv] = tempStringA0to23;
              iField = 2;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 2:
            if (nextStr.equals("\t")) {
              wDesg[iv] = Double.parseDouble(tempStringA0to23);
              iField = 3;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 3:
            if (nextStr.equals("\t")) {
              wBase[iv] = Double.parseDouble(tempStringA0to23);
              iField = 4;
              tempStringA0to23 = " ";
              iSkip = 0;
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 4:
            if (nextStr.equals("\t")) {
              if (iSkip != 0) {
                perHrDesg[iv] = Double.parseDouble(tempStringA0to23);
                iField = 5;
                tempStringA0to23 = " ";
                continue;
              }
              iSkip = 1;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 5:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            perHrBase[iv] = Double.parseDouble(tempStringA0to23);
            iField = 1;
            iv++;
            tempStringA0to23 = " ";
            continue;
          case 6:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              continue;
            }
            iv++;
            tempStringA0to23 = " ";
            continue;
          default:
            continue;
        }
      }
      double sumD = 0.0;
      double sumB = 0.0;
      // This bound copies only the iv complete rows.
      for (iii = 0; iii < iv; iii++) {
        sumD += wDesg[iii];
        sumB += wBase[iii];
        mBdesignDate[fyearA0to23][iii]         = weekDate[iii];
        mBdesProtPerHour[fyearA0to23][iii]     = perHrDesg[iii];
        mBbaseProtPerHour[fyearA0to23][iii]    = perHrBase[iii];
        mBdesIntWeekProt[fyearA0to23][iii]     = sumD;
        mBbaseIntWeekProt[fyearA0to23][iii]    = sumB;
      }
     }catch (Exception e) {

       System.out.println("Unable to set fiscal year goals arrays, check file");
       e.printStackTrace();
        
     } //catch

// ***************************
                                         try {
       // Same parse again, with results going into the s arrays. Any index without a matching if
       // keeps the FY05 Stacking file.
       File XdotInputA0to23 = new File("FY05_Stacking_Goals.txt");
       if (fyearA0to23 == 1) {XdotInputA0to23 = new File("FY06_Stacking_Goals.txt");}
       if (fyearA0to23 == 2) {XdotInputA0to23 = new File("FY07_Stacking_Goals.txt");}
       if (fyearA0to23 == 3) {XdotInputA0to23 = new File("FY08_Stacking_Goals.txt");}
       if (fyearA0to23 == 4) {XdotInputA0to23 = new File("FY09_Stacking_Goals.txt");}
       if (fyearA0to23 == 5) {XdotInputA0to23 = new File("FY10_Stacking_Goals.txt");}  
       if (fyearA0to23 == 6) {XdotInputA0to23 = new File("FY11_Stacking_Goals.txt");}      
       if (fyearA0to23 == 7) {XdotInputA0to23 = new File("FY12_Stacking_Goals.txt");}
       // Index 13 reads the v2 file name.
       if (fyearA0to23 == 13) {XdotInputA0to23 = new File("FY18_Muon_Goals_v2.txt");}
       if (fyearA0to23 == 14) {XdotInputA0to23 = new File("FY19_Muon_Goals.txt");}
       if (fyearA0to23 == 15) {XdotInputA0to23 = new File("FY20_Muon_Goals.txt");}
       
       if (fyearA0to23 == 16) {XdotInputA0to23 = new File("FY21_Muon_Goals.txt");}
       if (fyearA0to23 == 17) {XdotInputA0to23 = new File("FY22_Muon_Goals.txt");}
       if (fyearA0to23 == 18) {XdotInputA0to23 = new File("FY23_Muon_Goals.txt");}
       if (fyearA0to23 == 19) {XdotInputA0to23 = new File("FY24_Muon_Goals.txt");}
      FileReader InputA0to23_2 = new FileReader(XdotInputA0to23); 
     
      char buffer[] = new char[1];
      String tempStringA0to23 = " ";   // current token
      int headerLines = 0;
      int iField = 0;                  // field of the line being read, 0 = header
      String weekDate[] = new String[53];
      double wDesg[] = new double[53];
      double wBase[] = new double[53];
      double perHrDesg[] = new double[53];
      double perHrBase[] = new double[53];
      int iSkip = 0;                   // set once the unused field has been passed
      int iv = 0;                      // week row
      while (InputA0to23_2.read(buffer) != -1) {
        String nextStr = new String(buffer);
        switch (iField) {
          case 0:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            if (++headerLines == 3) {
              iField = 1;
            }
            tempStringA0to23 = " ";
            continue;
          case 1:
            if (nextStr.equals("\t")) {
              weekDate[iv] = tempStringA0to23;
              iField = 2;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 2:
            if (nextStr.equals("\t")) {
              wDesg[iv] = Double.parseDouble(tempStringA0to23);
              iField = 3;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 3:
            if (nextStr.equals("\t")) {
              wBase[iv] = Double.parseDouble(tempStringA0to23);
              iField = 4;
              tempStringA0to23 = " ";
              iSkip = 0;
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 4:
            if (nextStr.equals("\t")) {
              if (iSkip != 0) {
                perHrDesg[iv] = Double.parseDouble(tempStringA0to23);
                iField = 5;
                tempStringA0to23 = " ";
                continue;
              }
              iSkip = 1;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 5:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            perHrBase[iv] = Double.parseDouble(tempStringA0to23);
            iField = 1;
            iv++;
            tempStringA0to23 = " ";
            continue;
          case 6:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              continue;
            }
            iv++;
            tempStringA0to23 = " ";
            continue;
          default:
            continue;
        }
      }
      double sumD = 0.0;
      double sumB = 0.0;
      for (iii = 0; iii < iv; iii++) {
        sumD += wDesg[iii];
        sumB += wBase[iii];
        sdesignDate[fyearA0to23][iii]         = weekDate[iii];
        sdesProtPerHour[fyearA0to23][iii]     = perHrDesg[iii];
        sbaseProtPerHour[fyearA0to23][iii]    = perHrBase[iii];
        sdesIntWeekProt[fyearA0to23][iii]     = sumD;
        sbaseIntWeekProt[fyearA0to23][iii]    = sumB;
      }
// ***************************
          } catch (Exception e2) {
       System.out.println("Unable to set fiscal year goals arrays, check file");
       e2.printStackTrace();
        
     } //catch

// ***************************
                                         try {
       // Same parse again, with results going into the b arrays.
       File XbotInputA0to23 = new File("FY05_Booster_Goals.txt");
       if (fyearA0to23 == 1) {XbotInputA0to23 = new File("FY06_Booster_Goals.txt");}
       if (fyearA0to23 == 2) {XbotInputA0to23 = new File("FY07_Booster_Goals.txt");}
       if (fyearA0to23 == 3) {XbotInputA0to23 = new File("FY08_Booster_Goals.txt");}
       if (fyearA0to23 == 4) {XbotInputA0to23 = new File("FY09_Booster_Goals.txt");}
       if (fyearA0to23 == 5) {XbotInputA0to23 = new File("FY10_Booster_Goals.txt");}  
       if (fyearA0to23 == 6) {XbotInputA0to23 = new File("FY11_Booster_Goals.txt");}      
       if (fyearA0to23 == 7) {XbotInputA0to23 = new File("FY12_Booster_Goals.txt");}
       if (fyearA0to23 == 8) {XbotInputA0to23 = new File("FY12_Booster_Goals.txt");}
       if (fyearA0to23 == 9) {XbotInputA0to23 = new File("FY14_Booster_Goals.txt");}

       if (fyearA0to23 == 10) {XbotInputA0to23 = new File("FY15_Booster_Goals.txt");}
       if (fyearA0to23 == 11) {XbotInputA0to23 = new File("FY16_Booster_Goals.txt");}
       if (fyearA0to23 == 12) {XbotInputA0to23 = new File("FY17_Booster_Goals.txt");}
       if (fyearA0to23 == 13) {XbotInputA0to23 = new File("FY18_Booster_Goals.txt");}
       if (fyearA0to23 == 14) {XbotInputA0to23 = new File("FY19_Booster_Goals.txt");}          
       if (fyearA0to23 == 15) {XbotInputA0to23 = new File("FY20_Booster_Goals.txt");}  
       
       if (fyearA0to23 == 16) {XbotInputA0to23 = new File("FY21_Booster_Goals.txt");}     
       if (fyearA0to23 == 17) {XbotInputA0to23 = new File("FY22_Booster_Goals.txt");}
       if (fyearA0to23 == 18) {XbotInputA0to23 = new File("FY23_Booster_Goals.txt");}
       if (fyearA0to23 == 19) {XbotInputA0to23 = new File("FY24_Booster_Goals.txt");}
      FileReader InputA0to23_3 = new FileReader(XbotInputA0to23); 
     
      char buffer[] = new char[1];
      String tempStringA0to23 = " ";   // current token
      int headerLines = 0;
      int iField = 0;                  // field of the line being read, 0 = header
      String weekDate[] = new String[53];
      double wDesg[] = new double[53];
      double wBase[] = new double[53];
      double perHrDesg[] = new double[53];
      double perHrBase[] = new double[53];
      int iSkip = 0;                   // set once the unused field has been passed
      int iv = 0;                      // week row
      while (InputA0to23_3.read(buffer) != -1) {
        String nextStr = new String(buffer);
        switch (iField) {
          case 0:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            if (++headerLines == 3) {
              iField = 1;
            }
            tempStringA0to23 = " ";
            continue;
          case 1:
            if (nextStr.equals("\t")) {
              weekDate[iv] = tempStringA0to23;
              iField = 2;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 2:
            if (nextStr.equals("\t")) {
              wDesg[iv] = Double.parseDouble(tempStringA0to23);
              iField = 3;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 3:
            if (nextStr.equals("\t")) {
              wBase[iv] = Double.parseDouble(tempStringA0to23);
              iField = 4;
              tempStringA0to23 = " ";
              iSkip = 0;
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 4:
            if (nextStr.equals("\t")) {
              if (iSkip != 0) {
                perHrDesg[iv] = Double.parseDouble(tempStringA0to23);
                iField = 5;
                tempStringA0to23 = " ";
                continue;
              }
              iSkip = 1;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 5:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            perHrBase[iv] = Double.parseDouble(tempStringA0to23);
            iField = 1;
            iv++;
            tempStringA0to23 = " ";
            continue;
          case 6:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              continue;
            }
            iv++;
            tempStringA0to23 = " ";
            continue;
          default:
            continue;
        }
      }
      double sumD = 0.0;
      double sumB = 0.0;
      for (iii = 0; iii < iv; iii++) {
        sumD += wDesg[iii];
        sumB += wBase[iii];
        bdesignDate[fyearA0to23][iii]         = weekDate[iii];
        bdesProtPerHour[fyearA0to23][iii]     = perHrDesg[iii];
        bbaseProtPerHour[fyearA0to23][iii]    = perHrBase[iii];
        bdesIntWeekProt[fyearA0to23][iii]     = sumD;
        bbaseIntWeekProt[fyearA0to23][iii]    = sumB;
      }
// ***************************
          } catch (Exception e3) {
       System.out.println("Unable to set fiscal year goals arrays, check file");
       e3.printStackTrace();
        
     } //catch

// ***************************
                                         try {
       // Any index other than 17, 18 or 19 reads the FY21 SY120 file.
       File XsyInputA0to23 = new File("FY21_SY120_Goals.txt");
       if (fyearA0to23 == 17) {XsyInputA0to23 = new File("FY22_SY120_Goals.txt");}
       if (fyearA0to23 == 18) {XsyInputA0to23 = new File("FY23_SY120_Goals.txt");}
       if (fyearA0to23 == 19) {XsyInputA0to23 = new File("FY24_SY120_Goals.txt");}
      FileReader InputA0to23_4 = new FileReader(XsyInputA0to23); 
     
      char buffer[] = new char[1];
      String tempStringA0to23 = " ";   // current token
      int headerLines = 0;
      int iField = 0;                  // field of the line being read, 0 = header
      String weekDate[] = new String[53];
      double wDesg[] = new double[53];
      double wBase[] = new double[53];
      double perHrDesg[] = new double[53];
      double perHrBase[] = new double[53];
      int iSkip = 0;                   // set once the unused field has been passed
      int iv = 0;                      // week row
      while (InputA0to23_4.read(buffer) != -1) {
        String nextStr = new String(buffer);
        switch (iField) {
          case 0:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            if (++headerLines == 3) {
              iField = 1;
            }
            tempStringA0to23 = " ";
            continue;
          case 1:
            if (nextStr.equals("\t")) {
              weekDate[iv] = tempStringA0to23;
              iField = 2;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 2:
            if (nextStr.equals("\t")) {
              wDesg[iv] = Double.parseDouble(tempStringA0to23);
              iField = 3;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 3:
            if (nextStr.equals("\t")) {
              wBase[iv] = Double.parseDouble(tempStringA0to23);
              iField = 4;
              tempStringA0to23 = " ";
              iSkip = 0;
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 4:
            if (nextStr.equals("\t")) {
              if (iSkip != 0) {
                perHrDesg[iv] = Double.parseDouble(tempStringA0to23);
                iField = 5;
                tempStringA0to23 = " ";
                continue;
              }
              iSkip = 1;
              tempStringA0to23 = " ";
              continue;
            }
            tempStringA0to23 = tempStringA0to23 + nextStr;
            continue;
          case 5:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              tempStringA0to23 = tempStringA0to23 + nextStr;
              continue;
            }
            perHrBase[iv] = Double.parseDouble(tempStringA0to23);
            iField = 1;
            iv++;
            tempStringA0to23 = " ";
            continue;
          case 6:
            if (!nextStr.equals("\n") && !nextStr.equals("\0") && !nextStr.equals("\r")) {
              continue;
            }
            iv++;
            tempStringA0to23 = " ";
            continue;
          default:
            continue;
        }
      }
      double sumD = 0.0;
      double sumB = 0.0;
      for (iii = 0; iii < iv; iii++) {
        sumD += wDesg[iii];
        sumB += wBase[iii];
        // Results go into the sy arrays, with the per-hour columns stored as cycles per hour.
        sydesignDate[fyearA0to23][iii]         = weekDate[iii];
        sydesCyclesPerHour[fyearA0to23][iii]   = perHrDesg[iii];
        sybaseCyclesPerHour[fyearA0to23][iii]  = perHrBase[iii];
        sydesIntWeekCycles[fyearA0to23][iii]   = sumD;
        sybaseIntWeekCycles[fyearA0to23][iii]  = sumB;
        // Trace of the parsed row, followed by the stored date.
        System.out.println("SY120 " + weekDate[iii] + " " + perHrDesg[iii] + " " + perHrBase[iii] + " " + wDesg[iii] + " " + wBase[iii]);
        System.out.println("SY120 " + sydesignDate[fyearA0to23][iii]);
      }
// ***************************
          } catch (Exception e4) {
       System.out.println("Unable to set fiscal year goals arrays, check file");
       e4.printStackTrace();
        
     } //catch

     // Always returns gSUCCESS, so callers cannot tell from the result whether any goal file
     // failed.
     return gSUCCESS;
}




	public int createFY05ProtonSummaryTables(String[] fileNames) {

		Date startDay = new Date();
		Date startNuMI = new Date();
		Date startMiniBoone = new Date();
		Date endMiniBoone = new Date();
		Date endDay = new Date();

		try {
			startDay = dFormat.parse("10/01/2003");
			startNuMI = dFormat.parse("10/01/2004");
			startMiniBoone = dFormat.parse("10/01/2005");
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}


		try {
			DecimalFormat df = new DecimalFormat("####.0000;-####.0000");
			DecimalFormat df0 = new DecimalFormat("####.00;-####.00");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			// Every name gets the same tab-separated table with ".xls" appended. An exception on
			// any file returns -1, and later files are never written.
			for( int fidx=0; fidx<fileNames.length; ++fidx) {
				File fout = new File(fileNames[fidx]+".xls");
				FileWriter fw = new FileWriter(fout);

				String s = "\t \t \t Proton Parameters \n";
				fw.write(s,0,s.length());

				s = "\t NuMI Data \t \t \t \t MiniBoone Data \t \t \t \t Pbar Data \t \t \t \t Booster Data \n";
				fw.write(s,0,s.length());

				s= "Date \t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
	       		   "\t Protons(e15)/hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
			   	   "\t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
			   	   "\t Protons(e15)/Hr \t Total Protons(e18) \t Beam Pulses " +
			   	   "\t Ave Rep Rate(Hz) \t Ave Efficiency (%) \n";
				fw.write(s,0,s.length());

				// Running totals restart for each file, so every file repeats the same cumulative
				// columns.
				double numI = 0;
				double miniboone = 0;
				double pbar = 0;
				double booster = 0;
				// The last Booster day, bdays-1, is never written. Booster, MiniBoone and Pbar
				// arrays need at least bdays-1 entries; the NuMI arrays need bdays-117.
				for(int day=0; day<(bdays-1); ++day) {

					miniboone += mBprotons[day];
					pbar += sprotons[day];
					booster += bprotons[day];
					double eff = bprotons[day]/bprotonsInj[day];
					// Only 0/0 gives NaN, so a day with no injected and no extracted protons shows
					// 0 efficiency.
					if(Double.isNaN(eff)) eff = 0.0;

					// NuMI arrays start 116 days after the Booster days; before that the NuMI columns stay empty
					if( day < 116) {
						// The five tabs leave the date column followed by four empty NuMI columns,
						// keeping the later columns aligned.
						s = dateFormat.format(bdaysEntered[day]) +
				    		"\t \t \t \t \t " +
				    		df.format(mBprotons[day]/1000.0/24.0) + " \t " + df.format(miniboone) ;
						s +=" \t " + df.format(mBnPulses[day]) + " \t " + df.format(mBnBeamPulses[day]);

				    	s +=" \t " + df.format(sprotons[day]/1000.0/24.0) + " \t " + df.format(pbar) ;
						s +=" \t " + df.format(sPulses[day]) + " \t " + df.format(sBeamPulses[day]);

				    	s +=" \t " + df.format(bprotons[day]/1000.0/24.0) + " \t " + df.format(booster) ;
						// Pulses per day over 86400 seconds give the average rep rate:
						// 432000/24/3600 = 5.0 Hz.
						s +=" \t " + df.format(bBeamPulses[day]) + " \t " + df.format(bBeamPulses[day]/24/3600) ;
						s +=" \t " + df.format(eff) + "\n";
					} else {
						numI += protons[day-116];
	                	s = dateFormat.format(bdaysEntered[day])+ "\t " +
	                	    df.format(protons[day-116]/1000.0/24.0) + " \t " + df.format(numI);
	                	s +=" \t " + df.format(nPulses[day-116]) + " \t " + df.format(nBeamPulses[day-116]);

	                	s +=" \t " + df.format(mBprotons[day]/1000.0/24.0) + " \t " + df.format(miniboone) ;
						s +=" \t " + df.format(mBnPulses[day]) + " \t " + df.format(mBnBeamPulses[day]);

				    	s +=" \t " + df.format(sprotons[day]/1000.0/24.0) + " \t " + df.format(pbar) ;
						s +=" \t " + df.format(sPulses[day]) + " \t " + df.format(sBeamPulses[day]);

				    	s +=" \t " + df.format(bprotons[day]/1000.0/24.0) + " \t " + df.format(booster) ;
						s +=" \t " + df.format(bBeamPulses[day]) + " \t " + df.format(bBeamPulses[day]/24/3600) ;
						s +=" \t " + df.format(eff) + "\n";

						if( 124 == day ) System.out.println("dumping data " + bdaysEntered[day] + " " + daysEntered[day-116] + " " + mBdaysEntered[day]);
						if( 524 == day ) System.out.println("dumping data " + bdaysEntered[day] + " " + daysEntered[day-116] + " " + mBdaysEntered[day]);
				    }
	        		fw.write(s,0,s.length());
				}

				fw.flush();
				fw.close();
				} // for files
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		return gSUCCESS;
	}




	public static File fetchOnlineFile(String fileName) {
		String urlName = "http://www-plots.example/pbar/FixedTargetPlots/"+fileName;
		try {
			URL url = new URL(urlName);
			URLConnection conn = url.openConnection();
			// Non-HTTP URLs return null without creating a file.
			if( !(conn instanceof HttpURLConnection)) return null;
			((HttpURLConnection)conn).connect();
			// The response code is only printed. An error status makes getInputStream throw, and
			// the method returns null.
			int responseCode = ((HttpURLConnection)conn).getResponseCode();
			System.out.println("url "+urlName+ "\r\n\t response " + responseCode);
			InputStream in = conn.getInputStream();

			// The path is relative to the working directory, and an existing file is overwritten.
			File fout = new File(fileName);
			FileOutputStream fout_ch = new FileOutputStream(fout);
			int ch = 0;
			int cnt = 0;
			while( (ch=in.read()) != -1) {
				// write keeps the low 8 bits, so each byte is copied unchanged.
				fout_ch.write((char)ch);
			}
			in.close();
			fout_ch.close();
			System.out.println("finish download " + fileName );
			return fout;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
