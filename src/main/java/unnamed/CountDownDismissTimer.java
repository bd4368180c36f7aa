/*
 * Closes a CountDownTimerAlert's dialog once the given time has passed. Ticks are ignored, so only
 * the finishing callback acts.
 */
package unnamed;

import android.os.CountDownTimer;

import com.bradavex.securesnaps.alerts.CountDownTimerAlert;

public class CountDownDismissTimer extends CountDownTimer {
    final CountDownTimerAlert alert;

    public CountDownDismissTimer(CountDownTimerAlert alert, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.alert = alert;
    }

    @Override
    public void onTick(long millisUntilFinished) {}

    @Override
    public void onFinish() {
        this.alert.getAlertDialog().dismiss();
    }
}
