/*
 * Filters every key of the current editor by vi mode before the text widget sees it. Command-line
 * keys are collected into the session buffer and run through the plug-in's parser delegate on
 * Enter. ESC leaves any non-normal mode, and outside insert mode each character goes to the
 * sub-binding handlers. Setting doit to false stops the widget from inserting or acting on the
 * key.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.listener;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.ViContext;
import jp.gr.java_conf.mitonan.vilike.vi.ViMode;
import jp.gr.java_conf.mitonan.vilike.vi.ViModeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Viのモードに応じてキー入力を処理するリスナーです。
 */
public class ViLikeVerifyKeyListener implements VerifyKeyListener {

    public void verifyKey(VerifyEvent event) {
        EclipseEditorSession session = ViContext.getInstance().getCurrentEditorSession();
        if (session == null) {
            return;
        }
        ViModeManager modeManager = session.getViModeManager();
        ViMode mode = modeManager.getCurrentViMode();
        // Checked first, so ESC and Enter in command-line mode end the line here instead of
        // reaching the later branches.
        if (mode.isCommandLineMode()) {
            event.doit = false;
            editCommandLine(event, session);
        } else if (event.keyCode == SWT.ESC && !mode.isNormalMode()) {
            event.doit = false;
            modeManager.toNormalMode(event.widget);
        } else if (!mode.isInsertMode() && event.character != 0) {
            // Keys without a character, such as the cursor keys, keep their editor behaviour.
            event.doit = false;
            ViLikePlugin.getDefault().getSubBindingManager().handle(event.character, session);
        }
    }

    private void editCommandLine(VerifyEvent event, EclipseEditorSession session) {
        StringBuilder commandLine = session.getCommandLine();
        if (event.keyCode == SWT.ESC || event.character == SWT.CR) {
            // Copied before the buffer is cleared, because clearing empties the same
            // StringBuilder.
            String text = commandLine.toString();
            commandLine.setLength(0);
            session.getViModeManager().toNormalMode(event.widget);
            // The status is cleared before the command runs, so an error message that execute sets
            // stays visible.
            session.showStatus(null, null);
            if (event.character == SWT.CR) {
                execute(text, session);
            }
            return;
        }
        if (event.keyCode == SWT.BS) {
            // Backspace on an empty buffer does nothing and stays in command-line mode; ":wq"
            // followed by backspace leaves "w".
            if (commandLine.length() > 0) {
                commandLine.setLength(commandLine.length() - 1);
            }
        } else if (event.character != 0) {
            commandLine.append(event.character);
        }
        session.showStatus(":" + commandLine, null);
    }

    private void execute(String text, EclipseEditorSession session) {
        String commandId = ViLikePlugin.getDefault().getCommandLineParseDelegate().parse(text);
        if (commandId == null) {
            session.showStatus(null, "Not an editor command: " + text);
            return;
        }
        IHandlerService handlerService = session.getEditor().getSite().getService(IHandlerService.class);
        try {
            handlerService.executeCommand(commandId, null);
        } catch (Exception ex) {
            session.showStatus(null, ex.getMessage());
        }
    }
}
