/*
 * Offers a character to the handlers in registration order and stops at the first one that returns
 * true.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.subbindings;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;

/**
 * キーバインドされていない文字をハンドラに渡すマネージャです。
 */
public class SubBindingManager {
    private List<SubBindingHandler> handlerList = new ArrayList<SubBindingHandler>();

    /** ハンドラを登録します。 */
    public void putHandler(List<SubBindingHandler> handlerList) {
        // Appends, so handlers added later are asked after the earlier ones.
        this.handlerList.addAll(handlerList);
    }

    /**
     * 文字を処理できる最初のハンドラに渡します。
     * @param character 入力された文字
     * @param session 現在のエディタのセッション
     */
    public void handle(char character, EclipseEditorSession session) {
        // A character that no handler claims is dropped here, and the key listener has already
        // stopped the widget from inserting it.
        for (SubBindingHandler handler : handlerList) {
            if (handler.handle(character, session)) {
                return;
            }
        }
    }
}
