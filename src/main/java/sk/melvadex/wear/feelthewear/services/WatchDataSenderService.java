/*
 * Relays commands from the phone to connected Wear OS nodes over the Wearable Data Layer, one
 * queued intent at a time. The static start methods pack arguments into an explicit intent. The
 * worker thread then routes each intent by action: vibration or sound cues and text-to-speech go
 * out as messages, preferences go out as a single urgent data item, audio files stream over a
 * channel, and metadata or delete requests go out as short messages. One GoogleApiClient is
 * connected on the first intent and reused until onDestroy disconnects it. Upload progress and the
 * final result are posted to the default EventBus as ToggleState events.
 */
package sk.melvadex.wear.feelthewear.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import sk.melvadex.wear.feelthewear.BaseMainActivity;
import sk.melvadex.wear.feelthewear.Patterns;
import sk.melvadex.wear.feelthewear.Notifications;
import sk.melvadex.wear.feelthewear.model.holders.ToggleState;
import sk.melvadex.wear.feelthewear.model.data.AppSettings;
import sk.melvadex.wear.feelthewear.model.data.PreferenceSettings;
import sk.melvadex.wear.feelthewear.model.dtos.AppVibratePattern;

/**
 * Every handler skips nodes whose id is "cloud" and sends only to the remaining nodes returned by
 * getConnectedNodes.
 */
public class WatchDataSenderService extends IntentService
{
	/**
	 * The action strings select the handler in onHandleIntent, and each one is set only by its
	 * matching static start method below.
	 */
	private static final String ACTION_SEND_FEEL = "sk.melvadex.wear.feelthewear.services.ACTION_SEND_FEEL";
	private static final String ACTION_SEND_TTS = "sk.melvadex.wear.feelthewear.services.ACTION_SEND_TTS";
	private static final String ACTION_SYNC_PREFS = "sk.melvadex.wear.feelthewear.services.ACTION_SYNC_PREFS";
	private static final String ACTION_REQUEST_WATCH_META_DATA = "sk.melvadex.wear.feelthewear.services.ACTION_REQUEST_WATCH_META_DATA";
	private static final String ACTION_UPLOAD_AUDIO_FILE = "sk.melvadex.wear.feelthewear.services.ACTION_UPLOAD_AUDIO_FILE";
	private static final String ACTION_DELETE_AUDIO_FILE = "sk.melvadex.wear.feelthewear.services.ACTION_DELETE_AUDIO_FILE";

	/**
	 * The extra keys are reused across actions. DATA carries a pattern, text or Uri, and
	 * DATA_SECONDARY carries a sound path or locale.
	 */
	private static final String DATA = "sk.melvadex.wear.feelthewear.services.DATA";
	private static final String DATA_SECONDARY = "sk.melvadex.wear.feelthewear.services.DATA_SECONDARY";
	private static final String DATA_SOUND_VOLUME = "sk.melvadex.wear.feelthewear.services.DATA_SOUND_VOLUME";
	private static final String FORCE = "sk.melvadex.wear.feelthewear.services.FORCE";

	/**
	 * This client is created lazily on the worker thread and shared by every handler. It stays
	 * null until the first non-null intent arrives.
	 */
	private GoogleApiClient apiClient;

