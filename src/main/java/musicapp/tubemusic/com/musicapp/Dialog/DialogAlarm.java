/*
 * Provides a sleep-timer dialog that starts, restarts or stops the countdown kept by
 * MediaPlayerService, which must be supplied through setMediaPlayerService before the dialog is
 * created. When built, it reads whether the service already has a timer and shows either the
 * remaining minutes or a 30 minute default. The switch turns the timer on or off, while the four
 * presets and the seek bar pick a length in minutes. Each change to that length restarts the
 * service timer when it is running. Every start also installs a tick callback that rewrites the
 * shown minutes, and onDetach removes it.
 */
package musicapp.tubemusic.com.musicapp.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IdRes;

import musicapp.tubemusic.com.musicapp.MediaPlayerService;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.Utils.MyCountDownTimer;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class DialogAlarm extends DialogFragment implements SeekBar.OnSeekBarChangeListener
        , RadioGroup.OnCheckedChangeListener{
    private Switch _swichTimer = null;
    private TextView _textViewCountDownTimer;
    private RadioGroup _radioGroupTimer;
    private RadioButton _radioBtnTimer1;
    private RadioButton _radioBtnTimer2;
    private RadioButton _radioBtnTimer3;
    private RadioButton _radioBtnTimer4;
    private SeekBar _seekBarTimer;

    /**
     * Minutes to count down. The presets, the seek bar on release and every timer tick write it,
     * and it is read whenever the timer is started.
     */
    private int _countDownTime = 0;
    /**
     * Whether this dialog believes the service timer is running. turnOnAlarm and turnOffAlarm
     * check it so that repeated switch events, including the ones initLayout causes, do nothing.
     */
    private boolean _turnOn = false;

    /**
     * Seek bar bounds in minutes. The bar itself can reach 0, so both seek bar handlers clamp the
     * value up to MIN_SET_ALARM.
     */
    public static final int MIN_SET_ALARM = 1;
    public static final int MAX_SET_ALARM = 120;
    public static final int DEFAULT_SET_TIMER = 30;
    /**
     * Preset lengths in minutes for the four radio buttons, checked in order by onCheckedChanged.
     */
    public static final int SET_TIMER_1 = 30;
    public static final int SET_TIMER_2 = 60;
    public static final int SET_TIMER_3 = 90;
    public static final int SET_TIMER_4 = 120;

    /**
     * Told when the timer state changes, from initLayout as well as from the switch, so the host
     * can reflect it.
     */
    public interface DialogAlarmCallBack {
        void onTurnOnAlarm();
        void onTurnOffAlarm();
    }

    private Activity _activity = null;
    DialogAlarmCallBack _callBack = null;
    MediaPlayerService _playerService = null;

    /**
     * initLayout uses this with no null check, so it must be set before onCreateDialog runs.
     */
    public void setMediaPlayerService(MediaPlayerService player) {
        _playerService = player;
    }

    public void setCallBack(DialogAlarmCallBack callback) {
        _callBack = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout dialogView = null;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = (LinearLayout) inflater.inflate(R.layout.fragment_dialog_alarm, null);

        _swichTimer = (Switch) dialogView.findViewById(R.id.switchTimer);
        _swichTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    turnOnAlarm();
                } else {
                    turnOffAlarm();
                }
            }
        });

        _textViewCountDownTimer = (TextView) dialogView.findViewById(R.id.textTimer);
        _radioGroupTimer = (RadioGroup) dialogView.findViewById(R.id.radioGroupTimer);
        _radioGroupTimer.setOnCheckedChangeListener(this);
        _radioBtnTimer1 = (RadioButton) dialogView.findViewById(R.id.radioBtn1);
        _radioBtnTimer2 = (RadioButton) dialogView.findViewById(R.id.radioBtn2);
        _radioBtnTimer3 = (RadioButton) dialogView.findViewById(R.id.radioBtn3);
        _radioBtnTimer4 = (RadioButton) dialogView.findViewById(R.id.radioBtn4);

        _seekBarTimer = (SeekBar) dialogView.findViewById(R.id.seekBarTimer);
        // With a max of 120 the bar's progress maps one to one onto minutes.
        _seekBarTimer.setMax(MAX_SET_ALARM);
        _seekBarTimer.setOnSeekBarChangeListener(this);
        // Runs after every view is found and every listener attached, because its setChecked and
        // setProgress calls fire those listeners.
        initLayout();

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
        return dialog;
    }

    private void initLayout() {
        // A non-null service timer is taken to mean a countdown is already running, so the dialog
        // resumes showing it instead of the default.
        _turnOn = _playerService.getCountDownTimer() != null;
        if(_turnOn) {
            if(_callBack != null)
                _callBack.onTurnOnAlarm();

            // This fires the switch listener, but turnOnAlarm returns at once because _turnOn is
            // already true, so the running timer is not restarted.
            _swichTimer.setChecked(true);
            // Converts remaining milliseconds to whole minutes, truncating: 1,799,999 ms / 60,000
            // gives 29.
            _countDownTime = (int) (_playerService.getCountDownTimer().getCurrentMilisTimer() / (60 * 1000 ));
            _textViewCountDownTimer.setVisibility(View.VISIBLE);
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));

            // Firing onCheckedChanged with no button checked matches none of the four buttons, so
            // hasChanged stays false and nothing restarts.
            _radioGroupTimer.clearCheck();
            // Installed again on every open because onDetach clears the service's tick callback.
            _playerService.setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                @Override
                public void onTick(long millisUntilFinished) {
                    _countDownTime = (int)(millisUntilFinished / (60*1000));
                    _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
                }
            });
        }
        else {
            if(_callBack != null)
                _callBack.onTurnOffAlarm();

            // turnOffAlarm does nothing here because _turnOn is already false, so no stop is sent
            // to the service.
            _swichTimer.setChecked(false);
            _countDownTime = DEFAULT_SET_TIMER;
            _seekBarTimer.setProgress(_countDownTime);
            _radioGroupTimer.clearCheck();
            // Checking preset 1 fires onCheckedChanged, which sets 30 minutes and the seek bar; no
            // timer starts because _turnOn is false.
            _radioBtnTimer1.setChecked(true);
            _textViewCountDownTimer.setVisibility(View.GONE);
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Maps the checked id back to one of the four buttons by reference; an id from clearCheck
        // finds none of them.
        RadioButton rb = (RadioButton) radioGroup.findViewById(i);
        boolean hasChanged = false;
        if (rb == _radioBtnTimer1) {
            _countDownTime = SET_TIMER_1;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
            hasChanged = true;
        } else if (rb == _radioBtnTimer2) {
            _countDownTime = SET_TIMER_2;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
            hasChanged = true;
        } else if (rb == _radioBtnTimer3) {
            _countDownTime = SET_TIMER_3;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
            hasChanged = true;
        } else if (rb == _radioBtnTimer4) {
            _countDownTime = SET_TIMER_4;
            _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
            _seekBarTimer.setProgress(_countDownTime);
            hasChanged = true;
        }

        // Restarts only when the timer is running and a real preset was picked. Otherwise the new
        // length just waits for the switch.
        if(_turnOn && hasChanged) {
            // Minutes to milliseconds: 60 becomes 3,600,000. The largest value, 120 minutes, is
            // 7,200,000, which fits in an int.
            _playerService.startCountDownTimer(_countDownTime*60*1000, 10000);
            _playerService.setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                @Override
                public void onTick(long millisUntilFinished) {
                    _countDownTime = (int)(millisUntilFinished / (60*1000));
                    _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
                }
            });
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Updates only the label, and also runs for programmatic setProgress calls. The chosen
        // length is committed in onStopTrackingTouch.
        int progress = i;

        if (progress < MIN_SET_ALARM) {
            progress = MIN_SET_ALARM;
        } else if (progress > MAX_SET_ALARM) {
            progress = MAX_SET_ALARM;
        }

        _textViewCountDownTimer.setText(Utilities.minuteToTimer(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the length only when the drag ends, so the timer restarts once per drag and not
        // on every step. A release at 0 becomes 1 minute.
        int progress = seekBar.getProgress();

        if (progress < MIN_SET_ALARM) {
            progress = MIN_SET_ALARM;
        } else if (progress > MAX_SET_ALARM) {
            progress = MAX_SET_ALARM;
        }

        _countDownTime = progress;
        _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));

        if(_turnOn) {
            _playerService.startCountDownTimer(_countDownTime*60*1000, 10000);
            _playerService.setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                @Override
                public void onTick(long millisUntilFinished) {
                    _countDownTime = (int)(millisUntilFinished / (60*1000));
                    _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
                }
            });
        }
    }

    private void turnOnAlarm() {
        // Guarded so that repeat or programmatic checks of the switch do not start a second
        // countdown.
        if(!_turnOn) {
            _turnOn = true;
            _textViewCountDownTimer.setVisibility(View.VISIBLE);
            if(_callBack != null)
                _callBack.onTurnOnAlarm();

            // Starts with the currently chosen minutes, for example 30 × 60 × 1000 = 1,800,000 ms
            // for the default.
            _playerService.startCountDownTimer(_countDownTime*60*1000, 2000);
            _playerService.setCountDownTimerCallBackTick(new MyCountDownTimer.CountDownTimerCallBackTick() {
                @Override
                public void onTick(long millisUntilFinished) {
                    _countDownTime = (int)(millisUntilFinished / (60*1000));
                    _textViewCountDownTimer.setText(Utilities.minuteToTimer(_countDownTime));
                }
            });
        }
    }

    private void turnOffAlarm() {
        if(_turnOn) {
            _turnOn = false;
            _textViewCountDownTimer.setVisibility(View.GONE);
            if(_callBack != null)
                _callBack.onTurnOffAlarm();

            _playerService.stopCountDownTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(_playerService != null)
            _playerService.setCountDownTimerCallBackTick(null);
    }
}
