/*
 * Quality-of-service hooks, one for each playback stage, which every implementer must provide,
 * plus release.
 */
package tv.miroro.ares.player;

/**
 * Quality-of-service hooks a player reports its stages to.
 */
public interface IQos {

	void onOpen();

	void onPrepared();

	void onPlay();

	void onBufferingStart();

	void onBufferingEnd();

	void release();
}
