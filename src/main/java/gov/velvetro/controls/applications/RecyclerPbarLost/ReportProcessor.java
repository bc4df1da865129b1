/*
 * Computes stash statistics for one store shot. From a shot number it reads a start time and a
 * state from a database table, then walks time series fetched through the inherited
 * fetchOnLineData and the value/time accessors. The steps must run in order: findStashCycleDate
 * finds the stash window t0..t1 and leaves R:BEAM loaded, findTransfers marks jumps in that
 * series, doLinearFit (1 Hz or 10 Hz) fits lines on both sides of each jump, and
 * calculateTransfers turns the fitted counts into totals, a lifetime in hours and a label/value
 * table. Each step reads fields the previous one filled, and each fetch replaces the points the
 * accessors return, so reordering calls changes which series a step sees. getLifetime drives the
 * whole chain for the shot given to the String constructor.
 */
package gov.velvetro.controls.applications.RecyclerPbarLost;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osdaphysics.LinearFit;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

/**
 * Every step below reads the series most recently loaded by fetchOnLineData through
 * getNumberOfValues, getOneValue and getRelativeTime.
 */
public class ReportProcessor extends D44Variable
{


    /**
     * Gates pt output only; the System.out.println calls elsewhere print regardless.
     */
    private static boolean classBugs                = false;

    //// stash
    private Date start;
    private Date stop;
    /**
     * Keyed from 1 in time order; each value is {relative time, value} of one rise of C:LBSEQ to
     * about 1.
     */
    private TreeMap<Integer, double[]> statusTree;  

    ////// linear fit
    private Date t0RtSecond;
    /**
     * Null until findStashCycleDate or getR_BEAM1Hz sets them; doLinearFit returns false while
     * either is null.
     */
    private Date t1RtSecond;
    /**
     * Keyed 0, 1, 2, ... in time order; each entry is {time, value before the jump, value after
     * the jump}, with the first and last loaded points added as end entries.
     */
    private TreeMap<Integer, double[]>  transferTree;
    /**
     * Per transfer index, {left times, left values, right times, right values} as Object[] arrays
     * of Double, turned back into double[] by convertDoubleArray.
     */
    private TreeMap<Integer, Object[]>  linearTree;
    /**
     * Per transfer index, {time, Nleft, Nright, Nright - Nleft}; calculateTransfers reads it by
     * consecutive keys from 0.
     */
    private TreeMap<Integer, double[]>  dataTableTree;
    /**
     * Filled by the fit methods and calculateTransfers and shown in calculatedData; dNtotal is the
     * divisor of the lifetime.
     */
    private double Nin_total, Nout_total, dNtotal, dNbtw_parcels, dNbtw_transfers, dNout, Nmax;

    /**
     * In hours; stays 0 until calculateTransfers runs.
     */
    private double averageLifeTime = 0;
    private double Tstash;
    /**
     * First C:FILE value read by setStore, truncated to int.
     */
    private int store;

    /**
     * Set true once R:BEAM has been loaded; doLinearFit returns false while it is false.
     */
    public boolean isDoneLogger = false;
    /**
     * One row per 1 Hz R:BEAM point: {relative time, value}.
     */
    double [][] loggerData = null;

 /**
  * Shared by every instance: parses the database start cell and formats t0 and t1.
  */
 public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    /**
     * Eleven rows of {label, formatted value}, built by calculateTransfers; null until then.
     */
    Object[][] calculatedData;


    /**
     * Prints at most two decimals without trailing zeros, e.g. 19.5 stays 19.5 and 3.14159 becomes
     * 3.14.
     */
    DecimalFormat  decimalFormat = new DecimalFormat("######.##");

    /**
     * The shot number getLifetime queries; only the String constructor sets it.
     */
    private String currentShot = "";

    /**
     * Table read by checkStore; public and not final, so callers can change it.
     */
    public static String SUPERTABLE = "appdb.tbolsh.new_sda_supertable_IV";


    public ReportProcessor()
    {
    }

 

    /**
     * The stop set here is replaced by findStashCycleDate, which sets it to 48 hours after start.
     */
    public ReportProcessor(Date stopDate){
        this();
        stop = stopDate;
    }    

