/*
 * Maps one shop record from a JSON payload onto a Serializable bean. Fastjson's @JSONField names
 * tie each snake_case key to a camelCase field, and plain getters and setters expose every value.
 * Most values, including coordinates, counts, distances and times, stay as strings exactly as
 * received. Three flags are primitive booleans, and tag and comment entries arrive as lists of
 * LabelBean. The nested static classes hold extra selection data that the outer bean carries by
 * reference in sameBean, houseBean and weekBean, plus ReportBean, which no outer field refers to.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable covers the whole object graph, so SameBean, HouseBean and WeekBean implement it as
 * well: a non-serializable object in a non-transient field makes Java serialization throw
 * NotSerializableException.
 */
public class ShopItemBean implements Serializable {

    /**
     * Every annotated field starts null, or false for a boolean, and stays that way when its key
     * is missing from the JSON, so readers must allow for absent values.
     */
    @JSONField(name = "id")
    private String id;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "nickname")
    private String nickname;
    /**
     * lat and lon are kept as the strings sent, so any numeric use needs parsing and a null check,
     * and nothing here validates their format or range.
     */
    @JSONField(name = "lat")
    private String lat;
    @JSONField(name = "lon")
    private String lon;
    @JSONField(name = "logo")
    private String logo;
    @JSONField(name = "add_time")
    private String addTime;
    @JSONField(name = "update_time")
    private String updateTime;
    /**
     * deleteTime is typed Object, so fastjson stores whatever the key holds (null, a string, a
     * number) without conversion, and callers must check the runtime type before using it.
     */
    @JSONField(name = "delete_time")
    private Object deleteTime;
    @JSONField(name = "cate_id")
    private String cateId;
    @JSONField(name = "cate_name")
    private String cateName;
    @JSONField(name = "item")
    private String item;
    @JSONField(name = "star")
    private String star;
    @JSONField(name = "area")
    private String area;
    @JSONField(name = "city")
    private String city;
    @JSONField(name = "province")
    private String province;
    @JSONField(name = "address")
    private String address;
    @JSONField(name = "tel")
    private String tel;
    /**
     * open_start_date, open_end_date and the ready-made open_date_text arrive as independent
     * strings, and no accessor keeps the text in step with the two dates.
     */
    @JSONField(name = "open_start_date")
    private String openStartDate;
    @JSONField(name = "open_end_date")
    private String openEndDate;
    @JSONField(name = "open_date_text")
    private String openDateText;
    /**
     * start_time and end_time are plain text with no parsing here, so comparing them as strings
     * only orders correctly if every value uses the same fixed-width format.
     */
    @JSONField(name = "start_time")
    private String startTime;
    @JSONField(name = "end_time")
    private String endTime;
    /**
     * isTj, like isOpen and isClose, is a string rather than a boolean, so any test against it
     * compares text, and a missing key gives null rather than false.
     */
    @JSONField(name = "is_tj")
    private String isTj;
    /**
     * tag_json and comment_json are parsed straight into lists of LabelBean, and a missing key
     * leaves the list null rather than empty, so iterate only after a null check.
     */
    @JSONField(name = "tag_json")
    private List<LabelBean> tagJson;
    @JSONField(name = "comment_json")
    private List<LabelBean> commentJson;
    @JSONField(name = "refund_time")
    private String refundTime;
    @JSONField(name = "refund_text")
    private String refundText;
    @JSONField(name = "is_open")
    private String isOpen;
    @JSONField(name = "is_close")
    private String isClose;
    /**
     * order_count, nice_comment_count and repay_count are strings, so sorting them as text gives
     * lexical order, where "9" comes after "10"; parse them first for numeric work.
     */
    @JSONField(name = "order_count")
    private String orderCount;
    @JSONField(name = "nice_comment_count")
    private String niceCommentCount;
    /**
     * distance_km and distance are two separate keys, and nothing here derives one from the other
     * or keeps them consistent.
     */
    @JSONField(name = "distance_km")
    private String distanceKm;
    @JSONField(name = "repay_count")
    private String repayCount;
    @JSONField(name = "distance")
    private String distance;
    @JSONField(name = "order_number")
    private String orderNumber;
    /**
     * nice_comment_bill, pop_bill and repay_bill are primitive booleans, so a missing key leaves
     * them false rather than null, and their getters use the is prefix.
     */
    @JSONField(name = "nice_comment_bill")
    private boolean niceCommentBill;
    @JSONField(name = "open_text")
    private String openText;
    @JSONField(name = "pop_bill")
    private boolean popBill;
    @JSONField(name = "repay_bill")
    private boolean repayBill;
    /**
     * The field and its accessors keep the underscore spelling door_img, and the annotation pins
     * the JSON key to that same text.
     */
    @JSONField(name = "door_img")
    private List<String> door_img;

    private SameBean sameBean;

    private HouseBean houseBean;
    private WeekBean weekBean;

    /**
     * Returns the stored list itself rather than a copy, as getCommentJson and getDoor_img do too,
     * so a caller that edits it changes this bean's data.
     */
    public List<LabelBean> getTagJson() {
        return tagJson;
    }

    public void setTagJson(List<LabelBean> tagJson) {
        this.tagJson = tagJson;
    }

    public WeekBean getWeekBean() {
        return weekBean;
    }

    public void setWeekBean(WeekBean weekBean) {
        this.weekBean = weekBean;
    }

    public HouseBean getHouseBean() {
        return houseBean;
    }

    public void setHouseBean(HouseBean houseBean) {
        this.houseBean = houseBean;
    }

    public SameBean getSameBean() {
        return sameBean;
    }

    public void setSameBean(SameBean sameBean) {
        this.sameBean = sameBean;
    }

    public List<String> getDoor_img() {
        return door_img;
    }

    public void setDoor_img(List<String> door_img) {
        this.door_img = door_img;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getOpenText() {
        return openText;
    }

    public void setOpenText(String openText) {
        this.openText = openText;
    }

    public boolean isPopBill() {
        return popBill;
    }

    public void setPopBill(boolean popBill) {
        this.popBill = popBill;
    }

    public boolean isRepayBill() {
        return repayBill;
    }

    public void setRepayBill(boolean repayBill) {
        this.repayBill = repayBill;
    }

    public boolean isNiceCommentBill() {
        return niceCommentBill;
    }

    public void setNiceCommentBill(boolean niceCommentBill) {
        this.niceCommentBill = niceCommentBill;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setNiceCommentCount(String niceCommentCount) {
        this.niceCommentCount = niceCommentCount;
    }

    public String getNiceCommentCount() {
        return niceCommentCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setRepayCount(String repayCount) {
        this.repayCount = repayCount;
    }

    public String getRepayCount() {
        return repayCount;
    }

    public void setCommentJson(List<LabelBean> commentJson) {
        this.commentJson = commentJson;
    }

    public List<LabelBean> getCommentJson() {
        return commentJson;
    }

    public void setOpenDateText(String openDateText) {
        this.openDateText = openDateText;
    }

    public String getOpenDateText() {
        return openDateText;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setRefundText(String refundText) {
        this.refundText = refundText;
    }

    public String getRefundText() {
        return refundText;
    }

    public void setDeleteTime(Object deleteTime) {
        this.deleteTime = deleteTime;
    }

    public Object getDeleteTime() {
        return deleteTime;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setOpenStartDate(String openStartDate) {
        this.openStartDate = openStartDate;
    }

    public String getOpenStartDate() {
        return openStartDate;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setOpenEndDate(String openEndDate) {
        this.openEndDate = openEndDate;
    }

    public String getOpenEndDate() {
        return openEndDate;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    // The shop name is used as the displayed nickname.
    public String getNickname() {
        // Reads name, not nickname: after setNickname("a") and setName("b") this returns "b", and
        // with name unset it returns null whatever nickname holds.
        return name;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStar() {
        return star;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setIsTj(String isTj) {
        this.isTj = isTj;
    }

    public String getIsTj() {
        return isTj;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateId() {
        return cateId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getCateName() {
        return cateName;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public String getIsClose() {
        return isClose;
    }

    public static class SameBean  implements Serializable{

        private String house_same_access_id;
        /**
         * sameSelectTime and sameSelectTimeSing are camelCase, unlike their snake_case siblings,
         * so the keys derived from their accessors are camelCase too.
         */
        private String sameSelectTime;
        private String sameSelectTimeSing;

        private String same_id;
        /**
         * same_info nests a SameInfoBean, so a JSON object under that key becomes this child; if
         * the key is absent the child stays null and getSame_info returns null.
         */
        private SameInfoBean same_info;

        public String getHouse_same_access_id() {
            return house_same_access_id;
        }

        public void setHouse_same_access_id(String house_same_access_id) {
            this.house_same_access_id = house_same_access_id;
        }

        public String getSameSelectTime() {
            return sameSelectTime;
        }

        public void setSameSelectTime(String sameSelectTime) {
            this.sameSelectTime = sameSelectTime;
        }

        public String getSame_id() {
            return same_id;
        }

        public void setSame_id(String same_id) {
            this.same_id = same_id;
        }

        public SameBean.SameInfoBean getSame_info() {
            return same_info;
        }

        public void setSame_info(SameBean.SameInfoBean same_info) {
            this.same_info = same_info;
        }

        public String getSameSelectTimeSing() {
            return sameSelectTimeSing;
        }

        public void setSameSelectTimeSing(String sameSelectTimeSing) {
            this.sameSelectTimeSing = sameSelectTimeSing;
        }

        /**
         * Detail record whose id, name, time range, price and select_time are all strings, plus
         * same_json entries, so price needs parsing before any arithmetic.
         */
        public static class SameInfoBean implements Serializable {
            private String id;
            private String name;
            private String start_time;
            private String end_time;

            /**
             * same_json holds SameLabelBean entries, and a missing key leaves it null, not an
             * empty list.
             */
            private List<SameLabelBean> same_json;
            private String price;
            private String select_time;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public List<SameLabelBean> getSame_json() {
                return same_json;
            }

            public void setSame_json(List<SameLabelBean> same_json) {
                this.same_json = same_json;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getSelect_time() {
                return select_time;
            }

            public void setSelect_time(String select_time) {
                this.select_time = select_time;
            }
        }

        /**
         * A label and value string pair that also carries its own same_id; nothing in this class
         * checks that id against the id of the enclosing record.
         */
        public static class SameLabelBean implements Serializable{
            private String label;
            private String same_id;
            private String value;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getSame_id() {
                return same_id;
            }

            public void setSame_id(String same_id) {
                this.same_id = same_id;
            }
        }


    }

    /**
     * Holds id, name and a people count as strings, plus a checked flag that starts false on every
     * new instance and changes only through setChecked.
     */
    public static class HouseBean implements Serializable{

        private String id;
        private String name;
        private String people;
        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPeople() {
            return people;
        }

        public void setPeople(String people) {
            this.people = people;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Holds item, week and date strings with a checked flag that starts false; its item is a
     * separate value from the outer bean's item field.
     */
    public static class WeekBean implements Serializable{
        private String item;

        private String week;
        private String date;
        private boolean checked;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Holds name and id strings with a checked flag defaulting to false. No ShopItemBean field is
     * of this type, so filling the outer bean from JSON never creates one.
     */
    public static class ReportBean implements Serializable{

        private String name;
        private String id;
        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

}
