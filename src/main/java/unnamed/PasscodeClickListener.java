package unnamed;

import android.os.Bundle;
import android.view.View;

import com.bradavex.securesnaps.activity.PasscodeUnlockActivity;
import com.bradavex.securesnaps.fragments.PasscodeFragment;

/**
 * Ovaj listener proziva Listener za promjenom passcode-a
 * interpretira klik kao zahtjev za promjenom passcode-a
 */
public class PasscodeClickListener implements View.OnClickListener {
    final PasscodeFragment fragment;

    public PasscodeClickListener(PasscodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // Request 8 goes through the same onSetPasscode entry point that the checked listener uses
        // for 6 and 7.
        args.putInt("request", PasscodeUnlockActivity.REQUEST_CHANGE);

        PasscodeFragment.getPasscodeListener(fragment).onSetPasscode(args);
    }
}
