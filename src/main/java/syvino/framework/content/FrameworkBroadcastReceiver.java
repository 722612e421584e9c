package syvino.framework.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import syvino.framework.diagnostics.LogManager;

import java.util.Set;

/**
 * Acts as a broadcast receiver that is aware of other broadcast receivers that may exist inside the
 * meta data of this receiver in the application's manifest. Broadcast receivers specified there
 * are instantiated and fired whenever this broadcast receiver is fired.
 */
public abstract class FrameworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Instantiates a new instance of the {@link FrameworkBroadcastReceiver} class.
     */
    public FrameworkBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The runtime class name is used, so each subclass reads the meta data from its own
        // manifest entry.
        final String className = this.getClass().getName();
        ActivityInfo info = null;
        try {
            ComponentName cn = new ComponentName(context, className);
            PackageManager pm = context.getPackageManager();
            // Without GET_META_DATA the returned metaData is null and nothing would be forwarded.
            // A receiver missing from the manifest throws here and is caught below.
            info = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
        } catch (final Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to get receiver information for %s.", className);
            }
            return;
        }
        Bundle metadata = info.metaData;
        if (metadata == null) {
            return;
        }
        final Set<String> keys = metadata.keySet();
        if (keys == null) {
            return;
        }
        try {
            /**
             * Attempting to get each receiver from the meta data of the manifest.
             */
            for (final String key : keys) {
                // Every meta data value must be the full class name of a BroadcastReceiver with a
                // public no-argument constructor. A non-string value or an unusable class fails
                // only that entry, and the loop continues.
                String value = metadata.getString(key);
                try {
                    // A new instance is created for every broadcast, so forwarded receivers keep
                    // no state between calls.
                    final BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(value).newInstance();
                    if (receiver != null) {
                        // Forwarded receivers run synchronously on this receiver's thread, one
                        // after another.
                        receiver.onReceive(context, intent);
                    }
                } catch (final Throwable e) {
                    if (LogManager.getVerboseLogging()) {
                        LogManager.logVerbose(e, "Failed to process receiver in meta data. Key %s, Value %s", key, value);
                    }
                }
            }
        } catch (final Throwable e) {
            if (LogManager.getVerboseLogging()) {
                LogManager.logVerbose(e, "Failed to process meta data in %s.", className);
            }
        }

    }

}
