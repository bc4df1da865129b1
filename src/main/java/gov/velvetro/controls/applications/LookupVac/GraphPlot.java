/*
 * Sets up one window for plotting vacuum readings. init counts the devices to plot by type code,
 * takes the top exponent of the pressure range from the current view settings, and builds a frame
 * titled with the machine name. The frame holds a new VacuumDraw panel on a black background, and
 * its width is sized from the device count. All state lives in static, package-visible fields, so
 * other classes in the package can read them, and each call to init replaces the frame and panel
 * references.
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;

public class GraphPlot {    
//---------------------------------------------------------------------------------
// External calls:
//
// Methods: GraphPlot::init   - initialize the structures for the plot, create a
//                              frame and put a new VacuumDraw object into it
//         
//---------------------------------------------------------------------------------

 // Constants:
	 static Dimension  gw_size   = new Dimension(0, 536);
	 /**
	  * Horizontal layout in pixels: a left margin of XLEFTBOX_PXL, then DV_STEP_PXL+1 = 12 pixels
	  * per point, then SPACE_ATRIGHT_PXL on the right; init adds these up to get the frame width.
	  */
	 static int   XLEFTBOX_PXL  = 70;
	 static int   DV_STEP_PXL   = 11;
	 static int   SPACE_ATRIGHT_PXL = 20;
	 static int    MIN_npoint = 24; // Minimum number of points (ticks) to be
// included in a graph.
// If this number of devices is exceeded, 
// width of the window becomes bigger        

	 final static String[] rangeText = {"E-11", "E-10", "E-9 ", "E-8 ", "E-7 "};
	 final static Color[] alarm_color = {Color.BLACK, Color.RED};
	 /**
	  * range and rangexps are parallel: rangexps[i] is the negated power of ten of range[i], so
	  * index 2 gives 1.e-9 and 9.
	  */
	 static double[] range = {1.e-11, 1.e-10, 1.e-9,  1.e-8,  1.e-7};
	 static short[]   rangexps =  {11, 10, 9, 8, 7};

	 final static String[] nogrid  = {"Absent"};
	 final static String[][] kbdRange = {
		 null,      rangeText, rangeText, nogrid,
		 nogrid,    nogrid,    nogrid,    nogrid,
		 nogrid,    nogrid,    rangeText, rangeText,
		 rangeText, rangeText, rangeText, rangeText,
		 nogrid,    nogrid,    null};

	 /**
	  * Sized 600, the same as Misc.MAXDEVPG.
	  */
	 static double[]  torr_wn  = new double[600];
	 static short[]   torr_wn_alarm = new short[600];
	 static boolean   on;
	 static short     torr_ind;

	 static short     tynum_pp_ip;
	 static short     tynum_ip;
	 static short     tynum_av;
	 static short     tynum_avr;
	 static short     tynum_ig;

	 static short     nfirst;
	 final static short     PLOT_SHBI = 2;
	 final static short     PLOT_ACTI = 3;
	 static short     npoint;
	 static short     min_np;

	 static short     ncycle = 4;
	 static short     maxexp;

	 static short    machine, house_number;

	 static JFrame   plotFrame = null;
	 static Container  cpg = null;
	 static VacuumDraw   grid = null;

   static LookupVac lovac=null;  

	 public static void init(LookupVac lovac_arg, DeviceDescription pptyp[], int ntyp){
		 lovac       = lovac_arg;
		 // The counters are static, so they are reset here to keep a repeated call from adding to
		 // earlier counts.
		 tynum_pp_ip = tynum_ip   = tynum_av   = tynum_avr  = tynum_ig = 0;

		 // count the plotted devices by device type
		 for(short nd=0; nd<ntyp; nd++) {      
               // Only type codes 9, 10, 24 and 29 are counted, and type 9 only when its permit is
               // 0; every other code is left out of npoint.
               switch(pptyp[nd].dev_type) {
               case 9:
            	   if ((pptyp[nd].permit ) == 0) tynum_ig ++;
            	   break;
               case 10:
            	   tynum_ip ++;
            	   break;
               case 24:
            	   tynum_av ++;
            	   break;
               case 29:
            	   tynum_avr ++;
            	   break;
               };
		 }
                       
		 npoint = (short) (tynum_pp_ip + tynum_ip + tynum_av + tynum_avr + tynum_ig);

		 // vp.expind picks the top decade of the plot; for example, expind 2 gives maxexp 9.
		 maxexp  =  rangexps[LookupVac.vp.expind];
                            
		 plotFrame   = new JFrame(AccMachine.texts[LookupVac.vp.machine] + " Vacuum Diagrams");
		 cpg  = plotFrame.getContentPane();
		 cpg.setLayout( new BorderLayout());
		 nfirst  = PLOT_SHBI;
		 grid    = new VacuumDraw();
		 grid.repaint();                      
		 grid.setBackground(Color.BLACK);
		 cpg.add(grid);
		 // pack lays out the panel, but the setSize call below then replaces the packed size with
		 // gw_size.
		 plotFrame.pack();

		 if(npoint < MIN_npoint)min_np = (short) MIN_npoint;
		 else min_np  =  npoint;

		 // Example: 30 devices give 70 + 30*12 + 20 = 450 pixels, while 10 devices are raised to
		 // 24 and give 70 + 288 + 20 = 378.
		 gw_size.width  = XLEFTBOX_PXL + min_np*(DV_STEP_PXL+1) + SPACE_ATRIGHT_PXL;
		 plotFrame.setSize(gw_size);

		 plotFrame.setVisible(true);   
	 }
}
