package jp.gr.java_conf.mitonan.vilike.eclipse.util;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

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

    /** ユーザーが設定していたカスタムキャレットの使用 */
    private static boolean useCustomCarets;

    /** ユーザーが設定していた太いキャレットの使用 */
    private static boolean wideCaret;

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
        useCustomCarets = store.getBoolean(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS);
        wideCaret = store.getBoolean(AbstractTextEditor.PREFERENCE_WIDE_CARET);
        store.setValue(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, false);
        store.setValue(AbstractTextEditor.PREFERENCE_WIDE_CARET, false);
    }

    /**
     * アクセシビリティ設定をユーザーの値に戻します。
     */
    public static void revertAccessibility() {
        IPreferenceStore store = EditorsUI.getPreferenceStore();
        store.setValue(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS, useCustomCarets);
        store.setValue(AbstractTextEditor.PREFERENCE_WIDE_CARET, wideCaret);
    }
}
