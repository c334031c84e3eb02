package jp.gr.java_conf.mitonan.vilike.vi;

/**
 * Viのモードを管理するインタフェースです。
 */
public interface ViModeManager {
    /** ノーマルモードへ遷移させます。 */
    void toNormalMode(Object canvas);

    /** インサートモードへ遷移させます。 */
    void toInsertMode(Object canvas);

    /** コマンドラインモードへ遷移させます。 */
    void toCommandLineMode(Object canvas);

    /** ビジュアルモードへ遷移させます。 */
    void toVisualMode(Object canvas);

    /** 現在のViのモードを返します。 */
    ViMode getCurrentViMode();

    /** 切り替えたエディタに現在のモードを再適用します。 */
    void reviseOnSwitchEditor(Object object);
}
