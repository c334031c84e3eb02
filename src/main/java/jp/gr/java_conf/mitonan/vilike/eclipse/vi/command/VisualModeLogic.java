/*
 * Switches the current session to visual mode, passing the editor's Control adapter as the widget
 * to update.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

import org.eclipse.swt.widgets.Control;

/**
 * ビジュアルモードへ遷移するロジックです。
 */
public class VisualModeLogic implements ViCommandLogic {

    public void execute(EclipseEditorSession session) {
        session.getViModeManager().toVisualMode(session.getEditor().getAdapter(Control.class));
    }
}
