/*
 * Builds and loads ramp-card correction curves for three magnet-device families (SFB2/SDB2,
 * QFB2/QDB2 and SQB2/SQ0B2): front porch, back porch, back porch match and unwind curves. Each
 * public load method reloads the calculation constants from the database, then calls a calculate
 * method. These take their time breakpoints from the active breakpoint file in the database, or
 * one-shot readings from DAQ jobs that this object receives through its own setting() callback
 * into shared fields. Porch loads then verify the card breakpoints, and reload them when they
 * differ, before the result is written to RampDevice objects as h ordinates or ft tables. Status
 * codes are 0 for success, -1 or an AcnetErrors value for failure, and 1 from
 * verifyCardBreakpoints for a match.
 */
package gov.velvetro.controls.daq.oac.clients.tchrom;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

/**
 * ADBS, which every database call here uses, is not declared in this class or imported statically,
 * so it comes from an implemented interface; SettingCallback makes this object the target of the
 * DAQ jobs it starts.
 */
public class Curve implements DbServer.Constants, SettingCallback {


	/**
	 * Static switch shared by all instances; when false, pt prints nothing, but the database log
	 * methods still write.
	 */
	public static boolean classBugs = true;
	/**
	 * Static and read during construction, so it must be set before the constructor runs; it
	 * selects the device names, starts the version monitor, scales table values by 0.1 and turns
	 * the alarm write into a console message.
	 */
	public static boolean isDebug = false;

	/**
	 * Chooses the polynomial unwind algorithms over the Gaussian ones in all three unwind
	 * calculations; it changes only after a successful constants reload.
	 */
	private boolean use_alt_unwind = false;
	
	/**
	 * The six ramp devices in horizontal/vertical pairs: sfb2/sdb2 for B2, qfb2/qdb2 for tune and
	 * sqb2/sq0b for coupling; they stay null unless createRampDevice has run.
	 */
	private RampDevice c_sfb2Device, c_sdb2Device, c_qfb2Device, c_qdb2Device, c_sqb2Device, c_sq0bDevice;
	
	/**
	 * While false, initRampcardInfo rereads the constants on each call; it stays false throughout
	 * this class.
	 */
	private boolean isInitRampcard = false;
	
	private OpenAccessClientDataRepository repository;

	/**
	 * Cached breakpoint count for readTimeBreakpoints, kept across calls so that reads inside the
	 * 10-second window can reuse it.
	 */
	private int local_num_horz_breakpoints = 0;
	/**
	 * Epoch seconds after which readTimeBreakpoints queries the database again; 0 forces a query
	 * on the first call.
	 */
	private long reread_time = 0;
	
     
   /**
    * Cached breakpoint times from the last successful database read, copied into the callers'
    * arrays on every call.
    */
   private float[] local_horz_time_values = new float[64];
   /**
    * Device index that getTimeofEvent44 reads and that setting() matches to store t_bpstrtReading.
    */
   private int T_BPSTRT = 8090;
   /**
    * Written only by setting(); if a read fails it keeps its last value, which starts at 0.
    */
   private double t_bpstrtReading ;
   
   /**
    * These three pairs are filled by setting() and handed out by readCurrentCardOutput, which
    * reads the arrays themselves rather than copies.
    */
   private double[] tuneReferenceSetting = {0,0};
   private double[] couplingReferenceSetting = {0,0};
   private double[] referenceSetting = {0,0};
   
   /**
    * Row key for readCalcConstants; the field values below are defaults that hold until the first
    * successful reload overwrites them.
    */
   int parameter_version = 1;
   double sf_i_mult = -0.4965;
   double sd_i_mult = -0.7650;
   double bp_b2i_c1 = 0.082;
   double bp_m_c1 = -0.196;
   double bp_m_c2 = 0.024;
   double bp_c = 20;
   double fp_b2i_intercept = 0.0000;
   double fp_b2i_c1 = 0.0400;
   double fp_b2i_c2 = 0.16100;
   double fp_b2i_c3 = 0.02770;
   double fp_m_c1 = 0.3420;
   double fp_m_c2 = 0.02080;
   double fp_c = 0.0000;
   double sb_b2_time_constant_1 = 0.06060;
   double sb_b2_time_constant_2 = 0.06820;
   /**
    * Used only by the alternative B2 unwind; a zero is replaced by 1.0 in the field itself.
    */
   double unwind_length = 6.0;
   /**
    * Length of the back porch match ramp; the zero guard in calculateBackPorchMatch also writes 1
    * back into this field.
    */
   double bp_match_length = 5.0000;
   double htune_to_qf_current = 10.7470;
   double vtune_to_qf_current = 2.7970;
   double htune_to_qd_current = -2.7460;
   double vtune_to_qd_current = -10.2800;
   double fp_htune_intercept = -0.00778;
   double fp_htune_slope = 0.0019;
   double fp_htune_const = 0.0;    
   double fp_vtune_intercept = 0.0127;
   double fp_vtune_slope = -0.0031;
   double fp_vtune_const = 0.0;
   double sb_tune_time_constant_1 = 0.0606;
   double sb_tune_time_constant_2 = 0.0682;
   double sb_tune_time = 6.0;
   double ksq_to_sq_current = 9.4700;
   double ksq0_to_sq_current = 0.0000;
   double ksq_to_sq0_current = 0.0000;
   double ksq0_to_sq0_current = 122.0000;
   double fp_ksq_intercept = 0.0250;
   double fp_ksq_slope = -0.00610;
   double fp_ksq_const = 0.0000;
   double fp_ksq0_intercept = 0.0000;
   double fp_ksq0_slope = 0.0000;
   double fp_ksq0_const = 0.0;
   double sb_coupling_time_constant_1 = 0.0606;
   double sb_coupling_time_constant_2 = 0.0682;
   double sb_coupling_time = 6.0;
   
	/**
	 * repository is assigned before init() runs, because the debug-mode paths use it later for
	 * reads and writes.
	 */
	public Curve(OpenAccessClientDataRepository rp) {
		this();
		repository = rp;
		init();
	}
   
	/**
	 * Skips init, so the device fields stay null and repository stays unset; curve loads through
	 * such an instance fail when they touch a device.
	 */
	public Curve () {}
	
	
	/**
	 * Device objects must exist before any curve is loaded, so init creates them first and only
	 * then starts the optional version monitor.
	 */
	private void init() {
		pt("Curve init()");
		createRampDevice();
		
		if(isDebug)
			startVersionSyn();
		logitInfo("Curve init");				
	}
	
	//
	//Debug helper: monitors the constants version device so that a new
	//version set there is picked up through setting().
	//
	private void startVersionSyn() {
		// Unlike the one-shot reads elsewhere, this job repeats every 1000 by DeltaTimeEvent and
		// is not waited on; each reading reaches setting(), which compares it with
		// parameter_version.
		pt("\r\n\r\nstartVersionSyn()");
		DaqUser user = DaqUser.get();
		DataEvent event = new DeltaTimeEvent(1000);
		DataSource source = new AcceleratorSource();
		DataSource disposition = new DelegatingCallbackDisposition(this);
                
	   	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice device = new AcceleratorDevice(193273,13,0);
	   	item.addDevice(device);
	   	
   	   	DaqJobControl control = new DaqJobControl();
   	   	DaqJob job = new DaqJob(source, disposition, item,
   	   				event, user, control);
   	   	           
                try { job.start(); }
                catch(Exception ex) { ex.printStackTrace(); }
                pt("end version syn\r\n\r\n");
	}
	
	/**
	 * Each branch fills all six device fields, so later methods need no per-device null checks
	 * once init has run.
	 */
	private void createRampDevice() {
		pt("create RampDevice, debug is " + isDebug);
		if(isDebug) { 
			c_sfb2Device = RampDevice.createRampDevice("S:465");
			c_sdb2Device = RampDevice.createRampDevice("S:466");
			c_qfb2Device = RampDevice.createRampDevice("Z:4530");
			c_qdb2Device = RampDevice.createRampDevice("Z:4531");
			c_sqb2Device = RampDevice.createRampDevice("Z:4532");
			c_sq0bDevice = RampDevice.createRampDevice("Z:4533");
			pt("end creatRampDevice(), debug mode");
		} else {
			pt("create real RampDevice,debug is false");			
			c_sfb2Device = RampDevice.createRampDevice("C:SFB2");
			c_sdb2Device = RampDevice.createRampDevice("C:SDB2");
			c_qfb2Device = RampDevice.createRampDevice("C:QFB2");
			c_qdb2Device = RampDevice.createRampDevice("C:QDB2");
			c_sqb2Device = RampDevice.createRampDevice("C:SQB2");
			c_sq0bDevice = RampDevice.createRampDevice("C:SQ0B2");					
		}
	}
     
   /**
    * Console trace helper; every message is indented by three tabs so that it stands out in mixed
    * output.
    */
   public static void pt(String msg) {
          if(classBugs) System.out.println("\t\t\t" + msg);
   }

   public static void setClassBugs(boolean bb) {
         classBugs = bb;
   }
     
   public static boolean isClassBugs() {
         return(classBugs);
   }

   //
   // Returns 1 when the card breakpoints match, 0 when they do not,
   // or an error status.
   //
   private int verifyCardBreakpoints(int type, int fix_it) {
   	// The card side is always read from c_sfb2 and c_sdb2, whatever type is; type only picks the
   	// devices that a reload writes.
   	pt("\r\n\r\nverifyCardBreakPoints()");
   	boolean isMatch = true;
        // The same pair serves as the output of two reads and the input of the reload, so its
        // contents change between steps.
        int[] num_bpoints = {0,0};
   	
	float[] horz_time_values = new float[64];
	float[] vert_time_values = new float[64];
	float[] card_horz_time_values = new float[64];
	float[] card_vert_time_values = new float[64];
	
	int num_horz_breakpoints,
            num_vert_breakpoints;

	int card_num_horz_breakpoints,
            card_num_vert_breakpoints;

        // Constants are reloaded first so that a database failure reported here stops the check
        // before any device access.
        int status = initRampcardInfo();
        if(status != 0) return(status);
        //
        // Next step is to figure out what breakpoints should be.
        //
        status = readTimeBreakpoints(horz_time_values,
                vert_time_values,
                num_bpoints);
        if(status != 0) return(status);
            
        // The counts are copied out at once because readCardBreakpoints overwrites num_bpoints
        // with the card counts.
        num_horz_breakpoints = num_bpoints[0];
        num_vert_breakpoints = num_bpoints[1];   
        //
        // Check breakpoints on the card.
        //
        status = readCardBreakpoints(card_horz_time_values,
                card_vert_time_values,
                num_bpoints);
        if(status != 0) return(status);
            
        card_num_horz_breakpoints = num_bpoints[0];
        card_num_vert_breakpoints = num_bpoints[1];

          //
          // See if the number of breakpoints matches.
          //
          if((num_horz_breakpoints != card_num_horz_breakpoints)
              || (num_vert_breakpoints != card_num_vert_breakpoints)) {
             isMatch = false;
             pt("1.is not match");
             pt("num_horz_breakpoints=" + num_horz_breakpoints);
             pt("card_num_horz_breakpoints=" + card_num_horz_breakpoints);
             pt("num_vert_breakpoints=" + num_vert_breakpoints);
             pt("card_num_vert_breakpoints=" + card_num_vert_breakpoints);
           }
          //
          // See if val of each horz breakpoint matches.
          //
          if(isMatch) {
            // A value matches when the two times differ by less than 5.0; for example 1000.0
            // against 1004.0 matches, and 1000.0 against 1005.0 does not.
            for(int val = 0; val < num_horz_breakpoints; val++)
              if(Math.abs(horz_time_values[val] - card_horz_time_values[val]) >= 5.0F) {
                isMatch = false;
                pt("2.is not match " + val + " " + horz_time_values[val] + " " + card_horz_time_values[val]);
                break;			      
              }
            }
            if(isMatch) {
              for(int val = 0; val < num_vert_breakpoints; val++)
                if(Math.abs(vert_time_values[val] - card_vert_time_values[val]) >= 5.0F) {
                  isMatch = false;
                  pt("3.is not match " + val + " " + vert_time_values[val] + " " + card_vert_time_values[val]);
                  break;
                  }
            }

             if(isMatch) {
             pt("breakpoints match, end\r\n\r\n");             
             return(1); 
           } else {
             logitWarning("Card breakpoints do not match desired values!!");
             if(fix_it == 1) {
               logitInfo("Reloading card breakpoints...");
               // The alarm is raised before the reload, so a reload that then fails still leaves
               // an alarm behind.
               generateAlarm();
               // num_bpoints still holds the card counts at this point, so the desired counts are
               // restored before being passed to loadCardBreakpoints.
               num_bpoints[0] = num_horz_breakpoints;
               num_bpoints[1] = num_vert_breakpoints;
                          status =  loadCardBreakpoints(type,
                                     horz_time_values,
                                     vert_time_values,
                                     num_bpoints);
                          // A successful reload counts as a match, so the caller goes on to write
                          // its curve; a failed reload returns the load status, which is -1.
                          if(status == 0) {
                          pt("breakpoints match, end\r\n\r\n");
                          return(1); } 	  				
                          else {
                            logitSevere("Error loading breakpoints not match.");                 
                            return(status);
                            }	  			 
             }
           }
             pt("return false 0\r\n\r\n");            
            return(0);                 
   	}

