package gov.velvetro.controls.tools.publicplots;
import java.io.File;
import java.io.FileReader;

public class FixedTargetPlots{   
    /**
     * Value returned by fillDesignArrays on every call, whether or not any goal file could be
     * read.
     */
    private static int gSUCCESS = 0;

    /**
     * Each group of five arrays is indexed by fiscal year index, then week row, with at most 53
     * rows per year; these five are filled from the Numi goal files.
     */
    private String designDate[][] = new String[nYearsInArrays][53];
    private double desProtPerHour[][] = new double[nYearsInArrays][53];
    private double baseProtPerHour[][] = new double[nYearsInArrays][53];
    private double desIntWeekProt[][] = new double[nYearsInArrays][53];
    private double baseIntWeekProt[][] = new double[nYearsInArrays][53];
    
    /**
     * Filled from the MiniBoone files up to index 11 and from the BNB files after that.
     */
    private String mBdesignDate[][] = new String[nYearsInArrays][53];
    private double mBdesProtPerHour[][] = new double[nYearsInArrays][53];
    private double mBbaseProtPerHour[][] = new double[nYearsInArrays][53];
    private double mBdesIntWeekProt[][] = new double[nYearsInArrays][53];
    private double mBbaseIntWeekProt[][] = new double[nYearsInArrays][53];

    /**
     * Filled from the Stacking files for the early years and from the Muon files for the later
     * ones.
     */
    private String sdesignDate[][] = new String[nYearsInArrays][53];
    private double sdesProtPerHour[][] = new double[nYearsInArrays][53];
    private double sbaseProtPerHour[][] = new double[nYearsInArrays][53];
    private double sdesIntWeekProt[][] = new double[nYearsInArrays][53];
    private double sbaseIntWeekProt[][] = new double[nYearsInArrays][53];
    
    /**
     * Filled from the Booster goal files.
     */
    private String bdesignDate[][] = new String[nYearsInArrays][53];
    private double bdesProtPerHour[][] = new double[nYearsInArrays][53];
    private double bbaseProtPerHour[][] = new double[nYearsInArrays][53];
    private double bdesIntWeekProt[][] = new double[nYearsInArrays][53];
    private double bbaseIntWeekProt[][] = new double[nYearsInArrays][53];
   
    private String sydesignDate[][] = new String[nYearsInArrays][53];    // SY120 goals
    /**
     * The SY120 rates and totals are stored as cycles, from the same column layout the other goal
     * files use.
     */
    private double sydesCyclesPerHour[][] = new double[nYearsInArrays][53];
    private double sybaseCyclesPerHour[][] = new double[nYearsInArrays][53];
    private double sydesIntWeekCycles[][] = new double[nYearsInArrays][53];
    private double sybaseIntWeekCycles[][] = new double[nYearsInArrays][53];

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
} // fillDesignArrays

} // main class FixedTargetPlots
