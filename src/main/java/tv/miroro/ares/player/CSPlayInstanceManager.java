/*
 * Builds one kasPlayer after calling IjkMediaPlayer.native_profileEnd; nothing else is shown.
 */
package tv.miroro.ares.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CSPlayInstanceManager {
	private static CSPlayInstanceManager instance;
	private Player_Base player = null;

	public CSPlayInstanceManager() {
		IjkMediaPlayer.native_profileEnd();

		player = new kasPlayer();
	}
}
