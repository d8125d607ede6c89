/*
 * Hosts a messaging panel: a conversation list fragment sits at the base of a child container, and
 * further fragments are stacked above it as IMEvent values arrive, first from the fragment
 * arguments in init and later from the event bus. A list of records tracks each stacked fragment,
 * in push order, with the page number that created it. Events with action 2 pop or remove records;
 * other events show, create or clear them. Back keys and touches go first to the top record's
 * fragment. A press on the spacer view above the panel reports a close to the CloseListener.
 */
package tv.miroro.athena.ui.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.widget.res.Animations;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;

public class IMEntranceFragment extends IMBaseFragment implements View.OnTouchListener {

    /**
     * Pairs a stacked fragment with the page number that created it, so later events can find or
     * remove it by page.
     */
    private static class FragmentRecord {

        int type;
        IMBaseFragment fragment;

        FragmentRecord(int type, IMBaseFragment fragment) {
            this.type = type;
            this.fragment = fragment;
        }

    }

    private View spaceView;
    private IMEvent entranceEvent;
    /**
     * Stack of pushed fragments, oldest first, with the top at the end. The base conversation
     * fragment is never recorded here, so popping can never remove it.
     */
    private final List<FragmentRecord> fragmentRecords = new ArrayList<>();
    /**
     * Added once in init and never removed; page 0 clears the stack back to it.
     */
    private IMConversationListFragment conversationFragment;
    /**
     * Reused on each ACTION_DOWN instead of allocating a Rect per touch.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Optional; when null, a press on the spacer still returns true but nobody is notified.
     */
    private CloseListener closeListener;

