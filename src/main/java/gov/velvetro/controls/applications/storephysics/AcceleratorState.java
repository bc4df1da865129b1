package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

/**
 * An accelerator together with the case, store, set and particle it is looked at in.
 */  
public interface AcceleratorState  {
	
	Accelerator getAccelerator();
	Case getCase();
	Store getStore();
	/**
	 * AccStates builds Tevatron states with a null store, so getStore may return null before
	 * setStore is called.
	 */
	int getIntStore();
	int getSet();
	Particle getParticle();
	void setAccelerator(Accelerator accelerator);
	void setCase(Case aCase);
	void setStore(Store store);
	void setSet(int set);
	void setParticle(Particle particle);
}
