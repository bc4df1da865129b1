package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

/**
 * Binds an accelerator code, an osda Case and an osda Store, each with a getter and setter.
 */
public interface AcceleratorCaseStore {

    /**
     * get accelerator
     */
    int getAccelerator();

    /**
     * get case
     */
    Case getCase();

    /**
     * get store
     */
    Store getStore();
	
	int getIntStore();

    /**
     * set accelerator
     */
    void setAccelerator(int accelerator);

    /**
     * set case
     */
    void setCase(Case aCase);

    /**
     * set store
     */
    void setStore(Store store);
}
