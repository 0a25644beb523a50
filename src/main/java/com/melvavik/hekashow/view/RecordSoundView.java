/*
 * A FrameLayout that records sound to a new file through MP3Recorder while a Chronometer shows the
 * elapsed time. A play/stop checkbox cycles through start, pause and resume. Cancel and finish
 * stop the recorder and hide the view, then report through OnRecordSound; only finish passes the
 * recorded file on, wrapped in a Media. The recorder is handed this view's Handler, whose messages
 * pick one of eight level images. The field recorder is the shared state: null means no recording
 * is active, and each control branches on it.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.henizaiyiqi.mydoctor.util.MP3Recorder;
import com.melvavik.hekashow.R;
import com.melvavik.hekashow.entity.Media;
import com.melvavik.hekashow.utils.TCommUtil;

import java.io.File;

public class RecordSoundView extends FrameLayout implements View.OnClickListener {

    private MP3Recorder recorder;
    private File soundFile;
    private Context context;
    private Chronometer chronometer;
    long chronometerTime;
    private CheckBox playOrStop;
    private OnRecordSound onRecordSound;
    private Handler handler;
    private ImageView etsound_sound_bowen_recording_img;
    private ImageView etsound_cancel;
    private ImageView etsound_finish;
    long currentTime;
    /**
     * Whole seconds shown when recording was last paused; resuming rebuilds the chronometer base
     * from it.
     */
    int recentTime = 0;
    private TextView etsound_playstop_txt;
    private TextView etsound_finish_txt;

    public RecordSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.record_sound_view, this, true);

        this.context = context;
        // Messages come from the recorder given this handler in startSound. For what 100, obj
        // holds a number as text, and the first threshold it exceeds, highest first, picks the
        // image: 340000 passes 300000 but not 370000, giving icon_luyin5, while 10000 or less
        // gives icon_luyin0. For what 1, the image is reset to icon_luyin0.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        String voice = msg.obj.toString();
                        Log.i("voice", voice);
                        if (Float.parseFloat(voice) > 450000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin7);
                        } else if (Float.parseFloat(voice) > 370000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin6);
                        } else if (Float.parseFloat(voice) > 300000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin5);
                        } else if (Float.parseFloat(voice) > 220000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin4);
                        } else if (Float.parseFloat(voice) > 140000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin3);
                        } else if (Float.parseFloat(voice) > 60000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin2);
                        } else if (Float.parseFloat(voice) > 10000) {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin1);
                        } else {
                            etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin0);
                        }
                        break;
                    case 1:
                        etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin0);
                        break;
                }
            }
        };

        chronometer = (Chronometer) findViewById(R.id.etsound_chronometer);
        playOrStop = (CheckBox) findViewById(R.id.etsound_playstop);
        playOrStop.setOnClickListener(this);

        etsound_sound_bowen_recording_img = (ImageView) findViewById(R.id.etsound_sound_bowen_recording_img);
        etsound_cancel = (ImageView) findViewById(R.id.etsound_cancel);
        etsound_cancel.setOnClickListener(this);
        etsound_finish = (ImageView) findViewById(R.id.etsound_finish);
        etsound_finish.setOnClickListener(this);

        etsound_playstop_txt = (TextView) findViewById(R.id.etsound_playstop_txt);
        etsound_finish_txt = (TextView) findViewById(R.id.etsound_finish_txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first tap, with no recorder, starts a new recording and shows the finish
            // controls. Later taps toggle between pause and resume, judged by recorder.isPaus().
            case R.id.etsound_playstop:
                if (recorder == null) {
                    startSound();
                    etsound_playstop_txt.setText(getResources().getString(R.string.pause));
                    etsound_finish.setVisibility(VISIBLE);
                    etsound_finish_txt.setVisibility(VISIBLE);
                } else {
                    if (recorder != null && !recorder.isPaus()) {
                        recorder.pause();
                        chronometer.stop();
                        // The paused elapsed time in whole seconds, from the chronometer's base.
                        recentTime = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
                        etsound_playstop_txt.setText(getResources().getString(R.string.goon));
                        etsound_sound_bowen_recording_img.setImageResource(R.drawable.icon_luyin0);

                    } else {
                        recorder.restore();
                        // Setting the base to now minus the saved seconds lets the display
                        // continue from the paused value. If paused at 12.7 s, recentTime is 12,
                        // so it resumes showing 00:12 and the fraction is dropped.
                        chronometer.setBase(SystemClock.elapsedRealtime() - recentTime * 1000);
                        chronometer.start();
                        etsound_playstop_txt.setText(getResources().getString(R.string.pause));
                    }

                }
                break;
            case R.id.etsound_cancel:
                // Cancel stops and drops the recorder, resets the label, hides the whole view and
                // reports cancelRecord; no Media is built.
                stopRec();
                etsound_playstop_txt.setText(getResources().getString(R.string.start));
                setVisibility(View.GONE);
                if (onRecordSound != null) {
                    onRecordSound.cancelRecord();
                }
                break;
            case R.id.etsound_finish:
                // Without a recorder there is nothing to hand over, so finish only hides the view
                // and resets the label.
                if (recorder == null) {
                    setVisibility(View.GONE);
                    etsound_playstop_txt.setText(getResources().getString(R.string.start));
                } else {
                    etsound_finish.setVisibility(GONE);
                    etsound_finish_txt.setVisibility(GONE);
                    etsound_playstop_txt.setText(getResources().getString(R.string.start));
                    // stopRec runs before the Media is built so recording has ended. soundFile is
                    // still the file created by the latest startSound.
                    stopRec();
                    // The Media holds the full local path, the bare file name as weburl, and type
                    // "3".
                    Media media = new Media();
                    media.setLocalurl(soundFile.getPath());
                    media.setWeburl(soundFile.getName());
                    media.setType("3");
                    setVisibility(View.GONE);
                    if (onRecordSound != null) {
                        onRecordSound.finishRecord(media);
                    }
                }
                break;
        }
    }

    private void startSound() {
        try {
            // A new file is created for each recording via getNewSoundFile, which also stores it
            // in soundFile for finish.
            recorder = new MP3Recorder(getNewSoundFile().getPath(), 8000);
            // Giving the recorder this handler routes its level messages to handleMessage above.
            recorder.setHandle(handler);
            recorder.start();
            chronometerTime = SystemClock.elapsedRealtime();
            Log.i("chronometer", "chronometer.getDrawingTime()-start" + chronometerTime);
            // With the base set to now, the chronometer counts from zero.
            chronometer.setBase(chronometerTime);
            chronometer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }

    }

    /**
     * Does nothing when no recorder exists. Otherwise it stops and drops the recorder, resets the
     * chronometer to zero by moving its base to now, and unchecks the play/stop box so the next
     * tap starts fresh.
     */
    public void stopRec() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
            playOrStop.setChecked(false);
        }
    }

    private File getNewSoundFile() {
        soundFile = TCommUtil.getNewMp3NameFile(getContext());
        return soundFile;
    }

    public OnRecordSound getOnRecordSound() {
        return onRecordSound;
    }

    public void setOnRecordSound(OnRecordSound onRecordSound) {
        this.onRecordSound = onRecordSound;
    }

    /**
     * Callbacks to the owner: cancelRecord after cancel, and finishRecord with the recorded file's
     * Media after finish.
     */
    public interface OnRecordSound {
        public void cancelRecord();

        public void finishRecord(Media media);
    }
}
