/*
 * Estimates emittance values from the beam widths seen by three profile monitors. A
 * data-acquisition job refreshes six beta and dispersion values through a callback, and init waits
 * for a beta value before starting a thread that runs calculateData. That loop gets time-aligned
 * profile records from three database tables through synchronizeData and fits a Gaussian width to
 * each profile with calculateSigma. calculateEmit then combines the three widths with the lattice
 * values. Results go into the shared emits array, and each successfully fitted vertical width is
 * also sent to sigmaClient when one is set.
 */
package gov.velvetro.controls.daq.oac.clients.miswic;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

public class VmeEmittance implements DbServer.Constants
{

  /**
   * When true, pt prints its message to standard output; false silences all of the class's
   * tracing.
   */
  public static boolean classBugs = true;   
  /**
   * One table per monitor: rows of tables 0 and 1 feed the two horizontal profiles, and rows of
   * table 2 feed the vertical profile.
   */
  private static String DATATABLE_0 = "apvdb.dbuser.swic_test";
  private static String DATATABLE_1 = "apvdb.dbuser.swic_test_1";
  private static String DATATABLE_2 = "apvdb.dbuser.swic_test_2"; 
    
  /**
   * Upper bound on Gaussian refit passes in calculateSigma; reaching it makes the fit report
   * failure.
   */
  private static final int MAXPASS = 30;  
  /**
   * Byte length of the profile block inside each pushdata record: 192 bytes give 96 shorts.
   */
  public static int dataByteL = 192;
  /**
   * Byte offset of that profile block, so it spans bytes 208 to 399.
   */
  public static int dataOffset = 208;
  
   private int diBetaX1 = 210553;
   private int diBetaX2 = 210554;
   private int diBetaY = 210555;
   
   
  /**
   * Order matters: the reading callback maps entries 0 to 5 onto beta1, beta2, betay, eta_x1,
   * eta_x2 and eta_y in that order.
   */
  private String[] parameterDevices = {
   "I:8GBEX1",
   "I:8GBEX2",
   "I:8GBEY",
   "I:8GETX1",
   "I:8GETX2",
   "I:8GETY"};
          
  // beta and dispersion functions
  private double beta1 = 0;
  private double beta2 = 0;    
  private double betay = 0;
  private double beta_gamma = 56.8417; //static here, need to read from acnet   
  /**
   * Denominator of the dispersion-term solve, left from the last calculateEmit call.
   */
  private double den = 0;
  private double eta_x1 = 0;
  private double eta_x2 = 0;
  private double eta_y = 0;
  
  public static SimpleDateFormat dbf   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  
   public static final double COEFF = 0.398942;   //1/sqrt(2*pi)
   /**
    * Fraction of the peak that sets the signal threshold in calculateSigma; for example, 0.05 of a
    * 1000-count peak gives 50.
    */
   private double pcut = 0.05;   
    
  
  
  /**
   * Results of the latest profile triple: [0] the dispersion-term value printed as dp2, [1] and
   * [2] the horizontal and vertical emittance, and [3] the square root of [0]. All four are set to
   * -1 when any fit fails.
   */
  private double[] emits = new double[4];   
  
  private DaqJob readJob=null;
  private DaqUser user=null;

  /**
   * Timestamp column of the last row read from each table; once all three are set, the next query
   * starts at the earliest of them.
   */
  private Timestamp lasttime0=null;
  private Timestamp lasttime1=null;
  private Timestamp lasttime2=null;
  
  /**
   * Receives each successfully fitted vertical width; when null, nothing is published.
   */
  OpenAccessClientReadingSettingData sigmaClient=null;
    
  public void setSigmaClient(OpenAccessClientReadingSettingData client){
      this.sigmaClient=client;
  }
  
  public void init(){
      pt("init");
      // Starts the device readings first, since the wait below depends on the callback filling
      // beta1 or beta2.
      startReadJob();   
      try{
                   
          // Polls once a second until either horizontal beta is nonzero, so calculation does not
          // start while both are still at their initial zero.
          while(beta1==0 && beta2==0){
                pt("sleep wait beta");
                Thread.sleep(1000);
          }
		  pt("wakeup");
				
				
       }catch(Exception ex){
            ex.printStackTrace();
       }
      
      // The calculation loop runs on its own thread and keeps fetching fresh data, so init returns
      // as soon as the thread is started.
      Thread calThread = new Thread(new Runnable() {
            public void run() {
                calculateData();
            }
      });
      calThread.start();
      
  }
  
