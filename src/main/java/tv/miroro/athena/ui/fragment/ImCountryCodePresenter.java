/*
 * Loads phone area codes from the server into countryCodes, the list that
 * ImSelectCountryCodeFragment's adapter renders. fetchCountryCodes parses the JSON reply and
 * replaces the list only when at least one entry was parsed, then asks the view to refresh. Server
 * error codes are routed to onFailure, which shows an error on the view. Each callback returns
 * early, without doing anything, once the view is detached.
 */
package tv.miroro.athena.ui.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.miroro.athena.model.CountryCode;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.zues.utils.Utils;

public class ImCountryCodePresenter extends IMBasePresenter<ImSelectCountryCodeFragment> {
    /**
     * The fragment's adapter is built on this same list object, so it is cleared and refilled,
     * never reassigned.
     */
    public List<CountryCode> countryCodes = new ArrayList<>();

    public void fetchCountryCodes() {
        ImApi.getPhoneAreaList(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!isViewAttached()) {
                    return;
                }
                List<CountryCode> listCountryCodes = new ArrayList<>();
                if (jsonObject != null) {
                    // A missing code defaults to -1, so a reply without a code counts as a
                    // failure; entries are parsed only for code 0.
                    int code = jsonObject.optInt("code", -1);
                    String msg = jsonObject.optString("message");
                    if (code == 0) {
                        JSONArray arr = jsonObject.optJSONArray("data");
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                // Entries that are not objects are skipped; missing fields fall
                                // back to the optInt and optString defaults, 0 and the empty
                                // string.
                                JSONObject obj = arr.optJSONObject(i);
                                if (obj != null) {
                                    CountryCode countryCode = new CountryCode();
                                    countryCode.countryCode = obj.optInt("areaCode");
                                    countryCode.countryName = obj.optString("country");
                                    listCountryCodes.add(countryCode);
                                }
                            }
                        }
                    } else {
                        // 服务端返回错误码时按失败处理
                        onFailure(code, msg, null);
                    }
                }
                // An empty parse (a failure, a null reply or empty data) keeps the previous list
                // and skips the adapter refresh.
                if (!Utils.isEmpty(listCountryCodes)) {
                    countryCodes.clear();
                    countryCodes.addAll(listCountryCodes);
                    ((ImSelectCountryCodeFragment) view).notifyAdapter();
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable ex) {
                if (!isViewAttached()) {
                    return;
                }
                ((ImSelectCountryCodeFragment) view).showError(false, code, msg);
            }
        });
    }
}
