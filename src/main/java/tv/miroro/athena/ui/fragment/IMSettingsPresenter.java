/*
 * Loads the chat settings from the server and hands them to the fragment, and saves changes one
 * setting at a time. It keeps the last known value of each setting in settingsMap, updates it when
 * a save succeeds, and reads it on failure to set the toggle back.
 */
package tv.miroro.athena.ui.fragment;

import java.util.LinkedHashMap;

import tv.miroro.athena.R;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.zues.utils.Utils;

public class IMSettingsPresenter extends IMBasePresenter<IMSettingsFragment> {

    /**
     * Null until loadSettings succeeds while the view is attached; the update callbacks read and
     * write it afterwards.
     */
    private LinkedHashMap<Integer, String> settingsMap;

    public void loadSettings() {
        ImApi.getChatConfigs(new Callback<LinkedHashMap<Integer, String>>() {
            @Override
            public void onSuccess(LinkedHashMap<Integer, String> map) {
                // A result that arrives after the view is detached is dropped and not stored.
                if (!isViewAttached()) {
                    return;
                }
                settingsMap = map;
                view.applySettings(settingsMap);
            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable e) {
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Encodes the switch as "1" or "0", the same encoding updateToggle reads. On failure the
     * message falls back to a generic string when empty, and the toggle is reset from settingsMap;
     * e.g. turning type 2 on while the map holds "0" sets it back to off if the request fails.
     */
    public void updateSetting(final int type, boolean isOn) {
        final ChatConfig config = new ChatConfig();
        config.setType(type);
        config.setValue(isOn ? "1" : "0");
        ImApi.setChatConfig(config, new SimpleCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(false);
                settingsMap.put(config.getType(), config.getValue());
            }

            @Override
            public void onFailure(int code, String errorMsg, Throwable e) {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(false);
                errorMsg = Utils.isEmpty(errorMsg) ? Utils.getAppContext().getString(R.string.im_edit_failed) : errorMsg;
                view.showResult(false, code, errorMsg);
                view.updateToggle(type, settingsMap.get(type));
            }
        });
    }
}
