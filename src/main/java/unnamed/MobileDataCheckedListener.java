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
        // While the checkbox is checked, the switch is forced off and disabled. Unchecking turns
        // the switch back on and enables it.
        MobileDataFragment.getMobileDataSwitch(fragment).setChecked(!isChecked);
        MobileDataFragment.getMobileDataSwitch(fragment).setEnabled(!isChecked);
        // The enable animation plays when the box is checked, and the disable animation plays when
        // it is unchecked.
        MobileDataFragment.getWarningLayout(fragment).startAnimation(isChecked ? MobileDataFragment.getEnableAnimation(fragment) : MobileDataFragment.getDisableAnimation(fragment));
        // This reads the switch after the update above. Settings count as changed when either
        // control differs from its initial state.
        fragment.setSettingChanged(MobileDataFragment.getInitialMobileDataEnabled(fragment) != MobileDataFragment.getMobileDataCheckBox(fragment).isChecked() || MobileDataFragment.getInitialSwitchState(fragment) != MobileDataFragment.getMobileDataSwitch(fragment).isChecked());
        // Clearing this flag lets the mobile data warning be shown again.
        UserMemoryCache.getInstance().setMobileDataWarningPresented(false);
    }
}
