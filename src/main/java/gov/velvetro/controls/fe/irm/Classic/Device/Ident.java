/*
 * Public node, channel, address and name fields; name starts null.
 */
package gov.velvetro.controls.fe.irm.Classic.Device;

public class Ident
{
	public int node;

	public int channel;

	public int address;

	public String name = null;
}
