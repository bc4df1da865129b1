package gov.velvetro.controls.service.naming.server;

/**
 * A searchable attribute of a naming provider: the Java type its values are compared as and the
 * SQL column expression (e.g. "d.name") the filters are written against.
 */
class Field
{
    private final Class<?> type;
    private final String name;
    
    Field( Class<?> type, String name )
    {
        this.type = type;
        this.name = name;
    }
    
    /**
     * String.class for text columns; any other type is quoted as a plain value and rejects
     * wildcards.
     */
    Class<?> getType()
    {
        return type;
    }
    
    /**
     * The column expression put into the generated SQL.
     */
    String getName()
    {
        return name;
    }
}
