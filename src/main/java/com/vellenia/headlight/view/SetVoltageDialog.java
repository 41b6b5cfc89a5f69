/*
 * Lets the user set the connected light's low-voltage threshold with a seek bar, and also pick an
 * alert sound and test vibration. The voltage is an int in tenths of a volt, mapped to seek bar
 * progress as voltage minus 100; onShow puts it onto the bar, ending a drag updates the label, and
 * confirm reads the bar back and sends it. Each of the five sound images plays a preloaded clip
 * and saves its number (1 to 5) under "sound" in shared preferences; the shake image alternates
 * between a long and a short vibration. dismiss also stops the last clip started.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.device.LightDevice;
import com.vellenia.headlight.utils.GetBluetoothUtil;
import com.vellenia.headlight.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class SetVoltageDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnShowListener {
    private SeekBar seekBar;
    private Button cancelBut, enterBut;
    /**
     * The five music images behave like radio buttons through their selected state; the shake
     * image's selected state picks the vibration length.
     */
    private ImageView shakeImage, musicImage1, musicImage2, musicImage3, musicImage4, musicImage5;
    // Voltage in tenths of a volt; the seek bar progress is offset by 100
    private int voltage = 100;
    private TextView voltageText;
    private Context mContext;
    private SoundPool soundPool;
    /**
     * -1 means no stream ID is held; play stores each new stream ID here so dismiss can stop it.
     */
    private int soundKey = -1;
    /**
     * Maps sound number 1 to 5 to the sample ID returned by SoundPool.load.
     */
    private Map<Integer, Integer> sounddata = new HashMap<>();
    private Vibrator mVibrator;

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public SetVoltageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSound runs before the layout because it needs only the context set in the
        // constructor, not any views.
        initSound();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voltage_layout);
        init();
        initView();
        initVibrator();
        setOnShowListener(this);
    }

    private void init() {
        seekBar = findViewById(R.id.seek_bar);
        voltageText = findViewById(R.id.voltage_text);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
        shakeImage = findViewById(R.id.shake_image);
        musicImage1 = findViewById(R.id.music1_image);
        musicImage2 = findViewById(R.id.music2_image);
        musicImage3 = findViewById(R.id.music3_image);
        musicImage4 = findViewById(R.id.music4_image);
        musicImage5 = findViewById(R.id.music5_image);
    }

    private void initView() {
        seekBar.setOnSeekBarChangeListener(this);
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
        shakeImage.setOnClickListener(this);
        musicImage1.setOnClickListener(this);
        musicImage2.setOnClickListener(this);
        musicImage3.setOnClickListener(this);
        musicImage4.setOnClickListener(this);
        musicImage5.setOnClickListener(this);
    }

    private void initSound() {
        // On API 21 and later the pool is built with music-stream attributes; older versions use
        // the legacy constructor on the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            // With one stream, starting a clip while another plays makes the pool stop the older
            // stream.
            poolBuilder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            poolBuilder.setAudioAttributes(attrBuilder.build());
            soundPool = poolBuilder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        }
        // Loading is asynchronous, so a clip can only play once its load has finished.
        sounddata.put(1, soundPool.load(mContext, R.raw.alarm1, 1));
        sounddata.put(2, soundPool.load(mContext, R.raw.alarm2, 1));
        sounddata.put(3, soundPool.load(mContext, R.raw.alarm3, 1));
        sounddata.put(4, soundPool.load(mContext, R.raw.alarm4, 1));
        sounddata.put(5, soundPool.load(mContext, R.raw.alarm5, 1));
    }

    private void initVibrator() {
        mVibrator = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void playSound(int id) {
        // Equal left and right volume of 1, priority 0, no loop and normal rate 1, so each clip
        // plays once.
        soundKey = soundPool.play(id, 1, 1, 0, 0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:
                dismiss();
                break;
            case R.id.enter_but:
                LightDevice device = GetBluetoothUtil.getDevice(mContext);
                if (device == null) {
                    return;
                }
                // Example: progress 20 gives 100 + 20 = 120, which is 12.0 V.
                voltage = 100 + seekBar.getProgress();
                device.SetLowVoltage(voltage, null);
                dialogConfirmOnClickListener.onConfirmClick(DialogConfirmOnClickListener.SETTING_VOLTAGE_DIALOG);
                dismiss();
                break;
            case R.id.shake_image:
                if (shakeImage.isSelected()) {
                    // Pattern waits 50 ms, then vibrates 300 ms when selected or 1000 ms
                    // otherwise; repeat index -1 plays it once.
                    mVibrator.vibrate(new long[]{50, 300}, -1);
                } else {
                    mVibrator.vibrate(new long[]{50, 1000}, -1);
                }
                // Flipping the state after vibrating makes consecutive taps alternate between the
                // two lengths.
                shakeImage.setSelected(!shakeImage.isSelected());
                break;
            case R.id.music1_image:
                // The tapped image becomes the only selected one before its clip plays.
                unMusicImage((ImageView) v);
                playSound(sounddata.get(1));
                // The same number used as the sounddata key is persisted, so stored values range
                // from 1 to 5.
                SharedPreferencesUtil.saveData(getContext(), "sound", 1);
                break;
            case R.id.music2_image:
                unMusicImage((ImageView) v);
                playSound(sounddata.get(2));
                SharedPreferencesUtil.saveData(getContext(), "sound", 2);
                break;
            case R.id.music3_image:
                unMusicImage((ImageView) v);
                playSound(sounddata.get(3));
                SharedPreferencesUtil.saveData(getContext(), "sound", 3);
                break;
            case R.id.music4_image:
                unMusicImage((ImageView) v);
                playSound(sounddata.get(4));
                SharedPreferencesUtil.saveData(getContext(), "sound", 4);
                break;
            case R.id.music5_image:
                unMusicImage((ImageView) v);
                playSound(sounddata.get(5));
                SharedPreferencesUtil.saveData(getContext(), "sound", 5);
                break;
        }
    }

    /**
     * Clears all five images and then selects the given one, so exactly one stays selected.
     */
    private void unMusicImage(ImageView v) {
        musicImage1.setSelected(false);
        musicImage2.setSelected(false);
        musicImage3.setSelected(false);
        musicImage4.setSelected(false);
        musicImage5.setSelected(false);
        v.setSelected(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the last stream started is held; the single-stream pool has already stopped any
        // earlier one.
        if (soundKey != -1) {
            soundPool.stop(soundKey);
            soundKey = -1;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The label updates only when a drag ends; progress 25 gives (100 + 25) / 10.0 = 12.5,
        // shown as "12.5V".
        voltageText.setText((100 + seekBar.getProgress()) / 10.0F + "V");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Inverse of the confirm mapping: voltage 120 gives progress 20, and the label shows 120 /
        // 10.0 as "12.0".
        seekBar.setProgress(voltage - 100);
        voltageText.setText("" + voltage / 10.0F);
    }
}