    public ReportProcessor(String aStore){
        this();
        currentShot = aStore;
        pt("init RPLADataProcess store=" + currentShot);
    }

///// get lifetime of store
    public double getLifetime(){
        // Returns the average lifetime in hours when the shot has a usable start but no usable
        // state, the state itself when it is a letter-free number, and -1 otherwise or on any
        // exception.
        pt("RPLADataProcess.getLifetime()");
        try{
       ///// check if done
        String rs[] = checkStore(currentShot);
        String state = rs[1];
        // State counts as unset when null, empty, "0", starting with "-1" or containing letters
        // (upper and lower case differ only when letters are present); the start must be
        // non-empty, not "0" and letter-free. E.g. state "12.5" skips the pipeline and returns
        // 12.5, while state "" with a valid start runs it.
        if( (state == null || "".equals(state) || "0".equals(state) ||
        	 !state.toUpperCase().equals(state.toLowerCase())    
        ||  state.startsWith("-1"))
        && rs[0] != null && !rs[0].trim().equals("") && !rs[0].equals("0") 
        && rs[0].toUpperCase().equals(rs[0].toLowerCase())
        ){
/// get state, get Date-start

	   String begin = rs[0];
           // A local that hides the field; findStashCycleDate copies its argument into the field.
           Date start = null;
  	    start = sdf.parse(begin);


              // Order matters: findTransfers reads the R:BEAM points left loaded by
              // findStashCycleDate, and calculateTransfers reads dataTableTree built by
              // doLinearFit.
              boolean result = this.findStashCycleDate(start);
              if(result){
                  this.findTransfers();
                  result = this.doLinearFit(true);

                if(result){
                  this.calculateTransfers();
                  return averageLifeTime;
                }else
                  return -1;
              }else
                return -1;
     }else if( state != null && state.toUpperCase().equals(state.toLowerCase())){
     	// Reached when the state is letter-free but the start is unusable or the state is not an
     	// unset form; state "0" with an unusable start therefore returns 0, and a non-number such
     	// as "1.2.3" throws and ends in -1.
     	return Double.parseDouble(state);
     }else
     	return -1;

        }catch(Exception e){
        	return -1;
        }
    }

    /**
     * findStashCycleDate recomputes stop, so this value does not reach it.
     */
    public void setProcessDates(Date stopDate){
        stop = stopDate;
    }


  /**
   * Returns {start cell, state cell} for the shot from columns 4 and 213. Both stay "" when the
   * shot is not an optional minus sign followed by digits, when no row matches or when the query
   * throws. A later row for the same column overwrites an earlier one.
   */
  public String[] checkStore(String store){

       String[] rs =new String[2]; // start, state
       rs[1]="";
       rs[0]="";
       // only plain shot numbers are put into the query
       if(store != null && !store.matches("-?\\d+"))
               return rs;
       String sql = "select * from "+SUPERTABLE+" where shot=" + store + " and (column=4 or column=213)";
               CachedResultSet cachedrs;
               try{
                  cachedrs = DbServer.ADBS.executeQuery(sql);
                  int col=0;
                 while( cachedrs.next()){

                    col = cachedrs.getInt("column");
                     if(col==4){ 
                     	rs[0] = cachedrs.getString("cell");

                     }else if(col==213){
                        rs[1] = cachedrs.getString("cell");

                     }
                  }  
               }catch(Exception e){
                   
               }
               return rs;
    }

