/*
 * Popup of three tappable rows, filled either from a list of recharge entries or from a list of
 * pay types depending on which constructor is used. Each constructor copies the list, inflates the
 * shared layout through initView and then runs the matching fill method; the setters later replace
 * the copy and refill. Taps become the numbers 1, 2 and 3 and go to the ClinkIndexListener, the
 * same numbers the fill methods use as list indices for the first, second and third rows.
 */
package tv.miroro.gaea.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.gaea.R;
import tv.miroro.gaea.model.RechargeInfo;
import tv.miroro.gaea.model.RechargePayType;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.FormatUtils;
import tv.miroro.zues.utils.Utils;

/**
 * 功   能：充值分类Pop
 */

public class RechargeTypePopWinow extends PopupWindow implements View.OnClickListener {

    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvThird;
    /**
     * Private copies of the caller's lists, so changes to the caller's list don't reach the popup
     * until a setter is called.
     */
    private List<RechargeInfo> rechargeInfos = new ArrayList<>();
    private List<RechargePayType> payTypes = new ArrayList<>();
    /**
     * May be null; onClick then ignores taps.
     */
    private ClinkIndexListener listener;
    private Context context;

    public RechargeTypePopWinow(@NonNull Context context,@NonNull List<RechargeInfo > rechargeInfos,ClinkIndexListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.rechargeInfos.clear();
        this.rechargeInfos.addAll(rechargeInfos);
        initView();
        fillRechargeInfos();
    }

    /**
     * The int parameter only makes this signature differ from the other constructor; both list
     * types erase to List, so without it the two constructors would clash.
     */
    public RechargeTypePopWinow(@NonNull Context context,@NonNull List<RechargePayType> payTypes,ClinkIndexListener listener,int flag) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.payTypes.clear();
        this.payTypes.addAll(payTypes);
        initView();
        fillPayTypes();
    }

    /**
     * Must run before either fill method, because those write to the three TextViews looked up
     * here; the width is fixed at 172 dp, and outside touch plus focus let the popup be dismissed
     * by touches outside it.
     */
    public void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.gaea_item_rechargepop,null);
        setContentView(view);
        tvFirst = (TextView) view.findViewById(R.id.tv_1);
        tvSecond = (TextView) view.findViewById(R.id.tv_2);
        tvThird = (TextView) view.findViewById(R.id.tv_3);
        tvFirst.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
        tvThird.setOnClickListener(this);

        setWidth(AppUtils.dpToPx(context, 172));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gaea_bg_recharge_pop));
    }

    /**
     * Maps list positions to rows: index 1 fills the first row and index 2 the second, each
     * formatted from mPoint and mAmount with gaea_recharge_cout, while index 3 puts the
     * gaea_other_money text in the third row; index 0 and anything past 3 are not shown. For a
     * four-entry list, entries 1 and 2 fill rows one and two and row three gets the fixed text.
     */
    public void fillRechargeInfos(){
        if (Utils.isEmpty(rechargeInfos) || rechargeInfos.size() <= 0)
            return;
        RechargeInfo rechargeInfo;
        for (int i = 0 ; i < rechargeInfos.size() ; i ++){
            rechargeInfo = rechargeInfos.get(i);
            if (i == 3 ){
                tvThird.setText(R.string.gaea_other_money);
            }else {
                if (i == 1){
                    // mPoint is joined with an empty string to turn it into a String for
                    // formatNumber.
                    tvFirst.setText(context.getString(R.string.gaea_recharge_cout, FormatUtils.formatNumber(rechargeInfo.mPoint + ""),FormatUtils.formatNumber(rechargeInfo.mAmount)));
                }else if (i == 2){
                    tvSecond.setText(context.getString(R.string.gaea_recharge_cout,FormatUtils.formatNumber(rechargeInfo.mPoint + ""),FormatUtils.formatNumber(rechargeInfo.mAmount)));
                }
            }
        }
    }

    /**
     * Hides the third row, then writes entry 1's name to the first row and entry 2's name to the
     * second; entry 0 and anything past 2 are not shown. An empty list returns before hiding,
     * leaving the third row as it was.
     */
    public void fillPayTypes(){
        if (Utils.isEmpty(payTypes) || payTypes.size() <= 0)
            return;
        RechargePayType payType;
        tvThird.setVisibility(View.GONE);
        for (int i = 0 ; i < payTypes.size() ; i ++){
            payType = payTypes.get(i);
            if (i == 1){
                tvFirst.setText(payType.name);
            }else if (i == 2){
               tvSecond.setText(payType.name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null)
            return;
        int id = v.getId();
        if (id == R.id.tv_1) {
            listener.onIndexSelected(1);
        } else if (id == R.id.tv_2) {
            listener.onIndexSelected(2);
        } else if (id == R.id.tv_3) {
            listener.onIndexSelected(3);
        }
    }

    public interface ClinkIndexListener {
        void onIndexSelected(int index);
    }

    /**
     * Rows whose index is missing from the new list keep their old text, since the fill only
     * writes rows for indices that exist.
     */
    public void setRechargeInfos(@NonNull List<RechargeInfo> rechargeInfos) {
        this.rechargeInfos.clear();
        this.rechargeInfos.addAll(rechargeInfos);
        fillRechargeInfos();
    }

    /**
     * Same refill rule as setRechargeInfos; the third row stays hidden once a non-empty list has
     * been shown.
     */
    public void setPayTypes(@NonNull List<RechargePayType> payTypes) {
        this.payTypes.clear();
        this.payTypes.addAll(payTypes);
        fillPayTypes();
    }
}
