/*
 * Shows the logged readings stored at one slider position. A call to updateDisplay(int) stores the
 * position in a field and queues a new UpdateDisplay on the Swing event thread. That object copies
 * the position when it is built, and its run() later reads column loopIndexValue of the
 * Sem806LoggedData arrays. run() fills ten Sem806 text fields, writes "NaN" for missing values,
 * and copies the two mean values into sem806ReadingDeviceValues. It then gives 30 wire values per
 * plane to whichever plot pair getPlotType() selects. The static classBugs flag is shared by every
 * instance and switches tracing to standard output.
 */
package gov.velvetro.controls.applications.pbardtoasem806;

import java.awt.Font;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import javax.swing.SwingUtilities;

/**
 * Fills the Sem806 text fields and plots with the logged values at one slider position, with one
 * UpdateDisplay run per update on the Swing event thread.
 */
public final class Sem806DisplayLoggedDataSlider
{
  //**************************************************************************************************

  private static final long    serialVersionUID = 1L; 
  
  /**
   * Static, so one call to setClassBugs turns tracing on or off for every instance at once,
   * including updates already queued.
   */
  private static boolean classBugs = false;
  
  /**
   * Both references are stored as passed; run() uses them without a null check, so a null here
   * only fails later with a NullPointerException on the event thread.
   */
  private Sem806                sem806 = null;
  private Sem806LoggedData      sem806LoggedData = null;
  /**
   * The pattern gives at least two integer digits and exactly two fraction digits, with
   * DecimalFormat's default half-even rounding, e.g. 123.456 formats to "123.46"; Locale.ROOT
   * symbols keep the decimal separator a dot.
   */
  private DecimalFormat         nf = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
  {
    // getDecimalFormatSymbols returns a copy, so the changed symbols only take effect through
    // setDecimalFormatSymbols below. Setting the infinity text to "Infinity" lets run() parse a
    // formatted infinite value back into a Double.
    DecimalFormatSymbols nfSymbols = nf.getDecimalFormatSymbols();
    nfSymbols.setInfinity("Infinity");
    nf.setDecimalFormatSymbols(nfSymbols);
  }
  
  /**
   * Written only by updateDisplay(int) and read only by the field initializer of each new
   * UpdateDisplay; it holds the most recent slider value.
   */
  private int loopIndexValue;
  
  //*****************************************************************************************

  private UpdateDisplay updateDisplay = null;
  
  //************************************************************************************************

  public Sem806DisplayLoggedDataSlider(Sem806 sem806, Sem806LoggedData sem806LoggedData) // gets references to classes
  {
    // The references are kept, not copied, so run() sees whatever the two objects hold when it
    // runs on the event thread, not their state at slider time.
    this.sem806           = sem806;
    this.sem806LoggedData = sem806LoggedData;
  }
  
  //****************************************************************************************************

  public void updateDisplay(int value)
  {
    // These status calls run on the caller's thread at once, before the display work itself, which
    // waits in the event queue.
    Sem806.displaySomeStatus("Time: " + Sem806.timeStamper() + " Sem806DisplayLoggedDataSlider.updateDisplay()");
    Sem806.publishMessage("Time: " + Sem806.timeStamper() + " Sem806DisplayLoggedDataSlider.updateDisplay()");
    if(classBugs)System.out.println("Time: " + Sem806.timeStamper() + " Sem806DisplayLoggedDataSlider.updateDisplay()");
    
    // The index is stored in a field before the update is queued, and each UpdateDisplay copies
    // it when constructed. run() indexes with that copy, so one update shows one slider position.
    loopIndexValue = value; // loop index is an instance variable so it can be accessed or seen by the object being used as a thread

    // Every slider move builds a fresh UpdateDisplay and queues its run() on the Swing event
    // thread, so updates reach the widgets in order. Earlier updates are not cancelled.
    updateDisplay = new UpdateDisplay();
    // invokeLater returns without waiting; the updateDisplay field keeps only the last queued
    // object and nothing else reads it.
    SwingUtilities.invokeLater(updateDisplay);
  }
  
  //*******************************************************************************************************

  private class UpdateDisplay implements Runnable 
  {
    /**
     * This final copy shadows the outer field, so every read in run() uses the index captured on
     * the caller's thread when the object was built, not any later slider value.
     */
    private final int loopIndexValue = Sem806DisplayLoggedDataSlider.this.loopIndexValue;

    /**
     * The constructor does nothing itself; the field initializer above does the index capture.
     */
    public UpdateDisplay() {}

