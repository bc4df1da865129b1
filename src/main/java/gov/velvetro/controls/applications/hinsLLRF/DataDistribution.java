package gov.velvetro.controls.applications.hinsLLRF;

import java.lang.reflect.Array;
import java.util.Date;

public class DataDistribution {

	/**
	 * Every array starts at 4096 samples, but the add methods replace the references, so after an
	 * update an array has whatever length its caller supplied.
	 */
	private static double[] amplitude = new double[4096];
	private static double[] phase = new double[4096];
	private static double[] i = new double[4096];
	private static double[] q = new double[4096];
	private static double[] fpI = new double[4096];
	private static double[] fpQ = new double[4096];
	private static double[] spI = new double[4096];
	private static double[] spQ = new double[4096];
	private static double[] rpI = new double[4096];
	private static double[] rpQ = new double[4096];
	private static double[] ffI = new double[4096];
	private static double[] ffQ = new double[4096];
	private static double[] waveA = new double[4096];
	private static double[] waveB = new double[4096];
	/**
	 * fpSettings holds 26 values written by index through updateFPSettings. intSettings holds the
	 * 17 integer setpoints filled by updateSetDev, in the same slot order as readingOfSettingsI.
	 */
	private static double[] fpSettings = new double[26];
	private static int[] intSettings = new int[17];
	/**
	 * Counts calls to getSPI().
	 */
	private static int time = 0;
	private static Date tsAmp;
	private static Date tsPhz;
	private static Date tsI;
	private static Date tsQ;
	private static Date tsfpI;
	private static Date tsfpQ;
	private static Date tswA;
	private static Date tswB;
	private static Date tsffQ;
	private static Date tsffI;
	private static Date tsrpI;
	private static Date tsrpQ;
	private static Date tsspI;
	private static Date tsspQ;
	/**
	 * Converts radians to degrees for the phase array; for example atan2(1, 1) is pi/4, and pi/4
	 * times factor gives 45.
	 */
	private static double factor = (180.0 / Math.PI);
	/**
	 * Both times start at 0. Until the first Q arrives, the difference from a real epoch time is
	 * far above 50 ms, so addI leaves amplitude and phase untouched.
	 */
	private static long timeI; // these times are used for making sure the ts
											// matches.
	private static long timeQ;

	/**
	 * readingOfSettingsD has 27 slots, indexed as listed in updateSetDev; readingOfSettingsI has
	 * 17 slots, indexed as listed in update.
	 */
	protected static double[] readingOfSettingsD = new double[27];
	public static int[] readingOfSettingsI = new int[17];

	/**
	 * Every field is static, so each new instance overwrites the state seen by all others,
	 * including data already received through the add methods.
	 */
	public DataDistribution() {
		tsAmp = new Date();
		tsPhz = new Date();
		tsI = new Date();
		tsQ = new Date();
		tsfpI = new Date();
		tsfpQ = new Date();
		tsffI = new Date();
		tsffQ = new Date();
		tsrpI = new Date();
		tsrpQ = new Date();
		tsspI = new Date();
		tsspQ = new Date();
		setTswA(new Date());
		setTswB(new Date());

		for (int i = 0; i < fpSettings.length; i += 1) {
			fpSettings[i] = 0;
		}
		for (int i = 0; i < amplitude.length; i += 1) {
			Array.setDouble(amplitude, i, 0.0);
		}
		for (int i = 0; i < phase.length; i += 1) {
			Array.setDouble(phase, i, 0.0);
		}
		for (int j = 0; j < i.length; j += 1) {
			Array.setDouble(i, j, 0.0);
		}
		for (int i = 0; i < q.length; i += 1) {
			Array.setDouble(q, i, 0.0);
		}
		// fpI and fpQ start as a ramp from 0 to 199 that repeats every 200 samples, so sample 205
		// holds 5.
		for (int i = 0; i < fpI.length; i += 1) {
			Array.setDouble(fpI, i, i % 200);
		}
		for (int i = 0; i < fpQ.length; i += 1) {
			Array.setDouble(fpQ, i, i % 200);
		}
		// The division is integer, so spI and spQ ramp from 0 to 99 with each value held for two
		// samples: sample 3 gives 3/2 = 1, and sample 201 gives 1/2 = 0.
		for (int i = 0; i < spI.length; i += 1) {
			Array.setDouble(spI, i, (i % 200) / 2);
		}
		for (int i = 0; i < spQ.length; i += 1) {
			Array.setDouble(spQ, i, (i % 200) / 2);
		}
		// ffI and ffQ repeat every 250 samples and rpI and rpQ every 280, each ramping from 0 up
		// to one less than its period.
		for (int i = 0; i < ffI.length; i += 1) {
			Array.setDouble(ffI, i, i % 250);
		}
		for (int i = 0; i < ffQ.length; i += 1) {
			Array.setDouble(ffQ, i, i % 250);
		}
		for (int i = 0; i < rpI.length; i += 1) {
			Array.setDouble(rpI, i, i % 280);
		}
		for (int i = 0; i < rpQ.length; i += 1) {
			Array.setDouble(rpQ, i, i % 280);
		}

		for (int i = 0; i < waveA.length; i += 1) {
			Array.setDouble(waveA, i, 0.0);
		}

		for (int i = 0; i < waveB.length; i += 1) {
			Array.setDouble(waveB, i, 0.0);
		}
	}

