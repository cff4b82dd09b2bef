/*
 * Builds a vertical pair of pickers, a date picker with its calendar view hidden and a 24-hour
 * time picker, inside an AlertDialog. Every picker change and the OK button go through
 * selectedText, so the title and the written text always match. The dialog and both pickers are
 * instance fields that each call replaces, so updateTitle and selectedText read the pickers of the
 * dialog opened last.
 */
package com.huawei.onebox.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.huawei.onebox.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker for the link validity fields. It starts at the time already in the field
 * (or now), shows the choice in its title, and on OK writes it back as "yyyy-MM-dd HH:mm", the
 * pattern the link screens parse.
 */
public class DateTimePickerDialog {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private Activity activity;

    private DatePicker datePicker;

    private TimePicker timePicker;

    private AlertDialog dialog;

    public DateTimePickerDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the picker for the given field. type is 0, the date-and-time picker, for every caller.
     */
    public void dateTimePicKDialog(final EditText inputDate, int type) {
        // One formatter is shared by the parse below, the change listeners and the OK button, so
        // reading and writing the field use the same pattern.
        final SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        Calendar calendar = Calendar.getInstance();
        String current = inputDate.getText().toString().trim();
        if (current.length() > 0) {
            try {
                // A text that does not fit the pattern throws ParseException, and the calendar
                // keeps the current time from getInstance.
                calendar.setTime(format.parse(current));
            } catch (ParseException e) {
                // Not a date in the pattern: start from now.
            }
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY is 0 to 23, which matches the 24-hour view set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        // Calendar and DatePicker both count months from zero, so the month is passed on without
        // adjustment.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        updateTitle(format);
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                updateTitle(format);
            }
        });

        // The starting title is the raw field text, which is empty for an empty field; it is
        // replaced once the dialog exists.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(current)
                .setView(layout)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        inputDate.setText(selectedText(format));
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
        // Runs after show has assigned dialog, so the title changes from the raw text to the
        // formatted picker values.
        updateTitle(format);
    }

    private void updateTitle(SimpleDateFormat format) {
        // A listener can fire while no dialog has been assigned yet; the null check skips the
        // title in that case.
        if (dialog != null) {
            dialog.setTitle(selectedText(format));
        }
    }

    private String selectedText(SimpleDateFormat format) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0 and the pattern drops seconds and milliseconds, so only minutes
        // reach the text.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return format.format(calendar.getTime());
    }
}
