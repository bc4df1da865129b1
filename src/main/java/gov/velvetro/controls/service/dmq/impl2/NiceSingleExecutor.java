/*
 * Scheduled executor with one core thread made by a naming factory; the thread may end after a
 * short idle spell and be replaced on demand. Each thread logs its creation and normal end and
 * gets a ThreadExceptionHandler.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NiceSingleExecutor extends ScheduledThreadPoolExecutor {
    
    
    private static final int KEEP_ALIVE_TIME = 1000;
    
    private static final Logger log = Logger.getLogger(NiceSingleExecutor.class.getName());
    
    
    public NiceSingleExecutor(String name) {
        super(1, new NamedThreadFactory(name));
        // With core timeout allowed, an idle worker exits after 1000 ms; the next task starts a
        // fresh thread with the next number.
        setKeepAliveTime(KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS);
        allowCoreThreadTimeOut(true);
    }
    
    
    private static class NamedThreadFactory implements ThreadFactory {
        
        final AtomicInteger counter = new AtomicInteger();
        final String threadName;
        
        
        NamedThreadFactory(String name) {
            assert name != null;
            threadName = name;
        }
        
        
        @Override
        public Thread newThread(Runnable task) {
            // For the name job-worker, the first thread is job-worker_1, the second job-worker_2.
            String name = threadName + '_' + counter.incrementAndGet();
            return new NamedThread(name, task);
        }
        
    }
    
    
    private static class NamedThread extends Thread {
        
        private final Runnable target;
        
        
        NamedThread(String name, Runnable target) {
            super(name);
            this.target = target;
            assert target != null;
            setUncaughtExceptionHandler(new ThreadExceptionHandler());
            log.log(Level.FINER, "Created {0} thread", getName());
        }
        
        
        @Override
        public void run() {
            target.run();
            // Logged only when target returns normally; an exception goes to the uncaught handler
            // instead.
            log.log(Level.FINER, "Terminated {0} thread", getName());
        }
        
    }
    
    
}
