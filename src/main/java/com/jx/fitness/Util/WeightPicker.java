/*
 * Weight dialog with two number wheels: the whole part from 0 to 300 and one decimal digit from 0
 * to 9, preset from the last weight passed as a Double. Init splits that value into the two wheel
 * positions, and OK writes them back to the bound text view joined by a dot.
 */
package com.jx.fitness.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.jx.fitness.R;

public class WeightPicker extends PickerBase {
    int lastInt;
    int lastFloat;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inf = getActivity().getLayoutInflater().inflate(R.layout.double_picker_layout, null);
        final NumberPicker intPicker = (NumberPicker)inf.findViewById(R.id.integer_pick);
        final NumberPicker floatPicker = (NumberPicker)inf.findViewById(R.id.float_pick);

        intPicker.setMaxValue(300);
        floatPicker.setMaxValue(9);
        intPicker.setValue(lastInt);
        floatPicker.setValue(lastFloat);

        builder.setView(inf)
                .setTitle(R.string.weight_picker_title)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits any number typed into a wheel, so getValue
                        // returns it.
                        intPicker.clearFocus();
                        floatPicker.clearFocus();
                        // Wheels at 65 and 5 give "65.5".
                        editText.setText(intPicker.getValue() + "." + floatPicker.getValue());
                    }
                }).setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    @Override
    public void Init() {
        double last = (Double)data;
        String lastString = String.valueOf(last);
        editText.setText(lastString);
        lastInt = (int)last;
        String[] weightSplits = lastString.split("\\.");
        if(weightSplits.length > 1) {
            // Only the first decimal digit is kept: 65.25 gives wheels 65 and 2, and 70.0 gives 70
            // and 0.
            lastFloat = Integer.valueOf(weightSplits[1].substring(0, 1));
        }
    }
}