  /**
   * Returns three maps from record time in nanoseconds to raw pushdata, trimmed so that their
   * first entries line up. Any exception is printed, and the maps are returned as far as they were
   * filled.
   */
  public TreeMap[] synchronizeData(){
    pt("begin to synchonizeData() now=" + System.currentTimeMillis());
    CachedResultSet[] rss= new CachedResultSet[3];   
    TreeMap<Long,byte[]>[] treemap=new TreeMap[3];
    treemap[0]=new TreeMap();
    treemap[1]=new TreeMap();
    treemap[2]=new TreeMap();
    
    try{
        Date now = new Date();
        // The first call reads only rows newer than the current clock time; later calls restart
        // from the earliest of the three last-row timestamps, so rows after that point are read
        // again from every table.
        if(lasttime0 != null && lasttime1 != null && lasttime2 != null){
            long time0 = lasttime0.getTime();
            long time1 = lasttime1.getTime();
            long time2 = lasttime2.getTime();
            time0 = Math.min(time0, Math.min(time1, time2));
            now = new Date(time0);
        }
        String dateNow = dbf.format(now); 

        // set rowcount caps only the first table's query at 100 rows. The start time is written
        // into the SQL as yyyy-MM-dd HH:mm:ss, so its sub-second part is dropped.
        String sq1 = "set rowcount 100 select * from " + DATATABLE_0 + " where timestamp>'"+dateNow+"'";
        String sq2 = "select * from " + DATATABLE_1 + " where timestamp>'"+dateNow+"'";
        String sq3 = "select * from " + DATATABLE_2 + " where timestamp>'"+dateNow+"'";

        rss[0]=ADBS.executeQuery(sq1);
        rss[1]=ADBS.executeQuery(sq2);        
        rss[2]=ADBS.executeQuery(sq3);
        // Blocks, re-querying every 5 seconds, until each table returns at least 20 rows.
        while(rss[0].size()<20 || rss[1].size()<20 || rss[2].size()<20){            
            pt("sleep.. sync data");
            pt("size1 = " + rss[0].size());
            pt("size2 = " + rss[1].size());
            pt("size3 = " + rss[2].size());

            Thread.currentThread().sleep(5000);
            rss[0]=ADBS.executeQuery(sq1);
            rss[1]=ADBS.executeQuery(sq2);        
            rss[2]=ADBS.executeQuery(sq3);
        }
        
        // the record time stamp (seconds, nanoseconds) sits byte-swapped at offsets 410-417
        while (rss[0].next()){
            byte[] raw0=rss[0].getBytes("pushdata");                            
            // Swapping each byte pair and reading big-endian gives seconds from bytes 410 to 413
            // and nanoseconds from 414 to 417. For example, 5 s and 200 ns give the key
            // 5000000200.
            byte[] intbyte=new byte[] {raw0[411],raw0[410],raw0[413],raw0[412],raw0[415],raw0[414],raw0[417],raw0[416]};
            IntBuffer intbuffer0=ByteBuffer.wrap(intbyte).asIntBuffer();
            long seconds=intbuffer0.get();
            long nanoseconds=intbuffer0.get();
            long nanototal=seconds*1000000000+nanoseconds;
            // A record whose key is already present replaces the earlier one.
            treemap[0].put(nanototal,raw0);            
        }        
        // Moves to the final row so its timestamp column becomes the next query's lower bound.
        rss[0].last();
        lasttime0 = rss[0].getTimestamp("timestamp");        
        
        while (rss[1].next()){
            byte[] raw0=rss[1].getBytes("pushdata");                            
            byte[] intbyte=new byte[] {raw0[411],raw0[410],raw0[413],raw0[412],raw0[415],raw0[414],raw0[417],raw0[416]};
            IntBuffer intbuffer0=ByteBuffer.wrap(intbyte).asIntBuffer();
            long seconds=intbuffer0.get();
            long nanoseconds=intbuffer0.get();
            long nanototal=seconds*1000000000+nanoseconds;
            treemap[1].put(nanototal,raw0);            
        }        
        rss[1].last();
        lasttime1=rss[1].getTimestamp("timestamp");
        
        while (rss[2].next()){
            byte[] raw0=rss[2].getBytes("pushdata");                            
            byte[] intbyte=new byte[] {raw0[411],raw0[410],raw0[413],raw0[412],raw0[415],raw0[414],raw0[417],raw0[416]};
            IntBuffer intbuffer0=ByteBuffer.wrap(intbyte).asIntBuffer();
            long seconds=intbuffer0.get();
            long nanoseconds=intbuffer0.get();
            long nanototal=seconds*1000000000+nanoseconds;
            treemap[2].put(nanototal,raw0);            
        }        
        rss[2].last();
        lasttime2=rss[2].getTimestamp("timestamp");        
  
        // firstKey throws on an empty map; that lands in the catch below and returns the maps
        // untrimmed.
        long key0=treemap[0].firstKey();
        long key1=treemap[1].firstKey();
        long key2=treemap[2].firstKey();
        
        long nextkey;
        long nextkey1;
        long nextkey2;
        // The three streams are aligned on the latest of their first records.
        long maxkey=Math.max(key0, Math.max(key1,key2));
        
        // Drops leading entries while the following key is still at or below maxkey, leaving first
        // the last record at or before maxkey. Example: keys 10, 20, 30 with maxkey 25 remove 10
        // and stop at 20.
        while(key0<maxkey){
            if(treemap[0].higherKey(key0)==null){
                break;
            }
            nextkey=treemap[0].higherKey(key0);
            if(nextkey>maxkey){
                break;
            }
            treemap[0].remove(key0);        
            key0=nextkey;
        }
        // Same trim for the second map.
        while(key1<maxkey){
            if(treemap[1].higherKey(key1)==null){
                break;
            }
            nextkey1=treemap[1].higherKey(key1);
            if(nextkey1>maxkey){
                break;
            }
            treemap[1].remove(key1);
            key1=nextkey1;
        }
        // Same trim for the third map.
        while(key2<maxkey){
            if(treemap[2].higherKey(key2)==null){
                break;
            }
            nextkey2= treemap[2].higherKey(key2);
            if(nextkey2>maxkey){
                break;
            }
            treemap[2].remove(key2);
            key2=nextkey2;
        }
        
      }catch(Exception ex){
          ex.printStackTrace();
      }
      
      pt("end synchronizeData()");
      return treemap;
  }
  
  
  /**
   * Walks the three maps in key order, taking the nth entry of each as one matched triple of
   * profiles. When any map runs out, it resynchronizes and starts over on the new maps. Any
   * exception ends the loop after printing.
   */
  public void calculateData(){
      pt("begin calculateData()");
      TreeMap<Long,byte[]>[] treemap = null;      
      try{
          treemap=synchronizeData();
          
          Collection coll0=treemap[0].keySet();
          Collection coll1=treemap[1].keySet();
          Collection coll2=treemap[2].keySet();
            
          Iterator it0=coll0.iterator();
          Iterator it1=coll1.iterator();
          Iterator it2=coll2.iterator();
          
          Object key0,key1,key2;
                  
          // Entries are paired by position, not by equal keys, so correct matching relies on the
          // trimming in synchronizeData.
          while(it0.hasNext() && it1.hasNext() && it2.hasNext()){
              key0=it0.next();
              key1=it1.next();
              key2=it2.next();           
              pt("size0=" + treemap[0].size() + " size1=" + treemap[1].size() + " size2=" + treemap[2].size());
              byte[] b1data=treemap[0].get(key0);
              byte[] b2data=treemap[1].get(key1);
              byte[] b3data=treemap[2].get(key2);              
              pt("b1data.len=" + b1data.length + " b2data.len=" + b2data.length + " b3data.len=" + b3data.length);
              // Each wrap starts at byte 208 and covers 192 bytes, so the short view indexes 96
              // values from that offset.
              ShortBuffer s1buffer=ByteBuffer.wrap(b1data,dataOffset,dataByteL).asShortBuffer();
              ShortBuffer s2buffer=ByteBuffer.wrap(b2data,dataOffset,dataByteL).asShortBuffer(); 
              ShortBuffer s3buffer=ByteBuffer.wrap(b3data,dataOffset,dataByteL).asShortBuffer(); 
              
              short[] s1data=new short[dataByteL/2];
              short[] s2data=new short[dataByteL/2];
              short[] s3data=new short[dataByteL/2];              
              
              for(int i=0;i<s1data.length;i++){
                  // reverseBytes turns the buffer's big-endian reads into the record's
                  // little-endian values.
                  s1data[i]=Short.reverseBytes(s1buffer.get(i));
                  s2data[i]=Short.reverseBytes(s2buffer.get(i));
                  s3data[i]=Short.reverseBytes(s3buffer.get(i));
              }
        
              //now calculate data
              double[] returnX1=calculateSigma(s1data,true);
              // Horizontal fits use values 0 to 47 of a record; the vertical fit below uses values
              // 48 to 95 of the third record.
              double[] returnX2=calculateSigma(s2data,true);
              double[] returnY =calculateSigma(s3data,false);
              
              // All three fits must report status 0 before emittances are computed; otherwise all
              // four results become -1.
              if(returnX1[0]==0 && returnX2[0] == 0 && returnY[0] == 0){
                  calculateEmit(returnX1[1], returnX2[1], returnY[1]);
              }else{                  
                  emits[3] = emits[2] = emits[1] = emits[0] = -1;
              }
              
              if(sigmaClient != null){
                // The vertical width is published on its own status, even when a horizontal fit
                // failed; a failing put is printed and the loop continues.
                if(returnY[0]==0){ 
                try{                  
                  pt("\r\n\r\n ------ set " + returnY[1]);
                  sigmaClient.putScaled(returnY[1]);
                }catch(Exception ex){
                    ex.printStackTrace();
                }        
                }                
              }
              
              pt("dp2=" + emits[0] + "  emitX=" +  emits[1] + "  emitY=" + emits[2] + "  dp=" +emits[3]);
              
              // Keeps consuming the current maps until any one is exhausted.
              if(it0.hasNext() && it1.hasNext() && it2.hasNext())
                  continue;
              
              treemap=synchronizeData();
              // Retries every second until each map holds at least one entry.
              while(treemap[0].size()<=0 || treemap[1].size()<=0 || treemap[2].size()<=0){
                  try{                      
                      pt("sleep.. wait swic data...");
                      Thread.currentThread().sleep(1000);                      
                  }catch(Exception ex){
                      ex.printStackTrace();
                  }
                  treemap=synchronizeData();
              }

              coll0=treemap[0].keySet();
              coll1=treemap[1].keySet();
              coll2=treemap[2].keySet();

              it0=coll0.iterator();
              it1=coll1.iterator();
              it2=coll2.iterator();
          }


          
      }catch(Exception ex){
          ex.printStackTrace();
      }      
      
       
  }
  