    //////////////////// get stash end time 
    public boolean findStashCycleDate(Date startDate){

        //  try to  get  t0
        if(startDate != null)   start = startDate;

         // Reset so every failure path below, which returns isDoneLogger, reports false; only
         // getR_BEAM1Hz sets it true again before the final return true.
         isDoneLogger = false;
        // 172800000 ms is 48 hours, the span searched after start.
        stop=new Date(start.getTime() + 172800000);
       
         ///// feed back
        System.out.println("start=" + sdf.format(start));
        System.out.println("stop="  + sdf.format(stop));

        // Series whose start is more than 1728000000 ms (20 days) old are fetched from Backup,
        // newer ones from CDF for C:LBSEQ and from Inst2 for C:FBIANG.
        try{
                // get C:LBSEQ
        if(System.currentTimeMillis() - start.getTime() > 1728000000){
	      pt("use backup to get c:LBSEQ");
             fetchOnLineData(start, stop, "C:LBSEQ", "Backup");
        }else {
	      pt("use cdf to get c:LBSEQ");
             fetchOnLineData(start, stop, "C:LBSEQ", "CDF");
        }
        int num = this.getNumberOfValues();

        System.out.println("c:lbseq num=" + num);


        // statusTree keys start at 1 because the counter is pre-incremented.
        int iStatus  = 0;
        statusTree = new TreeMap<Integer, double[]>();

            // Seeded with the first value so point 0 never counts as a rise; e.g. values 0, 1, 1,
            // 0, 1 record rises at indexes 1 and 4.
            double preValue = this.getOneValue(0);
            for(int i=0; i<num; i++){

                double v = this.getOneValue(i);
             ///    record each rise of the value to 1
               if( Math.abs( v - 1.0) < 0.01 && preValue < v){
                    double t = this.getRelativeTime(0, i);
                    statusTree.put(++iStatus, new double[]{t, v});
                }

                 preValue = v;
            }
       ///// need at least two
        if(statusTree.size() < 2){
            // The scan for t0 and t1 below walks the rises, and needs at least two of them.
            System.out.println("fail find status 8 : " + statusTree.size());
            return isDoneLogger;
        }


        //////   t0
           if(System.currentTimeMillis() - start.getTime() > 1728000000){
	      pt("use backup to get c:fbiang");
              fetchOnLineData(start, stop, "C:FBIANG", "Backup");
        }else {
	      pt("use inst2 to get c:fbiang");
              fetchOnLineData(start, stop, "C:FBIANG", "Inst2");
        }
        System.out.println("get c:fbiang num " + this.getNumberOfValues());


        // C:FBIANG has replaced C:LBSEQ as the loaded series, so num and the accessors now refer
        // to it.
        num = this.getNumberOfValues();
        iStatus = 0;
        t0RtSecond = null;
        t1RtSecond = null;
        double rt0 =  -1;
        double rt1 =  -1;

      // t is the time of the current rise; each time a sample at or after t is examined, t moves
      // to the next rise, so only the first C:FBIANG sample after each rise is tested.
      double t = statusTree.get(++iStatus)[0];

      for(int i=0; i<num; i++){
        double st = this.getRelativeTime(0, i);
        if(st < t)
          continue;

         double value = this.getOneValue(i);

              // A sample qualifies when it and the sample before it exceed 100: the first one sets
              // rt0, and the first later one more than 600 s after rt0 sets rt1 and ends the scan.
              // E.g. qualifying samples at 100 s, 400 s and 900 s give rt0 = 100 and rt1 = 900.
              if(value > 100 && this.getOneValue(i-1) > 100){
                  if(rt0 == -1)
                     rt0 = st;
                  else if(rt1 == -1 && st - rt0 > 600){
                     rt1 = st;
                       break;
                  }else if(rt1 != -1 && st - rt1 > 600){
                     rt0 = rt1;
                     rt1 = st;
                  }
              }

              // After the last rise the scan stops even if rt1 was not found.
              if(iStatus >= statusTree.size()){
                 pt("no more stash 8to9 point, break; rt0=" + rt0 + " rt1=" + rt1);
                 break;
              }
                   t = statusTree.get(++iStatus)[0];
           }

////  time error
        if( rt0 == -1 || rt1 == -1 ){
           System.out.println("fail to find t0 and t1: rt0=" + rt0 + "  rt1=" + rt1);
           return isDoneLogger;
        }
        
        // Relative times are treated as seconds after start; the cast binds before the multiply,
        // so rt0 = 100.7 becomes start plus 100 s.
        t0RtSecond = new java.util.Date(start.getTime() + (long)rt0*1000);
        t1RtSecond = new java.util.Date(start.getTime() + (long)rt1*1000);
        System.out.println("\r\n\r\n get t0=" + t0RtSecond);
        System.out.println("get t1=" + t1RtSecond);

        // setStore fetches C:FILE and getR_BEAM1Hz then fetches R:BEAM; this order leaves R:BEAM
        // loaded for findTransfers and doLinearFit.
        setStore(t1RtSecond);
        pt("done get t0,t1");
       getR_BEAM1Hz(t0RtSecond, t1RtSecond);        

         return true;
        }catch(Exception e){
            e.printStackTrace();
         } 
        return isDoneLogger;
    } 