    public void run()
    {
      if(classBugs)System.out.println("Time: " + Sem806.timeStamper() + " Sem806DisplayLoggedDataSlider.run()");

      // Reused for each of the ten values below; true means the logged value is NaN.
      boolean status = false;
      
      // Row 0 holds the value for the slider position. loopIndexValue must be a valid column in
      // every array read below, or the update ends with an ArrayIndexOutOfBoundsException.
      status = Double.isNaN(sem806LoggedData.d_806ha[0][loopIndexValue]);
      // This branch and the one after it test opposite values of status, so exactly one of them
      // sets the text field.
      if(!status) // Horizontal Area
      { 
        if(classBugs)System.out.println("Horizontal area = " + nf.format(sem806LoggedData.d_806ha[0][loopIndexValue]));
        // Round trip for display: 5.678 formats to "05.68", parses to 5.68, and prints as "5.68".
        // The leading zero is dropped and the value is rounded to two decimals. nf always formats
        // with a dot, so the text parses whatever the default locale is.
        sem806.horizontalAreaTextFieldNew.setText(new Double(nf.format(sem806LoggedData.d_806ha[0][loopIndexValue])).toString());
        // Both branches set the same 30-point bold italic SansSerif font, so the look does not
        // depend on whether the value is NaN.
        sem806.horizontalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
        
      if(status)
      {
        if(classBugs)System.out.println("Horizontal area = NaN");
        // A NaN value is never formatted; the literal text "NaN" is written instead.
        sem806.horizontalAreaTextFieldNew.setText("NaN");
        sem806.horizontalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }

      status = Double.isNaN(sem806LoggedData.d_806va[0][loopIndexValue]);
      if(!status) // Vertical area
      { 
       if(classBugs)System.out.println("Vertical area = " + nf.format(sem806LoggedData.d_806va[0][loopIndexValue]));
       sem806.verticalAreaTextFieldNew.setText(new Double(nf.format(sem806LoggedData.d_806va[0][loopIndexValue])).toString());
       sem806.verticalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      if(status)
      {
        if(classBugs)System.out.println("Vertical area = NaN");
        sem806.verticalAreaTextFieldNew.setText("NaN");
        sem806.verticalAreaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      status = Double.isNaN(sem806LoggedData.d_806hs[0][loopIndexValue]);
      if(!status) // Horizontal Sigma
      { 
        if(classBugs)System.out.println("Horizontal sigma = " + nf.format(sem806LoggedData.d_806hs[0][loopIndexValue]));
        sem806.horizontalSigmaTextFieldNew.setText(new Double(nf.format(sem806LoggedData.d_806hs[0][loopIndexValue])).toString());
        sem806.horizontalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      if(status)
      {
        if(classBugs)System.out.println("Horizontal sigma = NaN");
        sem806.horizontalSigmaTextFieldNew.setText("NaN");
        sem806.horizontalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      status = Double.isNaN(sem806LoggedData.d_806vs[0][loopIndexValue]);
      if(!status) // Vertical Sigma
      { 
        if(classBugs) System.out.println("Vertical sigma = " + nf.format(sem806LoggedData.d_806vs[0][loopIndexValue]));
        sem806.verticalSigmaTextFieldNew.setText(new Double(nf.format(sem806LoggedData.d_806vs[0][loopIndexValue])).toString());
        sem806.verticalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
      
      if(status)
      { 
        if(classBugs)System.out.println("Vertical sigma = NaN");
        sem806.verticalSigmaTextFieldNew.setText("NaN");
        sem806.verticalSigmaTextFieldNew.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
      
      status = Double.isNaN(sem806LoggedData.d_806hm[0][loopIndexValue]);
      if(!status) // Horizontal Mean
      { 
        if(classBugs)System.out.println("Horizontal mean = " + nf.format(sem806LoggedData.d_806hm[0][loopIndexValue]));
        sem806.horizontalMeanTextField.setText(new Double(nf.format(sem806LoggedData.d_806hm[0][loopIndexValue])).toString());
        sem806.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
        // Only a real value is copied into slot 4; for NaN the slot keeps whatever it held before.
        sem806.sem806ReadingDeviceValues[4] = sem806LoggedData.d_806hm[0][loopIndexValue];
      }
      
      if(status)
      {
        if(classBugs)System.out.println("Horizontal mean = NaN");
        sem806.horizontalMeanTextField.setText("NaN");
        sem806.horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      status = Double.isNaN(sem806LoggedData.d_806vm[0][loopIndexValue]);
      if(!status) // Vertical Mean
      { 
       if(classBugs)System.out.println("Vertical mean = " + nf.format(sem806LoggedData.d_806vm[0][loopIndexValue]));
       sem806.verticalMeanTextField.setText(new Double(nf.format(sem806LoggedData.d_806vm[0][loopIndexValue])).toString());
       sem806.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
       // As with the horizontal mean, slot 5 changes only when the vertical mean is not NaN.
       sem806.sem806ReadingDeviceValues[5] = sem806LoggedData.d_806vm[0][loopIndexValue];
      }
      
      if(status)
      {
        if(classBugs)System.out.println("Vertical mean = NaN");
        sem806.verticalMeanTextField.setText("NaN");
        sem806.verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
//****************************************************************************************************
      
      status = Double.isNaN(sem806LoggedData.d_806ha2[0][loopIndexValue]);
      // From here the arrays ending in 2 fill the text fields ending in Old, with the same NaN
      // handling and formatting as the group above.
      if(!status) // Calculated Horizontal Area
      { 
        if(classBugs)System.out.println("Horizontal area calculated = " + nf.format(sem806LoggedData.d_806ha2[0][loopIndexValue]));
        sem806.horizontalAreaTextFieldOld.setText(new Double(nf.format(sem806LoggedData.d_806ha2[0][loopIndexValue])).toString());
        sem806.horizontalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
      
      if(status) 
      {
        if(classBugs)System.out.println("Horizontal area calculated = NaN");
        sem806.horizontalAreaTextFieldOld.setText("NaN");
        sem806.horizontalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }

      status = Double.isNaN(sem806LoggedData.d_806va2[0][loopIndexValue]);
      if(!status) // Calculated Vertical Area
      { 
       if(classBugs)System.out.println("Vertical area = calculated " + nf.format(sem806LoggedData.d_806va2[0][loopIndexValue]));
       sem806.verticalAreaTextFieldOld.setText(new Double(nf.format(sem806LoggedData.d_806va2[0][loopIndexValue])).toString());
       sem806.verticalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      if(status)
      {
        if(classBugs) System.out.println("Vertical area calculated = NaN");
        sem806.verticalAreaTextFieldOld.setText("NaN");
        sem806.verticalAreaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      status = Double.isNaN(sem806LoggedData.d_806hs2[0][loopIndexValue]);
      if(!status) // Calculated  Horizontal Sigma 
      { 
        if(classBugs)System.out.println("Horizontal sigma calculated = " + nf.format(sem806LoggedData.d_806hs2[0][loopIndexValue]));
        sem806.horizontalSigmaTextFieldOld.setText(new Double(nf.format(sem806LoggedData.d_806hs2[0][loopIndexValue])).toString());
        sem806.horizontalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      if(status)
      {
        if(classBugs)System.out.println("Horizontal sigma calculated = NaN");
        sem806.horizontalSigmaTextFieldOld.setText("NaN");
        sem806.horizontalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30));
      }
      
      status = Double.isNaN(sem806LoggedData.d_806vs2[0][loopIndexValue]);
      if(!status) // Calculated Vertical Sigma
      { 
        if(classBugs)System.out.println("Vertical sigma calculated = " + nf.format(sem806LoggedData.d_806vs2[0][loopIndexValue]));
        sem806.verticalSigmaTextFieldOld.setText(new Double(nf.format(sem806LoggedData.d_806vs2[0][loopIndexValue])).toString());
        sem806.verticalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
      
      if(status)
      { 
        if(classBugs)System.out.println("Vertical sigma calculated = NaN");
        sem806.verticalSigmaTextFieldOld.setText("NaN");
        sem806.verticalSigmaTextFieldOld.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 30)); 
      }
      
      // Rows 0 to 29 of the chosen column are gathered into plain arrays, so d_806hwa and d_806vwa
      // need at least 30 rows or the loop throws ArrayIndexOutOfBoundsException.
      double[] horizontalWireDataToPlot = new double[30];
      double[] verticalWireDataToPlot   = new double[30];
        
      for(int j = 0; j < 30; j++)
      {
        horizontalWireDataToPlot[j] = sem806LoggedData.d_806hwa[j][loopIndexValue];
        verticalWireDataToPlot[j]   = sem806LoggedData.d_806vwa[j][loopIndexValue];
      }

       // getPlotType() is read once per test; a value other than 2, 3 or 4 updates no plot, and
       // the text fields above still change.
       if(sem806.getPlotType() == 2) // standard plot
       {
         sem806.sem806HorizontalStandardPlot.setHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);
         // The dataset is set before calculateGaussian is called with the same 30 values, in that
         // order for both planes.
         sem806.sem806HorizontalStandardPlot.calculateGaussian(horizontalWireDataToPlot);
          
         sem806.sem806VerticalStandardPlot.setVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);
         sem806.sem806VerticalStandardPlot.calculateGaussian(verticalWireDataToPlot); 
       }

       if(sem806.getPlotType() == 3) // MountainPlot
       {
         // Mountain plots receive the wire values through add methods, together with the slider
         // index.
         sem806.sem806HorizontalMountainPlot.addHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);
         sem806.sem806VerticalMountainPlot.addVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);
       }
        
       if(sem806.getPlotType() == 4) // Mountain 3D plot
       {
         // The 3D mountain plots are handled the same way as the 2D ones, one call per plane.
         sem806.sem806HorizontalMountain3DPlot.addHorizontalSemDataset(horizontalWireDataToPlot, loopIndexValue);
         sem806.sem806VerticalMountain3DPlot.addVerticalSemDataset(verticalWireDataToPlot, loopIndexValue);
       }
    } // end of run
  } // end of class UpdateDisplay

//****************************************************************************************************

   public static void setClassBugs(boolean b) {classBugs = b;}
   
//****************************************************************************************************

   public String toString() {return getClass().getName() + '@' + Integer.toHexString(hashCode()); }
   
//****************************************************************************************************
   
} // end of Sem806DisplayLoggedDataSlider class
