/*
 * Pairs a short result code with a message and an optional inner exception, so callers that catch
 * the framework's checked exception can read the numeric outcome through getResultCode.
 */
package syvino.framework.entities;

import syvino.framework.exceptions.FrameworkException;

public class ApiResultException extends FrameworkException {
    
    private static final long serialVersionUID = 5995899702329650930L;
    
    private short resultCode;
    
    /**
     * The no-argument form leaves resultCode at 0 and the message null.
     */
    public ApiResultException() {}
    
    public ApiResultException(short errorCode, String errorMessage) {
        super(errorMessage);
        resultCode = errorCode;
    }
    
    public ApiResultException(short errorCode, String errorMessage,
            Throwable innerException) {
        super(errorMessage, innerException);
        resultCode = errorCode;
    }
    
    public short getResultCode() {
        return resultCode;
    }
    
}
