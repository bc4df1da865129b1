/*
 * Checked exception with the four usual Throwable constructor forms and no added state.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

class SemanticException extends Exception
{
    SemanticException()
    {
    }

    SemanticException(String message)
    {
        super(message);
    }

    SemanticException(Throwable cause)
    {
        super(cause);
    }

    SemanticException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
