/*
 * Context naming a saved data file by owner, alias and index, all fixed at construction; the
 * context id is the save file id unless a subclass replaces it.
 */
package gov.velvetro.controls.daq.context;

import java.io.Serializable;

/**
 * Saved Data File
 */
public class SavedDataContext extends CollectionContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String fileOwner;
	private int fileAlias;
	private int fileIndex;

    public SavedDataContext( String fileOwner, int fileAlias, int fileIndex )
    {
         super(CollectionContextDefinitions.CONTEXT_SAVE_FILE);
         this.fileOwner = fileOwner;
         this.fileAlias = fileAlias;
         this.fileIndex = fileIndex;
    }
    public String getFileOwner(){
    	return fileOwner;
    }
    public int getFileIndex(){
    	return fileIndex;
    }
    public int getFileAlias(){
    	return fileAlias;
    }
    /**
     * SDAContext puts this text in front of its own.
     */
    public String toString(){
    	return "SavedDataContext, owner: "+fileOwner+", index: "+fileIndex+", alias: "+fileAlias;
    }
}