	public WatchDataSenderService()
	{
		super(WatchDataSenderService.class.getName());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (apiClient != null)
		{
			apiClient.disconnect();
			apiClient = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent is ignored completely, so no client is built for it.
		if (intent != null)
		{
			if (apiClient == null)
			{
				apiClient = new GoogleApiClient.Builder(this)
						.addApi(Wearable.API)
						.build();
				// Blocking is acceptable here because onHandleIntent runs off the main thread.
				// Every handler below assumes the client is already connected.
				apiClient.blockingConnect();
			}

			String action = intent.getAction();

			if (ACTION_SEND_FEEL.equals(action))
			{
				long[] vibratePattern = intent.getLongArrayExtra(DATA);
				String soundPath = intent.getStringExtra(DATA_SECONDARY);
				// -1 is the fallback when no volume extra is present. The same -1 default is used
				// for TTS.
				int soundVolume = intent.getIntExtra(DATA_SOUND_VOLUME, -1);

				// The node lookup waits at most two seconds. When the result is null, the cue is
				// dropped without retrying.
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await(2, TimeUnit.SECONDS);
				if (nodes != null)
				{
					String patternStr = Notifications.PatternFormat.patternToString(vibratePattern);

					// The payload is three fields joined by '$', with null parts replaced by empty
					// strings. For example, if patternToString returns null, soundPath is null and
					// the volume is -1, the payload is "$$-1".
					String data = ((patternStr == null) ? "" : patternStr) + "$"
								+ ((soundPath == null) ? "" : soundPath) + "$"
								+ soundVolume;

					// getBytes() with no argument encodes with the platform default charset, which
					// is UTF-8 on Android.
					byte[] message = data.getBytes();

					for (Node node : nodes.getNodes())
					{
						if (!"cloud".equals(node.getId()))
						{
							// await() blocks until each send finishes, so the nodes are messaged
							// one after another.
							Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/feel", message).await();
						}
					}
				}

			}
			else if (ACTION_SEND_TTS.equals(action))
			{
				handleTts(intent);
			}
			else if (ACTION_SYNC_PREFS.equals(action))
			{
				sendPrefs();
			}
			else if (ACTION_REQUEST_WATCH_META_DATA.equals(action))
			{
				sendMetaDataRequest();
			}
			else if (ACTION_UPLOAD_AUDIO_FILE.equals(action))
			{
				handleUploadAudio(intent);
			}
			else if (ACTION_DELETE_AUDIO_FILE.equals(action))
			{
				handleDeleteAudio(intent);
			}
		}
	}

	/**
	 * Sends a spoken-text request to every node as a UTF-8 JSON message on the "/tts" path.
	 */
	private void handleTts(Intent intent)
	{
		String text = intent.getStringExtra(DATA);
		String locale = intent.getStringExtra(DATA_SECONDARY);
		int soundVolume = intent.getIntExtra(DATA_SOUND_VOLUME, -1);
		boolean force = intent.getBooleanExtra(FORCE, false);

		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await(2, TimeUnit.SECONDS);
		if (nodes != null)
		{
			byte[] message;
			try
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("text", text);
				// language_code is omitted when the locale is null or empty, so the object then
				// holds only text, sound_volume and force.
				if (locale != null && !locale.isEmpty())
					jsonObject.put("language_code", locale);
				jsonObject.put("sound_volume", soundVolume);
				jsonObject.put("force", force);
				message = jsonObject.toString(0).getBytes("utf-8");
			}
			catch (JSONException | UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return;
			}

			for (Node node : nodes.getNodes())
			{
				if (!"cloud".equals(node.getId()))
				{
					Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/tts", message).await();
				}
			}
		}
	}

