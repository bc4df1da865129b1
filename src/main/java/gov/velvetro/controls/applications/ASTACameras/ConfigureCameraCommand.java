/*
 * Collects camera acquisition settings through setters and writes them to the front end in a
 * single call. doCall sends shutter, gain, horizontal and vertical binning, pixel mode and trigger
 * mode, in that order. The setters must therefore run before doCall, and any value not set goes
 * out as its field default.
 */
package gov.velvetro.controls.applications.ASTACameras;

class ConfigureCameraCommand extends FrontEndCallable
{
	private double _shutter = 0.0;
	private double _gain = 0.0;
	private double _binX = 1.0;
	private double _binY = 1.0;
	private String _pixelMode = "Mono8";
	/**
	 * Has no default, so doCall writes null unless setTriggerMode was called.
	 */
	private String _trigMode;

	public ConfigureCameraCommand(FrontEndController feCtrl)
	{
		super(feCtrl);
	}
	
	public Integer doCall()	throws Exception
	{
		_getFECtrl().getFrontEnd();
		
		_doSet("SHUTTER", _shutter);
		_doSet("GAIN", _gain);
		_doSet("BINX", _binX);
		_doSet("BINY", _binY);
		_doSet("PIXEL_MODE", _pixelMode);
		_doSet("TRIGGER_MODE", _trigMode);

		return 0;
	}
	
	public void setBinX(double x)
	{
		_binX = x;
	}
	
	public void setBinY(double y)
	{
		_binY = y;
	}
	
	public void setGain(double g)
	{
		_gain = g;
	}

	public void setPixelMode(String pixelMode)
	{
		_pixelMode = pixelMode;
	}
	
	public void setShutter(double s)
	{
		_shutter = s;
	}
	
	public void setTriggerMode(String trigMode)
	{
		_trigMode = trigMode;
	}
}
