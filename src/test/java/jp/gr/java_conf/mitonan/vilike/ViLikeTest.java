/*
 * Drives the plug-in inside a running workbench on the display thread. Each test opens a.txt,
 * switches to the VI-LIKE scheme, sends posted OS key events or widget mouse events, and checks
 * the mode, the active context, caret shape, preferences, status line and text. flush pumps the
 * event loop after each step so that listeners and commands finish before the asserts.
 */
package jp.gr.java_conf.mitonan.vilike;

import static jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseViModeManager.*;
import static org.junit.jupiter.api.Assertions.*;

import jp.gr.java_conf.mitonan.vilike.eclipse.util.PreferencesUtil;
import jp.gr.java_conf.mitonan.vilike.eclipse.util.ViBindingUtil;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.ViContext;
import jp.gr.java_conf.mitonan.vilike.vi.ViMode;
import jp.gr.java_conf.mitonan.vilike.vi.ViModeManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ViLikeTest {
    /**
     * Three lines; the second starts at offset 4, which the caret assertions use.
     */
    private static final String TEXT = "one\ntwo\nthree\n";

    private final Display display = Display.getCurrent();

    private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    private final IBindingService bindingService = PlatformUI.getWorkbench().getService(IBindingService.class);

    private final ViContext viContext = ViContext.getInstance();

    private ITextEditor editor;

    /**
     * Widget of the editor opened last; open replaces it, so after b.txt is opened it points at
     * that editor.
     */
    private StyledText text;

    @BeforeEach
    void openEditorThenSwitchToViLike() throws Exception {
        // Posted key events go to the focused window, so the workbench shell is brought to the
        // front first.
        page.getWorkbenchWindow().getShell().forceActive();
        editor = open("a.txt");
        switchScheme(ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID);
    }

    @AfterEach
    void closeEditorsAndSwitchBack() throws Exception {
        page.closeAllEditors(false);
        // Returns to the default scheme so the next switch is a real crossing into VI-LIKE, the
        // only kind of change the preference listener reacts to.
        switchScheme(IBindingService.DEFAULT_DEFAULT_ACTIVE_SCHEME_ID);
    }

    @Test
    void startupExtensionIsTheActivator() throws Exception {
        ViLikePlugin activator = ViLikePlugin.getDefault();
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.startup")) {
            if (ViLikePlugin.PLUGIN_ID.equals(element.getContributor().getName())) {
                // Creating the startup extension's class must give back the running activator, not
                // a new instance.
                assertSame(activator, element.createExecutableExtension("class"));
            }
        }
    }

    @Test
    void switchingToViLikeAttachesTheOpenEditorInNormalMode() {
        assertTrue(PreferencesUtil.isViLikeScheme());
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        // In normal mode the caret is a block one average character wide.
        assertEquals(averageCharWidth(), text.getCaret().getSize().x);
        assertFalse(EditorsUI.getPreferenceStore().getBoolean(AbstractTextEditor.PREFERENCE_USE_CUSTOM_CARETS));
        assertFalse(EditorsUI.getPreferenceStore().getBoolean(AbstractTextEditor.PREFERENCE_WIDE_CARET));
        // Characters typed in normal mode do not edit the text, but the arrow key, which has no
        // character, still moves the caret from offset 0 to 4.
        type("ab\r");
        press(SWT.ARROW_DOWN, (char) 0);
        assertEquals(TEXT, text.getText());
        assertEquals(4, text.getCaretOffset());
    }

    @Test
    void switchingAwayDetachesAndSwitchingBackAttachesAgain() throws Exception {
        switchScheme(IBindingService.DEFAULT_DEFAULT_ACTIVE_SCHEME_ID);
        // Leaving VI-LIKE removes the session and brings the wide caret preference back to true;
        // typed characters then insert at offset 0.
        assertFalse(viContext.hasEditor(editor.toString()));
        assertTrue(EditorsUI.getPreferenceStore().getBoolean(AbstractTextEditor.PREFERENCE_WIDE_CARET));
        type("ab");
        assertEquals("ab" + TEXT, text.getText());
        switchScheme(ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID);
        assertTrue(viContext.hasEditor(editor.toString()));
    }

    @Test
    void eachEditorKeepsItsModeAndClosingDropsItsSession() throws Exception {
        type("i");
        ITextEditor other = open("b.txt");
        // Opening b.txt makes its session current, starting in normal mode, while a.txt stays in
        // insert mode until it is activated again.
        assertSame(other, viContext.getCurrentEditorSession().getEditor());
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        page.activate(editor);
        assertMode(ViMode.INSERT, CONTEXT_ID_INSERT);
        page.closeEditor(other, false);
        assertFalse(viContext.hasEditor(other.toString()));
        // An editor with no widget yet gets one later.
        ViModeManager unopened = new EclipseEditorSession(new TextEditor()).getViModeManager();
        unopened.reviseOnSwitchEditor(editor.getAdapter(Control.class));
        assertEquals(ViMode.NORMAL, unopened.getCurrentViMode());
    }

    @Test
    void insertModeTypesTextEscapeReturnsAndUndoReverts() {
        type("i");
        assertMode(ViMode.INSERT, CONTEXT_ID_INSERT);
        assertEquals(1, text.getCaret().getSize().x);
        type("xy");
        assertEquals("xy" + TEXT, text.getText());
        type("\u001b");
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        assertEquals(averageCharWidth(), text.getCaret().getSize().x);
        // A single u reverts both typed characters.
        type("u");
        assertEquals(TEXT, text.getText());
    }

    @Test
    void visualModeFromKeyAndMouse() {
        type("v");
        assertMode(ViMode.VISUAL, CONTEXT_ID_VISUAL);
        type("\u001b");
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        // Dragging from offset 0 to 3 selects "one", which moves normal to visual; a click at 5
        // clears the selection and returns to normal.
        mouse(SWT.MouseDown, 0);
        mouse(SWT.MouseMove, 3);
        mouse(SWT.MouseUp, 3);
        assertMode(ViMode.VISUAL, CONTEXT_ID_VISUAL);
        mouse(SWT.MouseDown, 5);
        mouse(SWT.MouseUp, 5);
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
    }

    @Test
    void commandLineSavesCancelsReportsAndCloses() throws Exception {
        // i, x and ESC leave an unsaved x at the start; the colon then opens the command line, and
        // w and q are collected into it.
        type("ix\u001b:wq");
        assertMode(ViMode.COMMANDLINE, CONTEXT_ID_COMMANDLINE);
        assertEquals(":wq", statusLine());
        // Backspace trims ":wq" to ":w", and Enter saves and returns to normal mode.
        type("\b\r");
        assertFalse(editor.isDirty());
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        // ESC cancels without running anything and clears the status line.
        type(":w\u001b");
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        assertEquals("", statusLine());
        // Unknown text reports an error and leaves the saved text as it was.
        type(":foo\r");
        assertEquals("Not an editor command: foo", statusLine());
        assertMode(ViMode.NORMAL, CONTEXT_ID_NORMAL);
        assertEquals("x" + TEXT, text.getText());
        // Closes the only editor, after which no session remains for it.
        type(":q\r");
        assertNull(page.getActiveEditor());
        assertFalse(viContext.hasEditor(editor.toString()));
    }

    @Test
    void multiKeyBindingsAreRemovedAndRestored() throws Exception {
        // With the multi-key bindings removed, D D and G G match no binding; after they are
        // restored, dd deletes the first line and gg moves the caret back to 0.
        ViBindingUtil.removeBindingOfMultiKey();
        flush();
        assertNull(bindingService.getPerfectMatch(KeySequence.getInstance("D D")));
        assertNull(bindingService.getPerfectMatch(KeySequence.getInstance("G G")));
        ViBindingUtil.restoreBindingOfMultiKey();
        flush();
        type("dd");
        assertEquals("two\nthree\n", text.getText());
        press(SWT.ARROW_DOWN, (char) 0);
        type("gg");
        assertEquals(0, text.getCaretOffset());
    }

    /**
     * Uses a project named vilike, creating it on first use, and writes TEXT into the file so each
     * test starts from the same three lines.
     */
    private ITextEditor open(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("vilike");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        IFile file = project.getFile(name);
        file.write(TEXT.getBytes(), true, false, false, null);
        ITextEditor opened = (ITextEditor) IDE.openEditor(page, file, EditorsUI.DEFAULT_TEXT_EDITOR_ID);
        text = (StyledText) opened.getAdapter(Control.class);
        flush();
        return opened;
    }

    private void switchScheme(String schemeId) throws Exception {
        // Saving the scheme as the active preference is what fires the preference listener; flush
        // lets the switch finish.
        bindingService.savePreferences(bindingService.getScheme(schemeId), bindingService.getBindings());
        flush();
    }

    private void assertMode(ViMode mode, String contextId) {
        assertEquals(mode, viContext.getCurrentEditorSession().getViModeManager().getCurrentViMode());
        assertTrue(PlatformUI.getWorkbench().getService(IContextService.class).getActiveContextIds().contains(contextId));
    }

    private int averageCharWidth() {
        // A GC holds a native resource, so it is disposed once the font width is read.
        GC gc = new GC(text);
        int width = gc.getFontMetrics().getAverageCharWidth();
        gc.dispose();
        return width;
    }

    private String statusLine() {
        // The editor's status manager is a sub-manager whose parent owns the status line control;
        // the first CLabel child shows the text set by showStatus.
        SubStatusLineManager manager = (SubStatusLineManager) editor.getEditorSite().getActionBars().getStatusLineManager();
        for (Control control : ((Composite) ((StatusLineManager) manager.getParent()).getControl()).getChildren()) {
            if (control instanceof CLabel) {
                return ((CLabel) control).getText();
            }
        }
        return null;
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Each character doubles as its key code, which also works for ESC, backspace and
            // Enter because their SWT key codes equal those characters.
            press(key, key);
        }
    }

    private void press(int keyCode, char character) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.character = character;
        event.type = SWT.KeyDown;
        display.post(event);
        event.type = SWT.KeyUp;
        display.post(event);
        flush();
    }

    // Display.post sends no root coordinates with a button event on GTK, so the mouse goes to the
    // widget as SWT events.
    private void mouse(int type, int offset) {
        Point point = text.getLocationAtOffset(offset);
        Event event = new Event();
        event.button = 1;
        event.count = 1;
        event.x = point.x;
        // getLocationAtOffset gives the top-left corner of the character; three pixels down keeps
        // the point inside its line.
        event.y = point.y + 3;
        // Sent straight to the widget's listeners, so both the widget's own selection handling and
        // the mouse listener see the event.
        text.notifyListeners(type, event);
        flush();
    }

    private void flush() {
        // Runs the event loop for 100 ms so that posted events and the work they trigger complete.
        long end = System.currentTimeMillis() + 100;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // A 10 ms timer wakes sleep, so the loop rechecks the clock instead of waiting for
                // an event that may never come.
                display.timerExec(10, () -> { });
                display.sleep();
            }
        }
    }
}
