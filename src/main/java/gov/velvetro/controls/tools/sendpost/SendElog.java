/*
 * Declares the send operations that a subclass must supply, each returning SendPostReturnData, on
 * top of a SendPost built from a host and port. Every constructor funnels into the four-argument
 * one, which builds SendPost first and then overwrites the shared static mode and debugging flags
 * in SendPostUtil.
 */
package gov.velvetro.controls.tools.sendpost;

import java.util.ArrayList;

/**
 * Subclasses must implement sendEntry and four image methods, while newChapter and the
 * nine-argument sendImage fall back to returning null.
 */
public abstract class SendElog extends SendPost {

    /**
     * Keeps the current GUI mode but switches debugging off.
     */
    public SendElog(){
        this(SendPostUtil.hostname, SendPostUtil.port, SendPostUtil.guiMode, false);
    }

    /**
     * Reuses the host and port currently stored in SendPostUtil, so only the two mode flags
     * change.
     */
    public SendElog(boolean guimode, boolean debugmode){
        this(SendPostUtil.hostname, SendPostUtil.port,guimode, debugmode);
    }

    /**
     * Writes the static guiMode and debugging settings, so every other user of SendPostUtil sees
     * the change.
     */
    public SendElog(String hostname, int port, boolean guimode, boolean debug){
        // Java requires the superclass call first, so SendPost is built before the static flags
        // change.
        super(hostname, port);
        SendPostUtil.guiMode=guimode;
        SendPostUtil.setDebugging(debug);
    }

    public abstract SendPostReturnData sendEntry(String str, String title, String message, String cost, String category, String origunation);

    /**
     * Returns null unless a subclass overrides it; the same holds for the nine-argument sendImage.
     */
    public SendPostReturnData newChapter(String str, String can, String title, String message, String category){
        return null;
    }

    public abstract SendPostReturnData sendImage(byte[] image, String title, String description, String name, String fileName, String title2, String description2, String isEmbadded );

    public abstract SendPostReturnData sendImage(ArrayList file, String title, String description, String name, String fileName, ArrayList filetypeArray, String title2, String description2);

    public SendPostReturnData sendImage(ArrayList file, String title, String description, String name, String fileName, ArrayList filetypeArray, String title2, String description2, String IsEmbadded){
        // Prints to standard output on every call, whatever the debugging setting.
        System.out.println("In send image parent");
        return null;
    }

    public abstract SendPostReturnData sendImageFile(String filename, String title, String description, String name, String title2, String description2, String IsEmbadded);

    /**
     * Unlike the list-based sendImage, this takes a single fileType string rather than a list of
     * types.
     */
    public abstract SendPostReturnData sendImageFile(ArrayList filename, String title, String description, String name, String fileType, String title2, String description2);
}
