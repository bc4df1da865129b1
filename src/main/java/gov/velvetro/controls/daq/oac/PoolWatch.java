/*
 * Package-private record tying a ClientDataObserver to a kind and service id.
 */
package gov.velvetro.controls.daq.oac;

public class PoolWatch {

    int kind;
    int serviceID;
    ClientDataObserver observer;

    PoolWatch(int kind, int id, ClientDataObserver watch) {
	this.kind = kind;
	serviceID = id;
	observer = watch;
    }

}
