/*
 * Manual check that loads a saved analog table file and formats it to standard output; it makes no
 * assertions.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.TestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DescriptorTextTest extends TestCase {
    static DescriptorText dt;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
     
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
    }

    /*
     * Test for void DescriptorText(ADescFrame, File, byte[])
     */
    @Test
    public void testDescriptorTextADescFrameFileByteArray() {
        File file =  new File("Y:/NodeTables/550/ADESC.hex");
        int length = (int)file.length();
        byte[] bb = new byte[length];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(bb, 0, length);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(Integer.toHexString(length));
        // With no frame and no file, run treats the bytes as an analog table and prints the
        // collected text.
        dt = new DescriptorText(null, null, bb);
        dt.start();
        try {
            // start runs the work on another thread, so the test waits five seconds for it to
            // print before returning.
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
