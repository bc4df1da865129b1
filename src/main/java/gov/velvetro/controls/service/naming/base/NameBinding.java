package gov.velvetro.controls.service.naming.base;

/**
 * One result of a listing: the name of an entry relative to the listed name, and the entry. The
 * no-argument constructor and the setters let it travel over SOAP.
 */
public class NameBinding
{
    private String name;
    private Entry entry;

    public NameBinding()
    {
    }

    public NameBinding( String name,
                        Entry entry )
    {
        this.name = name;
        this.entry = entry;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public Entry getEntry()
    {
        return entry;
    }

    public void setEntry( Entry entry )
    {
        this.entry = entry;
    }

    @Override
    public String toString()
    {
        return name + "=" + entry;
    }
}
