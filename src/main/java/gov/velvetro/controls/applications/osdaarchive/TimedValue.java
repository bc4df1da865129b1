/*
 * Holds a long time and a double value, both set in the constructor.
 */
package gov.velvetro.controls.applications.osdaarchive;

class TimedValue{
	long t;
	double v;
	public TimedValue(long time, double value){
		t = time;
		v = value;
	}
	public long getTime(){ return t;}
	public double getVal(){ return v;}
}
