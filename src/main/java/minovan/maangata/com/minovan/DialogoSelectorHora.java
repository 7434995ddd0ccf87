/*
 * Builds the platform time picker preset to the hour and minute of the "fecha" argument, or of now
 * when no arguments were set. The chosen time goes to the listener from setOnTimeSetListener,
 * which must be set before the dialog is created.
 */
package minovan.maangata.com.minovan;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

public class DialogoSelectorHora extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener listener;
    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            c.setTimeInMillis(args.getLong("fecha"));
        }
        // HOUR_OF_DAY gives 0 to 23, so 9 PM arrives as 21 whatever the display format.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog;

        // Whether the picker uses 12 or 24 hours follows the device setting.
        timePickerDialog = new TimePickerDialog(getActivity(), listener, hour, minute,DateFormat.is24HourFormat(getActivity())); //dialogo nativo
        return timePickerDialog;
    }
}
