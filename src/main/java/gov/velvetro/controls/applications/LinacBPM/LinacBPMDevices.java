/*
 * Holds fixed device-name tables for Linac and Booster beam position monitors as public static
 * arrays, along with monitor spacings, request suffixes and controller names. The position,
 * intensity and location arrays line up by index. The class initializer turns the spacings into
 * running locations and builds one combined horizontal-then-vertical name list. getDAQStrings
 * joins any name array with one suffix into a sorted set of request strings. main prints the
 * parallel tables row by row as a quick consistency check.
 */
package gov.velvetro.controls.applications.LinacBPM;

import java.util.Set;
import java.util.TreeSet;

// -----------------------------------------------------------------
// Gets BPM transverse location data from Linac ACNET devices
// -----------------------------------------------------------------

//LinacBPMDevice--------------------------------------------------------------------
/**
A class for defining the ACNET devices and conversion values for Linac BPMs
*/
//
//---------------------------------------------------------------------------------
public class LinacBPMDevices {

   //------------------------------------------------------------------------------
   // BPM DAQ devices for Linac data display and save
   //-------------------------------------------------------------------------------
        
   public final static String[] HorizontalPositions = {
           "L:BPH2OT", "L:BPH3IN", "L:BPH3OT", "L:BPH4IN", "L:BPH5IN", "L:BPH5OT",
	    "L:D02BPH", "L:D03BPH", "L:D04BPH",
            "L:D11BPH", "L:D12BPH", "L:D13BPH",
            "L:D21BPH", "L:D22BPH", "L:D23BPH",
            "L:D31BPH", "L:D32BPH", "L:D33BPH", "L:D34BPH",
            "L:D41BPH", "L:D42BPH", "L:D43BPH", "L:D44BPH",
            "L:D51BPH", "L:D52BPH", "L:D53BPH", "L:D54BPH",
            "L:D61BPH", "L:D62BPH", "L:D63BPH", "L:D64BPH",
            "L:D71BPH", "L:D72BPH", "L:D73BPH", "L:D74BPH",
	     "L:BPH202","L:BPH203","L:BPH204"};

    /**
     * Three Booster names kept apart from the Linac lists; they are not part of AllPositions and
     * have no entry in BPMLocations.
     */
    public final static String[] BoosterHorizPositions = {"B:HP02L",  "B:HPLAM",  "B:HP04L"};
        
    /**
     * Parallel to HorizontalPositions: 38 entries in the same station order, and main pairs entry
     * i of both with BPMLocations[i], so a new monitor must go in at the same index in every
     * parallel array.
     */
    public final static String[] VerticalPositions = {
                 "L:BPV2OT", "L:BPV3IN", "L:BPV3OT", "L:BPV4IN", "L:BPV5IN", "L:BPV5OT",
	    "L:D02BPV", "L:D03BPV", "L:D04BPV",
            "L:D11BPV", "L:D12BPV", "L:D13BPV",
            "L:D21BPV", "L:D22BPV", "L:D23BPV",
            "L:D31BPV", "L:D32BPV", "L:D33BPV", "L:D34BPV",
            "L:D41BPV", "L:D42BPV", "L:D43BPV", "L:D44BPV",
            "L:D51BPV", "L:D52BPV", "L:D53BPV", "L:D54BPV",
            "L:D61BPV", "L:D62BPV", "L:D63BPV", "L:D64BPV",
            "L:D71BPV", "L:D72BPV", "L:D73BPV", "L:D74BPV",
            "L:BPV202", "L:BPV203", "L:BPV204"      };

    /**
     * Same three-entry layout as BoosterHorizPositions.
     */
    public final static String[] BoosterVerticalPositions = {"B:VP02L", "B:VPLAM", "B:VP04L"};

    /**
     * Only 29 entries, covering the D-series stations alone: HorizontalRMS[0] is "L:D02HSG" while
     * HorizontalPositions[0] is "L:BPH2OT", so RMS index i lines up with position index i + 6 (28
     * maps to 34, "L:D74BPH"), and the three trailing 20x monitors have no RMS entry.
     */
    public final static String[] HorizontalRMS = { 
	    "L:D02HSG", "L:D03HSG", "L:D04HSG",
            "L:D11HSG", "L:D12HSG", "L:D13HSG",
            "L:D21HSG", "L:D22HSG", "L:D23HSG",
            "L:D31HSG", "L:D32HSG", "L:D33HSG","L:D34HSG",
            "L:D41HSG", "L:D42HSG", "L:D43HSG", "L:D44HSG",
            "L:D51HSG", "L:D52HSG", "L:D53HSG", "L:D54HSG",
            "L:D61HSG", "L:D62HSG", "L:D63HSG", "L:D64HSG",
            "L:D71HSG", "L:D72HSG", "L:D73HSG", "L:D74HSG"        };

