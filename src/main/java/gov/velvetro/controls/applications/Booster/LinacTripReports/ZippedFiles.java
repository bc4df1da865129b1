/*
 * Extracts a zip file into a directory, and builds a zip file from a list of files, optionally
 * deleting the source afterward. Every path is joined by plain string concatenation, so directory
 * arguments must end with a separator. Each extracted entry's destination goes through entryFile,
 * which keeps it inside the destination directory. Both operations copy in BUFFER-sized chunks and
 * log any exception instead of throwing it, so a caller learns of a failure only from the log.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.framework.logging.MessageViewerHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZippedFiles 
{
    /**
     * Size in bytes of the copy buffer and of the buffered output streams.
     */
    final int BUFFER = 2048;
    @SuppressWarnings("FieldMayBeFinal")
    boolean showProgress = false;
    private final Logger logger = Logger.getLogger(ZippedFiles.class.getName());
    private final MessageViewerHandler handler = new MessageViewerHandler();
    
    public ZippedFiles()
    {
        // The catch blocks fetch the logger by the same class name, which resolves to this same
        // logger instance, so their reports also reach this handler.
        logger.addHandler(handler);
    }
    
    public void UnZip(String destDir, String zipDir, String zipName)
    {  
        UnZip(destDir, zipDir, zipName, false);
    }     

    public void UnZip(String destDir, String zipDir, String zipName, boolean deleteZip)
    {
        ZipInputStream zin = null;
        
        byte data[] = new byte[BUFFER];
        int byteCount;
        
        try 
        {
           zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipDir + zipName)));
           ZipEntry entry;
           
           // After getNextEntry, read returns -1 at the end of the current entry rather than at
           // the end of the archive, which is what ends the inner copy loop.
           while ((entry = zin.getNextEntry()) != null) 
           {
                File outFile = entryFile(destDir, entry.getName());
                if (entry.isDirectory())
                {
                    outFile.mkdirs();
                    continue;
                }
                outFile.getParentFile().mkdirs();
                BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER);
                while ((byteCount = zin.read(data, 0, BUFFER)) != -1) 
                {
                   dest.write(data, 0, byteCount);
                }
                dest.flush();
                dest.close();
           }
           zin.close();
           // The zip is deleted only after every entry has been extracted. Any exception,
           // including an entry rejected by entryFile, skips straight to the log.
           if(deleteZip)
           {
               File file = new File(zipDir + zipName);
               file.delete();
           }
        } 
        catch (Exception e) 
        {
            Logger.getLogger(ZippedFiles.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    private File entryFile(String destDir, String entryName) throws IOException
    {
        // Appending "x" and taking the parent gives the canonical destination directory:
        // "/data/out/" gives "/data/out". Without a trailing separator, "/data/out" becomes
        // "/data/outx", whose parent is "/data".
        File base = new File(destDir + "x").getCanonicalFile().getParentFile();
        File target = new File(destDir + entryName).getCanonicalFile();
        // Adding a separator to base stops a sibling such as "/data/outside" from matching
        // "/data/out". An entry "../x" resolves to "/data/x" and is rejected.
        if (base == null || !target.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator))
        {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }
   

    public void Zip(String outDir, String outName, String inDir, List<String> inFiles)
    {
        Zip(outDir, outName, inDir, inFiles, false);
    }
    
    public void Zip(String outDir, String outName, String inDir, List<String> inFiles, boolean deleteFiles)
    {
        try 
        {
            byte data[] = new byte[BUFFER];

            // stream for reading each input file
            BufferedInputStream origin = null;
            // create a new output stream
            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outDir + outName)));
            // iterate through the array of files
            // add to the output stream
            int byteCount;

            // The entry name is the filename exactly as listed, so "sub/a.txt" keeps its
            // subdirectory inside the archive.
            for (String filename : inFiles) 
            {
                // create a new inputstream
                origin = new BufferedInputStream(new FileInputStream(inDir + filename), BUFFER);
                // put a new ZipEntry in the ZipOutputStream
                zout.putNextEntry(new ZipEntry(filename));
                // move the files into the output stream
                while ((byteCount = origin.read(data, 0, BUFFER)) != -1) 
                {
                    zout.write(data, 0, byteCount);
                }
                origin.close();
                // Each source is deleted right after its entry is written, so a failure partway
                // leaves the earlier sources deleted and the archive incomplete.
                if(deleteFiles)
                {
                   File file = new File(inDir + filename);
                   file.delete();
                } 
            }
            zout.close();
        } 
        catch (Exception e) 
        {
            Logger.getLogger(ZippedFiles.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}
