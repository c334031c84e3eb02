/*
 * Watches the key-configuration preference and turns vi emulation on or off only when the scheme
 * crosses into or out of VI-LIKE.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.listener;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.PreferenceChangeEvent;
import org.eclipse.ui.IWorkbenchPreferenceConstants;

/**
 * キースキームの切り替えに応じてVi-likeを有効化・無効化するリスナーです。
 */
public class ViLikePreferenceChangeListener implements IPreferenceChangeListener {

    public void preferenceChange(PreferenceChangeEvent event) {
        if (!IWorkbenchPreferenceConstants.KEY_CONFIGURATION_ID.equals(event.getKey())) {
            return;
        }
        // Decided from the event values: the binding service still has the old scheme active here.
        boolean toViLike = ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID.equals(event.getNewValue());
        // Equal sides mean there is no crossing, such as a change between two other schemes; a
        // null value never equals the id and counts as not VI-LIKE.
        if (toViLike == ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID.equals(event.getOldValue())) {
            return;
        }
        if (toViLike) {
            ViLikePlugin.getDefault().enableViLike();
        } else {
            ViLikePlugin.getDefault().disableViLike();
        }
    }
}
