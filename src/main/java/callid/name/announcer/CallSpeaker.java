/*
 * Speaks one message a set number of times on a chosen audio stream, using its own TextToSpeech
 * engine. The constructor creates the engine. onInit sets US English and starts the first speak,
 * and each completed utterance triggers the next one until the count reaches repeats. release
 * stops and shuts down the engine, cutting off any remaining repeats.
 */
package callid.name.announcer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class CallSpeaker implements
        TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech tts;
    private String message;
    private int repeats;
    private float pitch;
    private float speechRate;
    private int utteranceCount = 0;
    private Context context;
    private int streamType;

    public CallSpeaker(Context ctx, float pitch, float rate, int repeats, String message, int streamType) {
        this.pitch = pitch;
        this.speechRate = rate;
        this.repeats = repeats;
        this.context = ctx;
        this.message = message;
        this.streamType = streamType;
        tts = new TextToSpeech(ctx, this);
        tts.setOnUtteranceCompletedListener(this);
    }

    /**
     * Pitch and rate are set on every call, and QUEUE_FLUSH drops anything still queued. Before
     * Lollipop, the stream and an utterance id go in a string map; the id is what makes the
     * completion callback fire. From Lollipop on, the Bundle form takes the id as a separate
     * argument.
     */
    public void speak() {
        if (tts != null) {
            tts.setPitch(pitch);
            tts.setSpeechRate(speechRate);


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
                map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
                tts.speak(message, TextToSpeech.QUEUE_FLUSH, map);
            }
            else
            {        Log.d("TextToSpeechActivity", "yes");
                final Bundle params = new Bundle();
                params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
                tts.speak(message, TextToSpeech.QUEUE_FLUSH,params, "test");}
        }

    }

    @Override
    public void onInit(int i) {
        if (tts != null) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TextToSpeechActivity", "This language is not supported");
            }
            speak();
        }
    }

    public void release() {
        tts.stop();
        tts.shutdown();
    }

    @Override
    public void onUtteranceCompleted(String arg) {
        Log.d("SettingsActivity", "what");
        Log.d("SettingsActivity", "repeats = " + repeats);

        // Speak again until the configured number of repeats is reached
        utteranceCount++;
        // Example: with repeats 3, completions 1 and 2 each speak again, and the third stops the
        // cycle.
        if (utteranceCount == repeats) {

        } else {
            speak();
        }
    }
}
