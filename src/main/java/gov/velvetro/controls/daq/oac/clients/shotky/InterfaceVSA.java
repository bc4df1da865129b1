package gov.velvetro.controls.daq.oac.clients.shotky;

/**
 * Every method is native and is resolved from the library loaded below; there is no Java fallback.
 */
public class InterfaceVSA {
  static{
       // The library loads once, when the class initializes. If it cannot be found, an
       // UnsatisfiedLinkError is thrown and the class cannot be used.
       System.loadLibrary("Fit1p7Shottky");
       // note 1:  for native callings your gpib interface code will need to be loaded to if
       // it is native as well.  It would be loaded here as a linked library
       // note 2:  if your code is java based and is called using java, the appropriate jar
       //  files and libraries must be specified in your classpath.
  }

  //visable native calling routines

  public native void  InitiateRootFits();
  public native void  FixChromaticityAt(double chromaticity);
  public native void  FixDPoPAt(double dpop);
  public native boolean  ReadVSATraceData(int traceselect);
  public native void  DoSmooth(int default_filter_size, double default_bunching);
  public native boolean  DoFitModelOne(int traceselect);
  public native double  GetTune(int traceselect);
  public native double  GetChrom(int traceselect);
  public native double  GetEmittance(int traceselect);
  public native double  GetDPoP(int traceselect);
  public native double  GetVSACenterFrequency();
  public native double  GetVSAFrequencySpan();
  public native void  SetVSACenterFrequency(double value);
  public native void  SetVSAFrequencySpan(double value);
  public native double  GetVSAVoltRange(int channel);
  public native double  GetVSAVoltLowRange(int channel);
  public native double  GetVSAVoltSensitivity(int channel);
  public native double[]  GetRawData(int traceselect);
  public native double[]  GetSmoothedData(int traceselect);
  public native double[]  GetFittedData(int traceselect);
  public native void  SetVSAVoltRange(int channel, double value);
  public native void  SetVSAVoltLowRange(int channel, double value);
  public native void  SetVSAVoltSensitivity(int channel, double value);
  public native void  SetVSANumAverage(int value);
  public native void  ReCalibrateVSA();
  public native void  ReSetVSA();
  public native void  SendCommandToVSA(String command);
  public native String  GetAnswerFromVSA();


  /**
   * Manual check that runs ten rounds of read, fit and report over traces 0 and 1.
   */
  public static void main (String[] args)
  {
      //just a test to see if loading will occur correctly

     InterfaceVSA my_interfaceVSA_object = new InterfaceVSA();
     System.out.println(" INTERFACE VSA PRESUMABLY LOADED .. ");
     my_interfaceVSA_object.InitiateRootFits();
     System.out.println(" FITTER AND VSA CONNECTION INITIALIZED .. ");

     // DPoP is fixed once, before the loop, so every fit in the loop uses it.
     my_interfaceVSA_object.FixDPoPAt(0.00016);

     for (int i=0; i<10 ; i++) {

     // A failed trace read ends the process with exit code 2. A failed fit only prints a message,
     // and tune and emittance are still read.
     if(!my_interfaceVSA_object.ReadVSATraceData(0))
     {
      System.out.println(" Trouble reading from VSA.. ");
      System.exit(2);
     }
     if(!my_interfaceVSA_object.DoFitModelOne(0))
     {
      System.out.println(" Bad fit, either bad data or bad model.. ");
     }

     double Tune = my_interfaceVSA_object.GetTune(0);
     System.out.println(" Trace 1  Tune is .. " + Tune);
     double Emittance = my_interfaceVSA_object.GetEmittance(0);
     System.out.println(" Trace 1 Emittance  is .. " + Emittance);

     if(!my_interfaceVSA_object.ReadVSATraceData(1))
     {
      System.out.println(" Trouble reading from VSA.. ");
      System.exit(2);
     }
     if(!my_interfaceVSA_object.DoFitModelOne(1))
     {
      System.out.println(" Bad fit, either bad data or bad model.. ");
     }

     Tune = my_interfaceVSA_object.GetTune(1);
     System.out.println(" Trace 2  Tune is .. " + Tune);
     Emittance = my_interfaceVSA_object.GetEmittance(1);
     System.out.println(" Trace 2 Emittance  is .. " + Emittance);
     }
  }
}
