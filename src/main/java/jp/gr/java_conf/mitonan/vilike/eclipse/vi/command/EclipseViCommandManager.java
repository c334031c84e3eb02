/*
 * Runs vi command logic in two lookups: the key-bound command id gives a logic id, and the logic
 * id gives the logic instance registered from the command extension point.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import java.util.HashMap;
import java.util.Map;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.ViContext;

/**
 * Eclipse用のViコマンドを管理するクラスです。
 */
public class EclipseViCommandManager {
    /** ロジックIDとロジックの対応 */
    private Map<String, ViCommandLogic> logicMap = new HashMap<String, ViCommandLogic>();

    /** コマンドIDとロジックIDの対応 */
    private Map<String, String> commandMap = new HashMap<String, String>();

    /** ロジックを登録します。 */
    public void putLogicMap(Map<String, ViCommandLogic> logicMap) {
        // putAll copies the entries into this manager's own map; a key that is already present is
        // replaced.
        this.logicMap.putAll(logicMap);
    }

    /** コマンドとロジックの対応を登録します。 */
    public void putCommandMap(Map<String, String> commandMap) {
        this.commandMap.putAll(commandMap);
    }

    /**
     * コマンドのロジックを現在のエディタで実行します。
     * @param commandId コマンドID
     */
    public void execute(String commandId) {
        EclipseEditorSession session = ViContext.getInstance().getCurrentEditorSession();
        ViCommandLogic logic = logicMap.get(commandMap.get(commandId));
        // Nothing runs when no editor session is current or when the command has no mapped logic.
        if (session != null && logic != null) {
            logic.execute(session);
        }
    }
}
