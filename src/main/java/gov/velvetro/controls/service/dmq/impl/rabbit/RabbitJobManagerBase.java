/*
 * Job manager base that builds its own RabbitAdapter for a realm and exposes realm, broker address
 * and creation time. dropConnection closes the current connection without disposing anything.
 * dispose runs the base teardown and then the adapter's, skipping both once disposed.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.Connection;

import gov.velvetro.controls.service.dmq.impl.JobManagerBase;

import java.util.Date;

abstract class RabbitJobManagerBase extends JobManagerBase<Connection>
{
    private final long creationTime;

    RabbitJobManagerBase(String realm)
    {
        super(new RabbitAdapter(realm));
        this.creationTime = System.currentTimeMillis();
    }
    
    public String getRealm()
    {
        return getAdapter().getRealm(); 
    }

    public Date getCreationTime()
    {
        // A new Date on each call, so callers cannot change the stored time.
        return new Date(creationTime);
    }

    public String getAddress()
    {
        RabbitAdapter a = (RabbitAdapter) getAdapter();
        return a.getAddress();
    }
    
    public void dropConnection() throws Exception
    {
        Connection conn = getConnection();
        if (conn == null)
        {
            return;
        }
        
        conn.close();
    }
    
    @Override
    public void dispose()
    {
        if (isDisposed())
        {
            return;
        }
        
        super.dispose();
        getAdapter().dispose();
    }
}
