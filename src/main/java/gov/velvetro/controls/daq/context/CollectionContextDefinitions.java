package gov.velvetro.controls.daq.context;

/**
 * Definitions of the collection context ids.
 * 
 * @see gov.velvetro.controls.daq.context.CollectionContext#getCollectionContextId()
 */
public class CollectionContextDefinitions {
	/**
	 * This is also the id a context holds when it is built with the no-argument constructor.
	 */
	public static final int CONTEXT_NONE=0;
/**
 * Data correlated to other data.
 */
	public static final int CONTEXT_CORRELATED_DATA = 1;

	public static final int CONTEXT_SAVE_FILE = 2;
	public static final int CONTEXT_SDA_FILE = 3;
	public static final int CONTEXT_PLOT_SCALES = 4;
	public static final int CONTEXT_GETS32_TS = 5;
}
