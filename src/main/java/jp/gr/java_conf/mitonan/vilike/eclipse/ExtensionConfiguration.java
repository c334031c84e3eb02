/*
 * Reads the plug-in's three extension points from the platform extension registry and packs each
 * result into a small holder for the caller. Each load method walks the configuration elements
 * registered under this plug-in's id and the given point name, and creates classes through
 * createExecutableExtension. Every holder hands back its own collection without copying it. The
 * parser and handler lists keep registry order, and that order later decides which parser or
 * handler gets the first chance at an input.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.command.ViCommandLogic;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.subbindings.SubBindingHandler;
import jp.gr.java_conf.mitonan.vilike.vi.command.cmdline.CommandLineParser;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * vilikeプラグインの拡張ポイントを読み込むクラスです。
 */
public class ExtensionConfiguration {

    /** command拡張ポイントのロジックとコマンドを読み込みます。 */
    public static CommandConfigurationHolder loadExtensionOfCommandLogic() throws CoreException {
        // Two kinds of element share the command point: logic elements become instances in
        // logicClassMap, and every other element becomes an id-to-logic-id pair in commandMap. A
        // repeated id keeps only the last value put.
        CommandConfigurationHolder holder = new CommandConfigurationHolder();
        for (IConfigurationElement element : getConfigurationElements("command")) {
            if ("logic".equals(element.getName())) {
                // A CoreException from creating any class propagates and abandons the whole load,
                // so no partial holder is returned.
                holder.logicClassMap.put(element.getAttribute("id"),
                        (ViCommandLogic) element.createExecutableExtension("class"));
            } else {
                holder.commandMap.put(element.getAttribute("id"), element.getAttribute("logic"));
            }
        }
        return holder;
    }

    /** cmdline_parser拡張ポイントのパーサを読み込みます。 */
    public static ParserConfigurationHolder loadExtensionOfCmdlineParser() throws CoreException {
        ParserConfigurationHolder holder = new ParserConfigurationHolder();
        for (IConfigurationElement element : getConfigurationElements("cmdline_parser")) {
            holder.parserList.add((CommandLineParser) element.createExecutableExtension("class"));
        }
        return holder;
    }

    /** subbinding拡張ポイントのハンドラを読み込みます。 */
    public static HandlerConfigurationHolder loadExtensionOfSubBindings() throws CoreException {
        HandlerConfigurationHolder holder = new HandlerConfigurationHolder();
        for (IConfigurationElement element : getConfigurationElements("subbinding")) {
            holder.handlerList.add((SubBindingHandler) element.createExecutableExtension("class"));
        }
        return holder;
    }

    /**
     * Returns the elements contributed to this plug-in's extension point with the given simple
     * name, such as command or subbinding.
     */
    private static IConfigurationElement[] getConfigurationElements(String extensionPointId) {
        return Platform.getExtensionRegistry().getConfigurationElementsFor(ViLikePlugin.PLUGIN_ID,
                extensionPointId);
    }

    /** command拡張ポイントの設定です。 */
    public static class CommandConfigurationHolder {
        /**
         * Private, but the outer class's load method writes it directly, which Java allows for
         * nested classes.
         */
        private Map<String, ViCommandLogic> logicClassMap = new HashMap<String, ViCommandLogic>();

        private Map<String, String> commandMap = new HashMap<String, String>();

        /** ロジックIDとロジックの対応を返します。 */
        public Map<String, ViCommandLogic> getLogicClassMap() {
            return logicClassMap;
        }

        /** コマンドIDとロジックIDの対応を返します。 */
        public Map<String, String> getCommandMap() {
            return commandMap;
        }
    }

    /** cmdline_parser拡張ポイントの設定です。 */
    public static class ParserConfigurationHolder {
        private List<CommandLineParser> parserList = new ArrayList<CommandLineParser>();

        /** パーサを返します。 */
        public List<CommandLineParser> getParserList() {
            return parserList;
        }
    }

    /** subbinding拡張ポイントの設定です。 */
    public static class HandlerConfigurationHolder {
        private List<SubBindingHandler> handlerList = new ArrayList<SubBindingHandler>();

        /** ハンドラを返します。 */
        public List<SubBindingHandler> getHandlerList() {
            return handlerList;
        }
    }
}
