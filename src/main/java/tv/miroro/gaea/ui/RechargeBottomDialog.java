/*
 * A bottom-anchored dialog fragment that lets the user pick a recharge package and a payment
 * method, creates an order on the server and then hands that order to a payment strategy. Fragment
 * arguments read in onCreate supply the package list and user data, and initData turns them into a
 * short display list and three payment methods. Both pickers keep the current choice at index 0 of
 * their list, and the recharge button reads those two entries. The order callback builds
 * tradeParam, startPay checks the chosen client, doPay starts a PayStrategy, and payListener maps
 * each outcome to a toast, notifyOrder, cancelOrder or analytics. The static isPaying and payType
 * are shared by every instance and are reset by releasePayStrategy.
 */
package tv.miroro.gaea.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Analysis;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.gaea.CSPayManager;
import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayStrategy;
import tv.miroro.gaea.PayStrategyFactory;
import tv.miroro.gaea.R;
import tv.miroro.gaea.impl.WechatPayStrategy;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.gaea.model.RechargeInfo;
import tv.miroro.gaea.model.RechargePayType;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;

/**
 * Implements OnClickListener itself, so the three clickable labels all go through one onClick that
 * branches on the view id.
 */
public class RechargeBottomDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Created lazily by showProgress and reused for every later message; dismissProgress hides it
     * but keeps the instance.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Full package list from the "recharge" argument; it is only read in initData to build
     * displayInfos.
     */
    private ArrayList<RechargeInfo> rechargeInfos = new ArrayList<>();
    /**
     * Packages shown in the picker: up to three real entries and then a sentinel with mPoint -1.
     * Index 0 is the current selection that the recharge button orders.
     */
    private ArrayList<RechargeInfo> displayInfos = new ArrayList<>();
    /**
     * Same index-0 rule as displayInfos: the first entry is the payment method passed to startPay.
     */
    private ArrayList<RechargePayType> payTypes = new ArrayList<>();

    private TextView countView, rechargeCountView, rechargeTypeView, toRechargeView;
    /**
     * Invoked when the sentinel entry at index 3 is picked; a null value is tolerated and the pick
     * then only closes the window.
     */
    private ClickOtherCount clickOtherCount;
    /**
     * Both windows are built on first click and reused; the count window is given displayInfos and
     * the type window payTypes.
     */
    private RechargeTypePopWinow countPopWindow, typePopWindow;
    private Context context;

    private String roomId; //直播间ID
    private PayUserParam userParam;
    private String json;
    private String point;
    /**
     * Filled from the JSON extra in initData, then sent with createOrder and copied onto
     * tradeParam.
     */
    private String _fromView, _fromPos;
    /**
     * Lower bound for display: only packages whose mPoint is at least this value are offered.
     */
    private int value; //设置的购买值

    //weixin
    private IWXAPI wxApi;
    //qq
    private IOpenApi qqApi;

    /**
     * Static, so it is shared by every instance and outlives a single dialog; startPay refuses to
     * start while it is true, and releasePayStrategy clears it.
     */
    public static boolean isPaying = false; // 正在支付
    /**
     * Static; holds the method code of the current strategy, or -1 after releasePayStrategy.
     */
    public static int payType;

    private PayAppParam appParam;
    /**
     * Built from the createOrder response; notifyOrder, cancelOrder and reportAnalysis all read
     * it.
     */
    private PayTradeParam tradeParam;
    private PayStrategy payStrategy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is kept as the context; doPay later casts it to Activity for the
        // strategy.
        context = getActivity();
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.gaea_alert_dialog);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userParam = bundle.getParcelable("userParam");
            json = bundle.getString("json");
            roomId = bundle.getString("roomid");
            // Defaults to an empty string, so initData skips the balance text when no point was
            // passed.
            point = bundle.getString("point", "");
            value = bundle.getInt("value");
            ArrayList list = (ArrayList) bundle.getSerializable("recharge");
            rechargeInfos.clear();
            rechargeInfos.addAll(list);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window size is set here and not in onCreate, because getDialog() and its window
        // exist only once the dialog has been created. It is set to full width and height with
        // bottom gravity.
        setWindowParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.gaea_recharge_dialog, container, false);
        // initViews must run first, because initData writes into the text views that it looks up.
        initViews(mView);
        initData();

        return mView;
    }

    private void initViews(View view) {
        countView = (TextView) view.findViewById(R.id.tv_count);
        rechargeCountView = (TextView) view.findViewById(R.id.tv_recharge_count);
        rechargeTypeView = (TextView) view.findViewById(R.id.tv_recharge_type);
        toRechargeView = (TextView) view.findViewById(R.id.tv_torecharge);
        // Turned off while an order request is in flight and back on when a result arrives.
        toRechargeView.setClickable(true);

        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        // Tapping the rl_top area closes the dialog; the AllowingStateLoss variant does not throw
        // if the host has already saved its state.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeBottomDialog.this.dismissAllowingStateLoss();
            }
        });
        toRechargeView.setOnClickListener(this);
        rechargeTypeView.setOnClickListener(this);
        rechargeCountView.setOnClickListener(this);
    }

    private void initData() {
        // The registered WeChat API object is later asked by startPay for the client's supported
        // API level.
        wxApi = WXAPIFactory.createWXAPI(context, WechatPayStrategy.appId);
        wxApi.registerApp(WechatPayStrategy.appId);

        qqApi = OpenApiFactory.getInstance(context, "YOUR_QQ_APP_ID");

        appParam = CSPayManager.getAppParam();

        // The balance line is written only when a point string was passed.
        if (!Utils.isEmpty(point)) {
            countView.setText(context.getString(R.string.gaea_balance_cout, point));
        }

        //搞搞充值项
        if (!Utils.isEmpty(rechargeInfos) && rechargeInfos.size() > 2) {
            // This branch runs only when at least three packages were supplied. With fewer,
            // displayInfos stays empty, the count picker never opens and the recharge button
            // returns at once.
            displayInfos.clear();
            //只显示不小于该值的前三个充值项
            int resultCount = 0;
            // Input order is kept and nothing is sorted. With mPoint values 10, 50, 100, 500, 1000
            // and value 60, the loop takes 100, 500 and 1000 and then stops. With value 600 only
            // 1000 matches, so the list ends as [1000, other] and the picker stays closed because
            // its size is not above three.
            for (int i = 0; i < rechargeInfos.size(); i++) {
                RechargeInfo info = rechargeInfos.get(i);
                if (info.mPoint >= value) {
                    displayInfos.add(info);
                    resultCount = resultCount + 1;
                }
                if (resultCount >= 3) {
                    break;
                }
            }
            // The sentinel is marked by mPoint -1. The picker callback treats index 3 as "other",
            // which is this entry only when three real packages come before it.
            RechargeInfo other = new RechargeInfo();
            other.mPoint = -1;
            displayInfos.add(other);

            // The label shows entry 0, the default selection, with its points and amount run
            // through FormatUtils.
            String text = context.getString(R.string.gaea_recharge_cout,
                    FormatUtils.formatNumber("" + displayInfos.get(0).mPoint),
                    FormatUtils.formatNumber(displayInfos.get(0).mAmount));
            rechargeCountView.setText(text);

            //弹窗三角形
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
            rechargeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        // Three methods in a fixed order. Codes 3, 1 and 11 are the ones startPay switches on and
        // reportAnalysis maps to wechatpay, alipay and qqpay. WeChat is first, so it is the
        // default.
        RechargePayType weixin = new RechargePayType();
        weixin.payMethod = 3;
        weixin.name = context.getString(R.string.gaea_weixin);
        weixin.selected = true;
        payTypes.add(weixin);

        RechargePayType alipay = new RechargePayType();
        alipay.payMethod = 1;
        alipay.name = context.getString(R.string.gaea_ali_pay);
        alipay.selected = false;
        payTypes.add(alipay);

        RechargePayType qq = new RechargePayType();
        qq.payMethod = 11;
        qq.name = context.getString(R.string.gaea_qq);
        qq.selected = false;
        payTypes.add(qq);

        // Shows the default method, with a down arrow marking it as a picker.
        rechargeTypeView.setText(payTypes.get(0).name);
        Drawable drawable2 = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
        rechargeTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable2, null);

        // The optional JSON extra supplies the source view and position. A parse error is only
        // logged, and both fields then stay null.
        if (!Utils.isEmpty(this.json)) {
            try {
                JSONObject e = new JSONObject(this.json);
                this._fromView = e.optString("_fromView");
                this._fromPos = e.optString("_fromPos");
            } catch (JSONException exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
    }

    /**
     * Reuses one dialog. A call while it is showing only changes the message and the cancelable
     * flag, so the order-creation spinner becomes the payment-method spinner.
     */
    public void showProgress(String msg, boolean allowDismiss) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(allowDismiss);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog was ever created or if it is already hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw, but the add can be lost when that state is restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns silently when there is no dialog or no window. Gravity is applied only when
     * positive, so passing 0 keeps the window's current gravity.
     */
    public void setWindowParams(int width, int height, int gravity) {
        Dialog dialog = this.getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width;
        wl.height = height;
        if (gravity > 0) {
            wl.gravity = gravity;
        }
        window.setAttributes(wl);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_recharge_count) {
            //弹出充值框
            if (Utils.isEmpty(displayInfos) || displayInfos.size() <= 3) {
                // Opens only with four entries, three packages plus the sentinel; a shorter list
                // offers nothing to switch to.
                return;
            }
            if (countPopWindow == null) {
                // Built once; its listener works directly on displayInfos and the label, so later
                // openings reuse it.
                countPopWindow = new RechargeTypePopWinow(context, displayInfos, new RechargeTypePopWinow.ClinkIndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        //最后一个为点击其他
                        if (index == 3) {
                            // Index 3 is the sentinel position: the "other" callback runs and the
                            // list order is left unchanged.
                            if (clickOtherCount != null) {
                                clickOtherCount.onOther();
                            }
                            countPopWindow.dismiss();
                            return;
                        }

                        // Moves the picked entry to the front and keeps the rest in order: picking
                        // index 2 in [A, B, C, other] gives [C, A, B, other]. Only indices 0 to 2
                        // reach this point, so the sentinel stays at index 3.
                        ArrayList list = new ArrayList();

                        for (int i = 0; i < displayInfos.size(); i++) {
                            RechargeInfo info = displayInfos.get(i);
                            if (i == index) {
                                list.add(0, info);
                            } else {
                                list.add(info);
                            }
                        }

                        // The list is rewritten in place rather than replaced, so countPopWindow
                        // keeps pointing at the same list instance.
                        displayInfos.clear();
                        displayInfos.addAll(list);

                        rechargeCountView.setText(context.getString(R.string.gaea_recharge_cout,
                                FormatUtils.formatNumber("" + displayInfos.get(0).mPoint),
                                FormatUtils.formatNumber(displayInfos.get(0).mAmount)));

                        countPopWindow.dismiss();
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
                        rechargeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                });
            }

            // A tap while the window is open is ignored.
            if (countPopWindow.isShowing()) {
                return;
            }
            // Passes the current order, so the window reflects the latest selection.
            countPopWindow.setRechargeInfos(displayInfos);
            // BOTTOM|RIGHT gravity measures the offset up from the screen bottom, so the window's
            // bottom sits 5 dp above the label's top. For example, a screen height of 1920 with
            // the label top at 1700 gives 220 px minus 5 dp. x is 8 dp in from the right edge.
            Point point = AppUtils.getScreenSize(context);
            int[]  location = new int[2] ;
            rechargeCountView.getLocationOnScreen(location);
            countPopWindow.showAtLocation(rechargeCountView, Gravity.BOTTOM | Gravity.RIGHT,
                    AppUtils.dp2px(context, 8), point.y - location[1] - AppUtils.dp2px(context, 5));
            // The arrow flips up while the window is open; the dismiss listener flips it back
            // however the window closes.
            Drawable up = ContextCompat.getDrawable(context, R.drawable.gaea_icon_up);
            rechargeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
            countPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
                    rechargeCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            });

        } else if (view.getId() == R.id.tv_recharge_type) {
            //弹出支付，默认为微信
            if (Utils.isEmpty(payTypes)) {
                return;
            }

            // Same move-to-front rule as the count picker, but with no sentinel, so any index may
            // be picked.
            if (typePopWindow == null) {
                typePopWindow = new RechargeTypePopWinow(context, payTypes, new RechargeTypePopWinow.ClinkIndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        //选择将这个调到第0位
                        ArrayList list = new ArrayList();

                        // Picking index 2 in [WeChat, Alipay, QQ] gives [QQ, WeChat, Alipay];
                        // startPay later receives element 0.
                        for (int i = 0; i < payTypes.size(); i++) {
                            RechargePayType payType = payTypes.get(i);
                            if (i == index) {
                                list.add(0, payType);
                            } else {
                                list.add(payType);
                            }
                        }

                        // Rewritten in place so typePopWindow keeps the same list instance.
                        payTypes.clear();
                        payTypes.addAll(list);

                        rechargeTypeView.setText(payTypes.get(0).name);
                        typePopWindow.dismiss();
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
                        rechargeTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                }, 0);
            }

            if (typePopWindow.isShowing()) {
                return;
            }
            // Passes the reordered list so the window shows the current choice.
            typePopWindow.setPayTypes(payTypes);
            Point point = AppUtils.getScreenSize(context);
            int[]  location = new int[2] ;
            rechargeTypeView.getLocationOnScreen(location);
            typePopWindow.showAtLocation(rechargeTypeView, Gravity.BOTTOM | Gravity.RIGHT,
                    AppUtils.dp2px(context, 8), point.y - location[1] - AppUtils.dp2px(context, 5));
            Drawable up = ContextCompat.getDrawable(context, R.drawable.gaea_icon_up);
            rechargeTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);

            typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gaea_icon_down);
                    rechargeTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
            });

        } else if (view.getId() == R.id.tv_torecharge) {
            // A package, a method, the user parameters and the app parameters are all required; if
            // any is missing, the tap has no effect.
            if (Utils.isEmpty(displayInfos) || Utils.isEmpty(payTypes) || userParam == null || appParam == null) {
                return;
            }

            //开始下单
            RechargeInfo rechargeInfo = displayInfos.get(0);
            // Declared final so the callback can pass it to startPay; within this branch it
            // shadows the static payType field.
            final RechargePayType payType = payTypes.get(0);
            if (rechargeInfo == null || payType == null) {
                return;
            }

            // Creates the order from the package's points and amount plus the room and source
            // fields. Results arrive later, so each callback first checks isInvalid and stops if
            // the dialog is gone.
            PayApi.createOrder(new Callback<JSONObject>() {
                @Override
                public void onStart() {
                    if(isInvalid()){
                        return;
                    }
                    if(toRechargeView!=null) {
                        // Disabled so that further taps do nothing until a result callback runs.
                        toRechargeView.setClickable(false);
                    }
                    // Cancelable spinner while the order is being created.
                    showProgress(context.getString(R.string.gaea_order_making), true);
                }

                @Override
                public void onSuccess(JSONObject responseJson) {
                    if(isInvalid()){
                        return;
                    }
                    if(toRechargeView!=null) {
                        // Re-enabled before the response is parsed, so every path below leaves the
                        // button usable.
                        toRechargeView.setClickable(true);
                    }
                    if (responseJson == null) {
                        return;
                    }

                    // Success needs code 0 and a data object; anything else goes to onFailure with
                    // the server's message.
                    int code = responseJson.optInt("code");
                    String message = responseJson.optString("message");
                    JSONObject data = responseJson.optJSONObject("data");
                    if (code == 0 && data != null) {
                        // Replaces any earlier trade, so later notify and cancel calls refer to
                        // this order.
                        tradeParam = new PayTradeParam();
                        tradeParam.tradeNo = data.optString("tradeNo"); // 内部订单号
                        tradeParam.amount = data.optString("amount"); // 格式0.01
                        tradeParam.fromPos = _fromPos;
                        tradeParam.fromView = _fromView;

                        // An empty trade number or amount is treated as failure with an empty
                        // message, so onFailure shows the generic failed text.
                        if (Utils.isEmpty(tradeParam.tradeNo) || Utils.isEmpty(tradeParam.amount)) {
                            onFailure(code, "", null);
                            return;
                        }

                        // The spinner stays open; startPay changes its message to the chosen
                        // method.
                        startPay(payType);

                    } else {
                        onFailure(code, message, null);
                    }

                }

                @Override
                public void onFailure(int i, String errorMessage, Throwable e) {
                    if(isInvalid()){
                        return;
                    }
                    if(toRechargeView!=null) {
                        toRechargeView.setClickable(true);
                    }
                    // An empty server message falls back to the generic failure string.
                    dismissProgress();
                    if (Utils.isEmpty(errorMessage)) {
                        T.show(context, context.getString(R.string.gaea_on_pay_failed));
                    } else {
                        T.show(context, errorMessage);
                    }
                }
            }, rechargeInfo.mPoint, rechargeInfo.mAmount, roomId, this._fromView, this._fromPos);
        }
    }

    /**
     * Runs only when no payment is marked in progress and a trade exists. WeChat requires a high
     * enough client API level, and QQ requires an installed client that supports "pay". When a
     * check fails, an alert is shown instead of creating a strategy: its OK button (set as
     * negative) opens the client's web page through ACTION_VIEW if some activity can handle it,
     * and Cancel just closes it. Alipay goes straight to doPay.
     */
    private void startPay(RechargePayType payType) {
        if (isPaying) {
            KasLog.debug("RechargeBottomDialog", "pay method:" + RechargeBottomDialog.payType + " isPaying");
            return;
        }

        if (tradeParam == null) {
            return;
        }

        switch (payType.payMethod) {
            case 3:
                showProgress(context.getString(R.string.gaea_weixin), false);
                // Compares the client's reported API level with a fixed minimum; below it, payment
                // is not attempted.
                boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 553779201;

                if (!isPaySupported) {
                    // Cleared so that a later attempt is not blocked by the guard at the top.
                    isPaying = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(getString(R.string.gaea_pay_wx_dlg_info_content));
                    builder.setNegativeButton(getString(R.string.gaea_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("http://weixin.qq.com/");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    if (AppUtils.isIntentAvailable(context, intent)) {
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.gaea_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // The spinner is closed before the alert appears.
                    dismissProgress();
                    builder.create().show();
                } else {
                    doPay(3);
                }
                break;
            case 1:
                // Alipay has no client check here.
                showProgress(context.getString(R.string.gaea_ali_pay), false);
                doPay(1);
                break;
            case 11:
                showProgress(context.getString(R.string.gaea_qq), false);
                // Two checks in order: "not installed" is tested first, then "pay" support. Each
                // has its own message.
                boolean qqInstalled = qqApi.isMobileQQInstalled();

                String warnMsg = null;
                if (!qqInstalled) {
                    warnMsg = getString(R.string.gaea_pay_qq_dlg_info_content);
                } else if (!qqApi.isMobileQQSupportApi("pay")) {
                    warnMsg = getString(R.string.gaea_pay_qq_version_dlg_info_content);
                }

                if (warnMsg != null) {
                    isPaying = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.gaea_info_title));
                    builder.setMessage(warnMsg);
                    builder.setNegativeButton(getString(R.string.gaea_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse("http://im.qq.com/mobileqq/");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    if (AppUtils.isIntentAvailable(context, intent)) {
                                        startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.gaea_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dismissProgress();
                    builder.create().show();
                } else {
                    doPay(11);
                }
            default:
        }
    }

    /**
     * Releases any previous strategy first, which also resets payType and isPaying, then creates a
     * strategy for the method and starts it with payListener. Only Alipay sets isPaying here; for
     * WeChat and QQ it stays false after the release. The cast requires the context to be an
     * Activity, which getActivity in onCreate provides.
     */
    private void doPay(int payMethod) {
        releasePayStrategy();
        payType = payMethod;
        payStrategy = PayStrategyFactory.create(payType);
        payStrategy.setActivity((Activity) context);
        // 微信和QQ不在此处标记为正在支付
        if(payMethod!= 3&&payMethod!=11) {
            isPaying = true;
        }
        payStrategy.pay(appParam, null, tradeParam, userParam, payListener);
    }

    /**
     * Can be called repeatedly: a null strategy is skipped. It resets static state for every
     * instance and runs before each new payment and on destroy.
     */
    private void releasePayStrategy() {
        if (payStrategy != null) {
            payStrategy.release();
            payStrategy = null;
        }
        payType = -1;
        isPaying = false;
    }

    @Override
    public void onDestroy() {
        // Clears the static flags when the dialog goes away, so a later dialog is not blocked by a
        // payment left marked in progress.
        releasePayStrategy();
        super.onDestroy();
    }

    /**
     * Strategy callbacks. Each final outcome clears isPaying, closes the spinner and tells the
     * user; pending only shows a toast.
     */
    private PayStrategy.PayListener payListener = new PayStrategy.PayListener() {
        @Override
        public void onPayStart() {
            // The spinner closes once the strategy reports that payment has started.
            dismissProgress();
        }

        @Override
        public void onPayPending() {
            // Pending changes neither isPaying nor the spinner.
            T.show(context, R.string.gaea_dealing);
        }

        @Override
        public void onPaySuccess(int payMethod) {
            isPaying = false;
            dismissProgress();
            // Qualified with the outer class so it reaches the dialog's private onPaySuccess and
            // not this listener's own method.
            RechargeBottomDialog.this.onPaySuccess(payMethod);
        }

        @Override
        public void onPayFailed(int payMethod, int errorCode) {
            isPaying = false;
            dismissProgress();
            // Code 0 is an order error and -2 a network error, and neither is reported to the
            // server. Code 1 (amount), code 2 (card) and any other code each report status "1"
            // through their helpers.
            if (errorCode == 0) {
                showOrderError();
            } else if (errorCode == 1) {
                showAmountError();
            } else if (errorCode == -2) { // 网络问题
                T.show(context, R.string.gaea_net_error);
            } else if (errorCode == 2) {
                showCardError();
            } else {
                showPayFailed();
            }
        }

        @Override
        public void onPayCancel(int payMethod) {
            isPaying = false;
            dismissProgress();
            showPayCanceled();
        }
    };

    /**
     * Unlike the card, amount and generic failures below, an order error sends no notifyOrder.
     */
    private void showOrderError() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_order_error),
                Toast.LENGTH_LONG).show();
    }

    private void showCardError() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_card_error),
                Toast.LENGTH_LONG).show();
        notifyOrder("1");
    }

    private void showAmountError() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_jine_bufu),
                Toast.LENGTH_LONG).show();
        notifyOrder("1");
    }

    private void showPayFailed() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_pay_failed),
                Toast.LENGTH_LONG).show();
        notifyOrder("1");
    }

    /**
     * Reports "-1" and then asks the server to cancel this trade. tradeParam is set here, because
     * a strategy only starts after the order response builds it.
     */
    private void showPayCanceled() {
        isPaying = false;
        Toast.makeText(context, getString(R.string.gaea_on_pay_canceled),
                Toast.LENGTH_LONG).show();
        notifyOrder("-1");
        PayApi.cancelOrder(tradeParam.tradeNo);
    }

    /**
     * Reports "0" to the server and then sends the payment to analytics.
     */
    private void onPaySuccess(int payMethod) {
        isPaying = false;
        KasLog.debug("RechargeBottomDialog", "mAliPay isPaying no");
        Toast.makeText(context, getString(R.string.gaea_on_pay_success),
                Toast.LENGTH_LONG).show();
        notifyOrder("0");
        reportAnalysis(payMethod);
    }

    /**
     * @param payStatus 支付状态："0" 成功，"1" 失败，"-1" 取消
     */
    private void notifyOrder(String payStatus) {
        // 应用上报充值结果给服务器
        KasLog.debug("RechargeBottomDialog", " NotifyOrderEx");
        // Sends the status together with the app, trade and user parameters of the current order.
        PayApi.notifyOrder(payStatus, appParam, tradeParam, userParam);
    }

    /**
     * Needs a context, a user id, a trade number and an amount. The amount is a decimal string
     * scaled by 100 and truncated to an int, so "12.50" becomes 1250. Code 4 maps to shenzhoupay,
     * although this dialog only builds 3, 1 and 11; any other code sends an empty channel. When no
     * Analysis component is registered, nothing is sent.
     */
    private void reportAnalysis(int payMethod) {
        if (context == null) {
            return;
        }
        if (userParam != null && !Utils.isEmpty(userParam.userId)) {
            if (tradeParam != null && !Utils.isEmpty(tradeParam.tradeNo) && !Utils.isEmpty(tradeParam.amount)) {
                String payChannel = "";
                switch (payMethod) {
                    case 3:
                        payChannel = "wechatpay";
                        break;
                    case 1:
                        payChannel = "alipay";
                        break;
                    case 11:
                        payChannel = "qqpay";
                        break;
                    case 4:
                        payChannel = "shenzhoupay";
                        break;
                }
                Analysis analysis = Router.instance().getComponent(Analysis.class);
                if (analysis != null) {
                    analysis.reportPayment(userParam.userId, tradeParam.tradeNo, (int) (Utils.parseDouble(tradeParam.amount) * 100.0), "CNY", payChannel);
                }
            }
        }
    }

    /**
     * True when the context is gone, no dialog exists, or the dialog is not showing; the order
     * callbacks then skip all UI work.
     */
    public boolean isInvalid() {
        return context == null || getDialog() == null || !getDialog().isShowing();
    }

    /**
     * Implemented by a caller to react when the sentinel "other" package is picked.
     */
    public interface ClickOtherCount {
        void onOther();
    }
}
