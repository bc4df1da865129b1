/*
 * Resets a device's whole baseline as soon as any point differs from it by more than a threshold.
 * It also logs reference-set points that exceed the same threshold. setParameters reads the
 * threshold and setData supplies the statistics and timestamp, both before execute. execute
 * returns false when a baseline reset or a reference excess occurred.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.util.Date;
import java.util.Enumeration;

public class ActionBaseReset extends ParameterStringParser implements BMAction {

  DeviceStat statistics;
  double thresh;
  String clockEventName;
  long clockEventDelay;
  int clockEventNumber;
  Date dtime;
  /**
   * The threshold defaults to 1.0 and is read from the parsed key table with a case-insensitive
   * key match. A non-numeric value throws NumberFormatException. This method also resets the clock
   * fields, so setClockString must be called afterwards.
   */
  public void setParameters()
  { dtime = null;
    thresh = 1.0;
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
    boolean rflag = false;
    int npoints = statistics.getLength();
    String name = statistics.getName();
    int i;

    // Stops at the first point over the threshold.
    for (i=0; i<npoints; i++)
    { if ( statistics.compareToBaseline(i) > thresh )
      { rvalue=false;
        rflag=true;
        break;
      }
    };

//  do reset

    if ( rflag )
    { rvalue = false;
      // Resets every point, not just the one that exceeded. Each log line carries the baseline
      // values read after the reset.
      for (i=0; i<npoints; i++)
      { statistics.resetBaseline(i);
        ChangeLogger.writeBaseMessage( name, dtime, clockEventNumber, i,
            statistics.getBaseAverage(i), statistics.getBaseStdDev(i),
            statistics.getBaseStdDevOfStdDev(i) );
      }
    }
    // Reference points are only logged, never reset, with one message per exceeding point.
    if ( statistics.getReferenceSetDefinedFlag() )
    { for (i=0; i<npoints; i++)
      { if ( statistics.compareToReferenceSet(i) > thresh )
        { rvalue=false;
          ChangeLogger.writeRefMessage( name, dtime, clockEventNumber, i,
              statistics.getReferenceAverage(i), statistics.getReferenceStdDev(i),
              statistics.getReferenceStdDevOfStdDev(i) ); }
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
