package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.oac.DaqSendThread;

import java.util.Date;

/**
 * Chooses the send manager for a front end. A local front end gets DaqSendThread. A front end that
 * does 32-bit gets/sets gets DaqSendAcnet32. Any other front end gets DaqSendAcnet.
 */
public class DaqSendFactory 
{
private static boolean 		classBugs       			= false;

private static int		numGetDaqSendInterface		= 0;
private static int		numLocalFrontEnd		= 0;
private static int		numSendAcnet			= 0;
private static int		numSendAcnet32			= 0;
private static int		numSendException		= 0;
private static int		numSendThread			= 0;
private static int		numReportStatistics		= 0;

private static Date		lastClearedStatistics		= null;

/**
 * Package-visible switch. When false, local front ends take the ACNET branches instead of
 * DaqSendThread.
 */
static boolean			supportsLocalFrontEnds		= true;


/**
*******************************************************************************
* Create and return an ACNET send/receive agent, without a timeout.
* 
* @param   	fes	FrontEndStatus
* @param   	de	DataEvent (includes FTD, repetitive)
* @param   	pklim	packetCount limit
* @param   	prio	priority of get or set
* @param   	isSet	true if set else false
* @param   	comp	Completable set on sub-lists and executed upon completion
* 
* @return     	DaqSendInterface
* @exception  	Exception
* @see		
*******************************************************************************
*/
static DaqSendInterface getDaqSendInterface(FrontEndStatus fes, DataEvent de, int pklim, int prio, boolean isSet,
		Completable comp)
	throws	Exception
	{
	// A timeout of -1 is passed through as the no-timeout value.
	return(getDaqSendInterface(fes, de, pklim, prio, isSet, comp, -1));
	}

/**
*******************************************************************************
* Create and return an ACNET send/receive agent.
* Returns null for a local front-end that is out of service or obsolete.
* 
* @param   	fes	FrontEndStatus
* @param   	de	DataEvent (includes FTD, repetitive)
* @param   	pklim	packetCount limit
* @param   	prio	priority of get or set
* @param   	isSet	true if set else false
* @param   	comp	Completable set on sub-lists and executed upon completion
* @param   	secs	timeout secs
* 
* @return     	DaqSendInterface
* @exception  	Exception
* @see		
*******************************************************************************
*/
static DaqSendInterface getDaqSendInterface(FrontEndStatus fes, DataEvent de, int pklim, int prio, boolean isSet,
		Completable comp, int secs)
	throws	Exception
	{
	numGetDaqSendInterface++;

	// This debug output dereferences de outside the try, so it is neither counted nor logged by
	// the catch below.
	if (classBugs)
		System.out.println("DaqSendFactory: "
			+ fes + ", "
			+ de.toTerseString()
			+ ", pklim: " + pklim
			+ ", prio: " + prio
			);

	DaqSendInterface send = null;
	try 	{	
		if (classBugs)
			System.out.println("DaqSendFactory is local front-end?");

		// The local check comes first, so a local front end that also supports 32-bit gets/sets
		// still gets DaqSendThread.
		if (supportsLocalFrontEnds
		&&  fes.isLocalFrontEnd())
			{
			if (classBugs)
				System.out.println("DaqSendFactory DaqSendThread "
					+ fes + ", "
					+ de.toTerseString()
					);
			numLocalFrontEnd++;
			// Callers must handle null. This path counts numLocalFrontEnd but not numSendThread.
			if (fes.getServiceAcnetNodeInfo().isOutOfService()
			||  fes.getServiceAcnetNodeInfo().isObsolete()
				)
				return(null);

			numSendThread++;
			// DaqSendThread is not given the timeout in secs.
			send = new DaqSendThread(fes, de, pklim, prio, isSet, comp);
			}
		else
		if (fes.doesGetsSets32())
			{
			if (classBugs)
				System.out.println("DaqSendFactory DaqSendAcnet32 "
					+ fes + ", "
					+ de.toTerseString()
					);

			numSendAcnet32++;
			send = new DaqSendAcnet32(fes, de, pklim, prio, isSet, comp, secs);
			}
		else
			{
			if (classBugs)
				System.out.println("DaqSendFactory DaqSendAcnet "
					+ fes + ", "
					+ de.toTerseString()
					);

			numSendAcnet++;
			send = new DaqSendAcnet(fes, de, pklim, prio, isSet, comp, secs);
			}

		return(send);
		}

	catch (Exception x)
		{
		// Counted, logged with the node details, and rethrown unchanged. The caller still sees the
		// original exception.
		numSendException++;
		System.out.println("DaqSendFactory, getDaqSendInterface"
			+ " fes: "
			+ fes
			+ ", event: "
			+ de
			+ ", isLocalFrontEnd(): "
			+ fes.isLocalFrontEnd()
			+ ", nodeInfo: "
			+ fes.getAcnetNodeInfo()
			+ ", x: "
			+ x
			);
		throw(x);
		}
	}

/**
*******************************************************************************
* For troubleshooting.
* 
* @param   	enabled		true enables debug output
* @return     	void
* @see		
*******************************************************************************
*/
public static void setClassBugs(boolean enabled)
	{
	classBugs = enabled;
	}

/**
*******************************************************************************
* For troubleshooting.
* 
* @param   	none
* @return     	boolean		true if debug output is enabled
* @see		
*******************************************************************************
*/
public static boolean isClassBugs()
	{
	return classBugs;
	}

/**
*******************************************************************************
* For diagnostics (static numbers)...
* 
* @param   	none
* @return     	String 
* @see		
*******************************************************************************
*/
public static String reportStatistics()
	{
	numReportStatistics++;

	StringBuffer sb = new StringBuffer();
	sb.append("\r\nxxxxxxxxx statistics:");

	if (numGetDaqSendInterface != 0) sb.append("\r\n\tnumGetDaqSendInterface: " + numGetDaqSendInterface);
	if (numLocalFrontEnd != 0) sb.append("\r\n\tnumLocalFrontEnd: " + numLocalFrontEnd);
	if (numSendAcnet != 0) sb.append("\r\n\tnumSendAcnet: " + numSendAcnet);
	if (numSendAcnet32 != 0) sb.append("\r\n\tnumSendAcnet32: " + numSendAcnet32);
	if (numSendException != 0) sb.append("\r\n\tnumSendException: " + numSendException);
	if (numSendThread != 0) sb.append("\r\n\tnumSendThread: " + numSendThread);

	if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

	sb.append("\r\n");

	return(sb.toString());
	}

/**
*******************************************************************************
* For diagnostics (static numbers)...
* 
* @param   	none
* @return     	void
* @see		
*******************************************************************************
*/
public static void clearStatistics()
	{
	// numReportStatistics is not reset here.
	lastClearedStatistics	= new Date();

	numGetDaqSendInterface	= 0;
	numLocalFrontEnd	= 0;
	numSendAcnet 		= 0;
	numSendAcnet32 		= 0;
	numSendException 	= 0;
	numSendThread 		= 0;
	}

} // end of DaqSendFactory class
