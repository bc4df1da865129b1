package gov.velvetro.controls.tools.acl;

/**
 * This is a RuntimeException that contains a Value whose type is ErrorValue.
 * This ErrorValue instance contains an Acnet error return code.
 */
class CommandExecutionError extends java.lang.RuntimeException {
    private static final long serialVersionUID = 1L;
    ErrorValue errorValue;

    public CommandExecutionError(ErrorValue errorValue, String additionalError) throws RuntimeException {
        // The superclass is named as java.lang.RuntimeException because the package has its own
        // RuntimeException class. That makes this error unchecked.
        super(additionalError + " - " + errorValue.stringValue());
        this.errorValue = errorValue;
    }
}