  /**
   * Solves for the dispersion term and both emittances from the widths at two horizontal monitors
   * and one vertical monitor, using the current beta and dispersion fields. With beta1=10,
   * beta2=20, eta_x1=2, eta_x2=1, sigmaX1=3 and sigmaX2=4: den=70, emits[0]=20/70≈0.286, and
   * emits[1]=56.8417*(9-1.143)/10≈44.66.
   */
  public void calculateEmit(double sigmaX1, double sigmaX2, double sigmaY){
      // When eta_x1²·beta2 equals eta_x2²·beta1, den is zero and the double division yields
      // infinite or NaN results instead of throwing.
      den=eta_x1*eta_x1*beta2 - eta_x2*eta_x2*beta1;
      emits[0]=(beta2*sigmaX1*sigmaX1-beta1*sigmaX2*sigmaX2)/den;
      emits[1] = beta_gamma*(sigmaX1*sigmaX1-emits[0]*eta_x1*eta_x1)/beta1;
      emits[2]= beta_gamma*(sigmaY*sigmaY-emits[0]*eta_y*eta_y)/betay;
      // A negative emits[0] makes emits[3] NaN.
      emits[3]=Math.sqrt(emits[0]);  
  }
  
  
   /**
    * Sets up a repeating read of the six parameter devices, whose callback stores each value in
    * its matching field. The job is started and then waitForSetup is called; exceptions are
    * printed and not rethrown.
    */
   private void startReadJob()
  {
    pt("create readJob...");
	// Reuses the same user if this runs again.
	if(user==null){
      user = new DaqUser("swicemittanceUser", "daq-host.example");
	}
    DataEvent event = new DeltaTimeEvent(6000); // every 6 seconds

    DataSource dataSource = new AcceleratorSource();
    DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(
      new ReadingCallback() {
      public void reading(WhatDaq whatDaq, int mydb, int status, Date timestamp, CollectionContext ctx, double data)
      { 
        String dn = whatDaq.getDeviceName();
        // A nonzero status leaves the field at its previous value.
        if (status != 0) {
          pt("error reading for " + dn);
          return;
        }
        // Names match case-insensitively; a name outside the list is ignored.
        if (dn.equalsIgnoreCase(parameterDevices[0])) {
          beta1 = data;
        } else if (dn.equalsIgnoreCase(parameterDevices[1])) {
          beta2 = data;
        } else if (dn.equalsIgnoreCase(parameterDevices[2])) {
          betay = data;
        } else if (dn.equalsIgnoreCase(parameterDevices[3])) {
          eta_x1 = data;
        } else if (dn.equalsIgnoreCase(parameterDevices[4])) {
          eta_x2 = data;
        } else if (dn.equalsIgnoreCase(parameterDevices[5])) {
          eta_y = data;          
        }        
      }
    }, true);

    DeviceNameArrayItem items = new DeviceNameArrayItem(parameterDevices, true, false, false, false, false, true);
    readJob = new DaqJob(dataSource, disposition, items, event, user, new DaqJobControl());
    try {
      readJob.start();
      readJob.waitForSetup();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    pt("end readJob.");
  }
  
  public static void pt(String msg){
        if(classBugs)
           System.out.println(msg);
    }
  
  /**
   * Fits a Gaussian to one 48-channel profile by iterated moments and returns {status, width}.
   * Status 0 means the fit settled, with the width in channel units; -1 means there was no
   * positive signal or no convergence within MAXPASS passes.
   */
  public double[] calculateSigma(short[] data96, boolean isHorizontal){
      pt("\r\n\r\nbegin calculateSigma() isHori: " + isHorizontal);
      double[] returnSigma=new double[2];
      returnSigma[0]=(double)-1;      
      double[] dt = new double[48];
      double[] gfir =  new double[48];
      byte[] bits = new byte[48];
           
      double mxx=0;      
      double maxm=0;
      double sprd=0;
      double ndrused=0;
      double syr=0;
      double syyr=0;
      double sr=0;
      double rt=0;
      double ycal=0;
      double xcal=0;
      double mnn=0;
      double dropsum=0;
      double cent=0;
      double varis=0;    
      double sigm =0;
      int start=0;
      int stop = 47;
      int peak=-1;
      int i=0;
      int j=0;
      int pass=0;
      int nw=48;
      double[] dev = new double[nw];   
      
      short[] data48= new short[nw];      
      if(isHorizontal)
            System.arraycopy (data96, 0, data48, 0, 48);    
      else
	  	    System.arraycopy (data96, 48, data48, 0, 48);
	  
	  
      
      for(i=start;i<=stop;i++){
          // Negates raw counts so the signal is positive. Raw values of -32766 or below become
          // 32766 or more and are marked saturated as -32768, so they are never chosen as the
          // peak.
          dt[i]=-data48[i];        
          if(dt[i]>=(32768-2)){
              dt[i]=-32768;
          }
          else if(dt[i]>maxm){
                    maxm=dt[i];
                    peak=i;
          }       
      }
      
      // no positive signal, nothing to fit
      if(peak<0){
          return returnSigma;
      }
           
      mxx=pcut*maxm;
           
      for(i=start+1;i<stop;i++){
                if(dt[i] <=-32767){ // excluding only saturated values
                        // A saturated channel is replaced by its neighbours' mean only when both
                        // neighbours are above the threshold.
                        if(dt[i-1] > mxx && dt[i+1] > mxx)
                                dt[i] = (dt[i-1] + dt[i+1]) * 0.5;
                 }
      }      
      
      // Walks down from the peak to the first channel below the threshold; that channel becomes
      // start and is included in the sums, and if none is found start stays 0. Example: peak 20,
      // threshold 50 and dt[15]=40 give start 15.
      for(i=peak;i>start;i--){
               if(dt[i] < mxx){
                        start=i;
                        break;
               }
      }
      
      // Walks up the same way for stop, which the sum loop excludes; if no channel is found, stop
      // stays 47.
      for(i=peak;i<stop;i++){
                if(dt[i] < mxx){
                   stop=i;
                   break;
                }
      }
           
       //Iterate Gaussian fits
      
      for(pass=0;pass<MAXPASS;pass++){
          // Each pass recomputes the sums from scratch over channels start to stop-1, skipping
          // channels rejected by the previous fit.
          syr=0;
          syyr=0;
          sr=0;
          dropsum=0;
          ndrused=0;
          int ignored = 0;

     
          for (i=start;i<stop;i++){
              rt=dt[i];
                    
              // replace noise spikes with average of neighbors
              if(i!=start && i!=stop){
                    // A positive channel below a quarter of its smaller above-threshold neighbour
                    // counts as a spike and is summed as the neighbours' mean; dt itself is not
                    // changed.
                    if(dt[i]>0 && dt[i-1] > mxx && dt[i+1] > mxx){
                            mnn=dt[i-1];
                            if(dt[i+1] < mnn) mnn = dt[i+1];
                            if(dt[i] < 0.25 * mnn)
                                    rt = 0.5 * (dt[i-1] + dt[i+1]);
                    }
              }
           
              // From the second pass on, a channel whose previous fitted value is below the
              // smaller of a third of its data and the threshold is skipped; bits makes each
              // channel count only once toward ignored.
              if(pass!=0){
                    mnn= 0.33 * rt;
                    if(mxx< mnn)  mnn=mxx;
                    if(gfir[i]< mnn){
                            if(bits[i]!=1){
                                    bits[i] =1;
                                    ignored++;
                            }
                            continue;
                    }
              }



              // Channel positions are 1-based, so sr, syr and syyr accumulate the zeroth, first
              // and second moments with x=i+1.
              j = i+1;
              sr=sr+rt;
              rt=rt*j;
              syr=syr+rt;
              rt=rt*j;
              syyr=syyr+rt;
          
              if(gfir[i]>2){
                    ndrused++;
                    dropsum = dropsum + ((dev[i]*dev[i])/gfir[i]);
              }     
          }

          if(ndrused > 0.00001) dropsum = dropsum/ndrused;
 
			pt("2.pass="+pass+" sr="+sr);
          if(sr < 0.00001){
					pt("1.Oops, no data, sr<0.00001");
                    cent=0;
                    sprd=0;
          }else{

               // Centroid and variance come from the moments; for example, equal weights on
               // channels 1, 2 and 3 give cent 2 and variance 14/3-4≈0.667.
               cent = syr/sr;
               varis= syyr/sr - cent*cent;
           
               if(varis< 0.0001){
					pt("2. varis < 0.0001");
                    sprd =0;
               }else{
                    sprd=Math.sqrt(varis);
                    pt("3.sprd  = " + sprd);
               }
          }
           
          // The fit converges when a pass after the first rejects no new channel, and that pass's
          // sprd is returned.
          if(pass>0 && ignored==0){
                    break;
          }else{
                    sigm=sprd;
                    
                    if(sprd > 0.00001){
                        // An amplitude of COEFF*sr/sigma gives the Gaussian the same area as the
                        // summed data.
                        ycal = COEFF * sr/sigm;
                      
                        for(i= start;i<= stop;i++){
                            // Builds the model over start to stop inclusive, using the same
                            // 1-based positions as the moments.
                            xcal = ((double)i+1d-cent)/sigm;
                            gfir[i]= ycal * Math.exp(-0.5*xcal*xcal);
                            dev[i] = Math.abs(dt[i] - gfir[i]);
                        }                      
                    }else{
                      // With no usable width, the model is zeroed, so the next pass's rejection
                      // test compares against 0.
                      for(i=start;i<=stop;i++){
                            gfir[i]=0;                                
                      }                      
                      
                    }
          }     
      }
      
      // Reached only when all MAXPASS passes ran without converging.
      if(pass>=MAXPASS){
          pt("cancel, too many passes " + pass);
          returnSigma[0]=-1;
          return returnSigma;
      }
      
      pt("end calculateSigma() sprd=" + sprd + " sigma=" + sigm);
      // On success, the status is 0 and the width comes from the final pass.
      returnSigma[0]=0;
      returnSigma[1]=sprd;

      return returnSigma;    
  }

  
  
  
}
