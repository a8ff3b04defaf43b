/*
 * Holds one shared WebApiListCommon, built once in the static initializer with its preference and
 * listener fields set to null.
 */
package jp.co.cymera.wnnlab.controlpanel;

/**
 * WebApiListインターフェース向けのデフォルト実装の保持クラス.
 *
 */
public abstract class WebApiListDefaults {

    /**
     * デフォルト実装.
     */
    public static final WebApiListCommon DEFAULT;

    static {
        WebApiListCommon common = new WebApiListCommon();
        common.preference = null;
        common.listener = null;
        DEFAULT = common;
    }

}
