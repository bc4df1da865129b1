/*
 * Declares how a pool takes in, cancels and processes user data-acquisition requests, with request
 * types and scheduler connections.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

public interface DaqPoolUserRequests {

    void insertUserRequest(WhatDaq whatDaq, int requestType);
    void cancelUserRequest(DataSchedulerInterface conn, boolean wait, int waitType);

    boolean processUserRequests(boolean autogen);    
}
