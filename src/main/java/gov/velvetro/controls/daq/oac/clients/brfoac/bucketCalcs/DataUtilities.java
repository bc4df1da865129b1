/*
 * Turns raw device waveforms into sample arrays on evenly spaced times. fixUpIRMData builds times
 * as multiples of delta_time and, for two devices, wavelet-filters the values first. The
 * device-named fixUpData rebases times to the first sample, then a per-device routine finds where
 * the signal crosses a threshold, maps those samples onto known start and end times and resamples.
 * The other fixUpData rebases times, then either refits them by least squares or merges samples
 * that share a time, and can finish with linear interpolation through a Profile. All routines
 * share the static settings and the static new_points and new_times output buffers.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.daq.oac.clients.brfoac.ControlsSnapShot.SnapShotData;
import gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets.Threshold;
import gov.velvetro.controls.applications.Booster.BucketCalcs.wavelets.WaveletTransform1D;

import java.util.Date;

public class DataUtilities {


  /**
   * Settings read by fixUpData(SnapShotData) and its helpers; expand_timebase takes priority over
   * average_points, and synthesize adds the interpolation step after either path.
   */
  private static boolean expand_timebase = false;
  private static boolean average_points = true;
  private static boolean synthesize = true;
  /**
   * Grid spacing in the same units as the snapshot times; the threshold routines divide it by 1000
   * to work in the units of the on/off and injection/extraction times, and multiply back when
   * writing new_times.
   */
  private static double delta_time = 100.;
  /**
   * Size the shared buffers are grown to and the cap on samples taken from a snapshot;
   * setDataUtilities can replace the value read at class load.
   */
  private static int maxDataSamples = BucketCalcsVariables.getMaxDataSamples();
  /**
   * No setter changes this, so fixUpIRMData always filters B:IRMRFS and B:IRMPDD.
   */
  private static boolean waveletFilter = true;

  /**
   * Output buffers shared by every routine, created lazily and regrown to maxDataSamples whenever
   * they are null or shorter; they are never shrunk.
   */
  private static double new_points[]  = null;
  private static long new_times[]  = null;

  public static double getDeltaTime() {
     return delta_time;
  }
  public static int getMaxDataSamples() {
     return maxDataSamples;
  }

  /**
   * Changes the path and sizes for later calls; a larger max_samples reaches the buffers at the
   * next fixUp call, which regrows them.
   */
  public static void setDataUtilities( boolean eb, boolean ap, boolean s, int max_samples, double deltat ) {

     expand_timebase = eb;

     average_points = ap;

     synthesize = s;

     maxDataSamples = max_samples;

     delta_time = deltat;

  }

  // inject/extraction data
  public static SnapShotData fixUpIRMData( String deviceName, Date timeStamp, double [] points )
  {

      // A null points array yields an empty SnapShotData rather than null.
      SnapShotData s = new SnapShotData();

      // check for null
      if( points  == null ) return s;

      int nwords = points.length;

      if(new_points == null || new_points.length < maxDataSamples ) new_points = new double [ maxDataSamples ];


      if(new_times == null || new_times.length < maxDataSamples ) new_times = new long [ maxDataSamples ];

      // Configures the wavelet transform before the device branches, so it runs on every call,
      // including for devices that are not filtered.
      if( waveletFilter ) WaveletTransform1D.pwtset(16);

      // A null deviceName fails here at the first equals call.
      if( deviceName.equals( "B:IRMCHG" ) ) {
          for (int k=0; k< nwords; k++){
              // Times are index times delta_time, e.g. 0, 100, 200 with the default of 100.
              new_times[k] = (long) ((double) k * delta_time);
              new_points[k] = points[k];
          }
          s.setSnapShotData(timeStamp,new_times,new_points, nwords, 0);

      } else if( deviceName.equals( "B:IRMRFS" ) ) {
          if(waveletFilter) {

              // Forward transform, absolute threshold at 24.0, zeroing of coefficient indices 384
              // to 472, then the inverse transform. The fixed indices need at least 473 samples,
              // or the zeroing loops go out of bounds.
              WaveletTransform1D.wavetrans1D( points, nwords, 1 );
              Threshold.absolute( points,  24.0, points );
              for (int i=384; i<=416;i++) points[i]=0.;   // notch
              for (int i=417; i<=472;i++) points[i]=0.;  // low pass filter
              WaveletTransform1D.wavetrans1D( points, nwords, -1 );

          }
          for (int k=0; k< nwords; k++){
              new_times[k] = (long) ((double) k * delta_time);
              // The constant background is removed after filtering, so it applies to the
              // reconstructed signal.
              new_points[k] =  points[k] - 52.71;// subtract off background;
          }
          s.setSnapShotData(timeStamp,new_times,new_points, nwords, 0);



      } else if( deviceName.equals( "B:IRMPDD" ) ) {
          if(waveletFilter) {
              WaveletTransform1D.wavetrans1D( points, nwords, 1 );
              // Same filter sequence with a 36e-3 threshold, three notch bands and the same
              // low-pass band, again needing at least 473 samples.
              Threshold.absolute( points,  36.e-3, points );
              // notches
              for (int i=46; i<=52;i++) points[i]=0.;
              for (int i=184; i<=208;i++) points[i]=0.;
              for (int i=368; i<=416;i++) points[i]=0.;
              // low pass filters
              for (int i=417; i<=472;i++) points[i]=0.; // low pass filter
              WaveletTransform1D.wavetrans1D( points, nwords, -1 );

          }
          for (int k=0; k< nwords; k++){
              new_times[k] = (long) ((double) k * delta_time);
              new_points[k] =  points[k];
          }
          s.setSnapShotData(timeStamp,new_times,new_points, nwords, 0);
      } else {
          // Any other device name is copied unchanged onto the delta_time grid.
          for (int k=0; k< nwords; k++){
              new_times[k] = (long) ((double) k * delta_time);
              new_points[k] = points[k];
          }
          s.setSnapShotData(timeStamp,new_times,new_points, nwords, 0);
      }

      return  s;

}

   /**
    * Rebases the snapshot's times to start at zero, then dispatches on device name to a
    * threshold-and-resample routine; unlike the other overload, an unrecognised name returns null.
    */
   public static SnapShotData fixUpData(String deviceName, SnapShotData sshot) {

      // check for null
      if( sshot == null ) return sshot;

      if(new_points == null || new_points.length < maxDataSamples ) new_points = new double [ maxDataSamples ];
       
      if(new_times == null || new_times.length < maxDataSamples ) new_times = new long [ maxDataSamples ];
      
      // Takes at most maxDataSamples samples so the rebasing loop stays within the shared buffers.
      int nwords = (sshot.getSnapShotSamples() <= maxDataSamples ) ? sshot.getSnapShotSamples() : maxDataSamples;
      
      int k;

      double[] points = sshot.getSnapShotValues();

      long [] times = sshot.getSnapShotTimes();
      
      for(k=0;k<nwords;k++) {
        // Every time is shifted by the first sample's time, e.g. 5000, 5100, 5200 become 0, 100,
        // 200.
        new_times[k] = times[k] - times[0];
      }
      
      SnapShotData s = new SnapShotData();
      
      // Values are passed as the snapshot's own array; only the times come from the shared buffer.
      s.setSnapShotData(sshot.getSnapShotTimeStamp(),  new_times, points, nwords, sshot.getSnapShotError() );
      
      if( deviceName.equals( "B:RFSUM" ) ) {

        return  generateRFWaveForm(s);
        
      } else if( deviceName.equals( "B:CHG0" ) ) {

        return  generateChargeWaveForm(s);

      }   else if( deviceName.equals( "B:BLM181" ) ) {

           return  generateDiodeWaveForm(s);

      }   else if( deviceName.equals( "B:VXFREQ" ) ) {

         return  generateRFFreqWaveForm(s);

      }  else if( deviceName.equals( "B:APG" ) ) {

         return  generateRFAPGWaveForm(s);

      } else {
        return null;
      }
   }
   
   // special fix up for RFSUM
   // find the first and last samples above threshold, map them onto the RF on/off
   // times and resample the waveform on a uniform delta_time grid
   static SnapShotData generateRFWaveForm(SnapShotData s) {

     int nwords = s.getSnapShotSamples();

     double[] points = s.getSnapShotValues();

     int i_s = 0;
     int i_e = nwords-1;

     double time_s = BucketCalcsVariables.getRFOnTime();
     double time_e = BucketCalcsVariables.getRFOffTime();

     // The forward scan stops at the first sample at or above the threshold, or at nwords when
     // there is none.
     while (i_s < nwords) {
       if (points[i_s] < BucketCalcsVariables.RFSUM_THRESHOLD) i_s++;
       else break;
     }

     // The backward scan finds the last such sample and stops at index 0, so an all-below signal
     // leaves i_s = nwords and i_e = 0.
     while (i_e > 0) {
       if (points[i_e] < BucketCalcsVariables.RFSUM_THRESHOLD) i_e--;
       else break;
     }

     // Fewer than two distinct crossing samples leaves no usable span, so the output is zeros on
     // the plain grid.
     if(i_s >= i_e) {
           for (int i=0; i < nwords; i++) {
               new_points[i] = 0.;
               new_times[i] = (long) ((double) i * delta_time);
           }
     } else {

         // rate is time per input sample and t the time of sample 0, chosen so sample i_s lands on
         // time_s and i_e on time_e; e.g. time_s = 2, time_e = 12, i_s = 10, i_e = 60 give rate
         // 0.2 and t = 0.
         double rate = ( time_e - time_s ) / (double)(i_e - i_s);

         double t = time_e - i_e * rate;

         double dt = delta_time/1000.;

         double tc;

       for (int i=0; i < nwords; i++) {
           tc = (double) i *dt;
           // Each grid time maps back to an input index by inverting that line and truncating;
           // with the numbers above and dt = 0.1, grid point 30 (tc = 3.0) reads sample 15.
           // Indices outside the input give zero.
           int index = (int) ( (tc -t ) / rate);
           if( index >=0 && index < nwords )
               new_points[i] = points[index];
           else
               new_points[i] = 0.;
           // Scaling by 1000 returns to delta_time units, so new_times are about i * delta_time.
           new_times[i] = (long) (tc * 1000.);
       }

     }

     SnapShotData st = new SnapShotData();

     st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, nwords, s.getSnapShotError() );

     return st;

   }

   // special fix up for CHG
   static SnapShotData generateChargeWaveForm(SnapShotData s) {

     // Same search and resampling as generateRFWaveForm, using CHARGE_THRESHOLD and mapping the
     // crossings onto the injection and extraction times.
     int nwords = s.getSnapShotSamples();

     double[] points = s.getSnapShotValues();

     int i_s = 0;
     int i_e = nwords-1;

     double time_s = BucketCalcsVariables.getInjTime();
     double time_e = BucketCalcsVariables.getExtTime();

     while (i_s < nwords) {
       if (points[i_s] < BucketCalcsVariables.CHARGE_THRESHOLD) i_s++;
       else break;
     }

     while (i_e > 0) {
       if (points[i_e] < BucketCalcsVariables.CHARGE_THRESHOLD) i_e--;
       else break;
     }

     if(i_s >= i_e) {
           for (int i=0; i < nwords; i++) {
               new_points[i] = 0.;
               new_times[i] = (long) ((double) i * delta_time);
           }
     } else {

         double rate = ( time_e - time_s ) / (double)(i_e - i_s);

         double t = time_e - i_e * rate;

         double dt = delta_time/1000.;

         double tc;

       for (int i=0; i < nwords; i++) {
           tc = (double) i *dt;
           int index = (int) ( (tc -t ) / rate);
           if( index >=0 && index < nwords )
               new_points[i] = points[index];
           else
               new_points[i] = 0.;
           new_times[i] = (long) (tc * 1000.);
       }

     }

     SnapShotData st = new SnapShotData();

     st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, nwords, s.getSnapShotError() );

     return st;


   }

   static SnapShotData generateRFFreqWaveForm(SnapShotData s) {

       // Same as generateRFWaveForm but with RFFRQ_THRESHOLD; the crossings map onto the RF on and
       // off times.
       int nwords = s.getSnapShotSamples();

       double[] points = s.getSnapShotValues();


       int i_s = 0;
       int i_e = nwords-1;

       double time_s = BucketCalcsVariables.getRFOnTime();
       double time_e = BucketCalcsVariables.getRFOffTime();

       while (i_s < nwords) {
         if (points[i_s] < BucketCalcsVariables.RFFRQ_THRESHOLD) i_s++;
         else break;
       }

       while (i_e > 0) {
         if (points[i_e] < BucketCalcsVariables.RFFRQ_THRESHOLD) i_e--;
         else break;
       }

       if(i_s >= i_e) {
             for (int i=0; i < nwords; i++) {
                 new_points[i] = 0.;
                 new_times[i] = (long) ((double) i * delta_time);
             }
       } else {

           double rate = ( time_e - time_s ) / (double)(i_e - i_s);

           double t = time_e - i_e * rate;

           double dt = delta_time/1000.;

           double tc;

         for (int i=0; i < nwords; i++) {
             tc = (double) i *dt;
             int index = (int) ( (tc -t ) / rate);
             if( index >=0 && index < nwords )
                 new_points[i] = points[index];
             else
                 new_points[i] = 0.;
             new_times[i] = (long) (tc * 1000.);
         }

       }

       SnapShotData st = new SnapShotData();

       st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, nwords, s.getSnapShotError() );

       return st;


     }

   static SnapShotData generateRFAPGWaveForm(SnapShotData s) {

       // Same as generateRFWaveForm but with RFAPG_THRESHOLD, mapped onto the RF on and off times.
       int nwords = s.getSnapShotSamples();

       double[] points = s.getSnapShotValues();


       int i_s = 0;
       int i_e = nwords-1;

       double time_s = BucketCalcsVariables.getRFOnTime();
       double time_e = BucketCalcsVariables.getRFOffTime();

       while (i_s < nwords) {
         if (points[i_s] < BucketCalcsVariables.RFAPG_THRESHOLD) i_s++;
         else break;
       }

       while (i_e > 0) {
         if (points[i_e] < BucketCalcsVariables.RFAPG_THRESHOLD) i_e--;
         else break;
       }

       if(i_s >= i_e) {
             for (int i=0; i < nwords; i++) {
                 new_points[i] = 0.;
                 new_times[i] = (long) ((double) i * delta_time);
             }
       } else {

           double rate = ( time_e - time_s ) / (double)(i_e - i_s);

           double t = time_e - i_e * rate;

           double dt = delta_time/1000.;

           double tc;

         for (int i=0; i < nwords; i++) {
             tc = (double) i *dt;
             int index = (int) ( (tc -t ) / rate);
             if( index >=0 && index < nwords )
                 new_points[i] = points[index];
             else
                 new_points[i] = 0.;
             new_times[i] = (long) (tc * 1000.);
         }

       }

       SnapShotData st = new SnapShotData();

       st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, nwords, s.getSnapShotError() );

       return st;


     }


   static SnapShotData generateDiodeWaveForm(SnapShotData s) {

      // Maps onto injection and extraction times like generateChargeWaveForm, but with its own
      // start and end tests.
      int nwords = s.getSnapShotSamples();

      double[] points = s.getSnapShotValues();

      int i_s = 0;
      // Starts one short of the last sample because the end test reads points[i_e + 1].
      int i_e = nwords-2;

      // the start is searched for only within the first 40 samples
      double time_s = BucketCalcsVariables.getInjTime();
      double time_e = BucketCalcsVariables.getExtTime();

      // With no start found, i_s ends at 40; the scan reads indices up to 39, so the input needs
      // at least 40 samples.
      while (i_s < 40) {
        if (points[i_s] < BucketCalcsVariables.DIODE_THRESHOLD1 ) i_s++;
        else break;
      }

      // the end is where two readings below DIODE_THRESHOLD2
      // follow two readings above it
      while (i_e > 3) {
         // If the pattern is never found, i_e ends at 3; the lowest index any test reads is 2.
         if( points[i_e] < BucketCalcsVariables.DIODE_THRESHOLD2 &&
             points[i_e + 1] < BucketCalcsVariables.DIODE_THRESHOLD2 &&
             points[i_e - 1] > BucketCalcsVariables.DIODE_THRESHOLD2 &&
             points[i_e - 2] > BucketCalcsVariables.DIODE_THRESHOLD2 ) {
                break;
             }
        else i_e--;
      }

      if(i_s >= i_e) {
            for (int i=0; i < nwords; i++) {
                new_points[i] = 0.;
                new_times[i] = (long) ((double) i * delta_time);
            }
      } else {

          // Resampling uses the same linear mapping as generateRFWaveForm.
          double rate = ( time_e - time_s ) / (double)(i_e - i_s);

          double t = time_e - i_e * rate;

          double dt = delta_time/1000.;

          double tc;

        for (int i=0; i < nwords; i++) {
            tc = (double) i *dt;
            int index = (int) ( (tc -t ) / rate);
            if( index >=0 && index < nwords )
                new_points[i] = points[index];
            else
                new_points[i] = 0.;
            new_times[i] = (long) (tc * 1000.);
        }

      }

      SnapShotData st = new SnapShotData();

      st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, nwords, s.getSnapShotError() );

      return st;

    }


    /**
     * Rebases times like the device-named overload, then picks a path from the settings; with the
     * defaults, same-time samples are averaged and the result interpolated onto the delta_time
     * grid.
     */
    public static SnapShotData fixUpData(SnapShotData sshot) {

        // check for null
        if( sshot == null ) return sshot;

	if(new_points == null || new_points.length < maxDataSamples ) new_points = new double [ maxDataSamples ];

        if(new_times == null || new_times.length < maxDataSamples ) new_times = new long [ maxDataSamples ];

        int nwords = (sshot.getSnapShotSamples() <= maxDataSamples ) ? sshot.getSnapShotSamples() : maxDataSamples;

        int k;

        double[] points = sshot.getSnapShotValues();

        long [] times = sshot.getSnapShotTimes();

        for(k=0;k<nwords;k++) {
            new_times[k] = times[k] - times[0];
        }

        SnapShotData s = new SnapShotData();

        s.setSnapShotData(sshot.getSnapShotTimeStamp(),  new_times, points, nwords, sshot.getSnapShotError() );


        if( expand_timebase )
           return   fixUpTimes(s);

        if( average_points )
           return   fixUpPointsAverage(s);

        return  fixUpPointsMaximum(s);

    }

    /**
     * Keeps the values but replaces the times with a straight line fitted to time versus index.
     */
    static SnapShotData fixUpTimes(SnapShotData s) {

        int nwords = s.getSnapShotSamples();

        double [] points = s.getSnapShotValues();

        long [] times = s.getSnapShotTimes();

      int i,j,index;

      // do a simple least square fit to index

      double sx, sy, sxx, sxy, a, b;

      sx = sy = sxx = sxy = a = b = 0.;

    // fit over the middle half of the samples only
    i = nwords/4;

    // E.g. nwords = 8 fits indices 2 to 5.
    j = nwords*3/4;

      for (index = i; index < j; index++) {
          sx += (double)index;
          // Times are divided by 1000 for the fit and multiplied back when rebuilt.
          sy += (double)times[index]/1000.;
          sxy += (double)index * times[index]/1000.;
          sxx += (double)index * index;
      }
      // Least-squares slope and intercept over N = j - i points; rebased times 200, 300, 400, 500
      // at indices 2 to 5 give a = 0.1 and b = 0, so the new times are 0, 100, ..., 700.
      a = (double) (j - i) * sxy - sx*sy;
      a /= (double) (j - i) * sxx - sx*sx;
      b = ( sy - a * sx ) / (double) (j - i);

      // re-calculate times
      for (index = 0; index < nwords; index++) {
          new_times[index] = (long) ((a * (double) index + b) * 1000.);
      }

      SnapShotData t = new SnapShotData();

      t.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, points, nwords, s.getSnapShotError() );

      if( synthesize ) {
         return  synthesizeWaveForm(t);
      }

      return  t;

    }

    /**
     * Merges runs of samples: a sample whose time exceeds the previous sample's time opens a new
     * output slot, and any other sample raises the current slot to its value if larger. Negative
     * values count as zero; e.g. times 0, 0, 100 with values 3, 5, -2 give (0, 5) and (100, 0).
     */
    static SnapShotData fixUpPointsMaximum(SnapShotData s) {

        int nwords = s.getSnapShotSamples();

        double [] points = s.getSnapShotValues();

        long [] times = s.getSnapShotTimes();

         // pick off the maximums
        double prev_point = -999999.;
        long prev_time = -999999L;
        // flag indexes the last filled slot; starting at -1 lets the first sample, whose time
        // exceeds -999999, open slot 0.
        int flag = -1;
        double curr_point;
        long curr_time;

        for(int i = 0; i < nwords; i++) {
            double temp_point = prev_point;
            long temp_time = prev_time;
            curr_point = points[i];
            curr_time = times[i];
            if( curr_point < 0. ) curr_point = 0.;
          // new time, new point
           if( curr_time > temp_time  ) {
             prev_point = curr_point;
             prev_time = curr_time;
             flag++;
             new_points[flag] = curr_point;
             new_times[flag] = curr_time;
           } else  { // same time
              prev_point = curr_point;
              prev_time = curr_time;
              if( curr_point > new_points[flag] ) {
                new_points[flag] = curr_point;
              }
           }
        }
        // Turns the last slot index into a slot count.
        flag++;

        SnapShotData t = new SnapShotData();

        t.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, flag, s.getSnapShotError() );

        if( synthesize ) {
           return  synthesizeWaveForm(t);
        } else  {
           return t;
        }

    }

    // average out large waveform
    static SnapShotData fixUpPointsAverage(SnapShotData s) {

        // Opens slots like fixUpPointsMaximum but keeps the mean of the positive values at each
        // slot's time; zero and clamped negative values are left out of the mean.
        int nwords = s.getSnapShotSamples();

        double [] points = s.getSnapShotValues();

        long [] times = s.getSnapShotTimes();

        // average the positive points sharing the same time
        double k = 0.;
        double prev_point = -999999.;
        long prev_time = -999999L;
        int flag = -1;
        double curr_point = 0.;
        double average = 0.;

        for(int i = 0; i < nwords; i++) {
          long previous_time = prev_time;
          curr_point = points[i];
          long curr_time = times[i];
          if(curr_point < 0.) {
            curr_point = 0.;
          }
      //new point found
      if(curr_time > previous_time) {
          prev_point = curr_point;
          prev_time = curr_time;
          flag++;

          new_points[flag] = curr_point;
          new_times[flag] = curr_time;
          // k counts the values in the current mean; a zero opening value gets k = 0, so the first
          // positive value replaces it: (0 * 0 + v) / 1 = v.
          if ( curr_point > 0. ) {
            k = 1.;
          } else {
            k = 0.;
          }
      }
      //same time as before
      else  {
          prev_point = curr_point;
          prev_time = curr_time;
        if( curr_point > 0. ) {
          average = new_points[flag];
          // The prefix increment raises k before dividing; e.g. a slot holding 2 with k = 1
          // receives 4: (2 * 1 + 4) / 2 = 3 and k becomes 2.
          new_points[flag] = (average*k+curr_point)/++k;
        }
        }
        }
        flag++;

        SnapShotData t = new SnapShotData();

        t.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, flag, s.getSnapShotError() );

        if( synthesize ) {
           return  synthesizeWaveForm(t);
        }

        return  t;

    }

    /**
     * Returns the index j with x[j] <= t <= x[j + 1], scanning forward from jlo so calls with
     * rising t resume where the last one stopped. A t before x[jlo] or past the last breakpoint
     * returns n - 1, which synthesizeWaveForm turns into a zero value.
     */
    static int findInterval(int jlo, double t, Profile z) {

       // return a trapped interval

       int n = z.x.length;

       if(t < z.x[jlo] || t > z.x[n-1] ) {
           return n-1;
       }

       // search forward from the interval found last time

       int jhi = jlo;

       while (!(t >= z.x[jhi]) || !(t <= z.x[jhi+1])) {
         if(jhi < n-1)
          jhi++;
         else
          break;
       }

       return jhi;

    }


    /**
     * Builds one line per pair of neighbouring samples, then evaluates those lines at t = 0,
     * delta_time, 2 * delta_time, ... up to the last sample time, capped at maxDataSamples points.
     * Times stay in their own units here, unlike in the threshold routines.
     */
    static SnapShotData synthesizeWaveForm(SnapShotData s) {


       int nwords = ( s.getSnapShotSamples() <= maxDataSamples ) ? s.getSnapShotSamples() : maxDataSamples;

       double [] points = s.getSnapShotValues();

       long [] times = s.getSnapShotTimes();

       Profile z= new Profile(nwords);

       double x1=0, y1=0, x2=0, y2, m=0, b=0;

       int n = nwords -1;

       for (int i=0;i<n;i++) {

         x1 = times[i];
         y1 = points[i];
         x2 = times[i+1];
         y2 = points[i+1];

         m = (y2-y1)/(x2-x1); 	// slope of the segment

         b = y1 - m*x1;

         z.x[i] = x1;

         z.m[i] = m;

         z.c[i] = b;

       }

       // The final breakpoint holds the last time and repeats the last segment's line, giving
       // findInterval its upper bound.
       z.x[n] = x2;

       z.m[n] = m;

       z.c[n] = b;

       // compute the number of points required
       int index = (int) (x2/delta_time)+1;

       if(index > maxDataSamples) index = maxDataSamples;

       int jstart = 0;

       double t = 0.;

       for(int i=0;i<index;i++) {
           int j = findInterval(jstart,t,z);
           // Index n is findInterval's past-the-end answer, so times outside the samples give
           // zero. With times 0, 100, 250 and values 0, 10, 40, t = 150 falls in segment 1 (slope
           // 0.2, intercept -10) and gives 20.
           if (j >= n ) { new_points[i] = 0.;
           } else {
                new_points[i] = z.m[j]*t + z.c[j];
                // Remembering j lets the next search start from this segment.
                jstart = j;
           }
           new_times[i] = (long)t;
           t += delta_time;

       }

       SnapShotData st = new SnapShotData();

       st.setSnapShotData(s.getSnapShotTimeStamp(),  new_times, new_points, index, s.getSnapShotError() );

       return st;

    }


}
