/*
 * Shows a two-button alert dialog on the UI thread, posted there by GameBase.showDialog, with one
 * StoreLinkClickListener serving both buttons and reading link back from this task.
 */
package com.velnenex.monstertruck;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AlertDialogTask implements Runnable {
    final GameBase activity;
    final String link;
    final String message;
    final String negativeText;
    final String positiveText;

    /**
     * Parameter order differs from GameBase.showDialog, which passes link last and message first;
     * the fields keep their meaning either way.
     */
    AlertDialogTask(GameBase activity, String link1, String message1, String positiveText2, String negativeText2) {
        this.activity = activity;
        this.link = link1;
        this.message = message1;
        this.positiveText = positiveText2;
        this.negativeText = negativeText2;
    }

    public void run() {
        DialogInterface.OnClickListener dialogClickListener = new StoreLinkClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.message).setPositiveButton(this.positiveText, dialogClickListener).
                setNegativeButton(this.negativeText, dialogClickListener).show();
    }
}
