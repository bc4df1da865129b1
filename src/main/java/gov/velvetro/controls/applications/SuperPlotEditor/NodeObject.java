/*
 * Holds four strings about a node (owner, title, properties and subtitle) and exposes the first
 * three through getters.
 */
package gov.velvetro.controls.applications.SuperPlotEditor;

public class NodeObject
{
    public NodeObject(String ow, String tt, String pp, String st){
        owner = ow;
        title = tt;
        properties = pp;
        subTitle = st;
    }
        
    
    /**
     * Text displays of this object show the subtitle rather than the title.
     */
    public String toString(){
        return subTitle;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getTitle()
    {
        return title;
    }

    public String getProperties()
    {
        return properties;
    }

    private String owner;
    private String title;
    private String properties;
    private String subTitle;

}
