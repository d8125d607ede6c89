/*
 * A player that owns an inner Player_Base (a Player_Ijk from createPlayer) and registers itself as
 * that player's IPlayerCallback, passing each event on to its own callback while mirroring
 * prepared, stopped and duration. open replaces any inner player, copies the uri, display and
 * surface into it and opens it. onPrepared then applies a pending seek, sends onPrepared and
 * onResume, and fires the qos hooks. setDisplay, setSurface and setUseMediaCodec go to the inner
 * player when one exists and are also stored here, so a player created later picks them up.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import tv.miroro.internal.core.logger.AndroidLog;

public class kasPlayer extends Player_Base implements IPlayerCallback {
	private final String tag = "kasPlayer";

	/**
	 * Replaced on every open; releasePlayer nulls it.
	 */
	private Player_Base player = null;

	public kasPlayer() {
	}

	/** Same as setDataSource. */
	public void setUri(Uri uri) {
		setDataSource(uri);
	}

	/** Same as open. */
	public void prepare() {
		open();
	}

	@Override
	public void setDisplay(Object display) {
		if (player != null) {
			player.setDisplay(display);
		}

		super.setDisplay(display);
	}

	@Override
	public void setSurface(Surface surface) {
		if (player != null) {
			player.setSurface(surface);
		}

		super.setSurface(surface);
	}

	@Override
	public void open() {
		// A missing uri is reported as error 500 rather than ignored.
		if (this.uri == null) {
			AndroidLog.getInstance().error(tag, "uri is null when doing open!");

			if (callback != null) {
				callback.onError(500);
			}
			return;
		}

		// createPlayer releases the previous inner player first, so each open starts from a new
		// Player_Ijk.
		player = createPlayer(uri);
		openPlayer();

		openQos();
	}

	private void openPlayer() {
		videoWidth = 0;
		videoHeight = 0;
		duration = 0;
		prepared = false;
		
		if (player != null) {
			// The callback is set before open so the inner player's onPrepared and onError reach
			// this object.
			this.player.setCallback(this);
			this.player.setDataSource(uri);

			if (display != null) {
				player.setDisplay(display);
			}

			if (surface != null) {
				player.setSurface(surface);
			}

			player.open();
		} else {
			AndroidLog.getInstance().error(tag, "play is null when openplayer!");
			if (callback != null) {
				callback.onError(500);
			}
		}

	}

	@Override
	public void play() {
		AndroidLog.getInstance().info(tag,"play, m_isPrepared = " + prepared);
		// onPlay and playQos still fire below when not prepared, though only a prepared player is
		// started.
		if (player != null && prepared) {
			player.play();

			stopped = false;
			started = false;
		}

		if (callback != null) {
			callback.onPlay();
		}

		playQos();
	}

	@Override
	public void stop() {
		AndroidLog.getInstance().info(tag,"stop");

		releaseQos();

		if (callback != null) {
			callback.onStop();
		}

		if (player != null) {
			player.stop();
			stopped = true;
			started = false;
			// prepared is cleared, so play does nothing until a new open reaches onPrepared.
			prepared = false;
		}
	}

	@Override
	protected void releasePlayer() {
		if (this.player != null) {
			Player_Base toRelease = this.player;
			this.player = null;
			if (toRelease.isPlaying()) {
				toRelease.stop();
			}
			toRelease.release();
		}
	}

	@Override
	public boolean isPlaying() {
		if (player != null && prepared) {
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public void seekTo(int seekPosition) {
		AndroidLog.getInstance().info(tag,"seekTo");
		// Reads the inner duration field directly. For example, with a 60000 ms duration,
		// seekTo(70000) only stores 70000; the next onPrepared retries it, stores it again, then
		// clears it to 0.
		if (player != null && prepared && seekPosition < player.duration) {
			player.seekTo(seekPosition);
		} else {
			this.seekPosition = seekPosition;
		}
	}

	private Player_Base createPlayer(Uri path) {
		Player_Base p;

		if (player != null) {
			releasePlayer();
		}
		p = new Player_Ijk();
		if (p != null) {
			// Carries a setting made before open into the new player.
			p.setUseMediaCodec(useMediaCodec);
		}

		return p;
	}

	// IPlayerCallback events forwarded from the inner player
	@Override
	public void onVideoSizeChanged() {
		if (callback != null) {
			callback.onVideoSizeChanged();
		}
	}

	@Override
	public void onBufferingUpdate(int bufferPercent) {
		if (callback != null) {
			callback.onBufferingUpdate(bufferPercent);
		}
	}

	@Override
	public void onCompletion() {
		stopped = true;
		if (callback != null) {
			callback.onCompletion();
		}
	}

	@Override
	public void onPrepared() {
		AndroidLog.getInstance().debug(tag, "kasPlayer.onPreparedPlayback: 1111");
		// Set before the pending seek so seekTo can pass it to the inner player.
		prepared = true;
		stopped = false;
		
		if (player != null) {
			this.duration = player.getDuration();
		}
		
		if (seekPosition > 0) {
			seekTo(seekPosition);
			seekPosition = 0;
		}
		
		if (callback != null) {
			callback.onPrepared();
			// A prepared player may resume; listeners that start playing on resume (VoiceManager) do so here.
			callback.onResume();
		}

		preparedQos();
		playQos();
	}

	@Override
	public void onRenderingStart() {
		if (callback != null) {
			callback.onRenderingStart();
		}
	}

	@Override
	public void onError(int errorCode) {
		if (callback != null) {
			callback.onError(errorCode);
		}
	}

	@Override
	public void onBufferingStart() {
		if (callback != null) {
			callback.onBufferingStart();
		}
		bufferingQos();
	}

	@Override
	public void onBufferingEnd() {
		if (callback != null) {
			callback.onBufferingEnd();
		}
		bufferedQos();
	}

	@Override
	public void onPlay() {
		if (callback != null) {
			callback.onPlay();
		}
	}

	@Override
	public void onStop() {
		if (callback != null) {
			callback.onStop();
		}
	}

	@Override
	public int getDuration() {

		if (player != null && prepared && !live) {
			// The inner getDuration itself returns 0 until that player is prepared.
			return this.player.getDuration();
		}
		return 0;
	}

	@Override
	public int getBufferPercent() {
		if (player != null) {
			return player.getBufferPercent();
		}

		return super.getBufferPercent();
	}

	@Override
	public void setUseMediaCodec(boolean useMediaCodec) {
		this.useMediaCodec = useMediaCodec;

		if (player != null) {
			player.setUseMediaCodec(useMediaCodec);
		}
	}
}
