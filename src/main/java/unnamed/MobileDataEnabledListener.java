package unnamed;

import android.widget.CompoundButton;

import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.MobileDataFragment;

/**
 * listener za cekiranje prekidaca za iskakanje upozorenja za koristenje mobilnog interneta.
 * Postavlja polje koje govori da se settinzi promijenili i u memorijskom kešu ponistava
 * oznaku da je upozorenje prikazano
 */

public class MobileDataEnabledListener implements CompoundButton.OnCheckedChangeListener {
    final MobileDataFragment fragment;

    public MobileDataEnabledListener(MobileDataFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is re-enabled on every change, whatever the new value is.
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setEnabled(true);
        // This uses the same test as the checkbox listener: settings are changed if either control
        // differs from its initial state.
        fragment.setSettingChanged(MobileDataFragment.getInitialWifiOnly(fragment) != MobileDataFragment.getWifiOnlySwitch(fragment).isChecked() || MobileDataFragment.getInitialMobileDataWarning(fragment) != MobileDataFragment.getMobileDataWarningSwitch(fragment).isChecked());
        // Clearing this flag lets the warning be shown again.
        UserMemoryCache.getInstance().setMobileDataWarningPresented(false);
    }
}
