/*
 * Logbook kind with logType 2 whose categories are plain name strings fetched through the shared
 * ElogClient instance by short name; it offers no subcategories.
 */
package gov.velvetro.controls.tools.sendpost;

import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClient;

public class ElogObjectBD2013 extends ElogObject  {

    
    public ElogObjectBD2013(String shortName, String name) {
        super(shortName,name);

        logType=2;
    }

    public String getCategories()  {
        
            categories.clear();
            
            
            try {

                // Any exception from the client or the loop is only printed, leaving whatever
                // names were already added and still returning the label.
                ElogCategory[] logCats = ElogClient.getInstance().getLogCategories(shortName);
		System.out.println("After get log Cagetories for '"+shortName+"' num '"+logCats.length+"'");
                ElogCategoryBD2013 category;
		for (int i = 0; i < logCats.length; i++) {
                    category = null;
                    ElogCategory cat = logCats[i];
		    categories.add(cat.getName());
                }
            }          
            
            catch(Exception e){
                e.printStackTrace();
                
            }
            
            return "Categories";
        }
    
    public String getSubCategories(Object cat)  {
        
            // Clearing and returning an empty label leaves this logbook with no subcategories at
            // all.
            subCategories.clear();
        
            
            
            return "";
    }

    
}
