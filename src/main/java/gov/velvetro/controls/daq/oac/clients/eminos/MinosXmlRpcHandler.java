/*
 * Serves the XML-RPC calls that start, stop and report on device-list jobs. Both startList
 * overloads create a MinosJob that delivers data either to a host and port or to a callback URL
 * and method, and return its id. stopList finds a job by that id in MinosJob.jobs, getStatus
 * reports the job list, and getErrorInfo turns an error code into text forms.
 */
package gov.velvetro.controls.daq.oac.clients.eminos;

import gov.velvetro.controls.acnet.AcnetError;

import java.util.Hashtable;
import java.util.Vector;

public class MinosXmlRpcHandler
	{
	public MinosXmlRpcHandler()
		{
		}

	public String startList(String host, int port,
			Vector<String> deviceRequestList, String eventStr, int forceCallbackTimeout)
					throws Exception
		{
		MinosJob j = new MinosJob(host, port, deviceRequestList, eventStr);
		return j.getId();
		}

	public String startList(String callbackUrl, String methodName,
			Vector<String> deviceRequestList, String eventStr, int forceCallbackTimeout)
					throws Exception
		{
		MinosJob j = new MinosJob(callbackUrl, methodName, deviceRequestList,
				eventStr);
		return j.getId();
		}

	public boolean stopList(String listId)
		{
		// An unknown or already removed id gives null here, so the call returns false without
		// stopping anything.
		MinosJob j = MinosJob.jobs.get(listId);
		if ( j != null )
			{
			j.stop();
			return true;
			}

		return false;
		}

	public String getStatus()
		{
		return MinosJob.showJobList(false, false);
		}

	public Hashtable<String,String> getErrorInfo(int error)
		{
		Hashtable<String,String> t = new Hashtable<String,String>();
		// Any exception while converting leaves the table with only the entries put before it
		// failed, possibly none, and it is still returned.
		try
			{
			t.put("text",AcnetError.errorCodeToText(error));
			t.put("numeric_text",AcnetError.errorCodeToNumericText(error));
			t.put("verbose_text",AcnetError.errorCodeToVerboseText(error));
			}
		catch (Exception e)
			{
			}
		return t;
		}
	}
