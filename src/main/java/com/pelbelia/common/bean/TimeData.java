/*
 * Holds one time string and a flag saying it belongs to the following day, both fixed by the
 * constructor, plus a checked flag that starts false.
 */
package com.pelbelia.common.bean;

public class TimeData {
    private String time;
    private boolean isNextDay;
    private boolean checked;

    public TimeData(String time, boolean isNextDay) {
        this.time = time;
        this.isNextDay = isNextDay;
    }
    public String getTime() {
        return time;
    }

    public boolean isNextDay() {
        return isNextDay;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
