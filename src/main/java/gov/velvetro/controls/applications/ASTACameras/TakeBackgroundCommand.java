/*
 * Asks the front end to take a background image, and throws StateException unless the tool state
 * reports a connection.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class TakeBackgroundCommand extends FrontEndCallable {
    TakeBackgroundCommand(FrontEndController fec) {
        super(fec);
    }
    @Override
    public Integer doCall() throws Exception {
        ImageToolState ts = ImageToolState.getInstance();
        if (!ts.isConnected())
            throw new StateException("Must be connected to acquire a background image.");
        _doSet("BACKGROUND_IMAGE", "TakeBkgd");
        return 0;
    }
}
