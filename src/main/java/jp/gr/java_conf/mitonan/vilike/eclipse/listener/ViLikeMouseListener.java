/*
 * Keeps the vi mode in step with mouse selection in the current editor. On each button release it
 * reads the StyledText selection and moves normal to visual or visual to normal, leaving insert
 * and command-line mode alone.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.listener;

import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.ViContext;
import jp.gr.java_conf.mitonan.vilike.vi.ViModeManager;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * マウスによる選択に応じてビジュアルモードを切り替えるリスナーです。
 */
public class ViLikeMouseListener implements MouseListener {

    public void mouseUp(MouseEvent event) {
        EclipseEditorSession session = ViContext.getInstance().getCurrentEditorSession();
        if (session == null) {
            return;
        }
        ViModeManager modeManager = session.getViModeManager();
        // Assumes the listener is attached to a StyledText; a drag from offset 0 to 3 gives a
        // count of 3, and a plain click gives 0.
        boolean selected = ((StyledText) event.widget).getSelectionCount() > 0;
        if (selected && modeManager.getCurrentViMode().isNormalMode()) {
            modeManager.toVisualMode(event.widget);
        } else if (!selected && modeManager.getCurrentViMode().isVisualMode()) {
            modeManager.toNormalMode(event.widget);
        }
    }

    public void mouseDown(MouseEvent event) {
    }

    public void mouseDoubleClick(MouseEvent event) {
    }
}
