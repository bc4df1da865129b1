/*
 * Plain holder of public fields describing a device: text labels, A/D and D/A full scale and
 * offset, control addressing, digital status and control bits, and alarm flags.
 */
package gov.velvetro.controls.fe.irm.Classic.Device;

public class Descriptor
{
	public static final int SIZE = 64;
	public String title;
	public String name;
	public String units;
	public String date;
	public float  adFullScale;
	public float  adOffset;
	public int    controlType;
	public int    controlAddress;
	public double daFullScale;
	public double daOffset;
	public int    digStatusType;
	public int    digStatusBit1;
	public int    digStatusBit2;
	public int digCntlType1;
	public int digCntlType2;
	public int digCntlBit1;
	public int digCntlBit2;
	public int    alarmFlags;
}
