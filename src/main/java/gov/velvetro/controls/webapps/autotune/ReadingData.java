/*
 * Captures one tuning cycle for a control file: aux, BPM position, intensity and trim readings
 * with per-channel error text, the tune state they imply and, when a correction is needed, new
 * trim settings. The private constructor does all the work; the public ones either average earlier
 * samples or wrap raw trim reads into the Double-or-Exception form it expects. It checks limits
 * and tolerances, picks a state, and for correctable cases solves response-matrix equations with
 * Jama. Callers may later overwrite the state through the setters, and results leave through
 * getXmlRpc and getErrorMessages.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import Jama.Matrix;

import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ReadingData extends ControlFileDelegate
{
	private final Date timestamp;
	/**
	 * Not final: the calc methods, setTuneState and both setTrimSetError overloads change it after
	 * the readings are taken.
	 */
	private TuneState tuneState;
	private final int vernier;
	
	private final boolean auxReadError;
	private final boolean bpmReadError;
	private final boolean intensityReadError;
	private final boolean trimReadError;
	
	private final double[] auxReading;
	private final String[] auxErrors;
	
	private final double[] bpmReading;
	private final String[] bpmErrors;
	/**
	 * True for BPMs whose device is on the out-of-service list; such BPMs are left out of the
	 * tolerance checks and the full matrix solve.
	 */
	private final boolean[] bpmOoS;
	
	private final double[] intensityReading;
	private final String[] intensityErrors;
	
	private final double[] trimReading;
	private final String[] trimReadErrors;
	/**
	 * NaN marks a trim with no computed setting; getTrimSettings() falls back to the reading for
	 * those entries.
	 */
	private final double[] trimSetting;
	private final String[] trimSetErrors;
	
	/**
	 * Averages slot i over all samples, e.g. 4.0, 5.0 and 6.0 give 5.0. A sample whose read failed
	 * adds its stored reading, which stays 0.0. At least one sample is required, and the slot
	 * count comes from the first sample.
	 */
	private static Object[] getAuxReadings(ReadingData[] datas)
	{
		final Object[] result = new Object[datas[0].getAuxCt()];
		for ( int i = 0; i < result.length; ++i )
		{
			double sum = 0;
			for ( ReadingData d : datas )
			{
				sum += d.getAuxReadings(i);
			}
			result[i] = sum/datas.length;
		}
		return result;
	}
	
	/**
	 * Averages each BPM position, for example 1.0 and 3.0 give 2.0. The first sample with an error
	 * makes that slot an exception carrying its error message instead.
	 */
	private static Object[] getBpmReadings(ReadingData[] datas)
	{
		final Object[] result = new Object[datas[0].getBpmCt()];
		for ( int i = 0; i < result.length; ++i )
		{
			double sum = 0;
			boolean hasError = false;
			for ( ReadingData d : datas )
			{
				final Object x = d.getBpmValues(i);
				if ( !(x instanceof Double) )
				{
					// Stops at the first bad sample for this slot. The cast holds because
					// getBpmValues returns either a Double or the stored message String.
					result[i] = new Exception((String)x);
					hasError = true;
					break;
				}
				sum += (Double)x;
			}
			if ( !hasError )result[i] = sum/datas.length;
		}
		return result;
	}
	
	/**
	 * Same averaging as the aux channels, with the slot count taken from the first sample.
	 */
	private static Object[] getIntensityReadings(ReadingData[] datas)
	{
		final Object[] result = new Object[datas[0].getIntensityCt()];
		for ( int i = 0; i < result.length; ++i )
		{
			double sum = 0;
			for ( ReadingData d : datas )
			{
				sum += d.getIntensityReadings(i);
			}
			result[i] = sum/datas.length;
		}
		return result;
	}
	
	private static Object[] getTrimReadings(ReadingData[] datas)
	{
		final Object[] result = new Object[datas[datas.length-1].getTrimCt()];
		for ( int i = 0; i < result.length; ++i )
		{
			// only the last reading is used
			result[i] = datas[datas.length-1].getTrimReadings(i);
		}
		return result;
	}
	
	/**
	 * Converts raw trim reads into the Object form the private constructor expects: the analog
	 * value, or the AcnetException itself when the read fails.
	 */
	private static Object[] getTrimReadings(AnalogData[] values)
	{
		final Object[] result = new Object[values.length];
		for ( int i = 0; i < result.length; ++i )
		{
			try {
				result[i] = values[i].getAnalog();
			}
			catch ( AcnetException ex )
			{
				result[i] = ex;
			}
		}
		return result;
	}
	
	/**
	 * Falls back to toString so a failed channel never gets a null error entry, since null in the
	 * error arrays means the channel read fine.
	 */
	private static String getExMessage(Exception ex)
	{
		final String msg = ex.getMessage();
		return (msg == null) ? ex.toString() : msg;
	}
	
	/**
	 * Averaging constructor: datas must not be empty. BPM, intensity and aux values are means over
	 * all samples, while trims come from the last sample.
	 */
	public ReadingData(ControlFile d, OutOfService list, int vernier, Date timestamp, boolean innerTolerances, int w, ReadingData[] datas)
	{
		this(d, list, vernier, timestamp, innerTolerances, w, getBpmReadings(datas), getIntensityReadings(datas), getAuxReadings(datas), getTrimReadings(datas));
	}
	
	public ReadingData(ControlFile d, OutOfService list, int vernier, Date timestamp, boolean innerTolerances, int w, Object[] readings, Object[] intensities, Object[] aux, AnalogData[] setRd)
	{
		this(d, list, vernier, timestamp, innerTolerances, w, readings, intensities, aux, getTrimReadings(setRd));
	}
	
	/**
	 * Every element of readings, intensities, aux and setRd must be a Double or an Exception, or
	 * the cast fails. intensities is indexed by BPM position and is read only where hasIntensity
	 * is true.
	 */
	private ReadingData(ControlFile d, OutOfService list, int vernier, Date timestamp, boolean innerTolerances, int w, Object[] readings, Object[] intensities, Object[] aux, Object[] setRd)
	{
		super(d);
		this.vernier = vernier;
		this.timestamp = timestamp;
		
		boolean auxHasError = false;
		boolean auxLow = false;

		// get the aux readings
		auxReading = new double[getAuxCt()];
		auxErrors = new String[getAuxCt()];
		for ( int i = 0; i < getAuxCt(); ++i ) {
			if (aux[i] instanceof Double) {
				auxReading[i] = (Double) aux[i];
				// auxLow is set by a reading outside either limit, e.g. limits 1.0 to 2.0 flag
				// both 0.5 and 2.5.
				auxLow = auxLow | ( auxReading[i] < getAuxLowerLimits(i)) | ( auxReading[i] > getAuxUpperLimits(i));
			} else {
				auxErrors[i] = getExMessage((Exception) aux[i]);
				auxHasError = true;
			}
		}
		auxReadError = auxHasError;
		
		boolean innerTolError = false;
		boolean conBpmError = false;
		int bpmHorErrCt = 0;
		int bpmVertErrCt = 0;
		boolean bigMove = false;
		
		final boolean[] vernierBpms = new boolean[getBpmCt()];
		final int[] vernierIndices = getVernierIndices();
		// Marks the BPMs that feed the vernier-only correction.
		for (int index : vernierIndices )vernierBpms[index] = true;
		
		boolean vernierBpmErr = false;
		
		bpmReading = new double[getBpmCt()];
		bpmErrors = new String[getBpmCt()];
		bpmOoS = new boolean[getBpmCt()];
		
		for ( int i = 0; i < getBpmCt(); ++i ) {
			// An out-of-service vernier BPM rules out the vernier path.
			bpmOoS[i] = list.contains(getBpmNames(i).getDevice());
			if ( bpmOoS[i] )
			{
				if ( vernierBpms[i] )
				{
					vernierBpmErr = true;
				}
			}
		}
		
		boolean intensityHasError = false;
		boolean lowIntensity = false;
		
		intensityReading = new double[intensities.length];
		intensityErrors = new String[intensities.length];
		
		// get the bpm readings
		for (int index = 0; index < getBpmCt(); index++ ) {
			// get each bpm position, check for exceptions
			if ( readings[index] instanceof Double) {
				bpmReading[index] = (Double) readings[index];
				
				if ( !bpmOoS[index] )
				{
					// Example: nominal 2.0, reading 2.5, limit 1.0 and tolerance 0.3 give a delta
					// of 0.5, which sets innerTolError but not bigMove. When innerTolerances is
					// true, the inner tolerance replaces the normal one.
					final double delta = Math.abs(getBpmNominals(index) - bpmReading[index]);
					if ( delta >= getBpmLimits(index) )
					{
						bigMove = true;
					}
					if ( delta >= (innerTolerances ? getBpmInnerTols(index) : getBpmTolerances(index)))
					{
						innerTolError = true;
						// An out-of-tolerance non-vernier BPM means the vernier BPMs alone cannot
						// fix the orbit.
						if ( !vernierBpms[index] )conBpmError = true;
					}
				}
			} else {
				bpmErrors[index] = getExMessage((Exception) readings[index]);
				if (vernierBpms[index])
				{
					vernierBpmErr = true;
				}
				// check if it's an H or V BPM
				if (getBpmOrientations(index) == Orientation.HOR) {
					bpmHorErrCt++;
				} else {
					bpmVertErrCt++;
				}
			}
			
			// get the intensity, save it
			if ( hasIntensity(index)  ) {
				if ( intensities[index] instanceof Double) {
					intensityReading[index] = (Double) intensities[index]; 
					lowIntensity = lowIntensity | (intensityReading[index] < getIntensityLimits(index));
				} else {
					intensityErrors[index] = getExMessage((Exception) intensities[index]);
					intensityHasError = true;
				}
			}
		}
		
		// set a flag if there are too many BPMs with errors for either of two orientations
		bpmReadError = bpmHorErrCt > w || bpmVertErrCt > w;
		
		intensityReadError = intensityHasError;
		
		boolean trimHasError = false;
		// get the trim readings, set the trim settings
		trimReading = new double[getTrimCt()];
		trimReadErrors = new String[getTrimCt()];
		trimSetting = new double[getTrimCt()];
		trimSetErrors = new String[getTrimCt()];
		
		// initialize the trim setting array
		Arrays.fill(trimSetting, Double.NaN);
		
		for (int i = 0; i < getTrimCt(); i++) {
			if ( setRd[i] instanceof Double) {
				trimReading[i] = (Double) setRd[i];
			} else {
				trimReadErrors[i] = getExMessage((Exception) setRd[i]);
				trimHasError = true;
			}
		}
		
		// The checks below run in priority order: a read failure outranks out-of-limit aux, which
		// outranks low intensity, and only then does tolerance choose between no action, a big
		// move or a correction. BPM read errors up to w per plane do not count as a read failure.
		trimReadError = trimHasError;
		
		// check for errors in the aux, bpm's and trims
		if ( auxHasError || bpmReadError || intensityHasError || trimHasError ) {
			tuneState = TuneState.DAQ_ERROR;
		}
		// check for aux out of limits
		else if ( auxLow )
		{
			tuneState = TuneState.AUX_BAD;
		}
		else if ( lowIntensity )
		{
			tuneState = TuneState.INT_LOW;
		}
		else if ( !innerTolError )
		{
			// No in-service BPM that read successfully is outside tolerance, so there is nothing
			// to correct.
			tuneState = TuneState.BEAM_OK;
		}
		else if ( bigMove )
		{
			tuneState = TuneState.BIG_MOVE;
		}
		else if ( !conBpmError && !vernierBpmErr )
		{
			// only the vernier bpms are off: try the vernier correction, fall back to the full matrix
			getVernierIndices();
			try
			{
				// VMOVE is kept only if no vernier trim reaches its limit. On BIG_SET, or on a
				// RuntimeException such as the one Jama throws for a singular matrix, the full
				// solve overwrites every setting.
				calcVernierTrimSettings();
				if ( tuneState == TuneState.BIG_SET ) calcTrimSettings();
			}
			catch ( RuntimeException ex )
			{
				calcTrimSettings();
			}
		}
		else
		{
			// A non-vernier BPM is out of tolerance, or a vernier BPM is unusable, so every usable
			// BPM drives the full solve.
			calcTrimSettings();
		}
	}
	
	/**
	 * Solves for all trims from every BPM that read without error and is in service. The first
	 * pass counts these BPMs to size indices, and the second pass fills indices in BPM order.
	 */
	private void calcTrimSettings()
	{
		int nGood = 0;
		for ( int i = 0; i < getBpmCt(); ++i )
		{
			if ( bpmErrors[i] != null ) continue;
			if ( bpmOoS[i] ) continue;
			++nGood;
		}
		
		final int[] indices = new int[nGood];
		for ( int i=0, j=0; i < getBpmCt(); ++i )
		{
			if ( bpmErrors[i] != null ) continue;
			if ( bpmOoS[i] ) continue;
			indices[j++] = i;
		}
		
		// invert the matrix
		final Matrix invMat = getMatrix().getMatrix(indices, 0, getTrimCt()-1).transpose().inverse();
		
		// generate the bpm error matrix and factor in the correction factor
		final Matrix bpmMat = new Matrix(1,indices.length);
			
		// Row vector of weighted misses, e.g. nominal 0.0, reading 0.4 and convergence 0.5 give
		// -0.2. The 1×n row times the n×trimCt inverse gives one correction per trim.
		for (int i = 0; i < indices.length; ++i)
		{
			final int index = indices[i];
			bpmMat.set(0, i, (getBpmNominals(index) - bpmReading[index]) * getBpmConvergences(index) );
		}
		
		// generate the trim value matrix
		final Matrix trimMat = bpmMat.times(invMat);
		
		// set up the trim settings matrix
		tuneState = TuneState.MOVE; // default
		boolean limitOverrun = false;
		
		// Each new setting is the current reading plus its correction. A magnitude that reaches
		// the limit, e.g. 5.0 against a limit of 5.0, flags BIG_SET, but the setting is still
		// stored.
		for (int i = 0; i < getTrimCt(); i++) {
			// calculate the new trim setting
			
			// add the new value to the original reading
			trimSetting[i] = (trimReading[i] + trimMat.get(0, i));
			
			// limit checking
			if ( Math.abs(trimSetting[i]) >= getTrimLimits(i) )
			{
				limitOverrun = true;
				//indicate that limits have been exceeded
			}
		}
		
		if ( limitOverrun ) tuneState = TuneState.BIG_SET; // switch the state						
	}
	
	/**
	 * Builds a square system from the vernier BPMs, whose indices also select the trims. Only
	 * those trims receive settings, and the rest stay NaN.
	 */
	private void calcVernierTrimSettings()
	{
		final int[] indices = getVernierIndices();
		final Matrix invMat = getInvVernierMatrix(indices);
			
		// generate the bpm error matrix and factor in the correction factor
		final Matrix bpmMat = new Matrix(indices.length,1);
		for (int i = 0; i < indices.length; ++i)
		{
			final int index = indices[i];
			bpmMat.set(i, 0, (getBpmNominals(index) - bpmReading[index]) * getBpmConvergences(index) );
		}
		
		// generate the trim value matrix
		final Matrix trimMat = invMat.times(bpmMat);
			
		// set up the trim settings matrix
		tuneState = TuneState.VMOVE; // default
		boolean limitOverrun = false;
		// Applies the same limit rule as the full solve, but only to the vernier trims.
		for (int i = 0; i < indices.length; i++)
		{
			final int index = indices[i];
				
			// add the new value to the original reading
			trimSetting[index] = (trimReading[index] + trimMat.get(i, 0));
				
			// limit checking
			if ( Math.abs(trimSetting[index]) >= getTrimLimits(index) )
			{
				limitOverrun = true;
				//indicate that limits have been exceeded
			}		
		}
		
		if ( limitOverrun ) tuneState = TuneState.BIG_SET; // switch the state
	}
	
	/**
	 * Fills the square submatrix one element at a time, using the same index list for rows and
	 * columns, then inverts it; Jama throws a RuntimeException when the matrix is singular.
	 */
	private Matrix getInvVernierMatrix(int[] indices)
	{
		final Matrix m = new Matrix(indices.length, indices.length);
		for ( int i = 0; i < indices.length; ++i )
		{
			for ( int j = 0; j < indices.length; ++j )
			{
				m.set(i, j, getMatrix(indices[i], indices[j]));
			}
		}
		
		return m.inverse();
	}
	
	/**
	 * Takes the last getVernier() horizontal and last getVernier() vertical BPMs, scanning from
	 * the end and filling from the back so the result is in ascending BPM order. Example: vernier
	 * 1 and orientations H, V, H, V give [2, 3]. If a plane has too few BPMs, the unfilled leading
	 * slots stay 0.
	 */
	private int[] getVernierIndices()
	{
		final int[] indices = new int[2*getVernier()];
		
		int h = indices.length/2;
		int v = indices.length/2;
		
		for ( int bpm = getBpmCt()-1, i = indices.length; bpm >= 0 && i > 0; --bpm )
		{
			if ( getBpmOrientations(bpm) == Orientation.HOR )
			{
				if ( --h >= 0 ) indices[--i] = bpm;
			}
			else
			{
				if ( --v >= 0 ) indices[--i] = bpm;
			}
		}
		
		return indices;
	}
	
	/**
	 * Maps the numeric state to a status code. For state 0, the first read-error flag in the order
	 * aux, BPM, intensity, trim decides. If no flag is set, or the value is unmapped, it returns
	 * null and trips the assertion when assertions are enabled.
	 */
	private Integer getStatus()
	{
		switch ( tuneState.asInt() )
		{
			case 0:
				if ( auxReadError ) return SCLStateDevice.Status.Int_Err;
				if ( bpmReadError ) return SCLStateDevice.Status.Bpm_Err;
				if ( intensityReadError ) return SCLStateDevice.Status.Int_Err;
				if ( trimReadError ) return SCLStateDevice.Status.TrimErr;
				break;
			case 1:
			case 2:
				return SCLStateDevice.Status.No_Beam;
			case 3:
				return SCLStateDevice.Status.Beam_OK;
			case 4:
				return SCLStateDevice.Status.BigMove;
			case 5:
				return SCLStateDevice.Status.Scaling;
			case 6:
				return SCLStateDevice.Status.No_Auto;
			case 7:
				return SCLStateDevice.Status.FirstRead;
			case 8:
				return SCLStateDevice.Status.Set_Err;
			case 9:
				return SCLStateDevice.Status.Moved;
			case 10:
				return SCLStateDevice.Status.MovePending;
			case 11:
				return SCLStateDevice.Status.Moved;
			default:
				break;
		}
		assert false;
		return null;
	}
	
	public int getVernier()
	{
		return vernier;
	}
	
	public Date getTimestamp()
	{
		return timestamp;
	}
	
	public void setTuneState(TuneState tuneState)
	{
		this.tuneState = tuneState;
	}
	
	public TuneState getTuneState()
	{
		return tuneState;
	}
	
	public double getAuxReadings(int i)
	{
		return auxReading[i];
	}
	
	public String getAuxErrors(int i)
	{
		return auxErrors[i];
	}
	
	/**
	 * Returns the error text when the read failed and the boxed reading otherwise; the other
	 * *Values getters follow the same pattern, which feeds sample averaging and getXmlRpc.
	 */
	private Object getAuxValues(int i)
	{
		return (auxErrors[i] == null) ? auxReading[i] : auxErrors[i];
	}
	
	public double getBpmReadings(int i)
	{
		return bpmReading[i];
	}
	
	public String getBpmErrors(int i)
	{
		return bpmErrors[i];
	}
	
	public boolean getBpmOoS(int i)
	{
		return bpmOoS[i];
	}
	
	private Object getBpmValues(int i)
	{
		return (bpmErrors[i] == null) ? bpmReading[i] : bpmErrors[i];
	}
	
	public double getIntensityReadings(int i)
	{
		return intensityReading[i];
	}
	
	public String getIntensityErrors(int i)
	{
		return intensityErrors[i];
	}
	
	private Object getIntensityValues(int i)
	{
		return (intensityErrors[i] == null) ? intensityReading[i] : intensityErrors[i];
	}
	
	public double getTrimReadings(int i)
	{
		return trimReading[i];
	}
	
	public String getTrimReadErrors(int i)
	{
		return trimReadErrors[i];
	}
	
	private Object getTrimReadValues(int i)
	{
		return (trimReadErrors[i] == null) ? trimReading[i] : trimReadErrors[i];
	}
	
	public double getTrimSettings(int i)
	{
		return trimSetting[i];
	}
	
	public String getTrimSetErrors(int i)
	{
		return trimSetErrors[i];
	}
	
	private Object getTrimSetValues(int i)
	{
		return (trimSetErrors[i] == null) ? trimSetting[i] : trimSetErrors[i];
	}
	
	/**
	 * Returns a copy in which trims without a computed setting fall back to their readings, e.g. a
	 * NaN setting with reading 1.5 gives 1.5.
	 */
	public double[] getTrimSettings()
	{
		final double[] result = new double[trimSetting.length];
		for ( int i = 0; i < trimSetting.length; ++i )
		{
			result[i] = Double.isNaN(trimSetting[i]) ? trimReading[i] : trimSetting[i];
		}
		
		return result; 
	}
	
	/**
	 * Entries line up with trim indices and null entries are skipped, so the state becomes
	 * SET_ERROR only if at least one entry is non-null. The array must not be longer than the trim
	 * count.
	 */
	public void setTrimSetError(Exception[] errorArray)
	{
		for (int i = 0; i < errorArray.length; i++)
		{
			if ( errorArray[i] == null) continue;

			trimSetErrors[i] = getExMessage(errorArray[i]);
			tuneState = TuneState.SET_ERROR;
		}		
	}
	
	/**
	 * Unlike the array overload, this always sets SET_ERROR and gives every trim the same message.
	 */
	public void setTrimSetError(String message)
	{
		tuneState = TuneState.SET_ERROR;
		for ( int i = 0; i < trimSetErrors.length; ++i )
		{
			trimSetErrors[i] = message;
		}
	}
	
	/**
	 * Every channel value is a number or its error text, so a client tells success from failure by
	 * type. The aux list is left out when there are no aux channels, and intensity appears only
	 * for BPMs that have one.
	 */
	public Object getXmlRpc()
	{
		Map<String,Object> r = new Hashtable<String,Object>();
		
		r.put("receiveTime", Util.serialize(getTimestamp()));
		r.put("controlFileId", getFileId());
		r.put("tuneState", tuneState.asInt());
		r.put("code", getStatus());
		
		if ( getAuxCt() > 0 )
		{
			final List<Object> aux = new Vector<Object>();
			for ( int i = 0; i < getAuxCt(); ++i )
			{
				aux.add(getAuxValues(i));
			}
			r.put("aux", aux);
		}
		
		final List<Map<String,Object>> bpm = new Vector<Map<String,Object>>();
		for ( int i = 0; i < getBpmCt(); ++i )
		{
			final Map<String,Object> x = new Hashtable<String,Object>();
			x.put("outOfService", getBpmOoS(i));
			x.put("position", getBpmValues(i));
			if ( hasIntensity(i) )
				x.put("intensity", getIntensityValues(i));
			bpm.add(x);
		}
		r.put("bpm", bpm);
		
		final List<Map<String,Object>> trim = new Vector<Map<String,Object>>();
		for ( int i = 0; i < getTrimCt(); ++i )
		{
			final Map<String,Object> x = new Hashtable<String,Object>();
			x.put("reading", getTrimReadValues(i));
			x.put("setting", getTrimSetValues(i));
			trim.add(x);
		}
		r.put("trim", trim);
		
		return r;
	}
	
	/**
	 * Adds one message per channel with a non-null error, in the order aux, BPM, intensity, trim
	 * read, trim set.
	 */
	public String[] getErrorMessages()
	{
		class StringList
		{
			private final List<String> list = new LinkedList<String>();
			
			public void add(String str)
			{
				list.add(str);
			}
			
			public String[] toArray()
			{
				return list.toArray(new String[0]);
			}
		}
		
		final StringList msg = new StringList();
		for ( int i = 0; i < getAuxCt(); ++i )
			if ( auxErrors[i] != null ) 
				msg.add("Error reading "+getAuxNames(i)+": "+auxErrors[i]);
		
		for ( int i = 0; i < getBpmCt(); ++i )
			if ( bpmErrors[i] != null ) 
				msg.add("Error reading "+getBpmNames(i)+": "+bpmErrors[i]);
		
		for ( int i = 0; i < getIntensityCt(); ++i )
			if ( intensityErrors[i] != null ) 
				msg.add("Error reading "+getIntensityNames(i)+": "+intensityErrors[i]);
		
		for ( int i = 0; i < getTrimCt(); ++i )
			if ( trimReadErrors[i] != null ) 
				msg.add("Error reading "+getTrimNames(i)+": "+trimReadErrors[i]);
		
		for ( int i = 0; i < getTrimCt(); ++i )
			if ( trimSetErrors[i] != null ) 
				msg.add("Error setting "+getTrimNames(i)+": "+trimSetErrors[i]);
		
		return msg.toArray();
	}	
}
