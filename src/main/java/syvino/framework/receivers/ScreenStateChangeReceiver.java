/*
 * Turns screen-off and screen-on broadcasts into calls on the subscriber given to the constructor,
 * and ignores every other action.
 */
package syvino.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syvino.framework.diagnostics.LogManager;

/**
 * Broadcast Receiver to receive screen on and off event.
 */
public class ScreenStateChangeReceiver extends BroadcastReceiver {

    private IScreenStateChangeSubscriber mSubscriber;

    public ScreenStateChangeReceiver(IScreenStateChangeSubscriber subscriber) {
        this.mSubscriber = subscriber;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or subscriber makes this a no-op. Anything thrown while reading the action
        // or running the subscriber is caught here, and it is logged only with verbose logging, so
        // nothing leaves onReceive.
        try {
            if (intent != null && mSubscriber != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    mSubscriber.screenOff();
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    mSubscriber.screenOn();
                }
            }
        } catch (Throwable thr) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(thr, "Failed to handle screen state change.");
            }
        }
    }
}
