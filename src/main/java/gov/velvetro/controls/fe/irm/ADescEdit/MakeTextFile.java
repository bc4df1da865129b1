/*
 * Batch conversion: for every node in the project list, it takes the three-character code at
 * positions 5–7 of the node's IP name and reads that node's ADESC or BDESC .hex file. A
 * DescriptorText thread formats the bytes into one shared buffer, and the text is written beside
 * the input as a .txt file. The ADESC or BDESC text in the file name is what makes DescriptorText
 * choose the analog or binary format.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * For each node in the project list, converts the binary ADESC or BDESC
 * descriptor table into a text file.
 *
 */
public class MakeTextFile {
    final static int ANALOG = 0;
    final static int BINARY = 1;
    DescriptorText descText;
    public MakeTextFile(int file) {
        String fileName = null;
        if (file == ANALOG) fileName = "/ADESC";
        if (file == BINARY) fileName = "/BDESC";
        ProjectList projectList = new ProjectList();
        StringBuffer sb = new StringBuffer(0);
        projectList.setKeeper("Doe");
        projectList.setProject("All");
        projectList.init();
        AcnetNodeTables ipNodeTable = new AcnetNodeTables();
        Vector ipNodeName = projectList.getAllNode();
        for (int i = 0; i < ipNodeName.size(); i++) {
            // The shared buffer is emptied for each node, so each .txt file holds one node's text.
            sb.setLength(0);
            String hexCode = ipNodeTable.
                getIpName(ipNodeName.elementAt(i).toString()).substring(5,8);
            System.out.println(hexCode);
            try {
                String s = "Y:/NodeTables/" + hexCode + fileName +".hex";
                File f = new File(s);
                FileInputStream in = new FileInputStream(f);
                int size = (int)f.length();
                byte[] bb = new byte[size];
                in.read(bb, 0, size);
                in.close();
                descText = new DescriptorText(null, f, bb, sb, hexCode);
                descText.start();
                try {
                // join waits for the formatter to finish before the buffer is written.
                descText.join();
                }
                catch (Exception e) {}
                s = "Y:/NodeTables/" + hexCode + fileName + ".txt";
                f = new File(s);
                FileOutputStream out = new FileOutputStream(f);
                out.write(sb.toString().getBytes());
                out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.out.println("Done!");
    }
    /**
     * Converts the analog tables for all nodes, then the binary ones.
     */
    public static void main(String str[]) {
        new MakeTextFile(ANALOG);
        new MakeTextFile(BINARY);
    }

}