    /**
     * Same 29-entry D-series layout and the same offset of 6 against the position arrays as
     * HorizontalRMS.
     */
    public final static String[] VerticalRMS = { 
	    "L:D02VSG", "L:D03VSG", "L:D04VSG",
            "L:D11VSG", "L:D12VSG", "L:D13VSG",
            "L:D21VSG", "L:D22VSG", "L:D23VSG",
            "L:D31VSG", "L:D32VSG", "L:D33VSG","L:D34VSG",
            "L:D41VSG", "L:D42VSG", "L:D43VSG", "L:D44VSG",
            "L:D51VSG", "L:D52VSG", "L:D53VSG", "L:D54VSG",
            "L:D61VSG", "L:D62VSG", "L:D63VSG", "L:D64VSG",
            "L:D71VSG", "L:D72VSG", "L:D73VSG", "L:D74VSG"
           };

   /**
    * Matches HorizontalPositions entry for entry (38 names); main indexes it with the same i, so
    * its length must not drop below BPMLocations.length.
    */
   public final static String[] HorizontalIntensities = {
                 "L:BIH2OT", "L:BIH3IN", "L:BIH3OT", "L:BIH4IN", "L:BIH5IN", "L:BIH5OT",
	    "L:D02BIH", "L:D03BIH", "L:D04BIH",
            "L:D11BIH", "L:D12BIH", "L:D13BIH",
            "L:D21BIH", "L:D22BIH", "L:D23BIH",
            "L:D31BIH", "L:D32BIH", "L:D33BIH","L:D34BIH",
            "L:D41BIH", "L:D42BIH", "L:D43BIH", "L:D44BIH",
            "L:D51BIH", "L:D52BIH", "L:D53BIH", "L:D54BIH",
            "L:D61BIH", "L:D62BIH", "L:D63BIH", "L:D64BIH",
            "L:D71BIH", "L:D72BIH", "L:D73BIH", "L:D74BIH",
            "L:BIH202", "L:BIH203", "L:BIH204"           };

   /**
    * 32 entries: the 29 D-series names plus three trailing ones, with none for the six leading
    * monitors, so BeamPhases[0] ("L:D02BF") pairs with HorizontalPositions[6] and BeamPhases[29]
    * with HorizontalPositions[35].
    */
   public final static String[] BeamPhases = {
            "L:D02BF", "L:D03BF", "L:D04BF",
            "L:D11BF", "L:D12BF", "L:D13BF", 
            "L:D21BF", "L:D22BF", "L:D23BF",
            "L:D31BF", "L:D32BF", "L:D33BF", "L:D34BF",
            "L:D41BF", "L:D42BF", "L:D43BF", "L:D44BF",
            "L:D51BF", "L:D52BF", "L:D53BF", "L:D54BF",
            "L:D61BF", "L:D62BF", "L:D63BF", "L:D64BF",	    
            "L:D71BF", "L:D72BF", "L:D73BF", "L:D74BF",	    
            "L:BP202F","L:BP203F","L:BP204F"};		

   /**
    * Order matches NewBPMPositions suffix for suffix, e.g. index 0 is "L:NBV41I" here and
    * "L:NBV41P" there.
    */
   public final static String[] NewBPMIntensities = {"L:NBV41I", "L:NBH42I", "L:NBV43I", "L:NBH44I", "L:NBV42I", "L:NBH43I"};
   public final static String[] NewBPMPositions =   {"L:NBV41P", "L:NBH42P", "L:NBV43P", "L:NBH44P", "L:NBV42P", "L:NBH43P"};
   /**
    * Holds a single entry, so it cannot be indexed in step with the two six-entry arrays above.
    */
   public final static String[] NewBPMPhases =      {"L:Nxxxxx"  };		          //  NO phase info at present 

   /**
    * Written as spacings, not positions: each entry is the distance from the previous monitor, and
    * the static block below overwrites them with running sums. Its 38 entries match
    * HorizontalPositions, VerticalPositions and HorizontalIntensities.
    */
   public final static double[] BPMLocations = {
           26.68,  0.6,   16.53, 0.75, 17.855, 15.58, 
            0.8181,  1.2303,  1.5748,
            1.4523,  1.6238,  1.7285,   3.5903000000000005,  
            1.8583,  1.89905, 3.91605,  2.01395,    // Extra Array Element given b.p.m. 0L34
            2.04975,  2.08455,  2.1181,   2.1504,
            2.18175,  2.21225,  2.24175,  2.2702,
            2.2978,   2.3247500000000003,  2.35065,  2.3756999999999997,
            2.40015,  2.4238999999999997,  2.44685,  2.46905,
            2.4906,   2.5114,   1.0,      1.0,
            1.0	    }; 

