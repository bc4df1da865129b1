/*
 * Turns an array of 16-bit values, delivered as doubles, into text: each value gives two bytes,
 * low byte first, and the decoded string is trimmed.
 */
package gov.velvetro.controls.applications.aclviewer;

//Converts the data sent back from the ACL into a string
public class Convert
{
    String script;

    public String doubleToString(double[] doubleArray)
    {
        double[] shorts = doubleArray;
        byte[] charArray = new byte[2*shorts.length];

        char[] strChar = null;

        int i;

        for(i=0; i<shorts.length; i++)
        {
            short value = (short) (int) shorts[i];
            // Example: 16961 gives 16961/256 = 66 for the high byte and 16961%256 = 65 for the low
            // byte, stored as bytes 65, 66.
            charArray[i*2 + 1] = (byte) (value/256);
            charArray[i*2] = (byte) (value%256);
        }

        // trim also removes trailing zero bytes, which are characters at or below space.
        return new String(charArray).trim();

    }
}
