/*
 * Works like the chi test against the baseline, but first scales the current averages so their sum
 * equals the baseline sum. This way a uniform change in level alone does not count as a
 * difference. When the mean squared z-score over points with nonzero spread exceeds the threshold,
 * the whole baseline is reset and logged, and execute returns false. When a reference set is
 * defined, it is scored the same way with its own scale factor.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.util.Date;
import java.util.Enumeration;

public class ActionNormalizedChi extends ParameterStringParser implements BMAction {

  DeviceStat statistics;
  double thresh;
  String clockEventName;
  long clockEventDelay;
  int clockEventNumber;
  Date dtime;

  /**
   * The threshold defaults to 1.0 and comes from the parsed key table. The clock fields are reset
   * as well, so setClockString must follow.
   */
  public void setParameters()
  { thresh = 1.0;
    Enumeration e = htable.keys();

    while (e.hasMoreElements()) {
      String akey = new String(e.nextElement().toString());
      String avalue = htable.get(akey).toString();
      if(akey.compareToIgnoreCase(new String("threshold"))==0)
      { thresh=new Double(avalue).doubleValue();
        System.out.println("thresh set to " + thresh);
      }
    }
    clockEventName="Undefined";
    clockEventDelay=(long) 0;
    clockEventNumber=-1;
  }

  public boolean execute()
  { boolean rvalue = true;
    int npoints = statistics.getLength();
    String name = statistics.getName();
    double total=0.;
    double xsum = 0.;
    double nfactor=1.;
    double bsum=0.;
    double csum=0.;
    int i;

    for (i=0; i<npoints; i++)
    { bsum = bsum + statistics.getBaseAverage(i);
      csum = csum + statistics.getAverage(i);
    }
    // Scaling applies only when the current sum is positive; otherwise nfactor stays 1. Example:
    // baseline averages 2 and 4 with current averages 1 and 2 give nfactor 6 / 3 = 2. The scaled
    // currents are then 2 and 4, and the score is 0.
    if ( csum > 0. )
    { nfactor = bsum / csum; }
    for (i=0; i<npoints; i++)
    { double bStdDev = statistics.getBaseStdDev(i);
      double bvalue = statistics.getBaseAverage(i);
      double cvalue = nfactor * statistics.getAverage(i);
      // Points whose standard deviation is at or below 1e-12 are skipped and not counted in total.
      if ( bStdDev > 1.e-12 )
      { double xnew = (bvalue - cvalue)/bStdDev;
        xsum = xsum + xnew*xnew;
        total = total + 1.;
      }
    };
    if ( total > 0. )
    { xsum = xsum / total;
      if ( xsum > thresh )
      { rvalue = false;
        for (i=0; i<npoints; i++)
        { statistics.resetBaseline(i);
          ChangeLogger.writeBaseMessage( name, dtime, clockEventNumber, i,
              statistics.getBaseAverage(i), statistics.getBaseStdDev(i),
              statistics.getBaseStdDevOfStdDev(i) ); }
      }
    }
    if ( statistics.getReferenceSetDefinedFlag() )
    { nfactor=1.;
      bsum=0.;
      csum=0.;
      for (i=0; i<npoints; i++)
      { bsum = bsum + statistics.getReferenceAverage(i);
        csum = csum + statistics.getAverage(i);
      }
      if ( csum > 0. )
      { nfactor = bsum / csum; }
      xsum = 0.;
      total = 0.;
      for (i=0; i<npoints; i++)
      { double bStdDev = statistics.getReferenceStdDev(i);
        double bvalue = statistics.getReferenceAverage(i);
        double cvalue = nfactor * statistics.getAverage(i);
        if ( bStdDev > 1.e-12 )
        { double xnew = (bvalue - cvalue)/bStdDev;
          xsum = xsum + xnew*xnew;
          total = total + 1.;
        }
      }
      // The reference result does not change the return value.
      if ( total > 0. )
      { xsum = xsum / total;
        if ( xsum > thresh )
        { for (i=0; i<npoints; i++)
          { statistics.resetBaseline(i);
      	    ChangeLogger.writeRefMessage( name, dtime, clockEventNumber, i, 
            statistics.getReferenceAverage(i), statistics.getReferenceStdDev(i), 
            statistics.getReferenceStdDevOfStdDev(i) ); }
        }
      }
    }
    return rvalue;
  }

  public void setData(DeviceStat data, Date timestamp)
  { statistics=data;
    dtime=timestamp;
  }

  public void setClockString(String mstr, long delay)
  { clockEventName=mstr;
    clockEventDelay=delay;
    // The clock name is turned into the number that goes into each log line.
    clockEventNumber=ClockEvent.clockEventNameToNumber(clockEventName); }
}
