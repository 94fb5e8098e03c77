package ru.dalnoto.english_words.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * Plays short effects through a SoundPool keyed by resource id, and longer raw files through a
 * MediaPlayer. A sound must be loaded before playSound can find it.
 */
public class SoundsManager {
    private static final String CLASS_NAME = "SOUNDS_MANAGER";
    private final static int MAX_STREAMS=5;		// количество звуков, проигрываемых одновременно
    private static final int streamType = AudioManager.STREAM_MUSIC;

    private AppCompatActivity activity; // для доступа к ресурсам
    private SoundPool soundPool; // пул звуков
    private AudioManager audioManager; // Аудио менеджер, для получения текущей громкости
    private MediaPlayer mediaPlayer;

    private HashMap<Integer, Integer> sndList;	// список загруженных звуковых эффектов.
    private HashMap<Integer, Float> volList;	// список громкостей для элементов sndList

    private boolean enabled = true;				// признако включения воспроизведения. Если false, звуковые эффекты воспроизводится не будут
    private float volume = 1.0f;				// громкость звуковых эффектов по умеолчанию


    public SoundsManager(AppCompatActivity activity){
        this.activity = activity;

        sndList = new HashMap<>();
        volList = new HashMap<>();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Получаем текущую громкость
        volume = (float) audioManager.getStreamVolume(streamType) / audioManager.getStreamMaxVolume(streamType);
        // Hardware volume keys adjust the music stream while this activity is in front.
        activity.setVolumeControlStream(streamType);
        // Создаем СаундПул
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes audioA = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SoundPool.Builder builderSND = new SoundPool.Builder();
            builderSND.setAudioAttributes(audioA)
                    .setMaxStreams(MAX_STREAMS);
            soundPool = builderSND.build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS, streamType, 0);
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d(CLASS_NAME,"onLoadComplete soundPool:"+soundPool+" sampleId:"+sampleId+" status:"+status);
            }
        });

    }


    // Включено ли воспроизведение
    public boolean isEnabled(){
        return enabled;
    }

    // Включение/выключение воспроизведения звуков
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    // Установка значения громкости звуковых эффектов по умолчанию
    public void setVolume(float value){
        volume = value;
    }

    public int loadSound(int sndResourceId) {
        return loadSound(sndResourceId, -1.0f);
    }

    /**
     * A negative vol means the default volume is used at play time. Loading the same resource
     * again replaces its stored sample id and volume.
     */
    public int loadSound(int sndResourceId, float vol) {
        int res = soundPool.load(activity, sndResourceId, 1);
        // результат
        sndList.put(sndResourceId, res);
        volList.put(sndResourceId, vol);	// громкость

        //Дебаг
        Log.d(CLASS_NAME,"loadSound load id:"+res+" vol:"+vol);

        return res;
    }

    public int playSound(int sndResourceId) {
        return playSound(sndResourceId, volume);
    }


    public int playSound(int sndResourceId, float vol){
        // Returns -1 when playback is disabled or the resource was never loaded. Otherwise it
        // returns SoundPool's stream id.
        int res = -1;
        Log.d(CLASS_NAME,"playSound sndResourceId:"+sndResourceId+" volume:"+vol);
        if (enabled) {
            if (sndList.containsKey(sndResourceId)){
                float playVolume = volList.get(sndResourceId);

                // A non-negative argument wins; else the stored value, unless it too is negative and
                // the default volume is used.
                playVolume = vol >= 0 ? vol : (playVolume < 0 ? volume : playVolume);
                Log.d(CLASS_NAME, "Volume: "+playVolume);

                res = soundPool.play(sndList.get(sndResourceId), playVolume, playVolume, 1, 0, 1.0f);
            }
        }

        return res;
    }

    public void playFile(int rawResId) {
        playFile(rawResId, 1.0f);
    }

    public void playFile(int rawResId, float vol) {
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(activity, rawResId);
        mediaPlayer.setVolume(vol, vol);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mediaPlayer.start();
    }


    /**
     * A stopped MediaPlayer must be prepared again before it can start. Preparing and seeking to 0
     * leaves it ready to replay from the beginning.
     */
    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();

            try {
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            }
            catch (Exception t) {
                Log.d(CLASS_NAME, t.getMessage());
            }
        }
    }
}
