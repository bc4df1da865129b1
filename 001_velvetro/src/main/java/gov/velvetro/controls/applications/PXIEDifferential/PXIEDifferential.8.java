package gov.velvetro.controls.applications.PXIEDifferential;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingWorker;

public class PXIEDifferential extends JControlsFrame implements DbServer.Constants	{

  public static final Color darkGreen = new Color(0, 100, 0);

  /**  List of devices to set.                     */
  ArrayList<String> set_dev = new ArrayList<>();


  /**
   * Samples per orbit measurement, at least 2 for the standard deviation. With readPeriod at 1000
   * ms one orbit takes about 10 s.
   */
  int imeasurements=10;

  /**
   * Pause in milliseconds before each orbit sample.
   */
  int readPeriod=1000;

  boolean call;

  boolean call1;
  boolean callf;

  boolean callmon = false;

  /**  Window for status and error messages. */
  ApplicationMessageWindow messageWindow;

  int numb;

  /**  Tables to keep the most recent readings from the 
   *   periodic read callbacks.
   */
  Hashtable<String,DataPoint> periodicReadings1 = new Hashtable<>();
  Hashtable<String,DataPoint> periodicReadings3 = new Hashtable<>();


  /**  Names of the correctors. */
  ArrayList<String> dev = new ArrayList<>();

  /** Present values of the correctors */

  ArrayList<Double> PresentValueofCorrectors = new ArrayList<>();

  /**  The time to set correctors in milliseconds. */

  ArrayList<Double> Corsettime = new ArrayList<>();

  /** combined X and Y orbit difference text for each scan step */

  ArrayList<String> fun = new ArrayList<>();

  /** to plot the BPM values for just the X-positions */

  ArrayList<String> xBPM = new ArrayList<>();

  /** to plot the BPM values for just the Y-positions */

  ArrayList<String> yBPM = new ArrayList<>();


  /**  Initial values of the correctors, restored after the scan. */
  double[] inVal;


  /** Factored out of the ReferenceOrb method so they can be exposed outside
   *  as well.
   */
  double[] measurements;
  double[] stdev;
  double[][] meas;
  String deviceNames[];
  String OptiMnames[];
  int numQuads;

  static JButton  DiffScan,WriteToFile;


  /**  Number of devices.      */
  int numDevices;

  JCheckBox RestoreInitialValues;

  JLabelFixedSize[] dataFields1;
  JLabelFixedSize[] dataFields3;


  /**  Corrector name, range and step count text fields. */
  JFormattedTextField[] CorrChosenFields;
  JFormattedTextField[] Cmini;
  JFormattedTextField[] Cmaxi;
  JFormattedTextField[] NumberOfSteps;

  /**  DecimalFormat for the devices reading fields */
  NumberFormat nf = new DecimalFormat("###.######");

  // conversion factor applied to BPM readings
  double optimBPMConv = 0.1;
  
  
  
  /**
   * One reading of a device.
   */

  class DataPoint {
    /**
     * Nonzero marks a failed read; the reading is then shown as Error.
     */
    public int error;
    public double reading;
    public long count;

    DataPoint(int error, double reading, long count) {
      this.error = error;
      this.reading = reading;
      this.count = count;
    }
  }

  class deviceNameChangeListener1 implements PropertyChangeListener	{
	    int iiDevice;

