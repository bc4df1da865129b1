/*
 * An alarm posted by another system through XML-RPC, which keeps the callback URL given with the
 * post so that system can be asked to post again after a big clear.
 */
package gov.velvetro.controls.daq.oac.clients.alarmz;

import java.io.Serializable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

class RemoteAlarm
 extends Alarm
 implements Serializable
{
    private static final long serialVersionUID = 1L;

    String callbackUrl = null;

    public RemoteAlarm(String deviceName)
    {
        super(deviceName);
    }

    /**
     * Only the device name and the callback are copied.
     */
    public RemoteAlarm(RemoteAlarm remoteAlarm)
    {
        super(remoteAlarm.deviceName);
        this.callbackUrl = remoteAlarm.callbackUrl;
    }

    public void post(String callbackUrl)
    {
        post();

        this.callbackUrl = callbackUrl;
    }
    
    /**
     * Calls the callback's repost method with the device name and posts again only on a true
     * reply; any failure, including a reply that is not a Boolean, drops the callback so later big
     * clears skip this alarm.
     */
    public void requestRepost()
    {
        if (callbackUrl != null)
        {
            try
            {
                Vector<String> v = new Vector<String>();
                v.add(deviceName);
    
                XmlRpcClient xmlrpc = new XmlRpcClient(callbackUrl);
                
                if ((Boolean )xmlrpc.execute("repost", v))
                    post();
            }
            catch (Exception e)
            {
                callbackUrl = null;
            }
        }
    }

    @Override
    public String toString()
    {
        return ("R" + (inAlarm ? "A" : "."))
            + " " + deviceName + " callback: " + callbackUrl;
    }
}
