package gov.velvetro.controls.tools.publicplots;

class D44VarTimeData    // internal class to manipulate the date and values read from variable.
{
	public long ltime = 0;
	public double ddata = 0;

	public D44VarTimeData()
	{
	}

	public D44VarTimeData(long ltimeSet, double ddataSet)
	{
		ltime = ltimeSet;
		ddata = ddataSet;
	}
}