   static {                                 // Accumulate the spacings into running locations
      // In-place prefix sum starting at index 1, so each element adds the already-accumulated one
      // before it: 26.68, 0.6, 16.53 become 26.68, 27.28, 43.81. It runs once at class load, after
      // the array initializer, so readers only ever see running totals; the elements stay writable
      // despite final, so a write anywhere changes them for every user.
      for ( int i=1; i<BPMLocations.length; i++ )BPMLocations[i] += BPMLocations[i-1];
   }

   /**
    * Sized for both lists, 38 + 38 = 76 here; both source arrays are declared above, so they are
    * already set when this initializer runs, and moving this field above them would throw
    * NullPointerException during class initialization.
    */
   public final static String[] AllPositions = new String[HorizontalPositions.length + VerticalPositions.length ];
   static {                                    // combined position array
      // Horizontal names fill indexes 0 to 37.
      System.arraycopy( HorizontalPositions, 0, AllPositions, 0, HorizontalPositions.length );
      // Vertical names start at HorizontalPositions.length, so vertical entry i sits at
      // AllPositions[38 + i].
      System.arraycopy( VerticalPositions,   0, AllPositions, HorizontalPositions.length, VerticalPositions.length );
   }

   //
   //                          DAQM TASK SUFFIX TEMPLATES...
   //
   public final static String PeriodicSuffix = "@p,66";
   /**
    * Each suffix is appended unchanged by getDAQStrings with no separator, e.g. "L:D02BPH" with
    * PeriodicSuffix becomes "L:D02BPH@p,66", so every constant must carry its own leading "@".
    */
   public final static String AllBeamSuffix  = "@e,a0,e,0";
   public final static String HEPBeamSuffix  = "@e,59,e,0";
   public final static String StuBeamSuffix  = "@e,0A,e,0";
   public final static String NTFBeamSuffix  = "@e,09,e,0";
   public final static String MTABeamSuffix  = "@e,03,e,0";
   public final static String Any15HxSuffix  = "@e,0c,e,0";

   // -------------------------------------------------------------------------------
   // Controller IDs
   public final static ControllerID[] BPMControllerID = {
                                                            new ControllerID( "L:BP2OMF", 0, 0 ),		             
	                                                    new ControllerID( "L:BP3IMF", 1, 0 ), new ControllerID( "L:BP3OMF", 1, 1 ),		
	                                                    new ControllerID( "L:BP4IMF", 2, 0 ),		  			    
	                                                    new ControllerID( "L:BP5IMF", 3, 0 ), new ControllerID( "L:BP5OMF", 3, 1),		
	                                                    new ControllerID( "L:BPWF02", 4, 0 ), new ControllerID( "L:BPWF03", 4, 1 ),
	                                                    new ControllerID( "L:BPWF04", 4, 2 ), new ControllerID( "L:BPWF11", 4, 3 ),
	                                                    new ControllerID( "L:BPWF12", 4, 4 ), new ControllerID( "L:BPWF13", 4, 5 ),		
	                                                    new ControllerID( "L:BPWF21", 5, 0 ), new ControllerID( "L:BPWF22", 5, 1 ),
	                                                    new ControllerID( "L:BPWF23", 5, 2 ), new ControllerID( "L:BPWF31", 5, 3 ),
	                                                    new ControllerID( "L:BPWF32", 5, 4 ),
	                                                    new ControllerID( "L:BPWF34", 6, 0 ),		  		    
	                                                    new ControllerID( "L:BPWF41", 6, 1 ),  new ControllerID( "L:BPWF42", 6, 2 ), 
	                                                    new ControllerID( "L:BPWF43", 6, 3 ),  new ControllerID( "L:BPWF44", 6, 4 ),
	                                                    new ControllerID( "L:BPWF33", 6, 5 ),  		    
	                                                    new ControllerID( "L:BPWF51", 7, 0 ),  new ControllerID( "L:BPWF52", 7, 1 ), 
	                                                    new ControllerID( "L:BPWF53", 7, 2 ),  new ControllerID( "L:BPWF54", 7, 3 ),
	                                                    new ControllerID( "L:BPWF61", 7, 4 ),  new ControllerID( "L:BPWF62", 7,5 ),	 
	                                                    new ControllerID( "L:BPWF63", 8, 0 ),  new ControllerID( "L:BPWF64", 8, 1 ),
	                                                    new ControllerID( "L:BPWF71", 8, 2 ),  new ControllerID( "L:BPWF72", 8, 3 ),
	                                                    new ControllerID( "L:BPWF73", 8, 4 ),	 new ControllerID( "L:BPWF74", 8, 5 ),
	                                                    new ControllerID( "L:BPWFE4", 9, 0 ),  new ControllerID( "L:BPWFE3", 9, 1 ),	    
	                                                    new ControllerID( "L:BPWFE2", 9, 2 ),
	                                                    new ControllerID( "B:BPWF01",   10, 0 ),
	                                                    new ControllerID( "B:BPWF02",   10, 1 ), new ControllerID( "B:BPWFLM",   10, 2 ),
	                                                    new ControllerID( "B:BPWF03",   10, 3 ), new ControllerID( "B:BPWF04",   10, 4 ),
	                                                    new ControllerID( "B:BPWF05",   10, 5 ),
	                                                    new ControllerID( "B:BPWF06",   11, 0 ), new ControllerID( "B:BPWF07",   11, 1 ),
	                                                    new ControllerID( "B:BPWF08",   11, 2 ), new ControllerID( "B:BPWF09",   11, 3 ),
	                                                    new ControllerID( "B:BPWF10",   12, 0 ), new ControllerID( "B:BPWF11",   12, 1 ),
	                                                    new ControllerID( "B:BPWF12",   12, 2 ), new ControllerID( "B:BPWFDB",   12, 3 ),
	                                                    new ControllerID( "B:BPWF13",   12, 4 ),
	                                                    new ControllerID( "B:BPWF15",   13, 0 ), new ControllerID( "B:BPWF16",   13, 1 ),
	                                                    new ControllerID( "B:BPWF23",   13, 2 ), new ControllerID( "B:BPWF17",   13, 3),
	                                                    new ControllerID( "B:BPWFSU",   13, 4 ),
	                                                    new ControllerID( "B:BPWFFL",   14, 0 ), new ControllerID( "B:BPWFLD",   14, 1 ),
	                                                    new ControllerID( "B:BPWFS1",   14, 2 ), new ControllerID( "B:BPWFLU",   14, 3 ),
	                                                    new ControllerID( "B:BPWF24",   14, 4 )
                                                        };

