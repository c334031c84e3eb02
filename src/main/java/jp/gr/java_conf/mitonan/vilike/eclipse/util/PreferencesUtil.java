/*
 * Reads and changes workbench preferences for the plug-in. It registers listeners on the workbench
 * UI node that stores the key scheme, tells whether VI-LIKE is the active scheme, and turns two
 * caret accessibility settings off and back on. changeAccessibility and revertAccessibility form a
 * pair that keeps the user's values in this plug-in's own preference node between the two calls.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.util;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences.IPreferenceChangeListener;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Eclipseの設定を操作するクラスです。
 */
public class PreferencesUtil {

    /** Viのキャレットを妨げるアクセシビリティ設定 */
    private static final String[] ACCESSIBILITY_KEYS = {
        AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, AbstractTextEditor.PREFERENCE_WIDE_CARET };

    /**
     * キースキームが保存される設定ノードにリスナーを登録します。
     * @param listener 設定変更リスナー
     */
    public static void addPreferenceChangeListener(IPreferenceChangeListener listener) {
        InstanceScope.INSTANCE.getNode(PlatformUI.PLUGIN_ID).addPreferenceChangeListener(listener);
    }

    /**
     * VI-LIKEスキームが有効か否かを返します。
     * @return true：VI-LIKEスキームが有効
     */
    public static boolean isViLikeScheme() {
        IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);
        return ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID.equals(bindingService.getActiveScheme().getId());
    }

    /**
     * Viのキャレットを妨げるアクセシビリティ設定を無効にします。
     */
    public static void changeAccessibility() {
        IPreferenceStore store = EditorsUI.getPreferenceStore();
        // The user's values are kept in this plug-in's preferences, so a restart with VI-LIKE
        // active does not take the turned-off values for the user's.
        IEclipsePreferences userValues = InstanceScope.INSTANCE.getNode(ViLikePlugin.PLUGIN_ID);
        for (String key : ACCESSIBILITY_KEYS) {
            // Saving only when nothing is stored yet keeps a second call from overwriting the
            // user's true with the false set below. For example, a wide caret value of true is
            // saved once and stays saved while the store holds false.
            if (userValues.get(key, null) == null) {
                userValues.putBoolean(key, store.getBoolean(key));
            }
            store.setValue(key, false);
        }
    }

    /**
     * アクセシビリティ設定をユーザーの値に戻します。
     */
    public static void revertAccessibility() {
        IPreferenceStore store = EditorsUI.getPreferenceStore();
        IEclipsePreferences userValues = InstanceScope.INSTANCE.getNode(ViLikePlugin.PLUGIN_ID);
        for (String key : ACCESSIBILITY_KEYS) {
            // Falls back to the store's current value when nothing was saved, and removes the
            // saved copy so the next change records afresh.
            store.setValue(key, userValues.getBoolean(key, store.getBoolean(key)));
            userValues.remove(key);
        }
    }
}
