/*
 * Marker interface with no methods: every Message must be Serializable.
 */
package gov.velvetro.controls.daq.acquire;

import java.io.Serializable;

public interface Message extends Serializable
{
}