   /**
    * Fifteen names, the same count as the distinct first values 0 to 14 used in BPMControllerID,
    * where the second value restarts at 0 for each first value.
    */
   public final static String[] ControllerMasterIPNames = {"LNBP01","LNBP02","LNBP03","LNBP04","LNBP05","LNBP06","LNBP07","LNBP08","LNBP09",
                                                           "B400BPM1",	"B400BPM2",	"B400BPM3",	"B400BPM4",	"B400BPM5",	"B400BPM6"};

   /**
    * Eight control names whose numeric suffixes 1 to 8 match MultiplexDisplayDevices entry for
    * entry.
    */
   public final static String[] MultiplexControlDevices = {
                                                           "L:BPMXC1",
                                                           "L:BPMXC2",
                                                           "L:BPMXC3",
                                                           "L:BPMXC4",
                                                           "L:BPMXC5",
                                                           "L:BPMXC6",
                                                           "L:BPMXC7",
                                                           "L:BPMXC8"
                                                         };

   public final static String[] MultiplexDisplayDevices = {
                                                            "L:BPMWF1",
                                                            "L:BPMWF2",
                                                            "L:BPMWF3",
                                                            "L:BPMWF4",
                                                            "L:BPMWF5",
                                                            "L:BPMWF6",
                                                            "L:BPMWF7",
                                                            "L:BPMWF8"
                                                          };

   /**
    * Appends the suffix to every name and collects the results in a TreeSet, so the returned set
    * is sorted alphabetically rather than in input order, and repeated names collapse into one;
    * input indexes therefore cannot be used against it. An empty array gives an empty set, a null
    * array throws NullPointerException, and a null suffix is concatenated as the text "null".
    */
   public static Set<String> getDAQStrings(final String[] deviceNames, final String daqmSuffix) {
      Set<String> daqStrings = new TreeSet<String>();
      for (String deviceName: deviceNames) {
         daqStrings.add(deviceName + daqmSuffix);
      }
      // A fresh set is built on each call, so a caller may modify it without touching the static
      // arrays or other callers' results.
      return daqStrings;
   }

   /**
    * Consistency printout: with the current tables the header reads 38 locations, 38 and 38
    * positions and 38 intensities, followed by one row per location.
    */
   public static void main(String[] args) {
      System.out.println("Number of locations: " + BPMLocations.length +
              ", Nbr of H and V: " + HorizontalPositions.length + " & " + VerticalPositions.length +
              ", intensities: " + HorizontalIntensities.length);
      // Loops to BPMLocations.length but indexes the three name arrays with the same i, so any of
      // them shorter than BPMLocations stops the run with ArrayIndexOutOfBoundsException; the
      // printed locations are the accumulated values, not the raw spacings.
      for (int i=0; i<BPMLocations.length; i++)
         System.out.println(i + " - " + HorizontalPositions[i] + ", " + VerticalPositions[i] + ", "
                 + HorizontalIntensities[i] + ": " + BPMLocations[i]);
   }
}
