/*
 * Shows a newcomer's tuition payment status. initData requests the enrolment record through
 * DataLoader using the intent's "id" and "code". taskFinished parses the reply with Gson into
 * GetFinancePayResultBean and passes it to setView. setView chooses one of three layouts from
 * isHaveFC and paymentStatus, and in two of them calls initLinearLayout to rebuild the
 * charge-amount, charge-detail and log sections from scratch. A Handler registered with
 * EventManager reloads the whole screen on message 57 and is unregistered in onDestroy.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.priledor.CustomWebView;
import com.model.DataLoader;
import com.model.EventManager;
import com.model.TaskType;
import com.zc.hsxy.BaseActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.phaset.enrollment.Bean.GetFinancePayResultBean;
import com.zc.hsxy.phaset.enrollment.itemview.ItemCostDetail;
import com.zc.hsxy.phaset.enrollment.itemview.ItemFinancePay;
import com.zc.hsxy.phaset.enrollment.itemview.ItemLogList;

import java.text.DecimalFormat;
import java.util.List;

public class NewcomersFinancePayActivity extends BaseActivity {

    /**
     * The activity itself, used to inflate the dynamic rows, load the explanation HTML and start
     * ConfirmPayTuitionActivity from the click listener.
     */
    private Context mContext;

    /**
     * Content container, made visible once an ApiGetEnrol reply has been parsed.
     */
    private RelativeLayout mRlView;
    /**
     * Its selected state is set to true in the paid branch and to false in the unpaid branch, but
     * only when the contribution list is non-empty.
     */
    private LinearLayout mLlFinancePay; // 交费
    private TextView mTvNotRecordOrCharged; // 缴费状态提示
    private TextView mTvAmount; // 应缴金额
    private LinearLayout mLlAmountToPaid; // 待缴金额
    private LinearLayout mLlChargeAmount; // 收费金额
    private LinearLayout mLlChargeAmountDetail; // 收费详情
    private LinearLayout mLlLogList; // 日志表
    private LinearLayout mLlExplain; // 说明
    private CustomWebView mCustomWebView; // 说明详情
    private Button mBtnApply; // 马上申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the first request is sent, so setView finds every field
        // assigned when the reply reaches taskFinished.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcomers_enrollment_finance_pay);
        mContext = this;
        initView();
        initData();
        event();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same handler instance that event() registered, so EventManager stops
        // delivering messages to this destroyed activity.
        EventManager.getInstance().removeHandlerListenner(mHandler);
    }

    private void event() {
        // The new handler is stored in mHandler at registration time; onDestroy relies on that
        // reference to remove it.
        EventManager.getInstance().setHandlerListenner(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message code 57 repeats the full load: it resets the title, shows the dialog
                    // and sends a new ApiGetEnrol request.
                    case 57:
                        initData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {
        mRlView = (RelativeLayout) findViewById(R.id.rl_view);
        mLlFinancePay = (LinearLayout) findViewById(R.id.ll_finance_pay);
        mTvNotRecordOrCharged = (TextView) findViewById(R.id.tv_not_record_or_charged);
        mTvAmount = (TextView) findViewById(R.id.tv_amount);
        mLlAmountToPaid = (LinearLayout) findViewById(R.id.ll_amount_to_be_paid);
        mLlChargeAmount = (LinearLayout) findViewById(R.id.ll_charge_amount);
        mLlChargeAmountDetail = (LinearLayout) findViewById(R.id.ll_charge_amount_detail);
        mLlLogList = (LinearLayout) findViewById(R.id.ll_log_list);
        mLlExplain = (LinearLayout) findViewById(R.id.ll_explain);
        mCustomWebView = (CustomWebView) findViewById(R.id.webView);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
        // The listener opens ConfirmPayTuitionActivity in every state; setView only changes the
        // button's visibility, selection, colour and text.
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在线交费
                ConfirmPayTuitionActivity.StartAct(mContext);
            }
        });
    }

    private void initData() {
        // The title comes from the launching intent, so it is set again on every reload.
        setTitleText(getIntent().getStringExtra("title"));
        // The dialog stays open until taskFinished calls removeDialogCustom, which happens for
        // every reply, including null and Error replies.
        showDialogCustom(1001);
        DataLoader.getInstance().startTaskForResult(
            TaskType.TaskOrMethod_ApiGetEnrol, DataLoader.getInstance().getEnrolGetEnrolParams(
                getIntent().getStringExtra("id"), getIntent().getStringExtra("code")), this);
    }

    // 动态添加
    private void initLinearLayout(GetFinancePayResultBean getFinancePayResultBean) {
        {// 收费金额辑
            // Each section clears its old children first, so a reload through message 57 replaces
            // the rows instead of appending a second copy.
            mLlChargeAmount.removeAllViews();
            List<GetFinancePayResultBean.FinancialContributionVoListBean> list = getFinancePayResultBean.getFinancialContributionVoList();
            if (list == null || list.isEmpty()) {
                mLlChargeAmount.setVisibility(View.GONE);
            } else {
                // 去除待缴费用
                GetFinancePayResultBean.FinancialContributionVoListBean removeBean = null;
                for (int i = 0; i < list.size(); i++) {
                    // The loop scans the whole list, so if several entries have key "4", only the
                    // last one is removed. If none matches, removeBean stays null and remove(null)
                    // leaves the list unchanged.
                    if (list.get(i).getKey().equals("4")) {
                        removeBean = list.get(i);
                    }
                }
                list.remove(removeBean);

                // The count is taken after the removal. For example, keys 1, 2 and 4 leave 2 rows.
                int count = list.size();
                ItemFinancePay[] itemFinancePays = new ItemFinancePay[count];
                for (int i = 0; i < count; i++) {
                    // The money value is concatenated raw and is not passed through formatDouble,
                    // so it shows exactly as the bean's getter returns it, followed by "元".
                    itemFinancePays[i] = new ItemFinancePay(mContext, "" + list.get(i).getName() + "：",
                        list.get(i).getMoney() + "元");
                    mLlChargeAmount.addView(itemFinancePays[i]);
                    // A divider goes only between rows, never after the last one: 3 rows produce
                    // row, line, row, line, row.
                    if (i != count - 1) {
                        mLlChargeAmount.addView(View.inflate(mContext, R.layout.line, null));
                    }
                }
                mLlChargeAmount.setVisibility(View.VISIBLE);
            }
        }

        {// 收费详情栏
            mLlChargeAmountDetail.removeAllViews();
            List<GetFinancePayResultBean.PaymentDetailsListBean> list = getFinancePayResultBean.getPaymentDetailsList();
            if (list == null || list.isEmpty()) {
                mLlChargeAmountDetail.setVisibility(View.GONE);
            } else {
                // A header row from item_charge_detail and a divider come before the items, so
                // even a single detail shows under a header.
                mLlChargeAmountDetail.addView(View.inflate(mContext, R.layout.item_charge_detail, null));
                mLlChargeAmountDetail.addView(View.inflate(mContext, R.layout.line, null));
                int count = list.size();
                ItemCostDetail[] itemCostDetails = new ItemCostDetail[count];
                for (int i = 0; i < count; i++) {
                    itemCostDetails[i] = new ItemCostDetail(mContext, list.get(i).getName() + "：",
                        list.get(i).getMoney() + "元");
                    mLlChargeAmountDetail.addView(itemCostDetails[i]);
                    if (i != count - 1) {
                        mLlChargeAmountDetail.addView(View.inflate(mContext, R.layout.line, null));
                    }
                }
                mLlChargeAmountDetail.setVisibility(View.VISIBLE);
            }
        }

        {// 日志表
            mLlLogList.removeAllViews();
            List<GetFinancePayResultBean.LogsListBean> list = getFinancePayResultBean.getLogList();
            if (list == null || list.isEmpty()) {
                mLlLogList.setVisibility(View.GONE);
            } else {
                mLlLogList.addView(View.inflate(mContext, R.layout.item_log_list, null));
                mLlLogList.addView(View.inflate(mContext, R.layout.line, null));
                int count = list.size();
                // Unlike the other two sections, log rows have no dividers between them. Each row
                // pairs the update date with "money元 (pay_type)".
                for (int i = 0; i < count; i++) {
                    ItemLogList itemLogList = new ItemLogList(mContext, list.get(i).getUpdate_date(),
                        list.get(i).getMoney() + "元 (" + list.get(i).getPay_type() + ")");
                    mLlLogList.addView(itemLogList);
                }
                mLlLogList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void taskFinished(TaskType type, Object data, boolean flag) {
        super.taskFinished(type, data, flag);
        // The dialog is closed before the null and Error checks, so it never stays open. A null
        // reply returns silently and leaves mRlView in its current state.
        removeDialogCustom();
        if (data == null)
            return;
        if (data instanceof Error) {
            Toast.makeText(this, ((Error) data).getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (type) {
            case TaskOrMethod_ApiGetEnrol:
                mRlView.setVisibility(View.VISIBLE);
                // The reply object is converted to its string form and parsed as JSON. The Gson
                // instance is created for this one call.
                GetFinancePayResultBean getFinancePayResultBean = new Gson().fromJson(String.valueOf(data), GetFinancePayResultBean.class);
                //说明栏目
                setView(getFinancePayResultBean);
                break;
            default:
                break;
        }
    }

    /**
     * The explanation section is shown only for non-empty HTML; TextUtils.isEmpty treats null and
     * "" alike.
     */
    private void setView(GetFinancePayResultBean getFinancePayResultBean) {
        //说明栏目
        //1.有详情显示详情
        if (!TextUtils.isEmpty(getFinancePayResultBean.getItem().getExplain())) {
            mLlExplain.setVisibility(View.VISIBLE);
            //显示网页数据
            mCustomWebView.loadUrlHtml(mContext, getFinancePayResultBean.getItem().getExplain());
        } else {
            //2.无详情说明影藏详情
            mLlExplain.setVisibility(View.GONE);
        }
        //状态问题

        //学费没有记录或没有收费
        if (getFinancePayResultBean.getIsHaveFC() == 0) {
            // With isHaveFC equal to 0, only the status hint stays visible. initLinearLayout is
            // not called, so the sections keep any earlier child views, but they are hidden.
            mTvNotRecordOrCharged.setVisibility(View.VISIBLE);
            mLlAmountToPaid.setVisibility(View.GONE);
            mBtnApply.setVisibility(View.GONE);
            mLlChargeAmount.setVisibility(View.GONE);
            mLlChargeAmountDetail.setVisibility(View.GONE);
            mLlLogList.setVisibility(View.GONE);
        } else {// 学费状态
            mBtnApply.setVisibility(View.VISIBLE);
            // 1已缴费 0未缴费
            if (getFinancePayResultBean.getPaymentStatus() == 1) {
                // Paid branch: the button stays visible but is drawn selected, in grey, with the
                // finished text.
                mBtnApply.setSelected(true);
                mBtnApply.setTextColor(getResources().getColor(R.color.gray_btn_txt_909090));
                mBtnApply.setText(R.string.pay_finished);
                //收费金额信息
                List<GetFinancePayResultBean.FinancialContributionVoListBean> financialContributionVoList =
                    getFinancePayResultBean.getFinancialContributionVoList();
                if (financialContributionVoList != null && financialContributionVoList.size() > 0) {
                    mLlFinancePay.setSelected(true);
                    mLlAmountToPaid.setVisibility(View.GONE);
                    for (GetFinancePayResultBean.FinancialContributionVoListBean financialContributionVoList2 :
                        financialContributionVoList) {
                        // Each entry with key "2" writes the hint using formatDouble, so with
                        // several matches the last one wins. With no match, the hint keeps its
                        // current text and visibility.
                        if (financialContributionVoList2.getKey().equals("2")) {
                            mTvNotRecordOrCharged.setVisibility(View.VISIBLE);
                            mTvNotRecordOrCharged.setText(
                                String.format(getResources().getString(R.string.received_your_charge),
                                    formatDouble(financialContributionVoList2.getMoney())));
                        }
                    }
                }
                // Called even when the contribution list is empty; initLinearLayout then hides the
                // charge-amount section itself.
                initLinearLayout(getFinancePayResultBean);
            } else {
                // 未缴费或部分缴费
                {
                    // Unpaid or partly paid branch: the pending-amount block is shown and the
                    // status hint is hidden.
                    mBtnApply.setSelected(false);
                    mBtnApply.setTextColor(getResources().getColor(R.color.white));
                    mBtnApply.setText(R.string.immediate_payment);
                    {// 待缴金额
                        mLlAmountToPaid.setVisibility(View.VISIBLE);
                        mTvNotRecordOrCharged.setVisibility(View.GONE);
                        List<GetFinancePayResultBean.FinancialContributionVoListBean> financialContributionVoList =
                            getFinancePayResultBean.getFinancialContributionVoList();
                        if (financialContributionVoList != null && financialContributionVoList.size() > 0) {
                            mLlFinancePay.setSelected(false);
                            for (GetFinancePayResultBean.FinancialContributionVoListBean financialContributionVoList2 :
                                financialContributionVoList) {
                                // The key "4" amount is read here, before initLinearLayout, which
                                // removes the key "4" entry from the list it gets from the bean.
                                // If no entry matches, mTvAmount keeps its previous text.
                                if (financialContributionVoList2.getKey().equals("4")) {
                                    mTvAmount.setText(formatTosepara(financialContributionVoList2.getMoney()));
                                }
                            }
                        }
                    }
                    initLinearLayout(getFinancePayResultBean);
                }
            }
        }
    }

    /**
     * 格式化两位小数
     *
     * @param money int
     * @return formatDouble
     */
    public static String formatDouble(int money) {
        // "#.00" always gives two decimals, with no grouping and no forced leading zero: 5 becomes
        // "5.00" and 0 becomes ".00". DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(money);
    }

    /**
     * 格式化两位小数
     *
     * @param money double
     * @return formatDouble
     */
    public static String formatDouble(double money) {
        // Same pattern for doubles: 12.5 becomes "12.50" and 0.25 becomes ".25".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(money);
    }

    /**
     * 格式化两位小数三个一逗号
     *
     * @param money int
     * @return 格式化后的金额
     */
    public static String formatTosepara(int money) {
        // Groups by thousands with two decimals: 1234567 becomes "1,234,567.00", while 0 becomes
        // ".00".
        DecimalFormat df = new DecimalFormat("#,###.00");
        return df.format(money);
    }

    /**
     * 格式化两位小数三个一逗号
     *
     * @param money double
     * @return 格式化后的金额
     */
    public static String formatTosepara(double money) {
        DecimalFormat df;
        // Values above 1 use the grouped pattern, so 2500.5 becomes "2,500.50". Values of 1 or
        // less, including 0 and negatives, use "0.00", which keeps a leading zero: 0.5 becomes
        // "0.50" and -2000 becomes "-2000.00" with no grouping.
        if (money > 1)
            df = new DecimalFormat("#,###.00");
        else
            df = new DecimalFormat("0.00");
        return df.format(money);
    }
}
