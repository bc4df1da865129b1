/*
 * Turns background subtraction off by setting BACKGROUND_IMAGE to "BkgdOff", and throws a
 * StateException unless the shared tool state reports a connection.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class BackgroundOffCommand extends FrontEndCallable {
	public BackgroundOffCommand(FrontEndController parent)
	{
		super(parent);
	}

	@Override
	public Integer doCall() throws Exception
	{
		if(!ImageToolState.getInstance().isConnected()) throw new StateException("Must be connected before turning off background subtraction.");
		_doSet("BACKGROUND_IMAGE", "BkgdOff");
		return 0;
	}
}
