package syvino.services.entities;

/**
 * The response object from calling whatever needs to happen after the initial
 * opening of the app.
 */
public class StartupInitializationResult {

	/**
	 * Lets us know if there is an update available.
	 */
    private boolean appUpdateAvailable;
    /**
     * Both flags default to false, so a result that is never filled in reports no update and no
     * rating prompt.
     */
    public boolean getAppUpdateAvailable() {
       return this.appUpdateAvailable;
    }
    public void setAppUpdateAvailable(boolean appUpdateAvailable) {
        this.appUpdateAvailable = appUpdateAvailable;
    }


    /**
	 * Lets us know whether or not we should ask the user to rate the app
	 */
	private boolean shouldRateApp;
	public boolean getShouldRateApp() {
		return this.shouldRateApp;
	}
	public void setShouldRateApp(boolean shouldRateApp) {
		this.shouldRateApp = shouldRateApp;
	}
}
