package gov.velvetro.controls.framework.helpers;

/**
 * The <code>OperationCancelledException</code> exception is
 * thrown when user cancels thread running action.
 */
public class OperationCancelledException extends RuntimeException {

}
