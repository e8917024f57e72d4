/*
 * Models the payment-step response: an explanation item, two int flags, amount totals, per-charge
 * details and a log of payments made. Only getters exist, so a deserializer fills the fields.
 * Unlike the other result beans here it is not Serializable, so it cannot go into an Intent extra
 * as a Serializable.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

import java.util.List;

/**
 * 缴费（ZDY_008）环节：应缴/已缴金额、收费详情和缴费日志
 */
public class GetFinancePayResultBean {

    private ItemBean item;
    private int isHaveFC;
    private int paymentStatus;
    private List<FinancialContributionVoListBean> financialContributionVoList;
    private List<PaymentDetailsListBean> paymentDetailsList;
    private List<LogsListBean> logList;

    public ItemBean getItem() {
        return item;
    }

    public int getIsHaveFC() {
        return isHaveFC;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public List<FinancialContributionVoListBean> getFinancialContributionVoList() {
        return financialContributionVoList;
    }

    public List<PaymentDetailsListBean> getPaymentDetailsList() {
        return paymentDetailsList;
    }

    public List<LogsListBean> getLogList() {
        return logList;
    }

    public static class ItemBean {
        private String explain;

        public String getExplain() {
            return explain;
        }
    }

    /** key: "2" 已收金额, "4" 待缴金额 */
    public static class FinancialContributionVoListBean {
        private String key;
        private String name;
        /**
         * Totals are doubles, so a caller must format them for display; detail and log amounts
         * below stay as the server's strings.
         */
        private double money;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public double getMoney() {
            return money;
        }
    }

    /**
     * One line of the charge breakdown; the amount is a string, shown as received.
     */
    public static class PaymentDetailsListBean {
        private String name;
        private String money;

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }

    public static class LogsListBean {
        private String update_date;
        private String money;
        private String pay_type;

        public String getUpdate_date() {
            return update_date;
        }

        public String getMoney() {
            return money;
        }

        public String getPay_type() {
            return pay_type;
        }
    }
}
