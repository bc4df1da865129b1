package gov.velvetro.controls.applications.Linac.Probe750.simpleXml;

/**
 * Checked exception whose constructors are package-private, so only classes in this package can
 * create it.
 */
public class SimpleXmlException
 extends Exception
{
    private static final long serialVersionUID = 5197848508573008856L;

    /**
     * Constructor with message
     * 
     * @param message
     */
    SimpleXmlException(String message)
    {
        super(message);
    }

    /**
     * Constructor with message and cause
     * 
     * @param message
     * @param cause
     */
    SimpleXmlException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Writes to standard output, not standard error.
     */
    public void printErrorMessage()
    {
        System.out.println("SimpleXmlTagException:  " + getMessage());
    }
}
