/*
 * Lets the user report a merchant. main loads the report reasons and adds one RadioButton per
 * reason to the group, tagging each button with the reason id. submit sends the merchant id, the
 * checked reason id and the trimmed text, and closes the screen on success.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.ShopItemBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;

public class ReportActivity extends AbsActivity {

    private String mMerchId;
    private RadioGroup mReasonGroup;
    private EditText mContent;

    /**
     * merchId is read back in main and sent with the report.
     */
    public static void forward(Context context, String merchId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("merchId", merchId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    protected void main() {
        setTitle("举报");
        mMerchId = getIntent().getStringExtra("merchId");
        mReasonGroup = findViewById(R.id.rg_reason);
        mContent = findViewById(R.id.et_content);
        // Submit can be tapped before the reasons load, and with no button checked it only shows a
        // prompt.
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        MainHttpUtil.getReportList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                //单选：RadioGroup 选中一项即取消其它
                for (ShopItemBean.ReportBean bean : JSON.parseArray(Arrays.toString(info), ShopItemBean.ReportBean.class)) {
                    // The buttons get no explicit id; RadioGroup gives generated ids to
                    // RadioButton children added without one, so getCheckedRadioButtonId works.
                    RadioButton rb = new RadioButton(mContext);
                    rb.setText(bean.getName());
                    // The tag is read back in submit and cast to String, so the reason id must be
                    // a String.
                    rb.setTag(bean.getId());
                    mReasonGroup.addView(rb);
                }
            }
        });
    }

    private void submit() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1) gives
        // null.
        RadioButton checked = mReasonGroup.findViewById(mReasonGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastUtil.show("请选择举报原因");
            return;
        }
        // The content may be empty after trimming, since only a reason is required here.
        MainHttpUtil.setReport(mMerchId, (String) checked.getTag(), mContent.getText().toString().trim(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The server message is shown in both cases, and only code 0 closes the screen.
                ToastUtil.show(msg);
                if (code == 0) {
                    finish();
                }
            }
        });
    }
}
