/*
 * Wraps an IjkMediaPlayer, registering itself as each of its listeners, and turns the player's
 * events into IPlayerCallback calls and Player_Base state. open builds the native player once,
 * resets it, applies fixed options, attaches the stored display or surface, sets the data source
 * and starts asynchronous preparation. onPrepared later sets prepared, records the duration and
 * applies any seek requested earlier. play, seekTo, isPlaying and getDuration act on the player
 * only once prepared is true. Failures in open and errors from the player both go through onError,
 * which stops playback and reports 500 or 504.
 */
package tv.miroro.ares.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.miroro.internal.core.logger.AndroidLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class Player_Ijk extends Player_Base implements
		IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnVideoRenderingListener,
		IMediaPlayer.OnVideoSizeChangedListener {

	/**
	 * Created lazily in open and reused by later opens; releasePlayer nulls it so the next open
	 * builds a fresh one.
	 */
	private IMediaPlayer mediaPlayer = null;

	private final String tag = "Player_Ijk";

	@SuppressWarnings("rawtypes")
	public Player_Ijk() {
		super();
	}

	@Override
	public void open() {

		// Size is cleared before the uri check, so even an open with no source reports 0x0.
		videoWidth = 0;
		videoHeight = 0;
		// With no data source, nothing is created and no error is reported.
		if (uri == null) {
			return;
		}

		// Stays false until onPrepared fires, which keeps play and seekTo from reaching the player
		// in between.
		prepared = false;
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new IjkMediaPlayer();

				if (mediaPlayer == null) {
					onError(mediaPlayer, 0, 0);
					return;
				}
				// Listeners are registered only when the player is created.
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnInfoListener(this);

				mediaPlayer.setOnVideoRenderingListener(this);
			}

			if (mediaPlayer != null) {
				// reset returns a reused player to idle before options and a new source are
				// applied; the options that follow include start-on-prepared 0, so playback waits
				// for an explicit play after onPrepared, and mediacodec follows useMediaCodec.
				mediaPlayer.reset();

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_PLAYER,
						"overlay-format",
						IjkMediaPlayer.SDL_FCC_RV32);

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop",1);

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec",
						useMediaCodec ? 1 : 0);

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_PLAYER,
						"start-on-prepared", 0);

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_CODEC,
						"skip_loop_filter", 0);

				((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 20);

				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_PLAYER,
						"first-high-water-mark-ms", 100);
				((IjkMediaPlayer) mediaPlayer).setOption(
						IjkMediaPlayer.OPT_CATEGORY_FORMAT,
						"analyzeduration", 1000);
				((IjkMediaPlayer)mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "probsize", 200 * 1024);
				// Display wins over surface; calling the overrides again pushes the stored target
				// into the player, since a call made before open found mediaPlayer null and only
				// stored it.
				if (display != null) {
					setDisplay(display);
				} else if (surface != null) {
					setSurface(surface);
				}

				if (applyDataSource(mediaPlayer, uri) == false) {
					AndroidLog.getInstance().error(tag,
							"toSetDataSource 2 error:" + uri.toString());
					onError(mediaPlayer, 0, 0);
					return;
				}
				mediaPlayer.setScreenOnWhilePlaying(true);
				// Returns at once; onPrepared or onError arrives later through the listeners.
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			// mediaPlayer may still be null here; onError copes because stop checks for null.
			AndroidLog.getInstance().error(
					tag,
					"Unable to open content: " + uri.toString() + e.toString());
			onError(mediaPlayer, 0, 0);
		} catch (UnsatisfiedLinkError e) {
			// Caught separately because it is an Error, not an Exception, and appears when native
			// code cannot be linked.
			AndroidLog.getInstance().error(
					tag,
					"UnsatisfiedLinkError: " + uri.toString()
							+ e.toString());
			onError(mediaPlayer, 0, 0);
		}

	}

	@Override
	public void play() {
		
		AndroidLog.getInstance().info(tag,"play");
		// Before onPrepared this does nothing; a failed start is logged and leaves stopped
		// unchanged.
		if (mediaPlayer != null && prepared) {
			try {
				mediaPlayer.start();
			}catch (IllegalStateException e){
				AndroidLog.getInstance().error(tag,"MediaPlayer start Failed!");
				return;
			}
			stopped = false;
			started = false;
		}
	}

	@Override
	public void stop() {
		AndroidLog.getInstance().info(tag,"stop");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// Unlike kasPlayer.stop, prepared is left as it was.
			stopped = true;
			started = false;
		}
	}

	@Override
	public void setSurface(Surface surface) {

		// Applied to a live player when one exists and always stored, so open can reapply it.
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}

		super.setSurface(surface);
	}

	@Override
	public void setDisplay(Object display) {
		if (mediaPlayer != null) {
			try {
				// Needs a SurfaceHolder; any other type throws ClassCastException, which is caught
				// and printed while the object is still stored below.
				mediaPlayer.setDisplay((SurfaceHolder) display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.setDisplay(display);
	}

	@Override
	public int getBufferPercent() {
		return super.getBufferPercent();
	}

	/**
	 * Uses the field this.uri rather than the argument; open passes that same field. A failure
	 * returns false so open can report it.
	 */
	private boolean applyDataSource(IMediaPlayer player, Uri uri){

		AndroidLog.getInstance().debug(tag, "******SetDataSource:" + this.uri.toString());
		try{
			player.setDataSource(this.uri.toString());
		}catch (Exception ex){
			AndroidLog.getInstance().error(tag, "toSetDataSource error:" + ex.toString());
			return false;
		}

		return true;
	}

	@Override
	public void seekTo(int seekPosition) {
		AndroidLog.getInstance().info(tag,"seekTo");
		// Before preparation the position is only stored; onPrepared seeks to it once ready, and a
		// position of 0 is not replayed because onPrepared checks for > 0.
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(seekPosition);
		} else {
			this.seekPosition = seekPosition;
		}
	}

	@Override
	protected void releasePlayer() {
		IMediaPlayer toRelease;
		// The field is nulled before stop and release, so anything called during teardown sees no
		// player.
		if (this.mediaPlayer != null) {
			toRelease = this.mediaPlayer;
			this.mediaPlayer = null;
			if (toRelease.isPlaying()) {
				toRelease.stop();
			}
			toRelease.release();
		}

	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public int getDuration() {
		// Live streams and unprepared players report 0 instead of the stored duration.
		if (mediaPlayer != null && prepared && !live) {
			return this.duration;
		}
		return 0;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		if (callback != null)
			callback.onBufferingUpdate(percent);
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		AndroidLog.getInstance().debug(tag, "onCompletion");
		// Cleared so a later prepare does not jump to an old position.
		seekPosition = 0;
		if (callback != null)
			callback.onCompletion();
	}

	// Reports 504 for unplayable content and 500 for every other failure
	@Override
	public boolean onError(IMediaPlayer mp, int what, int code) {
		// Stopping first updates stopped and started before listeners hear of the error. open
		// calls this with what=0, which matches no case and falls to default, reporting 500.
		this.stop();
		switch (what) {
		case -1010:
			// MEDIA_ERROR_UNSUPPORTED 解码器无法处理此类文件
			if (callback != null)
				callback.onError(504);
			AndroidLog.getInstance().error(tag, "Codec unsupport, extra is " + code);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			// MEDIA_ERROR_SERVER_DIED 服务不可用，意味着直接创建一个新的播放器或重新开始服务
			AndroidLog.getInstance().error(tag, "Media Server died, extra is " + code);
			if (callback != null)
				callback.onError(500);
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			// 视频文件对渐进式回放无效,应该通过网络流或MediaPlayer的prepare()异步播放
			AndroidLog.getInstance().error(tag,
					"File not valid for progressive playback, extra is " + code);
			if (callback != null)
				callback.onError(504);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			AndroidLog.getInstance().error(tag, "Unknown error, extra is " + code);
			if (callback != null)
				callback.onError(500);
			break;
		default:
			AndroidLog.getInstance().error(tag, "error what is " + what + "  code is " + code);
			if (callback != null)
				callback.onError(500);
		}
		// Returning true marks the error handled, so the player does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int code) {
		
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			AndroidLog.getInstance().warn(tag, "Unknown info, extra is " + code);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			// MEDIA_INFO_VIDEO_TRACK_LAGGING 解码器跟不上文件中的数据码率，可能视频播放会断续，暂停，切换或其他。
			AndroidLog.getInstance().warn(tag, "It's too complex for the decoder, extra is " + code);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			AndroidLog.getInstance().info(tag, "Buffering start");
			// Only the two buffering cases reach the callback; every other info code is just
			// logged.
			if (callback != null && getBufferPercent() < 100) {
				callback.onBufferingStart();
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			AndroidLog.getInstance().info(tag, "Buffering end, start play");
			if (callback != null) {
				callback.onBufferingEnd();
			}

			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			// MEDIA_INFO_BAD_INTERLEAVING 媒体文件的音频和视频没有交错的正确。这可能导致视频播放出现抖动
			AndroidLog.getInstance().error(
					tag,
					"Bad interleaving of media file, audio/video are not well-formed, extra is "
							+ code);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			// MEDIA_INFO_NOT_SEEKABLE 媒体文件无法seek(例如实时直播)
			AndroidLog.getInstance().error(tag, "The stream cannot be seeked, extra is " + code);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			// MEDIA_INFO_METADATA_UPDATE 媒体文件有一组新元数据
			AndroidLog.getInstance().warn(tag, "A new set of metadata is available, extra is " + code);
			break;

		default:
			AndroidLog.getInstance().info(tag, "Unknown info code: " + what + ", extra is " + code);
		}
		return true;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		AndroidLog.getInstance().debug(tag, "onPrepared ,isPrepared:" + prepared);
		
		// Set before the seek below so seekTo sends the stored position to the player instead of
		// storing it again.
		prepared = true;
		stopped = false;
		// getDuration returns a long in milliseconds; the cast keeps it as an int.
		duration = (int) mp.getDuration();
		if (seekPosition > 0) {
			seekTo(seekPosition);
			seekPosition = 0;
		}

		if (callback != null)
			callback.onPrepared();
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
								   int sar_num, int sar_den) {
		// The sample aspect ratio is dropped; only pixel width and height are kept.
		this.videoWidth = width;
		this.videoHeight = height;

		if (callback != null) {
			callback.onVideoSizeChanged();
		}
	}

	@Override
	public boolean onVideoRenderingStart() {
		if (callback != null) {
			// Relays the native player's rendering-start event to the listener.
			callback.onRenderingStart();
		}
		return true;
	}

}
