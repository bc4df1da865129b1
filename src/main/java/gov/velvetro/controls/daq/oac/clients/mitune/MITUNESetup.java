/*
 * Abstract base for setups identified by a nullable integer id and a nullable name. Setups can be
 * compared, sorted, written to XML with id before name, and turned into bytes with standard Java
 * serialization. Both equality and ordering use the id when both objects have one, and otherwise
 * fall back to the name.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder =
{
        "id", "name"
})
public abstract class MITUNESetup implements Comparable<MITUNESetup>, Serializable
{
    private static final long serialVersionUID = 1L;
    private String name;
    private Integer id;

    public MITUNESetup()
    {
        this(null, null);
    }

    public MITUNESetup(final String name)
    {
        this(name, null);
    }

    public MITUNESetup(final Integer id)
    {
        this(null, id);
    }

    // All the public constructors call this one, so any setup may start with a null id, a null
    // name, or both.
    private MITUNESetup(final String name, final Integer id)
    {
        this.name = name;
        this.id = id;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(final Integer id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object instanceof MITUNESetup)
        {
            final MITUNESetup setup = (MITUNESetup) object;

            // Ids win: setups with id 3 are equal whatever their names. If either id is null,
            // names are compared ignoring case, so "Tune" equals "TUNE". If neither pair is
            // complete, the result is false.
            if ((setup.getId() != null) && (getId() != null))
                return setup.getId().equals(getId());
            else if ((setup.getName() != null) && (getName() != null))
                return setup.getName().equalsIgnoreCase(getName());
            else
                return false;
        }

        return false;
    }

    // equals can match on id or on name, so no field-based hash agrees with it in every case.
    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public int compareTo(MITUNESetup setup)
    {
        // The argument is compared against this object, which reverses the usual order: this id 5
        // against argument id 2 gives 2.compareTo(5), a negative value, so larger ids sort first.
        // Unlike equals, the name comparison here is case-sensitive, and missing data gives 0.
        if ((setup.getId() != null) && (getId() != null))
            return setup.getId().compareTo(getId());
        else if ((setup.getName() != null) && (getName() != null))
            return setup.getName().compareTo(getName());
        else
            return 0;
    }

    public static byte[] serialize(final MITUNESetup setup) throws IOException
    {
        try (ByteArrayOutputStream xByteArrayOutputStream = new ByteArrayOutputStream())
        {
            // The object stream is closed before toByteArray is called, so its buffered output is
            // flushed into the byte array first.
            try (ObjectOutputStream xObjectOutput = new ObjectOutputStream(xByteArrayOutputStream))
            {
                xObjectOutput.writeObject(setup);
            }

            return xByteArrayOutputStream.toByteArray();
        }
    }
}
