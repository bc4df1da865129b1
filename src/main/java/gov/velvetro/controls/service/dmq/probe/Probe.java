/*
 * Contract for a disposable check that reports whether it passed.
 */
package gov.velvetro.controls.service.dmq.probe;

import gov.velvetro.controls.service.dmq.Disposable;

public interface Probe extends Disposable {
    boolean isSuccessful();
}
