package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.Disposable;

import javax.security.auth.Subject;

/**
 * The DMQ server interface.
 * 
 * @see Disposable
 *
 */
public interface DaqServer extends Disposable
{
    /**
     * Sets the credentials used by this server.
     * 
     * @param credentials a {@linkplain Subject} representing the server's
     * identity
     */
    void setCredentials(Subject credentials);
    
    /**
     * Obtains the service name implemented by this server.
     * 
     * @return the service name
     */
    String getServiceName();
    
    /**
     * Obtains the realm name of this server.
     * 
     * @return the realm name, if specified
     */
    String getRealm();
    
    /**
     * Returns the number of jobs currently running on this server instance.
     * @return the number of running jobs
     */
    int getJobCount();
    
    /**
     * Adds a job listener to the server.
     * 
     * @param listener a non-{@code null} job listener instance to add
     */
    void addJobListener(JobListener listener);

    /**
     * Removes a job listener from the server
     * 
     * @param listener a non-{@code null} job listener instance to remove
     */
    void removeJobListener(JobListener listener);
}
