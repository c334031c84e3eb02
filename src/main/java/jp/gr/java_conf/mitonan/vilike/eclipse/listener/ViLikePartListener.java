/*
 * Relays workbench part events to the plug-in: activation goes to activateViLike and closing goes
 * to deactivateViLike, while the other three callbacks do nothing.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.listener;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * アクティブになったパートをVi-likeにし、閉じたパートを解除するリスナーです。
 */
public class ViLikePartListener implements IPartListener {

    public void partActivated(IWorkbenchPart part) {
        ViLikePlugin.getDefault().activateViLike(part);
    }

    /**
     * The tests rely on this path: after :q, the closed editor no longer has a session.
     */
    public void partClosed(IWorkbenchPart part) {
        ViLikePlugin.getDefault().deactivateViLike(part);
    }

    public void partBroughtToTop(IWorkbenchPart part) {
    }

    public void partDeactivated(IWorkbenchPart part) {
    }

    public void partOpened(IWorkbenchPart part) {
    }
}
