package gov.velvetro.controls.tools.publicplots;

import hep.aida.ITuple;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FixedTargetPlots {

    private static SimpleDateFormat dFormat;

    private int colDate;
    private int colPulses;
    private int colBeamPulses;
    private int colProtons;
    private int colPeakIntensity;
    private int colProtInj;
    private int colBestHour;
    private int looperLimit = 60;

    // Appends one row per day from the last stored date up to today, at most looperLimit days
    ITuple updateStackTuple(ITuple aTuple) {
	int limiter = 0;
		
	int len = aTuple.rows();
	aTuple.start();
	aTuple.next();
	// Move to the last row so the date read next is the most recently stored day; new days are
	// appended after it.
	aTuple.setRow(len-1);
	Date startDate = new Date();
		
	String dateString = aTuple.getString(colDate);
	try {
	    startDate = dFormat.parse(dateString);
	} catch (Exception e) {
	    e.printStackTrace();
	    // If the stored date cannot be parsed, nothing is appended and the tuple comes back
	    // unchanged.
	    return aTuple;
	}
		
	Calendar cal = Calendar.getInstance();
	// Midnight at the start of today. The loop stops there, so only whole past days are added,
	// never the partly elapsed current day.
	Date ninjaTerminationDate = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 0, 0);
	Date stopDate;
		
	while(startDate.compareTo(ninjaTerminationDate) < 0) {
	    limiter++;
	    // Caps each call at looperLimit days; a longer gap is filled over several calls.
	    if(limiter > looperLimit) break;
	    System.out.println("compareTo = " + startDate.compareTo(ninjaTerminationDate) + " " + limiter + " " + startDate + " " + ninjaTerminationDate);
	    Calendar stopCal = Calendar.getInstance();
	    stopCal.setTime(startDate);
	    // The Date constructor rolls an overflowing day forward, so Jan 31 plus one becomes Feb 1.
	    stopDate = new Date(stopCal.get(Calendar.YEAR) - 1900, stopCal.get(Calendar.MONTH), stopCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
	    MyD44Variable var = new MyD44Variable();
	    try {
		double inputFactor = 1.0;
		Date change1 = dFormat.parse("03/22/2018");
		Date change2 = dFormat.parse("04/03/2018");
		if(startDate.compareTo(change1) < 0) {
		    System.out.println("fetching Muon data M:Tor109 " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate,"M:TOR109", "Backup", "e,81,e,500");
		} else if(startDate.compareTo(change1) >= 0 && startDate.compareTo(change2) < 0) {
		    System.out.println("fetching Muon data M:Tor107 " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate, "M:TOR107", "Muon2", "e,F6,e,8");
		    // Readings in this window are multiplied by 1.6 wherever they feed the protons total
		    // and the repeat total.
		    inputFactor = 1.6;
		} else {
		    System.out.println("fetching Muon data D:G2POT[0] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		    var.fetchOnLineData(startDate, stopDate, "D:G2POT[0]", "Muon4", "e,93,e,100");
		}
		double[] vals = var.getAllValues(0);

		int len2 = vals.length;
		double threshold = 0.1;
		double lastVal = 0.;
		double repeatPot = 0.;
		int days = 0;
		double max = 0.;
		int above = 0;
		int below = 0;
		int repeat = 0;
		double calcPot = 0.0;

		Date CMCstartDate = dFormat.parse("08/21/2021");
		Date CMCstopDate = dFormat.parse("09/29/2021");
		for(int id = 0; id < len2; id++) {
		    days++;
		    // Days in this window are forced to zero, so every reading counts only toward below.
		    if(startDate.compareTo(CMCstartDate) >= 0 && startDate.compareTo(CMCstopDate) < 0) vals[id] = 0.0; 
		    if(vals[id] > threshold) {
			// Repeated equal readings go into repeatPot, not calcPot, so a held value is counted
			// once per change.
			if(vals[id] == lastVal) {
			    repeat++;
			    repeatPot += (vals[id] * inputFactor);
			}
		    }
		    if(vals[id] > threshold) {
			if(vals[id] != lastVal) {
			    if (vals[id] > max) max = vals[id] * inputFactor;
			    lastVal = vals[id];
			    calcPot += (vals[id] * inputFactor);
			    above++;
			}
		    } else if (vals[id] < threshold) {
			below++;
		    }
		}
		double bestHour = calcBestHour(var);
		String dateStringChange = dFormat.format(stopDate);
		// The row is labelled with stopDate, so the next call resumes from the day after the last
		// one filled.
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colPulses, days);
		aTuple.fill(colBeamPulses, above);
		aTuple.fill(colProtons, calcPot);
		aTuple.fill(colPeakIntensity, max*1.0);
		aTuple.fill(colBestHour, bestHour);
		aTuple.addRow();
		      
	    } catch(Exception e) {
		e.printStackTrace();
		System.out.println("Failure in getting data for " + startDate);
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colPulses, 0);
		aTuple.fill(colBeamPulses, 0);
		aTuple.fill(colProtons, 0.0);
		aTuple.fill(colPeakIntensity, 0.0);
		aTuple.fill(colBestHour, 0.0);
		aTuple.addRow();
	    }
	    startDate = stopDate;
	}
	return aTuple;
    }

    // Appends one row per day from the last stored date up to today, at most looperLimit days
    ITuple updateBoosterTuple(ITuple aTuple) {
	int limiter = 0;
		
	int len = aTuple.rows();
	aTuple.start();
	aTuple.next();
	aTuple.setRow(len-1);
	Date startDate = new Date();
		
	String dateString = aTuple.getString(colDate);
	try {
	    startDate = dFormat.parse(dateString);
	} catch (Exception e) {
	    e.printStackTrace();
	    return aTuple;
	}
		
	Calendar cal = Calendar.getInstance();
	Date ninjaTerminationDate = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), 0, 0);
	Date stopDate;
		
	while(startDate.compareTo(ninjaTerminationDate) < 0) {
	    limiter++;
	    if(limiter > looperLimit) break;
	    System.out.println("compareTo = " + startDate.compareTo(ninjaTerminationDate) + " " + limiter + " " + startDate + " " + ninjaTerminationDate);
	    Calendar stopCal = Calendar.getInstance();
	    stopCal.setTime(startDate);
	    stopDate = new Date(stopCal.get(Calendar.YEAR) - 1900, stopCal.get(Calendar.MONTH), stopCal.get(Calendar.DAY_OF_MONTH) + 1, 0, 0);
	    MyD44Variable varpost = new MyD44Variable();
	    MyD44Variable var1in = new MyD44Variable();
	    MyD44Variable varsce = new MyD44Variable();
	    try {
		System.out.println("fetching Booster data B:LMCSUM[33] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		varpost.fetchOnLineData(startDate, stopDate, "B:LMCSUM[33]", "BLM");
		double[] valspost = varpost.getAllValues(0);
	    
		int len2 = valspost.length;
		double threshold = 0.1;
		double lastVal = 0.;
		int days = 0;
		int above = 0;
		double posCalcPot = 0.0;
		double in1CalcPot = 0.0;
		double sceCalcPot = 0.0;
		double max = 0.0;
		// Only readings above threshold that differ from the previous kept reading are summed.
		for(int id = 0; id < len2; id++) {
		    days++;
		    if(valspost[id] > threshold) {
			if(valspost[id] != lastVal) {
			    if (valspost[id] > max) max = valspost[id]; 
			    lastVal = valspost[id];
			    posCalcPot += valspost[id];
			}
		    }
		}

		System.out.println("fetching Booster data B:LMCSUM[39] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		var1in.fetchOnLineData(startDate, stopDate, "B:LMCSUM[39]", "BLM");
		double[] vals1in = var1in.getAllValues(0);
		len2 = vals1in.length;
		// lastVal and max are not reset and carry over from the B:LMCSUM[33] loop.
		for(int id = 0; id < len2; id++) {

		    if(vals1in[id] > threshold) {
			if(vals1in[id] != lastVal) {
			    if (vals1in[id] > max) max = vals1in[id]; 
			    lastVal = vals1in[id];
			    in1CalcPot += vals1in[id];
			}
		    }
		}
		System.out.println("fetching Booster data B:LMSCE[16] " + startDate + " " + stopDate + " " + ninjaTerminationDate);
		varsce.fetchOnLineData(startDate, stopDate, "B:LMSCE[16]", "BLM");
		double[] valssce = varsce.getAllValues(0);
		len2 = valssce.length;
		for(int id = 0; id < len2; id++) {
		    // Every B:LMSCE[16] reading is summed, with no threshold and no repeat check.
		    sceCalcPot += valssce[id];
		}
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		// colPulses and colPeakIntensity are not filled for Booster rows.
		aTuple.fill(colBeamPulses, sceCalcPot);
		aTuple.fill(colProtons, posCalcPot);
		aTuple.fill(colProtInj, in1CalcPot);
		aTuple.addRow();
		System.out.println(startDate + " " + stopDate + " BeamPulses " + sceCalcPot + " nProtonsInj " + in1CalcPot + " nProtons " + posCalcPot);
	    } catch(Exception e) {
		e.printStackTrace();
		System.out.println("Failure in getting data for " + startDate);
		String dateStringChange = dFormat.format(stopDate);
		aTuple.fill(colDate, dateStringChange);
		aTuple.fill(colBeamPulses, 0);
		aTuple.fill(colProtons, 0.0);
		aTuple.fill(colProtInj, 0.0);
		aTuple.addRow();
	    }
	    startDate = stopDate;
	}
	return aTuple;
    }

}
