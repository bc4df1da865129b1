/*
 * Wraps a named action from the configuration, with a parameter text capped at 5000 characters,
 * and builds the runnable action from them. getBMAction loads the class in this package whose
 * simple name is name. It hands that class the text through actionParameterStringParser, then
 * calls setParameters. Failures are printed to standard error instead of thrown.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.util.Vector;

class Action extends BasicGNode {
    private String name;
    private final static String NODENAME = "Action";
    private final static int ACTIONLEN = 5000;
    
    public Action(String text) {
        // A null text throws NullPointerException. A 6000-character text keeps its first 5000
        // characters, and setNodeValue truncates again to the same result.
        setNodeValue ( text.substring( 0, (text.length() < ACTIONLEN) ? text.length() : ACTIONLEN ) );
	}
	
	public Action() {
	}
	
	public void setNodeValue ( String v ) {
		value = v.substring ( 0, (v.length() < ACTIONLEN) ? v.length() : ACTIONLEN );
	}
	
	public void setName ( String n ) {
		name = n;
	}
	
	public String getName () {
		return name;
	}
	
	public String [] getAttributeNames () {
		Vector v = new Vector ();
		if ( name != null && !name.equals("") )
			v.add ( "Name" );
		String[] rvalue = new String[v.size()];
		for ( int i = 0; i < v.size(); i++ )
			rvalue[i] = (String) v.get(i);
		return rvalue;
	}
	
	public String [] getAttributeValues () {
		Vector v = new Vector ();
		if ( name != null && !name.equals("") )
			v.add ( name );
		String[] rvalue = new String[v.size()];
		for ( int i = 0; i < v.size(); i++ )
			rvalue[i] = (String) v.get(i);
		return rvalue;
	}
	
	public String getNodeName() {
		return NODENAME;
	}
	
    /**
     * A null or empty value only prints a warning; the value is still returned.
     */
    public String getNodeValue() {
    	if ( value == null || value.equals("") )
    			System.err.println ( "Invalid config in Action value is null" );
    	return value;
    }
    
    public BMAction getBMAction () {
        String pkg = "gov.velvetro.controls.applications.boosterMonitor";
        String theMethod = pkg + "." + name;
        BMAction theAction = null;
        try {  
              // The class needs an accessible no-argument constructor and must implement BMAction.
              // Otherwise the exception is caught and theAction stays null.
              theAction = (BMAction) Class.forName(theMethod).newInstance();
        }
        catch (Exception e)  {
              theAction = null;
              System.err.println ( "error: unable to instantiate an action (" + theMethod + ")" );
              System.err.println ( e );
         }
        Class[] parameters = new Class[1];
        Object[] parList = new Object[1];
        try {
            parameters[0] = Class.forName("java.lang.String");
            parList[0] = value;
            try {
                // setParameters runs only if this parser call succeeded. With a null theAction,
                // the invoke fails and the error is only printed.
                Class.forName(theMethod).getMethod("actionParameterStringParser",parameters).invoke(theAction, parList);
                try {
                       Class.forName(theMethod).getMethod("setParameters").invoke(theAction);
                }
                catch (Exception e)  {
                       System.err.println(e);
                }
            }
            catch (Exception e)  {
               System.err.println(e);
            }
            
        }
        catch (Exception e) {
               System.err.println(e);
        }
        // May return null or a partly configured instance, so callers must check the result.
        return theAction;
    }
}
