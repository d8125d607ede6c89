/*
 * Each event that has a second name forwards from the player-side method to the listener-side
 * method by default, so overriding either one catches the event. Overriding the player-side
 * method, for example onError, stops the forwarding, and the listener-side method (onMediaError)
 * is then never called. Only onPrepared, onCompletion and onStop must be implemented; every other
 * method defaults to doing nothing.
 */
package tv.miroro.ares.player;

/**
 * Player events. The players call onError, onBufferingStart, onBufferingEnd and onPlay; listeners
 * written against the voice player's names (onMediaError, onBufferStart, onBufferEnd, onStart) get
 * them through the defaults below, so either name may be overridden.
 */
public interface IPlayerCallback {

	void onPrepared();

	void onCompletion();

	void onStop();

	default void onError(int errorCode) {
		onMediaError(errorCode);
	}

	default void onMediaError(int errorCode) {
	}

	default void onBufferingStart() {
		onBufferStart();
	}

	default void onBufferStart() {
	}

	default void onBufferingEnd() {
		onBufferEnd();
	}

	default void onBufferEnd() {
	}

	default void onPlay() {
		onStart();
	}

	default void onStart() {
	}

	default void onBufferingUpdate(int bufferPercent) {
	}

	default void onVideoSizeChanged() {
	}

	default void onRenderingStart() {
	}

	default void onSeekComplete() {
	}

	default void onResume() {
	}

	default void onProgress(int progress) {
	}
}
