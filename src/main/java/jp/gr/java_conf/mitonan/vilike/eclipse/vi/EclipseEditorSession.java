/*
 * Holds the per-editor vi state: the editor, a mode manager built for it, and the command-line
 * text being typed. The buffer is returned as the live StringBuilder, so the key listener and the
 * colon handler edit it in place.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi;

import jp.gr.java_conf.mitonan.vilike.vi.ViModeManager;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * エディタごとのViの状態を保持するクラスです。
 */
public class EclipseEditorSession {
    private ITextEditor editor;

    private EclipseViModeManager viModeManager;

    /** CommandLineModeで入力中の文字列 */
    private StringBuilder commandLine = new StringBuilder();

    /**
     * インスタンスの生成
     * @param editor 対象エディタ
     */
    public EclipseEditorSession(ITextEditor editor) {
        this.editor = editor;
        // Each session owns its own manager, which is why every editor keeps its own mode.
        this.viModeManager = new EclipseViModeManager(editor);
    }

    /** 対象エディタを返します。 */
    public ITextEditor getEditor() {
        return editor;
    }

    /** モードマネージャを返します。 */
    public ViModeManager getViModeManager() {
        return viModeManager;
    }

    /** CommandLineModeで入力中の文字列を返します。 */
    public StringBuilder getCommandLine() {
        return commandLine;
    }

    /**
     * エディタのステータスラインにメッセージを表示します。
     * @param message メッセージ。nullで消去
     * @param errorMessage エラーメッセージ。nullで消去
     */
    public void showStatus(String message, String errorMessage) {
        IStatusLineManager statusLineManager = editor.getEditorSite().getActionBars().getStatusLineManager();
        // Both slots are set on every call, so passing a message also clears any earlier error,
        // and the reverse.
        statusLineManager.setMessage(message);
        statusLineManager.setErrorMessage(errorMessage);
    }
}
