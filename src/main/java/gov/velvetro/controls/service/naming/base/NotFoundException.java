package gov.velvetro.controls.service.naming.base;

/**
 * The provider has no entry under the given name.
 */
public class NotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NotFoundException()
    {
        super();
    }

    public NotFoundException( String message )
    {
        super( message );
    }
}
