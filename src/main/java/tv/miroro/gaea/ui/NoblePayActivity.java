/*
 * Shows a checkout screen for buying a noble level, built from app, user and noble parameters,
 * with five pay methods and one or more duration options; the shown price follows both choices.
 * Pressing pay takes one of two paths: pay type 500 confirms and calls PayApi.payNobleWithPoint
 * directly, while every other type first creates a server trade through PayApi.createNobleTrade
 * and then hands it to a PayStrategy from PayStrategyFactory, whose NoblePayListener reports the
 * outcome back here. The static isPaying flag and sPayMethod are shared by all instances of the
 * class; isPaying blocks repeated pay presses and the back key while it is set. A successful
 * purchase on either path sets result code 666 with level, count and room extras and finishes the
 * activity, and strategy outcomes are reported to the server through PayApi.notifyOrder.
 */
package tv.miroro.gaea.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.basis.router.facade.component.Analysis;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.gaea.CSPayManager;
import tv.miroro.gaea.PayApi;
import tv.miroro.gaea.PayStrategy;
import tv.miroro.gaea.PayStrategyFactory;
import tv.miroro.gaea.R;
import tv.miroro.gaea.impl.WechatPayStrategy;
import tv.miroro.gaea.model.NobleParam;
import tv.miroro.gaea.model.PayAppParam;
import tv.miroro.gaea.model.PayTradeParam;
import tv.miroro.gaea.model.PayUserParam;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.utils.systemBar.SystemBarUtil;
import tv.miroro.zues.widget.adapterview.abslistview.CommonAdapter;
import tv.miroro.zues.widget.adapterview.abslistview.KasListView;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * Acts as its own click listener for the back icon and the pay button; list rows, checkboxes and
 * duration chips get their own listeners in initViews.
 */
public class NoblePayActivity extends FragmentActivity implements View.OnClickListener {
    private Context context;

    /**
     * 是否正在支付
     */
    public static boolean isPaying = false;
    /**
     * 用户选中的支付方式
     */
    public static int sPayMethod;
    /**
     * Filled once in loadParamsAndPayTypes in display order. Starts with payType 3 selected, and
     * every row or checkbox click clears all flags before setting one, so at most one entry is
     * selected at any time.
     */
    private List<PayType> payTypes = new ArrayList<>();

    /**
     * Read from CSPayManager while the two below come from the launching intent; if any of the
     * three is null the activity finishes before any other method uses them.
     */
    private PayAppParam appParam;
    private PayUserParam userParam;
    private NobleParam nobleParam;

    /**
     * Strategy for the payment in progress; startPay replaces it after releasing the old one,
     * onActivityResult forwards to it, and onDestroy releases it.
     */
    private PayStrategy payStrategy;
    /**
     * 微信支付的API
     */
    private IWXAPI wxApi;
    /**
     * QQ支付的API
     */
    private IOpenApi qqOpenApi;

    /**
     * Built lazily by showProgress and set back to null by dismissProgress, so each new progress
     * phase gets a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds one checkable chip per duration item; SelectClickListener maps a chip's child index
     * straight to an index in nobleParam.items.
     */
    private LinearLayout durationGroup;
    private View durationScroll;
    /**
     * Shows either a cash amount or a points text, depending on the selected pay type; the
     * currency sign view beside it is hidden for points.
     */
    private TextView moneyView;
    private TextView moneySignalView;
    /**
     * Always two decimals, for example a price string of "30" parsed to 30.0 shows as "30.00" and
     * "12.5" shows as "12.50".
     */
    DecimalFormat mCashFormat = new DecimalFormat("#0.00");


    /**
     * True when nobleParam.items has exactly one entry; then the plain duration label is shown and
     * selectedDurationIndex is ignored by getSelectedItem.
     */
    private boolean singleDuration = true;
    /**
     * Index into nobleParam.items of the checked duration chip; 0 matches the chip checked by
     * default in initViews.
     */
    private int selectedDurationIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // May call finish() when inputs are missing; the isFinishing check below then stops
        // onCreate so initViews never runs on null parameters.
        loadParamsAndPayTypes();
        if (isFinishing()) {
            return;
        }
        initViews();

