package gov.velvetro.controls.applications.storephysics;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

/**
 * Fixed-length per-bunch values. isValid applies a bad-datum marker and an optional positivity
 * rule, and the statistics and the iterator skip invalid elements.
 */
public class SpartanBunchData implements BunchData {

	/**
	 * Field initializers run before every constructor body. Constructors given a length or an
	 * array replace this default-size array.
	 */
	protected int _numberOfEntries = Constants.getDefaultNumBunches();
	protected double[] _data = new double[_numberOfEntries];
	protected double _badDatum = Double.NaN;
	protected boolean _badDatumIsNaN = true;
	protected Date _date = new Date();
	protected String _device = "Unspecified";
	protected AcceleratorState _accState = null;
	protected int _set = 0;
	boolean _positiveOnly = true;

	public static void main(String[] args) {
		SpartanBunchData spartanBunchData1 = new SpartanBunchData(3.1415926535, 36);
		spartanBunchData1.setIndex(15, Double.NaN);
		System.out.println("SpartanBunchData: " + spartanBunchData1);
	}

	public SpartanBunchData() {
	}

	public SpartanBunchData(int ent) {
		_numberOfEntries = ent;
		_data = new double[_numberOfEntries];
	}

	public SpartanBunchData(double[] vals) {
		// The caller's array is held, not copied. setIndex writes into it, and getDoubles and
		// getRawDoubles return that same array.
		_data = vals;
		_numberOfEntries = vals.length;
	}

	public SpartanBunchData(double d, int ent) {
		_numberOfEntries = ent;
		// Math.max turns a negative count into an empty array. The loop then runs zero times,
		// while _numberOfEntries keeps the negative value.
		_data = new double[Math.max(_numberOfEntries, 0)];
		for (int i = 0; i < _numberOfEntries; i++)
			_data[i] = d;
	}

	public SpartanBunchData(int ent, boolean pos) {
		_numberOfEntries = ent;
		_positiveOnly = pos;
		_data = new double[_numberOfEntries];
	}

	public SpartanBunchData(double[] vals, boolean pos) {
		_data = vals;
		_positiveOnly = pos;
		_numberOfEntries = vals.length;
	}

	public SpartanBunchData(double d, int ent, boolean pos) {
		_numberOfEntries = ent;
		_positiveOnly = pos;
		_data = new double[Math.max(_numberOfEntries, 0)];
		for (int i = 0; i < _numberOfEntries; i++)
			_data[i] = d;
	}

	/*
	 * Basic length method 
	 */ 
	@Override
	public int length() {
		return _data.length;
	}

	public int size() {
		return _data.length;
	}

	 /*
     *  Basic index method 
     */
	@Override
	public double index(int i) {
		return _data[i];
	}

	/*
	 * Is this an OK element? Checks for NaNs and bad datum markers and if or not
	 * BunchData is expected always to be positive. 
	 */
	@Override
	public boolean isValid(int index) {
		// An out-of-range index reports invalid instead of throwing. The iterator's hasNext
		// depends on this to stop at the end.
		if ((index >= length()) || (index < 0))
			return false;
		if (Double.isNaN(_data[index]))
			return false;

		// NaN never equals itself, so when the marker is NaN only the isNaN check above catches
		// it.
		if (_badDatumIsNaN) {
			if (_positiveOnly)
				return _data[index] >= 0;
			else
				return true;
		} else if (_positiveOnly)
			return (_data[index] >= 0) && (_data[index] != _badDatum);
		else {
			return (_data[index] != _badDatum);
		}

	}
	
	

	/*
     *  Change index method
     */
	@Override
	public void setIndex(int i, double v) {
		_data[i] = v;
	}

	 public void setData(BunchData first, BunchData second) {
	       throw new UnsupportedOperationException("Method setData() not yet implemented.");
	}
	 
	@Override
	public void setBadDatumMarker(double bdm) {
		_badDatum = bdm;
		_badDatumIsNaN = Double.isNaN(_badDatum);

	}

	@Override
	public void setMustBePositive(boolean m) {
		_positiveOnly = m;

	}

	public boolean mustBePositive() {
		return _positiveOnly;
	}

	@Override
	public void setDoAverage() {

	}

	@Override
	public void setDoSum() {

	}

	@Override
	public void initialize(double d) {
		// The loops here use _numberOfEntries, while length() uses the array length. The two match
		// in every constructor except one given a negative count.
		for (int i = 0; i < _numberOfEntries; i++)
			_data[i] = d;
	}

	/*
	 * Get the average. Skip collection of any invalid elements 
	 */
	@Override
	public double getAverage() {
		double sum = 0.0;
		int numUsed = 0;
		for (int i = 0; i < _numberOfEntries; i++) {
			if (isValid(i)) {
				sum += _data[i];
				numUsed += 1;
			}
		}
		// With no valid elements this returns the marker, which is NaN by default.
		if (numUsed > 0)
			return sum / numUsed;
		else
			return _badDatum;
	}

	@Override
	public double getSum() {
		double sum = 0.0;
		int numUsed = 0;
		for (int i = 0; i < _numberOfEntries; i++) {
			if (isValid(i)) {
				sum += _data[i];
				numUsed += 1;
			}
		}
		// Returns 0.0 when no element is valid, unlike getAverage and getRMS.
		return sum;
	}

