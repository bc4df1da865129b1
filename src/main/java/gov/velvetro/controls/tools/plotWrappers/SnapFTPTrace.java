/*
 * Extends SequentialTrace to turn timestamped batches into x,y points on a sliding or cyclic time
 * window. In queueTrace, joinAndAlign converts microsecond and nanosecond stamps to seconds from
 * startTime, and an optional Functional may transform the points. The axes are then autoscaled to
 * power-of-10 steps, and the window is shifted, cleared or split with a reset according to the
 * behaviour mode. The x range is rebased to start at 0 with startTime carrying the absolute
 * offset, and limitsChanged tells callers when ranges moved.
 */
package gov.velvetro.controls.tools.plotWrappers;

import gov.velvetro.controls.tools.math.functionals.Functional;
import gov.velvetro.controls.tools.plot.SequentialTrace;

import java.awt.Color;

public class SnapFTPTrace extends SequentialTrace {


  public SnapFTPTrace() {
    super();
    setClusterTolerance(1);
    setUseJava2D(false);
  }

  /**
   * Copies the template's settings and ranges; this constructor queues none of its points.
   */
  public SnapFTPTrace(SnapFTPTrace template) {
    super();
    setClusterTolerance(template.getClusterTolerance());
    setUseJava2D(template.getUseJava2D());
    setName(template.getName());
    setXIsTime(template.getXIsTime());
    setStartTime(template.getStartTime());
    setBehaviour(template.getBehaviour());
    setOwnColor(template.getOwnColor());
    setXExtrema(new double[]{template.getMinX(),template.getMaxX()});
    setYExtrema(new double[]{template.getMinY(),template.getMaxY()});
    setFunc(template.getFunc());
    setAutoscaleX(template.getAutoscaleX());
    setAutoscaleY(template.getAutoscaleY());
  }

  protected String name = "undefined";
  public String getName() {
    return name;
    }

  public void setName(String name) {
    this.name = name;
  }


  protected int skip = 0;
  public void setSkip(int skip) {
    this.skip = skip;
    }
  public int getSkip() {
    return skip;
  }
  protected double deltaTime = 0.00000;
  public void setMinDeltaTime(double deltaT) {
    deltaTime = deltaT;
  }
  public double getMinDeltaTime() {
    return deltaTime;
  }

  protected boolean xIsTime = true;

  public static final int RESET = 0;
  public static final int CLEAR = 1;
  public static final int SHIFT_05 = 2;
  public static final int SHIFT_10 = 3;
  public static final int SHIFT_25 = 4;
  public static final int SHIFT_50 = 5;
  public static final int AUTOX = 6;


  public void setXIsTime(boolean xIsTime) {
    this.xIsTime = xIsTime;
  }
  public boolean isXIsTime() {
    return xIsTime;
  }
  public boolean getXIsTime() {
    return xIsTime;
  }

