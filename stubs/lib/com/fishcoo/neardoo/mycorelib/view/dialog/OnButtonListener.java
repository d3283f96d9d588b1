/**
 * Stand-in for the dialog button callback of the core library com.fishcoo.neardoo.mycorelib,
 * which no registry serves. Written from this app's callers.
 */
package com.fishcoo.neardoo.mycorelib.view.dialog;

public interface OnButtonListener {
    // 确定；输入框对话框传入输入的内容
    void onComfirmClick(Object obj);

    // 取消
    void onCanceClick();
}