	/**
	 * Get the RMS spread of the BunchData values about their average. Skip
	 * collection of any invalid elements.
	 */
	@Override
	public double getRMS() {
		double sum = 0.0;
		double sumsq = 0.0;
		int numUsed = 0;
		for (int i = 0; i < _numberOfEntries; i++) {
			if (isValid(i)) {
				sum += _data[i];
				sumsq += _data[i] * _data[i];
				numUsed += 1;
			}
		}
		if (numUsed > 0) {
			double ave = sum / numUsed;
			// Population RMS: mean of squares minus square of mean. Values 1 and 3 give sqrt(5 -
			// 4) = 1.
			return Math.sqrt((sumsq / numUsed) - (ave * ave));
		} else
			return _badDatum;
	}

	@Override
	public double[] getDoubles() {
		return _data;
	}

	/*
	 * Get the actual underlying array. For SpartanBunchData there is no need to
	 * cut out NaNs and bad datum markers because they could have been put in
	 * with any settings of mustBePositive and, anyway, the flags are no longer
	 * visible and cannot be used. 
	 */
	@Override
	public double[] getRawDoubles() {
		return _data;
	}

	/*
	 * Set all elements. For SpartanBunchData there is no need to copy valid
	 * elements because they could have been put in with any settings of
	 * mustBePositive and, anyway, the flags are no longer visible and cannot be
	 * used. 
	 */
	@Override
	public void setValues(BunchData vals) {
		// Copies vals.index(i) with no validity check, so markers and NaNs are copied too. vals
		// must have at least _numberOfEntries elements.
		for (int i = 0; i < _numberOfEntries; i++)
			_data[i] = vals.index(i);
	}

	@Override
	public String getDevice() {
		return _device;
	}

	@Override
	public void setDevice(String dev) {
		_device = dev;
	}

	@Override
	public Date getDataDate() {
		return _date;
	}

	@Override
	public void setDataDate(Date d) {
		_date = d;
	}

	@Override
	public String getHistory() {
		return "No History kept in SpartanBunchData";
	}

	@Override
	public AcceleratorState getAcceleratorState() {
		return _accState;
	}

	@Override
	public void setAcceleratorState(AcceleratorState as) {
		_accState = as;
	}

	/**
	 * An attached accelerator state owns the set number; _set is used only when there is none.
	 */
	public int getSet() {
		if (_accState == null)
			return _set;
		else
			return _accState.getSet();
	}

	public void setSet(int s) {
		_set = s;
		// Writes both places so that getSet agrees whether or not a state is attached later.
		if (_accState != null)
			_accState.setSet(s);
	}

	@Override
	/**
	 * toString method for debugging purposes
	 */
	public String toString() {
		String retval = "";
		// Lists only valid elements, because the iterator skips invalid ones. The header prints
		// _set, not getSet().
		for (Pair p : this) {
			retval += p.index + ": " + p.value + "\n";
		}
		return "Device = " + _device + ", Number of Entries = " + _numberOfEntries + ", Set = " + _set
				+ ", badDatum = " + _badDatum + "\n" + "Date = " + _date + "\n" + retval;
	}

	/*
	 * Functionality for set comparisons between values that occur on separate
	 * sets. 

	 */
	public Comparator getComparatorSets() {
		throw new UnsupportedOperationException(
				"Method getComparatorSets() not implemented in SpartanBunchData.");
	}

	/*
	 * Functionality for comparisons between values that will be held in the
	 * archive, given they are on the same set. 
	 */
	public Comparator getComparatorStore() {
		throw new UnsupportedOperationException(
				"Method getComparatorStore() not implemented in SpartanBunchData.");
	}

	/*
	 * Functionality for appropriate comparisons between values that are on the
	 * same set for the curve fitting. Compares naming case, for example. 
	 */
	public Comparator getComparatorCase() {
		throw new UnsupportedOperationException(
				"Method getComparatorCase() not implemented in SpartanBunchData.");
	}

	/**
	 * boiler plate code for the iterator() method. next() and hasNext() methods
	 * call index(i) and isValid(i)
	 * 
	 * 
	 */

	public class SpartanBunchDataIteratorBase implements BunchDataIterator {

		protected int _nextIndex;

		public SpartanBunchDataIteratorBase() {
			_nextIndex = 0;
		}

		@Override
		public Pair next() {
			// next() does not skip invalid elements. Callers must call hasNext() first so that
			// _nextIndex sits on a valid one.
			int i = _nextIndex++;
			return new Pair(i, index(i));
		}

		@Override
		public boolean hasNext() {
			// Skips invalid elements. At length() isValid is false, so the loop ends there and
			// hasNext() returns false.
			while ((!isValid(_nextIndex)) && (_nextIndex < length()))
				_nextIndex++;
			return isValid(_nextIndex);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException(
					"BunchData elements cannot be removed.");
		}
	}

	@Override
	public Iterator<Pair> iterator() {
		return new SpartanBunchDataIteratorBase();
	}

	/*
	 * Multiply every valid element by d
	 */
	@Override
	public void multiplyBy(double d) {
		// Only valid elements are scaled; NaNs and marker values are left as they are.
		for (Pair p : this) {
			setIndex(p.index, p.value * d);
		}
	}
}
