/*
 * Base for the logbook kinds: a short name used in lookups and URLs, a display name returned by
 * toString, and two lists that each subclass refills from its own source.
 */
package gov.velvetro.controls.tools.sendpost;

import java.util.ArrayList;

public abstract class ElogObject {
    String shortName;
    String name;
    /**
     * Set by each subclass constructor: 0 for the original BD notebooks, 1 for ECL, 2 for BD2013.
     */
    int logType; 
    ArrayList categories = new ArrayList();
    ArrayList subCategories = new ArrayList();
    
    public ElogObject(String shortName, String name) {
        this.shortName=shortName;
        this.name=name;
    }
    
    public abstract String getCategories();
    
    public abstract String getSubCategories(Object category);
    
    public String getShortName() {
        return shortName;
    }
    @Override
    public String toString() {
        return name;
    }
}
