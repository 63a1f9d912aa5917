/*
 * Announces an incoming call on the wearables. run() looks up the caller in the contacts by phone
 * number and resolves vibration pattern, sound and volume. It can speak the caller via
 * text-to-speech and attach the contact photo, then sends the payload to every connected node on
 * "/phone_call". Per-caller settings come from the service's phoneCallSettings: entries under the
 * contact's name take precedence over entries under the raw number, and the app-wide pattern is
 * the last fallback. Connecting, sleeping and sending all block, so run() belongs on a worker
 * thread.
 */
package sk.melvadex.wear.feelthewear.services;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import sk.melvadex.wear.feelthewear.R;
import sk.melvadex.wear.feelthewear.Helpers;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

final class PhoneCallNotifier implements Runnable {
    private final FeelTheWearService feelTheWearService;
    private final boolean withContactPhoto;
    private final Context context;
    private final String phoneNumber;
    private final AppVibratePattern appVibratePattern;
    private final String payload;

    @Override
    public final void run() {
        if (!feelTheWearService.apiClient.isConnected()) {
            feelTheWearService.apiClient.blockingConnect();
        }
        // The two-second pause happens only when a photo is requested and vibrate-for-all is off;
        // an interrupt just ends the pause early.
        if (withContactPhoto && !feelTheWearService.phoneCallSettings.isVibrateForAllNotifications()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String contactId = null;
        String contactName = null;
        // The permission result is kept because the photo lookup further down needs the same
        // check.
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            try {
                Cursor query = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (query != null) {
                    // Only the first matching contact row is used; with no match, both name and id
                    // stay null.
                    if (query.moveToFirst()) {
                        contactName = query.getString(query.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        contactId = query.getString(query.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                    query.close();
                }
            } catch (SecurityException e) {
            }
        }
        String contactPattern = null;
        String contactSoundUri = null;
        // -1 means no custom volume; each later source fills it only while it is still -1.
        int volume = -1;
        if (contactName != null) {
            contactPattern = feelTheWearService.phoneCallSettings.getContactPattern(contactName);
            contactSoundUri = feelTheWearService.phoneCallSettings.getContactSoundUri(contactName);
            if (feelTheWearService.phoneCallSettings.isContactUseCustomVolume(contactName)) {
                volume = feelTheWearService.phoneCallSettings.getContactVolume(contactName);
            }
        }
        // Settings keyed by the raw number are the fallback for callers with no contact or no
        // entry under their name.
        if (contactPattern == null) {
            contactPattern = feelTheWearService.phoneCallSettings.getContactPattern(phoneNumber);
        }
        if (contactSoundUri == null) {
            contactSoundUri = feelTheWearService.phoneCallSettings.getContactSoundUri(phoneNumber);
            // The number's custom volume is read only when no sound was found under the contact
            // name. For example, if the name has a sound but no custom volume and the number has
            // volume 5, volume stays -1 here and may then come from the app pattern.
            if (volume == -1 && feelTheWearService.phoneCallSettings.isContactUseCustomVolume(phoneNumber)) {
                volume = feelTheWearService.phoneCallSettings.getContactVolume(phoneNumber);
            }
        }
        // App-wide volume is the last resort: with no per-caller volume, useCustomSoundVolume set
        // and customSoundVolume 7, volume becomes 7.
        if (volume == -1 && appVibratePattern.useCustomSoundVolume) {
            volume = appVibratePattern.customSoundVolume;
        }
        // Announce the call and the caller via text-to-speech when enabled
        if (!Helpers.isTtsMuted(feelTheWearService)) {
            AppSettings settings = feelTheWearService.phoneCallSettings;
            if (settings.isUseTts()) {
                // Speech is the optional app label and then the caller's name, falling back to the
                // number, each followed by ". ", e.g. "<label>. <name>. " with both options on.
                String speech = "";
                if (settings.isTtsReadAppsName()) {
                    speech = feelTheWearService.getResources().getString(R.string.special_app__phone_call) + ". ";
                }
                if (settings.isTtsReadContactsName()) {
                    if (contactName != null) {
                        speech = speech + contactName;
                    } else if (phoneNumber != null) {
                        speech = speech + phoneNumber;
                    }
                    speech = speech + ". ";
                }
                // Nothing is spoken when the assembled text is blank, as with both read options
                // off.
                if (!speech.trim().isEmpty()) {
                    WatchDataSenderService.startTts(feelTheWearService, speech,
                            PreferenceManager.getDefaultSharedPreferences(feelTheWearService).getString("tts_language", null), volume,
                            false);
                }
            }
        }
        byte[] photoBytes = null;
        // The photo is read only when requested, permission is granted and a contact id was found;
        // otherwise photoBytes stays null.
        if (withContactPhoto && permissionState == PackageManager.PERMISSION_GRANTED && contactId != null) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream openContactPhotoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
            if (openContactPhotoInputStream != null) {
                try {
                    photoBytes = FeelTheWearService.readStreamBytes(openContactPhotoInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                }
            }
        }
        String displayName = contactName == null ? phoneNumber : contactName;
        // Pattern and sound not found under the name or number fall back to the app's own
        // settings.
        if (contactPattern == null) {
            contactPattern = appVibratePattern.vibratePatternString;
        }
        if (contactSoundUri == null) {
            contactSoundUri = appVibratePattern.soundUri;
        }
        // withContactPhoto fills the slot where the plain sender passes its vibrate flag; the last
        // flag is true only when a photo is requested and vibrate-for-all is on.
        byte[] message = FeelTheWearService.buildNotificationPayload(payload, withContactPhoto, displayName, photoBytes, contactPattern, contactSoundUri, volume, withContactPhoto && feelTheWearService.phoneCallSettings.isVibrateForAllNotifications());
        if (message != null) {
            // Same delivery as the plain sender: a two-second wait for nodes, then one blocking
            // send per node in turn.
            NodeApi.GetConnectedNodesResult getConnectedNodesResult = Wearable.NodeApi.getConnectedNodes(feelTheWearService.apiClient).await(2000, TimeUnit.MILLISECONDS);
            if (getConnectedNodesResult != null) {
                for (Node node : getConnectedNodesResult.getNodes()) {
                    Wearable.MessageApi.sendMessage(feelTheWearService.apiClient, node.getId(), "/phone_call", message).await();
                }
            }
        }
    }

    PhoneCallNotifier(FeelTheWearService feelTheWearService, boolean withContactPhoto, Context context, String phoneNumber, AppVibratePattern appVibratePattern, String payload) {
        this.feelTheWearService = feelTheWearService;
        this.withContactPhoto = withContactPhoto;
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.appVibratePattern = appVibratePattern;
        this.payload = payload;
    }
}
