/*
 * Abstract base that holds the playback state subclasses read and update (uri, video size,
 * prepared/stopped/started flags, pending seek, duration, live) plus the callback, display,
 * surface and qos references. setDataSource clears that state and stores a uri, and release clears
 * the references before handing native teardown to the subclass's releasePlayer. The qos helpers
 * pass lifecycle events to an optional IQos and do nothing while none is set. Subclasses supply
 * open, play, stop, seekTo and isPlaying.
 */
package tv.miroro.ares.player;

import android.net.Uri;
import android.view.Surface;

import java.io.File;

import tv.miroro.internal.core.logger.AndroidLog;

public abstract class Player_Base{

	private final String tag = "Player_Base";

	protected Uri uri = null;

	protected int videoWidth = 0;
	protected int videoHeight = 0;
	protected boolean prepared = false;
	protected boolean stopped = true;
	protected boolean started = false;
	protected int seekPosition = 0;
	protected int duration = 0;
	protected boolean live = false;
	protected IPlayerCallback callback = null;
	protected Object display = null;
	protected Surface surface = null;

	protected IQos qos = null;

	protected boolean useMediaCodec  = false;

	/**
	 * Every call clears state first, so a null uri leaves no source and all flags at their
	 * defaults.
	 */
	public void setDataSource(Uri uri){
		resetState();
		
		if(uri == null){
			return ;
		}

		String url = uri.toString();
		
		// absolute file paths are turned into file:// uris
		if(url.startsWith("/")){
			this.uri = Uri.fromFile(new File(uri.toString()));
		} else {
			this.uri = uri;
		}
	}

	/**
	 * Callback, display, surface and qos are left untouched, so they carry over to the next data
	 * source.
	 */
	private void resetState(){
		AndroidLog.getInstance().info(tag,"reset");
		uri = null;
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		stopped = true;
		started = false;
		seekPosition = 0;
		duration = 0;
		live = false;
	}
	
	public void release(){
		AndroidLog.getInstance().info(tag,"release");
		// The callback is cleared before releasePlayer, so any event raised during teardown finds
		// no listener.
		callback = null;
		prepared = false;
		stopped = true;
		started = false;
		display = null;
		surface = null;

		qos = null;
		releasePlayer();
	}

	public void setCallback(IPlayerCallback callback){
		AndroidLog.getInstance().verbose(tag,"setOnActivityCallBack");
		this.callback = callback;
	}
	
	public void setDisplay(Object display){
		this.display = display;
	}

	public void setSurface(Surface surface){
		this.surface = surface;
	}
	
	public abstract void open();
	public abstract void play();
	public abstract void stop();
	public abstract void seekTo(int seekPosition);
	
	protected abstract void releasePlayer();
	
	public abstract boolean isPlaying();
	
	public int getDuration(){
		return this.duration;
	}
	
	public int getBufferPercent(){
		// -1 is below 100, so Player_Ijk's buffering-start check always passes unless this is
		// overridden.
		return -1;
	}

	public void releaseQos() {
		if (qos != null) {
			qos.release();
			// Nulled after release so a repeat call and later qos helpers do nothing.
			qos = null;
		}
	}

	public void playQos() {
		if (qos != null)
			qos.onPlay();
	}

	public void openQos() {
		if (qos != null)
			qos.onOpen();
	}

	public void preparedQos() {
		if (qos != null)
			qos.onPrepared();
	}

	public void bufferingQos() {
		if (qos != null)
			qos.onBufferingStart();
	}

	public void bufferedQos() {
		if (qos != null)
			qos.onBufferingEnd();
	}

	public void setUseMediaCodec(boolean useMediaCodec) {
		this.useMediaCodec = useMediaCodec;
	}
}
