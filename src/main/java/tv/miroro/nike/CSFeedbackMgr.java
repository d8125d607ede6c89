/*
 * Sets up the KasABTest library for route reporting and marks route dots on its modules. The
 * constructor builds a config whose HTTP bridge sends library requests through the app's Http
 * service. It then initializes the library and registers three built-in modules, each with its own
 * lists of start and end route codes. markDot and markSingleDot later record routes on those
 * modules. When the library reports a module, the callback logs it and, at debug level 1 or 2,
 * shows it in an overlay dialog; module info fetched from "api/get" returns through
 * HttpGetCallback and is registered the same way.
 */
package tv.miroro.nike;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.miroro.kasabtest.KasABTest;
import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.module.KasABTestModule;
import com.miroro.kasabtest.report.KasABTestHttpHandler;
import com.miroro.kasabtest.report.KasABTestModuleCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.internal.core.utils.IOUtils;

public class CSFeedbackMgr {
    /**
     * Checked only by markModuleDot through isEnabled; markSingleDot does not consult it.
     */
    private static boolean enabled = true;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile CSFeedbackMgr instance = null;
    /**
     * Module id to registered info, filled by registerInfo and consulted by markDot to decide
     * whether MODULE_APP can be marked.
     */
    private HashMap<String, KasABTestInfo> infoMap;
    /**
     * Most recently built report dialog, kept in a field so the OK button's listener can dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * Only 1 and 2 turn on the report dialog; it stays 0 unless a debug build reads a level from
     * the debug file.
     */
    private int debugLevel = 0;
    /**
     * One-shot listener for fetched module info: HttpGetCallback reads and clears it on success,
     * and clears it without calling it on failure.
     */
    static KasABTest.InfoCallback infoCallback;

    private static boolean isEnabled() {
        return enabled;
    }

