/*
 * Callback interface for DPM replies in which every method has a default, so an implementer
 * overrides only the reply types it consumes. Data and status callbacks receive the DeviceInfo of
 * the request that produced the reply. Reply types without an override log a WARNING through the
 * shared logger, while the two service-discovery callbacks do nothing by default.
 */
package gov.velvetro.controls.service.dpm;

import gov.velvetro.controls.service.proto.DPM;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface DPMDataHandler {

    /**
     * An interface field is implicitly static and final, so this one logger is shared by every
     * implementer.
     */
    public static final Logger logger = Logger.getLogger(DPMDataHandler.class.getName());

    /**
     * Service discovery results are ignored unless overridden.
     */
    public default void serviceFound(DPM.Reply.ServiceDiscovery e) {
    }

    public default void serviceNotFound() {
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.Status e) {
        logger.log(Level.WARNING, "No handler defined for Status reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.Raw e) {
        logger.log(Level.WARNING, "No handler defined for Raw reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.Scalar e) {
        logger.log(Level.WARNING, "No handler defined for Scalar reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.ScalarArray e) {
        logger.log(Level.WARNING, "No handler defined for ScalarArray reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.Text e) {
        logger.log(Level.WARNING, "No handler defined for Text reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.TextArray e) {
        logger.log(Level.WARNING, "No handler defined for TextArray reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.TimedScalarArray e) {
        logger.log(Level.WARNING, "No handler defined for TimedScalarArray reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.AnalogAlarm e) {
        logger.log(Level.WARNING, "No handler defined for AnalogAlarm reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.DigitalAlarm e) {
        logger.log(Level.WARNING, "No handler defined for DigitalAlarm reply");
    }

    public default void handle(final DPM.Reply.DeviceInfo di, final DPM.Reply.BasicStatus bs) {
        logger.log(Level.WARNING, "No handler defined for BasicStatus reply");
    }

    /**
     * The array is parallel to the reply's status entries; a slot is null when no device info was
     * known for that entry's ref id.
     */
    public default void handle(final DPM.Reply.DeviceInfo[] di, final DPM.Reply.ApplySettings e) {
        logger.log(Level.WARNING, "No handler defined for ApplySettings reply");
    }

}
