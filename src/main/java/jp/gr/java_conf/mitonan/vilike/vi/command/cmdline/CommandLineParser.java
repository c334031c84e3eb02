package jp.gr.java_conf.mitonan.vilike.vi.command.cmdline;

/**
 * CommandLineModeの入力をコマンドIDに変換するパーサです。
 */
public interface CommandLineParser {
    /**
     * 入力をパースします。
     * @param commandLine 入力された文字列
     * @return コマンドID。解釈できない場合はnull
     */
    String parse(String commandLine);
}
