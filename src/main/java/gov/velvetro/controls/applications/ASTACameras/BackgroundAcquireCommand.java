/*
 * Asks the front end to capture a background image by setting BACKGROUND_IMAGE to "TakeBkgd", and
 * throws a StateException while the tool is not connected.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class BackgroundAcquireCommand extends FrontEndCallable {
	public BackgroundAcquireCommand(FrontEndController parent)
	{
		super(parent);
	}

	@Override
	public Integer doCall() throws Exception
	{
		if(!ImageToolState.getInstance().isConnected()) throw new StateException("Must be connected before acquiring a background image.");
		_doSet("BACKGROUND_IMAGE", "TakeBkgd");
		return 0;
	}
}
