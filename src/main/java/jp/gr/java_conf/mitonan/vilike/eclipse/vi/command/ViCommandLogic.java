package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

/**
 * command拡張ポイントで登録するViコマンドのロジックです。
 */
public interface ViCommandLogic {
    /**
     * ロジックを実行します。
     * @param session 現在のエディタのセッション
     */
    void execute(EclipseEditorSession session);
}
