/*
 * Thin static wrappers over the shared HttpClient: each method posts one named action (the first
 * argument of post) under its own tag (the second), adds its fields with params(...) and hands the
 * reply to the caller's HttpCallback. No state is kept here, and every call goes through
 * HttpClient.getInstance(), so cancel(tag) reaches the same client that started the request.
 * Callers read the payload from info, as EvaluateViewHolder does with info[0] when code is 0.
 */
package com.pelbelia.main.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

/**
 * The calls of the shop, order, comment and report screens; each request carries a tag that
 * cancel(tag) drops.
 */
public class MainHttpUtil {

    /**
     * Every pending request under that tag is affected; HttpClientTest shows a cancelled request
     * then gets neither onSuccess nor onFinish, while requests under other tags still complete.
     */
    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * The next days and the shop's rooms.
     */
    public static void getWeekAndHouse(String merchId, HttpCallback callback) {
        // Only the shop id is sent; HttpClientTest expects info[0] of the reply to hold a house
        // array.
        HttpClient.getInstance().post("Merch.GetWeekAndHouse", "merch_subscribe")
                .params("merch_id", merchId)
                .execute(callback);
    }

    /**
     * The packages of one room.
     */
    public static void getSameList(String merchId, String houseId, HttpCallback callback) {
        // merch_same_list is the tag HttpClientTest cancels; house_id narrows the packages to one
        // room of the shop.
        HttpClient.getInstance().post("Merch.GetSameList", "merch_same_list")
                .params("merch_id", merchId)
                .params("house_id", houseId)
                .execute(callback);
    }

    public static void getMerchDetail(String merchId, HttpCallback callback) {
        // Launcher parses info[0] of this reply as a ShopItemBean before opening the shop screen.
        HttpClient.getInstance().post("Merch.GetMerchDetail", "merch_detail")
                .params("merch_id", merchId)
                .execute(callback);
    }

    /**
     * toStoreTime is in unix seconds; singTime is the singing period as text.
     */
    public static void orderSubmit(String price, String phone, String remark, String merchId, String houseId, String sameId,
                                   String houseSameAccessId, long toStoreTime, String singTime, HttpCallback callback) {
        // Ids and price travel as strings and only to_store_time is a number, so a caller holding
        // milliseconds must divide by 1000 before passing it in.
        HttpClient.getInstance().post("Merch.OrderSubmit", "merch_ordersubmit")
                .params("price", price)
                .params("user_tel", phone)
                .params("remark", remark)
                .params("merch_id", merchId)
                .params("house_id", houseId)
                .params("same_id", sameId)
                .params("house_same_access_id", houseSameAccessId)
                .params("to_store_time", toStoreTime)
                .params("sing_time", singTime)
                .execute(callback);
    }

    public static void getOrderInfo(String merchId, String orderNum, HttpCallback callback) {
        // Needs both the shop id and the order number, unlike cancelOrder and cancelRefund, which
        // send the order number alone.
        HttpClient.getInstance().post("Merch.GetOrderInfo", "merch_order_info")
                .params("merch_id", merchId)
                .params("order_number", orderNum)
                .execute(callback);
    }

    /**
     * The signed-in user's orders, newest first; p counts from 1.
     */
    public static void getOrderList(int p, HttpCallback callback) {
        // Only the page number is sent, so the caller advances p itself for each further page.
        HttpClient.getInstance().post("Merch.GetOrderList", "merch_order_list")
                .params("p", p)
                .execute(callback);
    }

    /**
     * Cancels an unpaid order, or asks the refund of a paid one.
     */
    public static void cancelOrder(String orderNum, HttpCallback callback) {
        // Sends the same single field as cancelRefund; which outcome happens is decided on the
        // server side from the order's state.
        HttpClient.getInstance().post("Merch.CancelOrder", "merch_cancelOrder")
                .params("order_number", orderNum)
                .execute(callback);
    }

    public static void cancelRefund(String orderNum, HttpCallback callback) {
        // HttpClientTest sends an unknown order number here and expects a non-zero code with a
        // non-empty msg, so refusals arrive through onSuccess rather than as a failure.
        HttpClient.getInstance().post("Merch.CancelRefund", "merch_cancelRefund")
                .params("order_number", orderNum)
                .execute(callback);
    }

    public static void getAliPay(String merchId, String orderNum, HttpCallback callback) {
        // Both pay requests take the same two fields but have separate tags (merch_alipay,
        // merch_wxpay), so cancelling one leaves the other running.
        HttpClient.getInstance().post("Merch.GetAliPay", "merch_alipay")
                .params("merch_id", merchId)
                .params("order_number", orderNum)
                .execute(callback);
    }

    public static void getWxPay(String merchId, String orderNum, HttpCallback callback) {
        HttpClient.getInstance().post("Merch.GetWxPay", "merch_wxpay")
                .params("merch_id", merchId)
                .params("order_number", orderNum)
                .execute(callback);
    }

    /**
     * imgs is the comma-joined names of the uploaded pictures; the stars are environment, sound,
     * service, cost and overall, in that order.
     */
    public static void setEvaluate(String merchId, String orderNum, String content, String imgs,
                                   double star1, double star2, double star3, double star4, double star5, HttpCallback callback) {
        // The five stars map to env_comment, sound_comment, service_comment, cost_comment and
        // whole_comment purely by argument position, so swapping two arguments at a call site
        // swaps two ratings without any error.
        HttpClient.getInstance().post("Merch.SetEvaluate", "merch_evaluate")
                .params("merch_id", merchId)
                .params("order_number", orderNum)
                .params("content", content)
                .params("imgs", imgs)
                .params("env_comment", star1)
                .params("sound_comment", star2)
                .params("service_comment", star3)
                .params("cost_comment", star4)
                .params("whole_comment", star5)
                .execute(callback);
    }

    /**
     * The shop's comments of one category (0: all), with the counts of each category.
     */
    public static void getCommentList(String merchId, int commentCate, int p, HttpCallback callback) {
        // EvaluateViewHolder asks for page 1 only and parses info[0] as an EvaluateBean; a
        // comment_cate of 0 there means no category filter.
        HttpClient.getInstance().post("Merch.GetCommentList", "merch_comment_list")
                .params("merch_id", merchId)
                .params("comment_cate", commentCate)
                .params("p", p)
                .execute(callback);
    }

    public static void getReportList(HttpCallback callback) {
        // The only request here that sends no fields beyond the action itself.
        HttpClient.getInstance().post("Merch.GetReportList", "merch_report_list")
                .execute(callback);
    }

    public static void setReport(String merchId, String reportId, String content, HttpCallback callback) {
        HttpClient.getInstance().post("Merch.SetReport", "merch_report")
                .params("merch_id", merchId)
                .params("report_id", reportId)
                .params("content", content)
                .execute(callback);
    }
}
