// Stand-in for the in-app feedback library's FeedbackDialog (com.suredigit.inappfeedback).
// The feedback service is a server: the dialog takes a comment and, in debug mode, logs what it would send.
package com.suredigit.inappfeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The Send button does not send the comment anywhere, unlike the library, which delivers feedback
 * to its service. Here it only logs the comment, in debug mode alone, and shows the settings'
 * toast.
 */
public class FeedbackDialog {

    private final Activity activity;
    private final String key;
    private boolean debug;
    private FeedbackSettings settings;
    private AlertDialog dialog;

    public FeedbackDialog(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSettings(FeedbackSettings settings) {
        this.settings = settings;
    }

    public void show() {
        TextView text = new TextView(activity);
        text.setText(settings.getText());
        text.setGravity(settings.getGravity());
        final EditText comment = new EditText(activity);
        comment.setHint(settings.getYourComments());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(comment);

        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (debug) {
                            Log.d("FeedbackDialog", "feedback for " + key + ": " + comment.getText());
                        }
                        Toast.makeText(activity, settings.getToast(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
