/*
 * Holds one snapshot of two rates and of per-timer delays, widths and event counts, each with a
 * validity flag. The index getters return 0 or false for an index outside the stored array.
 * dataChanged compares two snapshots to decide whether any usable value differs.
 */
package gov.velvetro.controls.applications.HINSTimerPlot;

public class PlotData {
	double acRate;
	boolean acRateGood;
	double abRate;
	boolean abRateGood;
	double[] timerDelays;
	double[] timerWidths;
	int[] timerEvents;
	boolean[] timerDataGood;
	
	public	PlotData(
		double acRate,
		boolean acRateGood,
		double abRate,
		boolean abRateGood,
		double[] timerDelays,
		double[] timerWidths,
		int[] timerEvents,
		boolean[] timerDataGood){
		this.acRate = acRate;
		this.acRateGood = acRateGood;
		this.abRate = abRate;
		this.abRateGood = abRateGood;
		this.timerDelays = timerDelays;
		this.timerWidths = timerWidths;
		this.timerEvents = timerEvents;
		this.timerDataGood = timerDataGood;
	}
	
	public double getACRate(){
		return acRate;
	}
	
	public boolean isACRateGood(){
		return acRateGood;
	}  
	
	public double getABRate(){
		return abRate;
	}
	
	public boolean isABRateGood(){
		return abRateGood;
	}
	

	
	/**
	 * An index outside the array, including a negative one, yields 0 rather than an exception; for
	 * example, index 5 on a 4-element array returns 0.
	 */
	public double getTimerDelays(int index){
		if(index >= 0 && index < timerDelays.length) return timerDelays[index];
		else return 0.;
	}
	
	public double getTimerWidths(int index){
		if(index >= 0 && index < timerWidths.length) return timerWidths[index]; 
		else return 0.;
	}
	
	public int getTimerEvents(int index){
		if(index >= 0 && index< timerEvents.length) return  timerEvents[index];
		else return 0;
	}
	
	public boolean isTimerDataGood(int index){
		if(index >= 0 && index < timerDataGood.length) return timerDataGood[index];
		else return false;
	}
	
	public double[] getTimerDelays() {
		return timerDelays;
	}
	
	public double[] getTimerWidths(){
	// Returns a fresh copy, so callers can change it without affecting this object, unlike the
	// other array getters, which return the stored arrays.
	double[] timerWidthsReturn = new double[timerWidths.length];
		for(int ii = 0; ii < timerWidths.length; ii++ ) {
			timerWidthsReturn[ii] = timerWidths[ii];
		}	
		return timerWidthsReturn;
	}
	
	public int[] getTimerEvents(){
	 return timerEvents;
	}
	
	public boolean[] getTimerDataGood(){
		return timerDataGood;
	}
	
	/**
	 * Returns true when a value that is invalid here is valid in plotData, or when a value that is
	 * valid in both differs; a value that only turns from valid to invalid returns false.
	 */
	public boolean dataChanged(PlotData plotData){
		if(!isACRateGood()&& plotData.isACRateGood()) return true;
		if(!isABRateGood()&& plotData.isABRateGood()) return true;
		for(int ii = 0; ii < timerDataGood.length; ii++ ){
			if(!isTimerDataGood(ii)&& plotData.isTimerDataGood(ii)) return true;
		}
		if(getACRate() != plotData.getACRate() && isACRateGood() && plotData.isACRateGood()) return true;
		if(getABRate() != plotData.getABRate() && isABRateGood() && plotData.isABRateGood()) return true;
		for(int ii = 0; ii < timerDelays.length; ii ++) {
			if(isTimerDataGood(ii)&& plotData.isTimerDataGood(ii)) {
				if(getTimerDelays(ii) != plotData.getTimerDelays(ii)) return true;
				if(getTimerEvents(ii) != plotData.getTimerEvents(ii)) return true;
				// Widths are compared only for timers whose entry in TimerDefinition.widthExist is
				// set, while delays and event counts are compared for every timer that is valid in
				// both.
				if (TimerDefinition.widthExist[ii]){
					if(getTimerWidths(ii) != plotData.getTimerWidths(ii)) return true;
				}
			}
		}
		return false;
	}
	
}
