/*
 * Attaches vi emulation to text editors in the Eclipse workbench, acting as both the bundle
 * activator and the early-startup hook. Construction stores the singleton and builds the
 * listeners, plus the command, command-line parser and sub-binding managers, from extension data.
 * earlyStartup then registers a preference listener on the UI thread and enables emulation when
 * the vi-like scheme is selected. Enabling adds a part listener to each window and activates its
 * active part. Activating a text editor hooks key and mouse listeners onto its StyledText, creates
 * a ViContext session, connects undo support and records the editor in partSet, the shared record
 * that deactivation walks to undo the same steps.
 */
package jp.gr.java_conf.mitonan.vilike;

import java.util.HashSet;
import java.util.Set;

import jp.gr.java_conf.mitonan.vilike.eclipse.ExtensionConfiguration;
import jp.gr.java_conf.mitonan.vilike.eclipse.listener.ViLikeMouseListener;
import jp.gr.java_conf.mitonan.vilike.eclipse.listener.ViLikePartListener;
import jp.gr.java_conf.mitonan.vilike.eclipse.listener.ViLikePreferenceChangeListener;
import jp.gr.java_conf.mitonan.vilike.eclipse.listener.ViLikeVerifyKeyListener;
import jp.gr.java_conf.mitonan.vilike.eclipse.util.PreferencesUtil;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseEditorSession;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.ViContext;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.command.EclipseViCommandManager;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.subbindings.SubBindingManager;
import jp.gr.java_conf.mitonan.vilike.vi.command.cmdline.CommandLineParseDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.BundleContext;

/**
 * vilikeプラグインのアクティベータクラスです。
 */
public class ViLikePlugin extends AbstractUIPlugin implements IStartup {
    /**
     * Used to resolve bundle images and as the prefix of the mode context ids in
     * EclipseViModeManager.
     */
    public static final String PLUGIN_ID = "jp.gr.java_conf.mitonan.vilike";

    /** VI-LIKEスキームのID */
    public static final String VILIKE_KEY_CONFIGURATION_ID = "jp.gr.java_conf.mitonan.vilike.scheme";

    /**
     * プラグインのインスタンス
     */
    private static ViLikePlugin plugin;
    
    /** Eclipse上のエディタ管理用インスタンス */
    private Set<IWorkbenchPart> partSet = new HashSet<IWorkbenchPart>();

    /**
     * One instance is added to every window's part service, and the same instance must be passed
     * to removePartListener so that disabling finds it.
     */
    private ViLikePartListener viLikePartListener;

    /**
     * One listener is shared by every hooked StyledText, so the removal in deactivation matches
     * the instance that activation added.
     */
    private ViLikeVerifyKeyListener verifyKeyListener;

    /**
     * Shared across editors for the same reason as the key listener.
     */
    private ViLikeMouseListener mouseListener;

    /**
     * Assigned before extension loading, so it is non-null after construction even when reading
     * the extensions fails.
     */
    private SubBindingManager subBindingManager;
    
    /**
     * Non-null after construction, although its parser list is unset if reading the parser
     * extensions failed.
     */
    private CommandLineParseDelegate cmdlineParseDelegate;

    /**
     * Holds the logic and command maps read from extensions, and is empty if loading them failed.
     */
    private EclipseViCommandManager viCommandManager;
    
    /**
     * 生成コンストラクタ
     */
    public ViLikePlugin() {
        // The singleton is set before init, so getDefault already returns this instance while init
        // runs.
        plugin = this;
        // Extension read errors inside init are printed to stderr rather than thrown, so
        // construction always completes.
        init();
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // Only delegates; hooking editors happens in earlyStartup.
        super.start(context);
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // After stop, getDefault returns null, so any later call chained on it fails.
        plugin = null;
        super.stop(context);
    }

    /**
     * このプラグインのインスタンスを返します。
     * 
     * @return ViLikePlugin プラグイン
     */
    public static ViLikePlugin getDefault() {
        return plugin;
    }

    /**
     * 指定されたパスの画像のイメージデスクリプタを返します。
     * 
     * @param path
     *            イメージデスクリプタのパス
     * @return ImageDescripter 画像記述子
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // Resolves the path relative to this bundle's own resources.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * ワークベンチを返します。
     * 
     * @return IWorkbench　ワークベンチ
     */
    public IWorkbench getWorkbench() {
        return PlatformUI.getWorkbench();
    }

