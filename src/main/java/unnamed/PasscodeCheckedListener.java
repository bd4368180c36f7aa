package unnamed;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.bradavex.securesnaps.activity.PasscodeUnlockActivity;
import com.bradavex.securesnaps.fragments.PasscodeFragment;

/**
 * Ovaj listener se postavlja na cekirano stanje promjene u postavkama passcode-a
 * Zahtijeva da se passcode ili postavi ili obrise
 *
 * U osnovi radi poziv funkcije onSetPasscode
 */
public class PasscodeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final PasscodeFragment fragment;

    public PasscodeCheckedListener(PasscodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Bundle b = new Bundle();
        // The button's state is read here, which matches isChecked inside this callback. Checked
        // sends request 7, and unchecked sends request 6.
        b.putInt("request", buttonView.isChecked() ? PasscodeUnlockActivity.REQUEST_SET : PasscodeUnlockActivity.REQUEST_RESET);

        PasscodeFragment.getPasscodeListener(fragment).onSetPasscode(b);
    }
}
