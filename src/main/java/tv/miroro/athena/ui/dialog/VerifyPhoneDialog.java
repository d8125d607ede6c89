/*
 * Shows a phone-binding flow inside a dialog: the user picks a country code, enters a number,
 * requests an SMS code, then submits the code for server verification. Requesting a code starts a
 * 60-second countdown that drives the "get code" button and the counting flag; while counting,
 * closing by the close view or back key goes through an exit confirmation. A successful
 * verification sets verified, stops the countdown and swaps the form for a success panel, and
 * every dismissal reports verified to the result callback. Country code changes arrive as bus
 * events between initView registering and onDestroy unregistering.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.functions.Predicate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.miroro.athena.R;
import tv.miroro.athena.model.event.ImCountryCodeEvent;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.activity.SingleWithTitleActivity;
import tv.miroro.athena.ui.base.IMBaseDialog;
import tv.miroro.athena.utils.IMActivities;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.edittext.ClearEditText;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil;
import tv.miroro.zues.widget.spanny.MyClickableSpan;
import tv.miroro.zues.widget.spanny.MyLinkMovementMethod;
import tv.miroro.zues.widget.spanny.Spanny;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/**
 * 绑定手机Dialog
 */
public class VerifyPhoneDialog extends IMBaseDialog implements View.OnClickListener {
    /**
     * Process-wide count of live instances, raised in onCreate and lowered in onDestroy, so it
     * reflects how many of these dialogs exist at once.
     */
    public static int dialogCount = 0;
    /**
     * Set on the first onCreate and not reset anywhere in this class.
     */
    public static boolean created;
    /**
     * True between a countdown tick and onFinish; gates button restyling, the back key and the
     * close view.
     */
    public boolean counting = false;
    private LinearLayout gotoVerifyLayout;
    private TextView closeView;
    private TextView countryCodeView;
    private ImageView iconView;
    private TextView successText;
    private LinearLayout gotoSettingLayout;
    private TextView setContentText;
    private TextView setButton;
    private TextView moreText;
    private LinearLayout userLayout;
    private TextView getCodeButton;
    private ClearEditText userNameEdit;
    private EditText codeEdit;
    private View lineView;
    private TextView nextButton;
    private Predicate<Boolean> resultCallback;
    private boolean cancelOnTouchOutside = true;
    /**
     * Flips to true only in the verify success path and is passed to resultCallback on dismiss.
     */
    private boolean verified = false;

    /**
     * Sent with both SMS and verify requests; starts at 86 and is replaced by onMessageEvent.
     */
    private int countryCode = 86;

