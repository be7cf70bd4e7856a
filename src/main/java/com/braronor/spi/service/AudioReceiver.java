/*
 * Turns system audio broadcasts and the app's own control broadcasts into action intents started
 * on AudioService. Audio becoming noisy pauses with a toast, media-button presses map to toggle,
 * play, pause, rewind, skip or stop, and three control actions are forwarded under different
 * action names. Broadcasts matching none of these branches are ignored.
 */
package com.braronor.spi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class AudioReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This broadcast means output is about to move to the speaker, as when headphones are
		// unplugged, so pausing stops playback from continuing aloud.
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
			// The intent names AudioService explicitly as its component, so startService delivers
			// the action string to that service.
			context.startService(new Intent("com.braronor.spi.action.PAUSE", null, context, AudioService.class));
		}

		// Handle headset button events
		else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)
				&& intent.getExtras() != null) {

			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			// Only key-down is acted on; each press also delivers a key-up, which would otherwise
			// send every command twice.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Headset hook and play/pause both toggle; key codes not listed here fall through
				// with no effect.
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						context.startService(new Intent("com.braronor.spi.action.TOGGLE_PLAYBACK", null, context, AudioService.class));
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						context.startService(new Intent("com.braronor.spi.action.PLAY", null, context, AudioService.class));
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						context.startService(new Intent("com.braronor.spi.action.PAUSE", null, context, AudioService.class));
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						context.startService(new Intent("com.braronor.spi.action.REWIND", null, context, AudioService.class));
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						context.startService(new Intent("com.braronor.spi.action.SKIP", null, context, AudioService.class));
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						context.startService(new Intent("com.braronor.spi.action.STOP", null, context, AudioService.class));
						break;
				}
			}
		}

		// Handle receive audio control
		else if (intent.getAction().equals("com.braronor.spi.action.TOGGLE_PLAYBACK_CONTROL")) {
			// Control broadcasts are renamed into the service's own action strings rather than
			// passed on unchanged.
			context.startService(new Intent("com.braronor.spi.action.TOGGLE_PLAYBACK", null, context, AudioService.class));
		}

		else if (intent.getAction().equals("com.braronor.spi.action.END_PLAYBACK_CONTROL")) {
			context.startService(new Intent("com.braronor.spi.action.END_PLAYBACK", null, context, AudioService.class));
		}
		else if (intent.getAction().equals("com.braronor.spi.action.PAUSE_PLAYBACK_CONTROL")) {
			// PAUSE_PLAYBACK_CONTROL maps to PAUSE_CONTROL, not to the PAUSE action used for noisy
			// audio and the pause key.
			context.startService(new Intent("com.braronor.spi.action.PAUSE_CONTROL", null, context, AudioService.class));
		}
	}
}
