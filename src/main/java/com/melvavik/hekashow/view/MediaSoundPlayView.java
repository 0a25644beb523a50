/*
 * A FrameLayout that plays one audio file with MediaPlayer and moves a seek bar along with
 * playback. Its button only reports clicks through PlayCallBack.playClicked, and the owner starts
 * playback with startPlay. The player is created lazily in play() and released and nulled in
 * playViewGone(). A handler loop (runnable) reads that player to update the bar. When playback
 * completes, the view tears itself down and then calls playBackClicked.
 */
package com.melvavik.hekashow.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.melvavik.hekashow.R;

import java.io.File;
import java.io.IOException;

public class MediaSoundPlayView extends FrameLayout {

    private File mediaFile;
    MediaPlayer mediaPlayer;
    Handler handler;
    /**
     * Remaining number of refresh steps. play() loads it with the duration in milliseconds, so a
     * 3000 ms clip allows at most 3000 runs of the runnable.
     */
    private int second = 60;
    private SeekBar seekBar;
    Button paly_btn;
    private PlayCallBack playCallBack;

    /**
     * Seek bar refresh loop on the handler's thread. Each run takes one step off second and, while
     * steps remain, copies the player's position into the bar and reposts itself 1 ms later. At
     * zero it removes itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            second--;
            if (second <= 0) {
                handler.removeCallbacks(this);
            } else {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());

                handler.postDelayed(this, 1);

            }

        }
    };

    public MediaSoundPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sound_play, this, true);
        handler = new Handler();
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        paly_btn = (Button) findViewById(R.id.paly_btn);
        paly_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button does not start playback itself; the owner decides what a click means.
                if (playCallBack != null) {
                    playCallBack.playClicked();
                }
            }
        });
    }

    public void setPlayBtnTitle(String title) {
        paly_btn.setText(title);
    }

    public String getPlayBtnTitle() {
        return paly_btn.getText().toString();
    }

    /**
     * Resets the bar, stops the refresh loop and releases the player; play() creates a new one.
     */
    public void playViewGone() {
        seekBar.setProgress(0);
        // Pending refreshes are removed before the player is released, since the runnable reads
        // mediaPlayer and would fail once it is null.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void startPlay(String file) {
        mediaFile = new File(file);
        // A path with no file behind it is ignored without notice.
        if (mediaFile.exists()) {
            play(mediaFile.getAbsolutePath());
        }
    }

    private void play(String path) {

        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // reset() returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            second = mediaPlayer.getDuration();
            // The bar's maximum is the duration in milliseconds, so getCurrentPosition values map
            // onto it directly.
            seekBar.setMax(mediaPlayer.getDuration());
            handler.postDelayed(runnable, 0);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player first, then tells the owner through
                    // playBackClicked.
                    playViewGone();
                    if (playCallBack != null) {
                        playCallBack.playBackClicked();
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            // Any failure is only printed. The refresh loop is not posted if prepare or start
            // threw, and the view keeps its earlier state.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public PlayCallBack getPlayCallBack() {
        return playCallBack;
    }

    public void setPlayCallBack(PlayCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    public interface PlayCallBack {
        public void playClicked();

        public void playBackClicked();
    }

}
