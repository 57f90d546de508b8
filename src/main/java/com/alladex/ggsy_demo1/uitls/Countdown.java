/*
 * A CountDownTimer that writes the whole seconds left onto a button each tick, then restores the
 * label text and re-enables the button when time runs out.
 */
package com.alladex.ggsy_demo1.uitls;

import android.os.CountDownTimer;
import android.widget.Button;

public class Countdown extends CountDownTimer {
    private Button btn;

    public Countdown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Use this constructor; both callbacks write to btn, which the two-argument form leaves unset.
     */
    public Countdown(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }

    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,999 ms left shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }
}
