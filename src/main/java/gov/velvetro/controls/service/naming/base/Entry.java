/*
 * Value object for one naming entry: the full name built from a namespace and short name, the
 * short name, and an attribute map. The namespace-aware constructors get the full name from
 * EntryName.createFullName, so a null namespace with a non-empty name throws NotFoundException.
 */
package gov.velvetro.controls.service.naming.base;

import java.util.HashMap;
import java.util.Map;

public class Entry
{
    private String fullName;
    private String name;
    private Map<String, Object> attrs;

    public Entry()
    {
    }

    public Entry( Namespace ns,
                  String name )
        throws NotFoundException
    {
        // Gets its own empty HashMap, so attributes can be added through getAttributes afterwards.
        this( ns, name, new HashMap<String,Object>() );
    }

    public Entry( Namespace ns,
                  String name,
                  Map<String, Object> attrs )
        throws NotFoundException
    {
        this.fullName = EntryName.createFullName( ns, name );
        this.name = name;
        this.attrs = attrs;
    }

    public void setFullName( String name )
    {
        this.fullName = name;
    }

    public String getFullName()
    {
        return fullName;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public  void setAttributes( Map<String, Object> attrs )
    {
        this.attrs = attrs;
    }

    public Map<String, Object> getAttributes()
    {
        return attrs;
    }

    @Override
    public String toString()
    {
        return "Entry[fullName=" + fullName + ";name=" + name + ";attr=" + attrs + "]";
    }
}
