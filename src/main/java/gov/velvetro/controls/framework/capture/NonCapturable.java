package gov.velvetro.controls.framework.capture;

/**
 * Interface to mark UI components that should not be included into
 * screenshots.
 * 
 */
public interface NonCapturable {
}
