/*
 * Compares a device's current averages to its baseline using a mean squared z-score. When that
 * mean exceeds the threshold, it resets the whole baseline and logs every point. When a reference
 * set is defined, the same score is computed against it but only writes log lines. execute needs
 * setData first and returns false only when the baseline was reset.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.util.Date;
import java.util.Enumeration;

public class ActionChi extends ParameterStringParser implements BMAction {

  DeviceStat statistics;
  double thresh;
  String clockEventName;
  long clockEventDelay;
  int clockEventNumber;
  Date dtime;
  /**
   * The threshold defaults to 1.0 and is read from the parsed key table with a case-insensitive
   * key match. A non-numeric value throws NumberFormatException. The clock fields are reset here,
   * so setClockString must follow.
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

    int i;
    for (i=0; i<npoints; i++)
    { double bStdDev = statistics.getBaseStdDev(i);
      double bvalue = statistics.getBaseAverage(i);
      double cvalue = statistics.getAverage(i);
      // Points with a standard deviation of 1e-12 or less are skipped and not counted, which
      // avoids dividing by near zero.
      if ( bStdDev > 1.e-12 )
      { double xnew = (bvalue - cvalue)/bStdDev;
        xsum = xsum + xnew*xnew;
        total = total + 1.;
      }
    };
    // If every point was skipped, total stays 0 and no reset happens.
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
    { xsum = 0.;
      total = 0.;
      for (i=0; i<npoints; i++)
      { double bStdDev = statistics.getReferenceStdDev(i);
        double bvalue = statistics.getReferenceAverage(i);
        double cvalue = statistics.getAverage(i);
        if ( bStdDev > 1.e-12 )
        { double xnew = (bvalue - cvalue)/bStdDev;
          xsum = xsum + xnew*xnew;
          total = total + 1.;
        }
      }
      if ( total > 0. )
      { xsum = xsum / total;
        // A reference excess is logged for all points but does not change the return value.
        if ( xsum > thresh )
        { for (i=0; i<npoints; i++)
          { ChangeLogger.writeRefMessage( name, dtime, clockEventNumber, i, 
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
    clockEventNumber=ClockEvent.clockEventNameToNumber(clockEventName); }
}