    /**
     * Null until findStashCycleDate finds t1.
     */
    public Date getStashEndDate(){
        return t1RtSecond;
    }



/**
 * Fetches C:FILE over five minutes from begin and keeps its first value, truncated to int, as the
 * store number; errors are printed and leave store unchanged.
 */
private void setStore(Date begin){
   try{
 Date end = new Date(begin.getTime() + 1000*60*5);
         fetchOnLineData(begin, end, "C:FILE", "ArkIv");
         store = (int)this.getOneValue(0);
         pt("store = " + store + " on " + begin);
   }catch(Exception e){
       e.printStackTrace();
   }
}



/**
 * Returns R:BEAM for t0..t1 from Rcycl2 as consecutive index keys mapping to {seconds after t0,
 * value}, or null when t0 is more than 6 days (518400000 ms) old or a step throws; sets
 * isDoneLogger on success.
 */
public TreeMap<Integer, double[]> getR_BEAMData10Hz(Date t0, Date t1){
      pt("\r\n\r\n try to get 10 hz data");
      try{
          long nowMil = System.currentTimeMillis();
          if( nowMil - t0.getTime() > 86400000*6){
               pt("No data!!!!  earlier than 6 days, t0=" + sdf.format(t0RtSecond));

               return null;
          }

         int count = 0;
         int index = 0;
         long timeOffset = 0;

          // Span in seconds; timeOffset counts the seconds already covered by earlier fetches.
          double t0t1Seconds = (t1.getTime() - t0.getTime())/1000.0;

         Date newT0 = new Date(t0.getTime());

         TreeMap <Integer, double []> data = new TreeMap<Integer, double[] >(); 

        // Fetches repeat from where the last one ended until the covered span is within 10 s of
        // t1, or until a fetch no longer reaches a full second past its start.
        while(  t0t1Seconds > timeOffset + 10){
        // Each fetch starts at newT0, so its relative times restart near 0 and timeOffset shifts
        // them back onto the t0 scale.
        fetchOnLineData(newT0, t1, "R:BEAM", "Rcycl2");
        int num = this.getNumberOfValues();

        count = 0;
        double preTime = this.getRelativeTime(0, 0);
        double value = 0;
        for(int i=0; i<num; i++){
              double time = this.getRelativeTime(0, i);
              // Samples sharing one relative time are averaged into a single point; e.g. three
              // samples 2, 4 and 6 at the same time become 4.
              if(time == preTime){
                  value += this.getOneValue(i);
                  ++count;
              }else{
               value /= count;
               data.put(index, new double[]{time + timeOffset, value});
               ++index;
               value = this.getOneValue(i);
               preTime = time;
               count = 1;
              }
        }

  double lastTime = this.getRelativeTime(0, num - 1);
  // A fetch ending less than a second after its start would leave timeOffset unchanged, so the
  // loop stops instead.
  if(lastTime < 1)
      break;
  // timeOffset is a long, so the compound assignment drops the fraction; lastTime 3599.7 advances
  // it by 3599 s.
  timeOffset += lastTime;
  newT0 = new Date(t0.getTime() + timeOffset *1000);
  }


//////// done get data
   isDoneLogger = true;
   return data;

    }catch(Exception e){
        e.printStackTrace();
     } 
     return null;
}



/**
 * Loads R:BEAM for t0..t1 (Backup when t0 is over 20 days old, else Inst2), stores t0 and t1 as
 * the window, marks isDoneLogger and copies every point into loggerData; returns false only when a
 * step throws.
 */
public boolean getR_BEAM1Hz(Date t0, Date t1){

     t0RtSecond = t0;
     t1RtSecond = t1;
    try{

        if(System.currentTimeMillis() - t0RtSecond.getTime() > 1728000000){
              fetchOnLineData(t0RtSecond, t1RtSecond, "R:BEAM", "Backup");
              
        }else {
             fetchOnLineData(t0RtSecond, t1RtSecond, "R:BEAM", "Inst2");
        }
        isDoneLogger = true;


///// create logger table


      int num = this.getNumberOfValues();

      pt("done step 1, get R:BEAM data at 1 hz " + num);
      loggerData = new double[num][2];
      for(int i=0; i<num; i++){

          loggerData[i][0] = this.getRelativeTime(0, i);
          loggerData[i][1] = this.getOneValue(i);

      }
      return true;
    }catch(Exception e){
        e.printStackTrace();
     }
     return false;
}


///////// find transfer time

    public void findTransfers(){
       // Scans the loaded series for jumps larger than 0.4 between consecutive non-zero samples
       // and records a transfer for each jump more than 10 s after the previous recorded one.
       // Exceptions are printed, leaving transferTree partly filled.
       try{
        int num = this.getNumberOfValues();
        //// find peaks
        transferTree = new  TreeMap<Integer, double[]>();  
        int count=0;
        double prValue = this.getOneValue(0);
        double time = this.getRelativeTime(0, 0);
        double preTime=time;
        // Entry 0 is the first point with equal left and right values, giving the first fit window
        // its start.
        transferTree.put(count, new double[]{time, prValue, prValue});
        pt("find transfer \t" + count +" \t" + time + " \t left="+0 + " right=" + prValue);
        count++;
        for(int i=1; i<num; i++){

          double value = this.getOneValue(i);
          double dif = value - prValue;

          // Zero samples are skipped without updating prValue, so the next sample is compared with
          // the last non-zero one.
          if(value==0){
             pt("get "+i+" value 0");
             continue;
          }
          
          if(dif > 0.4 || dif < -0.4){

              time = this.getRelativeTime(0, i);
              // Jumps within 10 s of the last recorded transfer are dropped while prValue still
              // moves; e.g. values 5.0, 5.1, 7.0 at 0, 1 and 20 s record {20, 5.1, 7.0}.
              if( time - preTime > 10){
                 transferTree.put(count, new double[]{time, prValue, value});
                 preTime=time;
                 pt("find transfer \t" + count +" \t" + time +" \t left="+ prValue + " \t right=" + value);

                 count++;
              }
          }
          prValue=value;
        }

/////// the last point
        prValue=this.getOneValue(num-2);
        double value = this.getOneValue(num-1);
        time = this.getRelativeTime(0, num-1);
        transferTree.put(count, new double[]{time, prValue, value});
        pt("find transfer \t" + count +" \t" + time + " \t left="+ prValue + " \t right=" + value);

       }catch(Exception e){
        e.printStackTrace();
     }
    }



   public static void pt(String msg){
        if(classBugs)
                System.out.println(msg);
	}

