/*
 * Holds whether data access is redirected and to which node, built directly or from the
 * jpp.data.redirect application property, and written back by save. A node is trimmed and
 * upper-cased, and an empty node becomes null, which forces redirect off, so a descriptor never
 * redirects without a node.
 */
package gov.velvetro.controls.applications.jpp.acquire;

import gov.velvetro.controls.framework.ApplicationManager;

public class RedirectDescriptor {
    
    private static final String KEY_REDIRECT = "jpp.data.redirect";
    
    private final boolean redirect;
    private final String  node;
    
    public RedirectDescriptor(boolean redirect, String node){
        String temp = node;
        if (temp != null){
            temp = temp.trim().toUpperCase();
            if (temp.length() == 0)
                temp = null;
        }
        this.node = temp;
        this.redirect = temp == null ? false : redirect;
    }
    
    public RedirectDescriptor(){
        boolean boolRedirect = false;
        String nodeValue = null;
        try {
            // Expected form is flag;node with flag 1 for redirect, so "1; abc " gives redirect on
            // and node ABC. A missing property throws and falls back to no redirect; a separator
            // at index 0, or none, leaves the node null.
            String temp = ApplicationManager.getProperties().getProperty(KEY_REDIRECT);
            int index = temp.indexOf(";");
            if (index > 0){
                boolRedirect = "1".equals(temp.substring(0, index).trim());
                nodeValue = temp.substring(index + 1);
            }
            else
            	nodeValue = null;
        }
        catch(Exception ex){
            nodeValue = null;
        }
        
        if (nodeValue != null){
            nodeValue = nodeValue.trim().toUpperCase();
            if (nodeValue.length() == 0)
                nodeValue = null;
        }
        this.node = nodeValue;
        this.redirect = nodeValue == null ? false : boolRedirect;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public String getNode() {
        return node;
    }
    
    public void save(){
        // Without a node this writes only the flag, which the reading constructor treats as having
        // no node.
        ApplicationManager.getProperties().setProperty(KEY_REDIRECT, ((redirect ? "1" : "0") + (node == null ? "" : ";" + node)));
    }
    
    public boolean equals(Object o){
        return o != null && o instanceof RedirectDescriptor && 
               ((RedirectDescriptor)o).redirect == redirect &&
               (node == null ? ((RedirectDescriptor)o).node == null : node.equals(((RedirectDescriptor)o).node));
    }
}
