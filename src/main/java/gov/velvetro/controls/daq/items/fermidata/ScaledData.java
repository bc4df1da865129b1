package gov.velvetro.controls.daq.items.fermidata;

import java.io.Serializable;

/**
 * top level interface for scaled data
 */
public interface ScaledData extends Serializable {
}
