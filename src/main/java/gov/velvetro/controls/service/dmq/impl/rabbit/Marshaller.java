/*
 * Serializes DAQData requests and replies into byte arrays through one reusable buffer, and
 * deserializes them through static methods that share no state. A lock guards the buffer and is
 * waited for up to one second. Concurrent marshal callers therefore take turns, and one that
 * cannot get the lock in time gets an IOException instead of blocking indefinitely.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import gov.velvetro.controls.service.proto.DAQData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class Marshaller
{
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private static final int LOCK_TIMEOUT = 1000; // 1 sec
    
    /**
     * One lock covers both marshal overloads because they share buf.
     */
    private final ReentrantLock lock = new ReentrantLock(); 
    private final ByteArrayOutputStream buf;

    Marshaller()
    {
        this(DEFAULT_BUFFER_SIZE);
    }
    
    Marshaller(int size)
    {
        buf = new ByteArrayOutputStream(size);
    }

    byte[] marshal(DAQData.Request r) throws IOException
    {
        try
        {
            // On timeout or interrupt the lock was never taken, so the unlock in finally runs only
            // after a successful tryLock.
            if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS))
            {
                throw new IOException("Cannot lock marshalling buffer");
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that the interrupted wait cleared, so callers further up
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while locking marshalling buffer", e);
        }
        
        try
        {
            // Clears the previous call's bytes while keeping the capacity the buffer has grown to.
            buf.reset();
            r.marshal(buf);
            // toByteArray returns a new array, so the result stays valid after the next call
            // resets buf.
            return buf.toByteArray();
        }
        finally
        {
            lock.unlock();
        }
    }

    byte[] marshal(DAQData.Reply r) throws IOException
    {
        try
        {
            if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS))
            {
                throw new IOException("Cannot lock marshalling buffer");
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while locking marshalling buffer", e);
        }
        
        try
        {
            buf.reset();
            r.marshal(buf);
            return buf.toByteArray();
        }
        finally
        {
            lock.unlock();
        }
    }

    static DAQData.Request unmarshalRequest(byte[] message) throws IOException
    {
        return DAQData.Request.unmarshal(new ByteArrayInputStream(message));
    }

    static DAQData.Reply unmarshalReply(byte[] message) throws IOException
    {
        return DAQData.Reply.unmarshal(new ByteArrayInputStream(message));
    }
}
