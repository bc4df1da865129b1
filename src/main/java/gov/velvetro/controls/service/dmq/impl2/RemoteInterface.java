/*
 * Connection to a place where jobs run, able to supply a proxy for a distributed job and to be
 * disposed.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Disposable;

public interface RemoteInterface extends Disposable {
    
    public JobProxy<? extends DistributedJob> obtainProxy(DistributedJob job)
    throws Exception;
    
}
