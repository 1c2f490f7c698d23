/*
 * Countdown for a verification-code button. While running it disables the button and shows the
 * seconds left; on completion it restores the button and sets the flag that IsFinish reports.
 */
package com.calbedor.userinfo;

import android.os.CountDownTimer;
import android.widget.Button;

import com.calbedor.mobile.R;

public class Counter extends CountDownTimer {

    private Button btn = null;
    private boolean finish = false;

    public Counter(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.finish = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the remaining time, so 59,999 ms left shows as 59.
        btn.setText("重新发送" + (millisUntilFinished / 1000));
        btn.setEnabled(false);
        btn.setBackgroundResource(R.drawable.bg_geocode_count);
    }

    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setEnabled(true);
        btn.setBackgroundResource(R.drawable.bg_geocode);
        finish = true;
    }

    public boolean IsFinish() {
        return finish;
    }

}
