/*
 * Dialog that lists fixed string options, writes the tapped one into the bound text view and
 * remembers its index. InitListPicker must supply the title and options before the dialog is
 * created. Init shows any starting text passed as the String data.
 */
package com.jx.fitness.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ListPicker extends PickerBase {
    /**
     * Index of the last tapped option. It stays 0 until a tap, even when Init shows other text.
     */
    int choose = 0;
    String[] pickerList;
    String title;
    String content;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (pickerList.length == 0) {
            // With no options, no dialog is built and null is returned.
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setItems(pickerList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText(pickerList[which]);
                        choose = which;
                    }
                });
        return builder.create();
    }

    public int CurrentChoose() {
        return choose;
    }


    @Override
    public void Init() {
        content = (String)data;
        if (content != null) {
            editText.setText(content);
        }
    }

    public void InitListPicker(String title, String[] list) {
        this.title = title;
        this.pickerList = list;
    }
}