	/**
	 * Maps a readback into readingOfSettingsI by the last letters of the device name. The checks
	 * are independent ifs, not else-if, so every matching suffix is written. intValue truncates
	 * toward zero, so 2.9 becomes 2 and -2.9 becomes -2. A name with none of these suffixes
	 * changes nothing.
	 */
	public synchronized void update(String device, double result) {
		if (device.endsWith("CWMD"))
			readingOfSettingsI[0] = new Double(result).intValue();
		if (device.endsWith("BPSS"))
			readingOfSettingsI[1] = new Double(result).intValue();
		if (device.endsWith("DSTB"))
			readingOfSettingsI[2] = new Double(result).intValue();
		if (device.endsWith("RFED"))
			readingOfSettingsI[3] = new Double(result).intValue();
		if (device.endsWith("DBMX"))
			readingOfSettingsI[4] = new Double(result).intValue();
		if (device.endsWith("WAMX"))
			readingOfSettingsI[5] = new Double(result).intValue();
		if (device.endsWith("WBMX"))
			readingOfSettingsI[6] = new Double(result).intValue();
		if (device.endsWith("CICN"))
			readingOfSettingsI[7] = new Double(result).intValue();
		if (device.endsWith("CICT"))
			readingOfSettingsI[8] = new Double(result).intValue();
		if (device.endsWith("PLLG"))
			readingOfSettingsI[9] = new Double(result).intValue();
		if (device.endsWith("CWFI"))
			readingOfSettingsI[10] = new Double(result).intValue();
		if (device.endsWith("CWFQ"))
			readingOfSettingsI[11] = new Double(result).intValue();
		if (device.endsWith("CWSI"))
			readingOfSettingsI[12] = new Double(result).intValue();
		if (device.endsWith("CWSQ"))
			readingOfSettingsI[13] = new Double(result).intValue();
		if (device.endsWith("FBEN"))
			readingOfSettingsI[14] = new Double(result).intValue();
		if (device.endsWith("FFEN")) {
			readingOfSettingsI[15] = new Double(result).intValue();
			// FFEN stores the truncated value and also passes the same value to HinsLLRF.setFFInd.
			HinsLLRF.setFFInd(new Double(result).intValue());
		}
		if (device.endsWith("BCEN")) 
			readingOfSettingsI[16] = new Double(result).intValue();
	}

