/*
 * Extends Android's CountDownTimer to remember the latest remaining time and to pass tick and
 * finish events to optional listeners, so callers can react without subclassing.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.os.CountDownTimer;

public class MyCountDownTimer extends CountDownTimer {

    /**
     * Stays 0 until the first tick and keeps the last tick's value after onFinish, because
     * onFinish does not reset it.
     */
    private long _currentMilisTimer = 0;
    CountDownTimerCallBackTick _callBackTick = null;
    CountDownTimerCallBackFinish _callBackFinish = null;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }


    public interface CountDownTimerCallBackTick {
        void onTick(long mili);
    }

    public interface CountDownTimerCallBackFinish {
        void onFinish();
    }


    public void setCallBackTick(CountDownTimerCallBackTick callBackTick) {
        _callBackTick = callBackTick;
    }


    public void setCallBackFinish(CountDownTimerCallBackFinish callBackFinish) {
        _callBackFinish = callBackFinish;
    }


    public long getCurrentMilisTimer() {
        return _currentMilisTimer;
    }


    //CALLBACK-TIMER
    @Override
    public void onFinish() {
        if (_callBackFinish != null) {
            _callBackFinish.onFinish();
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Stored before the listener runs, so a listener that calls getCurrentMilisTimer sees the
        // value it was passed.
        _currentMilisTimer = millisUntilFinished;
        if (_callBackTick != null) {
            _callBackTick.onTick(millisUntilFinished);
        }
    }
    //CALLBACK-TIMER
}
