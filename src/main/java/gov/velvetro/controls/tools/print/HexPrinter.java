/*
 * Writes byte arrays as hex dump lines to a PrintStream, each line showing bytesPerLine bytes as
 * two-digit uppercase hex followed by an optional ASCII column; single bytes and ints can also be
 * printed as hex. All hex output goes through the digits table, and the static printHexAndAscii
 * methods share one default instance that writes 16 bytes per line with ASCII to standard out.
 */
package gov.velvetro.controls.tools.print;

import java.io.PrintStream;

/** A class to print hex data with ascii on the side. **/
public class HexPrinter {
    PrintStream out = System.out;
    int bytesPerLine = 16;
    boolean printAscii = true;
    
    public HexPrinter(PrintStream out, int bytesPerLine, boolean printAscii) {
        this.out = out;
        this.bytesPerLine = bytesPerLine;
        this.printAscii = printAscii;
    }
    public HexPrinter() {
    }    
    public void printAscii(boolean printAsciiIt) {
        printAscii = printAsciiIt;
    }

    public void setBytesPerLine(int bytesPerLine) {
        this.bytesPerLine = bytesPerLine;
    }
        
    public void print(byte[] data) {
        print(data,0,data.length);
    }
    
    public void print(byte[] data, int offset, int length) {
        int i,j;
        // Each pass emits one line; a short last line pads each missing byte with two spaces so
        // the ASCII column still lines up with the lines above.
        for (i = offset;  i < (offset + length); i += bytesPerLine) {
            // print the hex form first.
            for (j = 0; j < bytesPerLine; j++) {
                if ((i + j) < (offset + length)) {
                    print(data[i+j]);
                } else {
                    out.print("  ");
                }
                out.print(' ');
            }
            if (printAscii) {
                for (j = 0; j < bytesPerLine; j++) {
                    // Bytes are signed, so 0x80 to 0xFF are negative, fail the range test and
                    // print as '.', while 0x41 prints as 'A'.
                    if ((i + j) >= (offset + length)) {
                        out.print(' ');
                    } else if (data[i+j] >= (byte)0x20 && 
                               data[i+j] <= (byte)0x7f) {
                        out.print((char) data[i+j]);
                    } else {
                        out.print('.');
                    }
                }
            }
            out.println();
        }
    }        

    final static char[] digits = {
        '0' , '1' , '2' , '3' , '4' , '5' ,
        '6' , '7' , '8' , '9' , 'A' , 'B' ,
        'C' , 'D' , 'E' , 'F'
    };
    
    public void print(byte b) {
        // Masking after the shift drops the sign extension: (byte)0xA5 is -91, -91>>4 is
        // 0xFFFFFFFA, and & 0xf gives 'A', then the low nibble gives '5'.
        out.print(digits[(b>>4)&0xf]);
        out.print(digits[b&0xf]);
    }

    public static void print(byte b, PrintStream out) {
        out.print(digits[(b>>4)&0xf]);
        out.print(digits[b&0xf]);
    }
    
    /** Print an integer in hex. **/
    public void print(int num) {
        // Always prints exactly eight digits with leading zeros, so 255 prints as 000000FF; each
        // of the four passes writes one byte's low then high nibble into the next two slots from
        // the right.
        char[] buffer = new char[8];
        int charPos = 7; 
        int i = 0;

        // fill from the right, one byte per iteration
        for (i = 0 ; i < 4; i++) {
            buffer[charPos--] = digits[num & 0xf];
            buffer[charPos--] = digits[(num & 0xf0) >> 4];
            num >>>= 8;
        }
        out.print(buffer);
    }

    static final HexPrinter defaultPrinter = new HexPrinter();
    
    /** Static method to print hex and ascii to standard out **/
    public static void printHexAndAscii(byte[] data) {
        defaultPrinter.print(data);
    }

    /** Static method to print hex and ascii to standard out with offset and length. **/
    public static void printHexAndAscii(byte[] data, int offset, int length) {
        defaultPrinter.print(data, offset, length);
    }
    
}
