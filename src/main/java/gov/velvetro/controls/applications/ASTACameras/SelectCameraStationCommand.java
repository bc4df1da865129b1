/*
 * Command that, when run, sends the station id last given to setId to the front end's CAMERA
 * setting.
 */
package gov.velvetro.controls.applications.ASTACameras;

class SelectCameraStationCommand extends FrontEndCallable {
    public SelectCameraStationCommand(FrontEndController fec) {
        super(fec);
    }
	@Override
	public Integer doCall() throws Exception {
        _doSet("CAMERA", _id);
        return 0;
	}
    public void setId(int id) {
        _id = id;
    }
    private int _id;
}
