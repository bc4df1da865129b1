/*
 * Saved data file context that also records a collection alias, collection index and set alias,
 * all fixed at construction and read through getters.
 */
package gov.velvetro.controls.daq.context;

import java.io.Serializable;

/**
 * SDA File (Saved Data Access)
 */
public class SDAContext extends SavedDataContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private int collectionAlias;
    private int collectionIndex;
    private int setAlias;
	
	public SDAContext(String owner, int alias, int index, int collectionAlias, int collectionIndex, int setAlias) {
		super(owner, alias, index );
		// Replaces the save file id set by the superclass constructor, so readers of
		// getCollectionContextId see the SDA file id.
		this.setCollectionContextId( CollectionContextDefinitions.CONTEXT_SDA_FILE );
		this.collectionAlias = collectionAlias;
		this.collectionIndex = collectionIndex;
		this.setAlias = setAlias;
	}
	public int getCollectionAlias() {
		return collectionAlias;
	}
	public int getCollectionIndex() {
		return collectionIndex;
	}
	public int getSetAlias() {
		return setAlias;
	}
	public String toString(){
		return super.toString()+"\r\n\t"+
			"SDAContext, case: "+collectionAlias+", set: "+setAlias+", collectionIndex: "+collectionIndex;
	}
}
