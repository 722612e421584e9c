package syvino.apps.toro.controls.games;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Provides a @see LayoutInflater instance
 */
public interface IInflaterProvider {
    /**
     * Implementations supply both the inflater and the context it is used with.
     */
    LayoutInflater getLayoutInflater();
    Context getContext();
}
