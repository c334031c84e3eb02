/*
 * Claims only the colon: it clears any leftover command-line text, enters command-line mode and
 * shows the ":" prompt. Returning true stops the manager's search.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.subbindings;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

import org.eclipse.swt.widgets.Control;

/**
 * 「:」でコマンドラインモードへ遷移するハンドラです。
 */
public class CommandLineModeHandler implements SubBindingHandler {

    public boolean handle(char character, EclipseEditorSession session) {
        if (character != ':') {
            return false;
        }
        session.getCommandLine().setLength(0);
        session.getViModeManager().toCommandLineMode(session.getEditor().getAdapter(Control.class));
        session.showStatus(":", null);
        return true;
    }
}
