/*
 * A single shared registry of editor sessions keyed by editor id, which also records the current
 * session. The listeners read the current session and do nothing while it is null.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;

/**
 * Vi-likeを適用したエディタのセッションを管理するクラスです。
 */
public class ViContext {
    private static final ViContext instance = new ViContext();

    /** エディタIDとセッションの対応 */
    private Map<String, EclipseEditorSession> sessionMap = new HashMap<String, EclipseEditorSession>();

    /** 現在のエディタのセッション */
    private EclipseEditorSession currentEditorSession;

    /** インスタンスを返します。 */
    public static ViContext getInstance() {
        return instance;
    }

    /** 指定されたエディタのセッションがあるか否かを返します。 */
    public boolean hasEditor(String editorId) {
        return sessionMap.containsKey(editorId);
    }

    /** エディタのセッションを登録します。 */
    public void putEditorSession(String editorId, EclipseEditorSession session) {
        sessionMap.put(editorId, session);
    }

    /** エディタのセッションを削除します。 */
    public void removeEditorSession(String editorId) {
        // Compares by identity; removing the current editor's session resets the current session
        // to null, so later key and mouse events are ignored.
        if (sessionMap.remove(editorId) == currentEditorSession) {
            currentEditorSession = null;
        }
    }

    /**
     * 指定されたエディタを現在のエディタにし、そのモードを再適用します。
     * @param editorId エディタID
     * @param styledText エディタのテキスト
     */
    public void setCurrentEditor(String editorId, StyledText styledText) {
        // Expects the id to be registered already, since the result is used at once to reapply
        // that editor's mode to its widget.
        currentEditorSession = sessionMap.get(editorId);
        currentEditorSession.getViModeManager().reviseOnSwitchEditor(styledText);
    }

    /** 現在のエディタのセッションを返します。 */
    public EclipseEditorSession getCurrentEditorSession() {
        return currentEditorSession;
    }
}
