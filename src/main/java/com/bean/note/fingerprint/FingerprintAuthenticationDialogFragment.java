/*
 * A dialog that reports success or failure to the callback, which must be set before either can
 * fire. The password button compares the input with the password_num preference. While the dialog
 * is resumed, it also scans for a fingerprint and cancels that scan in onPause. Both paths end in
 * authorized(), which dismisses the dialog before calling success.
 */
package com.bean.note.fingerprint;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bean.note.R;

/**
 * The lock: asks for a fingerprint (where the device has one enrolled) or the password set in the settings.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    public interface SecretAuthorize {
        void success();

        void fail();
    }

    private SecretAuthorize mCallback;
    private CancellationSignal mCancellationSignal;

    public void setCallback(SecretAuthorize callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches cannot close the lock without a result.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("잠금 해제");
        View view = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        EditText password = view.findViewById(R.id.password_input);
        view.findViewById(R.id.password_confirm).setOnClickListener(v -> {
            String saved = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("password_num", null);
            // With no stored password, saved is null and equals is false, so the password path
            // always fails.
            if (password.getText().toString().equals(saved)) {
                authorized();
            } else {
                mCallback.fail();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
        if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            mCancellationSignal = new CancellationSignal();
            // A null CryptoObject means the scan only checks that an enrolled finger matches; no
            // key is tied to it.
            manager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    authorized();
                }

                @Override
                public void onAuthenticationFailed() {
                    mCallback.fail();
                }
            }, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops the sensor while the dialog is hidden; onResume starts a fresh
        // scan.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void authorized() {
        // The dialog is already closing when success() runs.
        dismiss();
        mCallback.success();
    }
}
