package syvino.services.entities;

import syvino.framework.exceptions.FrameworkException;

/**
 * The exception that is thrown if there was any unexpected circumstance in which the 
 * current social session state is different to what it should be.
 *
 */
public class SocialSessionInvalidException extends FrameworkException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable. Changing it would make previously
     * serialized instances unreadable.
     */
    private final static long serialVersionUID = -6185892747512636921L;

    /**
     * Constructor to inherit from.
     */
    public SocialSessionInvalidException() {
        super();
    }

    /**
     * Constructor to inherit from.
     *
     * @param message
     *      Message to display along with the exception.
     */
    public SocialSessionInvalidException(String message) {
        super(message);
    }

    /**
     * Constructor to inherit from.
     *
     * @param message
     *      Message to display along with the exception.
     * @param innerException
     *      The nested exception.
     */
    public SocialSessionInvalidException(String message, Throwable innerException) {
        // Both the message and the nested exception are passed unchanged to FrameworkException.
        super(message, innerException);
    }
}
