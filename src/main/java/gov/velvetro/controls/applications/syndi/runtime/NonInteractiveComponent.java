package gov.velvetro.controls.applications.syndi.runtime;

/** Marker interface. */
public interface NonInteractiveComponent 
{
}
