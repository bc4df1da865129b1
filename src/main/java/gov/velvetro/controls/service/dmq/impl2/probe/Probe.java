/*
 * Contract for a disposable probe that reports whether its check passed.
 */
package gov.velvetro.controls.service.dmq.impl2.probe;

import gov.velvetro.controls.service.dmq.Disposable;

public interface Probe extends Disposable {
    public boolean isSuccessful();
}