    /////// use 10Hz data to recalculate Nbefore and after the transfer time.
    public boolean do10HzLinearFit( TreeMap<Integer, double[]> beamData)
    {
       // Reads beamData (keys 0..n-1, {time, value}) and transferTree, and fills linearTree,
       // dataTableTree, Nin_total and Nout_total; returns false if anything throws, including for
       // a null beamData.
       pt("\r\n begin do 10 hz linear fit ...");
     try{  
        int num = beamData.size();
        double time=0;
        double preTime=0;
        int count=0;

        // After findTransfers the tree holds at least the first and last points, so key 1 exists.
        double transTime = transferTree.get(count)[0];
        
        double nextTime = transferTree.get(count+1)[0];
        
///// one minute on each side of the transfer, bounded by the neighbouring transfers
        double minTime=transTime-60;
        double maxTime=transTime+60;
        // preTime starts at 0, so the first window is clipped at 0 and later ones at the previous
        // transfer; e.g. transfers at 30 s and 70 s give a first window of 0..70 and a second of
        // 30..130, cut at the next transfer if that comes sooner.
        if(minTime < preTime)
            minTime = preTime;
       if(maxTime > nextTime)
           maxTime = nextTime;


       linearTree = new  TreeMap<Integer, Object[]>();  
       TreeMap <Double, Double> tempLeft  = new  TreeMap<Double, Double>();
       TreeMap <Double, Double> tempRight = new  TreeMap<Double, Double>();

       double value, nextValue;
       double preValue = beamData.get(0)[1];

       // A point is stable when it is within 0.4 of both neighbours; here a point exactly at
       // transTime goes to neither side.
       for(int i=0; i<num; i++){
          time   = beamData.get(i)[0];
          value  = beamData.get(i)[1];
          if( i+1 < num)
              nextValue = beamData.get(i+1)[1];
          else
              nextValue = value;
////////////////// collect stable points on both sides of the transfer
          if( time >= minTime && time <transTime && Math.abs(value - preValue) < 0.4  && Math.abs(value - nextValue) < 0.4)
             tempLeft.put(time, value);
          else if( time > transTime && time <= maxTime && Math.abs(value - preValue) < 0.4  && Math.abs(value - nextValue) < 0.4)
            tempRight.put(time, value);
          else if(time>maxTime){
             // Reached at the first point past the window: the collected sides are frozen for this
             // transfer and the maps restart; the point that closes the window joins neither side.
             Object[] xltime = tempLeft.keySet().toArray();
             Object [] ylvalue = tempLeft.values().toArray();

             Object [] xrtime = tempRight.keySet().toArray();
             Object [] yrvalue = tempRight.values().toArray();

             tempLeft  = new  TreeMap<Double, Double>();
             tempRight = new TreeMap<Double, Double>();

             // With fewer than 10 left points, a transfer after the first reuses the previous
             // transfer's right-side points.
             if( count != 0 && xltime.length < 10){
             pt("\r\n\r\n find few left: i=" + i + " count=" + count + " xltime.leng=" + xltime.length);
               xltime  = (Object[])linearTree.get(count - 1)[2]; // reuse the previous right side
               ylvalue = (Object[])linearTree.get(count - 1)[3];
             }

             linearTree.put(count,  new Object[]{xltime, ylvalue, xrtime, yrvalue});
             count++;

             // Once every transfer has its sides the remaining samples are not read; if the data
             // ends first, later transfers get no linearTree entry.
             if( count >= transferTree.size())
                    break;  //  calculate final result                          


                 preTime = transTime;
                 transTime = transferTree.get(count)[0];
                 minTime = transTime- 60;
                 maxTime = transTime+60;

               if( minTime< preTime )
                     minTime = preTime;
               ///// the last 
                if (count + 1 < transferTree.size()){ 
                   nextTime=transferTree.get(count+1)[0];
                  if(maxTime > nextTime)
                    maxTime=nextTime;
                }
             }
             preValue = value;
          }


        // Stays 0 for transfer 0, whose left fit is not used, so its stored difference is 0.
        double Nleft = 0; 
        Nin_total = 0;
        Nout_total = 0;

        dataTableTree = new  TreeMap<Integer, double[]>();  

        for(int i=0; i<linearTree.size(); i++){

          Object[] dd = linearTree.get(i);

          if(dd == null) continue; 

          double []xleft =convertDoubleArray(dd[0]);
          double []yleft = convertDoubleArray(dd[1]);
         double []xright =convertDoubleArray(dd[2]);
         double []yright = convertDoubleArray(dd[3]);

          ///// time
          transTime = transferTree.get(i)[0];


         /////   find left
         LinearFit linearLeft = new LinearFit(yleft, xleft, 1.0);
         double y0 = linearLeft.getInt0();
         double slope = linearLeft.getSlope();
///////  n(t) = y0 + m(t-t0)


          if(i!=0)
             Nleft = y0+(transTime-3)*slope;

         /////   find right
         LinearFit linearRight = new LinearFit(yright, xright, 1.0);
         // Nright is y0 + slope * (transTime + 3) from the right-side fit.
         y0 = linearRight.getInt0();
         slope = linearRight.getSlope();
///////  n(t) = y0 + m(t-t0)
         double Nright=y0+(transTime+3)*slope;

         ///////   time         Nleft          Nright     Nright- Nleft
         double[] vv = new double[4];
         vv[0] =transTime; 
         vv[1] =Nleft;   vv[2] = Nright;
///////// calculate dif
         if(vv[1] !=0 && vv[2] !=0)
              vv[3] =Nright-Nleft;
         // The difference is kept only when both sides are non-zero; e.g. Nleft 100 and Nright 130
         // add 30 to Nin_total, while Nleft 130 and Nright 90 give -40, adding 40 to Nout_total.
         dataTableTree.put(i, vv);
               ////  calculate total

         if(vv[3] > 0)
            Nin_total += vv[3];
         else
            Nout_total -= vv[3];

         pt(i+"\t" + "time=" + transTime + "\t\t Nleft=" +Nleft + "\t\t Nright=" + Nright +  " \t\tin/out=" + vv[3]+ "\t\tNin_total=" + Nin_total + "\t\tNout_total=" + Nout_total);
        } 


      pt("end 10 hz linear fit");
      return true;

      }catch(Exception e){
        e.printStackTrace();
     }

     return false;
    }

