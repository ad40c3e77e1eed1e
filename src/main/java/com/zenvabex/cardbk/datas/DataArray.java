/*
 * Holds one record shared by the bookkeeping, quick-entry and wish lists. Gson reads and writes it
 * under the listed JSON keys, and Java serialization carries it as an Intent extra.
 */
package com.zenvabex.cardbk.datas;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 数据的打包类
 */
public class DataArray implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("day")
    public int day;

    @SerializedName("date")
    public Date date;

    @SerializedName("year")
    public int year;

    @SerializedName("month")
    public int month;

    @SerializedName("amount")
    public double amount;

    @SerializedName("remark")
    public String remark;

    @SerializedName("type")
    public Type type;

    @SerializedName("isStar")
    public boolean isStar;

    @SerializedName("isGot")
    public boolean isGot;

    /**
     * Direction values (SPENT, INCOME) and payment channels (ALIPAY, WECHAT, Card) share one
     * field; each adapter checks only its own subset.
     */
    public enum Type {SPENT, INCOME, ALIPAY, WECHAT, Card}
}
