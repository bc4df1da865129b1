/*
 * Declares native methods whose bodies live in the library loaded by the static block. They cover
 * preparing a fitter, reading and smoothing traces, fitting a model, querying fit results and
 * reading or setting instrument parameters by trace index. main shows the order the calls are used
 * in: initialize once, fix a parameter, then for each trace read, fit and query the same index.
 */
package gov.velvetro.controls.daq.oac.clients.shotpr;

/**
 * Class initialization loads the native library, so a missing library raises UnsatisfiedLinkError
 * before any method can be called.
 */
public class InterfaceVSA {
	
 	static { System.loadLibrary("Fit1p7Shottky") ; }



          public native void InitiateRootFits() ;
	  public native void FixChromaticityAt ( double chrom );
 	  public native void FixDPoPAt ( double dPoP );
	  /**
	   * Returns false when the read fails; main treats that as fatal for the whole run.
	   */
	  public native boolean ReadVSATraceData ( int traceNo );
  	  public native void DoSmooth( int traceNo,  double percent  );
          /**
           * Returns false on a failed fit; main reports it but keeps going.
           */
          public native boolean DoFitModelOne( int traceNo );
	  public native double  GetTune( int traceNo  );
	  public native double  GetChrom( int traceNo  );
	  public native double  GetEmittance( int traceNo  );
	  public native double  GetDPoP( int traceNo  ) ;

        /* The list below are for direct VSA changes */

 	  public native double GetVSACenterFrequency() ;
 	  public native double GetVSAFrequencySpan() ;
	  public native void SetVSACenterFrequency( double newval ) ;
	  public native void SetVSAFrequencySpan( double newval ) ;
 	  public native double GetVSAVoltRange( int traceNo ) ;
	  public native double  GetVSAVoltLowRange( int traceNo ) ;
	  public native double GetVSAVoltSensitivity( int traceNo );
	  public native double[] GetRawData( int traceNo ) ;
	  public native double[] GetSmoothedData( int traceNo ) ;
	  public native double[] GetFittedData( int traceNo ) ;
	  public native void SetVSAVoltRange( int traceNo, double newval )  ;
 	  public native void SetVSAVoltLowRange( int traceNo, double newval )  ;
 	  public native void SetVSAVoltSensitivity( int traceNo, double newval ) ;
 	  public native void SetVSANumAverage( int averages ) ;
 	  public native void ReCalibrateVSA() ;
 	  public native void ReSetVSA() ;
	  public native void SendCommandToVSA( String cmd ) ;
	  public native String GetAnswerFromVSA() ;

                  
        /**
         * Runs ten rounds, each reading, fitting and querying trace 0 and then trace 1, which
         * gives twenty fits in all.
         */
        public static void main(String[] args) {
		InterfaceVSA vs = new InterfaceVSA();
		
    		System.out.println(" INTERFACE VSA PRESUMABLY LOADED .. ");

		// Initialization is done before any fix, read or fit call.
		vs.InitiateRootFits() ;
		
    		System.out.println(" FITTER AND VSA CONNECTION INITIALIZED .. ");
		// The value is set once before the loop, so the same fixed value applies to all twenty
		// fits.
		vs.FixDPoPAt(1.6e-4);
	//    Do it 10 times.
		for ( int k=0; k<10; k++ ) {

    		if ( ! vs.ReadVSATraceData(0) ) {
    			System.out.println(" Trouble reading from VSA.. ");
			// Exit code 2 ends the run at the first failed read, even in the middle of a round.
			System.exit(2);
			} 

    		// After a bad fit the tune and emittance are still fetched and printed below.
    		if ( ! vs.DoFitModelOne(0) ) {
    			System.out.println(" Bad fit, either bad data or bad model.. ");
			}

		double aTune = vs.GetTune( 0 ) ;
    		// Index 0 is printed as "Trace 1" and index 1 as "Trace 2".
    		System.out.println(" Trace 1  Tune is .. " + aTune  );
		double aE = vs.GetEmittance( 0 ) ;
    		System.out.println(" Trace 1 Emittance  is .. " + aE  );

    		if ( ! vs.ReadVSATraceData(1) ) {
    			System.out.println(" Trouble reading from VSA.. ");
			System.exit(2);
			} 

    		if ( ! vs.DoFitModelOne(1) ) {
    			System.out.println(" Bad fit, either bad data or bad model.. ");
			}

		aTune = vs.GetTune( 1 ) ;
    		System.out.println(" Trace 2  Tune is .. " + aTune  );
		aE = vs.GetEmittance( 1 ) ;
    		System.out.println(" Trace 2 Emittance  is .. " + aE  );

		} // end of k for loop

            }           // end to main.


}