    /**
     * Needs isDoneLogger and both window ends. With isUseing10hz and t0 under 6 days old it
     * fetches 10 Hz data and delegates; otherwise it fits the series already loaded, which after
     * findStashCycleDate is the 1 Hz R:BEAM.
     */
    public boolean doLinearFit(boolean isUseing10hz){
         try{

      if(!isDoneLogger || t0RtSecond == null || t1RtSecond == null)
            return false;

         if( isUseing10hz && System.currentTimeMillis() - t0RtSecond.getTime() < 86400000*6){
      pt("\r\n\r\n-------------------- do 10 hz");
  
              TreeMap<Integer, double[]>  data =this.getR_BEAMData10Hz(t0RtSecond , t1RtSecond);
              
              return this.do10HzLinearFit(data);
         }
   
     
          // Reads whatever series is loaded, so a fetch between findStashCycleDate and this call
          // changes what is fitted.
          int num = this.getNumberOfValues();
         
        double time=0;
        double preTime=0;
        int count=0;

        double transTime = transferTree.get(count)[0];
        
        double nextTime = transferTree.get(count+1)[0];
        
///// one minute on each side of the transfer, bounded by the neighbouring transfers
        double minTime=transTime-60;
        double maxTime=transTime+60;
        if(minTime < preTime)
            minTime = preTime;
       if(maxTime > nextTime)
           maxTime = nextTime;


       linearTree = new  TreeMap<Integer, Object[]>();  
       TreeMap <Double, Double> tempLeft  = new  TreeMap<Double, Double>();
       TreeMap <Double, Double> tempRight = new  TreeMap<Double, Double>();

       double value, nextValue;
       double preValue = this.getOneValue(0);
       // Same windows as the 10 Hz fit, except that a stable point exactly at transTime goes to
       // the right side.
       for(int i=0; i<num; i++){
          time   = this.getRelativeTime(0, i);
          value  = this.getOneValue(i);
          if( i+1 < num)
              nextValue = this.getOneValue(i+1);
          else
              nextValue = value;
////////////////// collect stable points on both sides of the transfer
          if( time >= minTime && time <transTime && Math.abs(value - preValue) < 0.4  && Math.abs(value - nextValue) < 0.4)
             tempLeft.put(time, value);
          else if( time >= transTime && time <= maxTime && Math.abs(value - preValue) < 0.4  && Math.abs(value - nextValue) < 0.4)
            tempRight.put(time, value);
          else if(time>maxTime){
             Object[] xltime = tempLeft.keySet().toArray();
             Object [] ylvalue = tempLeft.values().toArray();

             Object [] xrtime = tempRight.keySet().toArray();
             Object [] yrvalue = tempRight.values().toArray();

             tempLeft  = new  TreeMap<Double, Double>();
             tempRight = new TreeMap<Double, Double>();

             // Same reuse of the previous right side as in do10HzLinearFit when the left side is
             // short.
             if( count != 0 && xltime.length < 10){
             pt("\r\n\r\n find few left: i=" + i + " count=" + count + " xltime.leng=" + xltime.length);
               xltime  = (Object[])linearTree.get(count - 1)[2]; // reuse the previous right side
               ylvalue = (Object[])linearTree.get(count - 1)[3];
             }

             linearTree.put(count,  new Object[]{xltime, ylvalue, xrtime, yrvalue});
             count++;


             if( count >= transferTree.size())
                    break;  //  calculate final result                          


                 preTime = transTime;
                 transTime = transferTree.get(count)[0];
                 minTime = transTime-60;
                 maxTime = transTime+60;

                 if( minTime< preTime)
                     minTime = preTime;

                 if (count + 1 < transferTree.size()){  ///// the last 
                   nextTime=transferTree.get(count+1)[0];
                   if(maxTime > nextTime)
                     maxTime=nextTime;
                 }
             }
             preValue = value;
          }

 
        // Nleft stays 0 for transfer 0, which therefore records no difference.
        double Nleft = 0; 
        Nin_total = 0;
        Nout_total = 0;

        dataTableTree = new  TreeMap<Integer, double[]>();  
pt("\r\n\r\n 1 hz linearTree size = " + linearTree.size());
        for(int i=0; i<linearTree.size(); i++){

          Object[] dd = linearTree.get(i);

          if(dd == null) continue;

          double []xleft =  convertDoubleArray(dd[0]);
          double []yleft =  convertDoubleArray(dd[1]);
          double []xright = convertDoubleArray(dd[2]);
          double []yright = convertDoubleArray(dd[3]);

          ///// time
          transTime = transferTree.get(i)[0];


         /////   find left
         LinearFit linearLeft = new LinearFit(yleft, xleft, 1.0);
         double y0 = linearLeft.getInt0();
         double slope = linearLeft.getSlope();
///////  n(t) = y0 + m(t-t0)


          if(i!=0)
             Nleft = y0+(transTime-3)*slope;

         /////   find right
         LinearFit linearRight = new LinearFit(yright, xright, 1.0);
         y0 = linearRight.getInt0();
         slope = linearRight.getSlope();
///////  n(t) = y0 + m(t-t0)
         double Nright=y0+(transTime+3)*slope;
         ///////   time         Nleft          Nright     Nright- Nleft
         double[] vv = new double[4];

         vv[0] =transTime;
         vv[1] =Nleft;   vv[2] = Nright;

///////// calculate dif
         if(vv[1] !=0 && vv[2] !=0)
              vv[3] =Nright-Nleft;

         dataTableTree.put(i, vv);
               ////  calculate total
         if(vv[3] > 0)
            Nin_total += vv[3];
         else
            Nout_total -= vv[3];

         pt(i+"\t" + "time=" + transTime + "\t\tNleft=" +Nleft + "\t\tNright=" + Nright +  " \t\tin/out=" + vv[3]+ "\t\tNin_total=" + Nin_total + "\t\tNout_total=" + Nout_total);
        } 

      return true;

      }catch(Exception e){
        e.printStackTrace();
     }

     return false;
    }


