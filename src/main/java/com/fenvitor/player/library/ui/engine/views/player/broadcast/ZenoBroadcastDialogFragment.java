/*
 * Asks the user either to call the studio or to hang up, depending on whether the shared broadcast
 * manager reports an active call when the dialog is built.
 */
package com.fenvitor.player.library.ui.engine.views.player.broadcast;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;

/**
 * Calls the studio live, or hangs up the call.
 */
public class ZenoBroadcastDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ZenoBroadcastManager manager = ZenoBroadcastManager.getInstance();
        // inCall is read once at creation, so the message, the button label and the button's
        // action stay in step even if the call state changes while the dialog is open.
        boolean inCall = manager.isInCall();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(inCall ? R.string.an_zeno_in_call : R.string.an_zeno_call_studio)
                .setPositiveButton(inCall ? R.string.an_zeno_hang_up : R.string.an_zeno_call, (dialog, which) -> {
                    if (inCall) {
                        manager.endCall();
                    } else {
                        manager.startCall();
                    }
                })
                .setNegativeButton(R.string.an_cancel, null)
                .create();
    }
}
