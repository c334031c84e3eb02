package jp.gr.java_conf.mitonan.vilike.eclipse;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

import org.eclipse.core.runtime.IExecutableExtensionFactory;

/**
 * 起動時の拡張としてプラグインのインスタンスを返すファクトリです。
 */
public class ViLikeStartupFactory implements IExecutableExtensionFactory {

    public Object create() {
        // Loading this class has already activated the bundle, so the activator is returned
        // instead of a second instance.
        return ViLikePlugin.getDefault();
    }
}