   /**
    * Null until a fit has run.
    */
   public TreeMap<Integer, double[]> getLinearfitData(){

        return dataTableTree;
  
  }


   
  public Object[][] getCalculatedData(){

     return calculatedData;
  }


  /**
   * Needs dataTableTree from a successful fit with key 0 present; each step compares a transfer's
   * Nleft with the previous transfer's Nright.
   */
  public void calculateTransfers(){
/////////////////// calculate losses   average 

        double Nright = dataTableTree.get(0)[2];
        double Nright_1 = Nright;
        double Nleft = dataTableTree.get(0)[1];

          // default
        dNtotal = 0;           
        dNout =0;              
        dNbtw_transfers = 0;
        dNbtw_parcels = 0;
        double priTransTime = dataTableTree.get(0)[0];
        // Starts at the first transfer's Nright and rises to the largest Nright seen.
        Nmax =  Nright; 

        double sigT=0, sigN=0;
        pt("generate table 2, f - ");
        for(int i=1; i<dataTableTree.size(); i++){
           Nleft = dataTableTree.get(i)[1];
           Nright = dataTableTree.get(i)[2];
           double transTime = dataTableTree.get(i)[0];

           if(Nright > Nmax )
               Nmax = Nright;
          pt(i + " Nleft=" + Nleft + " \t Nright-1 = " + Nright_1);
          // A drop between transfers counts as a loss and sigN adds the trapezoid area of N over
          // the gap; e.g. previous Nright 200 at 0 s and Nleft 190 at 3600 s add 10 to dNtotal and
          // 195 * 3600 = 702000 to sigN, a lifetime of 702000 / 10 / 3600 = 19.5 hours if that is
          // the only gap.
          if(Nleft < Nright_1){
             dNtotal += (Nright_1 - Nleft);

              sigT=(transTime - priTransTime );
              sigN += ( ( Nleft+Nright_1 )/2 )*sigT;
          }
         
          // Gaps under 300 s add to dNbtw_parcels for incoming transfers and to dNout otherwise;
          // longer gaps count only for incoming ones, in dNbtw_transfers. The added Nright_1 -
          // Nleft is negative when N rose between transfers.
          if( Nright > Nleft){
             if( (transTime - priTransTime) < 300){  /// < 5 min
                  dNbtw_parcels += (Nright_1-Nleft);
               }else{
                  dNbtw_transfers += (Nright_1-Nleft);
               }
          }else{
              if((transTime - priTransTime) < 300) {/// < 5 min
                  dNout += (Nright_1-Nleft);
               }
          }
          Nright_1 = Nright;
          priTransTime = transTime;
 }  

  /// lifetime in hours = Sigma[N(t)*dt]/dNtotal
  averageLifeTime = sigN/dNtotal/3600;
// With no loss sigN and dNtotal are both 0, so the lifetime above becomes NaN rather than
// throwing.
pt("\t\t get dNtotal = " + dNtotal + " \t sigN=" + sigN + " \t sigT=" + sigT + " \t lifetime=" + averageLifeTime);
 
 // Milliseconds between t0 and t1, converted to seconds then hours.
 Tstash = ((t1RtSecond.getTime() - t0RtSecond.getTime())/1000.0)/3600;
pt("Tstatsh=" + Tstash);
      // Row 1 formats t0 with the shared sdf; numeric rows use decimalFormat.
      calculatedData = new Object[11][2];
      calculatedData[0][0]="store"; 
      calculatedData[0][1]=store+"";

      calculatedData[1][0]="time"; 
      calculatedData[1][1]=sdf.format(t0RtSecond);

      calculatedData[2][0]="Maximum number of Pbar(Nmax)"; 
      calculatedData[2][1] = decimalFormat.format(Nmax);

      calculatedData[3][0]="Sum all losses(dNtotal)"; 
      calculatedData[3][1]= decimalFormat.format(dNtotal);

      calculatedData[4][0]="Sum losses for less than 5 min transition(dNbtw_parcels)"; 
      calculatedData[4][1]= decimalFormat.format(dNbtw_parcels);

      calculatedData[5][0]="sum all OUT transition(dNout)"; 
      calculatedData[5][1]= decimalFormat.format(dNout);

      calculatedData[6][0]="Stash Duration(Tstash)"; 
      calculatedData[6][1]= decimalFormat.format(Tstash);


      calculatedData[7][0]="Average life time"; 
      calculatedData[7][1]= decimalFormat.format(averageLifeTime);

      calculatedData[8][0]="Sum all transfer IN(Nin_total)"; 
      calculatedData[8][1]= decimalFormat.format(Nin_total);

      calculatedData[9][0]="Sum all transfer OUT(Nout_total)"; 
      calculatedData[9][1]=decimalFormat.format(Nout_total);

      calculatedData[10][0]="Sum losses for long transition(dNbtw_transfers)"; 
      calculatedData[10][1]= decimalFormat.format(dNbtw_transfers);


  }


