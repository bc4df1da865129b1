/*
 * Window that runs one averaged tune measurement with all bunches gated, on both beams and both
 * planes, then shows spectrum plots and averaged tune, chromaticity, momentum spread and
 * emittance. doItAllOnce resets the display and starts a worker thread running doItNow. doItNow
 * opens all 37 gates per beam and plane, waits 20 s, sets both statuses to 512, then polls four
 * ResultsFitter instances until each has nMeasRequired accepted readings or MAXTIMEOUT passes. The
 * worker then queues updatePanel on the Swing event thread. The done flags are shared between
 * these threads, and doItAllOnce blocks its caller until updatePanel sets protonIsDone.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.shotpr.BunchGating;
import gov.velvetro.controls.daq.oac.clients.shotpr.OACStateManager;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MeasureAllOnce extends  JControlsFrame 
{
    private static final long serialVersionUID = 1L;
 
    /**
     * Intro HTML built once in the constructor and shown again by resetIt at the start of every
     * run.
     */
    private String textIntro = null;;
    private String textAnswer = null;;
    private JLabel message;

     
    private JPanel	    		content;
    TitledBorder myTitleInput = null;
   
   
    /**
     * Plots are rebuilt in updatePanel on each run, using the cFreq and sFreq current at that
     * moment.
     */
    private  PlotSpectrums  plotProtH;
    private  PlotSpectrums  plotProtV;

    private  PlotSpectrums  plotPbarH;
    private  PlotSpectrums  plotPbarV;

    /**
     * One fitter per beam and plane, labelled PH, PV, AH, AV; they are asleep except while doItNow
     * is polling them.
     */
    private  ResultsFitter fitProtH;
    private  ResultsFitter fitProtV;
 
    private  ResultsFitter fitPbarH;
    private  ResultsFitter fitPbarV;
 
    // averages
    private double tunePH,dpPH,chromPH,emittPH;

    private double tunePV,dpPV,chromPV,emittPV;

    private double tuneAH,dpAH,chromAH,emittAH;

    private double tuneAV,dpAV,chromAV,emittAV;

    double cFreq,sFreq;

    DaqUser theUser;
    
