package gov.velvetro.controls.daq.tools.ObjectBuilder;

/**
 * The exception thrown in the process of instantiating
 * an object instance.  This exception is make up of
 * one descriptive text field a field that describes the
 * actual exception that occured (the root cause) and
 * the problem object.
 */
public class ObjectBuilderInstanceException extends Exception {

    private static final long serialVersionUID = 1L;

	/**
	 * The root cause is kept in its own field rather than passed to super, so read it through
	 * getEmbeddedException.
	 */
	Exception embeddedException;
    ObjectSpec objSpec;

    /**
     * constructor
     * @param theMessage the descriptive text of the error
     * @param embeddedException the embedded exception
     * @param objSpec the problem object
     */
    public ObjectBuilderInstanceException(String theMessage,
                                          Exception embeddedException,
                                          ObjectSpec objSpec) {

	super(theMessage);
	this.embeddedException = embeddedException;
	// The spec whose build failed. ObjectBuilder records this same exception on that spec and on
	// every ancestor it passes through.
	this.objSpec = objSpec;

    }

    /**
     * @return Exception the embedded exception
     */
    public Exception getEmbeddedException() {
	return embeddedException;
    }

    /**
     * @return ObjectSpec the problem object
     */
    public ObjectSpec getObjectSpec() {
	return objSpec;
    }
}
