/*
 * Shows a placeholder page for an emoji category that is not open: a category icon, title and
 * description, and a button that reports clicks to an OpenEmojiClickListener. newInstance stores
 * the type and EmojiConfig in the arguments and sets the listener on the instance. onCreate reads
 * the arguments back, onViewCreated fills the views from the static emptyVos table, and onClick
 * hands the config to the listener.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.hermes.OpenEmojiClickListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiConfig;

/**
 * 表情未开通时显示的空页面
 */
public class EmptySetFragment extends Fragment implements View.OnClickListener{
    /**
     * Key into emptyVos; stays 1 when the arguments carry no "type" entry.
     */
    private int type = 1;
    private EmojiConfig config;
    //弹出粉丝牌tab
    private OpenEmojiClickListener listener;

    /**
     * Reads the bundle without a null check, so arguments must already be set, as newInstance
     * does.
     */
    @Override

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        type = bundle.getInt("type",1);
        // May be null, as when PageSetViewPager has no config for the category; the button text
        // and the click both accept that.
        config = bundle.getParcelable("config");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_empty, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageView kindIconView = (ImageView) view.findViewById(R.id.iv_emoji_kind_icon);
        TextView kindNameView = (TextView) view.findViewById(R.id.tv_emoji_kind_name);
        TextView kindDescView = (TextView) view.findViewById(R.id.tv_emoji_kind_desc);
        TextView openLoyalFans = (TextView) view.findViewById(R.id.tv_goto_loyal_fans);
        openLoyalFans.setOnClickListener(this);
        // Only types 1 and 2 have entries, so for any other type get returns null and the icon and
        // texts keep whatever the layout defines.
        EmptyVo emptyVo = emptyVos.get(type);
        if(emptyVo != null){
            kindIconView.setImageResource(emptyVo.iconRes);
            kindNameView.setText(emptyVo.titleRes);
            kindDescView.setText(emptyVo.descRes);
        }
        openLoyalFans.setText(config != null? config.buttonText : getContext().getString(R.string.hermes_open_emoji));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener lives only in this field and not in the arguments, so a fragment rebuilt
        // from its arguments ignores clicks until setListener is called.
        if(id == R.id.tv_goto_loyal_fans && listener != null){
            listener.onOpenEmojiClick(config);
        }
    }

    private static class EmptyVo{
        int iconRes;
        int titleRes;
        int descRes;
    }

    /**
     * Maps category type to its preview drawable and title/description string resources, filled
     * once when the class loads.
     */
    public static final SparseArray<EmptyVo> emptyVos = new SparseArray<>(2);

    static {
        EmptyVo emptyVo = new EmptyVo();
        emptyVo.iconRes = R.drawable.cs1_preview;
        emptyVo.titleRes = R.string.hermes_emoji_01_title;
        emptyVo.descRes = R.string.hermes_emoji_01_desc;
        emptyVos.put(1, emptyVo);
        emptyVo = new EmptyVo();
        emptyVo.iconRes = R.drawable.cs2_preview;
        emptyVo.titleRes = R.string.hermes_emoji_02_title;
        emptyVo.descRes = R.string.hermes_emoji_02_desc;
        emptyVos.put(2, emptyVo);
    }

    public static EmptySetFragment newInstance(int type,EmojiConfig config,OpenEmojiClickListener listener) {
        EmptySetFragment fragment = new EmptySetFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putParcelable("config",config);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(OpenEmojiClickListener listener){
        this.listener = listener;
    }

}
