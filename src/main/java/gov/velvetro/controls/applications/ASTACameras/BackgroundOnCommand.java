/*
 * Turns background subtraction on by setting BACKGROUND_IMAGE to "BkgdActive", and throws a
 * StateException unless the shared tool state reports a connection.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class BackgroundOnCommand extends FrontEndCallable {
	public BackgroundOnCommand(FrontEndController parent)
	{
		super(parent);
	}

	@Override
	public Integer doCall() throws Exception
	{
		if(!ImageToolState.getInstance().isConnected()) throw new StateException("Must be connected before turning on background subtraction.");
		_doSet("BACKGROUND_IMAGE", "BkgdActive");
		return 0;
	}
}