	    deviceNameChangeListener1(int iiDevice) {
	      this.iiDevice = iiDevice;
	    }
	    public void propertyChange(PropertyChangeEvent evt) {
	      
	      String drpty = (String) CorrChosenFields[iiDevice].getValue();
	      
	      // Setting the field value below fires this listener again. This check ends that second
	      // call, since the field then matches dev.
	      if (drpty.equals(dev.get(iiDevice))) return;
	      String devName=drpty.trim().toUpperCase();
	      // Names shorter than 3 characters are rejected and dev keeps the old name.
	      if (devName.length() < 3)	{
	        messageWindow.severe(devName + " is an Illegal Name", Color.RED);
	        devName = new String(dev.get(iiDevice));
	      }	else {
	        int cde = nameToDi(devName);
	        // A result of 0 from nameToDi is taken as an unknown device, and the old name is put
	        // back in the field.
	        if (cde != 0) {
	          dev.set(iiDevice,devName);
	        } else devName = new String(dev.get(iiDevice));
	        if (!drpty.equals(devName)) drpty = devName;
	        CorrChosenFields[iiDevice].setValue(drpty);
	        for(int i=0;i<dev.size();i++){
	          dataFields1[i].setText("NA");
	          dataFields1[i].setForeground(Color.orange);}
	        // Readings of the old names are no longer valid, so every field shows NA until the
	        // periodic reads are set up again.
	        setupPeriodic1();
	        setupPeriodic3();
	        System.out.println("changed correctors name "+dev.get(iiDevice));
	        DataPoint dp1;
	        synchronized (periodicReadings1) {
	          dp1 = periodicReadings1.get(dev.get(iiDevice));
	        }
	        if (dp1 == null) {
	          dataFields1[iiDevice].setText("NA");
	          dataFields1[iiDevice].setForeground(Color.orange);
	        } else {
	          if (dp1.error != 0) {
	            dataFields1[iiDevice].setText("Error");
	            dataFields1[iiDevice].setForeground(Color.red);
	          } else {
	            String rs1 = nf.format(dp1.reading);
	            // The new corrector's present reading becomes its initial value, which is what the
	            // scan and RestoreInValue restore to.
	            inVal[iiDevice]= dp1.reading;
	            // Single-character readings get two leading spaces.
	            if (rs1.length() <= 1)
	              rs1 = "  " + rs1;
	            PresentValueofCorrectors.set(iiDevice,dp1.reading);
	            System.out.println("Changed present value "+PresentValueofCorrectors.get(iiDevice));
	            dataFields1[iiDevice].setText(rs1);
	            dataFields1[iiDevice].setForeground(Color.DARK_GRAY);
	         
	          }
	        }
	      }
	    }
	  }

  //Restoring to Initial Values


  public void RestoreInValue()	{

    // set_dev, inVal and Corsettime are indexed like dev. Each corrector gets its settle time
    // before the next one is set.
    if(RestoreInitialValues.isSelected()){

      for(int i=0; i<dev.size();i++){

        try{

          callf= setData(set_dev.get(i), inVal[i]);

        } catch (JobException e1) {  

        }

        try {

          Thread.sleep(Corsettime.get(i).longValue());

        } catch (InterruptedException e) {  
    
        }

        if(callf){
          System.out.println("setting the values to initial parameters"); 
        }
      }
    
      messageWindow.info("Restored Inital Values", darkGreen);
  
    } else 
    
    messageWindow.info("Not Restored to Initial Values", Color.blue);
      }


