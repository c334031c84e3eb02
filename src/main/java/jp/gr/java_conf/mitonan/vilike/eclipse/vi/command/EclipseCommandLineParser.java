/*
 * Maps the exact command-line texts w and q to the workbench save and close commands. Anything
 * else, including "wq", returns null so that another parser may try.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi.command;

import jp.gr.java_conf.mitonan.vilike.vi.command.cmdline.CommandLineParser;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * w（保存）とq（閉じる）をEclipseのコマンドIDに変換するパーサです。
 */
public class EclipseCommandLineParser implements CommandLineParser {

    public String parse(String commandLine) {
        if ("w".equals(commandLine)) {
            return IWorkbenchCommandConstants.FILE_SAVE;
        }
        if ("q".equals(commandLine)) {
            return IWorkbenchCommandConstants.FILE_CLOSE;
        }
        return null;
    }
}