	/**
	 * Copies the phone's default SharedPreferences into a single DataMap at "/prefs" and writes it
	 * as one data item. Each read supplies its own default, so keys that were never saved still
	 * arrive with a value.
	 */
	private void sendPrefs()
	{
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/prefs");

		putDataMapReq.getDataMap().putString("watch_screen_on_behaviour", sharedPref.getString("watch_screen_on_behaviour", "0"));
		putDataMapReq.getDataMap().putString("watch_screen_time_out", sharedPref.getString("watch_screen_time_out", "0"));
		putDataMapReq.getDataMap().putBoolean("watch_turn_on_screen", sharedPref.getBoolean("watch_turn_on_screen", false));
		putDataMapReq.getDataMap().putString("watch_charging_behaviour", sharedPref.getString("watch_charging_behaviour", "1"));

		putDataMapReq.getDataMap().putBoolean("mute_vibrations", sharedPref.getBoolean("mute_vibrations", false));
		putDataMapReq.getDataMap().putBoolean("obey_theater_mode", sharedPref.getBoolean("obey_theater_mode", false));
		boolean muteTts = sharedPref.getBoolean("mute_tts", false);
		putDataMapReq.getDataMap().putBoolean("mute_tts", muteTts);
		boolean ttsShakeToStop = sharedPref.getBoolean("tts_shake_to_stop", true);
		putDataMapReq.getDataMap().putBoolean("tts_shake_to_stop", ttsShakeToStop);
		boolean ttsShakeToReadAgain = sharedPref.getBoolean("tts_shake_to_read_again", false);
		putDataMapReq.getDataMap().putBoolean("tts_shake_to_read_again", ttsShakeToReadAgain);
		boolean ttsWaitUntilShake = sharedPref.getBoolean("tts_wait_until_shake", false);
		putDataMapReq.getDataMap().putBoolean("tts_wait_until_shake", ttsWaitUntilShake);
		putDataMapReq.getDataMap().putBoolean("mute_watch_vibrations_when_its_display_is_off", sharedPref.getBoolean("mute_watch_vibrations_when_its_display_is_off", false));

		// The DataMap has no Set type, so string sets are copied into ArrayLists. A missing set
		// becomes an empty list.
		Set<String> days = sharedPref.getStringSet("quiet_hours_days", new HashSet<String>());
		putDataMapReq.getDataMap().putStringArrayList("quiet_hours_days", new ArrayList<>(days));
		putDataMapReq.getDataMap().putString("quiet_hours_start_time", sharedPref.getString("quiet_hours_start_time", "22:00"));
		putDataMapReq.getDataMap().putString("quiet_hours_until_time", sharedPref.getString("quiet_hours_until_time", "7:00"));

		Set<String> ignoreApps = sharedPref.getStringSet("quiet_hours_ignore_apps", new HashSet<>());
		putDataMapReq.getDataMap().putStringArrayList("quiet_hours_ignore_apps", new ArrayList<>(ignoreApps));

		boolean watchObeyPriorityMode = sharedPref.getBoolean("obey_watch_priority_mode", true);
		putDataMapReq.getDataMap().putBoolean("obey_watch_priority_mode", watchObeyPriorityMode);

		// When a custom volume toggle is off, -1 is written in place of the volume. The same
		// enabled/value pair rule repeats below for the chime, disconnect, reconnection and
		// charging sounds.
		if (sharedPref.getBoolean("custom_sound_volume_enabled", false))
		{
			int custom_sound_volume_value = sharedPref.getInt("custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("custom_sound_volume_value", custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("custom_sound_volume_value", -1);
		}

		// One string entry is written per name in Patterns.ChimePatternNames.patterns, each
		// defaulting to "0". The sound URI keys that follow use the same default.
		for(String patternKey : Patterns.ChimePatternNames.patterns)
		{
			putDataMapReq.getDataMap().putString(patternKey, sharedPref.getString(patternKey, "0"));
		}

		for(String soundUriKey : Patterns.ChimePatternNames.ChimeSoundUriKeys.soundUriKeys)
		{
			putDataMapReq.getDataMap().putString(soundUriKey, sharedPref.getString(soundUriKey, "0"));
		}

		if (sharedPref.getBoolean("hourly_chime_custom_sound_volume_enabled", false))
		{
			int hourly_chime_custom_sound_volume_value = sharedPref.getInt("hourly_chime_custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("hourly_chime_custom_sound_volume_value", hourly_chime_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("hourly_chime_custom_sound_volume_value", -1);
		}

		putDataMapReq.getDataMap().putBoolean("notify_phone_disconnect", sharedPref.getBoolean("notify_phone_disconnect", false));
		putDataMapReq.getDataMap().putBoolean("notify_phone_disconnect_reconnection", sharedPref.getBoolean("notify_phone_disconnect_reconnection", false));
		putDataMapReq.getDataMap().putBoolean("notify_phone_disconnect_show_notification", sharedPref.getBoolean("notify_phone_disconnect_show_notification", true));
		putDataMapReq.getDataMap().putBoolean("notify_phone_disconnect_after_wifi_disconnects", sharedPref.getBoolean("notify_phone_disconnect_after_wifi_disconnects", false));
		putDataMapReq.getDataMap().putBoolean("notify_phone_disconnect:force_in_theater_mode", sharedPref.getBoolean("notify_phone_disconnect:force_in_theater_mode", true));

		putDataMapReq.getDataMap().putString("notify_phone_disconnect_pattern", sharedPref.getString("notify_phone_disconnect_pattern", "0"));
		// loadVibratePattern reads a stored AppVibratePattern. A null vibratePatternString is sent
		// as an empty string rather than left out.
		AppVibratePattern phone_disconnect_vibrate_pattern = BaseMainActivity.loadVibratePattern("com.example.ftw.phonedisconnetpattern", sharedPref);
		putDataMapReq.getDataMap().putString("phone_disconnect_pattern", phone_disconnect_vibrate_pattern.vibratePatternString != null ? phone_disconnect_vibrate_pattern.vibratePatternString : "");

		putDataMapReq.getDataMap().putString("notify_phone_disconnect_reconnection_pattern", sharedPref.getString("notify_phone_disconnect_reconnection_pattern", "0"));
		AppVibratePattern phone_disconnect_reconnection_vibrate_pattern = BaseMainActivity.loadVibratePattern("com.example.ftw.phonedisconnetpattern.reconnection", sharedPref);
		putDataMapReq.getDataMap().putString("phone_disconnect_reconnection_pattern", phone_disconnect_reconnection_vibrate_pattern.vibratePatternString != null ? phone_disconnect_reconnection_vibrate_pattern.vibratePatternString : "");

		// Several DataMap keys do not match the preference keys they are read from, for example at
		// the reconnection volume. Code that reads this item must look up the written names.
		putDataMapReq.getDataMap().putString("notify_phone_disconnect:sound_uri", sharedPref.getString("notify_phone_disconnect:sound_uri", "0"));
		putDataMapReq.getDataMap().putString("notify_phone_disconnect_reconnection:sound_uri", sharedPref.getString("notify_phone_disconnect_reconnection:sound_uri", "0"));

		if (sharedPref.getBoolean("notify_phone_disconnect_custom_sound_volume_enabled", false))
		{
			int notify_phone_disconnect_custom_sound_volume_value = sharedPref.getInt("notify_phone_disconnect_custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("notify_phone_disconnect:sound_volume", notify_phone_disconnect_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("notify_phone_disconnect:sound_volume", -1);
		}

		if (sharedPref.getBoolean("notify_phone_disconnect_reconnection_custom_sound_volume_enabled", false))
		{
			int notify_phone_disconnect_reconnection_custom_sound_volume_value = sharedPref.getInt("notify_phone_disconnect_reconnection:custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("phone_disconnect_reconnection:sound_volume", notify_phone_disconnect_reconnection_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("phone_disconnect_reconnection:sound_volume", -1);
		}

		putDataMapReq.getDataMap().putString("phone_call_pattern", sharedPref.getString("pattern:com.example.ftw.phonecall", ""));
		putDataMapReq.getDataMap().putString("phone_call_sound_uri", sharedPref.getString("sound_uri:com.example.ftw.phonecall", ""));
		putDataMapReq.getDataMap().putString("phone_call_repeat_vibration_pause", sharedPref.getString("phone_call_repeat_vibration_pause", "500"));
		// phoneCallSettings is built on first use and then kept for the life of the service
		// instance. It supplies phone_call_always_vibrate from the "com.example.ftw.phonecall"
		// settings.
		if (phoneCallSettings == null)
		{
			phoneCallSettings = new PreferenceSettings(this, "com.example.ftw.phonecall");
		}
		putDataMapReq.getDataMap().putBoolean("phone_call_always_vibrate", phoneCallSettings.isVibrateForAllNotifications());


		putDataMapReq.getDataMap().putString("watch_notify_charging_starts:sound_uri", sharedPref.getString("watch_notify_charging_starts:sound_uri", "0"));
		if (sharedPref.getBoolean("watch_notify_charging_starts:custom_sound_volume_enabled", false))
		{
			int watch_notify_charging_starts_custom_sound_volume_value = sharedPref.getInt("watch_notify_charging_starts:custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("watch_notify_charging_starts:custom_sound_volume_value", watch_notify_charging_starts_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("watch_notify_charging_starts:custom_sound_volume_value", -1);
		}
		putDataMapReq.getDataMap().putString("watch_notify_fully_charged:sound_uri", sharedPref.getString("watch_notify_fully_charged:sound_uri", "0"));
		if (sharedPref.getBoolean("watch_notify_fully_charged:custom_sound_volume_enabled", false))
		{
			int watch_notify_fully_charged_custom_sound_volume_value = sharedPref.getInt("watch_notify_fully_charged:custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("watch_notify_fully_charged:custom_sound_volume_value", watch_notify_fully_charged_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("watch_notify_fully_charged:custom_sound_volume_value", -1);
		}

		putDataMapReq.getDataMap().putInt("watch_notify_battery_low:battery_level", sharedPref.getInt("watch_notify_battery_low:battery_level", 15));
		putDataMapReq.getDataMap().putString("watch_notify_battery_low:sound_uri", sharedPref.getString("watch_notify_battery_low:sound_uri", "0"));
		if (sharedPref.getBoolean("watch_notify_battery_low:custom_sound_volume_enabled", false))
		{
			int watch_notify_battery_low_custom_sound_volume_value = sharedPref.getInt("watch_notify_battery_low:custom_sound_volume_value", 75);
			putDataMapReq.getDataMap().putInt("watch_notify_battery_low:custom_sound_volume_value", watch_notify_battery_low_custom_sound_volume_value);
		}
		else
		{
			putDataMapReq.getDataMap().putInt("watch_notify_battery_low:custom_sound_volume_value", -1);
		}

		// The timestamp keeps each data item unique.
		putDataMapReq.getDataMap().putLong("timestamp", System.currentTimeMillis());

		PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
		// setUrgent asks the Data Layer to deliver the item promptly rather than batching it.
		putDataReq.setUrgent();

		// The put waits at most two seconds. Its result is not checked, so a put that times out
		// goes unreported.
		Wearable.DataApi.putDataItem(apiClient, putDataReq).await(2, TimeUnit.SECONDS);
	}

	/**
	 * Sends an empty message on "/meta" to each node. Only the request leaves from here; any reply
	 * is handled elsewhere.
	 */
	private void sendMetaDataRequest()
	{
		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await(2, TimeUnit.SECONDS);
		if (nodes != null)
		{
			for (Node node : nodes.getNodes())
			{
				if (!"cloud".equals(node.getId()))
				{
					Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/meta", null).await();
				}
			}
		}
	}

	/**
	 * Tells each node to delete a sound identified by the Uri's string form. Nothing happens if
	 * the intent carries no Uri.
	 */
	private void handleDeleteAudio(Intent intent)
	{

		Uri uri = intent.getParcelableExtra(DATA);

		if (uri != null)
		{
			byte[] message;

			try
			{
				message = uri.toString().getBytes("utf-8");
			}
			catch (NullPointerException | UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return;
			}

			NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await(2, TimeUnit.SECONDS);
			if (nodes != null)
			{
				for (Node node : nodes.getNodes())
				{
					if (!"cloud".equals(node.getId()))
					{
						Wearable.MessageApi.sendMessage(apiClient, node.getId(), "/delete_sound", message).await();
						// A new metadata request is queued after each node's delete message.
						// Because IntentService runs intents in order, that request runs only
						// after this delete intent has finished.
						startRequestWatchMetaData(this);
					}
				}
			}
		}
	}

	/**
	 * Streams the file at the content Uri to each node over a channel at "/sound/" plus soundPath.
	 * The file is re-read from the start for every node.
	 */
	private void handleUploadAudio(Intent intent)
	{
		Uri uri = intent.getParcelableExtra(DATA);
		final String soundPath = intent.getStringExtra(DATA_SECONDARY);

		NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await(2, TimeUnit.SECONDS);
		// This single 128 KiB buffer is reused for every read and every node.
		byte[] buffer = new byte[128 * 1024];
		if (nodes != null)
		{
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock;
			for (Node node : nodes.getNodes())
			{
				if (!"cloud".equals(node.getId()))
				{
					// A partial wake lock keeps the CPU running while the screen is off. It is
					// acquired once per node and released in that node's finally block.
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sk.melvadex.wear.feelthewear");
					wakeLock.acquire();
					ToggleState uploadStateEvent = new ToggleState();
					// The final event carries count 100. Its enabled flag tells listeners whether
					// the transfer succeeded.
					uploadStateEvent.count = 100;

					// get length of input stream
					long total = 0;
					Cursor cursor = null;
					try
					{
						// The file size comes from the provider's OpenableColumns.SIZE column. If
						// the query fails, returns no rows or throws, total stays 0 and progress
						// events are skipped.
						cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								total = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
							}

							cursor.close();
						}
					}
					catch (Throwable e)
					{
						e.printStackTrace();
						if (cursor != null)
						{
							cursor.close();
						}
					}

					uploadStateEvent.enabled = true;

					// await() without a timeout blocks until the channel open call completes.
					ChannelApi.OpenChannelResult openChannelResult = Wearable.ChannelApi.openChannel(apiClient, node.getId(), "/sound/" + soundPath).await();
					BufferedInputStream bis = null;
					OutputStream outputStream = null;
					try
					{
						bis = new BufferedInputStream(getContentResolver().openInputStream(uri));
						Channel.GetOutputStreamResult getOutputStreamResult = openChannelResult.getChannel().getOutputStream(apiClient).await();
						outputStream = getOutputStreamResult.getOutputStream();
						int len;
						long count = 0;
						int percent = 0;
						int lastPercent = percent;
						while ((len = bis.read(buffer)) > 0)
						{
							outputStream.write(buffer, 0, len);

							// Progress is computed only when the size is known. For example, with
							// total 1,000,000 bytes, the first 131,072-byte read gives
							// 131072*100/1000000 = 13%.
							if(total > 0)
							{
								count += len;
								percent = (int) (count * 100 / total);
								// Progress is capped at 99, so only the final uploadStateEvent
								// reports 100.
								percent = Math.min(99, percent);
								// An event is posted only when the whole-number percent changes,
								// which limits updates to about one hundred per node.
								if (percent != lastPercent)
								{
									ToggleState progressEvent = new ToggleState();
									progressEvent.count = percent;
									progressEvent.enabled = true;
									EventBus.getDefault().post(progressEvent);
								}
								lastPercent = percent;
							}
						}
					}
					catch (Throwable e)
					{
						// Any failure while opening the streams, writing or reading marks the
						// whole upload as failed. The exception is swallowed and is not printed.
						uploadStateEvent.enabled = false;
					}
					finally
					{
						if(bis != null)
						{
							try
							{
								bis.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
								uploadStateEvent.enabled = false;
							}
						}
						if(outputStream != null)
						{
							try
							{
								outputStream.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
								uploadStateEvent.enabled = false;
							}
						}

						// The final state event and the wake lock release both run even after a
						// failure. This ensures listeners always get a terminal event and the lock
						// is never held.
						EventBus.getDefault().post(uploadStateEvent);
						wakeLock.release();
					}
				}
			}
		}
	}

	/**
	 * A null pattern or sound path is left out of the intent. The handler then reads those extras
	 * back as null.
	 */
	public static void startSendFeel(Context context, long[] vibratePattern, String soundPath, int soundVolume)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_SEND_FEEL);
		if (vibratePattern != null)
			intent.putExtra(DATA, vibratePattern);

		if (soundPath != null)
			intent.putExtra(DATA_SECONDARY, soundPath);

		intent.putExtra(DATA_SOUND_VOLUME, soundVolume);

		context.startService(intent);
	}

	/**
	 * The locale extra is added only when it is non-null. The handler additionally treats an empty
	 * locale as absent.
	 */
	public static void startTts(Context context, String text, String locale, int soundVolume, boolean force)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_SEND_TTS);
		intent.putExtra(DATA, text);
		intent.putExtra(DATA_SOUND_VOLUME, soundVolume);
		intent.putExtra(FORCE, force);

		if (locale != null)
			intent.putExtra(DATA_SECONDARY, locale);

		context.startService(intent);
	}