  /**
   * Run the differential scan in a background worker.
   */
  public void StartDiffScan(){
    // diffScan sleeps for seconds at every step, so it runs on a worker thread instead of the
    // event thread.
    new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground() throws Exception {
        diffScan();
        return null;
      }
    }.execute();
  } 

 
  /**
   *  Takes the reference orbit: the mean and standard deviation of
   *  imeasurements readings of every device.
   */
  public void ReferenceOrb(double[] measurements,double[]stdev, double[][] meas) {
	  
	  System.out.println("Program reached here line 4546");
    this.measurements=measurements;

    this.stdev=stdev;

    this.meas=meas;
    


    for (int i = 0; i < imeasurements; i++) {

      for (int dv=0 ; dv<numDevices; dv++)   meas[i][dv] = 0;
    }
    for (int i = 0; i < numDevices; i++) {

      measurements[i]=0;
      stdev[i]=0;
    }


    
    ////////////////////// taking the refernce orbit here ///////////////////////////
    for (int sample = 0; sample < imeasurements; sample++) {
      try {
        Thread.sleep(readPeriod);
      } catch (InterruptedException e) {  

      }
      disc(measurements, meas, sample);
    }

    ///////////////////// finding out the average and Std .Deviation from here ///////////////////
    for (int i = 0; i < numDevices; i++) {

      // measurements is zeroed above and divided here, so disc must add each sample into it. This
      // line turns that sum into the mean.
      measurements[i]/=imeasurements;

      for (int j = 0; j < imeasurements; j++) {

        double var = Math.pow(meas[j][i]- measurements[i],2);
        stdev[i]+=var;
      }

      // Sample standard deviation: the sum of squared deviations is divided by imeasurements-1, so
      // imeasurements must be at least 2. With the default 10 the sum is divided by 9.
      stdev[i] /=(imeasurements-1);

      stdev[i]= Math.pow(stdev[i],0.5);
    }
    System.out.println("Program reached here line 5872");

    return;

  }



  /////////////////// Differential Scan Here //////////////////

  int it1 =0;
  int step1 =0;
  StringBuffer Ref1 = new StringBuffer();
  StringBuffer Ref2 = new StringBuffer();
  StringBuffer Ref = new StringBuffer();
  StringBuffer sbx = new StringBuffer();
  StringBuffer sby = new StringBuffer();
  StringBuffer sb44 = new StringBuffer();
  StringBuffer sb46 = new StringBuffer();
  StringBuffer sb47 = new StringBuffer();


  public void diffScan(){

    // The per-step buffers sbx, sby and sb47 are cleared after each step; these two are cleared
    // once per scan.
    sb44.delete(0, sb44.length());	
    sb46.delete(0, sb46.length());	


    double[] measurements0=new double[numDevices];
    double[] stdev0=new double[numDevices];
    double[] measurements1=new double[numDevices];
    double[] stdev1=new double[numDevices];
    double[][] meas0 = new double[imeasurements][numDevices];
    
    
    
    ReferenceOrb(measurements0,stdev0,meas0);




   
    sb46.append('\n');
    messageWindow.info(
    "Completed Ref Orbit calculation ",darkGreen);



    /////////////// SET DATA and GET DATA variables

    step1=0;

    for (int k=0 ; k<dev.size(); k++){

      Double desVal1;

      Double desVal2;

      Double m; 

      Double p;

      Double cur;

      Double setVal;

      desVal1 = Double.parseDouble(Cmini[k].getValue().toString());

      desVal2 = Double.parseDouble(Cmaxi[k].getValue().toString());


      p = desVal2 - desVal1;


      m = Double.parseDouble(NumberOfSteps[k].getValue().toString());

      // Step size from range and count. A minimum of 0, a maximum of 2 and 4 steps give 0.5, so
      // the loop below sets 0, 0.5, 1, 1.5 and 2, five settings in all.
      m = p / m;

 
      // The step count is parsed as a double and truncated here. A fractional entry changes the
      // step size above but not the number of settings.
      int numsteps = Double.valueOf(Double.parseDouble(NumberOfSteps[k].getValue().toString())).intValue();
      
      cur = desVal1;

      for(int g=0; g<(numsteps+1); g++){

        setVal = cur + (m* g);

        try {
          call = setData ( set_dev.get(k) , setVal );

        } catch (JobException e){


        }

        System.out.print(" "+ Corsettime.get(k)+" ");

        try {
        // Waits the corrector's settle time before checking the monitor conditions and reading, so
        // the samples reflect the new setting.
        Thread.sleep(Corsettime.get(k).longValue());
        } catch(InterruptedException e){
        	e.printStackTrace();
        }
       
        callmon = MonitorScan();
          
        if(!call) {
          messageWindow.severe("setting has difficulty"+setVal, Color.red);
        }
        if(!callmon){
          System.out.println("MonitorScan has given false statement ");
          messageWindow.severe("not satisfying the monitor conditions"+""+dev.get(k)+""+setVal, Color.red);
        }
 

        messageWindow.info(
        "Program completed",darkGreen);

        if(call&&callmon){

          messageWindow.info("set Value"+""+setVal+""+" is running", darkGreen);




          /////////////  Making the matrix for The corrected orbit BPMs 
          double[][] meas1 = new double[imeasurements][numDevices];
          double[] measurements2=new double[numDevices];
          double[] stdev2=new double[numDevices];



          for (int i = 0; i < imeasurements; i++) {

            for (int dv=0 ; dv<numDevices; dv++)   meas1[i][dv] = 0;
           
          }
          for (int i = 0; i < numDevices; i++) {

            measurements2[i]=0;
            stdev2[i]=0;
          }



          ////////////////////// taking the differential scan data here ///////////////////////////
          for (int sample = 0; sample < imeasurements; sample++) {
            try {
              Thread.sleep(readPeriod);
            } catch (InterruptedException e) {  

            }
            disc(measurements2, meas1, sample);
          }

          ///////////////////// finding out the average and Std .Deviation from here ///////////////////
          for (int i = 0; i < numDevices; i++) {

            measurements2[i]/=imeasurements;

            for (int j = 0; j < imeasurements; j++) {

              double var = Math.pow(meas1[j][i]- measurements2[i],2);  

              stdev2[i]+=var;
            }

            stdev2[i] /=(imeasurements-1);

            stdev2[i]= Math.pow(stdev2[i],0.5);
          




            StringBuffer sb45= new StringBuffer();

            for(int s=0; s<dev.size();s++){

			        String placerge;

              // the readback name has '_' as its second character
              StringBuffer sbf = new StringBuffer(new String(dev.get(s)));

              // Requires names of at least 2 characters; the listener only accepts 3 or more.
              sbf.setCharAt(1,'_');

              placerge = sbf.toString();

              DataPoint dp5;

              synchronized (periodicReadings3) {
                dp5 = periodicReadings3.get(placerge);
              }
              if (dp5 == null) {
                dataFields3[s].setText("NA");
                dataFields3[s].setForeground(Color.orange);
              } else {
                if (dp5.error != 0) {
                  dataFields3[s].setText("Error");
                  dataFields3[s].setForeground(Color.red);
                } else {
                  String rs3 = nf.format(dp5.reading);
                  if (rs3.length() <= 1)
                    rs3 = "  " + rs3;
                  dataFields3[s].setText(rs3);
                  dataFields3[s].setForeground(Color.blue);
                }
              }

              DataPoint dp2;
              synchronized (periodicReadings1) {
                dp2 = periodicReadings1.get(dev.get(s));
              }
              if (dp2 == null) {
                dataFields1[s].setText("NA");
                dataFields1[s].setForeground(Color.orange);
              } else {
                if (dp2.error != 0) {
                  dataFields1[s].setText("Error");
                  dataFields1[s].setForeground(Color.red);
                } else {
                  String rs2 = nf.format(dp2.reading);
                  if (rs2.length() <= 1)
                    rs2 = "  " + rs2;
                  dataFields1[s].setText(rs2);
                  dataFields1[s].setForeground(Color.blue);
                }
              }



              sb45.append(nf.format(dp5.reading) +","+ nf.format(dp2.reading)+",");
            }



            // step1 grows once per device, on accepted steps only, so a new line starts every
            // numDevices values. Each line of sb44 holds one step: corrector readings, then a
            // mean,stdev pair per device.
            if(step1%numDevices==0){

              if(step1 == 0){

                sb44.append(sb45+""+  nf.format(measurements2[i])+", "+nf.format(stdev2[i]));

              } else{

                sb44.append('\n');
                sb44.append(sb45+""+  nf.format(measurements2[i])+", "+nf.format(stdev2[i]));
              }

            }else {

              sb44.append(","+nf.format(measurements2[i])+","+nf.format(stdev2[i]));
            }

            step1++;
            sb45.delete(0, sb45.length());
          }



          /////////////////////// Headers of the text blocks for this step //////////////////

          StringBuffer sb = new StringBuffer();
          StringBuffer sb2 = new StringBuffer();
          StringBuffer sb3 = new StringBuffer();

          sb.append('\n');
          sb.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb.append('\n');
          sb.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb.append('\n');
          sb.append("#OptimName, z,X,X+sigx,X-sigx,Y,Y+sigy,Y-sigy,AcnetName");

          sb2.append('\n');
          sb2.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb2.append('\n');
          sb2.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb2.append('\n');
          sb2.append("#OptimName z X X-sigx X+sigx AcnetName");

          sb3.append('\n');
          sb3.append("# Corrector Current :" + set_dev.get(k)+" "+ setVal+" "+"Amps");
          sb3.append('\n');
          sb3.append("# Corrector delta :" + set_dev.get(k)+" "+ nf.format(setVal-inVal[k])+" "+"Amps");
          sb3.append('\n');
          sb3.append("#OptimName  z Y Y-sigy Y+sigy AcnetName");

          // The pair loop reads index c+1, so numb must stay at most numDevices-1. With no quads
          // the last device is left out for that reason.
          if(numQuads == 0){
            numb = numDevices-1;
          } else {
            numb = numDevices-numQuads;
          }

                 System.out.println("numQuads"+numQuads +" "+numb);




                
          for (int c =0; c<numb; c++){

            System.out.println("loop started");
            StringBuilder sb50 = 
            new StringBuilder(deviceNames[c]); 


            StringBuilder sb51 = 
            new StringBuilder("BXM"); 

            StringBuilder sb52 = 
            new StringBuilder("BYM"); 


            StringBuilder sb53 = 
            new StringBuilder(deviceNames[c]);  

            StringBuilder sb54 = 
            new StringBuilder(deviceNames[c+1]);  

            // Step and reference spreads add in quadrature. Standard deviations of 3 and 4 give a
            // spread of 5, which is written as 0.5 after optimBPMConv.
            double spreadX = Math.pow((Math.pow(stdev2[c],2)+ Math.pow(stdev0[c],2)),0.5);

            double spreadY = Math.pow((Math.pow(stdev2[c+1],2)+ Math.pow(stdev0[c+1],2)),0.5);


            // Two consecutive device names that match once characters 6 and 7 are removed are
            // treated as the X and Y readings of one BPM. Only such pairs get a row; other devices
            // get an empty line. Names need at least 6 characters or delete throws.
            sb53.delete(6,8);
 		
            sb54.delete(6,8);

            sb50.delete(0,5);


                  // Headers go in only when c is 0, once per step, because these buffers are
                  // cleared at the end of each step.
                  if(c==0){ sbx.append(sb2+System.getProperty("line.separator"));} 
                  if(c==0){ sby.append(sb3+System.getProperty("line.separator"));} 
		
                  if(c==0){ sb47.append(sb+System.getProperty("line.separator"));}
                  // sb50 holds the name from character 5 on, so it equals BXM only when those are
                  // the last three characters of the name.
                  if(sb50.toString().equals(sb51.toString())){
              

                    sbx.append(OptiMnames[c]+""+ " "+"0.00"+" "+nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+" "+deviceNames[c]) ;	

                  } else { sbx.append('\n');} 

                  if(sb50.toString().equals(sb52.toString())){
                    sby.append(OptiMnames[c]+""+ " "+"0.00"+" "+nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+" "+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+" "+deviceNames[c]) ;		
 
	    
                  } else { sby.append('\n');} 
	  
                  if(sb53.toString().equals(sb54.toString())){

                    // Column order here is X, X+sig, X-sig as in the sb header. sbx writes X-sig
                    // before X+sig to match its own header.
                    sb47.append(OptiMnames[c]+","+"0.00"+","+ nf.format((measurements2[c]-measurements0[c])*optimBPMConv)+","+ nf.format((measurements2[c]-measurements0[c]+spreadX)*optimBPMConv)+","+nf.format((measurements2[c]-measurements0[c]-spreadX)*optimBPMConv)+","+nf.format((measurements2[c+1]-measurements0[c+1])*optimBPMConv) +","+ nf.format((measurements2[c+1]-measurements0[c+1]+spreadY)*optimBPMConv)+","+ nf.format((measurements2[c+1]-measurements0[c+1]-spreadY)*optimBPMConv)+","+ deviceNames[c]);

                  } else { sb47.append('\n');}

                  System.out.println("loop "+c);
	
                } 

                System.out.println("this is working ");

              } else {

                System.out.println("It is not satisfying the conitions "+call+" "+callmon);
              }


                // Runs for every step, accepted or not, so fun, xBPM and yBPM get one entry per
                // step and stay in step with it1.
                sb46.append('\n');
                sb47.append('\n');
                sbx.append('\n');
                sby.append('\n');

                fun.add(sb47.toString());
                xBPM.add(sbx.toString());
                yBPM.add(sby.toString());

                sb47.delete(0,sb47.length());
                sbx.delete(0,sbx.length());
                sby.delete(0,sby.length());

                it1++;
              } 


              // Each corrector goes back to its initial value before the next one is scanned, so
              // every corrector's scan starts from the same settings.
              try {

                call1 = setData ( set_dev.get(k) , inVal[k] );

              } catch (JobException e){

              }
              try {
                Thread.sleep(Corsettime.get(k).longValue());
    	  
                } catch(InterruptedException e){
                e.printStackTrace();
                }


                if(call1){

                  messageWindow.info("Restored initial value",darkGreen);
                  call = false;
                }else{

                  System.out.println("not done"); 
                }

              sb44.append('\n');

            } 
          
            messageWindow.info("Please wait calculating Reference orbits ",darkGreen);

          // Second reference orbit after all scans. meas0 can be reused because ReferenceOrb
          // zeroes it first. Ref then holds the difference between the two orbits, Ref1 the first
          // and Ref2 the second.
          ReferenceOrb( measurements1, stdev1,  meas0); 
          
         
          StringBuffer sb55 = new StringBuffer();


          for(int sd = 0; sd<dev.size(); sd++){

            sb55.append('\n');  

            sb55.append("# Corrector Current :" + dev.get(sd)+" "+ inVal[sd]+" "+"Amps");

            sb55.append('\n');

          }

          for(int sd = 0; sd<dev.size(); sd++){

            sb55.append("# Corrector delta :" + dev.get(sd)+" "+ nf.format(inVal[sd]-inVal[sd])+" "+"Amps");

            sb55.append('\n');

          }


          sb55.append("#OptimName, z,X,X+sigx,X-sigx,Y,Y+sigy,Y-sigy,AcnetName");

          for(int c =0; c<numb; c++){


            StringBuilder sb60 = 
            new StringBuilder(deviceNames[c]); 


            StringBuilder sb61 = 
            new StringBuilder(deviceNames[c+1]); 


            double spreadX1 = Math.pow((Math.pow(stdev1[c],2)+ Math.pow(stdev0[c],2)),0.5);

            double spreadY1 = Math.pow((Math.pow(stdev1[c+1],2)+ Math.pow(stdev0[c+1],2)),0.5);



            sb60.delete(6,8);
            sb61.delete(6,8);


            if(c==0) { Ref.append(sb55+System.getProperty("line.separator"));}

            if(c==0) { Ref1.append(sb55+System.getProperty("line.separator"));}

            if(c==0) { Ref2.append(sb55+System.getProperty("line.separator"));}


            if(sb60.toString().equals(sb61.toString())){

              Ref1.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements0[c])*optimBPMConv)+ "," +nf.format((measurements0[c]+stdev0[c])*optimBPMConv)+ "," + nf.format((measurements0[c]-stdev0[c])*optimBPMConv) +"," + nf.format((measurements0[c+1])*optimBPMConv)+ "," +nf.format((measurements0[c+1]+stdev0[c+1])*optimBPMConv)+ "," + nf.format((measurements0[c+1]-stdev0[c+1])*optimBPMConv)+","+ deviceNames[c]);


              Ref2.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements1[c])*optimBPMConv)+ "," +nf.format((measurements1[c]+stdev1[c])*optimBPMConv)+ "," + nf.format((measurements1[c]-stdev1[c])*optimBPMConv) +"," + nf.format((measurements1[c+1])*optimBPMConv)+ "," +nf.format((measurements1[c+1]+stdev1[c+1])*optimBPMConv)+ "," + nf.format((measurements1[c+1]-stdev1[c+1])*optimBPMConv)+","+ deviceNames[c]);


              Ref.append(OptiMnames[c]+""+ "," + "0.00" + "," + nf.format((measurements1[c]-measurements0[c])*optimBPMConv)+ "," +nf.format((measurements1[c]-measurements0[c]+spreadX1)*optimBPMConv)+ "," + nf.format((measurements1[c]-measurements0[c]-spreadX1)*optimBPMConv) +"," + nf.format((measurements1[c+1]-measurements0[c+1])*optimBPMConv)+ "," +nf.format((measurements1[c+1]-measurements0[c+1]+spreadY1)*optimBPMConv)+ "," + nf.format((measurements1[c+1]-measurements0[c+1]-spreadY1)*optimBPMConv)+","+deviceNames[c]);


            } else {

              Ref.append('\n');

              Ref1.append('\n');

              Ref2.append('\n');

            }



          }


          sb55.delete(0,sb55.length());
          // set_dev is empty after this, so it must be filled again before another scan or a call
          // to RestoreInValue.
          set_dev.clear();

          quads();
          RFcavities();

          messageWindow.info(
          "Program completed",darkGreen); 

          DiffScan.setEnabled(true);
          WriteToFile.setEnabled(true);
        }


}
