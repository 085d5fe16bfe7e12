package com.taptap.compat.third_part.wechat.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The data binding of account_dialog_web_wechat, which binds no views of its own. */
public class AccountDialogWebWechatBindingImpl extends ViewDataBinding {
    public AccountDialogWebWechatBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
