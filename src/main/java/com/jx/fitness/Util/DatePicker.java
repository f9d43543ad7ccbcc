/*
 * Date dialog that edits a Calendar supplied through PickerBase and echoes it into the bound text
 * view as year/month/day. Init reads the Calendar and shows it. Picking a date writes into that
 * same Calendar object, so the caller sees the new date without any return value.
 */
package com.jx.fitness.Util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePicker extends PickerBase implements DatePickerDialog.OnDateSetListener {

    private Calendar date;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c;
        if(date == null) {
            c = Calendar.getInstance();
        } else {
            c = date;
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based and DatePickerDialog expects the same, so the month
        // passes through unchanged in both directions.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if(editText != null && date != null) {
            date.set(year, monthOfYear, dayOfMonth);
            SetTextDisplay();
        }
    }

    @Override
    public void Init() {
        date = (Calendar)data;
        if(date != null) {
            SetTextDisplay();
        }
    }

    private void SetTextDisplay() {
        // A Calendar at 0 milliseconds is treated as not set and leaves the text untouched.
        if(date.getTimeInMillis() != 0) {
            String formatted = format.format(date.getTime());
            editText.setText(formatted);
        }
    }
}
