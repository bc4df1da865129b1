/*
 * Decodes a reply buffer into its 8-byte header values and a copy of the payload.
 */
package gov.velvetro.controls.fe.irm.Classic.Device;

public class Message
{
	int listNumber;
	int dataLength;
	int status;
	byte[] data;

	/**
	 * Header: bytes 0-1 hold total length, bytes 4-5 an 11-bit list number, bytes 6-7 status. E.g.
	 * length 20 in a 16-byte buffer gives 12, then clamps to 8. Below 8 the result is negative and
	 * nothing is copied.
	 */
	public Message(byte[] info)
	{
		dataLength = ((info[0] & 0xff) << 8) + (info[1] & 0xff);
		dataLength -= 8; // strip header from payload
		listNumber = ((info[4] & 0x07) << 8) + (info[5] & 0xff);
		status = ((info[6] & 0xff) << 8) + (info[7] & 0xff);
		dataLength = Math.min(dataLength, info.length - 8);
		data = new byte[info.length];
		for (int i = 0; i < dataLength; i++)
		{
			data[i] = info[i + 8];
		}
	}

	public int getListNumber()
	{
		return listNumber;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getStatus()
	{
		return status;
	}
}
