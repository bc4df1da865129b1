/*
 * Holds one run's setup and results: name and index tables, monitor and trim DeviceData lists,
 * beam, time and scrape arrays, and the lattice list. The constructor sizes LMnames and LMIndex
 * for 100 entries and CorNames and CorIndex for 4, and it fills only the first CorNames entry.
 */
package gov.velvetro.controls.applications.paint_ap;

import java.util.Vector;

public class RunningBumpData {

	  public String[] LMnames;
      public String[] CorNames;
      public int      Ndev;
      public int      Ncorr;
      public int      Nmon;
      public int      Npoints;
      public int[]    LMIndex;
      public int[]    CorIndex;
      public int      IbeamIndex;
      public int      mu_scrapeIndex;
      public int      ncol; // for ACNET display
      public int      LM_mode;
      
      public boolean  data_valid;  
      public double   mu_start;
        
      public double _tune;
      public Vector<DeviceData>     Monitors;
      public Vector<DeviceData>     Trims;
      public double[]   Ibeam;   
      public double[]   time;
	  public double[]   mu_scrape; 
	  
	  public Vector<LatticeElement>Lattice;
	  public int    latticeStart = 82; //from begin to start collecting data

	public RunningBumpData()
	{
		    mu_start = 0;
	        data_valid = false; 
	        Npoints = 0; 
	        Ndev    = 0;
	        Ncorr   = 0;
	        Nmon    = 0;
	        LM_mode = 0;// ACNET timer to phase shift
	        LMnames = new String[100];
	        CorNames = new String[4];
	        LMIndex = new int[100];
	        CorIndex = new int[4];
	        mu_scrapeIndex = -1;
	        // Both indices start at -1, which matches no array position, until they are assigned.
	        IbeamIndex = -1;

	        CorNames[0] = "D:B403";
	 		// Only the two vectors are created here. Lattice, Ibeam, time and mu_scrape stay null
	 		// until assigned.
	 		Monitors    = new Vector<DeviceData>();
	 		Trims       = new Vector<DeviceData>();
	}
}
