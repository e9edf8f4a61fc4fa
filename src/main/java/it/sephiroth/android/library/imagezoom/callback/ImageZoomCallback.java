/*
 * Declares a one-method callback interface whose single method takes no arguments and returns
 * nothing.
 */
package it.sephiroth.android.library.imagezoom.callback;

public interface ImageZoomCallback {

    /**
     * Carries no data about what changed.
     */
    void notifyChanged();
}