  /**
   * Display names indexed by the mode constants above, so behaviours[RESET] is "Cyclic".
   */
  public static final String[] behaviours = new String[]{
                          "Cyclic",
                          "Clear",
                          "Shift 5%",
                          "Shift 10%",
                          "Shift 25%",
                          "Shift 50%",
                          "AUTOX"
                          };
  protected int behaviour = SHIFT_25;
  public void setBehaviour(int behaviour) {
    this.behaviour = behaviour;

    // Every shift mode and AUTOX turns on clipping at both edges; RESET and CLEAR leave clipping
    // as it was.
    if(behaviour>=SHIFT_05) {
      setClipLeft(true);
      setClipRight(true);
      }
    }
  public int getBehaviour() {
    return behaviour;
  }

protected boolean autoscaleX = true;
protected boolean autoscaleY = true;
public boolean getAutoscaleX() {
  return autoscaleX;
  }



public void setAutoscaleX(boolean set) {

  autoscaleX = set;

  }
public boolean getAutoscaleY() {
    return autoscaleY;
  }

public void setAutoscaleY(boolean set) {
      autoscaleY = set;
      }


Color myOwnColor = null;
public void setOwnColor(Color col) {myOwnColor = col;}
public Color getOwnColor() {return myOwnColor;}




/**
 * Scans every skip-th entry from index shift, ignoring NaN and infinities; skip 2 and shift 1
 * cover the y values of an interleaved x,y array. If nothing qualifies it returns
 * {Double.MAX_VALUE, -Double.MAX_VALUE}. skip must be positive for the loop to end.
 */
public static double[] findExtrema(double[] arr,int skip,int shift) {
  double[] ext = {Double.MAX_VALUE,-Double.MAX_VALUE};
    for(int i=shift;i<arr.length;i+=skip) {
      if( !Double.isNaN(arr[i]) && !Double.isInfinite(arr[i])  ) {
        if(arr[i]<ext[0]) ext[0]=arr[i];
        if(arr[i]>ext[1]) ext[1]=arr[i];
        }
      }
      return ext;
}

static final double INV_LN10 = 1/Math.log(10);
/**
 * Widens a [min,max] pair outward to multiples of a step one power of 10 below the span: {3.2,
 * 47.5} has span 44.3, floor(log10)=1, so P=0, step 1 and result {3, 48}; {0.123, 0.871} gives
 * step 0.01 and about {0.12, 0.88}. A span under 1e-8 is first widened by 1e-8.
 */
public static double[] alignToPowerOf10(double[] in) {
  if(in==null) return null;
  double[] ext = new double[2];
  ext[0] =in[0];
  ext[1] =in[1];
  double delta = (ext[1]-ext[0]);
  if(Math.abs(delta)<1.0e-8) {
    delta +=1.0e-8;
    ext[1] +=1.0e-8;
    }
  long P = Math.round(Math.floor(Math.log(delta)*INV_LN10))-1;
  double Q = 1.0;
  if(Double.isInfinite(P)|| Double.isNaN(P)) return ext;
  if(P>0) {

    while(P!=0) {Q*=10.0; P--;}
  } else
  if(P<0)
    while(P!=0) {Q*=0.1; P++;}


  ext[0] = (double)((long)Math.floor(ext[0]/Q))*Q;
  ext[1] = (double)((long)Math.ceil(ext[1]/Q))*Q;

  return ext;
}
/**
 * Expects a positive value, e.g. 47 goes up to 100 here and down to 10 below.
 */
public static double alignUpToPowerOf10(double a) {
  return Math.pow(10,Math.ceil(Math.log(a)/Math.log(10)));
}
public static double alignDownToPowerOf10(double a) {
  return Math.pow(10,Math.floor(Math.log(a)/Math.log(10)));
}

public static void pln(String m) {System.out.println(m);}






/**
 * Absolute time in seconds of x = 0; -1 means unset, and the first non-CLEAR batch sets it from
 * its first sample.
 */
protected double startTime = -1.0; //seconds
/**
 * Point index in the current batch where a cyclic wrap happens, or -1; myQueuePoints splits the
 * points there.
 */
protected int resetIndex = -1;
/**
 * Width to slide the window after this batch, set by joinAndAlign in the shift modes and consumed
 * by queueTrace.
 */
protected double shiftAmount = 0.0;
protected double microsC = 0.000001;// microsecs -> seconds
protected double nanosC = 0.000000001;// nanosecs -> seconds

/**
 * Returns 2*count doubles as x,y pairs, x being seconds minus the origin ts: the batch's first
 * sample in CLEAR mode, otherwise startTime. The first point past getMaxX picks one action per
 * batch: with window 0..10 s, SHIFT_25 sets shiftAmount 2.5, while RESET records the index and
 * moves the origin and startTime by 10, so an x of 12 becomes 2. A negative x cuts the array
 * before that point.
 */
public double[] joinAndAlign(int count,
                             long[] microsecs,
                             short[] nanosecs,
                             double[] values,
                             boolean resetHint) {

  double[] coords = new double[count*2];
  double ts = 0;
  resetIndex = -1;
  shiftAmount = 0.0;

  boolean reset = (behaviour == CLEAR);
  if(xIsTime)   {
    if(reset) {
      ts = microsecs[0] * 0.000001;
      if(nanosecs!=null) ts +=nanosecs[0] * 0.000000001;
      startTime = ts;
    }
    else {
      if(startTime==-1) {
        startTime = microsecs[0] * 0.000001;
        if(nanosecs!=null) startTime +=nanosecs[0] * 0.000000001;
      }
      ts = startTime;
    }
  }

  boolean take = true;
  for(int i=0;i<count;i++) {
    // time in seconds
    double xx = microsecs[i] * 0.000001;
    if(nanosecs!=null) xx +=nanosecs[i] * 0.000000001;

    if(behaviour!=AUTOX )
    if(take && !reset &&
        (xx - ts) > getMaxX()   ) {
      switch(behaviour) {
        case CLEAR:
          break; // not possible here
        case SHIFT_05:

          shiftAmount = (getMaxX()-getMinX())*0.05;
          break;
        case SHIFT_10:

          shiftAmount = (getMaxX()-getMinX())*0.10;
          break;
        case SHIFT_25:

          shiftAmount = (getMaxX()-getMinX())*0.25;
          break;
        case SHIFT_50:

          shiftAmount = (getMaxX()-getMinX())*0.50;
          break;
        case AUTOX:
          break;
        case RESET: //cyclic
          resetIndex = i;
          ts += getMaxX()-getMinX();
          startTime = ts;
          break;
        default:
          break;
      }
      take = false;
    }
    coords[2 * i] = xx-ts;

    if(coords[2*i]<0.0 ) {// time went backwards: drop the rest
      double[] shrinked = new double[2*i];
      System.arraycopy(coords,0,shrinked,0,shrinked.length);
      coords= shrinked;
      break;
    }

     coords[2 * i + 1] = values[i];

  }
  return coords;
}


//ms
public void setStartTime(long t) {
  // Input is milliseconds; startTime is kept in seconds.
  startTime = t*0.001;
  }
/**
 * Both return milliseconds; startTime 100.5 s with maxX 10 gives 100500 and 110500.
 */
public long getStartTime() {return (long)(startTime*1000);}
public long getFinishTime() {return (long)(1000*(startTime+getMaxX()));}

/**
 * Keeps the axis starting at 0 by moving min into startTime: {2.5, 12.5} adds 2.5 s to startTime
 * and sets the range to 0..10. An unchanged pair returns early without raising limitsChanged.
 */
public void setXExtrema(double[] extrema) {
  if(extrema[0]== getMinX() &&
     extrema[1]== getMaxX() )
     return;  // no change
     limitsChanged = true;
     startTime+=extrema[0];
     try {
       setXExtrema(0.0,extrema[1]-extrema[0]);
      } catch(Exception e) {
       pln("Bad things happens - " +e+" xmin "+extrema[0]+" max "+extrema[1]);
       e.printStackTrace();
   }
  }
public void setYExtrema(double[] extrema) {
      if(extrema[0]== getMinY() &&
         extrema[1]== getMaxY() )
         return;  // no change
         limitsChanged = true;

         try {
           setYExtrema(extrema[0],extrema[1]);
         } catch(Exception e) {
           pln("Bad things happens - " +e);
           e.printStackTrace();
       }
      }
/**
 * False until the first queueTrace, so the first batch replaces the default ranges and later
 * batches only widen them.
 */
public boolean notFirstTime = false;

public void queueTrace(int count,
                        long[] microsecs,
                        short[] nanosecs,
                        double[] values,
                        boolean resetHint) {
  Object dump = null;
  boolean reset = (behaviour == CLEAR);
  double[] coords = null;
  try {
    coords = joinAndAlign(count,
                                      microsecs,
                                      nanosecs,
                                      values,
                                      reset);
  } catch(Exception e) {
    pln("SnapFTPTrace joinAndAlign "+e);
    e.printStackTrace();
    return;
  }

  if(func!=null) coords =  func.transform(coords);

  // Reads the first and last x, so an empty coords array is skipped here.
  if(autoscaleX && coords.length>0)
    if(behaviour==CLEAR) {
      double[] dba = alignToPowerOf10(new double[]{coords[0], coords[coords.length-2]});
      setXExtrema(alignToPowerOf10(new double[]{coords[0],
                                              coords[coords.length-2]}));
      }
    else
      {
        double[] res = alignToPowerOf10(new double[]{coords[0],
                                                     coords[coords.length-2]});
        double[] ext= {getMinX(),getMaxX()};

        if(ext[0]<res[0]) if(notFirstTime) res[0]=ext[0];
        if(ext[1]>res[1]) if(notFirstTime) res[1]=ext[1];
          setXExtrema(res);

        // Clearing these means that with X autoscaling the range grows to hold the data instead of
        // shifting or wrapping for this batch.
        resetIndex = -1;
        shiftAmount = 0.0;
     }
  if(autoscaleY)
    if(behaviour ==CLEAR ) {
      setYExtrema(
        alignToPowerOf10(findExtrema(coords,
                                     2,
                                     1)));
        }
    else {
      double[] res = alignToPowerOf10(findExtrema(coords,
                                                  2,
                                                  1));
      double[] ext= {getMinY(),getMaxY()};

      if(ext[0]<res[0]) if(notFirstTime) res[0]=ext[0];
      if(ext[1]>res[1]) if(notFirstTime) res[1]=ext[1];
     setYExtrema(res);
      }
    notFirstTime =true;

    // Slides the window: with minX 0 and shiftAmount 2.5, top is 2.5; stored x 1, 3, 9 become 0.5
    // and 6.5 with the point at 1 dropped, a new x of 11 becomes 8.5, and the range {2.5, 12.5} is
    // rebased so startTime grows by 2.5 while the axis stays 0..10.
    if(shiftAmount>0.0) {
      if(++shiftCounter==1) {
        try {
          double[] coords1 = getCurrentData();

          double top = getMinX()+shiftAmount;
          int i=coords1.length-2;
          // Walks pairs from the end while x >= top, rebasing them; i ends on the first kept pair,
          // or below 0 when every point is kept.
          while(i>=0) {
            if(coords1[i]<top) {
              i +=2;
              break;
            }
            coords1[i]= coords1[i]-top;
            i-=2;
          }

          if(i<0) i=0;
          // Re-queues only the kept points, so older ones fall off the left edge.
          queueClear(this);
          if(i<coords1.length) {
            double[] nb = new double[coords1.length-i];
            System.arraycopy(coords1,i,nb,0,nb.length);
            myQueuePoints(nb);
          }
          shiftCounter = 0;
          coords1=null;
          for(int k=0;k<coords.length;k+=2)
            coords[k]=coords[k]-top;

        } catch(Exception sex) {pln("Strange exception: "+sex);sex.printStackTrace();}
      }
    setXExtrema(new double[]{getMinX()+shiftAmount,getMaxX()+shiftAmount});
    shiftAmount = 0.0;
    }


    // In CLEAR mode each batch replaces the previous one.
    if(reset)
      queueClear(this);

    myQueuePoints(coords);
    coords=null;
    dump =null;

}

/**
 * Starts true so the first batch makes LightPlotDisposition push this trace's ranges to the
 * window.
 */
protected boolean limitsChanged = true;
public void resetLimitsChanged() {limitsChanged = false;}
public boolean isLimitsChanged() {return limitsChanged;}
/**
 * Inserts queueReset between the points before and from resetIndex; with resetIndex 3 and five
 * points, six doubles go before the reset and four after.
 */
protected void myQueuePoints(double[] v) {

    if(resetIndex==-1)
      queuePoints(this,v);
      else {
        // resetIndex counts points; v holds x,y pairs
        double[] coords1 = new double[2*resetIndex];
        System.arraycopy(v,0,coords1,0,2*resetIndex);
        queuePoints(this,coords1);
        queueReset(this);
        coords1 = new double[v.length-2*resetIndex];
        System.arraycopy(v,2*resetIndex,coords1,0,coords1.length);
        queuePoints(this,coords1);
      }
      resetIndex = -1;
}
protected int shiftCounter = 0;

Functional func = null;
public void setFunc(Functional f) {func = f;  }
public Functional getFunc() { return func; }



















}
