/*
 * Dialog menu built from a map of labels to actions: the labels become the items, and tapping one
 * runs that label's Update callback. InitMenu must be called before the dialog is created,
 * otherwise no dialog is returned.
 */
package com.jx.fitness.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

/**
 * 弹窗选择菜单
 */
public class PopupMenu extends DialogFragment {
    private Map<String, ViewUpdateInterface> actions;

    public void InitMenu(Map<String, ViewUpdateInterface> actions) {
        this.actions = actions;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(actions == null) {
            return null;
        } else {
            Set<String> items = actions.keySet();
            //copy
            final String[] menu = new String[items.size()];
            int index = 0;
            for (String s : items) {
                menu[index++] = s;
            }
            builder.setItems(menu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ViewUpdateInterface action = actions.get(menu[which]);
                    action.Update();
                }
            });
            return builder.create();
        }
    }
}
