/*
 * Marker for settings: implementors only promise Java serialization.
 */
package gov.velvetro.controls.daq.schedulers;

import java.io.Serializable;

public interface Setting extends Serializable {
}