	/**
	 * Queues a full preference push. Every call resends all keys with a fresh timestamp.
	 */
	public static void startSyncPrefs(Context context)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_SYNC_PREFS);
		context.startService(intent);
	}

	public static void startRequestWatchMetaData(Context context)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_REQUEST_WATCH_META_DATA);
		context.startService(intent);
	}

	/**
	 * soundPath becomes the last segment of the channel path, so the watch side receives it
	 * through the channel path.
	 */
	public static void startUploadAudio(Context context, Uri audioUri, final String soundPath)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_UPLOAD_AUDIO_FILE);
		intent.putExtra(DATA, audioUri);
		intent.putExtra(DATA_SECONDARY, soundPath);

		context.startService(intent);
	}

	/**
	 * The Uri is sent to the watch as a string. A null Uri makes the handler return without
	 * messaging any node.
	 */
	public static void startDeleteAudio(Context context, Uri audioUri)
	{
		Intent intent = new Intent(context, WatchDataSenderService.class);
		intent.setAction(ACTION_DELETE_AUDIO_FILE);
		intent.putExtra(DATA, audioUri);

		context.startService(intent);
	}

	/**
	 * This field is package-private with no initializer. It is filled lazily by sendPrefs the
	 * first time preferences are synced.
	 */
	AppSettings phoneCallSettings;
}
