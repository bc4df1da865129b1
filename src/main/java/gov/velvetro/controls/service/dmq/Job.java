package gov.velvetro.controls.service.dmq;

import java.util.Set;

/**
 * The base interface for jobs.
 * 
 */
public interface Job extends Disposable
{
    /**
     * Gets the data request string to be used for this job.
     * 
     * @return
     */
    Set<String> getDataRequest();

    /**
     * Adds a data callback.
     * 
     * @param callback
     */
    void addDataCallback(DataCallback callback);

    /**
     * Removes a data callback.
     * 
     * @param callback
     */
    void removeDataCallback(DataCallback callback);
}
