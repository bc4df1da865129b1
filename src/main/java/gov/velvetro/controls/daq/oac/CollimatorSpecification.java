/*
 * Describes a collimator set: a name prefix, counts of states and collimators, abort event codes,
 * several arrays of device names, per-state names and setting devices, and an int-returning
 * download calculation.
 */
package gov.velvetro.controls.daq.oac;

public interface CollimatorSpecification
{
	public String getPrefix();
	
	public int getNumberImplementedStates();
	
	public int getNumberCollimators();
	
	public int[] getAbortEvents();
	
	public String[] getMeasuredPositionDeviceNames();
	
	public String[] getMotorCountDeviceNames();
	
	public String[] getCollimatorSequenceStatusDeviceNames();
	
	public String[] getCollimatorGoDeviceNames();
	
	public String[] getUpstreamLossDeviceNames();
	
	public String[] getDownstreamLossDeviceNames();
	
	/**
	 * Takes both a collimator index and a state index, so each pair can get its own handler.
	 */
	public CollimatorStateHandler getCollimatorStateHandler( int collimatorIndex, int stateIndex ); 
	
	public String getStateDescriptiveName( int stateIndex);
			
	public String getTransitionSettingDevice( int stateIndex );
	
	public String getSequencesSettingDevice( int stateIndex );
	
	public int localParameterCalculationDownload( boolean doSets, int setDataIn );
}
