/*
 * Switches the current session to insert mode, passing the editor's Control adapter as the widget
 * to update.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

import org.eclipse.swt.widgets.Control;

/**
 * インサートモードへ遷移するロジックです。
 */
public class InsertModeLogic implements ViCommandLogic {

    public void execute(EclipseEditorSession session) {
        session.getViModeManager().toInsertMode(session.getEditor().getAdapter(Control.class));
    }
}
