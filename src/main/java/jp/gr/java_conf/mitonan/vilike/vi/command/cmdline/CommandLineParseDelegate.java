/*
 * Turns command-line text into a command id by asking each parser in list order and returning the
 * first non-null answer. It returns null when no parser answers or the list is empty.
 */
package jp.gr.java_conf.mitonan.vilike.vi.command.cmdline;

import java.util.ArrayList;
import java.util.List;

/**
 * 登録されたパーサでCommandLineModeの入力をパースするクラスです。
 */
public class CommandLineParseDelegate {
    private List<CommandLineParser> parserList = new ArrayList<CommandLineParser>();

    /** パーサを設定します。 */
    public void setParserList(List<CommandLineParser> parserList) {
        // Stores the given list itself rather than a copy.
        this.parserList = parserList;
    }

    /**
     * 入力を解釈できる最初のパーサでパースします。
     * @param commandLine 入力された文字列
     * @return コマンドID。どのパーサも解釈できない場合はnull
     */
    public String parse(String commandLine) {
        for (CommandLineParser parser : parserList) {
            String commandId = parser.parse(commandLine);
            if (commandId != null) {
                return commandId;
            }
        }
        return null;
    }
}
