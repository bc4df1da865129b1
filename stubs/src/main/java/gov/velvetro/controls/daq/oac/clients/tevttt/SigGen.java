/*
 * Stand-in for the TEVTTT signal generator driver (SigGen): the network protocol of the waveform
 * unit that SigGenModule reads and sets is not in the tree, and the unit cannot be reached here.
 * Every poll fails with a nonzero status (SigGenModule then answers readings with an error), and
 * every setting fails with an AcnetException.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import gov.velvetro.controls.daq.util.AcnetException;

import java.net.InetAddress;

public class SigGen
{
	/** Status of a poll that got no answer. */
	public static final int NO_ANSWER = -1;

	private final InetAddress ipAddress;

	public SigGen(InetAddress ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	/** Polls the unit: always NO_ANSWER here. */
	public synchronized int readData()
	{
		return NO_ANSWER;
	}

	public int getVoltageStep()
	{
		return 0;
	}

	public int getDphase()
	{
		return 0;
	}

	public int setFrequency(float frequency) throws AcnetException
	{
		throw noUnit();
	}

	public int setVoltage(float voltage) throws AcnetException
	{
		throw noUnit();
	}

	public int sendReset() throws AcnetException
	{
		throw noUnit();
	}

	private AcnetException noUnit()
	{
		return new AcnetException("signal generator " + ipAddress + " cannot be reached (no driver here)");
	}
}
