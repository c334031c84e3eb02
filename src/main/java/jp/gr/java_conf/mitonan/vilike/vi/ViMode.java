/*
 * The four vi modes the plug-in switches between. Each predicate is an identity test, so exactly
 * one of them holds for any value.
 */
package jp.gr.java_conf.mitonan.vilike.vi;

/**
 * Viのモードです。
 */
public enum ViMode {
    NORMAL, INSERT, COMMANDLINE, VISUAL;

    /** ノーマルモードか否かを返します。 */
    public boolean isNormalMode() {
        return this == NORMAL;
    }

    /** インサートモードか否かを返します。 */
    public boolean isInsertMode() {
        return this == INSERT;
    }

    /** コマンドラインモードか否かを返します。 */
    public boolean isCommandLineMode() {
        return this == COMMANDLINE;
    }

    /** ビジュアルモードか否かを返します。 */
    public boolean isVisualMode() {
        return this == VISUAL;
    }
}
