package jp.gr.java_conf.mitonan.vilike.eclipse.vi.subbindings;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

/**
 * subbinding拡張ポイントで登録する文字のハンドラです。
 */
public interface SubBindingHandler {
    /**
     * 文字を処理します。
     * @param character 入力された文字
     * @param session 現在のエディタのセッション
     * @return true：文字を処理した
     */
    boolean handle(char character, EclipseEditorSession session);
}