    /**
     * コンテキストサービスを返します。
     * 
     * @return IContextService コンテキストサービス
     */
    public IContextService getContextService() {
        // Looked up through the workbench adapter on every call rather than cached.
        return getWorkbench().getAdapter(IContextService.class);
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // IStartup.earlyStartup runs off the UI thread, so the setup that touches the workbench is
        // queued onto the display thread.
        workbench.getDisplay().asyncExec(new Runnable() {

            public void run() {
                // The listener is added whether or not the scheme is active, so later preference
                // changes are seen either way.
                PreferencesUtil.addPreferenceChangeListener(new ViLikePreferenceChangeListener());
                // At startup, emulation is turned on only when the vi-like scheme is the current
                // choice.
                if (PreferencesUtil.isViLikeScheme()) {
                    enableViLike();
                }
            }
        });

    }

    /**
     * このプラグインを有効化します。
     */
    public void enableViLike() {
        // Paired with revertAccessibility in disableViLike.
        PreferencesUtil.changeAccessibility();
        IWorkbenchWindow[] workbenchWindows = getWorkbench().getWorkbenchWindows();
        for (IWorkbenchWindow window : workbenchWindows) {
            // The listener covers parts activated later, and the part already active in each
            // window is handled immediately below.
            window.getPartService().addPartListener(viLikePartListener);
            // 現在選択されているエディタをViLikeに変更
            activateViLike(window.getPartService().getActivePart());
        }
    }

    /**
     * このプラグインを無効化します。
     */
    public void disableViLike() {
        PreferencesUtil.revertAccessibility();
        IWorkbenchWindow[] workbenchWindows = getWorkbench().getWorkbenchWindows();
        for (IWorkbenchWindow window : workbenchWindows) {
            // deactivateViLike() empties partSet on the first window, so the passes for later
            // windows find nothing left to release.
            window.getPartService().removePartListener(viLikePartListener);
            // 管理しているすべてのエディタをViLikeから解除
            deactivateViLike();
        }
    }

    /**
     * 指定されたパートをVi-likeエミュレータを有効化します。
     * @param part ワークベンチパート
     */
    public void activateViLike(IWorkbenchPart part) {
        // A window with no active part yields null here.
        if (part == null) {
            return;
        }
        // Only ITextEditor parts get emulation, and every other part, multi-page and form editors
        // included, is left untouched.
        if (part instanceof ITextEditor) {
            activateViLike((ITextEditor) part);
        } else if (part instanceof MultiPageEditorPart) {
            if (part instanceof FormEditor) {
                return;
            }
        }
    }

    /**
     * 指定されたテキストエディタをVi-likeエミュレータを有効化します。
     * @param textEditor 選択されたテキストエディタ
     */
    private void activateViLike(ITextEditor textEditor) {
        ViContext viContext = ViContext.getInstance();
        // The editor's toString is the session key in ViContext, and deactivation uses the same
        // expression, so the two must stay in step.
        String editorId = textEditor.toString();

        // The partSet guard stops listeners and undo connections from being added twice when an
        // editor is reactivated; only setCurrentEditor runs on each activation.
        if (!partSet.contains(textEditor)) {
            // Assumes the editor's Control adapter is a StyledText, otherwise the cast throws.
            StyledText styledText = (StyledText) textEditor.getAdapter(Control.class);
            // リスナー登録
            styledText.addVerifyKeyListener(verifyKeyListener);
            styledText.addMouseListener(mouseListener);
            // A session already stored under this key is kept rather than replaced.
            if (!viContext.hasEditor(editorId)) {
                viContext.putEditorSession(editorId, new EclipseEditorSession(textEditor));
            }
            // アンドゥの使用準備
            IDocument document = textEditor.getDocumentProvider().getDocument(
                    textEditor.getEditorInput());
            // Paired with the disconnect in deactivateViLike(ITextEditor).
            DocumentUndoManagerRegistry.connect(document);
            // Recorded only after all hooks succeed, so partSet lists only fully set-up editors.
            partSet.add(textEditor);
        }
        // Runs on every activation, so switching to an already-hooked editor still makes it
        // ViContext's current editor.
        viContext.setCurrentEditor(editorId, getStyledText(textEditor));
    }

    /**
     * すべてのパートに対してVi-likeエミュレータを解除します。
     */
    public void deactivateViLike() {
        // Copied to an array because each deactivation removes from partSet, and iterating the set
        // directly while removing would throw ConcurrentModificationException.
        IWorkbenchPart[] parts = partSet.toArray(new IWorkbenchPart[partSet.size()]);
        for (int i = 0; i < parts.length; i++) {
            deactivateViLike(parts[i]);
        }
    }