// private flags
    private boolean protonIsDone = false;
    /**
     * Set true only at the end of updatePanel and cleared by resetIt; doItAllOnce polls
     * protonIsDone to know the run has finished.
     */
    private boolean pbarIsDone = false;
    private boolean allDone = false;
    /**
     * An OK flag is true only when its beam and plane reached nMeasRequired accepted readings;
     * updatePanel prints averages only for those and a row of dashes otherwise.
     */
    private boolean protonHOK = false;
    private boolean protonVOK = false;
    private boolean pbarHOK = false;
    private boolean pbarVOK = false;

    /**
     * Used in doItNow to gate every bunch on both beams and planes before polling starts.
     */
    private BunchGating myGateCom;

    OACStateManager theOAC;

    private int previousGlStatPr = 0;
    private int previousGlStatPb = 0;

    private boolean isClosed;

    /**
     * Accepted tune window is open at both ends: 0.60 passes, while 0.55 and 0.65 are rejected.
     */
    private static final double goodTuneLow = 0.55; 
    private static final double goodTuneHigh= 0.65; 

    private static final int nMeasRequired = 4; // number of good measurement
    /**
     * 2*60*1000 = 120000 ms, checked once per poll pass after the 200 ms sleep, so a run can go
     * slightly past it.
     */
    private static final long MAXTIMEOUT = 2*60*1000L; // in millisecond. After 2 minutes we time out and look at the average measurement.         

    public MeasureAllOnce(double centerFrequency, double frequencySpan,OACStateManager anOAC) {
       super();
       
       theUser =  (DaqUser)ApplicationManager.getDaqUser(true);

       theOAC = anOAC;
       // Statuses are read as doubles and truncated to int.
       previousGlStatPr = (int)theOAC.getCurrentStatus();
       previousGlStatPb = (int)theOAC.getCurrentPBStatus();

       myGateCom = new BunchGating(theUser);     
  
       fitProtH = new ResultsFitter("PH",false);
       fitProtV = new ResultsFitter("PV",false);

       fitPbarH = new ResultsFitter("AH",false);
       fitPbarV = new ResultsFitter("AV",false);

       // Fitters start asleep so nothing is fitted until doItNow wakes them.
       fitProtH.setToSleep();
       fitProtV.setToSleep();
       fitPbarH.setToSleep();
       fitPbarV.setToSleep();
   
       this.cFreq = centerFrequency;
       this.sFreq = frequencySpan;
  
       content = (JPanel)this.getContentPane();

       content.setLayout(new BoxLayout(this.getContentPane(),BoxLayout.Y_AXIS));     

      // for visual display  
       Font fontFrameWork = this.getContentPane().getFont();
       Font myFont = fontFrameWork.deriveFont(Font.BOLD, 16);
       String titleTmp = " --  Tune Measurement All Beam, All Bunches -- ";
       myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(), titleTmp,
						       TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION,
						       myFont,new Color(0,118,53));
       content.setBorder(myTitleInput);
       isClosed = false;
       // Closing is handled only by the listener below, which disposes the frame and marks it
       // closed.
       this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
       final WindowListener lw = new WindowAdapter() {
	   public void windowClosing(WindowEvent e) {
	               dispose();
		       isClosed = true;
	   }
       };
       addWindowListener(lw);

      textIntro="<html><p> Performing an average measurement of tune, gating on all bunches. </p> ";
      textIntro+=" <p> This will take a few minutes. We take a few measurements for ";
      textIntro+=" each beam and average. </p>";
      textIntro+=" <p> We nead at least 4 good fit per beam, per plane.</p>";
      textIntro+=" <p> However, if this takes more 1.5 minute per beam, we give up. </p>";
      textIntro+=" <p> Please be patient! We'll start on both beams, proton and pbars, concurrently  </p></html>";
      message = new JLabel(textIntro);
      content.setBorder(myTitleInput);
      content.add(Box.createGlue());
      content.add(Box.createVerticalStrut(2));
      content.add(Box.createGlue());
          
      message.setText(textIntro);
      content.add(message); 
   
      pack();
      // The fixed 500x100 size replaces whatever size pack chose.
      this.setSize(500,100);
      this.setVisible(true);   

   }
   /**
    * Rebuilds the content pane from scratch, dropping previous plots and result labels, and clears
    * the done flags so doItAllOnce waits for the new run rather than returning on the old one.
    */
   public void resetIt()
   {  // for the moment this is resetting everything. We need to fix this...
       content.removeAll();
       content.setBorder(myTitleInput);
       content.add(Box.createGlue());
       content.add(Box.createVerticalStrut(2));
       content.add(Box.createGlue());
       
       message.setText(textIntro);
       content.add(message);
    
       pack();
       this.setVisible(true);
       allDone = false;
       pbarIsDone = false;
       protonIsDone = false;
      
   }
   /**
    * Blocks for at least 20 s and up to about two minutes more, so it runs on the worker thread
    * started by doItAllOnce. Results go into the average fields and OK flags for updatePanel to
    * read.
    */
   public void doItNow()
   {
       // Statuses are zeroed before gating and set to 512 only once the gate wait is over.
       theOAC.setStatus(0);
       theOAC.setPBStatus(0);

       fitProtH.setAwake();
       fitProtV.setAwake();
       fitPbarH.setAwake();
       fitPbarV.setAwake();

       // 37 entries, all true, so every bunch is gated on each of the four gate sets.
       boolean[] bgs = new boolean[37];
       for (int k = 0; k < 37;k++){
           bgs[k] = true;
       }
       // set the BG gates to true
       try {
	   myGateCom.setHorizontalAntiprotonGates(bgs);
	   myGateCom.setVerticalAntiprotonGates(bgs);
	   myGateCom.setHorizontalProtonGates(bgs);
	   myGateCom.setVerticalProtonGates(bgs);
       } catch (Exception eCom) {
	   // On failure a dialog is shown, but the wait and the measurement still go ahead.
	   JOptionPane.showMessageDialog(this.getContentPane(), " Error in sending the Gate configuration. !", "Sending BG Config Error.. Waiting 2 seconds", JOptionPane.ERROR_MESSAGE);
       }    
       try {
	   // A 20 s pause between gating and the first poll.
	   Thread.sleep(20*1000L);  // 20 s to wait
       }
       catch(InterruptedException ex) {;}
       
       theOAC.setStatus(512);
       theOAC.setPBStatus(512);
  
      // now, starts the averaging for each beam
       System.out.println(" Starting measurement for both beam "); 
       int nMeasHPr = 0;
       int nMeasVPr = 0;
       int nMeasHPb = 0;
       int nMeasVPb = 0;

       double tSumHPr = 0.,tNowPr,pSumHPr=0.,cSumHPr=0.,eNowPr,pNowPr,cNowPr;
       double eSumHPr = 0.;
     
       double tPrevHPr = 0.,dttPr;
       double ePrevHPr = 0.,deePr;

   
       double tSumVPr = 0.,pSumVPr=0.,cSumVPr=0.,eSumVPr=0.;
       double tPrevVPr = 0.;
       double ePrevVPr = 0.;


       double tSumHPb = 0.,tNowPb,pSumHPb=0.,cSumHPb=0.,eNowPb,pNowPb,cNowPb;
       double eSumHPb = 0.;
     
       double tPrevHPb = 0.,dttPb;
       double ePrevHPb = 0.,deePb;

       double tSumVPb = 0.,pSumVPb=0.,cSumVPb=0.,eSumVPb=0.;
       double tPrevVPb = 0.;
       double ePrevVPb = 0.;


       boolean goodMeasPr,goodMeasPb;

       long begin = System.currentTimeMillis();
       // Runs until all four counts reach nMeasRequired. A plane that is already done keeps being
       // tested and summed, so its average can use more than four readings.
       while (nMeasHPr < nMeasRequired || nMeasVPr < nMeasRequired || nMeasHPb < nMeasRequired
	      || nMeasVPb < nMeasRequired) { 
	   tNowPr = fitProtH.getTune();
	   eNowPr = fitProtH.getEmitt();
	   pNowPr = fitProtH.getDPoP();
	   cNowPr = fitProtH.getChrom();
           // A reading counts only if both tune and emittance changed by more than 1e-5 since the
           // previous poll, so a fitter repeating a result is counted once. Example: previous tune
           // 0.6012, current 0.6012, gives dtt 0 and the reading is rejected. Previous values
           // start at 0, so the first valid reading passes this test.
           dttPr = Math.abs(tPrevHPr - tNowPr); 
           deePr = Math.abs(ePrevHPr - eNowPr); 
	   tNowPb = fitPbarH.getTune();
	   eNowPb = fitPbarH.getEmitt();
	   pNowPb = fitPbarH.getDPoP();
	   cNowPb = fitPbarH.getChrom();
           dttPb = Math.abs(tPrevHPb - tNowPb); 
           deePb = Math.abs(ePrevHPb - eNowPb); 
           goodMeasPr = ((tNowPr > goodTuneLow) && (tNowPr < goodTuneHigh) );
           goodMeasPr = goodMeasPr && ((dttPr > 1.e-5) && (deePr > 1.e-5) ); 
	   // NaN tune or emittance, or NaN differences, force rejection whatever the window test gave.
	   if (Double.isNaN(tNowPr) || Double.isNaN(eNowPr)){
             goodMeasPr = false; 
	   }
	   if (Double.isNaN(dttPr) || Double.isNaN(deePr)){
             goodMeasPr = false; 
	   }
 	   // Emittance must be at least 1e-5; zero or negative emittance rejects the reading.
 	   if (eNowPr < 1.e-5){
             goodMeasPr = false; 
	   }
           if ( goodMeasPr) {
	      System.out.println(" Measurement Horizontal Proton "+nMeasHPr); 
	      tSumHPr+=tNowPr;
	      eSumHPr+=eNowPr;
	      pSumHPr+=pNowPr;
	      cSumHPr+=cNowPr;
	      nMeasHPr++;
	   } 
	   // Previous values update whether or not the reading was accepted, so each comparison is
	   // against the last poll, not the last accepted reading.
	   tPrevHPr = tNowPr;
	   ePrevHPr = eNowPr;

           goodMeasPb = ((tNowPb > goodTuneLow) && (tNowPb < goodTuneHigh) );
           goodMeasPb = goodMeasPb && ((dttPb > 1.e-5) && (deePb > 1.e-5) ); 
	   if (Double.isNaN(tNowPb) || Double.isNaN(eNowPb)){
             goodMeasPb = false; 
	   }
	   if (Double.isNaN(dttPb) || Double.isNaN(deePb)){
             goodMeasPb = false; 
	   }
 	   if (eNowPb < 1.e-5){
             goodMeasPb = false; 
	   }
           if ( goodMeasPb) {
	      System.out.println(" Measurement Horizontal AntiProton "+nMeasHPb); 
	      tSumHPb+=tNowPb;
	      eSumHPb+=eNowPb;
	      pSumHPb+=pNowPb;
	      cSumHPb+=cNowPb;
	      nMeasHPb++;
	   } 
	   tPrevHPb = tNowPb;
	   ePrevHPb = eNowPb;

	   // go on for the vertical now
	   tNowPr = fitProtV.getTune();
	   eNowPr = fitProtV.getEmitt();
	   pNowPr = fitProtV.getDPoP();
	   cNowPr = fitProtV.getChrom();
           // The vertical plane reuses the Now and difference scratch variables, but keeps its own
           // Prev values and sums, with the same acceptance rules as horizontal.
           dttPr = Math.abs(tPrevVPr - tNowPr); 
           deePr = Math.abs(ePrevVPr - eNowPr); 

	   tNowPb = fitPbarV.getTune();
	   eNowPb = fitPbarV.getEmitt();
	   pNowPb = fitPbarV.getDPoP();
	   cNowPb = fitPbarV.getChrom();

           dttPb = Math.abs(tPrevVPb - tNowPb); 
           deePb = Math.abs(ePrevVPb - eNowPb); 


           goodMeasPr = ((tNowPr > goodTuneLow) && (tNowPr < goodTuneHigh) );
           goodMeasPr = goodMeasPr && ((dttPr > 1.e-5) && (deePr > 1.e-5) ); 
	   if (Double.isNaN(tNowPr) || Double.isNaN(eNowPr)){
             goodMeasPr = false; 
	   }
	   if (Double.isNaN(dttPr) || Double.isNaN(deePr)){
             goodMeasPr = false; 
	   }
 	   if (eNowPr < 1.e-5){
             goodMeasPr = false; 
	   }
           if (goodMeasPr) { 
	      System.out.println(" Measurement Vertical Proton "+nMeasVPr); 
	      tSumVPr+=tNowPr;
	      eSumVPr+=eNowPr;
	      pSumVPr+=pNowPr;
	      cSumVPr+=cNowPr;
	      nMeasVPr++;
	   } 
	   tPrevVPr = tNowPr;
	   ePrevVPr = eNowPr;


           goodMeasPb = ((tNowPb > goodTuneLow) && (tNowPb < goodTuneHigh) );
           goodMeasPb = goodMeasPb && ((dttPb > 1.e-5) && (deePb > 1.e-5) ); 
	   if (Double.isNaN(tNowPb) || Double.isNaN(eNowPb)){
             goodMeasPb = false; 
	   }
	   if (Double.isNaN(dttPb) || Double.isNaN(deePb)){
             goodMeasPb = false; 
	   }
 	   if (eNowPb < 1.e-5){
             goodMeasPb = false; 
	   }
           if ( goodMeasPb) {
	      System.out.println(" Measurement Vertical AntiProton "+nMeasVPb); 
	      tSumVPb+=tNowPb;
	      eSumVPb+=eNowPb;
	      pSumVPb+=pNowPb;
	      cSumVPb+=cNowPb;
	      nMeasVPb++;
	   } 
	   tPrevVPb = tNowPb;
	   ePrevVPb = eNowPb;

	   // 200 ms between passes gives at most about 600 passes within the 120000 ms timeout.
	   try { Thread.sleep(200L); } catch (InterruptedException ex) {}

	   if ( (System.currentTimeMillis() - begin) > MAXTIMEOUT){ // we time out
	         break;
	   }
       }


       // finally compute the average...
       this.protonHOK = false;
       this.protonVOK = false;
       this.pbarHOK = false;
       this.pbarVOK = false;

       // Averages are sum over count, computed only when the count reached nMeasRequired, so the
       // divisor is never zero. Example: tunes 0.601, 0.603, 0.602, 0.604 sum to 2.410, giving
       // 0.6025.
       if (nMeasHPr >= nMeasRequired) {
	   this.protonHOK = true;
           this.tunePH = tSumHPr/nMeasHPr;
           this.dpPH =   pSumHPr/nMeasHPr;
           this.chromPH = cSumHPr/nMeasHPr;
           this.emittPH = eSumHPr/nMeasHPr;
       }
       if (nMeasVPr >= nMeasRequired) {
	   this.protonVOK = true;
           this.tunePV = tSumVPr/nMeasVPr;
           this.dpPV =   pSumVPr/nMeasVPr;
           this.chromPV = cSumVPr/nMeasVPr;
           this.emittPV = eSumVPr/nMeasVPr;
       }

       if (nMeasHPb >= nMeasRequired) {
	   this.pbarHOK = true;
           this.tuneAH = tSumHPb/nMeasHPb;
           this.dpAH =   pSumHPb/nMeasHPb;
           this.chromAH = cSumHPb/nMeasHPb;
           this.emittAH = eSumHPb/nMeasHPb;
       }
       if (nMeasVPb >= nMeasRequired) {
	   this.pbarVOK = true;
           this.tuneAV = tSumVPb/nMeasVPb;
           this.dpAV =   pSumVPb/nMeasVPb;
           this.chromAV = cSumVPb/nMeasVPb;
           this.emittAV = eSumVPb/nMeasVPb;
       }

       // Fitters go back to sleep once polling ends, whether by success or timeout.
       fitProtH.setToSleep();
       fitProtV.setToSleep();
       fitPbarH.setToSleep();
       fitPbarV.setToSleep();


   }
   /**
    * Runs on the Swing event thread through invokeLater from doItAllOnce, and appends below the
    * intro label that resetIt restored. protonIsDone and pbarIsDone become true only when it
    * finishes.
    */
   public void updatePanel() { // creates the plots and update the information

       Box paBeam = null; 
      // first, the charts for H and V for protons
       content.add(Box.createGlue());
       content.add(Box.createVerticalStrut(2));
       content.add(Box.createGlue());

       paBeam = new Box(BoxLayout.X_AXIS);
       Box paProtH = new Box(BoxLayout.Y_AXIS);
       plotProtH = new PlotSpectrums(paProtH,"Proton Horizontal",cFreq,sFreq,1,false);
       paBeam.add(paProtH);
       Box paProtV = new Box(BoxLayout.Y_AXIS);
       plotProtV = new PlotSpectrums(paProtV,"Proton Vertical",cFreq,sFreq,2,false);
       paBeam.add(paProtV);
       
       content.add(paBeam);

       
       // now, print out the values....
      NumberFormat nf1 = NumberFormat.getNumberInstance();
      nf1.setMaximumFractionDigits(1);
      NumberFormat nf2 = NumberFormat.getNumberInstance();
      nf2.setMaximumFractionDigits(2);
      NumberFormat nf4 = NumberFormat.getNumberInstance();
      nf4.setMaximumFractionDigits(4);
    // and put it in a box label...
       textAnswer = "<html> <p><font size = \"3\" color=blue>"; 
       textAnswer += "Proton ------- Tune ----- Chromaticity ---- Momentum spread ---  Emittance -- </p></font>"; 
       
       if (protonHOK){
	    textAnswer += "<p> Horizontal --- "+nf4.format(tunePH)+" ---------- "+
 	       	       nf2.format(chromPH)+" ------------ "+
	               nf2.format(1.e4*dpPH)+" ------------- "+
	               nf1.format(emittPH)+
	               "</p></font>";
       }
       else {
	   // Dashes stand in for the row when that plane timed out with fewer than nMeasRequired
	   // accepted readings.
	   textAnswer += 
	   "<p> Horizontal -------------------------------------------------------------------</p></font>"; 
       }
       if (protonVOK){
	    textAnswer += "<p> Vertical   --- "+nf4.format(tunePV)+" --------- "+
 	       	       nf2.format(chromPV)+" ----------- "+
	               nf2.format(1.e4*dpPV)+" -----------  "+
	               nf1.format(emittPV)+
	               "</p></font>";
       }
       else
       {
	   textAnswer += 
	   "<p> Vertical -------------------------------------------------------------------</p></font>"; 
       }
       
       content.add(Box.createGlue());
       content.add(Box.createVerticalStrut(2));
       content.add(Box.createGlue());

       content.add( new JLabel(textAnswer));

 // Now for Pbar

       Box paBeam2 = null; 
      // first, the charts for H and V for AntiProtons
       content.add(Box.createGlue());
       content.add(Box.createVerticalStrut(2));
       content.add(Box.createGlue());

       paBeam2 = new Box(BoxLayout.X_AXIS);
       Box paPbarH = new Box(BoxLayout.Y_AXIS);
       plotPbarH = new PlotSpectrums(paPbarH,"AntiProton Horizontal",cFreq,sFreq,1,false);
       paBeam2.add(paPbarH);
       Box paPbarV = new Box(BoxLayout.Y_AXIS);
       plotPbarV = new PlotSpectrums(paPbarV,"AntiProton Vertical",cFreq,sFreq,2,false);
       paBeam2.add(paPbarV);
       
       content.add(paBeam2);

       
       // now, print out the values....
    // and put it in a box label...
       textAnswer = "<html> <p><font size = \"3\" color=blue>"; 
       textAnswer += "AntiProton --- Tune ----- Chromaticity ---- Momentum spread ---  Emittance -- </p></font>"; 
       
       if (pbarHOK){
	    textAnswer += "<p> Horizontal --- "+nf4.format(tuneAH)+" ---------- "+
 	       	       nf2.format(chromAH)+" ------------ "+
	               nf2.format(1.e4*dpAH)+" ------------- "+
	               nf1.format(emittAH)+
	               "</p></font>";
       }
       else {
	   textAnswer += 
	   "<p> Horizontal -------------------------------------------------------------------</p></font>"; 
       }
       if (pbarVOK){
	    textAnswer += "<p> Vertical   --- "+nf4.format(tuneAV)+" --------- "+
 	       	       nf2.format(chromAV)+" ----------- "+
	               nf2.format(1.e4*dpAV)+" -----------  "+
	               nf1.format(emittAV)+
	               "</p></font>";
       }
       else
       {
	   textAnswer += 
	   "<p> Vertical -------------------------------------------------------------------</p></font>"; 
       }
       
       content.add(Box.createGlue());
       content.add(Box.createVerticalStrut(2));
       content.add(Box.createGlue());

       content.add( new JLabel(textAnswer));
       
       message.setText(" - Measurement completed - ");
       
       pack();
       // The fixed 500x600 size replaces the packed size so the plots and both result labels fit.
       this.setSize(500,600);
       this.setVisible(true);

       // Setting these last releases the wait loop in doItAllOnce only after the panel is fully
       // built.
       protonIsDone = true;
       pbarIsDone = true;
   }
   public void restoreConditions() {
// put everything back to normal!

   }

   /**
    * Takes effect on the next updatePanel, when the plots are created.
    */
   public void setCenterFrequency(double freq){
        this.cFreq = freq;
    }
    public void setFrequencySpan(double freq){
        this.sFreq = freq;
    }
    /**
     * Blocks the caller, polling every 100 ms, until updatePanel sets protonIsDone. Calling this
     * on the Swing event thread would stop the queued updatePanel from running, so the wait would
     * never end; call it from another thread.
     */
    public void doItAllOnce(){
	resetIt();
	Thread doAll = new Thread(){
	    public void run() {
		doItNow();
		SwingUtilities.invokeLater(new Runnable() {
		    public void run(){
			updatePanel();
		    } 
		});	
	    } 
	};
	doAll.start();
	
	while ( !protonIsDone){
	    try { Thread.sleep(100L); } catch ( InterruptedException  ie) {;}
	}
	
	restoreConditions();
	
	allDone = true;
    }
    public boolean isPbarDone(){
	return this.pbarIsDone;
    }
    public boolean isProtonDone(){
	return this.protonIsDone;
    }
    /**
     * True only after doItAllOnce has seen the run complete and called restoreConditions.
     */
    public boolean areWeAllDone(){
	return this.allDone;
    }
}
