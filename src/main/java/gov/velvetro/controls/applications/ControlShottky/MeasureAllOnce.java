/*
 * Runs one tune measurement on both beams with every bunch gated, then shows the averaged results
 * in an internal frame. The caller uses doItAllOnce: resetIt restores the intro text, doItNow
 * polls the four fitters on a background thread, and updatePanel then adds plots and result tables
 * on the Swing thread. doItNow fills the average fields and the OK flags, and updatePanel reads
 * them. The done flags let other code find out when each stage has finished.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** <p> Class derived from JInternalFrame to display plots for 
 		shottky measurement on all bunches, beam by beam </p>
 */

public class MeasureAllOnce extends JInternalFrame {
	private static final long serialVersionUID = 1L;
	private String textIntro  = null;
	private String textAnswer = null;

	private JLabel message;
	private JPanel content;
   
  TitledBorder myTitleInput = null;

	 /**
	  * Spectrum plots for the two beams in the two planes; they are created only in updatePanel.
	  */
	 PlotSpectrums plotProtH ;
	 PlotSpectrums plotProtV ;
	 PlotSpectrums plotPbarH ;
	 PlotSpectrums plotPbarV ;
   
   /**
    * One fitter per beam and plane, kept asleep except while doItNow is polling them.
    */
   private ResultsFitter fitProtH;
   private ResultsFitter fitProtV;
   private ResultsFitter fitPbarH;
   private ResultsFitter fitPbarV;
   
   /**
    * Averages from the last doItNow; a set is rewritten only when its plane reached nMeasRequired
    * good readings, so otherwise the old values stay.
    */
   private double tunePH, dpPH, chromPH, emittPH;
   private double tunePV, dpPV, chromPV, emittPV;    
   private double tuneAH, dpAH, chromAH, emittAH;
   private double tuneAV, dpAV, chromAV, emittAV;    

   
   double  cFreq;
   double  sFreq; 	 
    
   DaqUser theUser;
  
   /**
    * Progress flags: updatePanel sets protonIsDone and pbarIsDone, doItAllOnce sets allDone, and
    * resetIt clears all three.
    */
   private boolean protonIsDone = false;	
   private boolean pbarIsDone   = false;
   private boolean allDone      = false;
   private boolean protonHOK    = false;	
   private boolean protonVOK    = false;	
   private boolean pbarHOK      = false;
   private boolean pbarVOK      = false;

   private BunchGating     myGateCom        ;
	 OACStateManager theOAC;
   
   /**
    * A tune reading counts only if it lies strictly between these bounds, e.g. 0.60 is kept while
    * 0.55 and 0.70 are rejected.
    */
   private static final double goodTuneLow = 0.55; 
   private static final double goodTuneHigh= 0.65; 

   /**
    * Good readings needed in every beam/plane before the polling loop can end early; below this
    * count no average is published.
    */
   private static final int    nMeasRequired = 4; 
   /**
    * Time limit for the polling loop in milliseconds, i.e. 120 s, counted from when polling starts
    * and not including the 20 s setup wait.
    */
   private static final long   MAXTIMEOUT =  120000;
	   
	 public MeasureAllOnce(double centerFrequency,
	                       double frequencySpan  ,
	                      OACStateManager anOAC  ) {
		 super("Measure All Frame", true, true, true, true);
     
     // Builds the DAQ user, keeps the state manager and creates the gate sender, then puts the
     // fitters to sleep until a measurement starts.
     theUser                = (DaqUser)ApplicationManager.getDaqUser(true);
     theOAC                 = anOAC;
     myGateCom              = new BunchGating(theUser);

     fitProtH = new ResultsFitter("PH",false);
     fitProtV = new ResultsFitter("PV",false);
     fitPbarH = new ResultsFitter("AH",false);
     fitPbarV = new ResultsFitter("AV",false);

     fitProtH.setToSleep();
     fitProtV.setToSleep();
     fitPbarH.setToSleep();
     fitPbarV.setToSleep();
     
     cFreq = centerFrequency;
     sFreq = frequencySpan  ;	     		 
     
     // The content pane is laid out vertically, so glue, struts, the message label and later the
     // plot rows stack top to bottom.
     content = (JPanel) getContentPane();
		 content.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

	    Font fontFrameWork = getContentPane().getFont(); 
	    Font myFont = fontFrameWork.deriveFont(Font.BOLD, 16.0f);
	       String titleTmp = " --  Tune Measurement All Beam, All Bunches -- ";
	       myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(), titleTmp, 
	       TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION, 
	       myFont, new Color(0,118,53));  
	       content.setBorder(myTitleInput);	     

