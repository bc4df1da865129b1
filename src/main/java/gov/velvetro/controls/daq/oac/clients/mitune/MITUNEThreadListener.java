/*
 * Callbacks for the start, finish, failure, error and status events of a MITUNEThread. Every
 * method has an empty default, so an implementer overrides only the events it cares about.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.util.EventListener;

public interface MITUNEThreadListener extends EventListener
{
    default void handleStarted(final MITUNEThread thread)
    {
    }

    default void handleFinished(final MITUNEThread thread)
    {
    }

    default void handleFailed(final MITUNEThread thread, final String message)
    {
    }

    default void handleError(final MITUNEThread thread, final String message)
    {
    }

    default void handleStatus(final MITUNEThread thread, final String message)
    {
    }
}
