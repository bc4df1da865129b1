package gov.velvetro.controls.servers.TCPort;

/**
 * Command-line check that prints trace points while testing whether args[0] is a "0x"-prefixed
 * value that Integer.decode accepts.
 */
public class TestHex
{
	public static void main(String args[])
	{
		System.out.println(args[0]);
		boolean b = checkStatus(args[0]);
		System.out.println("Result is: " + b);
	}

	public static boolean checkStatus(String status)
	{
		boolean result = true;

		String status_value = status;
		System.out.println("point1: " + status_value);

		if (status.equals("0x0"))
		{
			status_value = "0x0000";
		}
		System.out.println("point2: " + status_value);

		// The test is case-sensitive: "0X1F" is rejected here, although Integer.decode would
		// accept it.
		if (!status_value.startsWith("0x"))
		{
			return false;
		}

		System.out.println("point7");
		Integer i;
		try
		{
			// Values beyond the int range, such as "0x80000000", throw here and give false.
			i = Integer.decode(status_value);
		}
		catch (NumberFormatException nfe)
		{
			System.out.println(status_value + " is not a valid HEX integer");
			return(false);
		}

		System.out.println("i is: " + i);
		System.out.println(status_value);

		return result;
	}
}
