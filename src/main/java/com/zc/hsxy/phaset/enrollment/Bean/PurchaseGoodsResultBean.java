/*
 * Holds the goods-purchase step: a result string, an item with the step's int completion status
 * and explanation, and the already recorded clothes size, shoe size and remarks. Only getters
 * exist, and every class is Serializable so the tree serializes as one.
 */
package com.zc.hsxy.phaset.enrollment.Bean;

import java.io.Serializable;

/**
 * 购买物品（ZDY_016）：环节说明与已登记的尺码
 */
public class PurchaseGoodsResultBean implements Serializable {

    private String result;
    private ItemBean item;
    private PurchaseGoodsBean purchaseGoods;

    public String getResult() {
        return result;
    }

    public ItemBean getItem() {
        return item;
    }

    public PurchaseGoodsBean getPurchaseGoods() {
        return purchaseGoods;
    }

    public static class ItemBean implements Serializable {
        private int completeStatus;
        private String explain;

        public int getCompleteStatus() {
            return completeStatus;
        }

        public String getExplain() {
            return explain;
        }
    }

    /**
     * Sizes are plain strings as registered; nothing here validates or parses them.
     */
    public static class PurchaseGoodsBean implements Serializable {
        private String clothesSize;
        private String shoesSize;
        private String remarks;

        public String getClothesSize() {
            return clothesSize;
        }

        public String getShoesSize() {
            return shoesSize;
        }

        public String getRemarks() {
            return remarks;
        }
    }
}
