/*
 * Base for picker dialogs that share a bound text view and an untyped data object. SetEditText
 * must run before Init, which each subclass uses to cast data.
 */
package com.jx.fitness.Util;

import android.app.DialogFragment;
import android.widget.TextView;

/**
 * 选择器基类，主要用于数据控件交互，其他具体功能交由子类
 */
public abstract  class PickerBase extends DialogFragment {
    TextView editText;
    Object data;

    public void SetEditText(TextView et, Object dateContainer) {
        editText = et;
        data = dateContainer;
    }

    public abstract void Init();
}
