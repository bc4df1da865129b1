package gov.velvetro.controls.service.naming.base;

/**
 * The provider could not answer, e.g. its database query failed or the result would be too large.
 */
public class ProviderException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ProviderException( String message )
    {
        super( message );
    }

    public ProviderException( String message,
                              Throwable cause )
    {
        super( message, cause );
    }

    public ProviderException( Throwable cause )
    {
        super( cause );
    }
}