        // 生成对应API
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WechatPayStrategy.appId);
        // Registers with the same id the API was created with; pay() later asks this instance for
        // the installed app's supported API level.
        wxApi.registerApp(WechatPayStrategy.appId);
        // pay() uses this instance to check that the QQ app is installed and supports the "pay"
        // API before creating a trade.
        qqOpenApi = OpenApiFactory.getInstance(NoblePayActivity.this, "YOUR_QQ_APP_ID");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one the activity
        // was created with.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy; this also resets the static sPayMethod and isPaying,
        // which would otherwise outlive the activity.
        releasePayStrategy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Payment flows that start another activity get their result through the current strategy;
        // with no strategy the result is dropped.
        if (payStrategy != null) {
            payStrategy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While a payment is marked in progress the back key does nothing; the back icon also
        // routes here, so it is blocked the same way.
        if (isPaying) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_icon) {
            onBackPressed();
        } else if (viewId == R.id.tv_pay) {
            pay();
        }
    }

    /**
     * Reads the three parameter objects, then builds the pay method list in the order 3, 1, 500,
     * 11, 4, with payType 3 preselected.
     */
    private void loadParamsAndPayTypes() {
        appParam = CSPayManager.getAppParam();
        Intent intent = getIntent();
        userParam = intent.getParcelableExtra("userParam");
        nobleParam = intent.getParcelableExtra("nobleParam");
        // If any required input is missing or there are no items, the activity finishes, and
        // onCreate stops before initViews, which reads nobleParam.items.
        if (appParam == null || nobleParam == null || userParam == null || Utils.isEmpty(nobleParam.items)) {
            finish();
            return;
        }
        // For example, two items give false, which makes initViews build duration chips instead of
        // a single label.
        singleDuration = nobleParam.items.size() == 1;
        PayType payType = new PayType();
        payType.payType = 3;
        payType.iconRes = R.drawable.gaea_pay_type_wechat;
        payType.title = context.getString(R.string.gaea_weixin);
        // Only this entry sets titleDrawableRes, so only its title gets the extra drawable in the
        // adapter.
        payType.titleDrawableRes = R.drawable.gaea_name_drawable;
        payType.subtitle = context.getString(R.string.gaea_weixin_desc);
        payType.selected = true;
        payTypes.add(payType);

        payType = new PayType();
        payType.payType = 1;
        payType.iconRes = R.drawable.gaea_pay_type_ali;
        payType.title = context.getString(R.string.gaea_ali_pay);
        payType.selected = false;
        payTypes.add(payType);

        payType = new PayType();
        payType.payType = 500;
        payType.iconRes = R.drawable.gaea_pay_type_miroro;
        payType.title = context.getString(R.string.gaea_miroro_pay);
        // The subtitle shows the remaining points from nobleParam through a format string, since
        // this method pays with points instead of cash.
        payType.subtitle = context.getString(R.string.gaea_miroro_point_remain, nobleParam.pointRemain);
        payType.selected = false;
        payTypes.add(payType);

        payType = new PayType();
        payType.payType = 11;
        payType.iconRes = R.drawable.gaea_pay_type_qq;
        payType.title = context.getString(R.string.gaea_qq);
        payType.selected = false;
        payTypes.add(payType);

        payType = new PayType();
        payType.payType = 4;
        payType.iconRes = R.drawable.gaea_pay_type_phone;
        payType.title = context.getString(R.string.gaea_phone);
        payType.selected = false;
        payTypes.add(payType);
    }

    private void initViews() {
        setContentView(R.layout.gaea_activity_noble_pay);
        SystemBarUtil.apply(this);

        findViewById(R.id.back_icon).setOnClickListener(this);

        // The first item's cash price is shown initially; this matches the defaults of duration
        // index 0 and pay type 3, which is not the points type.
        NobleParam.ItemParam itemParam = nobleParam.items.get(0);
        double amount = Utils.parseDouble(itemParam.price);
        moneyView = (TextView) findViewById(R.id.tv_money);
        moneySignalView = (TextView) findViewById(R.id.tv_money_signal);
        moneyView.setText(mCashFormat.format(amount));

        TextView accountNameView = (TextView) findViewById(R.id.tv_account_name);
        TextView productNameView = (TextView) findViewById(R.id.tv_product_name);
        TextView durationView = (TextView) findViewById(R.id.tv_product_duration);
        durationGroup = (LinearLayout) findViewById(R.id.ll_product_duration_group);
        durationScroll = findViewById(R.id.hsv_product_duration_group);
        TextView targetRoomNameView = (TextView) findViewById(R.id.tv_target_room_name);
        View targetRoomView = findViewById(R.id.rl_target_room);
        View targetRoomLineView = findViewById(R.id.line_target_room_top);

        KasListView payTypesView = ((KasListView) findViewById(R.id.pay_types));
        CommonAdapter<PayType> adapter = new CommonAdapter<PayType>(NoblePayActivity.this, payTypes, R.layout.gaea_item_pay_type) {
            @Override
            public void convert(ViewHolder viewHolder, PayType item) {
                // Tagging the row with its item under a dedicated key lets the row click handler
                // below find the item without the checkbox's own tag.
                viewHolder.itemView.setTag(R.id.gaea_pay_types_item_tag, item);
                viewHolder.setImageResource(R.id.iv_pay_icon, item.iconRes);

                TextView topTextView = (TextView) viewHolder.getView(R.id.tv_top);
                topTextView.setText(item.title);
                // A positive id means a drawable was set; it is placed to the right of the title
                // at 32 by 14 dp with 2 dp padding.
                if (item.titleDrawableRes > 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, item.titleDrawableRes);
                    drawable.setBounds(0, 0, AppUtils.dp2px(context, 32), AppUtils.dp2px(context, 14));
                    topTextView.setCompoundDrawablePadding(AppUtils.dp2px(context, 2));
                    topTextView.setCompoundDrawables(null, null, drawable, null);
                }

                TextView bottomTextView = (TextView) viewHolder.getView(R.id.tv_bottom);
                // Pay types without a subtitle hide the second line entirely instead of showing an
                // empty one.
                if (Utils.isEmpty(item.subtitle)) {
                    bottomTextView.setVisibility(View.GONE);
                } else {
                    bottomTextView.setVisibility(View.VISIBLE);
                    bottomTextView.setText(item.subtitle);
                }

                // The spacer shows under every row except the last; with five pay types, index 4
                // hides it and indexes 0 to 3 show it.
                boolean hasSpace = payTypes.indexOf(item) != (payTypes.size() - 1);
                viewHolder.setVisible(hasSpace, R.id.space);
                View checkBox = viewHolder.getView(R.id.checkbox);
                checkBox.setSelected(item.selected);
                checkBox.setTag(item);
                // Clicking the checkbox or the whole row has the same effect: all flags cleared,
                // this item selected, price recomputed for it, then the list redrawn so every
                // checkbox reflects the new state.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayType p : payTypes) {
                            p.selected = false;
                        }
                        // The checkbox carries its item as its plain tag, while the row stores it
                        // under the keyed tag read at the row handler.
                        PayType payType = (PayType) v.getTag();
                        payType.selected = true;
                        updatePriceDisplay(payType);
                        notifyDataSetChanged();
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (PayType p : payTypes) {
                            p.selected = false;
                        }
                        PayType payType = (PayType) v.getTag(R.id.gaea_pay_types_item_tag);
                        payType.selected = true;
                        updatePriceDisplay(payType);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        payTypesView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_pay).setOnClickListener(this);

        accountNameView.setText(nobleParam.accountName);
        productNameView.setText(nobleParam.productName);
        // With no room name, both the room row and its top divider are hidden.
        if (TextUtils.isEmpty(nobleParam.roomName)) {
            targetRoomView.setVisibility(View.GONE);
            targetRoomLineView.setVisibility(View.GONE);
        } else {
            targetRoomNameView.setText(nobleParam.roomName);
        }
        if (singleDuration) {
            durationView.setVisibility(View.VISIBLE);
            durationScroll.setVisibility(View.GONE);
            durationView.setText(itemParam.duration);
        } else {
            durationView.setVisibility(View.GONE);
            durationScroll.setVisibility(View.VISIBLE);
            // Clearing first keeps the chips one to one with nobleParam.items, which
            // SelectClickListener relies on when it turns a child index into an item index.
            durationGroup.removeAllViews();
            SelectClickListener listener = new SelectClickListener();
            for (int i = 0; i < nobleParam.items.size(); i++) {
                AppCompatCheckedTextView item = (AppCompatCheckedTextView) LayoutInflater.from(this).inflate(R.layout.gaea_item_noble_pay_duration, durationGroup, false);
                item.setText(nobleParam.items.get(i).duration);
                // Only the first chip starts checked, matching the initial selectedDurationIndex
                // of 0.
                item.setChecked(i == 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Each chip gets a 6 dp left margin and is centred vertically in the horizontal
                // group.
                layoutParams.leftMargin = AppUtils.dp2px(context, 6);
                item.setOnClickListener(listener);
                durationGroup.addView(item, layoutParams);
            }
        }
    }

    /**
     * Makes the chips behave like a radio group: the clicked chip is checked, all others
     * unchecked, and its index stored before the price is refreshed.
     */
    private class SelectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < durationGroup.getChildCount(); i++) {
                AppCompatCheckedTextView item = (AppCompatCheckedTextView) durationGroup.getChildAt(i);
                item.setChecked(v == item);
                if (v == item) {
                    selectedDurationIndex = i;
                }
            }
            // Passing null makes updatePriceDisplay reuse the currently selected pay type.
            updatePriceDisplay(null);
        }
    }

    /**
     * Shows the selected duration's cost in the unit of the chosen pay method; a null argument
     * falls back to the selected pay type, and it returns quietly when no pay type is selected.
     */
    private void updatePriceDisplay(PayType payType) {
        if (payType == null) {
            payType = getSelectedPayType();
        }
        NobleParam.ItemParam itemParam = getSelectedItem();
        if (itemParam == null || payType == null) {
            return;
        }
        // Type 500 shows the item's points through a format string with no currency sign; every
        // other type shows the cash price, for example "68" as "68.00".
        if (payType.payType == 500) {
            moneySignalView.setVisibility(View.GONE);
            moneyView.setText(getString(R.string.gaea_point_bi, FormatUtils.formatNumber(itemParam.points)));
        } else {
            moneySignalView.setVisibility(View.VISIBLE);
            double amount = Utils.parseDouble(itemParam.price);
            moneyView.setText(mCashFormat.format(amount));
        }
    }

    private void pay() {
        // A second press while a payment is marked in progress is only logged and ignored.
        if (isPaying) {
            KasLog.debug("NoblePayActivity", "pay method:" + sPayMethod + " isPaying");
            return;
        }
        // Finds the first selected pay type; with none selected nothing happens.
        PayType selected = null;
        for (PayType payType : payTypes) {
            if (payType.selected) {
                selected = payType;
                break;
            }
        }
        if (selected == null) {
            return;
        }
        final String dialogInfo;
        // Types 1 and 4 just show progress, types 3 and 11 first check the matching app and return
        // with an explanatory dialog if it cannot pay, and type 500 runs its own confirm flow; the
        // first four continue to createTrade after the switch.
        switch (selected.payType) {
            case 1:
                showProgress(getString(R.string.gaea_ali_pay));
                break;
            case 3:
                // The installed app must report at least this API level; a lower value, such as
                // when the app is missing, goes to the dialog branch.
                boolean wxInstalled = wxApi.getWXAppSupportAPI() >= 553779201;
                if (wxInstalled) {
                    showProgress(getString(R.string.gaea_weixin));
                } else {
                    isPaying = false;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getString(R.string.gaea_info_title));
                    dialogBuilder.setMessage(getString(R.string.gaea_pay_wx_dlg_info_content));
                    // The button labelled ok opens a download page in a browser when some app can
                    // handle the view intent; the cancel button only dismisses.
                    dialogBuilder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://weixin.qq.com/");
                            Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if (AppUtils.canResolve(NoblePayActivity.this, installIntent)) {
                                startActivity(installIntent);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                    return;
                }
                break;
            case 4:
                showProgress(getString(R.string.gaea_phone));
                break;
            case 11:
                boolean qqInstalled = qqOpenApi.isMobileQQInstalled();
                // Picks the install message when QQ is missing, the version message when it is
                // installed but lacks the "pay" API, and null when payment can go ahead.
                dialogInfo = !qqInstalled ? getString(R.string.gaea_pay_qq_dlg_info_content) : ((!qqOpenApi.isMobileQQSupportApi("pay")) ? getString(R.string.gaea_pay_qq_version_dlg_info_content) : null);
                if (dialogInfo != null) {
                    isPaying = false;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getString(R.string.gaea_info_title));
                    dialogBuilder.setMessage(dialogInfo);
                    dialogBuilder.setNegativeButton(getString(R.string.gaea_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://im.qq.com/mobileqq/");
                            Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);
                            if (AppUtils.canResolve(NoblePayActivity.this, installIntent)) {
                                startActivity(installIntent);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setPositiveButton(getString(R.string.gaea_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                    return;
                } else {
                    showProgress(getString(R.string.gaea_qq));
                }
                break;
            case 500:
                // Points purchases never create a trade: confirming the dialog shows progress and
                // calls createOrder with the item's count, and the case returns so the code after
                // the switch is skipped.
                final NobleParam.ItemParam item = getSelectedItem();
                if (item != null) {
                    SweetAlertDialog dialog = new SweetAlertDialog(context);
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            showProgress(getString(R.string.gaea_miroro_pay));
                            createOrder(item.count);
                        }
                    }).setCancelText(context.getString(R.string.gaea_cancel)).setConfirmText(context.getString(R.string.gaea_ok)).setContentText((CharSequence) context.getString(R.string.gaea_miroro_pay_confirm_content, item.points, nobleParam.productName, item.duration)).setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return;
        }
        // Shared tail for types 1, 3, 4 and 11; the selected item's count is sent as the trade's
        // item id.
        NobleParam.ItemParam itemParam = getSelectedItem();
        if (itemParam == null) {
            dismissProgress();
            isPaying = false;
            return;
        }
        createTrade(selected.payType, itemParam.count);
    }

    /**
     * Pays for the noble level with points in one server call; a code of 0 ends the activity with
     * result 666 and the purchase extras, any other code is routed into onFailure.
     */
    private void createOrder(final String payCount) {
        PayApi.payNobleWithPoint(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                isPaying = true;
            }

            @Override
            public void onSuccess(JSONObject obj) {
                dismissProgress();
                isPaying = false;
                if (obj != null) {
                    int code = obj.optInt("code");
                    String message = obj.optString("message");
                    if (code == 0) {
                        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_pay_success), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.putExtra("_fromView", nobleParam.fromView);
                        intent.putExtra("_fromPos", nobleParam.fromPos);
                        intent.putExtra("payLevel", nobleParam.level);
                        intent.putExtra("payCount", payCount);
                        intent.putExtra("roomId", nobleParam.roomId);
                        setResult(666, intent);
                        finish();
                    } else {
                        // Reusing onFailure keeps the toast, flag reset and the recharge prompt
                        // for code 101900 in one place.
                        onFailure(code, message, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message, Throwable throwable) {
                isPaying = false;
                dismissProgress();
                if (Utils.isEmpty(message)) {
                    T.show(context, context.getString(R.string.gaea_on_create_order_failed));
                } else {
                    T.show(context, message);
                }
                // Besides the toast, this failure code also offers the recharge dialog.
                if (code == 101900) {
                    //提示充币
                    showRechargeDialog();
                }
            }
        }, nobleParam.level, payCount, nobleParam.roomId, nobleParam.fromView, nobleParam.fromPos);
    }

    /**
     * Asks the server for a trade and, when both tradeNo and amount come back, starts the matching
     * pay strategy; the progress dialog stays up until the strategy reports onPayStart or an
     * outcome.
     */
    private void createTrade(final int payType, final String itemId) {
        PayApi.createNobleTrade(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                isPaying = true;
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if (obj != null) {
                    int code = obj.optInt("code");
                    String message = obj.optString("message");
                    JSONObject dataObj = obj.optJSONObject("data");
                    if (code == 0 && dataObj != null) {
                        PayTradeParam payTradeParam = new PayTradeParam();
                        payTradeParam.tradeNo = dataObj.optString("tradeNo");
                        payTradeParam.amount = dataObj.optString("amount");
                        payTradeParam.payCount = itemId;
                        payTradeParam.fromPos = nobleParam.fromPos;
                        payTradeParam.fromView = nobleParam.fromView;
                        // A success code with an empty trade number or amount is treated as a
                        // failure with an empty message, which shows the generic create-order
                        // toast.
                        if (Utils.isEmpty(payTradeParam.tradeNo) || Utils.isEmpty(payTradeParam.amount)) {
                            onFailure(code, "", null);
                            return;
                        }
                        startPay(payType, payTradeParam);
                    } else {
                        onFailure(code, message, null);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                isPaying = false;
                dismissProgress();
                if (Utils.isEmpty(s)) {
                    T.show(context, context.getString(R.string.gaea_on_create_order_failed));
                } else {
                    T.show(context, s);
                }
            }
        }, nobleParam.level, itemId, nobleParam.roomId, nobleParam.fromView, nobleParam.fromPos);
    }

    private NobleParam.ItemParam getSelectedItem() {
        NobleParam.ItemParam itemParam;
        // With several durations the checked chip's index is used, otherwise the only item.
        if (singleDuration) {
            itemParam = nobleParam.items.get(0);
        } else {
            itemParam = nobleParam.items.get(selectedDurationIndex);
        }
        return itemParam;
    }

    private PayType getSelectedPayType() {
        for (PayType payType : payTypes) {
            if (payType.selected) {
                return payType;
            }
        }
        return null;
    }

    /**
     * Confirming opens the recharge screen through the router's Main service when one is
     * registered, and finishes this activity either way; cancelling only dismisses.
     */
    private void showRechargeDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(context);
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                Main main = Router.instance().getService(Main.class);
                if (main != null) {
                    main.openRecharge(NoblePayActivity.this, null);
                }
                finish();
            }
        }).setCancelText(context.getString(R.string.gaea_cancel)).setConfirmText(context.getString(R.string.gaea_to_recharge)).setContentText((CharSequence) context.getString(R.string.gaea_point_not_enough)).setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 拉起相应的支付流程
     */
    private void startPay(int payType, PayTradeParam payTradeParam) {
        // Release comes first because it resets sPayMethod and isPaying; done after the
        // assignments below it would wipe the new values.
        releasePayStrategy();
        sPayMethod = payType;
        payStrategy = PayStrategyFactory.create(payType);
        payStrategy.attach(this);
        // For types 3 and 11 the flag stays false here, as releasePayStrategy just cleared it, so
        // back and pay presses are not blocked while those flows run.
        if (payType != 3 && payType != 11) {
            isPaying = true;
        }
        payStrategy.pay(appParam, null, payTradeParam, userParam, new NoblePayListener(payTradeParam));
    }

    /**
     * Routes one strategy's outcomes back to the activity, keeping the trade they belong to for
     * server notification and result extras.
     */
    private class NoblePayListener implements PayStrategy.PayListener {
        private PayTradeParam payTradeParam;

        public NoblePayListener(PayTradeParam payTradeParam) {
            this.payTradeParam = payTradeParam;
        }

        @Override
        public void onPayStart() {
            // The strategy has taken over, so the progress shown since pay() is closed.
            dismissProgress();
        }

        @Override
        public void onPayPending() {
            T.show(NoblePayActivity.this, R.string.gaea_dealing);
        }

        @Override
        public void onPaySuccess(int payType) {
            isPaying = false;
            dismissProgress();
            // The activity handler sets the result and finishes; the deep link below is then tried
            // for the matching fromView values.
            NoblePayActivity.this.onPaySuccess(payType, payTradeParam);
            jumpToRechargeResult(payTradeParam.fromView, payTradeParam.fromPos, true);
        }

        @Override
        public void onPayFailed(int payType, int localCode) {
            isPaying = false;
            dismissProgress();
            // Local code 0 only shows an order error, -2 only a network toast; codes 1, 2 and any
            // other value also report status "1" to the server. Every failure then tries the
            // result deep link with a failed result.
            if (localCode == 0) {
                onOrderError();
            } else if (localCode == 1) {
                onAmountError(payTradeParam);
            } else if (localCode == -2) {
                T.show(context, R.string.gaea_net_error);
            } else if (localCode == 2) {
                onCardError(payTradeParam);
            } else {
                NoblePayActivity.this.onPayFailed(payTradeParam);
            }
            jumpToRechargeResult(payTradeParam.fromView, payTradeParam.fromPos, false);
        }

        @Override
        public void onPayCancel(int payType) {
            isPaying = false;
            // A cancel reports status "-1", cancels the trade on the server and does not try the
            // result deep link.
            dismissProgress();
            // 支付被取消
            onPayCanceled(payTradeParam);
        }
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until dismissProgress; an existing
     * dialog only has its message replaced.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Nulling the field makes the next showProgress build and configure a new dialog.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Unlike the other failure handlers, this one sends no order notification.
     */
    private void onOrderError() {
        isPaying = false;
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_order_error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * 卡号错误
     */
    private void onCardError(PayTradeParam payTradeParam) {
        isPaying = false;
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_card_error),
                Toast.LENGTH_LONG).show();
        // Card, amount and generic failures all report status "1" for the trade.
        notifyOrder("1", payTradeParam);
    }

    /**
     * 支付金额不对
     */
    private void onAmountError(PayTradeParam payTradeParam) {
        isPaying = false;
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_jine_bufu),
                Toast.LENGTH_LONG).show();
        notifyOrder("1", payTradeParam);

    }

    /**
     * 支付失败
     */
    private void onPayFailed(PayTradeParam payTradeParam) {
        isPaying = false;
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_pay_failed),
                Toast.LENGTH_LONG).show();
        notifyOrder("1", payTradeParam);

    }

    /**
     * 支付被取消
     */
    private void onPayCanceled(PayTradeParam payTradeParam) {
        isPaying = false;
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_pay_canceled),
                Toast.LENGTH_LONG).show();
        // Cancel is the only outcome that reports "-1" and also cancels the trade itself.
        notifyOrder("-1", payTradeParam);
        PayApi.cancelTrade(payTradeParam.tradeNo);
    }

    /**
     * 支付成功
     */
    private void onPaySuccess(int payType, PayTradeParam payTradeParam) {
        isPaying = false;
        KasLog.debug("NoblePayActivity", "mAliPay isPaying no");
        Toast.makeText(NoblePayActivity.this, getString(R.string.gaea_on_pay_success),
                Toast.LENGTH_LONG).show();
        // Success reports "0", tracks the payment, then returns result 666 with the trade's origin
        // and count plus the noble level and room, and finishes.
        notifyOrder("0", payTradeParam);
        reportAnalysis(payType, payTradeParam);
        Intent intent = new Intent();
        if (payTradeParam != null) {
            intent.putExtra("_fromView", payTradeParam.fromView);
            intent.putExtra("_fromPos", payTradeParam.fromPos);
            intent.putExtra("payCount", payTradeParam.payCount);
        }
        intent.putExtra("payLevel", nobleParam.level);
        intent.putExtra("roomId", nobleParam.roomId);
        setResult(666, intent);
        finish();
    }

    /**
     * 判断是否需要跳转到支付结果页面
     */
    private boolean jumpToRechargeResult(String fromView, String fromPos, boolean paySucc) {
        // Only fromView values "62" and "12" map to a scheme; any other value returns false
        // without starting anything.
        String scheme = null;
        if ("62".equals(fromView)) {
            scheme = "chushoulurec";
        } else if ("12".equals(fromView)) {
            scheme = "chushoutvrec";
        }
        if (scheme == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        // The URI is the chosen scheme with host tvRespRecharge, a result parameter of 1 on
        // success or 0 on failure, and the caller's _fromPos value.
        StringBuilder buffer = new StringBuilder();
        buffer.append(scheme);
        buffer.append("://tvRespRecharge?result=");
        buffer.append(paySucc ? "1" : "0");
        buffer.append("&_fromPos=");
        buffer.append(fromPos);
        KasLog.debug("NoblePayActivity", buffer.toString());
        intent.setData(Uri.parse(buffer.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting only when some activity can handle the intent avoids the exception
        // startActivity throws for an unresolved intent.
        if (AppUtils.canResolve(this, intent)) {
            startActivity(intent);
            return true;
        }
        return false;
    }

    private void notifyOrder(String status, PayTradeParam payTradeParam) {
        KasLog.debug("NoblePayActivity", " NotifyOrderEx");
        PayApi.notifyOrder(status, appParam, payTradeParam, userParam);
    }

    private void reportAnalysis(int payType, PayTradeParam payTradeParam) {
        // Tracking needs a user id, trade number and amount; if any is missing nothing is
        // reported.
        if (context == null || userParam == null || Utils.isEmpty(userParam.userId)
                || payTradeParam == null || Utils.isEmpty(payTradeParam.tradeNo) || Utils.isEmpty(payTradeParam.amount)) {
            return;
        }
        String channel = "";
        // Maps the four strategy pay types to channel names; any other type, such as 500, reports
        // an empty channel.
        switch (payType) {
            case 3:
                channel = "wechatpay";
                break;
            case 1:
                channel = "alipay";
                break;
            case 11:
                channel = "qqpay";
                break;
            case 4:
                channel = "shenzhoupay";
                break;
            default:
                break;
        }
        Analysis analysis = Router.instance().getService(Analysis.class);
        if (analysis != null) {
            // The amount is sent in hundredths, for example "12.50" becomes 1250 with currency
            // CNY.
            analysis.trackPayment(userParam.userId, payTradeParam.tradeNo,
                    (int) (100 * Utils.parseDouble(payTradeParam.amount)),
                    "CNY", channel);
        }
    }

    /**
     * Besides releasing the strategy, always resets sPayMethod to -1 and clears isPaying, even
     * when no strategy exists.
     */
    private void releasePayStrategy() {
        if (payStrategy != null) {
            payStrategy.release();
            payStrategy = null;
        }
        sPayMethod = -1;
        isPaying = false;
    }


    /**
     * One row of the pay method list; payType is the code that pay(), startPay and reportAnalysis
     * switch on, and selected drives the row's checkbox.
     */
    private static class PayType {
        int payType;
        int iconRes;

        String title;
        int titleDrawableRes;

        String subtitle;
        boolean selected;
    }
}
