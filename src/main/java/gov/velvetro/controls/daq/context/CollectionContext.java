package gov.velvetro.controls.daq.context;

import java.io.Serializable;

/**
 * General collection context.
 */
public abstract class CollectionContext implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/** Collection Context Id -- 
   	 * One of the CollectionContextDefinitions IDs (the context class)
   	 * from CollectionContextDefinitions.CONTEXT_xyz.
	 * @see gov.velvetro.controls.daq.context.CollectionContextDefinitions
   	 */
	int ccid;
    
    public CollectionContext(int ccid )
    {
        this.ccid = ccid;
    }
    
    /**
     * Leaves ccid at 0, the value of CONTEXT_NONE, until setCollectionContextId is called.
     */
    protected CollectionContext() {
    }
    
    /**
     * One of the CollectionContextDefinitions IDs (the context class)
     */
    public int getCollectionContextId() {
    	return ccid;
    }
    /**
     * Set one of the CollectionContextDefinitions IDs (the context class)
     */
    public void setCollectionContextId(int ccid) {
    	// Subclasses call this after super() when they need a different id than their parent
    	// passes up.
    	this.ccid = ccid;
    }

}
