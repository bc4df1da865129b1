/*
 * Pairs a time with a value in public, writable fields; the integer-time constructors leave time_d
 * at 0.0.
 */
package gov.velvetro.controls.tools.dio;

public class TimeNValue {
	
	public long time = 0;
	public double value = 0.0;

	public double time_d = 0.0;
	public double time_m = 0.0;
	
	public TimeNValue(long t, double v){
		time = t;
		value = v;
	}
	
	public TimeNValue(Long t, Double v){
		time = t;
		value = v;
	}
	
	public TimeNValue(double t, double v){
		time_d = t;
		value = v;
		// The cast truncates toward zero, so 12.9 gives time 12 while time_d keeps 12.9.
		time = (long)time_d;
	}

	public TimeNValue(Double t, Double v){
		time_d = t;
		value = v;
		time = (long)time_d;
	}
}
