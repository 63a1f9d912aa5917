/*
 * Adds the engine's installed voices to metadata the caller has already filled, then sends it as
 * UTF-8 JSON on "/meta" to the node whose message asked for it. onInit runs once the service's
 * TextToSpeech has finished starting. It reads the engine from service.tts and sends through
 * service.googleApiClient, so both are taken from the service when the callback fires, not when
 * the listener is built.
 */
package sk.melvadex.wear.feelthewear.services;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * Adds the installed TTS voices to the collected watch metadata and sends it back to the node that
 * asked for it, on "/meta".
 */
final class MetadataInitListener implements TextToSpeech.OnInitListener {
    private final WearDataListenerService service;
    private final JSONObject jsonObject;
    private final MessageEvent messageEvent;

    MetadataInitListener(final WearDataListenerService service, final JSONObject jsonObject, final MessageEvent messageEvent) {
        this.service = service;
        this.jsonObject = jsonObject;
        this.messageEvent = messageEvent;
    }

    @Override
    public void onInit(int status) {
        final JSONArray voices = new JSONArray();
        final TextToSpeech tts = service.tts;

        // Without a working engine the metadata goes out with no voices.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            // getVoices can return null, and that is treated like an empty set.
            final Set<Voice> ttsVoices = tts.getVoices();
            if (ttsVoices != null) {
                for (Voice voice : ttsVoices) {
                    // A voice that voiceToJson turns into null is left out, and the others are
                    // added in the set's iteration order.
                    final JSONObject voiceJson = WearDataListenerService.voiceToJson(voice);
                    if (voiceJson != null) {
                        voices.put(voiceJson);
                    }
                }
            }
        }

        try {
            jsonObject.put("tts_voices", voices);
            Wearable.MessageApi.sendMessage(service.googleApiClient, messageEvent.getSourceNodeId(), "/meta", jsonObject.toString().getBytes("UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            // The exception is only printed, so a failure before sendMessage means the requesting
            // node gets no reply.
            e.printStackTrace();
        }
    }
}