  /**
   * Casts o to Object[] and each element to Double; null or empty input gives an empty array.
   */
  public double [] convertDoubleArray(Object o){
      if(o == null || ((Object[])o).length == 0)
         return new double[0];
       Object[] dd = (Object[])o;  
       double[] nd = new double[dd.length];
       for(int i=0; i<dd.length; i++){
             nd[i] = ((Double)dd[i]).doubleValue();
        }
        return nd;
  }



  /**
   * An empty array gives 0.0 / 0, which is NaN.
   */
  public double getAverage(double data[]){
       double total = 0;
       for(double d : data)
            total+=d;

       return total/data.length;
  }


  public double [][] getLoggerData(){

          return loggerData;
  }


     /**
      * With two or more arguments the first is parsed as the start time and the rest are ignored;
      * otherwise a fixed start is used. Runs the steps in getLifetime's order without checking
      * each result, then exits even after a failure.
      */
     public static void main(String[] argv){
         pt("dataProcessor main() start...");

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        
       try{
        Date t0;

       	if(argv != null  && argv.length >=2){
            	t0 = sdf.parse(argv[0]);
        }else{
            	t0 = sdf.parse("10/19/2009 16:00:00");
        }

    	ReportProcessor  dataProcessor = new ReportProcessor();
        dataProcessor.setDebug(true);
        dataProcessor.setOffline(false);

         dataProcessor.findStashCycleDate(t0);
            
     	 dataProcessor.findTransfers();

         dataProcessor.doLinearFit(true);
         dataProcessor.calculateTransfers();

        }catch(Exception e){
        	e.printStackTrace();
        }

	System.exit(0);
       
 }


     /**
      * Empty string until t0 is set.
      */
     public  String getT0(){

         String ss = "";
         try{
         if(t0RtSecond == null)
           return ss;

           ss = sdf.format(t0RtSecond);
        }catch(Exception e){
               e.printStackTrace(); 
               }
         return ss;

     }

     
     /**
      * Empty string until t1 is set.
      */
     public  String getT1(){

         String ss = "";
         try{
         if(t1RtSecond == null)
           return ss;

           ss = sdf.format(t1RtSecond);
        }catch(Exception e){
               e.printStackTrace(); 
               }
         return ss;

     }


}
