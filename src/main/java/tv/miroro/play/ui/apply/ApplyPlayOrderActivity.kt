/*
 * Hosts the listing form and, in the same container, one picker at a time for game, area or rank.
 * Picking a game clears earlier area and rank choices and walks the pickers in order: game, then
 * area, then rank, skipping any step the game has no entries for. The last step closes the picker
 * and has the form redraw its game info. Back, from the key or back(), first closes an open
 * picker, then leaves the form, asking first when it holds input.
 */
package tv.miroro.play.ui.apply

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import tv.miroro.play.R
import tv.miroro.play.data.bean.OrderGameAreaAank
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * Applying for (or editing) a game-mate listing: the form, and the game, area and rank pickers
 * shown over it. Extras: fromEdit, gamemateId.
 */
class ApplyPlayOrderActivity : FragmentActivity() {

    /**
     * The chosen game; beanArea and beanRank are reset whenever a new one is picked.
     */
    var bean: OrderGameInfo? = null
    var beanArea: OrderGameAreaAank? = null
    var beanRank: OrderGameAreaAank? = null

    private lateinit var orderFragment: ApplyPlayOrderFragment
    private var selectFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_activity_apply_play_order)
        // After recreation the form fragment already exists under its tag, so it is reused instead
        // of being added a second time.
        val restoredOrder = supportFragmentManager.findFragmentByTag(TAG_ORDER) as? ApplyPlayOrderFragment
        if (restoredOrder != null) {
            orderFragment = restoredOrder
        } else {
            orderFragment = ApplyPlayOrderFragment.newInstance(intent.getBooleanExtra("fromEdit", false), intent.getStringExtra("gamemateId") ?: "")
            // commitNow attaches the form before onCreate returns, so later calls such as
            // updateGameInfoViews reach a fragment already in the manager.
            supportFragmentManager.beginTransaction().add(R.id.play_apply_container, orderFragment, TAG_ORDER).commitNow()
        }
        // A picker left open before recreation is picked up again, so back still closes it.
        selectFragment = supportFragmentManager.findFragmentByTag(TAG_SELECT)
    }

    private fun showSelect(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Any open picker is removed first, so at most one stays in the container.
        selectFragment?.let { ft.remove(it) }
        // The state-loss variant lets this run after onSaveInstanceState, when a plain commit
        // would throw.
        ft.hide(orderFragment).add(R.id.play_apply_container, fragment, TAG_SELECT).commitNowAllowingStateLoss()
        selectFragment = fragment
    }

    private fun closeSelect() {
        val ft = supportFragmentManager.beginTransaction()
        selectFragment?.let { ft.remove(it) }
        ft.show(orderFragment).commitNowAllowingStateLoss()
        selectFragment = null
    }

    fun goToSelectGame() {
        showSelect(ApplyPlaySelectFragment.newInstance(0))
    }

    fun goToSelectArea() {
        // Nothing opens until a game with areas has been chosen.
        val areas = bean?.gameAreas ?: return
        showSelect(ApplyPlaySelectFragment.newInstanceWithAreas(1, true, areas))
    }

    fun goToSelectRank() {
        val ranks = bean?.gameRanks ?: return
        showSelect(ApplyPlaySelectFragment.newInstanceWithAreas(2, true, ranks))
    }

    /**
     * A game was picked: its areas come next, then its ranks; a game with neither is done at once.
     */
    fun gameGoToNext(game: OrderGameInfo) {
        bean = game
        beanArea = null
        beanRank = null
        // Selection flags on the new game's lists are cleared, so the pickers start with nothing
        // checked.
        game.gameAreas?.forEach { it.select = false }
        game.gameRanks?.forEach { it.select = false }
        when {
            !game.gameAreas.isNullOrEmpty() -> showSelect(ApplyPlaySelectFragment.newInstanceWithAreas(1, false, game.gameAreas!!))
            !game.gameRanks.isNullOrEmpty() -> showSelect(ApplyPlaySelectFragment.newInstanceWithAreas(2, false, game.gameRanks!!))
            else -> selectSureFromArea()
        }
    }

    fun areaToRank() {
        val ranks = bean?.gameRanks
        // A game without ranks ends the chain after the area step.
        if (ranks.isNullOrEmpty()) {
            selectSureFromArea()
        } else {
            showSelect(ApplyPlaySelectFragment.newInstanceWithAreas(2, false, ranks))
        }
    }

    fun selectSureFromArea() {
        closeSelect()
        orderFragment.updateGameInfoViews()
    }

    /**
     * Leaves a picker for the form; leaves the form at once when nothing was entered, otherwise
     * after asking.
     */
    fun back() {
        if (selectFragment != null) {
            closeSelect()
            return
        }
        if (orderFragment.canExit()) {
            finish()
            return
        }
        SweetAlertDialog(this)
                .setContentText(getString(R.string.play_str_close_edit_info))
                .setCancelText(getString(R.string.play_str_cancel))
                .setConfirmText(getString(R.string.play_str_confirm))
                .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                    override fun onClick(dialog: SweetAlertDialog?) {
                        dialog?.dismiss()
                        finish()
                    }
                })
                .show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            // Returning true stops the default back handling, which would finish the activity even
            // with a picker open.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private companion object {
        const val TAG_ORDER = "order"
        const val TAG_SELECT = "select"
    }
}
