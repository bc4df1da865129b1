/*
 * Turns an AnalogAlarmScaling into a DeviceValue. It fills the alarming, good and bypassed flags
 * in state, and stores the limits in fields under two names each while keeping raw copies. When
 * the scaling is null nothing is filled, so the accessors throw RuntimeException with the token.
 */
package gov.velvetro.controls.tools.acl;

import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;

class AnalogAlarmValue extends DeviceValue {
	private static final long serialVersionUID = 1L;
	static final String runtimeExceptionMessage = "Unable to get analog alarm status";
		
	/**
	 * NaN means "not filled"; a scaling that returns NaN for a limit also makes that accessor
	 * throw.
	 */
	double min = Double.NaN;
	double max = Double.NaN;
	
	public AnalogAlarmValue(Token t, AnalogAlarmScaling s, ErrorValue err) {
		super(t, err);
		if (s != null) {
			state.put("alarming", new BooleanValue(t, s.isBadStatus()));
			state.put("good", new BooleanValue(t, !s.isBadStatus()));
			// bypassed is the inverse of the scaling's active status, and good is the inverse of
			// alarming.
			state.put("bypassed", new BooleanValue(t, !s.isActiveStatus()));
			min = s.getMinimumOrNominalScaled();
			max = s.getMaximumOrToleranceOrPercentScaled();
			boolean shorts = s.shortFormat();
			boolean decimals = s.decimalFormat();
			DoubleValue dv = new DoubleValue(t, s.getMinimumOrNominalScaled(), shorts, decimals);
			fields.put("min", dv);
			fields.put("minimum", dv);
			dv = new DoubleValue(t, s.getMaximumOrToleranceOrPercentScaled(), shorts, decimals);
			fields.put("max", dv);
			fields.put("maximum", dv);
		}
	}
	
	public int dataType() { return 11; }
	boolean bypassed()	throws RuntimeException	{
		BooleanValue b = state.get("bypassed");
		if (b != null)
			return b.booleanValue();
		throw new RuntimeException(runtimeExceptionMessage, token);
	}
	boolean alarming()	throws RuntimeException {
		BooleanValue b = state.get("alarming");
		if (b != null)
			return b.booleanValue();
		throw new RuntimeException(runtimeExceptionMessage, token);
	}
	double min()			throws RuntimeException {
		if (Double.isNaN(min))
			throw new RuntimeException(runtimeExceptionMessage, token);
		return min;
	}
	double max()			throws RuntimeException {
		if (Double.isNaN(max))
			throw new RuntimeException(runtimeExceptionMessage, token);
		return max;
	}
}
