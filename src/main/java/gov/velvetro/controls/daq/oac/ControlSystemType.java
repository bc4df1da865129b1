/*
 * Holds one control-system row read from a JDBC result set (name, description, maximum device name
 * length and numeric id), used by ForeignDevice to resolve names.
 */
package gov.velvetro.controls.daq.oac;

import java.sql.ResultSet;

class ControlSystemType
{
    String name;
    String description;
    int maxDeviceNameLength;
    int controlSystemId;
    
    /**
     * Reads columns 1 to 4 by position, so the query must select name, description, max length and
     * id in that order; on a failed read the stack trace is printed and that field and later ones
     * keep null or 0.
     */
    public ControlSystemType( final ResultSet rs )
    {
        try
        {
            name = rs.getString( 1 );
            description = rs.getString( 2 );
            maxDeviceNameLength = rs.getInt( 3 );
            controlSystemId = rs.getInt( 4 );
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
    
    public int getControlSystemId()
    {
        return controlSystemId;
    }
    
    public int getMaxDeviceNameLength()
    {
        return maxDeviceNameLength;
    }
    
    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append( "ControlSystemType, " );
        buff.append( "name: " ).append( name ).append( ", " );
        buff.append( "description: " ).append( description ).append( ", " );
        buff.append( "maxDeviceNameLength: " ).append( maxDeviceNameLength ).append( ", " );
        buff.append( "id: " ).append( controlSystemId );
        return buff.toString();
    }
}