		   setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		   textIntro = "<html><p> Performing an average measurement of tune, gating on all bunches. </p> ";
		   textIntro +=  " <p> This will take a few minutes. We take a few measurements for ";
		   textIntro +=  " each beam and average. </p>";
		   textIntro +=  " <p> We nead at least "+nMeasRequired+" good fit per beam, per plane.</p>";
		   textIntro +=  " <p> However, if this takes more 1.5 minute per beam, we give up. </p>";
		   textIntro +=  " <p> Please be patient! We'll start on both beams, proton and pbars, concurrently  </p></html>";		
		   message = new JLabel(textIntro);
		     
	     content.setBorder(myTitleInput);
		   content.add(Box.createGlue());    
		   content.add(Box.createVerticalStrut(2));
		   content.add(Box.createGlue());    
	     message.setText(textIntro);		         
		   content.add(message);
		   //
		   pack();
		   setSize(500, 100);
		   setVisible(true);
	 }

	 /**
	  * Clears anything updatePanel added earlier and shows only the intro message again, so the
	  * results from a previous run don't stack under the new ones.
	  */
	 public void resetIt() {
		   content.removeAll();   

	   	 content.setBorder(myTitleInput);	     
		   content.add(Box.createGlue());    
		   content.add(Box.createVerticalStrut(2));
		   content.add(Box.createGlue());    
	     message.setText(textIntro);		         
		   content.add(message);
		   //
		   pack();
		   setVisible(true);	
		   allDone = false;
	     pbarIsDone = false;
		   protonIsDone =false;
	 }
	 
	 /**
	  * Blocking; it takes at least 20 s for setup and up to MAXTIMEOUT more for polling, so
	  * doItAllOnce runs it on a background thread.
	  */
	 public void doItNow() {
		 //
		 // stop the OAC from taking data
		 //
		 theOAC.setStatus(0);
		 theOAC.setPBStatus(0);
		    //
		    // start the listeners
		    //
		       fitProtH.setAwake();
		       fitProtV.setAwake();
		       fitPbarH.setAwake();
		       fitPbarV.setAwake();

		       // gate on all 37 bunches
		       boolean[] bgs = new boolean[37];
		       for (int k=0; k<37; k++) {
		    	   bgs[k] = true;
		       }
		     try  {
			       myGateCom.setHorizontalAntiprotonGates(bgs);
			       myGateCom.setVerticalAntiprotonGates(bgs);
			       myGateCom.setHorizontalProtonGates(bgs);
			       myGateCom.setVerticalProtonGates(bgs);
		     } catch(Exception eCom) {
		    		 // If sending fails, this shows an error dialog and then carries on with the
		    		 // wait and the measurement anyway.
		    		 JOptionPane.showMessageDialog(getContentPane(), 
		  		           " Error in sending the Gate configuration. !", 
	  		           "Sending BG Config Error.. Waiting 2 seconds", 
	  		           JOptionPane.ERROR_MESSAGE);		    	 
		     }
		     // allow some time to configure
		     //
		    try {
		      // Gives the gate configuration 20 s to take effect before data taking restarts.
		      Thread.sleep(20000);
		    } catch (InterruptedException ex) { }
		     //
		     // it's all ready
		     //
			   theOAC.setStatus     (512);
			   theOAC.setPBStatus   (512);		
			   
			   System.out.println(" Starting measurement for both beam ");
		     //
		     // OK, there we go with our stupid measurements
		     //
		       double tNowPr,eNowPr,dttPr, deePr;
		       double pNowPr;
		       double cNowPr;		       
		       boolean goodMeasPr;

		       double tNowPb,eNowPb,dttPb, deePb;
		       double pNowPb;
		       double cNowPb;		       
		       boolean goodMeasPb;		       
		       
		       // Per beam/plane counters, running sums and last readings; the previous values
		       // start at 0, so the first reading is always seen as changed.
		       int nMeasHPr = 0, nMeasVPr = 0, nMeasHPb = 0, nMeasVPb = 0;
		       double tSumHPr = 0, pSumHPr =0, cSumHPr =0, eSumHPr =0, tPrevHPr =0, ePrevHPr=0;
		       double tSumVPr = 0, pSumVPr =0, cSumVPr =0, eSumVPr =0, tPrevVPr =0, ePrevVPr=0;		    		   
		       
		       double tSumHPb = 0, pSumHPb =0, cSumHPb =0, eSumHPb =0, tPrevHPb =0, ePrevHPb=0;
		       double tSumVPb = 0, pSumVPb =0, cSumVPb =0, eSumVPb =0, tPrevVPb =0, ePrevVPb=0;		    

		       long begin = System.currentTimeMillis();
		       
		   	   // Keeps polling until all four planes have nMeasRequired good readings, or until
		   	   // the timeout below breaks out.
		   	   while( nMeasHPr < nMeasRequired || nMeasVPr < nMeasRequired ||  
		   			  nMeasHPb < nMeasRequired || nMeasVPb < nMeasRequired  ) {

		   		         tNowPr = fitProtH.getTune();
		                 eNowPr =fitProtH.getEmitt();
		                 pNowPr = fitProtH.getDPoP();
		                 cNowPr = fitProtH.getChrom();
		                 
		                 tNowPb = fitPbarH.getTune();
		                 eNowPb =fitPbarH.getEmitt();
		                 pNowPb = fitPbarH.getDPoP();
		                 cNowPb = fitPbarH.getChrom();
		                 
		                 // A reading that matches the previous poll to within 1e-5 in tune or
		                 // emittance is not counted again, so an unchanged value read again and
		                 // again counts once. For example, a prev of 0.6012 and a now of 0.6012
		                 // give dtt = 0, which is rejected.
		                 dttPr = Math.abs(tPrevHPr-tNowPr);
		                 deePr = Math.abs(ePrevHPr-eNowPr);

		                 dttPb = Math.abs(tPrevHPb-tNowPb);
		                 deePb = Math.abs(ePrevHPb-eNowPb);
		                 
		                 // Accepts a reading only if the tune is inside the window, both tune and
		                 // emittance changed, nothing is NaN, and the emittance is at least 1e-5.
		                 goodMeasPr = (tNowPr > goodTuneLow && tNowPr < goodTuneHigh); 
		                 goodMeasPr = goodMeasPr && (dttPr > 1.e-5) && (deePr > 1.e-5);                 
		                 if (Double.isNaN(tNowPr) || Double.isNaN(eNowPr)) goodMeasPr = false;
		                 if (Double.isNaN(dttPr)  || Double.isNaN(deePr))  goodMeasPr = false;
		                 if (eNowPr < 1.e-5) goodMeasPr = false;
		                 
		                 if (goodMeasPr)  {
		                	 System.out.println(" Measurement Horizontal Proton "+nMeasHPr);
		                	 tSumHPr +=tNowPr;
		                	 eSumHPr +=eNowPr;
		                	 pSumHPr +=pNowPr;
		                	 cSumHPr +=cNowPr;
		                	 nMeasHPr++;
		                 }			                 	                 
		                 // The previous values are updated even for rejected readings, so any
		                 // change check compares with the last poll and not with the last accepted
		                 // reading.
		                 tPrevHPr = tNowPr;
		                 ePrevHPr = eNowPr;

		                 goodMeasPb = (tNowPb > goodTuneLow && tNowPb < goodTuneHigh); 
		                 goodMeasPb = goodMeasPb && (dttPb > 1.e-5) && (deePb > 1.e-5);                 
		                 if (Double.isNaN(tNowPb) || Double.isNaN(eNowPb)) goodMeasPb = false;
		                 if (Double.isNaN(dttPb)  || Double.isNaN(deePb))  goodMeasPb = false;
		                 if (eNowPb < 1.e-5) goodMeasPb = false;
		                 
		                 if (goodMeasPb)  {
		                	 System.out.println(" Measurement Horizontal AntiProton "+nMeasHPb);
		                	 tSumHPb +=tNowPb;
		                	 eSumHPb +=eNowPb;
		                	 pSumHPb +=pNowPb;
		                	 cSumHPb +=cNowPb;
		                	 nMeasHPb++;
		                 }			                 	                 		                 
		                 tPrevHPb = tNowPb;
		                 ePrevHPb = eNowPb;

		                 //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		                 
			      	     tNowPr = fitProtV.getTune();
			             eNowPr =fitProtV.getEmitt();
		                 pNowPr = fitProtV.getDPoP();
		                 cNowPr = fitProtV.getChrom();

			      	     tNowPb = fitPbarV.getTune();
			             eNowPb =fitPbarV.getEmitt();
		                 pNowPb = fitPbarV.getDPoP();
		                 cNowPb = fitPbarV.getChrom();
		                 
		                 dttPr = Math.abs(tPrevVPr-tNowPr);
		                 deePr = Math.abs(ePrevVPr-eNowPr);

		                 dttPb = Math.abs(tPrevVPb-tNowPb);
		                 deePb = Math.abs(ePrevVPb-eNowPb);

		                 goodMeasPr = (tNowPr > goodTuneLow && tNowPr < goodTuneHigh); 
		                 goodMeasPr = goodMeasPr && (dttPr > 1.e-5) && (deePr > 1.e-5);                 
		                 if (Double.isNaN(tNowPr) || Double.isNaN(eNowPr)) goodMeasPr = false;
		                 if (Double.isNaN(dttPr)  || Double.isNaN(deePr))  goodMeasPr = false;
		                 if (eNowPr < 1.e-5) goodMeasPr = false;
		                 
		                 if (goodMeasPr)  {
		                	 System.out.println(" Measurement Vertical Proton "+nMeasVPr);		                	 		                	 		                
		                	 tSumVPr +=tNowPr;
		                	 eSumVPr +=eNowPr;
		                	 pSumVPr +=pNowPr;
		                	 cSumVPr +=cNowPr;
		                	 nMeasVPr++;
		                 }			                 	                 
		                 tPrevVPr = tNowPr;
		                 ePrevVPr = eNowPr;

		                 goodMeasPb = (tNowPb > goodTuneLow && tNowPb < goodTuneHigh); 
		                 goodMeasPb = goodMeasPb && (dttPb > 1.e-5) && (deePb > 1.e-5);                 
		                 if (Double.isNaN(tNowPb) || Double.isNaN(eNowPb)) goodMeasPb = false;
		                 if (Double.isNaN(dttPb)  || Double.isNaN(deePb))  goodMeasPb = false;
		                 if (eNowPb < 1.e-5) goodMeasPb = false;
		                 
		                 if (goodMeasPb)  {
		                	 System.out.println(" Measurement Vertical AntiProton "+nMeasVPb);		                	 
		                	 tSumVPb +=tNowPb;
		                	 eSumVPb +=eNowPb;
		                	 pSumVPb +=pNowPb;
		                	 cSumVPb +=cNowPb;
		                	 nMeasVPb++;
		                 }			                 	                 		                 
		                 tPrevVPb = tNowPb;
		                 ePrevVPb = eNowPb;


			       try {
			            // With 200 ms between polls, the 120 s limit allows about 600 polling
			            // rounds.
			            Thread.sleep(200);
			          } catch (InterruptedException ex) { }
		                 if ((System.currentTimeMillis() - begin) > MAXTIMEOUT) break;
		        }
		     //
		     // Mean value
		     //
		       protonHOK = protonVOK = pbarHOK = pbarVOK = false;
		       if (nMeasHPr >= nMeasRequired) {
		    	   protonHOK = true;
		    	   // Plain mean over accepted readings; e.g. tunes 0.60, 0.61, 0.62 and 0.61 give
		    	   // 2.44/4 = 0.61.
		    	   tunePH = tSumHPr/nMeasHPr;
		    	   dpPH   =  pSumHPr/nMeasHPr;
		    	   chromPH=cSumHPr/nMeasHPr;
		    	   emittPH=eSumHPr/nMeasHPr;
		    	}

		       if (nMeasVPr >= nMeasRequired) { 	   
		    	   protonVOK = true;
		    	   tunePV = tSumVPr/nMeasVPr;
		    	   dpPV  =  pSumVPr/nMeasVPr;
		    	   chromPV=cSumVPr/nMeasVPr;
		    	   emittPV=eSumVPr/nMeasVPr;
		    	}

		       if (nMeasHPb >= nMeasRequired) { 	   
		    	   pbarHOK = true;
		    	   tuneAH = tSumHPb/nMeasHPb;
		    	   dpAH  =  pSumHPb/nMeasHPb;
		    	   chromAH=cSumHPb/nMeasHPb;
		    	   emittAH=eSumHPb/nMeasHPb;
		    	}

		       if (nMeasVPb >= nMeasRequired) { 	   
		    	   pbarVOK = true;
		    	   tuneAV = tSumVPb/nMeasVPb;
		    	   dpAV  =  pSumVPb/nMeasVPb;
		    	   chromAV=cSumVPb/nMeasVPb;
		    	   emittAV=eSumVPb/nMeasVPb;
		    	}
		     //		     
		     // and let them go to sleep
		     //
		        fitProtH.setToSleep();
		        fitProtV.setToSleep();
		        fitPbarH.setToSleep();
		        fitPbarV.setToSleep();
	   }
	 	 
	 

	 /**
	  * Appends the proton plot row and table, then the antiproton ones, after the intro label; it
	  * depends on resetIt having cleared earlier results.
	  */
	 public void updatePanel() {

	      Box  paBeam = null;
		  content.add(Box.createGlue());    
		  content.add(Box.createVerticalStrut(2));
		  content.add(Box.createGlue());    

		  paBeam = new Box(BoxLayout.X_AXIS);
			  
		  Box  paProtH =  new Box(BoxLayout.Y_AXIS);
		  // The plot panels get 1 for horizontal and 2 for vertical, along with the current centre
		  // frequency and span.
		  plotProtH = new PlotSpectrums(paProtH, "Proton Horizontal", cFreq, sFreq,
			    1, false);     
	        paBeam.add(paProtH);
	                 
		      Box  paProtV = new Box(BoxLayout.Y_AXIS);
		      plotProtV = new PlotSpectrums( paProtV, "Proton Vertical", cFreq, sFreq,
			    		 2, false);     

		     paBeam.add(paProtV);
	                 
		 content.add(paBeam);	

		 // Tune is shown with up to four decimals, chromaticity and momentum spread with two, and
		 // emittance with one, using the default locale's number format.
		 NumberFormat oneDigitFormat = NumberFormat.getNumberInstance();
	     oneDigitFormat.setMaximumFractionDigits(1); 	  		 
		 NumberFormat twoDigitFormat = NumberFormat.getNumberInstance();
		 twoDigitFormat.setMaximumFractionDigits(2); 	  		 
		 NumberFormat fourDigitFormat = NumberFormat.getNumberInstance();
		 fourDigitFormat.setMaximumFractionDigits(4);

		 textAnswer = "<html> <p><font size = \"3\" color=blue>";
		 textAnswer +="Proton ------- Tune ----- Chromaticity ---- Momentum spread ---  Emittance -- </p></font>";
		 // A plane that failed shows a row of dashes instead of numbers. The momentum spread is
		 // scaled by 1e4, so dp = 0.000123 is shown as 1.23.
		 if (protonHOK)
			 textAnswer +="<p> Horizontal --- "+fourDigitFormat.format(tunePH)+
			 " ---------- "  + twoDigitFormat.format(chromPH)+
			 " ------------ " + twoDigitFormat.format(1.e4*dpPH)+
			 " ------------- "  + oneDigitFormat.format(emittPH)+"</p></font>";
		 else 
			textAnswer +="<p> Horizontal -------------------------------------------------------------------</p></font>";
		 
		 if (protonVOK)
			 textAnswer +="<p> Vertical   --- "+fourDigitFormat.format(tunePV)+
		                   " --------- "  + twoDigitFormat.format(chromPV)+
			               " ----------- " + twoDigitFormat.format(1.e4*dpPV)+
			               " -----------  "  + oneDigitFormat.format(emittPV)+"</p></font>";
		 else 
			textAnswer +="<p> Vertical -------------------------------------------------------------------</p></font>";
		

		 content.add(Box.createGlue());    
		 content.add(Box.createVerticalStrut(2));
		 content.add(Box.createGlue());    

	     content.add(new JLabel(textAnswer));      	   

	      Box  paBeam2 = null;
		  content.add(Box.createGlue());    
		  content.add(Box.createVerticalStrut(2));
		  content.add(Box.createGlue());    

		  paBeam2 = new Box(BoxLayout.X_AXIS);
			  
		  Box  paPbarH =  new Box(BoxLayout.Y_AXIS);
		  plotPbarH = new PlotSpectrums(paPbarH, "AntiProton Horizontal", cFreq, sFreq,
			    1, false);     
	        paBeam2.add(paPbarH);
	                 
		      Box  paPbarV = new Box(BoxLayout.Y_AXIS);
		      plotPbarV = new PlotSpectrums( paPbarV, "AntiProton Vertical", cFreq, sFreq,
			    		 2, false);     

		     paBeam2.add(paPbarV);
	                 
		 content.add(paBeam2);	

		 textAnswer = "<html> <p><font size = \"3\" color=blue>";
		 textAnswer +="AntiProton --- Tune ----- Chromaticity ---- Momentum spread ---  Emittance -- </p></font>";
		 if (pbarHOK)
			 textAnswer +="<p> Horizontal --- "+fourDigitFormat.format(tuneAH)+
			 " ---------- "  + twoDigitFormat.format(chromAH)+
			 " ------------ " + twoDigitFormat.format(1.e4*dpAH)+
			 " ------------- "  + oneDigitFormat.format(emittAH)+"</p></font>";
		 else 
			textAnswer +="<p> Horizontal -------------------------------------------------------------------</p></font>";
		 
		 if (pbarVOK)
			 textAnswer +="<p> Vertical   --- "+fourDigitFormat.format(tuneAV)+
		                   " --------- "  + twoDigitFormat.format(chromAV)+
			               " ----------- " + twoDigitFormat.format(1.e4*dpAV)+
			               " -----------  "  + oneDigitFormat.format(emittAV)+"</p></font>";
		 else 
			textAnswer +="<p> Vertical -------------------------------------------------------------------</p></font>";
		

		 content.add(Box.createGlue());    
		 content.add(Box.createVerticalStrut(2));
		 content.add(Box.createGlue());    

	     content.add(new JLabel(textAnswer));      	   

		 
	     message.setText(" - Measurement completed - ");		        
	   //
		 pack();
		 // This runs after pack, so the frame ends up at a fixed 500x600 whatever the packed size
		 // was.
		 setSize(500, 600);
		 setVisible(true);	
		 
		 // Set last, after all results are in the panel; doItAllOnce waits on protonIsDone.
		 protonIsDone = true;
	     pbarIsDone   = true;
	}	 
	 

	 public void restoreConditions() {

	 }
	 

	 /**
	  * The new value is used by the next updatePanel, when the plots are created.
	  */
	 public void setCenterFrequency(double freq ) {
		 cFreq = freq;
	 }
	 
	 public void setFrequencySpan( double freq ) {
		 sFreq = freq;		 
	 }
	 
  /**
   * Runs doItNow on a new thread and, when it returns, queues updatePanel on the Swing event
   * thread. Meanwhile the calling thread polls protonIsDone every 100 ms and returns only after
   * the results are shown, at which point allDone is set.
   */
  public void doItAllOnce(){	 
	    resetIt();
        Thread doAll = new Thread() {
			@Override
			public void run() {
				doItNow();

				 SwingUtilities.invokeLater(new Runnable() {
					 
			             @Override
			             public void run() {
			            	 updatePanel();
			             }
			         });
				}
			};

			doAll.start();	
		 // wait until the results have been displayed
			while(!protonIsDone) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) { }
			}

			restoreConditions();			
			allDone = true;
	  }
  
  
  public boolean isPbarDone() {
	  return pbarIsDone;
  }
  
  public boolean isProtonDone(){
	  return protonIsDone;
  }
  
  public boolean areWeAllDone() {
	  return allDone;
  }
  
}
