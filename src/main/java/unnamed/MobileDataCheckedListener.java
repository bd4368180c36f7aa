package unnamed;

import android.widget.CompoundButton;

import com.bradavex.securesnaps.cache.UserMemoryCache;
import com.bradavex.securesnaps.fragments.MobileDataFragment;

/**
 * Listener postavljanja u cekirano stanje ogranicenja mobilnog interneta
 * Pokrece animaciju upozorenja i postavlja polje koje govori da su se promjenile postavke
 * Takodje ponistava u kešu oznaku da je upozorenje prikazano.
 */
public class MobileDataCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MobileDataFragment fragment;

    public MobileDataCheckedListener(MobileDataFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While wifi-only is checked, the warning switch is forced off and disabled. Unchecking turns
        // the switch back on and enables it.
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setChecked(!isChecked);
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setEnabled(!isChecked);
        // The fade-out animation plays when the box is checked, and the fade-in animation plays when
        // it is unchecked.
        MobileDataFragment.getWarningLayout(fragment).startAnimation(isChecked ? MobileDataFragment.getFadeOutAnimation(fragment) : MobileDataFragment.getFadeInAnimation(fragment));
        // This reads the switch after the update above. Settings count as changed when either
        // control differs from its initial state.
        fragment.setSettingChanged(MobileDataFragment.getInitialWifiOnly(fragment) != MobileDataFragment.getWifiOnlySwitch(fragment).isChecked() || MobileDataFragment.getInitialMobileDataWarning(fragment) != MobileDataFragment.getMobileDataWarningSwitch(fragment).isChecked());
        // Clearing this flag lets the mobile data warning be shown again.
        UserMemoryCache.getInstance().setMobileDataWarningPresented(false);
    }
}
