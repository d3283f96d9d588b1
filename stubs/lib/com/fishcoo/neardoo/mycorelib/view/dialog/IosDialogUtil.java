/**
 * Stand-in for the dialog factory of the core library com.fishcoo.neardoo.mycorelib, which no
 * registry serves. Written from this app's callers.
 */
package com.fishcoo.neardoo.mycorelib.view.dialog;

public class IosDialogUtil {

    /**
     * 标题、内容、取消和确定按钮的对话框
     */
    public static IosNormalDialog getNormalDialog(String title, String content, OnButtonListener l) {
        IosNormalDialog dialog = new IosNormalDialog();
        dialog.title = title;
        dialog.content = content;
        dialog.listener = l;
        return dialog;
    }

    /**
     * 带输入框的对话框，输入框显示当前值、提示文字，最多maxLength个字
     */
    public static IosInputDialog getInputDialog(String title, String currentValue, int maxLength,
                                                String hint, OnButtonListener l) {
        IosInputDialog dialog = new IosInputDialog();
        dialog.title = title;
        dialog.currentValue = currentValue;
        dialog.maxLength = maxLength;
        dialog.hint = hint;
        dialog.listener = l;
        return dialog;
    }
}
