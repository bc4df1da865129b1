package gov.velvetro.controls.daq.callback;

/**
 * Called once a client callback is finished, for example to unexport it.
 */
public interface CallbackFinish {
	
	/**
	 * signal client callback is finished
	 */
	
	void callbackFinish();
};
