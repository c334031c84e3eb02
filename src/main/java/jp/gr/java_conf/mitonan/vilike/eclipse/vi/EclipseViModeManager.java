/*
 * Tracks the vi mode of one text editor and mirrors each switch in the workbench: it activates the
 * matching binding context, toggles the editor's smart-insert setting and reshapes the caret.
 * Normal and insert transitions need an SWT Canvas and are ignored otherwise, while command-line
 * and visual transitions change mode and context without touching the caret. The context
 * activation is static, so every instance shares it and any switch in any editor replaces the
 * context set by the last one. isChangeInsertMode records whether this manager turned smart insert
 * off, so entering insert mode restores it only in that case.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.vi;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;
import jp.gr.java_conf.mitonan.vilike.vi.ViMode;
import jp.gr.java_conf.mitonan.vilike.vi.ViModeManager;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension3;

public class EclipseViModeManager implements ViModeManager {
    /** 現在のViのモード */
    private ViMode viMode;
    
    private ITextEditor editor;
    
    /**
     * True only between changeSmartInsert switching SMART_INSERT to INSERT and revertSmartInsert
     * switching it back.
     */
    private boolean isChangeInsertMode = false;
        
    /**
     * The normal-mode id is also used by ViBindingUtil to choose which bindings to disable.
     */
    public static final String CONTEXT_ID_NORMAL =
        ViLikePlugin.PLUGIN_ID + ".mode.normal";
    public static final String CONTEXT_ID_INSERT =
        ViLikePlugin.PLUGIN_ID + ".mode.insert";
    public static final String CONTEXT_ID_COMMANDLINE =
        ViLikePlugin.PLUGIN_ID + ".mode.commandline";
    public static final String CONTEXT_ID_VISUAL = 
        ViLikePlugin.PLUGIN_ID + ".mode.visual";

    /**
     * Shared by all instances, so only one vi mode context is active at a time across editors.
     */
    private static IContextActivation contextActivation;
    
    /**
     * インスタンスの生成
     * @param editor 対象エディタ
     */
    public EclipseViModeManager(ITextEditor editor){
        this.editor = editor;
        // ノーマルモードをセットアップ
        this.toNormalMode(editor.getAdapter(Control.class));
        // Sets the normal mode and context again because toNormalMode does nothing when the adapter
        // is not a Canvas.
        this.viMode = ViMode.NORMAL;
        this.changeActivation(CONTEXT_ID_NORMAL);
    }

    /**
     * コマンドラインモードへ遷移させます。
     */
    public void toCommandLineMode(Object canvas) {
        // Command-line mode turns smart insert off like normal mode but leaves the caret as it is.
        this.viMode = ViMode.COMMANDLINE;
        changeSmartInsert();
        changeActivation(CONTEXT_ID_COMMANDLINE);
    }

    /**
     * Anything other than a Canvas is ignored, and the mode stays unchanged.
     */
    public void toInsertMode(Object canvas) {
        if(canvas instanceof Canvas){
            toInsertMode((Canvas)canvas);
        }
    }

    public void toNormalMode(Object canvas) {
        if(canvas instanceof Canvas){
            toNormalMode((Canvas)canvas);
        }
    }
    
    /**
     * Visual mode changes neither the smart-insert setting nor the caret.
     */
    public void toVisualMode(Object canvas){
        this.viMode = ViMode.VISUAL;
        changeActivation(CONTEXT_ID_VISUAL);
    }

    /**
     * 現在のViのモードを返します。
     * @return 現在のViのモード。
     */
    public ViMode getCurrentViMode() {
        return viMode;
    }
    
    /**
     * エディタの切り替えにより、選択エディタが再作成された場合に
     * 再作成されたエディタのキャレットを修正する。 
     * @param object 対象となるキャンバス
     */
    public void reviseOnSwitchEditor(Object object){
        // Re-applies the current mode to a recreated canvas so its caret and context match, and
        // does nothing for a non-Canvas.
        if(!(object instanceof Canvas)){
            return;
        }
        Canvas canvas = (Canvas)object;
        if(this.getCurrentViMode().isNormalMode()){
            this.toNormalMode(canvas);
        }else if(this.getCurrentViMode().isInsertMode()){
            this.toInsertMode(canvas);
        }else if(this.getCurrentViMode().isCommandLineMode()){
            this.toCommandLineMode(canvas);
        }else if(this.getCurrentViMode().isVisualMode()){
            this.toVisualMode(canvas);
        }
    }
    
    private void changeActivation(String contextId){
        IContextService contextService = ViLikePlugin.getDefault().getContextService();
        // Null only before the first switch, and the previous activation is dropped before the new
        // one is made.
        if(contextActivation != null){ 
            contextService.deactivateContext(contextActivation);
        }
        contextActivation = contextService.activateContext(contextId);
    }
    /**
     * InsertModeへの遷移
     * @param canvas　対象となるキャンバス
     */
    private void toInsertMode(Canvas canvas){
    	// Mode and context change first, then smart insert is restored, then the caret becomes a
    	// thin bar.
    	viMode = ViMode.INSERT;
        changeActivation(CONTEXT_ID_INSERT);
        revertSmartInsert();
    	toInsertModeCaret(canvas);
    }
    
    /**
     * NormalModeへの遷移
     * @param canvas　対象となるキャンバス
     */
    private void toNormalMode(Canvas canvas) {
        viMode = ViMode.NORMAL;
        changeActivation(CONTEXT_ID_NORMAL);
        changeSmartInsert();
        toNormalModeCaret(canvas);
    }
    
    private void revertSmartInsert(){
        if(editor instanceof ITextEditorExtension3){
            ITextEditorExtension3 editorExt3 = (ITextEditorExtension3)editor;
            // Smart insert is restored only if this manager turned it off, so an INSERT setting
            // chosen by the user is kept.
            if(isChangeInsertMode){
            	editorExt3.setInsertMode(ITextEditorExtension3.SMART_INSERT);
            	isChangeInsertMode = false;
            }
        }
    }
    
    private void changeSmartInsert(){
        if(editor instanceof ITextEditorExtension3){
            ITextEditorExtension3 editorExt3 = (ITextEditorExtension3)editor;
            // For example, an editor already in INSERT leaves the flag false, so a later revert
            // changes nothing.
            if(ITextEditorExtension3.SMART_INSERT.equals(editorExt3.getInsertMode())){
            	editorExt3.setInsertMode(ITextEditorExtension3.INSERT);
            	isChangeInsertMode = true;
            }
        }
    }
    
    public void toInsertModeCaret(Object object){
    	if(object instanceof Canvas){
    		toInsertModeCaret((Canvas)object);
    	}
    }
   
    public void toNormalModeCaret(Object object) {
    	if(object instanceof Canvas){
    		toNormalModeCaret((Canvas)object);
    	}
    }
    
    /**
     * insert modeのカーソルの形状に変更する
     * @param canvas 対象Canvas
     */
    private void toInsertModeCaret(Canvas canvas){
    	Caret caret = canvas.getCaret();
    	// One pixel wide at the current height gives a thin bar caret.
    	caret.setSize(1, caret.getSize().y);
    	// Clearing the image lets the size-based shape show.
    	caret.setImage(null);
    }
    
    /**
     * normal modeのカーソルの形状に変更する
     * @param canvas 対象Canvas
     */
    private void toNormalModeCaret(Canvas canvas){
    	Caret caret = canvas.getCaret();
    	// The GC only measures the font and is disposed right after to release its native
    	// resource.
    	GC gc = new GC(canvas);
    	// Width equals the font's average character width, so a 7-pixel average gives a
    	// 7-pixel-wide block over one character.
    	caret.setSize(gc.getFontMetrics().getAverageCharWidth(), caret.getSize().y);
    	gc.dispose();
    	caret.setImage(null);
    }

}
