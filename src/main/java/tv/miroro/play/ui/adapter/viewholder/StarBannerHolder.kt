/*
 * Binds one page of a banner carousel that shows up to three star entries side by side. Each slot
 * has a container layout, a thumbnail, a name text and an online marker. The views are looked up
 * once from the item view at construction, and setData later fills them from a list of CommonBean.
 * The list size decides how many slots are filled, in order, and which of the remaining slots are
 * hidden. Tapping a filled slot reports that slot's layout, together with the whole list, to the
 * click listener given at construction.
 */
package tv.miroro.play.ui.adapter.viewholder

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener
import tv.miroro.athena.IMUiCommons
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.fresco.Resize

/**
 * Both constructor arguments may be null. With a null item view every view field is null, and each
 * later use goes through a safe call, so binding changes nothing on screen.
 */
class StarBannerHolder(itemView: View?, val clickListener: OnItemClickListener<List<CommonBean>>?) : Holder<List<CommonBean>>(itemView, clickListener) {

    /**
     * The three layout fields are public while the inner views are private. setData shows, hides
     * and attaches click handling to the layouts, and passes each one as the view argument of a
     * click.
     */
    val firstLayout: RelativeLayout? = itemView?.findViewById(R.id.rl_star1)

    private val firstIcon: FrescoThumbnailView? = itemView?.findViewById(R.id.play_star_icon1)
    private val firstName: TextView? = itemView?.findViewById(R.id.play_star_name1)
    private val firstLabel: TextView? = itemView?.findViewById(R.id.play_star_label1)
    private val firstOnline: TextView? = itemView?.findViewById(R.id.tvOnline1)

    val secondLayout: RelativeLayout? = itemView?.findViewById(R.id.rl_star2)

    private val secondIcon: FrescoThumbnailView? = itemView?.findViewById(R.id.play_star_icon2)
    private val secondName: TextView? = itemView?.findViewById(R.id.play_star_name2)
    private val secondLabel: TextView? = itemView?.findViewById(R.id.play_star_label2)
    private val secondOnline: TextView? = itemView?.findViewById(R.id.tvOnline2)

    val thirdLayout: RelativeLayout? = itemView?.findViewById(R.id.rl_star3)

    private val thirdIcon: FrescoThumbnailView? = itemView?.findViewById(R.id.play_star_icon3)
    private val thirdName: TextView? = itemView?.findViewById(R.id.play_star_name3)
    private val thirdLabel: TextView? = itemView?.findViewById(R.id.play_star_label3)
    private val thirdOnline: TextView? = itemView?.findViewById(R.id.tvOnline3)

    /**
     * Calls the base Holder first, then fills slots by list size. A list of one, two or three
     * beans fills that many slots from the front and sets the rest to GONE. Any other size,
     * including zero, hides all three slots.
     */
    override fun setData(beans: List<CommonBean>?) {
        super.setData(beans)
        // A null list returns early and leaves every slot exactly as the previous bind left it.
        if (null == beans) {
            return
        }
        when {
            // Slot k always takes beans[k-1] in every branch. For example, with three beans,
            // beans[2] goes to the third slot.
            beans.size == 3 -> {
                val star1 = beans[0]
                // A null element leaves its slot untouched, so the slot keeps the image, text and
                // visibility from the previous bind.
                if (null != star1) {
                    // The cover is requested at the square avatar size from Resize for both width
                    // and height, along with a placeholder background resource from IMUiCommons.
                    firstIcon?.loadView(star1.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    firstName?.text = star1.name
                    // The slot is made visible on every fill because an earlier bind with a
                    // shorter list may have set it to GONE.
                    firstLayout?.visibility = View.VISIBLE
                    // The listener is replaced on each bind and captures this bind's list, so a
                    // tap reports the current beans. The receiver gets the whole list rather than
                    // an index and can tell slots apart only by the layout view passed with it.
                    firstLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(firstLayout, beans)
                        }
                    }

                    val meta = star1.meta
                    // The online marker changes only when meta is present. With a null meta, the
                    // marker keeps the visibility from the previous bind.
                    if (meta != null) {
                        if (meta.online) {
                            firstOnline?.visibility = View.VISIBLE
                        } else {
                            firstOnline?.visibility = View.GONE
                        }
                    }
                }
                val star2 = beans[1]
                if (null != star2) {
                    secondIcon?.loadView(star2.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    secondName?.text = star2.name
                    secondLayout?.visibility = View.VISIBLE
                    secondLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(secondLayout, beans)
                        }
                    }

                    val meta = star2.meta
                    if (meta != null) {
                        if (meta.online) {
                            secondOnline?.visibility = View.VISIBLE
                        } else {
                            secondOnline?.visibility = View.GONE
                        }
                    }
                }
                val star3 = beans[2]
                if (null != star3) {
                    thirdIcon?.loadView(star3.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    thirdName?.text = star3.name
                    thirdLayout?.visibility = View.VISIBLE
                    thirdLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(thirdLayout, beans)
                        }
                    }

                    val meta = star3.meta
                    if (meta != null) {
                        if (meta.online) {
                            thirdOnline?.visibility = View.VISIBLE
                        } else {
                            thirdOnline?.visibility = View.GONE
                        }
                    }
                }
            }
            // With two beans, the first two slots are filled exactly as in the three-bean branch.
            beans.size == 2 -> {
                val star1 = beans[0]
                if (null != star1) {
                    firstIcon?.loadView(star1.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    firstName?.text = star1.name
                    firstLayout?.visibility = View.VISIBLE
                    firstLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(firstLayout, beans)
                        }
                    }

                    val meta = star1.meta
                    if (meta != null) {
                        if (meta.online) {
                            firstOnline?.visibility = View.VISIBLE
                        } else {
                            firstOnline?.visibility = View.GONE
                        }
                    }
                }
                val star2 = beans[1]
                if (null != star2) {
                    secondIcon?.loadView(star2.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    secondName?.text = star2.name
                    secondLayout?.visibility = View.VISIBLE
                    secondLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(secondLayout, beans)
                        }
                    }

                    val meta = star2.meta
                    if (meta != null) {
                        if (meta.online) {
                            secondOnline?.visibility = View.VISIBLE
                        } else {
                            secondOnline?.visibility = View.GONE
                        }
                    }
                }
                // Only the third slot is hidden here, since the first two were made visible above
                // when their beans were non-null.
                thirdLayout?.visibility = View.GONE
            }
            beans.size == 1 -> {
                val star1 = beans[0]
                if (null != star1) {
                    firstIcon?.loadView(star1.cover, IMUiCommons.getPlaceholderBgRes(""), Resize.avatar.size, Resize.avatar.size)
                    firstName?.text = star1.name
                    firstLayout?.visibility = View.VISIBLE
                    firstLayout?.setOnClickListener {
                        if (null != clickListener) {
                            clickListener?.onItemClick(firstLayout, beans)
                        }
                    }

                    val meta = star1.meta
                    if (meta != null) {
                        if (meta.online) {
                            firstOnline?.visibility = View.VISIBLE
                        } else {
                            firstOnline?.visibility = View.GONE
                        }
                    }
                }
                // With one bean, the second and third slots are hidden while the first keeps the
                // state set above.
                secondLayout?.visibility = View.GONE
                thirdLayout?.visibility = View.GONE
            }
            else -> {
                // Reached for an empty list and for lists longer than three. No bean is bound and
                // no listener is replaced, so handlers from earlier binds stay attached to the now
                // hidden layouts.
                firstLayout?.visibility = View.GONE
                secondLayout?.visibility = View.GONE
                thirdLayout?.visibility = View.GONE
            }
        }
    }
}