    public void setCloseListener(CloseListener listener) {
        closeListener = listener;
    }


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_entrance, container, false);
        spaceView = view.findViewById(R.id.vspace);

        final Bundle args = getArguments();
        boolean isUseStatusBar = false;

        if (args != null) {
            isUseStatusBar = args.getBoolean("isUseStatusBar", false);
        }
        // The container's bottom padding grows only when the argument asks for it and a navigation
        // bar of positive height is shown. For example, 30 px of padding plus a 96 px bar gives
        // 126 px, which keeps content out from under the bar. The cast requires context to be an
        // Activity.
        if (isUseStatusBar) {
            int barHeight = SystemBarUtil.getNavigationBarHeight(context);
            if (barHeight > 0 && SystemBarUtil.isNavigationBarShown((Activity) context)) {
                View fragmentContainer = view.findViewById(R.id.fragment_container);
                fragmentContainer.setPadding(fragmentContainer.getPaddingLeft(), fragmentContainer.getPaddingTop(), fragmentContainer.getPaddingRight(), fragmentContainer.getPaddingBottom() + barHeight);
            }
        }
        // onTouch always returns true, so touches on the root view are consumed and never reach
        // views behind the panel.
        view.setOnTouchListener(this);
        return view;
    }


    @Override
    protected void init() {
        final Bundle args = getArguments();
        int spaceHeight = 0, background = 0;
        if (args != null) {
            // A missing "imevent" leaves entranceEvent null, and the page-0 default below is used.
            // A spaceHeight of 0 leaves the spacer untouched.
            entranceEvent = args.getParcelable("imevent");
            spaceHeight = args.getInt("spaceHeight", 0);
            background = args.getInt("background", 0);
        }


        // Does nothing unless createView has already found spaceView.
        setSpaceHeight(spaceHeight, background);
        // Added before handleEvent so the page 0 branch of switchPage has a fragment to show.
        conversationFragment = IMConversationListFragment.newInstance("all");
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, conversationFragment)
                .show(conversationFragment).commitAllowingStateLoss();

        if (entranceEvent == null) {
            entranceEvent = new IMEvent();
            entranceEvent.page = 0;
        }
        handleEvent(entranceEvent);
        // Registers only after the entrance event is handled, so bus events are not handled before
        // the base fragment exists.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        ChatSessionManager.getInstance().saveMessages(true, false);
        super.onDestroy();
    }

    @Subscribe
    public void onIMEvent(IMEvent event) {
        // Bus events that arrive while the fragment is finishing change nothing.
        if (isFinishing()) {
            return;
        }
        handleEvent(event);
    }

    @Subscribe
    public void onMessageEvent(IMMessageEvent event) {
        if (isFinishing()) {
            return;
        }
        // Only message events of type 7 make the chat bridge call notifyChanged; other types are
        // ignored.
        if (event.type == 7) {
            ChatManager.getBridge().notifyChanged(context);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pops the top record only when its fragment does not consume the key. Back
            // with an empty stack returns false so the host can handle it.
            if (fragmentRecords.size() > 0) {
                FragmentRecord record = fragmentRecords.get(fragmentRecords.size() - 1);
                if (record.fragment.onKeyDown(keyCode, event)) {
                    return true;
                } else {
                    // The record leaves the stack before close(), so the stack never refers to a
                    // closed fragment.
                    fragmentRecords.remove(record);
                    record.fragment.close();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        try {
            // Only ACTION_DOWN is examined; move and up events fall through and return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (fragmentRecords.size() > 0) {
                    // The top stacked fragment gets the first chance at the press. If it consumes
                    // the press, the spacer check is skipped.
                    boolean processed = fragmentRecords.get(fragmentRecords.size() - 1).fragment.handleTouchEvent(event);
                    if (processed) {
                        return true;
                    }
                }
                if (spaceView != null) {
                    // a touch on the empty space outside the panel closes it
                    spaceView.getGlobalVisibleRect(visibleRect);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Returns whether the press landed inside the spacer's rect; the listener is
                    // called only on a hit.
                    boolean close = visibleRect.contains(x, y);
                    if (close && closeListener != null) {
                        closeListener.onClose();
                    }
                    return close;
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the touch is then reported as not handled.
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    private void setSpaceHeight(int height, int bgResId) {
        // A height of 0 means no spacer is shown. A background id that is not positive keeps the
        // layout's own background. The cast requires spaceView's parent to be a RelativeLayout.
        if (spaceView == null || height == 0) {
            return;
        }
        spaceView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spaceView.getLayoutParams();
        params.height = height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        spaceView.setLayoutParams(params);
        if (bgResId > 0) {
            spaceView.setBackgroundResource(bgResId);
        }
    }

    private void handleEvent(IMEvent event) {
        // With action 2, page -1 pops the top record and any other page removes the first record
        // of that type. All other actions go to switchPage, where page -1 is ignored.
        if (event.action == 2) {
            if (event.page == -1) {
                popTopFragment();
            } else {
                removeFragment(event.page);
            }
        } else {
            switchPage(event);
        }
    }

    private void switchPage(IMEvent event) {
        int page = event.page;
        if (event.page == -1) {
            return;
        }
        // Page 0 removes every stacked fragment in one animated transaction and shows the base
        // list. With an empty stack it only shows the base list.
        if (page == 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(transaction, true);
            if (fragmentRecords.size() > 0) {
                Iterator<FragmentRecord> iterator = fragmentRecords.iterator();
                while (iterator.hasNext()) {
                    FragmentRecord record = iterator.next();
                    iterator.remove();
                    transaction.remove(record.fragment);
                }
            }
            transaction.show(conversationFragment).commitAllowingStateLoss();
            return;
        }

        int index = -1;
        // Searches for an existing record of the same page, so each page is stacked at most once.
        // Repeating a page shows the existing fragment, and the new event's id and data are not
        // applied.
        for (int i = 0; i < fragmentRecords.size(); i++) {
            FragmentRecord record = fragmentRecords.get(i);
            if (page == record.type) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            IMBaseFragment fragment = null;
            // Pages 1 to 5 create, in order: a conversation list for event.id, a message list for
            // event.id and data, settings, and block lists built with 1 and 2. Any other page,
            // such as 9, leaves fragment null and drops the event.
            switch (page) {
                case 1:
                    fragment = IMConversationListFragment.newInstance(event.id);
                    break;
                case 2:
                    fragment = IMMessageListFragment.newInstance(event.id, event.data);
                    break;
                case 3:
                    fragment = new IMSettingsFragment();
                    break;
                case 4:
                    fragment = IMBlackListFragment.newInstance(1);
                    break;
                case 5:
                    fragment = IMBlackListFragment.newInstance(2);
                    break;
                default:
                    break;
            }
            if (fragment == null) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(transaction, true);
            transaction.add(R.id.fragment_container, fragment).show(fragment).commitAllowingStateLoss();
            // The record is appended last, so the new fragment becomes the top for back and touch
            // routing.
            fragmentRecords.add(new FragmentRecord(page, fragment));
        } else {
            FragmentRecord record = fragmentRecords.get(index);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Animations.applyFragmentAnimation(transaction, true);
            // The fragment is shown but not moved in the list, so back order stays the same. For
            // example, with stack [2, 3], an event for page 2 shows fragment 2, yet back still
            // closes 3 first.
            transaction.show(record.fragment).commitAllowingStateLoss();
        }
    }

    private void popTopFragment() {
        int size = fragmentRecords.size();
        if (size > 0) {
            // An empty stack does nothing, so the base list cannot be popped.
            FragmentRecord record = fragmentRecords.remove(size - 1);
            record.fragment.close();
        }
    }

    private void removeFragment(int page) {
        for (int i = 0; i < fragmentRecords.size(); i++) {
            FragmentRecord record = fragmentRecords.get(i);
            if (page == record.type) {
                // Only the first record with that page is removed, and the break stops the loop
                // before indices shift.
                fragmentRecords.remove(i);
                record.fragment.close();
                break;
            }
        }
    }

    /**
     * Notified when a press lands on the spacer view, outside the panel content.
     */
    public interface CloseListener {
        void onClose();
    }

}