    /**
     * 指定されたパートに対してVi-likeエミュレータを解除します。
     * @param part ワークベンチパート
     */
    public void deactivateViLike(IWorkbenchPart part) {
        if (part == null) {
            return;
        }
        // Only text editors are released, and any other part returns with no effect.
        if (part instanceof ITextEditor) {
            deactivateViLike((ITextEditor) part);
        } else {
            if (part instanceof FormEditor) {
                return;
            }
        }

    }
    /**
     * 指定されたテキストエディタをVi-likeエミュレータを解除します。
     * @param textEditor 選択されたテキストエディタ
     */
    private void deactivateViLike(ITextEditor textEditor) {
        // Editors never activated are skipped, so listener removal and the undo disconnect run at
        // most once for each activation.
        if (!partSet.contains(textEditor)) {
            return;
        }
        // リスナーを削除
        StyledText styledText = (StyledText) textEditor.getAdapter(Control.class);
        styledText.removeVerifyKeyListener(verifyKeyListener);
        styledText.removeMouseListener(mouseListener);
        // Drops the session under the same toString key that activation used.
        ViContext.getInstance().removeEditorSession(textEditor.toString());
        // アンドゥの後片付け
        IDocument document = textEditor.getDocumentProvider()
                .getDocument(textEditor.getEditorInput());
        DocumentUndoManagerRegistry.disconnect(document);
        
        // Removed last, so a later activation hooks the editor again from scratch.
        partSet.remove(textEditor);
    }
    
    /**
     * Uses the same Control-to-StyledText cast as activation.
     */
    private StyledText getStyledText(ITextEditor editor) {
        return (StyledText) editor.getAdapter(Control.class);
    }

    /**
     * Eclipse用のViコマンドを管理するクラスを返します。
     * @return Eclipse用ViコマンドManager
     */
    public EclipseViCommandManager getCommandManager() {
        return viCommandManager;
    }
    
    /**
     * CommandLineModeのコマンドとしてパースするクラスを返します。
     * @return CommandLineModeのコマンドとしてパースするクラス
     */
    public CommandLineParseDelegate getCommandLineParseDelegate(){
        return cmdlineParseDelegate;
    }
    
    /**
     * サブバインディングを管理するマネージャを返します。
     * @return サブバインディングのマネージャ
     */
    public SubBindingManager getSubBindingManager() {
        return subBindingManager;
    }
    
    /**
     * このクラスのフィールドを初期化します。
     */
    private void init() {
        // Each listener is created once here and shared by every window and editor.
        viLikePartListener = new ViLikePartListener();
        verifyKeyListener = new ViLikeVerifyKeyListener();
        mouseListener = new ViLikeMouseListener();
        // Each manager is created before its extensions are read, so a failed read leaves it empty
        // but non-null.
        createEclipseViCommandManager();
        createCommandLineParseDelegate();
        createSubBindingManager();
    }

    /**
     * Eclipse用ViコマンドManagerクラスを生成し
     * 実行可能なベースロジックのExtensionのデータを登録します。
     */
    private void createEclipseViCommandManager(){
        viCommandManager = new EclipseViCommandManager();
        try{
            ExtensionConfiguration.CommandConfigurationHolder configurationHolder = 
                ExtensionConfiguration.loadExtensionOfCommandLogic();
            // Logic classes are registered before the command map that refers to them.
            viCommandManager.putLogicMap(configurationHolder.getLogicClassMap());
            viCommandManager.putCommandMap(configurationHolder.getCommandMap());
        }catch(CoreException ex){
            System.err.println("Error occured at reading extension of command.");
            ex.printStackTrace(System.err);
        }
    }
    
    /**
     * CommandLineModeにてコマンドをパースするクラスを生成し、
     * エクステンションから読み込んだパーサを登録します。
     */
    private void createCommandLineParseDelegate(){
        this.cmdlineParseDelegate = new CommandLineParseDelegate();
        try{
            ExtensionConfiguration.ParserConfigurationHolder configurationHolder = 
                ExtensionConfiguration.loadExtensionOfCmdlineParser();
            this.cmdlineParseDelegate.setParserList(configurationHolder.getParserList());
        }catch(CoreException ex){
            System.err.println("Error occured at reading extension of comdline_parser.");
            ex.printStackTrace(System.err);
        }
    }
    
    /**
     * Builds the sub-binding manager and registers the handler list read from the sub-binding
     * extensions.
     */
    private void createSubBindingManager(){
        this.subBindingManager = new SubBindingManager();
        try{
            ExtensionConfiguration.HandlerConfigurationHolder configurationHolder = 
                ExtensionConfiguration.loadExtensionOfSubBindings();
            this.subBindingManager.putHandler(configurationHolder.getHandlerList());
        }catch(CoreException ex){
            System.err.println("Error occured at reading extension of subbinding.");
            ex.printStackTrace(System.err);
        }
    }
}
