/*
 * Collects the vi-like scheme's multi-stroke key bindings in the normal-mode context, and removes
 * or restores them through the workbench binding service. initial gathers the list and keeps the
 * service only when it is the internal BindingService. The remove and restore methods both run
 * initial lazily and do nothing when that service is absent. All state is static, so collection
 * happens once per loaded class and is shared by every caller.
 */
package jp.gr.java_conf.mitonan.vilike.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.mitonan.vilike.ViLikePlugin;
import jp.gr.java_conf.mitonan.vilike.eclipse.vi.EclipseViModeManager;

import org.eclipse.e4.ui.bindings.EBindingService;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MBindingTable;
import org.eclipse.e4.ui.model.application.commands.MKeyBinding;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;

/**
 * Viに関するキーバインドを操作するクラスです。
 */
public class ViBindingUtil {

    /** Eclipseのキーバインド管理用サービス */
    private static BindingService bindingService;
    
    /** 無効化対象のキーバインド */
    private static List<Binding> disableBindingList = new ArrayList<Binding>();
    
    /** 初期化済フラグ */
    private static boolean initialed = false;
    
    /**
     * 無効化対象となるEclipseのキーバインドを収集し、
     * 本クラスを初期化します。
     */
    public static void initial(){
        // Needs the plugin running, because getDefault returns null after stop.
        IBindingService bs = 
            ViLikePlugin.getDefault().getWorkbench().getService(IBindingService.class);
        // getBindings spans every scheme and context, so the filter picks out the vi-like
        // normal-mode multi-stroke entries.
        for(Binding binding : bs.getBindings()){
            if(isDisableOnMultiKeyBinding(binding)){
                disableBindingList.add(binding);
            }
        }
        // removeBinding and addBinding come from the internal implementation, so any other service
        // type leaves bindingService null and turns remove and restore into no-ops.
        if(bs instanceof BindingService){
            bindingService = (BindingService)bs;
        }
        // Set after collecting, so remove and restore trigger collection only on their first use.
        initialed = true;
    }
    
    /**
     * 無効化対象のマルチキーバインドをすべて削除します。
     */
    public static void removeBindingOfMultiKey(){
        if(!initialed){ initial(); }
        if(bindingService != null){
            // Each collected binding is removed from the live binding set.
            for(Binding b : disableBindingList){ 
                bindingService.removeBinding(b); 
            }
        }
    }
    /**
     * 解除したバインドをすべて復活させます。
     */
    public static void restoreBindingOfMultiKey(){
        if(!initialed){ initial(); }
        if(bindingService != null){
            for(Binding b : disableBindingList){ 
                bindingService.addBinding(b); 
            }
            // removeBinding marks a system binding's model as deleted and addBinding leaves that
            // mark, so it is taken off here.
            MApplication application = ViLikePlugin.getDefault().getWorkbench().getService(MApplication.class);
            // Walks every model binding table and matches each key binding to a collected Binding
            // through its transient data entry.
            for(MBindingTable table : application.getBindingTables()){
                for(MKeyBinding keyBinding : table.getBindings()){
                    if(disableBindingList.contains(keyBinding.getTransientData().get(EBindingService.MODEL_TO_BINDING_KEY))){
                        keyBinding.getTags().remove(EBindingService.DELETED_BINDING_TAG);
                    }
                }
            }
        }
    }

    /**
     * 無効化対象のバインドか否かを判定する
     * @param binding バインドオブジェクト
     * @return true：無効化対象バインド
     */
    private static boolean isDisableOnMultiKeyBinding(Binding binding){
        // VILIKEスキーム以外は対象外
        if (!ViLikePlugin.VILIKE_KEY_CONFIGURATION_ID.equals(binding.getSchemeId())){
            // Scheme is checked first, so bindings of other schemes are never considered.
            return false;
        }
        // NORMALモードコンテキスト以外は対象外
        if (!EclipseViModeManager.CONTEXT_ID_NORMAL.equals(binding.getContextId())){
            return false;
        }
        // マルチキー押下以外は対象外
        TriggerSequence ts = binding.getTriggerSequence();
        // A sequence of two keystrokes has 2 triggers and is disabled, while a single keystroke
        // has 1 and is kept.
        if (1 < ts.getTriggers().length){
            return true;
        }
        return false;
    }
}
