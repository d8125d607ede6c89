package tv.miroro.play.data.event

/**
 * 0: a listing's price changed (objects: the listing, position its row or -1); 1: reload the list.
 */
class MyPlayListEvent(val what: Int, val objects: Any?, val position: Int = -1)
