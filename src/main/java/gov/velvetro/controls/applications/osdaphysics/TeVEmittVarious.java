package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaarchive.D44VarArkvReader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Container for TeVEmittance from various segments of an operational store.
 * 
 */
public class TeVEmittVarious {
	/**
	 * Standard results are keyed by case name, custom ones by case name plus the algorithm number,
	 * so "Remove Halo" and "Remove Halo3" can coexist. Failed fetches are never stored, so each
	 * later call retries them.
	 */
	private HashMap<String, TeVEmittance> tevEmittanceCaseNameHash;
	private HashMap<String, SLCombo> tevSLD44EmittanceCaseNameHash;
	public String theStore;
	private Store theVeryStore;
	public int direction;
	public boolean isProton;
	/**
	 * A value of 0 means "not yet looked up"; each time is fetched lazily once and then reused.
	 */
	long timeRemoveHalo = 0;
	long timeLastHEP = 0;
	long time2HEP = 0;
	String SLSigma;

	String SBDdt;
	String sbddt;
	private static final double SL_SIGMA_MIN = 0.0;
	private static final double SL_SIGMA_MAX = 6.0;
	private static final double SBD_DT_MIN = 0.0;
	private static final double SBD_DT_MAX = 6.0;

	/**
	 * container for the full emit life
	 */
	private SimpleLifeTime[] EmittanceSyncLiteLifeHEP = null;
	/**
	 * The formatter is a shared static, and SimpleDateFormat is not thread-safe, so format from
	 * one thread at a time.
	 */
	private static String datePattern = "yyyy MM dd HHmm ss";
	private static SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);

	/**
	 * constructor for the particular operational store
	 * 
	 * @param aStore
	 *            operation store number
	 * @param isHorizontal
	 *            true if direction horizontal
	 * @param isParticle
	 *            true if particle (else antiparticle)
	 */
	public TeVEmittVarious(String aStore, boolean isHorizontal,
			boolean isParticle) {
		tevEmittanceCaseNameHash = new HashMap<String, TeVEmittance>();

		tevSLD44EmittanceCaseNameHash = new HashMap<String, SLCombo>();

		theStore = aStore;
		theVeryStore = new Store(theStore);
		// The store must be a decimal integer string; otherwise parseInt throws
		// NumberFormatException.
		int iStore = Integer.parseInt(theStore);
		if (isHorizontal) {
			// The value 1025 is the horizontal plane and 1026 the vertical one. Later code tests
			// for 1025 when deciding whether to fetch bunch lengths.
			direction = 1025;
		} else {
			direction = 1026;
		}
		isProton = isParticle;
		if (isProton) {
			// Stores below 2149 read the SBDPSS or SBDASS variables; from 2149 on they read SBDPWS
			// or SBDAWS.
			if (iStore < 2149) {
				SBDdt = "T:SBDPSS[1:36]";
				sbddt = "T:SBDPSS";
			} else {
				SBDdt = "T:SBDPWS[1:36]";
				sbddt = "T:SBDPWS";
			}

			if (direction == 1025) {
				SLSigma = "T:SLPSH[0:35]";
			} else if (direction == 1026) {
				SLSigma = "T:SLPSV[0:35]";
			}

		} else {
			if (iStore < 2149) {
				SBDdt = "T:SBDASS[1:36]";
				sbddt = "T:SBDASS";
			} else {
				SBDdt = "T:SBDAWS[1:36]";
				sbddt = "T:SBDAWS";
			}

			if (direction == 1025) {
				SLSigma = "T:SLASH[0:35]";
			} else if (direction == 1026) {
				SLSigma = "T:SLASV[0:35]";
			}
		}

		timeRemoveHalo = 0;
		timeLastHEP = 0;
	}

	/**
	 * Get transverse emittance value using the name of a case for bunch jb. If
	 * not already available, an emittance at the last bunch length measurement
	 * will be created out of generation.
	 * 
	 * @param cs
	 *            case Name
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	private double fillAndOrGetItForACase(final String cs, int jb) {

		TeVEmittance te = null;

		if (!tevEmittanceCaseNameHash.containsKey(cs)) {
			try {
				Case cc = new Case("ColliderShot", cs);
				te = new TeVEmittance(theVeryStore, cc, 30011, 20002,
						direction, isProton);
				/**
				 * Use the front end method to get data
				 */
				boolean ok = te.fetchFrontEndDataForCorrectedEmittance();
				if (!ok) {
					printIt(" Could not get data for corrected emittance, at "
							+ cc.name + " Bunch " + jb);
					// On failure this returns -1.0 rather than NaN, and nothing is cached.
					return -1.0d;
				}
				te.generateCorrectedData();
				tevEmittanceCaseNameHash.put(cc.name, te);
			} catch (RuntimeException e) {
				printIt(" " + e);
				e.printStackTrace();
				return -1.0d;
			}
		} else {
			te = tevEmittanceCaseNameHash.get(cs);
		}
		// Corrected data sets are numbered from 1, so the count is also the index of the last set.
		// The value returned is the bunch emittance at the end of the case.
		return te.getCorrectedData(te.getNumberOfCorrectedDataSets())
				.getBunchEmittanceValue(jb);
	}

	/**
	 * Get transverse emittance value using the name of a case for bunch jb. If
	 * not already available, an emittance at the last bunch length measurement
	 * will be created out of generation, as per the custom algorithm option. To
	 * get the case standard algorithm, use the method without the algorithm
	 * number.
	 * 
	 * @param cs
	 *            case Name
	 * @param jb
	 *            Bunch number
	 * @param alg
	 *            custom algorithm number
	 * @return emittance value
	 */
	private double fillAndOrGetItForACase(final String cs, int jb, int alg) {

		TeVEmittance te = null;

		if (!tevEmittanceCaseNameHash.containsKey(cs + alg)) {
			try {
				Case cc = new Case("ColliderShot", cs);
				te = new TeVEmittance(theVeryStore, cc, 30011, 20002,
						direction, isProton);
				/**
				 * Use the front end method to get data
				 */
				boolean ok = te.fetchFrontEndDataForCorrectedEmittance();
				if (!ok) {
					printIt(" Could not get data for corrected emittance, at "
							+ cc.name + " Bunch " + jb);
					return -1.0d;
				}
				// The algorithm number goes into the key so this result never replaces the
				// standard one for the same case.
				te.generateCorrectedData(alg);
				String ccAndAlg = cc.name + alg;
				tevEmittanceCaseNameHash.put(ccAndAlg, te);
			} catch (RuntimeException e) {
				printIt(" " + e);
				e.printStackTrace();
				return -1.0d;
			}
		} else {
			te = tevEmittanceCaseNameHash.get(cs + alg);
		}
		return te.getCorrectedData(te.getNumberOfCorrectedDataSets())
				.getBunchEmittanceValue(jb);
	}

	/**
	 * Emittance value of bunch jb at its own injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItAtInjection(int jb) {
		double em[] = getItAtInjection();
		if (em == null) {
			return -1.0d;
		}

		return em[jb];
	}

	/**
	 * Emittance value of bunches, each at its own injection
	 * 
	 * @return emittance values
	 */
	public double[] getItAtInjection() {
		String caseName = null;
		if (isProton) {
			caseName = "Inject Protons";
		} else {
			caseName = "Inject Pbars";
		}
		// This call only fills the cache; its value is ignored, and the null lookup below detects
		// a failed fetch.
		fillAndOrGetItForACase(caseName, 0);
		TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);
		if (emInj == null) {
			return null;
		}
		double em[] = new double[Constants.getDefaultNumBunches()];
		int ns = emInj.getNumberOfCorrectedDataSets();
		int iSel = -1;
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			if (isProton) {
				// Proton bunch jb is taken from data set jb + 1, while antiprotons map through
				// their injection set. If any bunch's set is beyond ns, the whole array comes back
				// as null.
				iSel = jb + 1;
			} else {
				iSel = AccelerationState.getPbarBunchInjectionSet(jb);
			}
			if (iSel > ns) {
				return null;
			}
			em[jb] = emInj.getCorrectedData(iSel).getBunchEmittanceValue(jb);
		}
		return em;
	}

	/**
	 * Emittance value of bunch jb average during Pbar injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItDuringPbarInjection(int jb) {
		// For antiprotons this delegates, so it averages from the bunch's own injection set onward
		// instead of over all sets.
		if (!isProton) {
			return getItDuringInjection(jb);
		}

		String caseName = "Inject Pbars";

		fillAndOrGetItForACase(caseName, jb);
		TeVEmittance emPbarInj = tevEmittanceCaseNameHash.get(caseName);
		if (emPbarInj == null) {
			return -1.0d;
		}
		int ns = emPbarInj.getNumberOfCorrectedDataSets();
		if (ns < 1) {
			return -1.0d;
		}

		double aver = 0d;
		int nDat = 0;
		// This averages over every set from 1 to ns, so nDat ends up equal to ns.
		for (int i = 1; i <= ns; i++) {
			nDat++;
			aver += emPbarInj.getCorrectedData(i).getBunchEmittanceValue(jb);
		}
		return (aver / nDat);
	}

	/**
	 * Emittance value of bunch jb average during last injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItDuringInjection(int jb) {
		String caseName = null;
		if (isProton) {
			caseName = "Inject Protons";
		} else {
			caseName = "Inject Pbars";
		}

		fillAndOrGetItForACase(caseName, jb);
		TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);
		if (emInj == null) {
			return -1.0d;
		}
		int ns = emInj.getNumberOfCorrectedDataSets();
		int iSelFirst = -1;
		if (isProton) {
			// The average runs from the bunch's own injection set to the last set. For example,
			// proton jb = 5 with ns = 36 averages sets 6 to 36, so nDat = 31.
			iSelFirst = jb + 1;
		} else {
			iSelFirst = AccelerationState.getPbarBunchInjectionSet(jb);
		}
		if (iSelFirst > ns) {
			return -1.0d;
		}

		int nDat = (ns - iSelFirst) + 1;
		if (nDat < 1) {
			return -1.0d;
		}
		double aver = 0d;
		for (int i = iSelFirst; i < ns + 1; i++) {
			aver += emInj.getCorrectedData(i).getBunchEmittanceValue(jb);
		}
		return (aver / nDat);
	}

	/**
	 * Fit LinearFit during last injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return LinearFit
	 */
	public LinearFit getFitDuringInjection(int jb) {
		String caseName = null;
		if (isProton) {
			caseName = "Inject Protons";
		} else {
			caseName = "Inject Pbars";
		}

		fillAndOrGetItForACase(caseName, jb);
		TeVEmittance emInj = tevEmittanceCaseNameHash.get(caseName);
		if (emInj == null) {
			return null;
		}
		int ns = emInj.getNumberOfCorrectedDataSets();
		int iSelFirst = -1;
		if (isProton) {
			iSelFirst = jb + 1;
		} else {
			iSelFirst = AccelerationState.getPbarBunchInjectionSet(jb);
		}
		if (iSelFirst > ns) {
			return null;
		}

		int nDat = (ns - iSelFirst) + 1;
		// A fit needs at least three sets from the bunch's injection onward, so proton bunch jb
		// needs ns >= jb + 3.
		if (nDat < 3) {
			printIt(" Not enough data points to do a linear fit, use earlier bunches ");
			return null;
		}
		double[] vals = new double[nDat];
		double times[] = new double[nDat];
		long t0 = emInj.getCorrectedData(iSelFirst).getDate();
		for (int i = iSelFirst; i < ns + 1; i++) {
			int ik = (i - iSelFirst);
			vals[ik] = emInj.getCorrectedData(i).getBunchEmittanceValue(jb);
			long dt = emInj.getCorrectedData(i).getDate() - t0;
			// Times are measured from the bunch's first set and converted from milliseconds to
			// hours. For example, 5400000 ms becomes 1.5 h.
			times[ik] = ((double) dt) / 3600000.;
		}
		return new LinearFit(vals, times, 0.05d);
	}

	/**
	 * Emittance value of bunch jb at the last Pbar injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItAtLastPbarInjection(int jb) {
		String caseName = "Inject Pbars";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb at the last injection
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */

	public double getItAtLastInjection(int jb) {
		String caseName = null;
		if (isProton) {
			caseName = "Inject Protons";
		} else {
			caseName = "Inject Pbars";
		}
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb while waiting at the porch to inject Pbars
	 * into the Tevatron
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItAtPbarInjectionPorch(int jb) {
		// This case is only looked up for protons; antiprotons always get -1.
		if (!isProton) {
			return -1.d;
		}
		String caseName = "Pbar Injection porch";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb after Squeeze (after the ramp but before
	 * initiate collisions)
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItAtSqueeze(int jb) {
		String caseName = "Squeeze";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb at Initiate Collisions (slightly before going
	 * to collider)
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItAtInitiateCollisions(int jb) {
		String caseName = "Initiate Collisions";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb just before ramping
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItBeforeRamp(int jb) {
		String caseName = "Before Ramp";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb at the end of the flattop phase just before
	 * going to squeeze.
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItFlatTop(int jb) {
		String caseName = "Flattop";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb at Remove Halo
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItRemoveHalo(int jb) {
		String caseName = "Remove Halo";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Emittance value of bunch jb at Pause HEP just after going to collider
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItPauseHEP(int jb) {
		String caseName = "Pause HEP";
		return fillAndOrGetItForACase(caseName, jb);
	}

	/**
	 * Get all bunch emittances at the end of a case
	 * 
	 * @param caseName
	 *            Name of a case
	 * @return emittance values
	 */
	public double[] getItAtCaseEnd(String caseName) {
		fillAndOrGetItForACase(caseName, 0);
		TeVEmittance te = tevEmittanceCaseNameHash.get(caseName);
		if (te == null) {
			return null;
		}
		return te.getCorrectedData(te.getNumberOfCorrectedDataSets())
				.getBunchEmittanceValues();
	}

	/**
	 * Get all bunch emittances at the end of a case but computed with the
	 * custom algorithm.
	 * 
	 * @param caseName
	 *            Name of a case
	 * @param alg
	 *            custom algorithm number
	 * @return emittance values
	 */
	public double[] getItAtCaseEnd(String caseName, int alg) {
		fillAndOrGetItForACase(caseName, 0, alg);
		String ccAndAlg = caseName + alg;
		TeVEmittance te = tevEmittanceCaseNameHash.get(ccAndAlg);
		if (te == null) {
			return null;
		}
		return te.getCorrectedData(te.getNumberOfCorrectedDataSets())
				.getBunchEmittanceValues();
	}

	/**
	 * Get all bunch lengths at the end of a case
	 * 
	 * @param caseName
	 *            Name of a case
	 * @return bunch length values
	 */
	public double[] getBunchLengthsAtCaseEnd(String caseName) {
		fillAndOrGetItForACase(caseName, 0);
		TeVEmittance te = tevEmittanceCaseNameHash.get(caseName);
		if (te == null) {
			return null;
		}
		// Bunch lengths come from the unranged sbddt variable at the case's last corrected set.
		return te
				.getData(sbddt, te.getNumberOfCorrectedDataSets())
				.getBunchDataValues();
	}

	/**
	 * Sync-lite sigmas, bunch lengths and derived emittances for a time window
	 */
	private class SLCombo {
		double[] SLSigma = null;
		double[] SBDBLengt = null;
		double[] SLEmitt = null;
		Date startTime = null;
		Date endTime = null;

		SLCombo() {
		}

	}

	/** 
	 * Fetch and average the sync-lite sigmas (and, if horizontal, the bunch
	 * lengths) over a time window, cached by case name
	 * 
	 */
	private SLCombo fillAndOrGetSLAndSBDData(final String caseName,
			long startl, int timeLengthMin) {

		SLCombo slc = null;

		// The cache key is the case name alone. Once an entry exists, the startl and timeLengthMin
		// of later calls are ignored and the first window's averages are returned.
		if (!tevSLD44EmittanceCaseNameHash.containsKey(caseName)) {

			/**
			 * Sync Lite
			 * 
			 */
			D44VarArkvReader SlData = new D44VarArkvReader();
			String vName = SLSigma;
			/**
			 *  a calendar instance
			 */
			Calendar aCalendar = Calendar.getInstance();

			/**
			 *  time for the included data
			 */
			Date start = new Date(startl);
			aCalendar.setTime(start);
			aCalendar.add(Calendar.MINUTE, timeLengthMin);
			Date stop = aCalendar.getTime();

			/**
			 *  fetch data
			 */
			try {
				SlData.fetchDataLumberOrServer(start, stop, vName, "Inst3");
			} catch (Exception e1) {
				printIt(" Error in fetching D44 " + vName + " around "
						+ start.toString());
				printIt(" Message = " + e1.getMessage());
				return null;
			}
			if (SlData.hasError()) {
				printIt(" Error in fetching D44 " + vName + " around "
						+ start.toString());
				return null;
			}
			if (SlData.isEmpty()) {
				printIt(" No D44 data for " + vName + " around "
						+ start.toString());
				return null;
			}
			int nGDP = 0;
			slc = new SLCombo();
			double[] SigmaSyncLite = new double[Constants.getDefaultNumBunches()];
			for (int jbb = 0; jbb < Constants.getDefaultNumBunches(); jbb++) {
				double[] vals = SlData.getAllValues(jbb);
				nGDP = 0;
				SigmaSyncLite[jbb] = 0d;
				// Samples outside [SL_SIGMA_MIN, SL_SIGMA_MAX], both ends inclusive, are dropped.
				// For example, 1.2, 7.0 and 1.4 average to 1.3.
				for (int k = 0; k < vals.length; k++) {
					if (vals[k] < SL_SIGMA_MIN || vals[k] > SL_SIGMA_MAX)
						continue;
					nGDP++;
					SigmaSyncLite[jbb] += vals[k];
				}
				// A bunch with no valid samples gets NaN rather than 0, so it cannot pass as a
				// real zero width downstream.
				if (nGDP == 0) {
					SigmaSyncLite[jbb] = Double.NaN;
				} else {
					SigmaSyncLite[jbb] = SigmaSyncLite[jbb] / nGDP;
				}
			}

			slc.SLSigma = SigmaSyncLite;
			slc.startTime = start;
			slc.endTime = stop;
			if (debug > 1) {
				printIt("Fetching data for " + vName + " between " + start
						+ " and " + stop);
			}

			// The combo is cached before the bunch-length fetch. If that fetch then fails, this
			// call returns null, but later calls get the cached entry with SBDBLengt still null.
			tevSLD44EmittanceCaseNameHash.put(caseName, slc);

			/**
			 *  Get and load bunch lengths if horizontal
			 */
			if (direction == 1025) {
				double[] SBDBunchLength = new double[Constants
						.getDefaultNumBunches()];

				vName = SBDdt;
				try {
					SlData.fetchDataLumberOrServer(start, stop, vName, "Inst3");
				} catch (Exception e2) {
					printIt(" Error in fetching D44 " + vName + " around "
							+ start.toString());
					printIt(" Message =" + e2.getMessage());
					return null;
				}
				if (SlData.hasError()) {
					printIt(" Error in fetching D44 " + vName + " around "
							+ start.toString());
					return null;
				}
				if (SlData.isEmpty()) {
					printIt(" No D44 data for " + vName + " around "
							+ start.toString());
					return null;
				}

				for (int jbb = 0; jbb < Constants.getDefaultNumBunches(); jbb++) {
					// Bunch jbb is read at jbb + 1 because SBDdt asks for the range [1:36], while
					// SLSigma asks for [0:35] and is read at jbb.
					double[] vals = SlData.getAllValues(jbb + 1);
					long[] tims = SlData.getAllTimes(jbb + 1);
					nGDP = 0;
					SBDBunchLength[jbb] = 0d;
					for (int k = 0; k < vals.length; k++) {
						if ((debug > 2)
								&& (k == 0 || k == (vals.length - 1))) {
							// Reader times are in seconds, hence the factor of 1000 for Date.
							Date current = new Date(tims[k] * 1000);
							printIt(vName + " fetched bunch " + jbb + " slot "
									+ k + " time " + current.toString()
									+ " value " + vals[k]);
						}
						// The same inclusive range rule applies here, using SBD_DT_MIN and
						// SBD_DT_MAX.
						if (vals[k] < SBD_DT_MIN || vals[k] > SBD_DT_MAX)
							continue;
						nGDP++;
						SBDBunchLength[jbb] += vals[k];
					}
					if (nGDP == 0) {
						SBDBunchLength[jbb] = Double.NaN;
					} else {
						SBDBunchLength[jbb] = SBDBunchLength[jbb] / nGDP;
					}
				}

				slc.SBDBLengt = SBDBunchLength;

			}
		}

		return tevSLD44EmittanceCaseNameHash.get(caseName);
	}

	/**
	 * Get the bunch sigma at Remove Halo from sync-lite
	 * 
	 * @param jb
	 *            Bunch number
	 * @return sigma value in plane
	 */
	public double getSigmaSyncLiteAtRemoveHalo(final int jb) {
		String caseName = "Remove Halo";
		// The Remove Halo time is the date of the case's last corrected set. It is looked up once
		// and shared with getSimpleSyncLightHEPEmittanceLifeTime.
		if (timeRemoveHalo == 0) {
			if (debug > 1) {
				printIt("timeRemoveHalo==null @ getSigmaSyncLiteAtRemoveHalo");
			}
			fillAndOrGetItForACase(caseName, jb);
			TeVEmittance te = tevEmittanceCaseNameHash.get(caseName);
			if (te == null) {
				return Double.NaN;
			}
			timeRemoveHalo = te.getCorrectedData(
					te.getNumberOfCorrectedDataSets()).getDate();
		}
		// The window is 2 minutes long, starting at the Remove Halo time.
		SLCombo slc = fillAndOrGetSLAndSBDData(caseName, timeRemoveHalo, 2);

		if (slc == null) {
			return Double.NaN;
		}
		return slc.SLSigma[jb];

	}

	/**
	 * Get the bunch sigma at HEP from sync-lite
	 * 
	 * @param jb
	 *            Bunch number
	 * @return sigma value in plane
	 */
	public double getSigmaSyncLiteAtHEP(final int jb) {
		if (time2HEP == 0) {
			Case cc = new Case("ColliderShot", "HEP");
			Variable forTS = new Variable(cc, "C:SET");
			Store myStore = new Store(theStore);
			Variable caTime = myStore.getValueOfVariable(forTS);

			/**
			 * The second set is for 2Hep
			 * 
			 */

			time2HEP = caTime.getDateInASet(2);
		}
		SLCombo slc = fillAndOrGetSLAndSBDData("HEP", time2HEP, 10);

		if (slc == null) {
			return Double.NaN;
		}

		return slc.SLSigma[jb];

	}

	/**
	 * Get the bunch sigma near the end of HEP from sync-lite
	 * 
	 * @param jb
	 *            Bunch number
	 * @return sigma value in plane
	 */
	public double getSigmaSyncLiteAtEndHEP(final int jb) {
		if (timeLastHEP == 0) {
			Store myStore = new Store(theStore);
			Case cc2 = new Case("ColliderShot", "HEP");
			Variable tt1 = new Variable(cc2, "C:CASE");
			Variable caTime = myStore.getValueOfVariable(tt1);

			/**
			 * Get the last set
			 * 
			 * 
			 */
			timeLastHEP = caTime.getDateInASet(caTime.numSets());
		}

		/**
		 * a 10 minute window ending a minute before the end of HEP
		 * 
		 */
		SLCombo slc = fillAndOrGetSLAndSBDData("EndHEP",
				timeLastHEP - 11 * 60 * 1000, 10);
		if (slc == null) {
			return Double.NaN;
		}

		return slc.SLSigma[jb];

	}

	/**
	 * Get all bunch transverse emittances from sync-lite and bunch length at
	 * Remove Halo
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value in plane
	 */
	public double getItFromSyncLiteRemoveHalo(final int jb) {

		SLCombo slc = null;
		String caseName = "Remove Halo";
		// This fills the cache through the sigma getter; the bunch 0 passed there only drives the
		// fetch.
		if (!tevSLD44EmittanceCaseNameHash.containsKey(caseName)) {
			getSigmaSyncLiteAtRemoveHalo(0);
		}

		slc = tevSLD44EmittanceCaseNameHash.get(caseName);
		if (slc == null) {
			return Double.NaN;
		}
		// The emittances are computed once per combo and kept on it. For vertical combos SBDBLengt
		// is null when it is passed here.
		if (slc.SLEmitt == null) {
			Case cc2 = new Case("ColliderShot", caseName);
			AccelerationState aState = new AccelerationState(cc2, 30011,
					isProton);
			slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma,
					slc.SBDBLengt, direction, isProton);
		}

		if (slc != null) {
			if (slc.SLEmitt != null) {
				return slc.SLEmitt[jb];
			}
		}
		return Double.NaN;

	}

	/**
	 * Get all bunch transverse emittances from sync-lite and bunch length at
	 * HEP
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value in plane
	 */
	public double getItFromSyncLiteAtHEP(final int jb) {

		SLCombo slc = null;
		String caseName = "HEP";
		if (!tevSLD44EmittanceCaseNameHash.containsKey(caseName)) {
			getSigmaSyncLiteAtHEP(0);
		}

		slc = tevSLD44EmittanceCaseNameHash.get(caseName);
		if (slc == null) {
			return Double.NaN;
		}
		if (slc.SLEmitt == null) {
			Case cc2 = new Case("ColliderShot", caseName);
			AccelerationState aState = new AccelerationState(cc2, 30011,
					isProton);
			slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma,
					slc.SBDBLengt, direction, isProton);
		}

		if (slc != null) {
			if (slc.SLEmitt != null) {
				return slc.SLEmitt[jb];
			}
		}
		return Double.NaN;

	}

	/**
	 * Get all bunch transverse emittances computed from synclite near the end
	 * of HEP
	 * 
	 * @param jb
	 *            Bunch number
	 * @return emittance value
	 */
	public double getItFromSyncLiteEndHEP(final int jb) {

		SLCombo slc = null;
		String caseName = "EndHEP";
		if (!tevSLD44EmittanceCaseNameHash.containsKey(caseName)) {
			getSigmaSyncLiteAtEndHEP(0);
		}

		slc = tevSLD44EmittanceCaseNameHash.get(caseName);
		if (slc == null) {
			return Double.NaN;
		}
		if (slc.SLEmitt == null) {
			// "EndHEP" is only a cache key, so the acceleration state is built from the HEP case.
			Case cc2 = new Case("ColliderShot", "HEP");
			AccelerationState aState = new AccelerationState(cc2, 30011,
					isProton);
			slc.SLEmitt = aState.computeTeVEmittanceSLMDC(slc.SLSigma,
					slc.SBDBLengt, direction, isProton);
		}

		if (slc != null) {
			if (slc.SLEmitt != null) {
				return slc.SLEmitt[jb];
			}
		}
		return Double.NaN;

	}

	/**
	 * Write the emittance blow-up results during HEP to a file
	 * 
	 * 
	 */
	public void resOutBlowUpHEP() {
		// The first three columns come from corrected emittances at Remove Halo and Pause HEP,
		// plus their ratio. The last three come from sync-lite emittances at Remove Halo and the
		// end of HEP, plus their ratio. For example, 2.0 then 2.5 gives 1.25.
		String text = " Bunch ";
		text = text + "\t FW-RM \t FW-End \t R-FW \t SL-RM \t SL-End \t R-Sl ";
		text = text + " \t Store ";
		text = text + "\n";

		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(3);
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			text = text + " " + jb;
			double eeRM = getItRemoveHalo(jb);
			double eeEnd = getItPauseHEP(jb);

			// Only NaN is shown as "-"; the -1 returned on a failed case fetch is formatted as a
			// number.
			if (Double.isNaN(eeRM)) {
				text = text + "\t" + " - ";
			} else {
				text = text + "\t" + " " + nf.format(eeRM);
			}
			if (Double.isNaN(eeEnd)) {
				text = text + "\t" + " - ";
			} else {
				text = text + "\t" + " " + nf.format(eeEnd);
			}
			if (!Double.isNaN(eeRM) && !Double.isNaN(eeEnd)) {
				text = text + "\t" + " " + nf.format(eeEnd / eeRM);
			} else {
				text = text + "\t" + " - ";
			}

			eeRM = getItFromSyncLiteRemoveHalo(jb);
			eeEnd = getItFromSyncLiteEndHEP(jb);

			if (Double.isNaN(eeRM)) {
				text = text + "\t" + " - ";
			} else {
				text = text + "\t" + " " + nf.format(eeRM);
			}
			if (Double.isNaN(eeEnd)) {
				text = text + "\t" + " - ";
			} else {
				text = text + "\t" + " " + nf.format(eeEnd);
			}
			if (!Double.isNaN(eeRM) && !Double.isNaN(eeEnd)) {
				text = text + "\t" + " " + nf.format(eeEnd / eeRM);
			} else {
				text = text + "\t" + " - ";
			}
			text = text + " \t " + theStore;

			text = text + "\n ";
		}

		String dirPath = "C:\\SDA\\data8\\" + "TeVEmittVarious" + "\\";

		String file00 = "Pr-V-v1-" + theStore + ".txt";

		// Any direction other than 1026 is written as H. The name prefix is Pr for protons and Ap
		// for antiprotons.
		if (direction != 1026) {
			file00 = "Pr-H-v1-" + theStore + ".txt";
		}
		if (!isProton) {
			file00 = "Ap-V-v1-" + theStore + ".txt";
			if (direction != 1026) {
				file00 = "Ap-H-v1-" + theStore + ".txt";
			}
		}
		Util1 utilTmp = new Util1();
		utilTmp.spitItOut(dirPath, file00, text);

	}

	/**
	 * Diagnostic output grows with this level, at thresholds above 1, 2 and 3.
	 */
	private int debug = 0;

	/**
	 * Emittance life time starting 2 minutes after removal of halo
	 * 
	 * @param jb
	 *            Bunch number
	 * @return SimpleLifeTime
	 */
	public SimpleLifeTime getSimpleSyncLightHEPEmittanceLifeTime(int jb) {

		DecimalFormat dFd = new DecimalFormat("####0.0000;-###0.0000");

		// Lifetimes for all bunches are built on the first call and reused. Every failure path
		// resets the array to null so the next call tries again.
		if (EmittanceSyncLiteLifeHEP == null) {
			EmittanceSyncLiteLifeHEP = new SimpleLifeTime[Constants
					.getDefaultNumBunches()];

			D44VarArkvReader SlHEPEmittanceData = new D44VarArkvReader();
			/**
			 * Start being two minutes from the remove halo time in minutes;
			 * 
			 */
			int nMinStart = 2;
			if (timeRemoveHalo == 0) {
				if (debug > 1) {
					printIt("timeRemoveHalo==null @ getSigmaSyncLiteAtRemoveHalo");
				}
				String caseName = "Remove Halo";
				fillAndOrGetItForACase(caseName, jb);
				TeVEmittance te = tevEmittanceCaseNameHash.get(caseName);
				if (te == null) {
					EmittanceSyncLiteLifeHEP = null;
					return null;
				}
				timeRemoveHalo = te.getCorrectedData(
						te.getNumberOfCorrectedDataSets()).getDate();
			}
			Date start = new Date(timeRemoveHalo);

			/**
			 * Extended with time, a calendar instance is needed
			 * 
			 */
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTime(start);
			aCalendar.add(Calendar.MINUTE, nMinStart);
			start = aCalendar.getTime();

			if (debug > 2) {
				printIt(" Start Time = " + start);
			}

			/**
			 * Ending 2 hours from this time
			 * 
			 * a calendar instance
			 * 
			 */
			int nMinLength = 120;
			// The calendar already holds start + 2 minutes, so the window runs from 2 to 122
			// minutes after Remove Halo.
			aCalendar.add(Calendar.MINUTE, nMinLength);
			Date stop = aCalendar.getTime();

			/**
			 * Fetch the average Synch Lite Emittance HEP data
			 */
			String vName = "T:SLPEY[0:35]";

			if (!isProton) {
				vName = "T:SLAEY[0:35]";
			}

			if (direction == 1025) {
				if (isProton) {
					vName = "T:SLPEX[0:35]";
				} else {
					vName = "T:SLAEX[0:35]";
				}
			}
			try {
				SlHEPEmittanceData.fetchDataLumberOrServer(start, stop, vName,
						"Inst1");
			} catch (Exception e1) {
				printIt(" Error in fetching D44 " + vName + " around " + start);
				printIt(" Message = " + e1.getMessage());
				EmittanceSyncLiteLifeHEP = null;
				return null;
			}
			if (SlHEPEmittanceData.hasError()) {
				printIt(" SlHEPEmittanceData has Error in fetching D44 "
						+ vName + " around " + start);
				EmittanceSyncLiteLifeHEP = null;
				return null;
			}
			if (SlHEPEmittanceData.isEmpty()) {
				printIt(" No D44 data for " + vName + " around " + start);
				EmittanceSyncLiteLifeHEP = null;
				return null;
			}

			for (int jbb = 0; jbb < Constants.getDefaultNumBunches(); jbb++) {
				double[] EmittanceValues = SlHEPEmittanceData.getAllValues(jbb);
				long[] TimeValues = SlHEPEmittanceData.getAllTimes(jbb);

				int nAllDataPoints = TimeValues.length;
				if (debug > 2) {
					printIt(" Bunch, Number of      SL data Points " + jbb
							+ " " + nAllDataPoints);
				}

				double[] EmittanceSyncLiteHEP = new double[nAllDataPoints];
				long[] TimesSyncLiteHEP = new long[nAllDataPoints];

				int nGoodDataPoints = 0;
				EmittanceSyncLiteLifeHEP[jbb] = null;
				for (int iDataPoint = 0; iDataPoint < nAllDataPoints; iDataPoint++) {
					if (debug > 3 && iDataPoint < 10) {
						printIt(" Bunch, Time and value of SL data Point "
								+ jbb + " " + iDataPoint + " "
								+ TimeValues[iDataPoint] + " "
								+ dFd.format(EmittanceValues[iDataPoint]));
					}
					// Negative samples are skipped, and good points are packed to the front of the
					// arrays in their original order.
					if (EmittanceValues[iDataPoint] < 0.0)
						continue;
					EmittanceSyncLiteHEP[nGoodDataPoints] = EmittanceValues[iDataPoint];
					TimesSyncLiteHEP[nGoodDataPoints] = TimeValues[iDataPoint];
					nGoodDataPoints++;
				}
				if (debug > 2) {
					printIt(" Bunch, Number of good SL data Points " + jbb
							+ " " + nGoodDataPoints);
				}

				if (nGoodDataPoints == 0) {
					EmittanceSyncLiteLifeHEP[jbb] = null;
				} else {
					double[] GoodEmittanceSyncLiteHEP = new double[nGoodDataPoints];
					double[] GoodTimesSyncLiteHEP = new double[nGoodDataPoints];

					System.arraycopy(EmittanceSyncLiteHEP, 0,
							GoodEmittanceSyncLiteHEP, 0, nGoodDataPoints);
					/**
					 * Crude conversion into hours
					 */
					for (int iDataPoint = 0; iDataPoint < nGoodDataPoints; iDataPoint++) {
						// Times are in seconds measured from the first good point, so dividing by
						// 3600 gives hours. For example, 5400 s becomes 1.5 h.
						GoodTimesSyncLiteHEP[iDataPoint] = (TimesSyncLiteHEP[iDataPoint] - TimesSyncLiteHEP[0]) / 3600.;
					}

					EmittanceSyncLiteLifeHEP[jbb] = new SimpleLifeTime(
							GoodEmittanceSyncLiteHEP, GoodTimesSyncLiteHEP,
							0.06, true);

				}

			}
		}

		// This is null for a bunch that had no non-negative samples.
		return EmittanceSyncLiteLifeHEP[jb];
	}

	/**
	 * A simple debug printout
	 * 
	 * @param out
	 *            the string to print out
	 */

	protected static void printIt(String out) {
		System.out.println("From TeVEmittVarious : " + out);
	}

	public static void main(String[] args) {
		/**
		 * Set up for client usage outside the firewall
		 * 
		 */
		Utilities.setInsideFireWall(false);

		String ourStore = "3547";
		boolean horEm = true;
		boolean isProt = false;

		printIt(" Store: Start    " + ourStore + "      "
				+ sdFormat.format(new Date()));

		if (args.length <= 0) {
		}

		TeVEmittVarious t1 = new TeVEmittVarious(ourStore, horEm, isProt);
		printIt("Initialised store for horizontal, protons: " + ourStore + " "
				+ horEm + ", " + isProt + sdFormat.format(new Date()));

		double[] rhe3i = t1.getItAtCaseEnd("Remove Halo", 3);

		/**
		 * Test on proton or antiproton Emittance
		 * 
		 * 
		 */
		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double v1 = t1.getItBeforeRamp(jb);
			double v2 = t1.getItFlatTop(jb);
			double v3 = t1.getItRemoveHalo(jb);
			printIt(" For bunch " + jb + " Bef. Ramp = " + v1 + " FlatTop = "
					+ v2 + " Remove Halo = " + v3 + " RH EmMS " + (rhe3i[jb]));
		}

		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double s1 = t1.getSigmaSyncLiteAtRemoveHalo(jb);
			double s2 = t1.getSigmaSyncLiteAtHEP(jb);
			double s3 = t1.getSigmaSyncLiteAtEndHEP(jb);
			printIt(" For bunch " + jb + " Sigma at Remove Halo = " + s1
					+ " HEP = " + s2 + " End HEP = " + s3);
		}

		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double v1 = t1.getItAtPbarInjectionPorch(jb);
			double v2 = t1.getItDuringInjection(jb);
			printIt(" For bunch " + jb + " Pbar Porch = " + v1
					+ " Average during Proton inj = " + v2);
		}

		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double v1 = t1.getItAtSqueeze(jb);
			double v2 = t1.getItAtInitiateCollisions(jb);
			double v3 = t1.getItDuringPbarInjection(jb);
			printIt(" For bunch " + jb + " PbarInjection  " + v3
					+ " Squeeze = " + v1 + " Init Coll = " + v2);
		}

		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double v1 = t1.getItAtInjection(jb);
			double v2 = t1.getItAtLastInjection(jb);
			printIt(" For bunch " + jb + " Pbar First = " + v1
					+ " Pbar Last = " + v2);
			LinearFit ff = t1.getFitDuringInjection(jb);
			if (ff != null) {
				printIt(" Slope of Fit " + ff.getSlope() + " +- "
						+ ff.getSigSlope());
			}
		}

		for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
			double v1 = t1.getItFromSyncLiteRemoveHalo(jb);
			double v2 = t1.getItFromSyncLiteAtHEP(jb);
			double v3 = t1.getItFromSyncLiteEndHEP(jb);
			printIt(" For bunch " + jb + " FromSyncLiteRemoveHalo " + v1
					+ " FromSyncLiteAtHEP " + v2 + " FromSyncLiteEndHEP " + v3);
		}

		// Bunch lengths exist only for the horizontal plane, matching the fetch in
		// fillAndOrGetSLAndSBDData.
		if (t1.direction != 1026) {

			double bl[] = t1.getBunchLengthsAtCaseEnd("Remove Halo");
			double rhe[] = t1.getItAtCaseEnd("Remove Halo");
			double rhe3[] = t1.getItAtCaseEnd("Remove Halo", 3);

			for (int jb = 0; jb < Constants.getDefaultNumBunches(); jb++) {
				printIt(" Bunch " + jb + " RH Bunch Length = " + bl[jb]
						+ " RH Bunch Em " + rhe[jb] + " RH Bunch EmMS "
						+ rhe3[jb]);
			}
		}

		printIt(" Store: End      " + ourStore + "      "
				+ sdFormat.format(new Date()));

	}

}