    /**
     * Always passes false to setCancelOnTouchOutside regardless of the argument, and stores the
     * callback to be run on dismiss.
     */
    public static VerifyPhoneDialog newInstance(boolean cancelOnTouchOutside, final Predicate<Boolean> resultCallback) {
        VerifyPhoneDialog dialog = new VerifyPhoneDialog();
        dialog.setCancelOnTouchOutside(false);
        dialog.setResultCallback(resultCallback);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy.
        dialogCount++;
        created = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Uses the value set before the dialog is created, so setCancelOnTouchOutside must run
        // before the dialog is shown to take effect.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);

        return dialog;
    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.im_dialog_verify_phone, container, false);
        gotoVerifyLayout = (LinearLayout) root.findViewById(R.id.ll_goto_verify);
        closeView = (TextView) root.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        countryCodeView = (TextView) root.findViewById(R.id.textView);
        countryCodeView.setOnClickListener(this);
        // Label is "+" plus the number, e.g. 86 gives "+86".
        countryCodeView.setText("+" + countryCode);
        iconView = (ImageView) root.findViewById(R.id.iv_icon);
        successText = (TextView) root.findViewById(R.id.tv_verifysuccess);
        gotoSettingLayout = (LinearLayout) root.findViewById(R.id.ll_goto_setting);
        setContentText = (TextView) root.findViewById(R.id.tv_set_content);
        setButton = (TextView) root.findViewById(R.id.tv_set);
        setButton.setOnClickListener(this);
        moreText = (TextView) root.findViewById(R.id.tv_more);
        userLayout = (LinearLayout) root.findViewById(R.id.user_layout);
        getCodeButton = (TextView) root.findViewById(R.id.tv_getcode);
        // Starts disabled because the phone field is empty; the watcher below enables it once text
        // appears.
        getCodeButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        userNameEdit = (ClearEditText) root.findViewById(R.id.user_name);
        userNameEdit.setDrawable(ContextCompat.getDrawable(context, R.drawable.im_ic_clear_phone));

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editString = editable.toString().trim();
                if (editString.length() > 0) {
                    // While counting, the countdown owns the button's text, style and enabled
                    // state, so edits to the number leave it alone.
                    if (!counting) {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                        getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));
                    }
                } else {
                    if (!counting) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode_p);
                        getCodeButton.setTextColor(Color.parseColor("#6600a699"));
                    }
                }
            }
        });
        codeEdit = (EditText) root.findViewById(R.id.input_code);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard submits like the next button; returning false lets
                // the default IME handling also run.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    submitVerifyCode();
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editString = editable.toString().trim();
                if (editString.length() > 0) {
                    // The next button is clickable only while the code field holds non-blank text;
                    // spaces alone count as empty after trim.
                    nextButton.setBackgroundResource(R.drawable.im_verify_background_selector);
                    nextButton.setClickable(true);
                    nextButton.setTextColor(getResources().getColor(R.color.im_00a699));
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.im_verify_bg_normal);
                    nextButton.setTextColor(getResources().getColor(R.color.im_transparent_70_00a699));
                }
            }
        });
        lineView = root.findViewById(R.id.line);
        nextButton = (TextView) root.findViewById(R.id.tv_next);
        nextButton.setClickable(false);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        // The back key is swallowed during a countdown so the user confirms before leaving;
        // otherwise the default back handling dismisses.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && counting) {
                    showExitConfirm();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Registers for ImCountryCodeEvent delivery; onDestroy unregisters.
        BusProvider.register(this);
        return root;
    }

    @Override
    public void onViewCreated(View root) {
        String more = context.getString(R.string.im_verifiy_mobile_more);
        // Builds a clickable "more" label that opens help page 2 in an in-app route.
        MyClickableSpan.ClickableData moreData = new MyClickableSpan.ClickableData(more, ContextCompat.getColor(context, R.color.im_white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ImApi.getHelpUrl(2);
                IMActivities.openRoute(context, url, context.getString(R.string.im_h5_verify_mobile));
            }
        });
        Spanny spanny = new Spanny();
        spanny.append(more, new MyClickableSpan(context, moreData));
        // Without this movement method the span would render but not receive taps.
        moreText.setMovementMethod(MyLinkMovementMethod.getInstance());
        moreText.setText(spanny);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id, since this dialog is the click listener for several views.
        int i = view.getId();
        if (i == R.id.iv_close) {
            if (counting) {
                showExitConfirm();
            } else {
                dismissAllowingStateLoss();
            }

        } else if (i == R.id.tv_next) {
            // The next button's action depends on its label: it submits the code while it reads
            // im_goto_verify, and after showSuccess changes it to im_konw, a tap closes the
            // dialog.
            if (TextUtils.equals(nextButton.getText().toString(), getResources().getString(R.string.im_goto_verify))) {
                submitVerifyCode();
            } else if (TextUtils.equals(nextButton.getText().toString(), getResources().getString(R.string.im_konw))) {
                dismissAllowingStateLoss();
            }

        } else if (i == R.id.tv_set) {
            // Opens help page 3 for setting a password, then closes this dialog.
            final String url = ImApi.getHelpUrl(3);
            IMActivities.openRoute(context, url, context.getString(R.string.im_set_pwd));
            dismissAllowingStateLoss();

        } else if (i == R.id.tv_getcode) {
            // Spaces are stripped before validation and sending, so "138 0013 8000" is sent as
            // "13800138000".
            String phoneNume = userNameEdit.getText().toString().replaceAll(" ", "").trim();
            if (!isValidPhoneNumber(phoneNume)) {
                T.show(context, R.string.im_um_username_info);
                return;
            }
            if (!AppUtils.isNetworkAvailable()) {
                T.show(context, R.string.im_s_no_wifi);
                return;
            }
            // The countdown starts before the request; a failed request stops it again in
            // onFailure.
            countDownTimer.start();
            requestVerifyCode(phoneNume);
        } else if (i == R.id.textView) {
            // Opens the country picker screen; the chosen code comes back through onMessageEvent.
            Intent intent = new Intent(getActivity(), SingleWithTitleActivity.class);
            intent.putExtra("type", 1);
            getActivity().startActivity(intent);
        }
    }

    /**
     * 请求验证码
     *
     * @param phoneNum 手机号
     */
    private void requestVerifyCode(@NonNull String phoneNum) {
        // A code of 0 in the response is taken as success and changes nothing here; any other
        // code, or a null body, is routed to onFailure.
        ImApi.sendSmsCode(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                // Skips work once the dialog is no longer valid for UI updates.
                if (isInvalid()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (isInvalid()) {
                    return;
                }
                if (result != null) {
                    int code = result.optInt("code");
                    String msg = result.optString("message");

                    if (code != 0) {
                        onFailure(code, msg, null);
                    }
                } else {
                    onFailure(0, null, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable ex) {
                if (isInvalid()) {
                    return;
                }
                // Calling onFinish directly restores the button and clears counting at once, and
                // cancel stops further ticks so the user can request again.
                if (null != countDownTimer) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
                // Falls back to a generic failure message when the server gives none.
                if (Utils.isEmpty(errorMsg)) {
                    T.show(context, R.string.im_get_verify_code_failed);
                } else {
                    T.show(context, errorMsg);
                }
            }
        }, phoneNum, 5, countryCode);
    }

    /**
     * Counts down 60 seconds in 1-second ticks; e.g. 45300 ms left shows "45s" because integer
     * division drops the remainder.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            // counting is set on each tick rather than at start, so it becomes true only with the
            // first tick.
            counting = true;
            // Null checks guard against ticks arriving before initView has found the button.
            if (getCodeButton != null) {
                getCodeButton.setText(millisUntilFinished / 1000 + "s");
                getCodeButton.setBackgroundResource(android.R.color.transparent);
                getCodeButton.setTextColor(getResources().getColor(R.color.im_kas_littlegray));
                getCodeButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                getCodeButton.setEnabled(false);
            }
        }

        public void onFinish() {
            counting = false;
            if (getCodeButton != null) {
                getCodeButton.setEnabled(true);
                getCodeButton.setBackgroundResource(R.drawable.im_bg_getcode);
                getCodeButton.setTextColor(ContextCompat.getColorStateList(context, R.color.im_00a699));
                getCodeButton.setGravity(Gravity.CENTER);
                getCodeButton.setText(R.string.im_text_get_veritfy_again);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Width is fixed at 300dp; -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so
        // height follows content.
        int width = AppUtils.dp2px(context, 300);
        setSize(width, -2);
    }

    @Override
    public void onDestroy() {
        dialogCount--;
        super.onDestroy();
        BusProvider.unregister(this);
        // Cancelling stops pending ticks that would touch views after destruction, and nulling it
        // makes the later null checks skip the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (resultCallback != null) {
            try {
                // Reports whether verification succeeded each time the dialog is dismissed,
                // including close or cancel. verified becomes true once the server confirms the
                // code, and stays false otherwise.
                resultCallback.test(verified);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void submitVerifyCode() {
        // Checks run in order, number format, then non-empty code, then network; the first failure
        // shows a toast and stops.
        String phoneNum = userNameEdit.getText().toString().replaceAll(" ", "").trim();
        if (!isValidPhoneNumber(phoneNum)) {
            T.show(context, R.string.im_um_username_info);
            return;
        }
        String code = codeEdit.getText().toString();
        if (Utils.isEmpty(code)) {
            T.show(context, R.string.im_please_input_veritfy_code);
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            T.show(context, R.string.im_s_no_wifi);
            return;
        }
        // Hides the keyboard so the success panel is not covered.
        KeyboardUtil.hideKeyboard(codeEdit);
        phoneNum = userNameEdit.getText().toString().replaceAll(" ", "").trim();

        ImApi.verifyPhone(new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (isInvalid()) {
                    return;
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (isInvalid()) {
                    return;
                }
                if (result != null) {
                    int code = result.optInt("code");
                    String msg = result.optString("message");
                    JSONObject data = result.optJSONObject("data");
                    // Success needs both code 0 and a data object; code 0 without data is treated
                    // as a failure.
                    if (code == 0 && data != null) {
                        if (countDownTimer != null) {
                            // Ends the countdown so counting is false, which lets the close view
                            // and back key dismiss without confirmation.
                            countDownTimer.onFinish();
                            countDownTimer.cancel();
                        }
                        verified = true;
                        // An optional inviteTips string is shown as a toast when present.
                        final String inviteTips = data.optString("inviteTips", "");
                        if (!TextUtils.isEmpty(inviteTips)) {
                            T.show(context, inviteTips);
                        }

                        handleVerifyResult(data);
                    } else {
                        onFailure(code, msg, null);
                    }
                } else {
                    onFailure(0, null, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable ex) {
                if (isInvalid()) {
                    return;
                }
                if (Utils.isEmpty(errorMsg)) {
                    T.show(getActivity(), getString(R.string.im_verfit_code_failed));
                } else {
                    T.show(getActivity(), errorMsg);
                }
            }
        }, phoneNum, code, countryCode);
    }

    /**
     * 验证手机后，处理下一步动作
     *
     * @param data 验证手机返回的数据
     */
    private void handleVerifyResult(JSONObject data) {
        final String phoneNum = data.optString("phoneNum");
        String setPasswordType = data.optString("setPasswordType");
        // setPasswordType "1" shows the success panel with the set-password button and "0" without
        // it; any other value leaves the form visible even though verified is already true.
        if (setPasswordType.equals("0")) {
            showSuccess(false, phoneNum);
        } else if (setPasswordType.equals("1")) {
            showSuccess(true, phoneNum);
        }
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setResultCallback(Predicate<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Replaces the form with the success panel and hides the close view, so after success the next
     * button (now im_konw) is the way to close.
     */
    public void showSuccess(boolean gotoSet, final String phoneNum) {
        gotoVerifyLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        gotoSettingLayout.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        setContentText.setVisibility(View.VISIBLE);
        iconView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.im_verifyphone_success));
        nextButton.setText(R.string.im_konw);
        lineView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        if (gotoSet) {
            setButton.setVisibility(View.VISIBLE);
            // The phone number is inserted into the resource format string, so the string must
            // contain one placeholder.
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_to_login), phoneNum));
        } else {
            setButton.setVisibility(View.GONE);
            setContentText.setText(String.format(getResources().getString(R.string.im_set_phonenum_success), phoneNum));
        }
    }

    /**
     * 点击关闭显示
     */
    private void showExitConfirm() {
        // The cancel button leaves both the alert and this dialog, while the confirm button closes
        // only the alert so the countdown keeps running.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), 0);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog dialog) {
                dialog.dismiss();
                VerifyPhoneDialog.this.dismissAllowingStateLoss();
            }
        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(final SweetAlertDialog dialog) {
                dialog.dismiss();
            }
        }).setCancelText(getString(R.string.im_sure_getcodeing_back)).setConfirmText(getString(R.string
                .im_wait_text)).setTitleText(getString(R.string.im_info_title)).setContentText((CharSequence) (getString(R.string.im_verify_code_dealy_1) + "\n" + getString(R.string.im_verify_code_dealy_2))).show();
    }

    /**
     * Accepts only non-empty strings of ASCII digits after removing spaces: "138 0013 8000"
     * passes, "+8613800138000" and "" fail.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        String phone = phoneNumber.replaceAll(" ", "");
        if (phone.length() <= 0) {
            return false;
        }

        // matches() must cover the whole string, so the * pattern rejects any non-digit; the empty
        // case is already handled above.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            return false;
        }

        return true;
    }

    @Subscribe
    public void onMessageEvent(ImCountryCodeEvent event) {
        // Ignores events once detached from its activity.
        if (isDetached()) {
            return;
        }
        if (event != null) {
            // The code is updated only after the views exist, keeping the label and the sent value
            // in step.
            if (countryCodeView != null) {
                this.countryCode = event.countryCode;
                countryCodeView.setText("+" + countryCode);
            }

        }
    }
}
