/*
 * One trade record. With no annotations, fastjson maps the keys action, content, totalcoin and
 * addtime by property name.
 */
package com.pelbelia.common.bean;

/**
 * 交易记录（User.getTradeRecord 的 list 元素）
 */
public class TradeRecordBean {

    private String action;//如 购买头像框
    private String content;//商品名称
    /**
     * Kept as a string, so any arithmetic must parse it first.
     */
    private String totalcoin;//花费的钻石
    private String addtime;//时间

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTotalcoin() {
        return totalcoin;
    }

    public void setTotalcoin(String totalcoin) {
        this.totalcoin = totalcoin;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
