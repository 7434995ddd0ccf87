/*
 * Builds the platform date picker preset to the instant in the "fecha" argument, or to now when no
 * arguments were set, and reports the chosen date to the listener registered through
 * setOnDateSetListener.
 */
package minovan.maangata.com.minovan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DialogoSelectorFecha extends DialogFragment {

    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Must be called before the dialog is created, because the listener is handed to the picker
     * only once, in onCreateDialog.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            c.setTimeInMillis(args.getLong("fecha"));
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so it is
        // passed unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(getActivity(),listener, year, month, day); //dialogo nativo
        return datePickerDialog;
    }
}
