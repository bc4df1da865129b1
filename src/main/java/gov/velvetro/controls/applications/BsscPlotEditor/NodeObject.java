/*
 * Carries four strings for one node, all set once at construction. toString returns only the
 * subtitle, so any view that renders the object as a string shows that text.
 */
package gov.velvetro.controls.applications.BsscPlotEditor;

public class NodeObject
	{
	private String owner = null;
	private String title = null;
	private String properties = null;
	private String subTitle = null;

	public NodeObject(String owner, String title, String properties, String subTitle)
		{
		this.owner = owner;
		this.title = title;
		this.properties = properties;
		this.subTitle = subTitle;
		}

   	public String toString()
		{return subTitle;}
		
	public String getOwner()
		{return owner;}
	
	public String getTitle()
		{return title;}
	
	public String getProperties()
		{return properties;}
	}