   /**
    * When isDebug is off, writes 100.0 to element 12 of Z:TCHROM through the repository;
    * exceptions are printed and the caller is given no status.
    */
   private void generateAlarm(){
   	pt("need generate alarm(), unfinish yet");
   	
   	if(isDebug) {
   		pt("debug is on, need to generate alarm!!!");
   	}  else {	
		try {
			OpenAccessClientReadingSettingData clientData =
				(OpenAccessClientReadingSettingData) repository.getClientData("Z:TCHROM", 12);
			clientData.putScaled(100.0);
			pt("real alarm generated!!!!");
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
  	}
  	return;
	}

   /**
    * Converts the times to card units by dividing by 20, the inverse of the ×20 in
    * readCardBreakpoints; for example 2000.0 becomes 100.0, and so both sides of the comparison
    * use the same scale.
    */
   private  int loadCardBreakpoints(int type, 
                                    float[] horz_time_values,
                                    float[] vert_time_values,
                                    int[] num_bp) {
      pt("\r\n\r\n1.loadCardBreakpoints()");
      // These 64-slot locals start at zero, so the slots past the end marker are written to the
      // card as zeros.
      float[] local_horz_time_values = new float[64];
      float[] local_vert_time_values = new float[64];
      
      int num_horz_breakpoints = num_bp[0],
          num_vert_breakpoints = num_bp[1];
          
      for(int val = 0; val < num_horz_breakpoints; val++)
        local_horz_time_values[val] = horz_time_values[val] / 20;

      // With fewer than 64 breakpoints, a 32767 end marker follows the last one.
      // readCardBreakpoints drops a trailing 32767 from its count, so the marker is not counted as
      // a breakpoint. At least one breakpoint is required here; readTimeBreakpoints returns OAFC_TOO_FEW_VALUES
      // rather than a zero count.
      if((num_horz_breakpoints < 64)
          && (local_horz_time_values[num_horz_breakpoints - 1] < 32767))
        local_horz_time_values[num_horz_breakpoints] = 32767;

      for(int val = 0; val < num_vert_breakpoints; val++)
        local_vert_time_values[val] = vert_time_values[val] / 20;

      if((num_vert_breakpoints < 64)
          && (local_vert_time_values[num_vert_breakpoints - 1] < 32767))
        local_vert_time_values[num_vert_breakpoints] = 32767;
	
        // Both devices stay null only if the matching fields were never initialized, since each
        // case sets both.
        RampDevice horz_device=null;
        RampDevice vert_device=null;
        // The porch loads pass type 0, which takes the default branch: c_sfb2 for horizontal and
        // c_sdb2 for vertical.
        switch(type) {
        case 1:
                horz_device = c_qfb2Device;
                vert_device = c_qdb2Device;
                pt("begin to set c_qfb2y and c_qdb2y devices");
                break;
        case 2:
        	horz_device = c_sqb2Device;
        	vert_device =c_sq0bDevice;
                pt("begin to set c_sqb2y and c_sq0b2y devices");                        	
                break;
        default:
        	horz_device = c_sfb2Device;
                vert_device =c_sdb2Device;
               	pt("begin to set c_sfb2y and c_sdb2y devices");
                break;
        }
        // accessCardBreakpoints reports success as a boolean; this method turns it into 0 or -1
        // for the status chain.
        boolean isStatus = accessCardBreakpoints(local_horz_time_values, horz_device,
        							local_vert_time_values, vert_device);
        pt("1.return OK loadCardBreakpoints()\r\n\r\n");            		
	return((isStatus)?0:-1);
   }
   
   /**
    * Reads the abscissas from c_sfb2 and c_sdb2 into the 64-slot arrays; the copy loop is driven
    * by the horizontal length, so the vertical array must be at least that long.
    */
   private  int readCardBreakpoints(float[] horz_time_values,
                            float[] vert_time_values,
                            int[] num_bp) {
       pt("\r\n\r\n2.readCardBreakpoints()");
      // Starts at 64 so that an all-zero card, where the scan finds no nonzero slot, reports a
      // full count of 64.
      int local_num_horz_breakpoints = 64;
      int local_num_vert_breakpoints = 64;
      
      int h_values[] = c_sfb2Device.getHAbscissa();
      int v_values[] = c_sdb2Device.getHAbscissa();

      for (int i=0;i<h_values.length;i++) {
      	horz_time_values[i] = h_values[i];
         vert_time_values[i] = v_values[i];
        }
        
        // Scans from the end past trailing zeros; a final 32767 marker is left out of the count,
        // so {100, 200, 32767, 0, ...} yields 2, and {100, 200, 0, ...} also yields 2.
        for(int val = horz_time_values.length - 1; val >= 0; val--)
              if(horz_time_values[val] == 0)
                continue;
              else {
                if(horz_time_values[val] == 32767.0F)
                  local_num_horz_breakpoints = val;
                else
                  local_num_horz_breakpoints = val + 1;
                break;
            }

        num_bp[0] = local_num_horz_breakpoints;
        
        if(horz_time_values != null) {
          // Only counted slots are scaled by 20; the marker and the zeros past it stay unscaled.
          for(int val = 0; val < local_num_horz_breakpoints; val++)
            horz_time_values[val] *= 20.0F;
      }	  

          for(int val = vert_time_values.length - 1; val >= 0; val--)
              if(vert_time_values[val] == 0)
                continue;
              else {
                if(vert_time_values[val] == 32767.0F)
                  local_num_vert_breakpoints = val;
                else
                  local_num_vert_breakpoints = val + 1;
                break;
            }

          num_bp[1] = local_num_vert_breakpoints;

          if(vert_time_values != null) {
            for(int val = 0; val < local_num_vert_breakpoints; val++)
              vert_time_values[val] *= 20.0F;
          }
      
       pt("2.return OK\r\n\r\n");           
       return(0);
    }

  //
  // Reads the active breakpoint file from the database, at most
  // once every 10 seconds; cached values are used in between.
  //
  private int readTimeBreakpoints(float[] horz_time_values,
                            float[] vert_time_values,
                            int[] num_breakpoints) {
		pt("\r\n\r\nreadTimeBereakpoints() begin");

      int status=-1,
      	  file=0,
          num_rows = 0,
          local_num_breakpoints = 0;
          
      String sql=null;
      CachedResultSet rs, rs1;
      int val = 0;
      float[] local_breakpoints = new float[64];
      
      long time_now = (System.currentTimeMillis())/1000;
      
      if((reread_time == 0) || (time_now >= reread_time)) {
          try {
              // The first row with a nonzero active flag gives the file number; with no row, -1 is
              // returned and reread_time stays unchanged, so the next call queries again.
              sql = "SELECT crg_file_number from appdb.crgowner.crg_filename where crg_active_flag != 0";
              rs = ADBS.executeQuery(sql);
              if(rs.next()) {
                file = rs.getInt("crg_file_number");
              } else {
                pt("can not find active file number, read time breakpoints aborted.");	
                return status;
              }

              // Rows are taken in result-set order, and the query sets no ORDER BY, so breakpoint
              // order is whatever the database returns.
              sql = "select crg_b2_value from appdb.crgowner.crg_b2min where crg_file_number = " + file;
              rs1 = ADBS.executeQuery(sql);
              num_rows = rs1.size();
               
              // Exactly 64 slots are filled: rows past the 64th are ignored, and missing rows
              // become 0.
              for(int i=0; i < local_breakpoints.length; i++) {
                if(rs1.next())
                  local_breakpoints[i] = rs1.getFloat("crg_b2_value");
                else
                  local_breakpoints[i] = 0;
              }
              
               // The count is the index of the last nonzero value among the first num_rows slots
               // plus one, so trailing zero rows are dropped; for example {50, 120, 0} gives 2.
               if(num_rows > 0) {
                  local_num_breakpoints = 0;
                  for(val = num_rows - 1; val >= 0; val--)
                    if(local_breakpoints[val] == 0)
                      continue;
                    else {
                      local_num_breakpoints = val + 1;
                      break;
                    }
              } else
                  local_num_breakpoints = 0;
          
          
              // Only the cache is updated here; the caller's arrays are filled below from the
              // cache on every call, including cached ones.
              local_num_horz_breakpoints = local_num_breakpoints;
          System.arraycopy(local_breakpoints,0,local_horz_time_values,0,local_breakpoints.length);
    } 
        catch (Exception ex) {
            ex.printStackTrace();
            return(status);
         }
          // Reached only after a successful read, so a failure never delays the next query.
          reread_time = time_now + 10;
       }

      // A zero count is rejected here, which guarantees that callers using count - 1 as an index
      // always have at least one breakpoint.
      if(local_num_horz_breakpoints == 0) return(AcnetErrors.OAFC_TOO_FEW_VALUES);
      
      num_breakpoints[0] = local_num_horz_breakpoints;

      if(local_num_horz_breakpoints > 0)
        System.arraycopy(local_horz_time_values,0,horz_time_values,0,local_horz_time_values.length);


	// Callers pass {0, 0}, so whenever the horizontal count is nonzero the vertical side receives
	// the same count and the same times.
	if(num_breakpoints[1] != num_breakpoints[0]) {
          num_breakpoints[1] = num_breakpoints[0];
          System.arraycopy(local_horz_time_values,0,vert_time_values,0,local_horz_time_values.length);
        }
      
      pt("OK timebreakpoints()\r\n\r\n");
      return(0);
  }


   /**
    * Order matters: constants, then the curve, then breakpoint verification for type 0 with a
    * reload on mismatch, and only then the write to table 1. A status other than 1 from the check,
    * including 0, is returned as is.
    */
   public int loadFrontPorchCurve() {
   	 pt("\r\n\r\nload front porch curve(), unworking");
   	 float[] horz_curve_values = new float[64];
   	 float[] vert_curve_values = new float[64];
				
	 int status = initRampcardInfo();
	 if(status != 0) return(status);
	 status = calculateFrontPorchCurve(horz_curve_values, vert_curve_values);
	 if(status != 0) return(status);
							
	 pt("1.verify");
	 status = verifyCardBreakpoints(0, 1);
	 if(status != 1) return(status);
	 //loading front porch table
	 status = accessTableDevices(horz_curve_values, vert_curve_values, 1);//front porch table
		if(status != 0) pt("Error loading front porch curve.");
                 pt("end front porch() " + status + "\r\n\r\n");
	  return(status);
	}


   /**
    * Reads the time at FT and derives b2i = bp_b2i_c1·ln(t+1) and m = bp_m_c1 − bp_m_c2·ln(t+1);
    * with the defaults, t = 0 gives b2i = 0 and m = −0.196. On any failure it returns without
    * writing, so the caller keeps its {0, 0}.
    */
   private void calculateBackPorchConst(float[] constance) {
      pt("\r\n\r\ncalculatebackPorchConst() begin");
	  int status = initRampcardInfo();
	  if(status != 0) return;

      double time_at_ft;

      try {
		OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData)
			repository.getClientData(147717, 13);
      	time_at_ft = client.getScaled();

        pt("time_at_ft = " + time_at_ft);
      }	catch(Exception ex) {ex.printStackTrace(); return;}

    // The +1 keeps the log defined at t = 0; at t ≈ 1.718 the log is 1, giving b2i = 0.082 and m =
    // −0.196 − 0.024 = −0.220 with the defaults.
    constance[0] = (float) (bp_b2i_c1*java.lang.Math.log(time_at_ft + 1));
    constance[1] = (float) (bp_m_c1 - bp_m_c2*java.lang.Math.log(time_at_ft + 1));
    pt("end const[0] = " + constance[0] + "  const[1]=" + constance[1] + "\r\n\r\n");
         //
         // Log it so we can keep track of what's going on.
         //
    logitWarning("Back porch - time at FT = " + time_at_ft
      	 	+ " b2i = " + constance[0]
      	 	+ " m = " + constance[1]
      	 	+ " c = " + bp_c);
   }


