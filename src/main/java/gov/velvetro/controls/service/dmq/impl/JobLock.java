/*
 * A reentrant lock that records when it was last acquired, so callers can ask how long it has been
 * held and whether that exceeds a timeout.
 */
package gov.velvetro.controls.service.dmq.impl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends a standard {@link ReentrantLock} to make timeout computations.
 * 
 */
public class JobLock extends ReentrantLock
{
    private long lockTime;

    @Override public Thread getOwner()
    {
        return super.getOwner();
    }

    @Override public void lock()
    {
        super.lock();
        // The time is set after acquisition, and a reentrant acquire by the holder resets it.
        lockTime = System.currentTimeMillis();
    }

    @Override public void lockInterruptibly() throws InterruptedException
    {
        super.lockInterruptibly();
        lockTime = System.currentTimeMillis();
    }

    @Override public boolean tryLock()
    {
        boolean lock = super.tryLock();
        if (lock) lockTime = System.currentTimeMillis();
        return lock;
    }
    
    @Override public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException
    {
        boolean lock = super.tryLock(timeout, unit);
        if (lock) lockTime = System.currentTimeMillis();
        return lock;
    }
    
    /**
     * The comparison is strict: a lock taken at 1000 ms and checked at 1600 ms with a timeout of
     * 500 gives 600 > 500, so true; an unlocked lock never counts as over.
     */
    public boolean isLockedOver(long timeout)
    {
        if (!isLocked()) return false;
        else return System.currentTimeMillis() - lockTime > timeout;
    }
    
    public long getLockedTime()
    {
        if (!isLocked()) return 0;
        else return System.currentTimeMillis() - lockTime;
    }
}
