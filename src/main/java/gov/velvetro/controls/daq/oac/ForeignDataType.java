/*
 * Holds one foreign data-type row read from a JDBC result set (control system id, numeric value,
 * name and description), used by ForeignDevice to name a device's data type.
 */
package gov.velvetro.controls.daq.oac;

import java.sql.ResultSet;

class ForeignDataType
{
    private int controlSystemId;
    private int value;
    private String name;
    private String description;
    
    /**
     * Reads columns 1 to 4 by position, so the query must select id, value, name and description
     * in that order; on a failed read the stack trace is printed and that field and later ones
     * keep 0 or null.
     */
    public ForeignDataType( final ResultSet rs )
    {
        try
        {
            controlSystemId = rs.getInt( 1 );
            value = rs.getInt( 2 );
            name = rs.getString( 3 );
            description = rs.getString( 4 );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        // Echo controlled by ForeignDevice's shared debug flag.
        if ( ForeignDevice.isClassBugs() )
        {
            System.out.println( this );
        }
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public int getControlSystemId()
    {
        return controlSystemId;
    }
    
    public String toString()
    {
        final StringBuffer buff = new StringBuffer();
        buff.append( "ForeignDataType, " );
        buff.append( "name: " ).append( name ).append( ", " );
        buff.append( "description: " ).append( description ).append( ", " );
        buff.append( "value: " ).append( value ).append( ", " );
        buff.append( "id: " ).append( controlSystemId );
        return buff.toString();
    }
}
