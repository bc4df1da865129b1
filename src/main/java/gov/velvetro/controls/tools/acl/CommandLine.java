/*
 * Echoes standard input as the numeric value of each byte, one per line. It stops at end of stream
 * and exits with status -1 on a read error.
 */
package gov.velvetro.controls.tools.acl;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class CommandLine {
    public static void main(String args[]) {
        System.out.println(System.in.getClass());

        FileInputStream in = new FileInputStream(FileDescriptor.in);
        while (true) {
            try {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                System.out.println(b);
            } catch (IOException e) {
                System.exit(-1);
            }
        }
    }
}
