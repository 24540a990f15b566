/*
 * A button that records an MP3 voice note while the user long-presses it, steering a recording
 * dialog by finger position. The long click picks a fresh file path and starts the recorder. When
 * the recorder calls wellPrepared, a message to mhandler shows the dialog, sets isRecording and
 * starts a thread that posts a level message every 100 ms; each one adds 0.1 s to mTime and
 * refreshes the dialog's level. Lifting the finger either warns that the note is too short, hands
 * the file to the listener, or deletes it when the finger was dragged away. reset() then returns
 * the shared fields to idle for the next press.
 */
package com.zalvatec.android.modules.project.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zalvatec.android.R;
import com.zalvatec.android.config.App78AppConfig;

import java.io.File;
import java.util.UUID;

public class AudioRecordButton extends Button implements MP3Recorder.AudioStageListener {
    /**
     * Each state sets its own background, text and dialog mode; changeState applies them.
     */
    private static final int STATE_NORMAL = 1;//默认状态
    private static final int STATE_RECORDING = 2;//正在录音
    private static final int STATE_WANT_TO_CANCEL = 3;//希望取消
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;

    /**
     * Pixels of slack allowed above and below the button before a move counts as cancelling;
     * sideways there is no slack. With height 100, y = 160 exceeds 150 and cancels, while y = -40
     * does not.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private int mCurrentState = STATE_NORMAL;
    /**
     * Written on the handler thread and read in the level thread's loop, hence volatile.
     */
    private volatile boolean isRecording = false;

    private DialogManager mDialogManager;
    private MP3Recorder recorder;

    /**
     * Recorded seconds, advanced by 0.1 on each 100 ms tick of the level thread. A release below 0.6
     * counts as too short.
     */
    private float mTime = 0;
    /**
     * Set only by the long click, so ACTION_UP can tell a plain tap from a recording attempt.
     */
    private boolean mReady;

    //录音完成后的回调
    public interface AudioFinishRecorderListener {
        void onFinished(float time, String path);
    }

    private AudioFinishRecorderListener mListener;
    /**
     * Path of the current recording, replaced on every long click.
     */
    private String voicePath;

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        final String dir = App78AppConfig.LOCAL_CACHE_DIR + "/voice_data/";
        mDialogManager = new DialogManager(getContext());
        recorder = new MP3Recorder(8000);
        recorder.setOnAudioStageListener(this);
        //长按之后开启录音线程
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A random name per recording keeps a delayed delete of an earlier file from
                // touching the new one.
                voicePath = dir + generalFileName();
                recorder.setFilePath(voicePath);
                mReady = true;
                recorder.start();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    @Override
    public void wellPrepared() {
        // Posting through mhandler runs the dialog and thread start on the handler's looper
        // thread, whatever thread reports readiness.
        mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked only after each sleep, so one more level message can arrive
            // after reset; an interrupt is printed and the loop goes on.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the view.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    mDialogManager.showRecordingDialog();
                    // Must be true before the thread starts, or its loop would exit at once.
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    // A tick queued before reset still arrives here; the guard keeps it from
                    // adding time after mTime was zeroed.
                    if (isRecording) {
                        mTime += 0.1f;
                    }
                    mDialogManager.updateVoiceLevel(recorder.getVoiceLevel());
                    break;
                case MSG_DIALOG_DIMISS:
                    // Arrives 1300 ms after a too-short release. It dismisses the warning and
                    // deletes that recording's file, so the warning stays visible for that long.
                    if (!isRecording) {
                        // Skipped when a newer recording is already running, so its dialog stays
                        // open.
                        mDialogManager.dimissDialog();
                    }
                    // The path comes from msg.obj rather than voicePath, which may already name a
                    // newer recording.
                    deleteVoiceFile((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the button's look changes here; recording begins on the long click, and
                // isRecording is still false, so the dialog is untouched.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves before the recorder is ready leave the state alone.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // No long press happened, so there is nothing to stop or keep.
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }

                // Too short when the recorder never reported ready, or fewer than about six ticks
                // were counted; a release after five ticks leaves mTime at 0.5 and lands here.
                if (!isRecording || mTime < 0.6f) {
                    mDialogManager.tooShort();
                    recorder.stop();
                    mhandler.sendMessageDelayed(mhandler.obtainMessage(MSG_DIALOG_DIMISS, voicePath), 1300);
                } else if (mCurrentState == STATE_RECORDING) {
                    mDialogManager.dimissDialog();
                    recorder.stop();
                    if (mListener != null) {
                        mListener.onFinished(mTime, voicePath);
                    }
                } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                    recorder.stop();
                    deleteVoiceFile(voicePath);
                    mDialogManager.dimissDialog();
                }
                // Runs after every branch, so the next press starts from STATE_NORMAL with mTime
                // at zero.
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    //恢复状态
    private void reset() {
        // Cleared first so the level thread's loop ends.
        isRecording = false;
        recorder.stop();
        changeState(STATE_NORMAL);
        mReady = false;
        mTime = 0;
    }

    private boolean wantToCancel(int x, int y) {
        // Coordinates are relative to the view, so 0 to getWidth() is inside horizontally.
        if (x < 0 || x > getWidth()) {
            return true;
        }

        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        // Same-state calls do nothing, so repeated MOVE events don't reapply resources or dialog
        // calls.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.button_recordnormal);
                    setText(R.string.normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.button_recording);
                    setText(R.string.recording);
                    // The dialog is switched back to recording only once recording has actually
                    // begun.
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.button_recording);
                    setText(R.string.want_to_cancle);
                    mDialogManager.wantToCancel();
                    break;
            }
        }
    }

    private String generalFileName() {
        return UUID.randomUUID().toString() + ".mp3";
    }

    private void deleteVoiceFile(String path) {
        File file = new File(path);
        // The result of delete is ignored.
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public boolean onPreDraw() {
        return false;
    }

}
