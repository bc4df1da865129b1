package gov.velvetro.controls.daq.datasource;

/*
 * Callback that receives a delivered object.
 */
public interface ObjectCallbackInterface {
	/**
	 * Receives the object exactly as ObjectCallbackDisposition was given it.
	 */
	public void objectCallback(Object obj);
}
