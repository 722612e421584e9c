package syvino.framework.receivers;

/**
 * Subscriber of screen state change.
 */
public interface IScreenStateChangeSubscriber {

    /**
     * Called when screen is turned on.
     */
    void screenOn();

    /**
     * Called when screen is turned off.
     */
    void screenOff();
}
