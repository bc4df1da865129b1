/*
 * Holds six parallel vectors of desired, computed and actual rule and module entries for one
 * timeline. The getters return the stored vectors themselves, so callers fill and read them in
 * place. `clear` empties all six while keeping the same vector objects.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.Vector;

public class TimelineDisplay {

    private Vector<Object>  desiredRule;
    private Vector<Object>  desiredModule;

    private Vector<Object>  computedRule;
    private Vector<Object>  computedModule;

    private Vector<Object>  actualRule;
    private Vector<Object>  actualModule;
    
    /**
     * Arguments come as the three rule vectors followed by the three module vectors, an order
     * different from the field declarations.
     */
    public TimelineDisplay(Vector<Object> desiredRule,
			 	   Vector<Object> computedRule,
			 	   Vector<Object> actualRule,
    		
    			 	   Vector<Object> desiredModule,
			 	   Vector<Object> computedModule,
			 	   Vector<Object> actualModule) {

        this.desiredRule		= desiredRule;
        this.desiredModule		= desiredModule;

        this.computedRule		= computedRule;
        this.computedModule		= computedModule;

        this.actualRule			= actualRule;
        this.actualModule		= actualModule;
    }
    
    /**
     * Each getter returns the stored vector itself, so changes made through it are seen by every
     * holder of this display.
     */
    public Vector<Object> getDesiredRule() {
    	return this.desiredRule;
    }
    
    public Vector<Object> getDesiredModule() {
    	return this.desiredModule;
    }
    
    public Vector<Object> getComputedRule() {
    	return this.computedRule;
    }

    public Vector<Object> getComputedModule() {
    	return this.computedModule;
    }
    
    public Vector<Object> getActualRule() {
    	return this.actualRule;
    }
    
    public Vector<Object> getActualModule() {
    	return this.actualModule;
    }
    
    /**
     * Empties contents without replacing the vectors, so references already handed out see the
     * cleared lists.
     */
    public void clear() {

    	desiredRule.clear();
    	desiredModule.clear();

    	computedRule.clear();
    	computedModule.clear();
    	
    	actualRule.clear();
    	actualModule.clear();
    }
}
