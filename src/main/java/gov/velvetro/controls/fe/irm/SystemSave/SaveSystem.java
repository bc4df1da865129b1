/*
 * Reads system tables from a front-end's memory through a Device and writes each one as a raw .hex
 * file twice, under <dir>/<node hex>/ and <dir>/<year-month-day>/<node hex>/. doIt picks the TDIR
 * base address from the CPU type and reads 256 bytes of TDIR. For each index in
 * SystemTables.savelist it then decodes an 8-byte TDIR entry giving the table's address and size.
 * ACMD and table 31 have special handling. Failures in creating directories, opening files or
 * reading memory are printed, and the run moves on to the next step or table.
 */
package gov.velvetro.controls.fe.irm.SystemSave;

import gov.velvetro.controls.fe.irm.Classic.Device.Device;
import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;
import gov.velvetro.controls.fe.irm.Classic.Device.TableEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.Date;

public class SaveSystem {
    int address;
    int size,nentry,szentry;
    File baseDirectory = null;
    FileOutputStream baseFileOut = null;
    byte[] buffer;
    File dateDirectory = null;
    FileOutputStream dateFileOut = null;
    Integer hex=new Integer(0);
    int node, cpuType;
    Socket socket = null;
    byte[] tdir = new byte[1024];
    boolean verbose = false;
    public void doIt(String ip,String dirPath) throws Exception {
        Device device = new Device(ip);
        cpuType = device.cpuType();
        // CPU type 162 or 24 sets the TDIR base; any other type leaves address as it was, which is
        // 0 on a new instance.
        if(cpuType == 162)
          address = 0x00400000;
        else if(cpuType == 24)
          address = 0x48000000;
        System.out.println (String.format("Saving node %1$04X, address %2$X...", device.firstIdent.node, address));

        try {
          // Appends a trailing backslash so the later string concatenations form paths under
          // dirPath.
          if(dirPath.charAt(dirPath.length()-1)!='\\')
            dirPath = dirPath + "\\";
          baseDirectory = new File(dirPath);
          // mkdir creates a single level and returns false when the directory already exists,
          // which is treated as normal; only creation is logged.
          if (baseDirectory.mkdir())
              System.out.println (String.format("Base directory: %1$s created.", baseDirectory.getAbsolutePath()));
          baseDirectory = new File(dirPath + "\\" + Integer.toHexString(device.firstIdent.node) + "\\");
          if (baseDirectory.mkdir())
              System.out.println (String.format("Node directory: %1$s created.", baseDirectory.getAbsolutePath()));
          // The pattern %tY-%tm-%td gives a four-digit year and a two-digit month and day, so each
          // day's saves go in their own folder.
          dateDirectory = new File(dirPath + "\\" + String.format("%1$tY-%1$tm-%1$td", new Date()) + "\\");
          if (dateDirectory.mkdir())
              System.out.println (String.format("Date directory: %1$s created.", dateDirectory.getAbsolutePath()));
          dateDirectory = new File(dirPath + "\\" + String.format("%1$tY-%1$tm-%1$td", new Date()) + "\\" + Integer.toHexString(device.firstIdent.node) + "\\");
          if (dateDirectory.mkdir())
              System.out.println (String.format("Dated node directory: %1$s created.", dateDirectory.getAbsolutePath()));
        }
        catch(Exception e) {
            e.printStackTrace(System.out);
        }
        // get TDIR first
        device.firstIdent.address = address;
        // Only 256 bytes of TDIR are read even though tdir holds 1024. At 8 bytes per entry this
        // covers entries 0 to 31, and entry 31 occupies bytes 248 to 255.
        size = 256;
        buffer = device.getMemory(size);
        for(int i=0; i<size; i++)
          tdir[i] = buffer[i];
        try {
          File baseFile = new File(baseDirectory, "TDIR.hex");
          baseFileOut = new FileOutputStream(baseFile);
          baseFileOut.write( tdir, 0, size );
          baseFileOut.close();

          File dateFile = new File(dateDirectory, "TDIR.hex");
          dateFileOut = new FileOutputStream(dateFile);
          dateFileOut.write( tdir, 0, size );
          dateFileOut.close();
        }
        catch(Exception e) {
            e.printStackTrace(System.out);
        }
        new TableEntry();
        SystemTables tbl = new SystemTables();
        for(int i=0; i<tbl.savelist.length; i++) {
            int j = tbl.savelist[i]; // check our table of tables
            String title = tbl.getTableName(j);
            try {
                baseFileOut = new FileOutputStream(new File(baseDirectory,title+".hex"));
                dateFileOut = new FileOutputStream(new File(dateDirectory, title + ".hex"));
            }
            catch(Exception e) {
                e.printStackTrace(System.out);
            }
            // ACMD is not looked up in TDIR: it uses a fixed 256-byte block at a CPU-dependent
            // address.
            if(title.compareTo("ACMD")==0) {
              if(cpuType == 162)
                address = 0x0040FF00;
              else
                address = 0x00110000;
              size = 256;
            }
            else {
              // Each entry is big-endian: bytes 0-1 give the entry count, 2-3 the entry size and
              // 4-7 the address. The & 0xFF mask stops signed bytes from sign-extending. For
              // example, count bytes 00 10 and size bytes 00 08 give 16 * 8 = 128 bytes.
              int k  = j * 8;
              address = ((int) tdir[4+k] & 0xFF);
              address = (address << 8) + ((int) tdir[5+k] & 0xFF);
              address = (address << 8) + ((int) tdir[6+k] & 0xFF);
              address = (address << 8) + ((int) tdir[7+k] & 0xFF);

              nentry = ((int) tdir[k] & 0xFF);
              nentry = (nentry << 8) + ((int) tdir[1+k] & 0xFF);
              szentry = ((int) tdir[2+k] & 0xFF);
              szentry = (szentry << 8) + ((int) tdir[3+k] & 0xFF);

              size = nentry * szentry;
              j =  k / 8;
            }

            // remap the PRAM (table 31)
            if(j == 31) {
                if(cpuType == 162)
                  address &= ~0xFFFF;
                else {
                  address = 0x1D0000;
                  size = 65536 * 2;
                }
            }

            try {
                // debug
                if(verbose)
                  System.out.println(title+" "+j+" "+Integer.toHexString(address) + "-" +Integer.toHexString(size));

                // The device reads from firstIdent.address, so that must be set before getMemory.
                // The same buffer goes to both files, and an exception skips any writes that
                // remain for this table.
                device.firstIdent.address = address;
                buffer = device.getMemory(size);
                baseFileOut.write( buffer, 0, size );
                baseFileOut.close();
                dateFileOut.write( buffer, 0, size );
                dateFileOut.close();
            }
            catch ( Exception e ) {
                e.printStackTrace( System.out);
            }
        }
    }
}
