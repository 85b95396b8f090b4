/*
 * Gets the player's choice in the exit dialog: confirm or cancel.
 */
package com.solnevio.rhsdk.interfaces;

/**
 * GameExitDialog的确定/取消回调。
 */
public interface GameExitDialogListener {
    void onSure();

    void onCancel();
}
