/*
 * Pairs a name string with an index string. The no-argument form gives an empty name and index
 * "0".
 */
package gov.velvetro.controls.applications.paint_ap;

public class Responder {
    public String sname;
    public String sindex;
           
    public Responder()
	{
	   sname = new String("");
	   sindex = new String("0");
	}
	
    public Responder(String name, String index)
	{
	   sname = new String(name);
	   sindex = new String(index);
	}
}