	/**
	 * Routes a setting into two tables: 17 integer suffixes go, truncated, to intSettings, and 27
	 * double suffixes go unchanged to readingOfSettingsD. BCEN is in both lists, so one call sets
	 * both intSettings[16] and readingOfSettingsD[26]. Names that match no suffix are ignored.
	 */
	public synchronized void updateSetDev(String device, double result) {

		if (device.endsWith("CWMD"))
			intSettings[0] = new Double(result).intValue();
		if (device.endsWith("BPSS"))
			intSettings[1] = new Double(result).intValue();
		if (device.endsWith("DSTB"))
			intSettings[2] = new Double(result).intValue();
		if (device.endsWith("RFED"))
			intSettings[3] = new Double(result).intValue();
		if (device.endsWith("DBMX"))
			intSettings[4] = new Double(result).intValue();
		if (device.endsWith("WAMX"))
			intSettings[5] = new Double(result).intValue();
		if (device.endsWith("WBMX"))
			intSettings[6] = new Double(result).intValue();
		if (device.endsWith("CICN"))
			intSettings[7] = new Double(result).intValue();
		if (device.endsWith("CICT"))
			intSettings[8] = new Double(result).intValue();
		if (device.endsWith("PLLG"))
			intSettings[9] = new Double(result).intValue();
		if (device.endsWith("CWFI"))
			intSettings[10] = new Double(result).intValue();
		if (device.endsWith("CWFQ"))
			intSettings[11] = new Double(result).intValue();
		if (device.endsWith("CWSI"))
			intSettings[12] = new Double(result).intValue();
		if (device.endsWith("CWSQ"))
			intSettings[13] = new Double(result).intValue();
		if (device.endsWith("FBEN"))
			intSettings[14] = new Double(result).intValue();
		if (device.endsWith("FFEN"))
			intSettings[15] = new Double(result).intValue();
		if (device.endsWith("BCEN"))
			intSettings[16] = new Double(result).intValue();

		if (device.endsWith("DUCP"))
			readingOfSettingsD[0] = result;
		if (device.endsWith("GAIN"))
			readingOfSettingsD[1] = result;
		if (device.endsWith("DACG"))
			readingOfSettingsD[2] = result;
		if (device.endsWith("CSSA"))
			readingOfSettingsD[3] = result;
		if (device.endsWith("CSSB"))
			readingOfSettingsD[4] = result;
		if (device.endsWith("AROT"))
			readingOfSettingsD[5] = result;
		if (device.endsWith("QROT"))
			readingOfSettingsD[6] = result;
		if (device.endsWith("DUCG"))
			readingOfSettingsD[7] = result;
		if (device.endsWith("KIGN"))
			readingOfSettingsD[8] = result;
		if (device.endsWith("IGST"))
			readingOfSettingsD[9] = result;
		if (device.endsWith("IGWD"))
			readingOfSettingsD[10] = result;
		if (device.endsWith("FPLL"))
			readingOfSettingsD[11] = result;
		if (device.endsWith("DPHI"))
			readingOfSettingsD[12] = result;
		if (device.endsWith("TDLY"))
			readingOfSettingsD[13] = result;
		if (device.endsWith("TFIL"))
			readingOfSettingsD[14] = result;
		if (device.endsWith("TFT"))
			readingOfSettingsD[15] = result;
		if (device.endsWith("FFA"))
			readingOfSettingsD[16] = result;
		if (device.endsWith("FFQ"))
			readingOfSettingsD[17] = result;
		if (device.endsWith("SPA"))
			readingOfSettingsD[18] = result;
		if (device.endsWith("SPQ"))
			readingOfSettingsD[19] = result;
		if (device.endsWith("BCT0"))
			readingOfSettingsD[20] = result;
		if (device.endsWith("BCTW"))
			readingOfSettingsD[21] = result;
		if (device.endsWith("BCA"))
			readingOfSettingsD[22] = result;
		if (device.endsWith("BCQ"))
			readingOfSettingsD[23] = result;
		if (device.endsWith("FFRAT"))
			readingOfSettingsD[24] = result;
		if (device.endsWith("SPTAU"))
			readingOfSettingsD[25] = result;
		if (device.endsWith("BCEN"))
			readingOfSettingsD[26] = result;
	}

	/**
	 * Valid indexes are 0 to 26; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public double getRdOfSetD(int index) {
		return readingOfSettingsD[index];
	}

	/**
	 * Valid indexes are 0 to 16.
	 */
	public int getIntSettings(int index) {
		return intSettings[index];
	}

	/**
	 * The index must be 0 to 25, the length of fpSettings.
	 */
	public void updateFPSettings(int index, double data) {
		fpSettings[index] = data;
	}

	// amplitude and phase are recomputed only when the I and Q timestamps
	// are within 50 ms of each other
	public void addI(Date ts, double[] iVal) {
		tsI = ts;
		timeI = ts.getTime();
		i = iVal;
		if (Math.abs(ts.getTime() - timeQ) < 50) {
			for (int ii = 0; ii < iVal.length; ii++) {
				amplitude[ii] = Math
						.sqrt(iVal[ii] * iVal[ii] + q[ii] * q[ii]);
				phase[ii] = factor * Math.atan2(q[ii], iVal[ii]);
			}
		}
	}

	/**
	 * Mirrors addI: whichever half of the I/Q pair arrives second triggers the recompute, as long
	 * as the other half is recent.
	 */
	public void addQ(Date ts, double[] qVal) {
		timeQ = ts.getTime();
		tsQ = ts;
		q = qVal;
		if (Math.abs(ts.getTime() - timeI) < 50) {
			// Here the stored i array must be at least as long as qVal.
			for (int ii = 0; ii < qVal.length; ii++) {
				amplitude[ii] = Math
						.sqrt(i[ii] * i[ii] + qVal[ii] * qVal[ii]);
				phase[ii] = factor * Math.atan2(qVal[ii], i[ii]);
			}
		}
	}

