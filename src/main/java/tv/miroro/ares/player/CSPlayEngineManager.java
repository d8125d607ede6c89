/*
 * Builds two kasPlayer instances, primary and secondary, after calling
 * IjkMediaPlayer.native_profileEnd; neither player is reached by any shown method.
 */
package tv.miroro.ares.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CSPlayEngineManager {
	private static CSPlayEngineManager instance;
	private final String tag = "CSPlayEngineManager";
	private Player_Base primaryPlayer = null;
	private Player_Base secondaryPlayer = null;


	public CSPlayEngineManager() {
		// Called before either kasPlayer is built.
		IjkMediaPlayer.native_profileEnd();

		primaryPlayer = new kasPlayer();
		secondaryPlayer = new kasPlayer();
	}


}
