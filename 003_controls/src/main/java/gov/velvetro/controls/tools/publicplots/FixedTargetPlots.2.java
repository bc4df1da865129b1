package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.kerberos.protocol.Init;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Command-line driver that writes each chart twice, to a rolling "today" folder and to a dated
 * archive folder, and prints one success or failure line per chart.
 */
public class FixedTargetPlots {

    private static Date       now;

    /**
     * Shared "MM/dd/yyyy" formatter created at the start of main. Every fixed start date below is
     * parsed with it, so changing its pattern changes how those literals are read.
     */
    private static SimpleDateFormat dFormat;


    /**
     * Defaults to production mode. Only an exact first argument of "false" keeps it false; any
     * other first argument, including "False" or "true", turns testing on.
     */
    private static boolean testing = false;
    /**
     * Replaced verbatim by the second argument. It must end with a path separator, because
     * "today/" and "FY24/" are appended directly with no separator of their own.
     */
    private static String outputPath = "/Volumes/pbar.bd/internet/pbar/FixedTargetPlots/";
    /**
     * Chart methods return this value on success; any other value is logged as a failure.
     */
    private static int gSUCCESS = 0;
    /**
     * Passed as the year argument to the FY chart methods below, except the one call that uses a
     * literal. The "FY24" part of the file names and folder is hard-coded, so changing this value
     * does not rename any output.
     */
    private static int whichYear = 19;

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

}
