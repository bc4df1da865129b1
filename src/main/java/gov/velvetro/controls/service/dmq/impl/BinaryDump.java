/*
 * Prints a byte array as uppercase two-digit hex, sixteen bytes per line, with an extra gap before
 * the ninth byte of each line; an empty array prints nothing.
 */
package gov.velvetro.controls.service.dmq.impl;

import java.io.PrintStream;

/**
 * A class providing binary dump of a byte array using the hex view.
 *
 */
public final class BinaryDump
{
    public static void dump(byte[] data)
    {
        dump(data, System.out);
    }
    
    public static void dump(byte[] data, PrintStream out)
    {
        final int rowlen = 16;
        int line = 0;
        for (int i = 0, n = data.length; i < n;)
        {
            for (line = 0; i < n && line < rowlen; i++, line++) 
            {
                if (line != 0) out.print(' ');
                
                if (line == rowlen / 2) out.print(' ');
                
                // Masking turns negative bytes into their unsigned values, so -1 becomes 255 and
                // prints FF, and values below 16 get a leading zero, so 10 prints 0A.
                int k = data[i] & 0xFF;
                if (k < 0x10) out.print('0');
                out.print(Integer.toHexString(k).toUpperCase());
            }
            
            line = 0;
            out.println();
        }
    }

    private BinaryDump()
    {
    }
}