	/**
	 * The wave, FP, FF, SP and RP add methods only swap in the new array and timestamp; nothing is
	 * derived from them.
	 */
	public void addWaveA(Date ts, double[] waVal) {
		setTswA(ts);
		waveA = waVal;
	}

	public void addWaveB(Date ts, double[] wbVal) {
		setTswB(ts);
		waveB = wbVal;
	}

	public void addFPI(Date ts, double[] fpiVal) {
		tsfpI = ts;
		fpI = fpiVal;
	}

	public void addFPQ(Date ts, double[] fpqVal) {
		tsfpQ = ts;
		fpQ = fpqVal;
	}

	public void addFFI(Date ts, double[] ffiVal) {
		tsffI = ts;
		ffI = ffiVal;
	}

	public void addFFQ(Date ts, double[] ffqVal) {
		tsffQ = ts;
		ffQ = ffqVal;
	}

	public void addSPI(Date ts, double[] spiVal) {
		tsspI = ts;
		spI = spiVal;
	}

	public void addSPQ(Date ts, double[] spqVal) {
		tsspQ = ts;
		spQ = spqVal;
	}

	public void addRPI(Date ts, double[] rpiVal) {
		tsrpI = ts;
		rpI = rpiVal;
	}

	public void addRPQ(Date ts, double[] rpqVal) {
		tsrpQ = ts;
		rpQ = rpqVal;
	}

	/**
	 * Getters return the stored array itself, so callers see in-place writes such as the amplitude
	 * recompute. A later add call swaps the reference, and an array returned earlier no longer
	 * follows it.
	 */
	public double[] getAmp() {
		return amplitude;
	}

	public double[] getPhase() {
		return phase;
	}

	public double[] getI() {
		return i;
	}

	/**
	 * Indexed getters throw on an index beyond the current array, whose length follows the last
	 * array passed in.
	 */
	public double getQ(int index) {
		return q[index];
	}

	public double[] getQ() {
		return q;
	}

	/**
	 * Besides returning spI, each call increments the static time counter.
	 */
	public double[] getSPI() {
		time++;
		return spI;
	}

	public double getSPI(int index) {
		return spI[index];
	}

	public double[] getSPQ() {
		return spQ;
	}

	public double getSPQ(int index) {
		return spQ[index];
	}

	public double[] getFPI() {
		return fpI;
	}

	public double getFPI(int index) {
		return fpI[index];
	}

	public double[] getFPQ() {
		return fpQ;
	}

	public double getFPQ(int index) {
		return fpQ[index];
	}

	public double[] getRPI() {
		return rpI;
	}

	public double getRPI(int index) {
		return rpI[index];
	}

	public double[] getRPQ() {
		return rpQ;
	}

	public double getRPQ(int index) {
		return rpQ[index];
	}

	public double[] getFFI() {
		return ffI;
	}

	public double getFFI(int index) {
		return ffI[index];
	}

	public double[] getFFQ() {
		return ffQ;
	}

	public double getFFQ(int index) {
		return ffQ[index];
	}

	public double[] getWaveA() {
		return waveA;
	}

	public double[] getWaveB() {
		return waveB;
	}

	/**
	 * The amplitude and phase timestamps are set only in the constructor.
	 */
	public Date getAmpTs() {
		return tsAmp;
	}

	public Date getPhzTs() {
		return tsPhz;
	}

	public Date getITs() {
		return tsI;
	}

	public Date getQTs() {
		return tsQ;
	}

	public Date getFPITs() {
		return tsfpI;
	}

	public Date getFPQTs() {
		return tsfpQ;
	}

	public Date getSPITs() {
		return tsspI;
	}

	public Date getSPQTs() {
		return tsspQ;
	}

	public Date getRPITs() {
		return tsrpI;
	}

	public Date getRPQTs() {
		return tsrpQ;
	}

	public Date getFFITs() {
		return tsffI;
	}

	public Date getFFQTs() {
		return tsffQ;
	}

	public Date getwATs() {
		return tswA;
	}

	public Date getwBTs() {
		return tswB;
	}

	/**
	 * These are static setters used by the constructor and by addWaveA and addWaveB, so the wave
	 * timestamps are shared like every other field.
	 */
	public static void setTswA(Date tswA) {
		DataDistribution.tswA = tswA;
	}

	public static void setTswB(Date tswB) {
		DataDistribution.tswB = tswB;
	}

}
