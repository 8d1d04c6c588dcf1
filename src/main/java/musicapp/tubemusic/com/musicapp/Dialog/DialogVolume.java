/*
 * Shows a slider that sets the music stream volume through AudioManager, and places the dialog at
 * the top centre of the screen. The slider's range and start position come from the stream's
 * current maximum and level, and every move is written straight back to the stream.
 */
package musicapp.tubemusic.com.musicapp.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import musicapp.tubemusic.com.musicapp.R;

public class DialogVolume extends DialogFragment {
    SeekBar _seekBarMusic = null;
    Activity _activity = null;
    AudioManager _mgr = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout dialogView = null;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = (LinearLayout) inflater.inflate(R.layout.fragment_dialog_volume, null);
        // Uses the activity saved in onAttach, which runs before onCreateDialog.
        _mgr = (AudioManager)_activity.getSystemService(Context.AUDIO_SERVICE);
        _seekBarMusic = (SeekBar) dialogView.findViewById(R.id.seekBarVolume);
        initBar(_seekBarMusic, AudioManager.STREAM_MUSIC);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Places the window at the top and centred horizontally, in place of the default centred
        // position.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private void initBar(SeekBar bar, final int stream) {
        // Configuration
        bar.setMax(_mgr.getStreamMaxVolume(stream));
        bar.setProgress(_mgr.getStreamVolume(stream));
        // Listener
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for any progress change, user or programmatic, once the listener is in
                // place, and applies the new level immediately.
                _mgr.setStreamVolume(stream, progress, AudioManager.FLAG_PLAY_SOUND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }


}
