package syvino.services.handlers;

/**
 * Receives the result of a page's asynchronous initial data load.
 */
public interface InitialDataResultHandler {

	/**
	 * Called with the loaded data, which may be null.
	 * @param displayData The data the page displays.
	 */
	void onSuccess(Object displayData);
}
