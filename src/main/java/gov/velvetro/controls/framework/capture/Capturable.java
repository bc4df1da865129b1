package gov.velvetro.controls.framework.capture;

/**
 * This is a marker interface for components whose content can be captured.
 */
public interface Capturable {
}
