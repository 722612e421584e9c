package syvino.framework.entities;

/**
 * Base for API call results. Subclasses decide success, auth failure, result code and summary.
 * They fill the protected data field, which is null until then.
 */
public abstract class BaseApiResult<T> {

    protected T data = null;

    /**
     * Indicates whether the API call completed successfully
     * 
     * @return {@code true} if the API call completed successfully; {@code false} otherwise
     */
    public abstract boolean isSuccess();

    /**
     * If the API call could not be completed successfully, indicates whether the failure was
     * caused by an authentication failure
     * 
     * @return {@code true} if the API call failed because of an authentication failure;
     *         {@code false} otherwise
     */
    public abstract boolean isAuthFailure();

    /**
     * Returns the result code of the API call
     * 
     * @return the result code of the API call
     */
    public abstract short getResultCode();

    /**
     * Returns a human-readable summary of the results of this API call
     * 
     * @return the human-readable summary of the results of this API call
     */
    public abstract String getMessageSummary();

    /**
     * Gets the data of the API call result
     * 
     * @return the data of the API call result
     */
    public T getData() {
        // Returns null unless a subclass has assigned data.
        return data;
    }
}
