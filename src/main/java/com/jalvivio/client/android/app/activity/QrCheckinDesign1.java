package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.common.TitleScreenActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Shows a check-in code ("checkincode") with the time it stays valid ("auto_interval", ms) counting down. While it
 * runs, the home grid's check-in tile reopens this screen (found by the store's "GroupCode") instead of asking for a
 * new code.
 */
public class QrCheckinDesign1 extends TitleScreenActivity {
    public static boolean isCheckInTimerRunning;
    public static boolean isCropCheckInTimerRunning;
    public static HashMap<String, TimerUIInfo> stringTimerHashMap = new HashMap<>();

    private String checkincode;
    private long endTime;

    /** The screen that shows a running check-in timer. */
    public static class TimerUIInfo {
        private final Activity activity;

        public TimerUIInfo(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkincode = getIntent().getStringExtra("checkincode");
        final String groupCode = getIntent().getStringExtra("GroupCode");
        endTime = SystemClock.elapsedRealtime() + getIntent().getLongExtra("auto_interval", 0);
        addText(R.id.checkInCodeTextView, checkincode);
        final TextView validityTextView = addText(R.id.checkInValidityTextView, "");
        final TimerUIInfo timerUIInfo = new TimerUIInfo(this);
        stringTimerHashMap.put(groupCode, timerUIInfo);
        isCheckInTimerRunning = true;
        new CountDownTimer(getAutoInterval(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                validityTextView.setText(getString(R.string.check_in_valid_for_text,
                        String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)));
            }

            @Override
            public void onFinish() {
                validityTextView.setText(R.string.check_in_expired_text);
                if (stringTimerHashMap.get(groupCode) == timerUIInfo) {
                    stringTimerHashMap.remove(groupCode);
                    isCheckInTimerRunning = false;
                }
            }
        }.start();
    }

    public String getCheckincode() {
        return checkincode;
    }

    /** The time the code stays valid from now, in ms. */
    public long getAutoInterval() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }
}
