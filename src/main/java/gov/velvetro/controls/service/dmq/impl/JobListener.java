package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.Job;

/**
 * A DMQ job lifecycle callback interface. A callback registered with a DMQ
 * server is notified when a job is created or terminated.
 * 
 */
public interface JobListener
{
    /**
     * Invoked when a new job has been created.
     * 
     * @param job the newly created DMQ job 
     */
    void jobCreated(Job job);
    
    /**
     * Invoked when a job is terminated.
     * 
     * @param job the terminated DMQ job
     */
    void jobTerminated(Job job);
}
