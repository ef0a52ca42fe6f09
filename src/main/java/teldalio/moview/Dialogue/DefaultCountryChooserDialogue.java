package teldalio.moview.Dialogue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import teldalio.moview.MoviewApplication;

/**
 * Lists the countries in the database. The pick goes to the host activity, which must implement
 * OnCompleteListener; the country the host was started with (its "country" extra) is handed as "".
 */
public class DefaultCountryChooserDialogue extends DialogFragment {

    public interface OnCompleteListener {
        void onComplete(String country);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] countries = ((MoviewApplication) getActivity().getApplication()).getDatabaseInstance().getAllCountries();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Default country")
                .setItems(countries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String current = getActivity().getIntent().getStringExtra("country");
                        if (countries[which].equals(current)) {
                            ((OnCompleteListener) getActivity()).onComplete("");
                        } else {
                            // The pick is now the country set, so choosing it again is no change.
                            getActivity().getIntent().putExtra("country", countries[which]);
                            ((OnCompleteListener) getActivity()).onComplete(countries[which]);
                        }
                    }
                })
                .create();
    }
}