  /**
   * Needs both the time at BP and the time at FT; either read failing leaves b2const at the
   * caller's {0, 0}. Both readings are truncated to int before use.
   */
  private  void calculateFrontPorchConst(float[] b2const) {
  	pt("\r\n\r\ncalculateFrontPorchConst()");
  	int time_at_bp, time_at_ft;
                try {
                        OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData)
                                repository.getClientData(147718, 13);
                        time_at_bp = (int)client.getScaled();
                } catch(Exception ex) {
                        ex.printStackTrace();
                        pt("error in read time at front porch,return\r\n\r\n");
                        return;
                }

		try {
                        OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData)
                                repository.getClientData(147717, 13);
                        time_at_ft = (int)client.getScaled();
                } catch(Exception ex) {
                        ex.printStackTrace();
                        pt("error in read time at front porch,return\r\n\r\n");
                        return;
                }
                pt("time_at_bp=" + time_at_bp + " time_at_ft =" + time_at_ft);

		// Adding 1 keeps every log below defined when a time reads 0.
		float double_time_at_bp = time_at_bp + 1;
		float double_time_at_ft = time_at_ft + 1;

     // With time_at_bp = 59 the first log is ln(60/60) = 0, so b2i reduces to −fp_b2i_c2·ln(ft+1)
     // plus the intercept, which is 0 when ft is 0.
     b2const[0] = (float)(-fp_b2i_c1*java.lang.Math.log(double_time_at_bp/60.0F)
     			- (fp_b2i_c2 - fp_b2i_c3*java.lang.Math.log(double_time_at_bp/60.0F))
     						*java.lang.Math.log(double_time_at_ft) + fp_b2i_intercept);

    // Example with the defaults, bp = 59 and ft = 0: m = 0.342 − 0.0208·(2·ln 60 − ln 1) ≈ 0.342 −
    // 0.1703 = 0.1717.
    b2const[1] = (float) (fp_m_c1 - fp_m_c2*(2*java.lang.Math.log(double_time_at_bp)
    					- java.lang.Math.log(double_time_at_ft)));

	pt("b2const[0] = " + b2const[0]
		+ " b2const[1]=" + b2const[1] + " end\r\n\r\n");

         //
         // Log it so we can keep track of what's going on.
         //
      logitWarning("Front porch - time at FT = " + time_at_ft
      	 	+ " time at BP = " + time_at_bp
      	 	+ " b2i = " + b2const[0]
      	 	+ " m = " + b2const[1]
      	 	+ " c = " + fp_c);
   }

  
  //
  // Calculates the back porch curve at the time breakpoints.
  //
  private int calculateBackPorchCurve(float[] horz_values, float[] vert_values)  {  
        // Each breakpoint time t gives sf_i_mult·(b2i + m·ln(t + bp_c)) horizontally and sd_i_mult
        // times the same bracket vertically. With the defaults, b2i = 0 and m = −0.196, t = 0
        // gives ln 20 ≈ 2.996 and a horizontal value of about 0.2915.
        pt("\r\n\r\ncalculateBPCurve()");
        float b2_initial=0,
              multiplier=0;
   	float[] horz_time_values = new float[64];
   	float[] vert_time_values = new float[64];
   	
	int status = initRampcardInfo();
	if(status != 0) return(status);
	
	float[] constance = {0, 0};
	// A failed constant read leaves both at 0, and the curve is then computed as all zeros rather
	// than reported as an error.
	calculateBackPorchConst(constance);		
	b2_initial = constance[0];
	multiplier = constance[1];

        int[] num_breakpoints = {0,0};
        int num_horz_breakpoints, num_vert_breakpoints;

        status = readTimeBreakpoints(horz_time_values,
                vert_time_values,
                num_breakpoints);
        if(status != 0) return(status);
                
        num_horz_breakpoints = num_breakpoints[0];
        num_vert_breakpoints = num_breakpoints[1];

        for(int i = 0; i < num_horz_breakpoints; i++) {//horizontal
         // Replaces a time that would make the log argument zero with 1, so the log becomes ln(1 +
         // bp_c) instead of an infinity.
         if((horz_time_values[i] + bp_c) == 0.0)
         	horz_time_values[i] = 1.0F;
          horz_values[i] = (float)(sf_i_mult*(b2_initial + multiplier*java.lang.Math.log(horz_time_values[i] + bp_c)));
        }//end for

        // The slot after the last breakpoint repeats the final value, so the table holds flat past
        // the end; the count is at least 1, as readTimeBreakpoints guarantees.
        if(num_horz_breakpoints < 64)
          horz_values[num_horz_breakpoints] = horz_values[num_horz_breakpoints - 1];

        for(int i = 0; i < num_vert_breakpoints; i++) {//vertical
         if((vert_time_values[i] + bp_c) == 0.0)
         	vert_time_values[i] = 1.0F;
         vert_values[i] = (float)(sd_i_mult*(b2_initial + multiplier*java.lang.Math.log(vert_time_values[i] + bp_c)));
       }//end for                                                                                                                                                                                                                                          

        if(num_vert_breakpoints < 64)
          vert_values[num_vert_breakpoints] = vert_values[num_vert_breakpoints - 1];

        pt("end bp curve()\r\n\r\n");
        
        return(0);
 }

   /**
    * Same shape as the back porch curve but with the front porch constants and fp_c as the time
    * offset. It does not reload the constants itself, so it relies on its caller having done so.
    */
   private int calculateFrontPorchCurve(float[] horz_values, float[] vert_values) {
        pt("\r\n\r\ncalculate front porch curve() check");
        float b2_initial = 0,
              multiplier = 0;
          
        float[] b2c = {0,0};
        calculateFrontPorchConst(b2c);
        b2_initial = b2c[0];
        multiplier = b2c[1];
        
        int[] num_breakpoints = {0,0};
        int num_horz_breakpoints=0, num_vert_breakpoints=0;
        float[] horz_time_values = new float[64];
        float[] vert_time_values = new float[64];

int status = readTimeBreakpoints(horz_time_values,
                vert_time_values,
                num_breakpoints);
                if(status != 0){
                	pt("error reading time breakpoints.");
		        return(status);
			}
                
                num_horz_breakpoints = num_breakpoints[0];
                num_vert_breakpoints = num_breakpoints[1];
		for(int i = 0; i < num_horz_breakpoints; i++) {//horizontal
		  // With the default fp_c of 0, a breakpoint at t = 0 becomes 1 and its log is 0, so the
		  // value is the multiplier times b2i alone.
		  if((horz_time_values[i] + fp_c) == 0) 
		  	horz_time_values[i] = 1.0F;
		  horz_values[i] = (float)(sf_i_mult*(b2_initial + multiplier*java.lang.Math.log
		  					(horz_time_values[i] + fp_c)));
		}//end for
		if(num_horz_breakpoints < 64)
		  horz_values[num_horz_breakpoints] = horz_values[num_horz_breakpoints - 1];

		for(int i = 0; i < num_vert_breakpoints; i++) {//vertical
		  if((vert_time_values[i] + fp_c) == 0) 
		  	vert_time_values[i] = 1.0F;
		  vert_values[i] = (float)(sd_i_mult*(b2_initial + multiplier*java.lang.Math.log
		  					(vert_time_values[i] + fp_c)));
		}//end for                                                                                                                                                                                                                                          

		if(num_vert_breakpoints < 64)
		  vert_values[num_vert_breakpoints] = vert_values[num_vert_breakpoints - 1];

		//The first value of each curve starts at zero.
		if(num_horz_breakpoints > 0) horz_values[0] = 0;
		if(num_vert_breakpoints > 0) vert_values[0] = 0;
                pt("end fpCurve()\r\n\r\n");
		return(0);
	}


	/**
	 * Returns 0 whatever readCalcConstants reports, so a failed reload leaves the previous or
	 * default constants in use while the callers' status checks pass.
	 */
	private int initRampcardInfo() {
		if(isInitRampcard)  { 
			pt("already init rampcard info");
			return(0);
		} 
	 	readCalcConstants();
	 	return(0);
	 	}

    //
    // Loads the unwind curve into ft table 2.
    //
    public int loadUnwindCurve() {
    pt("\r\n\r\nloadUnwindCurve()");
    // 128 slots hold 64 (time, value) pairs in the layout that accessUnwindDevices splits; unused
    // pairs stay zero.
    float[] horz_curve_values = new float[128];
    float[] vert_curve_values = new float[128];
    // The constants are reloaded here and again inside the calculation.
    initRampcardInfo();
    int status = calculateUnwindCurve(horz_curve_values,
                vert_curve_values);
    if(status != 0) {
    pt("status not OK, \r\n\r\n");
    	return(status);
    }
   // A failed write returns -1.
   if(!accessUnwindDevices(horz_curve_values, vert_curve_values, 2)) return(-1);
   pt("end loadUnwind\r\n\r\n");
   return(0);   
  }
  
  private int calculateUnwindCurve(float[] horz_curve_values
                                    ,float[] vert_curve_values) {
    pt("\r\n\r\n calculateUnwindCurve()");

    if(use_alt_unwind)
    	return( altCalculateUnwindCurve(horz_curve_values, vert_curve_values) );
    	    
    initRampcardInfo();
    
    float[] num_values = {0,0};
    // Type 0 selects the unwind reference devices; the horizontal and vertical readings become the
    // starting values of the two curves.
    int status = readCurrentCardOutput(0, num_values);
    float horz_value = num_values[0];
    float vert_value = num_values[1];
    
    if(status != 0) return(status);
      
    if((horz_value == 0) && (vert_value == 0))
        logitWarning("Zero unwind table needed.");
    
    // The length comes from the vertical unwind reference value. A NaN or negative length
    // returns -1.
    double local_unwind_length = calcUnwindLength(1);//b2
    if(Double.isNaN(local_unwind_length) || local_unwind_length < 0) return(-1);
	
    
    // Math.round of this constant is 12, so the Gaussian reaches one length, where its value is
    // 1/e of the start, after 12 steps.
    int num_dt_breakpoints = (int) Math.round(11.519078473722102);
    double time_interval = local_unwind_length / num_dt_breakpoints;
    // The step is scaled by 1000 and rounded; every pair uses the same step, so for L = 6 the step
    // is 0.5, stored as 500.
    float this_time = Math.round(time_interval * 1000);
    // The first pair is a step of 1 holding the starting value, so the curve starts at the current
    // output.
    horz_curve_values[0] = 1F;
    horz_curve_values[1] = horz_value;
    double time = time_interval;
    int index = 1;
    
         // Each later point is v·exp(−t²/L²). For L = 6, step 1 gives v·0.9931 and step 12 gives
         // v·0.368; after 32 steps (t = 16) about 0.0008·v remains.
         for(int val = 0; val < 32; val++) {//2nd half table
             horz_curve_values[2*index] = this_time;
             horz_curve_values[2*index+1] = (float) (horz_value*Math.exp(-1.0*time*time/
                 (local_unwind_length*local_unwind_length)));
             index++;
             time += time_interval;
         }

        // A closing pair at index 33 carries a time and a value slot that is still zero, so the
        // table ends at zero.
        horz_curve_values[2*index] = this_time;

        vert_curve_values[0] = 1.0F;
        vert_curve_values[1] = vert_value;
        time = time_interval;
        index = 1;
         
         pt("vert_value=" + vert_value + "\t time=" 
                 + "\t local_unwind_length=" + local_unwind_length);
        for(int val = 0; val < 32; val++) {
          vert_curve_values[2*index] = this_time;
          vert_curve_values[2*index+1] = (float) (vert_value*Math.exp(-1.0*time*time/
                (local_unwind_length*local_unwind_length)));
          pt("vert_curve[" + (2*index) + "]=" + vert_curve_values[2*index] + "\t [" + (2*index+1) + "]=" + vert_curve_values[2*index+1]);
          index++;
          time += time_interval;
        }
    vert_curve_values[2*index] = this_time;
    pt("end unwind curve\r\n\r\n");
                
    return(0);
  }

 /**
  * Falls back to the fixed unwind_length instead of deriving one from the readings, and writes 10
  * steps of the polynomial v(1 − t²/L²)², which reaches zero exactly at t = L.
  */
 private int altCalculateUnwindCurve(float[] horz_curve_values,
                                  float[] vert_curve_values) {
    pt("\r\n\r\naltCalculateUnwindCurve()");
    initRampcardInfo();
         
    float[] num_values = {0, 0};
    float horz_value;
    float vert_value;
    
    int status = readCurrentCardOutput(0, num_values);
    horz_value = num_values[0];
    vert_value = num_values[1];
    
    if(status != 0) return(status);
      
    if((horz_value == 0) && (vert_value == 0))
        logitWarning("Zero unwind table needed.");
    
    // The zero guard writes 1.0 back into the field, so later calls see 1.0 as well.
    if(unwind_length == 0) unwind_length = 1.0;
    double local_unwind_length = unwind_length;
    double time_interval = local_unwind_length / 10.0;
    float this_time = Math.round(time_interval * 1000);
    
    // The multipliers are chosen so that v + a·t² + b·t⁴ = v(1 − t²/L²)²: b = v/L⁴ and a = −2v/L².
    // For L = 6, t = 3 gives 0.5625·v.
    double horz_fourth_order_mult = horz_value
					/ (local_unwind_length*local_unwind_length
							*local_unwind_length*local_unwind_length);
	double horz_second_order_mult = -2.0*horz_fourth_order_mult
							*local_unwind_length*local_unwind_length;
							
    double vert_fourth_order_mult = vert_value
					/ (local_unwind_length*local_unwind_length
							*local_unwind_length*local_unwind_length);
	double vert_second_order_mult = -2.0*vert_fourth_order_mult
							*local_unwind_length*local_unwind_length;
    
    horz_curve_values[0] = 1.0F;
    horz_curve_values[1] = horz_value;
    
    double time = time_interval;
    int index = 1;
         
 for(int val = 0; val < 10; val++) {       
       horz_curve_values[2*index] = this_time;
       horz_curve_values[2*index+1] = (float) (horz_value
       									+ horz_second_order_mult * time * time
       									+ horz_fourth_order_mult * time * time * time * time);
       index++;
       time += time_interval;
     }
     
    // After 10 steps index is 11, so this time sits in slot 22 and its value slot 23 stays zero.
    horz_curve_values[2*index] = this_time;
    
    vert_curve_values[0] = 1.0F;
    vert_curve_values[1] = vert_value;
    time = time_interval;
    index = 1;
     
    for(int val = 0; val < 10; val++) {
       vert_curve_values[2*index] = this_time;
       vert_curve_values[2*index+1] = (float) (vert_value
       									+ vert_second_order_mult * time * time
       									+ vert_fourth_order_mult * time * time * time * time);
       index++;
       time += time_interval;
     }
     
    vert_curve_values[2*index] = this_time;
	pt("end alt unwind curve\r\n\r\n");            
    return(0);
  }


  
  /**
   * Verification and the write both use type 0 devices, and the curve goes to table 3 at h
   * ordinate offset 256.
   */
  public  int loadBackPorchCurve() {
      pt("\r\n\r\nload back porch curve()");
      // 64-slot arrays: one value per breakpoint plus the hold slot written by the calculation.
      float[] horz_curve_values = new float[64];
      float[] vert_curve_values = new float[64];
      
      int status = initRampcardInfo();
      if(status != 0) return(status);
      status = calculateBackPorchCurve(horz_curve_values,
                vert_curve_values);
      if(status != 0) return(status);

      pt("2.verify");
      status = verifyCardBreakpoints(0, 1);
      if(status != 1) return(status);

	status = accessTableDevices(horz_curve_values, vert_curve_values, 3);//back porch table
	pt("end bp curve\r\n\r\n");
	return(status); 
   }


   //
   // Calculates the back porch match curve: zero slots up to the match
   // start, followed by a quadratic rise to the back porch final value.
   //
   private int calculateBackPorchMatch(float[] horz_curve_values,
                                           float[] vert_curve_values) {
        // The target value is the back porch formula at time bp_c, which is the back porch curve's
        // own value at time zero, so the match ramp lands where that curve begins.
        pt("\r\n\r\ncalculateBpMatch");
        float b2_initial=0, multiplier=0;
        
        int  num_zero_slots = 0;
        int status = initRampcardInfo();
        if(status != 0) return(status);
				        
		float[] constance = {0, 0};
		calculateBackPorchConst(constance);
        b2_initial = constance[0];
        multiplier = constance[1];
                
        // Blocks on a one-shot DAQ read; if that read fails, the previous or initial 0 reading is
        // used.
        float time_of_event_44 = getTimeofEvent44();
        double final_time;
        // A zero offset is replaced by 1 here, so the log is ln 1 = 0 and the target value becomes
        // the multiplier times b2i.
        if(bp_c == 0) final_time = 1.0;
        else final_time = bp_c;
        float horz_final_value = (float)(sf_i_mult*(b2_initial + multiplier*java.lang.Math.log(final_time)));
        float vert_final_value = (float)(sd_i_mult*(b2_initial + multiplier*java.lang.Math.log(final_time)));
        pt("horz_final_value=" + horz_final_value + "\tvert_final_value=" + vert_final_value);
        
    	if(bp_match_length == 0) bp_match_length = 1;
        // The zero stretch runs until the ramp must begin, scaled by 1000; a ramp longer than the
        // event time clamps the delay to 0.
        double double_time = (time_of_event_44 - bp_match_length)*1000;
        if(double_time < 0) double_time = 0;            
        float zero_time = Math.round(double_time);

            
        // The delay is split into pairs of at most 32000 at value 0; 65000 becomes 32000, 32000
        // and 1000, which uses 3 slots.
        while(zero_time > 0) {
          float this_time;
          if(zero_time >= 32000) this_time = 32000;
          else this_time = zero_time;
          horz_curve_values[2*num_zero_slots] = this_time;
          horz_curve_values[2*num_zero_slots+1] = 0.0F;
          vert_curve_values[2*num_zero_slots] = this_time;
          vert_curve_values[2*num_zero_slots+1] = 0.0F;
             
          zero_time -= this_time;
          num_zero_slots++;
        }

		// With no delay a single (1, 0) pair is written, so the ramp always starts at index 1 or
		// later.
		if(num_zero_slots == 0) {
	 		horz_curve_values[0] = 1.0F;
	 		horz_curve_values[1] = 0.0F;
	 		vert_curve_values[0] = 1.0F;
			vert_curve_values[1] = 0.0F;
	 		num_zero_slots = 1;
	 		}

        double time_interval = bp_match_length / 10.0;
        float this_time = Math.round(time_interval * 1000);
        double length_squared = bp_match_length*bp_match_length;
        double time = time_interval;
        int index = num_zero_slots;

        
        // Each step gives (t²/L²)·final, a quadratic from near zero up to exactly the final value
        // at t = L after 10 steps.
        for(int val = 0; val < 10; val++) {
            horz_curve_values[2*index] = this_time;
            horz_curve_values[2*index+1] = (float) ((time*time
                         / length_squared)*horz_final_value);
            index++;
            time += time_interval;
         }
	time = time_interval;
        index = num_zero_slots;
        for(int val = 0; val < 10; val++) {
            vert_curve_values[2*index] = this_time;
            vert_curve_values[2*index+1] = (float) ((time*time /
                        length_squared)*vert_final_value);
            index++;
            time += time_interval;
          }

       pt("end bp match\r\n\r\n");       	
       return(0);
      }

      //
      // Reads T_BPSTRT once; the value arrives through setting().
      //
      private float getTimeofEvent44() {
      // Uses the same job pattern as readCurrentCardOutput, but for the single device T_BPSTRT.
      pt("\r\n\r\ngetTimeofEvent44");
        DaqUser user = DaqUser.get();
        DataEvent event = new OnceImmediateEvent();
        DataSource disposition = new DelegatingCallbackDisposition(this);
        DataSource source = new AcceleratorSource();
	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	AcceleratorDevice device = new AcceleratorDevice(T_BPSTRT,13,0);
	item.addDevice(device);

        DaqJobControl controls = new DaqJobControl();
        DaqJob readJob = new DaqJob(source, disposition, item, event, user, controls);
        try {
             readJob.start();
             // Waiting lets setting() store the reading before it is returned below.
             readJob.waitForCompletion();
             }
         catch (Exception ex) {
            ex.printStackTrace();
         }
        pt("end get time,t:bpstrt reading = " + t_bpstrtReading + "\r\n\r\n");		
        return((float)t_bpstrtReading);
	}
		
	/**
	 * This curve is an ft table with its own time steps, so it skips breakpoint verification and
	 * goes directly to table 4.
	 */
	public  int loadBackPorchMatchCurve() {
        pt("\r\n\r\n1.loadBpMatch()");
        float[] horz_curve_values = new float[128];
        float[] vert_curve_values = new float[128];

		pt("load back porch match curve");
                int status = initRampcardInfo();
                if(status != 0) return(status);
                status = calculateBackPorchMatch(horz_curve_values, vert_curve_values);
                if(status != 0) {
                	pt("error loading back porch match curves");        	
                	return(status);
                	}
                
                    //
                    //next step is to load the card.
                    //
                 status = accessBpMatchDevices(horz_curve_values, vert_curve_values, 4);
		pt("1.end load\r\n\r\n");                
		return(status);
		}

  /**
   * Each device mixes both tune terms. Horizontal (QF) is htune_to_qf·(fp_htune line) +
   * vtune_to_qf·(fp_vtune line), with both logs taken at t + fp_htune_const; vertical uses the qd
   * factors and fp_vtune_const.
   */
  private  int calcTuneFrontPorchCurve(float[] horz_curve_values,
                                    float[] vert_curve_values){
    pt("\r\n\r\n2.calcTuneFpCurve");
    float[] horz_time_values = new float[64];
    float[] vert_time_values = new float[64];
    
    int[] num_breakpoints = {0,0};
    int num_horz_breakpoints, num_vert_breakpoints;
                
    // This status is overwritten at once, so only the breakpoint read below can stop the
    // calculation.
    int status = initRampcardInfo();
    
    status = readTimeBreakpoints(horz_time_values,
                vert_time_values,
                num_breakpoints);
    if(status != 0) return(status);
                
    num_horz_breakpoints = num_breakpoints[0];
    num_vert_breakpoints = num_breakpoints[1];

    for(int val = 0; val < num_horz_breakpoints; val++) {
    	if((horz_time_values[val] + fp_htune_const) == 0.0)
    		horz_time_values[val] = 1.0F;
            horz_curve_values[val] =  (float) (htune_to_qf_current*(
                         fp_htune_intercept + fp_htune_slope*java.lang.Math.log(
                            horz_time_values[val] + fp_htune_const)) +
                         vtune_to_qf_current*(
                            fp_vtune_intercept + fp_vtune_slope*java.lang.Math.log(
                               horz_time_values[val] + fp_htune_const))); 
            }//end for
            
        if(num_horz_breakpoints < 64)
          horz_curve_values[num_horz_breakpoints] = horz_curve_values[num_horz_breakpoints - 1];

        //
        // Vertical tune terms.
        //
    for(int val = 0; val < num_vert_breakpoints; val++) {
    	if((vert_time_values[val] + fp_vtune_const) == 0.0)
    		vert_time_values[val] = 1.0F;
         vert_curve_values[val] = (float)(htune_to_qd_current*(
            fp_htune_intercept + fp_htune_slope*java.lang.Math.log(
            vert_time_values[val] + fp_vtune_const)) 
                  + vtune_to_qd_current*(fp_vtune_intercept + fp_vtune_slope*java.lang.Math.log(
                         vert_time_values[val] + fp_vtune_const)));
          }//end for
          
	  // The first value of each curve is forced to 0, so the table starts from zero whatever the
	  // log gives.
	  if(num_horz_breakpoints > 0) horz_curve_values[0] = 0;
	  if(num_vert_breakpoints > 0) vert_curve_values[0] = 0;          

	  if(num_vert_breakpoints < 64)
            vert_curve_values[num_vert_breakpoints] = vert_curve_values[num_vert_breakpoints - 1];                  
        pt("2.end calcfp curve\r\n\r\n");                                    
    return(0);
  }

  /**
   * Verifies with type 1, so a mismatch reloads breakpoints onto qfb2/qdb2, then writes table 1
   * through accessTuneTable.
   */
  public  int loadTuneFrontPorchCurve() {
  	pt("load tune front porch curve");
    float[] horz_curve_values = new float[64];
    float[] vert_curve_values = new float[64];
    
    initRampcardInfo();
    int status = calcTuneFrontPorchCurve(horz_curve_values, vert_curve_values);
    if(status != 0) {
    pt("error in calcTuneFrontPorchCurve()");
    	return(status);
    	}
    pt("3.verify");
    status = verifyCardBreakpoints(1, 1);
    if(status != 1) return(status);
    status = accessTuneTable(horz_curve_values, vert_curve_values, 1);//front porch table
    pt("end load fp curve()\r\n\r\n");
    return(status);
  }

  private  int altCalcTuneUnwindCurve(float[] horz_curve_values,
                                  float[] vert_curve_values) {
    pt("\r\n\r\naltCalcTuneUnwindCurve() begin");

	initRampcardInfo();
	float[] result = {0,0};
	int status = readCurrentCardOutput(1, result);
	if(status != 0) return(status);
						 
	float horz_value = result[0];
	float vert_value = result[1];
	// All 128 slots are cleared first, so the caller's arrays must hold at least 128 entries.
	for(int i=0; i<128; i++) {
	vert_curve_values[i] = 0;
	horz_curve_values[i] = 0;
	}
	if((horz_value == 0) && (vert_value == 0))
		logitWarning("Zero unwind table needed, both horz and vert values are 0.");
		
	// sb_tune_time is the fixed length; the zero guard writes 1.0 back into the field.
	if(sb_tune_time == 0) sb_tune_time = 1.0;
    double local_unwind_length = sb_tune_time;
    double time_interval = local_unwind_length / 10.0;
	float this_time = Math.round(time_interval * 1000);

	double horz_fourth_order_mult = horz_value
					/ (local_unwind_length*local_unwind_length
							*local_unwind_length*local_unwind_length);
	double horz_second_order_mult = -2.0*horz_fourth_order_mult
							*local_unwind_length*local_unwind_length;
							
    double vert_fourth_order_mult = vert_value
					/ (local_unwind_length*local_unwind_length
							*local_unwind_length*local_unwind_length);
	double vert_second_order_mult = -2.0*vert_fourth_order_mult
							*local_unwind_length*local_unwind_length;
    
    horz_curve_values[0] = 1.0F;
    horz_curve_values[1] = horz_value;
    
    double time = time_interval;
    int index = 1;
         
 	for(int val = 0; val < 10; val++) {       
       horz_curve_values[2*index] = this_time;
       horz_curve_values[2*index+1] = (float) (horz_value
       									+ horz_second_order_mult * time * time
       									+ horz_fourth_order_mult * time * time * time * time);
       index++;
       time += time_interval;
     }
     
    horz_curve_values[2*index] = this_time;
    
    vert_curve_values[0] = 1.0F;
    vert_curve_values[1] = vert_value;
    time = time_interval;
    index = 1;
     
    for(int val = 0; val < 10; val++) {
       vert_curve_values[2*index] = this_time;
       vert_curve_values[2*index+1] = (float) (vert_value
       									+ vert_second_order_mult * time * time
       									+ vert_fourth_order_mult * time * time * time * time);
       index++;
       time += time_interval;
     }
     
    vert_curve_values[2*index] = this_time;
                                             
    pt("end load fp curve()\r\n\r\n");
    return(0);
  }


  //
  // Reads the two reference devices for the given type; the values
  // arrive through setting().
  //
 private int readCurrentCardOutput(int type, float[] hvValues) {
	pt("\r\n\r\nreadCurrentCardOutput()");
 	double[] result = {0, 0};
    // Each type selects a device pair and the field array that setting() fills for that pair; any
    // other type, such as 0, selects the unwind reference.
    int[] device_indices;
	
    switch(type) {
    case 1: //tune reference
    		device_indices = TchromConstant.tune_reference_devices;
    		// Reading the field array itself lets the callback's writes show up here after the job
    		// completes.
    		result = tuneReferenceSetting;
    		pt("result is tune");
    		break;
    case 2: //coupling reference
    		device_indices = TchromConstant.coupling_reference_devices;
    		result = couplingReferenceSetting;
    		pt("result is coupling");
    		break;
    default: //unwind reference
    		device_indices = TchromConstant.reference_devices;
    		result = referenceSetting;
    		pt("result is default");
    		break;
    }

    DaqUser user = DaqUser.get();
    DataEvent event = new OnceImmediateEvent();
    DataSource source = new AcceleratorSource();
    DataSource disposition = new DelegatingCallbackDisposition(this);
           	        
           
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    // Both devices go into one item, so a single job reads the pair.
    AcceleratorDevice device1 = new AcceleratorDevice(device_indices[0],13,0,0);
    AcceleratorDevice device2 = new AcceleratorDevice(device_indices[1],13,0,0);
    item.addDevice(device1);
    item.addDevice(device2);
    DaqJobControl controls = new DaqJobControl();

    try {
         DaqJob job = new DaqJob(source, disposition, item, event, user, controls);
         job.start();
         job.waitForCompletion();
            
         pt("device[0] = " +  device1.getName()  + " di=" + device_indices[0]);
         pt("device[1] = " +  device2.getName()  + " di=" + device_indices[1]);
            
         // When both readings are 0 the method sleeps for one second but does not read again, so
         // the zeros are still returned.
         if((result[0] == 0) && (result[1] == 0)) {
         	pt("both setting are 0, sleep...");
			Thread.sleep(1000);
            }

         // A device whose read reports an error leaves its previous value in the field, and that
         // earlier value is returned.
         hvValues[0] = (float)result[0];
         hvValues[1] = (float)result[1];
    pt("end read output result[0]=" + result[0] + "\tresult[1]=" + result[1] + "\r\n\r\n");
        return(0); 
      }
      catch (Exception ex) {
         ex.printStackTrace();
      	 return(-1);
         }
   }
   
  /**
   * Reads the unwind reference (type 0) whatever curve is, so only the time constants differ
   * between curves. Computes L = sqrt((vert/sd_i_mult − c1)/c2); for example vert = −0.3 with the
   * defaults gives sqrt((0.3922 − 0.0606)/0.0682) ≈ 2.205.
   */
  private  double calcUnwindLength(int curve) {
  	pt("calcUnwindLength() " + curve);
  	initRampcardInfo();
  	
    float[] hvValue = {0,0};
	int status = readCurrentCardOutput(0, hvValue);
	// A failed read returns its status, -1, as the length; callers reject it through their
	// negative check.
	if(status != 0) return(status);

	float horz_value = hvValue[0];
	float vert_value = hvValue[1];
    	pt("horz_value=" + horz_value + "\tvert_value=" + vert_value);
    	
    double local_unwind_length;


    float time_const_1, time_const_2;

    switch(curve) {
    case 1: //B2_CURVE
                time_const_1 = (float)sb_b2_time_constant_1;
                time_const_2 = (float)sb_b2_time_constant_2;
                pt("b2_CURVE: ");
                break;
    case 2: //TUNE_CURVE
    		time_const_1 = (float)sb_tune_time_constant_1;
                time_const_2 = (float)sb_tune_time_constant_2;
                pt("tune_curve");                
                break;
    case 3: //COUPLING_CURVE
                time_const_1 = (float)sb_coupling_time_constant_1;
                time_const_2 = (float)sb_coupling_time_constant_2;
                pt("coupling_curve");
                break;
    default:
    		// An unknown curve yields this negative value, which the callers' negative check also
    		// rejects.
    		return(-2809.0);
    }
        pt("time_const_1=" + time_const_1 + "\ttime_const_2=" + time_const_2
        + "\tsd_i_mult=" + sd_i_mult);

           // The horizontal reading is not used; a radicand below zero gives NaN, which the
           // callers check for.
           local_unwind_length = java.lang.Math.sqrt((vert_value/sd_i_mult
                                  - time_const_1)/time_const_2);

pt("end calcUnwind length = " + local_unwind_length + "\r\n\r\n");        
	return(local_unwind_length);
   }

  /**
   * Same Gaussian table as the B2 unwind, but it starts from the tune reference readings and takes
   * its length from curve 2.
   */
  private  int calculateTuneUnwindCurve(float[] horz_curve_values, float[] vert_curve_values) {
      float horz_value = 0,
            vert_value = 0;
            
      pt("\r\n\r\ncalculateTuneUnwindCurver()");
      if(use_alt_unwind)
      	return( altCalcTuneUnwindCurve(horz_curve_values,
                                    vert_curve_values));
                                    	    
        initRampcardInfo();
      
        float[] hvValues = {0, 0};
	int status = readCurrentCardOutput(1, hvValues);
	if(status != 0) return(status);
				   
	horz_value = hvValues[0];
	vert_value = hvValues[1];
                  
	if((horz_value == 0) && (vert_value == 0))
		logitWarning("Zero unwind table needed");

	double local_unwind_length = calcUnwindLength(2);
	if(Double.isNaN(local_unwind_length) || local_unwind_length < 0) return(-1);
		
	int num_dt_breakpoints = (int) Math.round(11.519078473722102);
	double time_interval = local_unwind_length / num_dt_breakpoints;
	float this_time = Math.round(time_interval * 1000);
	horz_curve_values[0] = 1.0F;
	horz_curve_values[1] = horz_value;
	double time = time_interval;
	int index = 1;
    
	for(int val = 0; val < 32; val++) {
            horz_curve_values[2*index] = this_time;
            horz_curve_values[2*index+1] = (float) 
                            (horz_value*Math.exp(-1.0*time*time /
                            (local_unwind_length*local_unwind_length)));
            index++;
            time += time_interval;
         }
    
	horz_curve_values[2*index] = this_time;

	vert_curve_values[0] = 1.0F;
	vert_curve_values[1] = vert_value;
	time = time_interval;
	index = 1;
	for(int val = 0; val < 32; val++) {
            vert_curve_values[2*index] = this_time;
            vert_curve_values[2*index+1] = (float) (vert_value*Math.exp(-1.0*time*time /
                            (local_unwind_length*local_unwind_length)));
            index++;
            time += time_interval;
         }
                 
        vert_curve_values[2*index] = this_time;
        
	pt("end calculate\r\n\r\n");
	return(0);      
   }

    /**
     * Writes the 128-slot result to ft table 2 of qfb2/qdb2.
     */
    public int loadTuneUnwindCurve() {
    	pt("\r\n\r\nloadTuneUnwindCurve()");
        float[] horz_curve_values = new float[128];
        float[] vert_curve_values = new float[128];
        
        initRampcardInfo();        
        int status = calculateTuneUnwindCurve(horz_curve_values, vert_curve_values);
        if(status != 0) return(status);

	// A failed write returns -1.
	if(!accessTuneUnwind(horz_curve_values, vert_curve_values, 2)) return(-1);
	pt("end load\r\n\r\n");
        return(0);
       }

    /**
     * Verifies with type 2, so a mismatch reloads the breakpoints onto sqb2/sq0b before table 1 is
     * written.
     */
    public int loadCouplingFpCurve() {
            pt("\r\n\r\nloadCouplingfpCurve() test");
        float[] sq_curve_values = new float[64];
        float[] sq0_curve_values = new float[64];
        
        pt("loading coupling unwind curve.");
        int status = calcCouplingFpCurve(sq_curve_values, sq0_curve_values);
        if(status != 0) {
        pt("error, unfinished loadCouplingFpCurve()");
                return(status); }
                
         status = verifyCardBreakpoints(2, 1);
         if(status != 1) return(status);
        
         // The write status is returned.
         status = accessCouplingTable(sq_curve_values, sq0_curve_values, 1);//front porch table
                
        pt("end loadcoupling\r\n\r\n");
         return(status);
        }

     /**
      * Mixes both coupling terms on each device. With the defaults the cross factors are 0, so SQ
      * depends only on the ksq line; for t = 100 that gives 9.47·(0.025 − 0.0061·ln 100) ≈
      * −0.0293.
      */
     private int calcCouplingFpCurve(float[] sq_curve_values,
                                     float[] sq0_curve_values) {
                pt("new calcCouplingFpCurve() test");
                float[] sq_time_values = new float[64];
                float[] sq0_time_values = new float[64];
                int[] num_breakpoints = {0,0};
                int status=0;

                status = initRampcardInfo();
                status = readTimeBreakpoints(sq_time_values, sq0_time_values, num_breakpoints);
                if(status != 0) {
                pt("error readTimeBreakpoints()");
                	return(status);
                	}
                for(int val = 0; val < num_breakpoints[0]; val++) {
                	if((sq_time_values[val] + fp_ksq_const) == 0.0)
                		sq_time_values[val] = 1.0F;
                  sq_curve_values[val] = (float) (ksq_to_sq_current*
                                         (fp_ksq_intercept + fp_ksq_slope*java.lang.Math.log(
                                          sq_time_values[val] + fp_ksq_const)) +
                                          ksq0_to_sq_current*(fp_ksq0_intercept + fp_ksq0_slope*java.lang.Math.log(
                                          sq_time_values[val] + fp_ksq_const)));
					}//end for

                if(num_breakpoints[0] < 64)
                  sq_curve_values[num_breakpoints[0]] = sq_curve_values[num_breakpoints[0] - 1];

                //
                // Vertical coupling terms.
                //
              for(int val = 0; val < num_breakpoints[1]; val++) {
                	if(( sq0_time_values[val] + fp_ksq0_const) == 0.0)
                		 sq0_time_values[val] = 1.0F;
                  sq0_curve_values[val] = (float)(ksq_to_sq0_current*(fp_ksq_intercept
                  					+ fp_ksq_slope*java.lang.Math.log(
                                        sq0_time_values[val] + fp_ksq0_const)) + 
                                     ksq0_to_sq0_current*(fp_ksq0_intercept+fp_ksq0_slope
                                     *java.lang.Math.log(
                                     sq0_time_values[val] + fp_ksq0_const)));
                  }//end for

		// The first values are zeroed after the computation, as in the other front porch curves.
		if(num_breakpoints[0] > 0) sq_curve_values[0] = 0;
		if(num_breakpoints[1] > 0) sq0_curve_values[0] = 0;

                if(num_breakpoints[1] < 64)
                  sq0_curve_values[num_breakpoints[1]] = sq0_curve_values[num_breakpoints[1] - 1];
		  return(0);
      }//end calcCouplingFpCurve

      //
      // Just like the unwind length for the normal tune case, use a
      // 32 point table.  (The alt algorithm uses only a few points.)
      //
      private  int calcCouplingUnwindCurve(float[] sq_curve_values, float[] sq0_curve_values) {
          float sq_value, sq0_value;
		pt("\r\n\r\ncalcCouplingUnwindCurve() test");
		if(use_alt_unwind)
			return(altCalcCouplingUnwindCurve(sq_curve_values, sq0_curve_values));

			initRampcardInfo();
	         
	        float[] result = {0,0};
	        // A failed read returns its status.
	        int status = readCurrentCardOutput(2, result);
	        if(status != 0) return(status);
	          
		sq_value = result[0];
		sq0_value = result[1];
      
	        if((sq_value == 0) && (sq0_value == 0))
	          logitWarning("Zero unwind table needed.");
		pt("sq_value = " + sq_value + " sq0_value = " + sq0_value);
		double local_unwind_length;

		local_unwind_length = calcUnwindLength(3);
		// A NaN length triggers one retry, which performs a fresh reference read; a second NaN
		// returns -1.
		if(Double.isNaN(local_unwind_length)) {
			pt("1.line1266,local_unwind_length isNaN");
			local_unwind_length = calcUnwindLength(3);
			if(Double.isNaN(local_unwind_length)) {
			pt("2.line1266,local_unwind_length isNaN,return -1");
			return(-1);
			}
		}
		if(local_unwind_length < 0) return(-1);
		int num_dt_breakpoints = (int) Math.round(11.519078473722102);
		double time_interval = local_unwind_length / num_dt_breakpoints;
		float this_time = Math.round(time_interval * 1000);
	 
	          sq_curve_values[0] = 1.0F;
	          sq_curve_values[1] = sq_value;
	          double time = time_interval;
	          int index = 1;
		  
		 for(int val = 0; val < 32; val++) {
	            sq_curve_values[2*index] = this_time;
	            sq_curve_values[2*index+1] = (float) (sq_value*Math.exp(-1.0*time*time /
	                         (local_unwind_length*local_unwind_length)));
	            index++;
	            time += time_interval;
	         }//end for
	         
	       sq_curve_values[2*index] = this_time;
	       sq0_curve_values[0] = 1.0F;
	       sq0_curve_values[1] = sq0_value;
	       time = time_interval;
	       index = 1;
	       for(int val = 0; val < 32; val++) {
	                  sq0_curve_values[2*index] = this_time;
	                  sq0_curve_values[2*index+1] = (float)
	                           (sq0_value*Math.exp(-1.0*time*time /
	                             (local_unwind_length*local_unwind_length)));
	                  index++;
	                  time += time_interval;
	             }// end for
	          sq0_curve_values[2*index] = this_time;                         
	pt("end calcCouplingUnwindCurve\r\n\r\n");
	        return(0);
     }

     //
     // Alternative coupling unwind algorithm.
     //
     private int altCalcCouplingUnwindCurve(float[] sq_curve_values, float[] sq0_curve_values) {
     	pt("\r\n\r\naltCalcCouplingtUnwindCurve()");
     	initRampcardInfo();
     
          float[] result = {0,0};
          float sq_value;
          float sq0_value;
          
          // A failed read returns its status.
          int status = readCurrentCardOutput(2, result);
          if(status != 0) return(status);

	sq_value = result[0];
	sq0_value = result[1];

		if((sq_value == 0) && (sq0_value == 0))
			logitWarning("Zero unwind table needed");
	    // sb_coupling_time is the fixed length; the zero guard writes 1.0 back into the field.
	    if(sb_coupling_time == 0) sb_coupling_time = 1.0;
	    double local_unwind_length = sb_coupling_time;
	    
	    double time_interval = local_unwind_length / 10.0;
	    float this_time = Math.round(time_interval * 1000);

	    double sq_fourth_order_mult = sq_value
	    				/ (local_unwind_length*local_unwind_length
	    						*local_unwind_length*local_unwind_length);
	    double sq_second_order_mult = -2.0*sq_fourth_order_mult
	    						*local_unwind_length*local_unwind_length;

	    double sq0_fourth_order_mult = sq0_value
	    				/ (local_unwind_length*local_unwind_length
	    						*local_unwind_length*local_unwind_length);
	    double sq0_second_order_mult = -2.0*sq0_fourth_order_mult
	    						*local_unwind_length*local_unwind_length;
	    
	    sq_curve_values[0] = 1.0F;
	    sq_curve_values[1] = sq_value;
	    
	    double time = time_interval;
	    int index = 1;
	         
	 	for(int val = 0; val < 10; val++) {       
	       sq_curve_values[2*index] = this_time;
	       sq_curve_values[2*index+1] = (float) (sq_value
	       									+ sq_second_order_mult * time * time
	       									+ sq_fourth_order_mult * time * time * time * time);
	       index++;
	       time += time_interval;
	     }
	     
	    sq_curve_values[2*index] = this_time;
	    
	    sq0_curve_values[0] = 1.0F;
	    sq0_curve_values[1] = sq0_value;
	    time = time_interval;
	    index = 1;
	     
	    for(int val = 0; val < 10; val++) {
	       sq0_curve_values[2*index] = this_time;
	       sq0_curve_values[2*index+1] = (float) (sq0_value
	       									+ sq0_second_order_mult * time * time
	       									+ sq0_fourth_order_mult * time * time * time * time);
	       index++;
	       time += time_interval;
	     }
	     
	    sq0_curve_values[2*index] = this_time;
	    pt("end altCalccoupling\r\n\r\n");
	    return(0);
     }
     
     
    public int loadCouplingUnwindCurve() {
    	pt("\r\n\r\nloadCouplingUnwindCurve()");
        float[] sq_curve_values = new float[128];
        float[] sq0_curve_values   = new float[128];
        pt("load coupling unwind curve");
        initRampcardInfo();
        
        //set all zero first
	for(int i=0; i< sq_curve_values.length; i++) {
		sq0_curve_values[i] = 0;
        	sq_curve_values[i] = 0;
        	}
        	
	// The status from the calculation, including a failed reference read, passes straight to the
	// caller.
	int status = calcCouplingUnwindCurve(sq_curve_values, sq0_curve_values);
	if(status != 0) return(status);

	// A failed write returns -1.
	if(!accessCouplingUnwind(sq_curve_values, sq0_curve_values, 2)) return(-1);//unwind table
	pt("end load\r\n\r\n");
	return(0);
        }

	/**
	 * Only versions 1 and 2 are accepted. When isDebug is set, the new version is also written to
	 * the device that the version monitor watches, so the monitor's next reading matches and does
	 * not trigger another reload.
	 */
	public int setConstantVersion(int version) {
		pt("\r\n\r\nsetConstantVersion() new version=" + version);
		// An invalid version returns OAFC_INVOFF and leaves parameter_version and the constants
		// unchanged.
		if(version != 1 && version != 2)
			return AcnetErrors.OAFC_INVOFF;//invalid constant version
		parameter_version = version;
		if(isDebug) {
			try {
				OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData) 
					repository.getClientData(193273, 13);
				client.putScaled(parameter_version);
			} catch(Exception ex) {ex.printStackTrace();}
		}
		
		// Returns the reload status; on failure parameter_version has already changed even though
		// the constants may not have.
		int status = readCalcConstants();
		pt("end setConstant " + parameter_version + " " + new Date());
		return(status);		
	}
	
	//
	//Reads the calculation constants for parameter_version from the database.
	//
	public int readCalcConstants() {
		pt("\r\n\r\nread calc constatnts from database, parameter_version = " + parameter_version);
		String sql;
		try {
			// Only the first row for the version is read; the constants are assigned one at a
			// time, so an exception partway through leaves the earlier ones updated and the later
			// ones unchanged.
			sql = "select * from appdb.constowner.tchrom_constants where parameter_version = " + parameter_version;
			CachedResultSet rs = ADBS.executeQuery(sql);
			rs.next();
			
			parameter_version = rs.getInt("parameter_version");
			sf_i_mult = rs.getDouble("b2_to_sf_current");
   			sd_i_mult = rs.getDouble("b2_to_sd_current");
   			bp_b2i_c1 = rs.getDouble("bp_b2i_slope");
   			bp_m_c1 = rs.getDouble("bp_b2m_intercept");
   			bp_m_c2 = rs.getDouble("bp_b2m_slope");
   			bp_c = rs.getDouble("bp_b2c_const");   			
  			fp_b2i_intercept = rs.getDouble("fp_b2i_intercept");
   			fp_b2i_c1 = rs.getDouble("fp_b2i_bpslope");
   			fp_b2i_c2 = rs.getDouble("fp_b2i_ftslope_1");
   			fp_b2i_c3 = rs.getDouble("fp_b2i_ftslope_2");
   			fp_m_c1 = rs.getDouble("fp_b2m_intercept");
   			fp_m_c2 = rs.getDouble("fp_b2m_slope");
   			fp_c = rs.getDouble("fp_b2m_constant");
   			sb_b2_time_constant_1 = rs.getDouble("sb_b2_time_constant_1");
   			sb_b2_time_constant_2 = rs.getDouble("sb_b2_time_constant_2");
   			unwind_length = rs.getDouble("sb_b2_time");   
   			bp_match_length = rs.getDouble("decel_b2_time");
   			htune_to_qf_current = rs.getDouble("htune_to_qf_current");
   			vtune_to_qf_current = rs.getDouble("vtune_to_qf_current");
   			htune_to_qd_current = rs.getDouble("htune_to_qd_current");
   			vtune_to_qd_current = rs.getDouble("vtune_to_qd_current");
   			fp_htune_intercept = rs.getDouble("fp_htune_intercept");
   			fp_htune_slope = rs.getDouble("fp_htune_slope");
   			fp_htune_const = rs.getDouble("fp_htune_const");
   			fp_vtune_intercept = rs.getDouble("fp_vtune_intercept");
   			fp_vtune_slope = rs.getDouble("fp_vtune_slope");
   			fp_vtune_const = rs.getDouble("fp_vtune_const");
   			sb_tune_time_constant_1 = rs.getDouble("sb_tune_time_constant_1");
   			sb_tune_time_constant_2 = rs.getDouble("sb_tune_time_constant_2");
   			sb_tune_time = rs.getDouble("sb_tune_time");
   			ksq_to_sq_current = rs.getDouble("ksq_to_sq_current");
   			ksq0_to_sq_current = rs.getDouble("ksq0_to_sq_current");
   			ksq_to_sq0_current = rs.getDouble("ksq_to_sq0_current");
   			ksq0_to_sq0_current = rs.getDouble("ksq0_to_sq0_current");
   			fp_ksq_intercept = rs.getDouble("fp_ksq_intercept");
   			fp_ksq_slope = rs.getDouble("fp_ksq_slope");
   			fp_ksq_const = rs.getDouble("fp_ksq_const");
   			fp_ksq0_intercept = rs.getDouble("fp_ksq0_intercept");
   			fp_ksq0_slope = rs.getDouble("fp_ksq0_slope");
   			fp_ksq0_const = rs.getDouble("fp_ksq0_const");
   			sb_coupling_time_constant_1 = rs.getDouble("sb_coupling_time_constant_1");
   			sb_coupling_time_constant_2 = rs.getDouble("sb_coupling_time_constant_2");
   			sb_coupling_time  = rs.getDouble("sb_coupling_time");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			pt("return -1\r\n\r\n");
			return -1;
			}
		return 0;	
	}
	 
	
	/**
	 * The flag is set only after the constants reload succeeds, so a failed reload leaves the
	 * algorithm unchanged.
	 */
	public int useAltUnwindAlgorithm() {
		pt("\r\n\r\nuseAltUnwindAlgorithm()");
		int status = readCalcConstants();
		if(status != 0) return(status);
		use_alt_unwind = true;
		pt("end use\r\n\r\n");		
		return(0);
	}

	public boolean getUnwindAlgorithm() {
		pt("getUnwindAlgorithm " + use_alt_unwind);
		return use_alt_unwind;
	}
	
	/**
	 * Like useAltUnwindAlgorithm, it returns the reload error without touching the flag.
	 */
	public int useNormalUnwindAlgorithm() {
		pt("useNormalUnwindAlgorithm()");	
		int status = readCalcConstants();
		if(status != 0) return(status);
		use_alt_unwind = false;
		return(0);

	}

  	/**
  	 * Splits the flat array into pairs, [2i] as the time truncated to int and [2i+1] as the value
  	 * unscaled by ReadSetScaling for each coupling unwind device; 128 floats become 64 pairs. A
  	 * scaling or write exception returns false.
  	 */
  	private  boolean accessCouplingUnwind(float[] horz_curve_values,
                                           float[] vert_curve_values,
                                           int tableNumber) {

            pt("\r\n\r\n4.accessCouplingUnwind() ,load table, table# = " 
            + tableNumber + " length=" + vert_curve_values.length);
            int[][] horz_values = new int[horz_curve_values.length/2][2];
            int[][] vert_values = new int[vert_curve_values.length/2][2]; 
            try{
           	final ReadSetScaling scaling = new ReadSetScaling(TchromConstant.coupling_unwind_devices[0], 13);
            for(int i=0; i<horz_values.length; i++)	{
            	horz_values[i][0] = (int) horz_curve_values[2*i];
            	horz_values[i][1] = scaling.unscale(new Double(horz_curve_values[2*i+1]));
            }
       
            final ReadSetScaling scaling2 = new ReadSetScaling(TchromConstant.coupling_unwind_devices[1], 13);
            for(int i=0; i<vert_values.length; i++) {
            	vert_values[i][0]= (int) vert_curve_values[2*i];
            	vert_values[i][1] = scaling2.unscale(new Double(vert_curve_values[2*i+1]));
            }//end for
                
                pt("4.begin to set c_sqb2t andc_sq0b2t ft table, reverse order");
                // The horizontal write comes first, so if the vertical write throws, sqb2 already
                // holds the new table.
                c_sqb2Device.setFtTable(tableNumber, horz_values); 
                c_sq0bDevice.setFtTable(tableNumber, vert_values);
                pt("4.end accesscoupling()\r\n\r\n");
                return(true);
                } catch (Exception ex){
                  ex.printStackTrace();
                  pt("4.return false\r\n\r\n");
                  return(false);
                  }
    }
    	


  //
  //Loads the tune unwind curves into the given ft table.
  //
  private  boolean accessTuneUnwind(float[] horz_curve_values,
                                           float[] vert_curve_values,
                                           int tableNumber) {

	// Same pair conversion as the coupling unwind, but scaled with the tune unwind devices and
	// written to qfb2/qdb2.
	pt("\r\n\r\n3.accessTuneUnwind(),load table# = " + tableNumber 
			+ " length = " + horz_curve_values.length);
	int[][] horz_values = new int[horz_curve_values.length/2][2];
	int[][] vert_values = new int[vert_curve_values.length/2][2]; 
	try{
        final ReadSetScaling scaling = new ReadSetScaling(TchromConstant.tune_unwind_devices[0], 13);
            for(int i=0; i<horz_values.length; i++) {
            	horz_values[i][0] = (int) horz_curve_values[2*i];
            	horz_values[i][1] = scaling.unscale(new Double(horz_curve_values[2*i+1]));
            }

	final ReadSetScaling scaling2 = new ReadSetScaling(TchromConstant.tune_unwind_devices[1], 13);
            for(int i=0; i<vert_values.length; i++) {
            	vert_values[i][0]= (int) vert_curve_values[2*i];
                vert_values[i][1] = scaling2.unscale(new Double(vert_curve_values[2*i+1]));
	      }

            pt("begin to set c_qfb2t and c_qdb2t device ft table");
            c_qfb2Device.setFtTable(tableNumber, horz_values);
            c_qdb2Device.setFtTable(tableNumber, vert_values);            
          	pt("3.access succeed\r\n\r\n");
              return true;
	    }//end try block 
	    catch (Exception ex) {
             ex.printStackTrace();
             pt("3.access fail,return false\r\n\r\n");
             return false;
             }
	 }

	 //
	 //Writes the breakpoint abscissas to the horizontal and vertical devices.
	 //
	 private boolean accessCardBreakpoints(float[] horz_breakpoint_values, RampDevice horz_device,
	                                         float[] vert_breakpoint_values, RampDevice vert_device) {
         // Casts each time to short, which holds values up to 32767, the end marker. The loop
         // takes its length from the horizontal array, so the vertical array must be at least as
         // long.
         pt("\r\n\r\naccessCardBreakpoints() length = " + horz_breakpoint_values.length);
	 	int i;
		short[] horz_values = new short[horz_breakpoint_values.length];
            	short[] vert_values = new short[vert_breakpoint_values.length];
	
                for(i = 0; i < horz_breakpoint_values.length; i++) {
                	horz_values[i] = (short) horz_breakpoint_values[i];
                	vert_values[i] = (short) vert_breakpoint_values[i];
                    pt("h[" + i + "] = " + horz_values[i] + "\tv[] = " + vert_values[i]);
                  }

         try{
            	 pt("set h abscissa, y devices ");
            	 // Horizontal is written first, so a vertical failure leaves the two devices
            	 // holding different breakpoints.
            	 horz_device.setHAbscissa(horz_values);
                 vert_device.setHAbscissa(vert_values);
         }catch (Exception ex) {
         	ex.printStackTrace();
         	return(false);
         }

	pt("end access card breakpoints\r\n\r\n");
       return(true);

    	}

    //
    //Loads the unwind table into c_sfb2 and c_sdb2.
    //
    private boolean accessUnwindDevices(float[] horz_curve_values, float[] vert_curve_values,
					int tableNumber) {
		// Same pair conversion as the other unwind writers, scaled with the unwind devices and
		// written to c_sfb2/c_sdb2.
		pt("10.begin to set c_sfb2t and c_sdb2t ft table");
	            
		int[][] horz_values = new int[horz_curve_values.length/2][2];
		int[][] vert_values = new int[vert_curve_values.length/2][2];
		
	try {
		final ReadSetScaling scaling = new ReadSetScaling(TchromConstant.unwind_devices[0], 13);
	                
		for(int i=0; i<horz_values.length; i++){
	        	horz_values[i][0] = (int)horz_curve_values[2*i];
	            	horz_values[i][1] = scaling.unscale(new Double(horz_curve_values[2*i+1]));
	            }
	                
	    final ReadSetScaling scaling2 = new ReadSetScaling(TchromConstant.unwind_devices[1], 13);
	        for(int i=0; i<vert_values.length; i++) {
	        	vert_values[i][0] = (int)vert_curve_values[2*i];
		            vert_values[i][1] = scaling2.unscale(new Double(vert_curve_values[2*i+1]));
		            pt("unwind c_sdb2[" + i + "][0] = " + vert_curve_values[2*i] + " \t [1] = "
		            		+ vert_curve_values[2*i+1]);
		    
	            }

            	c_sfb2Device.setFtTable(tableNumber, horz_values);
            	c_sdb2Device.setFtTable(tableNumber, vert_values);
            	
            } catch (Exception ex) {
                       ex.printStackTrace();
                       pt("return false unwind device");                       
                      return false;
         }                                 
          pt("access true unwind device");
          return(true);
   }

    //
    //Writes the front porch (table 1) and back porch (table 3) curves
    //as h ordinates of c_sfb2 and c_sdb2.
    //
    private  int accessTableDevices(float[] horz_curve_values,
                                    float[] vert_curve_values,
                                    int tableNumber) {
	// The offset is (tableNumber − 1)·2·64, so table 1 starts at 0 and table 3 at 256. The values
	// are written as plain doubles, with no ReadSetScaling.
	pt("\r\n\r\n accessTableDevice() table#=" + tableNumber + " length = " + horz_curve_values.length);

	if(isDebug)
		pt("begin to set table device c_sfb2h and c_sdb2h, h ordinate, fake data for s_465h ");
        double horz_values[] = new double[horz_curve_values.length];
        double vert_values[] = new double[vert_curve_values.length];
        for(int i=0; i<horz_curve_values.length; i++) {
        	horz_values[i] = horz_curve_values[i];
        	if(isDebug)
        		horz_values[i] *= 0.1; //scaled down for the debug device
        	
        	vert_values[i] = vert_curve_values[i];    
            pt("h[" + i + "] = " + horz_values[i] + "\t c_sdb2: v[] = " + vert_values[i]);
        }
        
        	try {c_sfb2Device.setHOrdinate(horz_values, 2, ((tableNumber-1)*2)*64);
                  c_sdb2Device.setHOrdinate(vert_values, 2, ((tableNumber-1)*2)*64);
                  pt("end OK table device\r\n\r\n");
                  return 0; 
          }catch (Exception ex) {
                   ex.printStackTrace();
                   pt("end -1 table deviec\r\n\r\n");
                   return -1;
                   }  
   
    }

       
  /**
   * Converts the match curve to pairs scaled with the bp_match devices and writes the ft table
   * chosen by the caller, table 4. It returns 0 or -1 rather than a boolean.
   */
  private int accessBpMatchDevices(float[] horz_curve_values,
                                  float[] vert_curve_values,
                                  int tableNumber) {
                
      pt("accessBpMatchDevice(), load table#=" + tableNumber + " h[].len=" + horz_curve_values.length
      	+ " v[].len=" + vert_curve_values.length);
      pt("to set c_sfb2t and c_sdb2t ft table");    	
      int[][] horz_values = new int[horz_curve_values.length/2][2];
      int[][] vert_values = new int[vert_curve_values.length/2][2];
        try {
            final ReadSetScaling scaling = new ReadSetScaling(TchromConstant.bp_match_devices[0], 13);
            for(int i=0; i<horz_values.length; i++) {
            	horz_values[i][0] = (int)horz_curve_values[2*i];
                horz_values[i][1] = scaling.unscale(new Double(horz_curve_values[2*i+1])); 
            }

            final ReadSetScaling scaling2 = new ReadSetScaling(TchromConstant.bp_match_devices[1], 13);
            for(int i=0; i<vert_values.length; i++){
            	vert_values[i][0] = (int)vert_curve_values[2*i];
                vert_values[i][1] = scaling2.unscale(new Double(vert_curve_values[2*i+1]));
                pt("c_sdb2[" + i + "][0] = " + vert_curve_values[2*i] + " \t [1] = " + vert_curve_values[2*i+1]);

            }
            
            c_sfb2Device.setFtTable(tableNumber, horz_values);
            c_sdb2Device.setFtTable(tableNumber, vert_values);
                
                pt("end OK accessBpMatchDevice()");
                        return(0);
                }
                catch (Exception ex) {
                        ex.printStackTrace();
                        pt("end -1 accessBpMatchDevice()");                          
                        return(-1);
                }
        }


  /**
   * Writes the coupling front porch values unscaled as h ordinates of sqb2/sq0b; table 1 gives
   * offset 0.
   */
  private int accessCouplingTable(float[] horz_curve_values,
                                    float[] vert_curve_values,
                                    int tableNumber) {
	pt("\r\n\r\naccessCouplingTable(), unclear load table =" + tableNumber +
						" lenth = " + horz_curve_values.length);
        pt("begin set c_sqb2h and c_sq0b2h H ordinate, test");
        try{
            double horz_values[] = new double[horz_curve_values.length];
            double vert_values[] = new double[vert_curve_values.length];
            for(int i=0; i<horz_values.length; i++) {
            	horz_values[i] = horz_curve_values[i];
            	vert_values[i] = vert_curve_values[i];
            }
                        
            c_sqb2Device.setHOrdinate(horz_values, 2, ((tableNumber-1)*2)*64);
            c_sq0bDevice.setHOrdinate(vert_values, 2, ((tableNumber-1)*2)*64);
                
                pt("end OK coupling table\r\n\r\n");
                        
                return(0);
                }
                        catch (Exception ex) {
                        ex.printStackTrace();
                        pt("end -1 coupling table\r\n\r\n");
                        return(-1);
                }
}

  /**
   * Writes the tune front porch values unscaled as h ordinates of qfb2/qdb2, at the same offset
   * rule as the other table writers.
   */
  private int accessTuneTable(float[] horz_curve_values,
                                float[] vert_curve_values,
                                int tableNumber) {
        pt("\r\n\r\n pass, accessTuneTable() length = " + horz_curve_values.length);
        pt("begin to set c_qfb2h and c_qdb2h devices h ordinate");
        double horz_values[] = new double[horz_curve_values.length];
        double vert_values[] = new double[vert_curve_values.length];
        for(int i=0; i<horz_values.length; i++){
        	horz_values[i] = horz_curve_values[i];
        	vert_values[i] = vert_curve_values[i];
        }
        try{ 
            c_qfb2Device.setHOrdinate(horz_values, 2, ((tableNumber-1)*2)*64);
            c_qdb2Device.setHOrdinate(vert_values, 2, ((tableNumber-1)*2)*64);
            pt("return OK tune table\r\n\r\n");
            return(0);
         } catch (Exception ex) {
                ex.printStackTrace();
                pt("return -1 tune table \r\n\r\n");
                return(-1);
         } 
	}
            
        //
        // Receives the readings requested by the DAQ jobs above.
        //
	@Override
	public void setting(WhatDaq device, int element, int error, java.util.Date timestamp,
					CollectionContext context,double setting) {
                // An errored reading is dropped, so the target field keeps its previous value for
                // the waiting reader.
                if(error != 0) {
                        pt("error read setting " + device.getDeviceName());
                        return;
                }//end if

        	int di = device.getDeviceIndex();
        	
                if( (di != 193273) && isDebug) {
                pt("setting:: device=" + device.getDeviceName() + " di=" + di + " setting="+ setting);
         	}       

          	// Dispatch is by device index, and each match returns at once, so an index appears in
          	// at most one field.
          	if(di == T_BPSTRT) {	
          		t_bpstrtReading = setting;		
       	        pt("t_bpstrt setting = " + t_bpstrtReading);
          		return;}
          	if(di == TchromConstant.tune_reference_devices[0]) {
          		tuneReferenceSetting[0] = setting;
          		return;}
          	if(di == TchromConstant.tune_reference_devices[1]) {
          		tuneReferenceSetting[1] = setting;
          		return;}	          		
          	if(di == TchromConstant.coupling_reference_devices[0]) {
          		couplingReferenceSetting[0] = setting;
          		pt("couplingReferenceSetting[0] = " + couplingReferenceSetting[0]);
          		return;}
          	if(di == TchromConstant.coupling_reference_devices[1]) {
          		couplingReferenceSetting[1] = setting; 
          		pt("couplingReferenceSetting[1] = " + couplingReferenceSetting[1]);
          		return;}

          	if(di == TchromConstant.reference_devices[0]) {
          		referenceSetting[0] = setting; 
          		return;}
          	if(di == TchromConstant.reference_devices[1]) {
          		referenceSetting[1] = setting;          		          		
          		return;}                      		
          	// Only in debug mode can a reading from the version device change the constants, and
          	// only when it differs from the current version.
          	if(isDebug) {	
          		if(di==193273&&setting!=parameter_version) 
			setConstantVersion((int)setting);
		}	
           } //end setting

   /**
    * id 1, 2 or 3 selects the B2, tune or coupling pair; 64 zero pairs are then written to ft
    * table 2 of both devices. Any other id does nothing, and write errors are only printed.
    */
   public void clearUnwindCurve (int id) {
   	pt("test, just changed length, Curve.clearUnwindCurve() " + id);
       int[][] horz_curve_values = new int[64][2];
       int[][] vert_curve_values = new int[64][2];
       for(int i=0; i<64; i++) {
       	horz_curve_values[i][0] = 0; 
       	horz_curve_values[i][1] = 0;
       	vert_curve_values[i][0] = 0;
       	vert_curve_values[i][1] = 0;
       }
       
       RampDevice horz_device=null;
       RampDevice vert_device=null;
       
       switch(id) {
        case 1:
               horz_device = c_sfb2Device;
               vert_device = c_sdb2Device;
               pt("1.clear c:sfb2t and c_sdb2t");
               break;
        case 2:
               horz_device = c_qfb2Device;
               vert_device = c_qdb2Device;
               pt("2.clear c:qfb2t and c:qdb2t");
               break;
        case 3:
               horz_device = c_sqb2Device;
               vert_device = c_sq0bDevice;
               pt("3.clear c:sqb2t and c:sq0b2t");
               break;
        default:
                break;
        }
        if ((horz_device == null) || (vert_device == null)) {
			pt("no clear action taken,return");        	
        	return;
        	}
		       
        try {
            horz_device.setFtTable(2, horz_curve_values);
            vert_device.setFtTable(2, vert_curve_values);
        }
        catch (Exception ex) {
              ex.printStackTrace();
         }                       
        pt("done clearUnwind() " + id);

    }

	/**
	 * The message is embedded in a stored procedure call with single quotes doubled;
	 * String.valueOf turns a null message into "null". A failed write is printed and not rethrown.
	 */
	public static void logitInfo(String msg) {
	 	String sql =
	    	"exec appdb.logowner.write_shared_log_entry " +
      		"@log_name='oactchrm'," +
      		"@priority=-1," +
      		"@author='TCHROM___0'," +
      		"@log_type=0," +
      		"@log_text='" + String.valueOf(msg).replace("'", "''") + "'," +
      		"@text_color=2," +
      		"@error_code=0," +
      		"@hidden=0," +
      		"@process_name='TCHROM'," +
      		"@console_number=0," +
      		"@slot=0," +
      		"@color_id=0";
   		
   		try {
   			ADBS.executeUpdate(sql);
   		} catch(Exception ex) {ex.printStackTrace();}
 	}

 	/**
 	 * Same as logitInfo, except for text colour 3.
 	 */
 	public static void logitWarning(String msg) {
	 	String sql =
	    	"exec appdb.logowner.write_shared_log_entry " +
      		"@log_name='oactchrm'," +
      		"@priority=-1," +
      		"@author='TCHROM___0'," +
      		"@log_type=0," +
      		"@log_text='" + String.valueOf(msg).replace("'", "''") + "'," +
      		"@text_color=3," +
      		"@error_code=0," +
      		"@hidden=0," +
      		"@process_name='TCHROM'," +
      		"@console_number=0," +
      		"@slot=0," +
      		"@color_id=0";
      		
   		try {
   			ADBS.executeUpdate(sql);
   		} catch(Exception ex) {ex.printStackTrace();}
 	}

 	/**
 	 * Differs from the other two in priority 2, log type 1 and text colour 4.
 	 */
 	public static void logitSevere(String msg) {
	 	String sql =
	    	"exec appdb.logowner.write_shared_log_entry " +
      		"@log_name='oactchrm'," +
      		"@priority=2," +
      		"@author='TCHROM___0'," +
      		"@log_type=1," +
      		"@log_text='" + String.valueOf(msg).replace("'", "''") + "'," +
      		"@text_color=4," +
      		"@error_code=0," +
      		"@hidden=0," +
      		"@process_name='TCHROM'," +
      		"@console_number=0," +
      		"@slot=0," +
      		"@color_id=0";
   			
			try {
   				ADBS.executeUpdate(sql);
   			} catch(Exception ex) {ex.printStackTrace();}
 		}
	} //End of class "Curve".