    public static CSFeedbackMgr getInstance() {
        if (instance == null) {
            synchronized (CSFeedbackMgr.class) {
                if (instance == null) {
                    instance = new CSFeedbackMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing until getInstance has created the singleton, because it checks only the
     * instance field. Unlike markModuleDot it ignores the enabled flag, and it adds the module by
     * name and version together with the route.
     */
    public static void markSingleDot(String moduleName, String version, String route) {
        if (instance == null) {
            return;
        }

        Router.logger().d("CSFeedbackMgr", "markSingleDot module=" + moduleName + " version=" + version + " dot=" + route);
        KasABTest.addModule(KasABTest.getModule(moduleName, version), route);
    }

    /**
     * Marks the route only on MODULE_APP, and only after that module is in infoMap, where the
     * constructor puts it.
     */
    public void markDot(String route) {
        if (infoMap == null) {
            return;
        }

        if (infoMap.containsKey(CSFeedbackDef.MODULE_APP)) {
            markModuleDot(CSFeedbackDef.MODULE_APP, route);
        }
    }

    /**
     * Looks the module up by id alone, without a version, and marks the route on it.
     */
    private void markModuleDot(String module, String route) {
        if (!isEnabled()) {
            return;
        }

        Router.logger().d("CSFeedbackMgr", "markDot module=" + module + " dot=" + route);
        KasABTest.getModule(module).markAdd(route);
    }

    /**
     * The config is built and KasABTest.initialize runs before the three built-in modules are
     * registered. The debug level is read last, so in non-debug builds it stays 0 and no report
     * dialog appears.
     */
    public CSFeedbackMgr() {
        KasABTest.KasABTestConfig config = new KasABTest.KasABTestConfig.Builder(Router.appContext())
                .setTimeout(2000)
                .setReportMode(1)
                .setDebug(Router.isDebug())
                .setHttpBridge(new CSFeedbackMgrBridge(this) {
                    // Synchronous bridge call: builds params from the vararg parts, strips one
                    // leading slash from the api path and posts to the A/B test server. It returns
                    // the response body, or "" when no Http service exists or the request throws.
                    @Override
                    public String get(String api, Object... parts) {
                        Http http = Router.services().get(Http.class);
                        if (http == null) {
                            return "";
                        }
                        Map<String, Object> params = new HashMap<>();
                        // Parts are read as alternating key and value, and an odd count uses none
                        // of them. Example: ("uid", 5, "", 7) gives {uid=5} because the empty key
                        // is dropped. A null key becomes the text "null" through String.valueOf
                        // and is kept.
                        if (parts != null && parts.length % 2 == 0) {
                            for (int i = 0; i < parts.length; i += 2) {
                                String key = String.valueOf(parts[i]);
                                Object value = parts[i + 1];
                                if (!TextUtils.isEmpty(key)) {
                                    params.put(key, value);
                                }
                            }
                        }
                        // Example: "/api/report" becomes "api/report"; a path without the slash,
                        // or a null path, passes through unchanged.
                        api = api != null && api.startsWith("/") ? api.substring(1) : api;
                        try {
                            return http.postSync(Server.abTest(), api, params, RequestTag.create()).body;
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            return "";
                        }
                    }

                    // Asynchronous bridge call with the same parameter handling as get. The
                    // handler gets the body on success or null on failure, and is never called
                    // when no Http service exists.
                    @Override
                    public void getAsync(final String api, final KasABTestHttpHandler handler, Object... parts) {
                        Http http = Router.services().get(Http.class);
                        if (http == null) {
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        if (parts != null && parts.length % 2 == 0) {
                            for (int i = 0; i < parts.length; i += 2) {
                                String key = String.valueOf(parts[i]);
                                Object value = parts[i + 1];
                                if (!TextUtils.isEmpty(key)) {
                                    params.put(key, value);
                                }
                            }
                        }
                        final String path = api != null && api.startsWith("/") ? api.substring(1) : api;
                        // Only "api/get" goes out as a GET; every other path is POSTed with the
                        // anonymous callback below.
                        if ("api/get".equals(path)) {
                            // Module info comes back through HttpGetCallback, which registers it here.
                            HttpGetCallback callback = new HttpGetCallback();
                            // Both fields must be set before http.get, because the callback reads
                            // them when the response arrives.
                            callback.handler = handler;
                            callback.bridge = this;
                            http.get(Server.abTest(), path, params, RequestTag.create(), callback);
                            return;
                        }
                        http.post(Server.abTest(), path, params, RequestTag.create(), new Callback<Http.Resp>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(Http.Resp resp) {
                                Router.logger().d("CSFeedbackMgr", "doPost success api=" + path);
                                if (handler != null) {
                                    handler.handle(resp.body);
                                }

                            }

                            @Override
                            public void onFailure(int code, @Nullable String msg, @Nullable Throwable exception) {
                                Router.logger().e("CSFeedbackMgr", "doPost fail code=" + code + " msg=" + msg + " api=" + path);
                                if (handler != null) {
                                    handler.handle(null);
                                }
                            }
                        });

                    }
                })
                .setModuleCallback(new KasABTestModuleCallback() {
                    // Called by the library for each reported module; levels 1 and 2 both show the
                    // dialog, and any other level only logs.
                    @Override
                    public void onModule(KasABTestModule mod) {
                        if (debugLevel == 2 || debugLevel == 1) {
                            showReportDialog(mod);
                        }

                        Router.logger().d("CSFeedbackMgr", "mark report "
                                + "moduleId = " + mod.getModuleName()
                                + "; version = " + mod.getVersionName()
                                + "; route = " + mod.getValue());

                    }
                })
                .setChannel("0")
                .setMode(5)
                .build();
        KasABTest.initialize(config);

        registerInfo(new KasABTestInfo(CSFeedbackDef.MODULE_GENERAL, CSFeedbackDef.MODULE_GENERAL, ""));
        registerInfo(new KasABTestInfo(CSFeedbackDef.MODULE_MEDIA_ENGINE, CSFeedbackDef.MODULE_MEDIA_ENGINE, ""));
        registerInfo(new KasABTestInfo(CSFeedbackDef.MODULE_APP, CSFeedbackDef.MODULE_APP, ""));

        // Reading the debug file touches external storage, so it happens only in debug builds.
        if (Router.isDebug()) {
            debugLevel = readDebugLevel();
        }

    }

    /**
     * registerInfo applies these start and end route code lists to MODULE_APP.
     */
    private void configureGeneral(KasABTestModule module) {
        module.configStart("5", "10", "20", "21", "34", "23", "33", "40", "41", "35", "42", "45", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60", "70", "73", "76", "61", "68", "77", "78");
        module.configEnd("6", "7", "8", "9", "15", "16", "18", "11", "12", "26", "30", "17", "43", "46", "50", "49", "65", "66", "67", "64", "71", "72", "74", "75", "79", "80", "81");
    }

    private void configureMedia(KasABTestModule module) {
        module.configStart("70001", "71001", "72001", "72002", "72003", "72004", "72005", "72006", "72007", "72008", "72009", "72010", "73001", "73002", "73003", "73004", "73005", "73006", "73007", "73008", "73009", "73010", "74001", "74002", "74003", "74004", "75001", "100");
        module.configEnd("91001", "91002", "91003", "91004", "92101", "92102", "93101", "93102", "94001", "94002", "95001", "95002", "95003", "95004", "95005", "101", "3", "5", "30", "4", "7", "9", "31", "8", "11", "12", "13", "401", "26","32");
    }

    /**
     * registerInfo applies these start and end route code lists to MODULE_GENERAL.
     */
    private void configureChat(KasABTestModule module) {
        module.configStart("80", "55", "61", "74", "75","68");
        module.configEnd("81", "82", "58", "57", "59", "62", "64", "67", "69", "73","70");
    }

    /**
     * Used for MODULE_DEBUG, which the constructor does not register, so it applies only when
     * registerInfo receives that id from elsewhere, such as HttpGetCallback.
     */
    private void configureDebug(KasABTestModule module) {
        module.configStart("100", "200");
        module.configEnd("101", "1", "2", "3");
    }

    /**
     * Null infos are ignored, and infoMap is created lazily. A second info with the same module id
     * replaces the stored one, and its module is fetched and configured again. Ids other than the
     * four defined ones are stored but get no route lists.
     */
    private void registerInfo(final KasABTestInfo info) {
        if (info == null) {
            return;
        }

        if (infoMap == null) {
            infoMap = new HashMap<>();
        }

        infoMap.put(info.module, info);

        KasABTestModule mod = KasABTest.getModule(info.module, info.version);
        // Module ids map to configure methods by value, not by method name; MODULE_GENERAL gets
        // the configureChat lists and MODULE_APP the configureGeneral lists.
        switch (info.module) {
            case CSFeedbackDef.MODULE_GENERAL:
                configureChat(mod);
                break;
            case CSFeedbackDef.MODULE_MEDIA_ENGINE:
                configureMedia(mod);
                break;
            case CSFeedbackDef.MODULE_APP:
                configureGeneral(mod);
                break;
            case CSFeedbackDef.MODULE_DEBUG:
                configureDebug(mod);
                break;
            default:
                break;
        }
    }

    /**
     * The window type is resolved on the calling thread, then the dialog is built and shown on the
     * main thread. It is created from the application context rather than an Activity, which is
     * why an overlay or system window type is set on it.
     */
    private void showReportDialog(final KasABTestModule mod) {
        final int windowType = getDialogWindowType();

        DefaultTaskExecutor.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Router.appContext());
                dialog = builder.setMessage("module=" + mod.getModuleName() + " version=" + mod.getVersionName() + "\n" + mod.getValue())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setType(windowType);
                }
                // Outside touches don't cancel the dialog, so only the OK button closes it.
                dialog.setCanceledOnTouchOutside(false);
                if (!dialog.isShowing())
                    dialog.show();
            }
        });
    }

    /**
     * optInt turns a missing or non-numeric debugLevel into 0. Example: {"debugLevel":1} returns
     * 1, which enables the report dialog.
     */
    private int readDebugLevel() {
        // Expects JSON like {"debugLevel":2} in jalvebex/gmodule.txt on external storage; a missing
        // file, empty text or bad JSON gives 0.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jalvebex/";
        String filePath = dirPath + "gmodule.txt";
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            String content = IOUtils.readFileToString(file, null);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    return jsonObject.optInt("debugLevel", 0);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    Router.logger().e("CSFeedbackMgr", "json error " + e.toString());
                }
            }
        }
        return 0;
    }

    /**
     * Package-level entry that lets HttpGetCallback reach the private registerInfo on a given
     * manager.
     */
    static void registerInfoFromCallback(CSFeedbackMgr mgr, KasABTestInfo info) {
        mgr.registerInfo(info);
    }

    /**
     * API 19 through 23 get TYPE_TOAST and API 26 and up get TYPE_APPLICATION_OVERLAY. Everything
     * else, including API 24 and 25 and anything below 19, gets TYPE_SYSTEM_ALERT.
     */
    private static int getDialogWindowType() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return WindowManager.LayoutParams.TYPE_TOAST;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
}
