/*
 * Forwards every executed command to the plug-in's command manager by command id; returning null
 * is the handler's empty result.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * キーバインドされたコマンドをEclipse用ViコマンドManagerに渡すハンドラです。
 */
public class ViCommandHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) {
        ViLikePlugin.getDefault().getCommandManager().execute(event.getCommand().getId());
        return null;
    }
}
