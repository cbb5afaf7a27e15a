/*
 * Shows a list of guardian entries and a reminder switch whose state lives on the server. main
 * connects the list to its adapter and the switch listener, then loadData sends two independent
 * requests: one sets the switch from the stored status, the other refills the shared list and
 * refreshes the adapter. Toggling the switch by hand sends the new status through setRemind, which
 * puts the switch back if the server rejects it.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.GuardianAdapter;
import com.pelbelia.main.bean.GuardianBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 真爱守护页面
 */
public class GuardianActivity extends AbsActivity {

    private SwitchCompat mSwitchRemind;
    private RecyclerView mRecyclerView;
    private GuardianAdapter mAdapter;
    /**
     * This same instance is given to the adapter, and loadData clears and refills it in place
     * rather than replacing it.
     */
    private List<GuardianBean> mList;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, GuardianActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guardian;
    }

    @Override
    protected void main() {
        setTitle("真爱守护");
        mSwitchRemind = (SwitchCompat) findViewById(R.id.switch_remind);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mList = new ArrayList<>();
        mAdapter = new GuardianAdapter(mContext, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mAdapter);

        mSwitchRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only while the user is touching the switch. The setChecked
                // calls in loadData and setRemind therefore change the switch without sending
                // another request.
                if (buttonView.isPressed()) {
                    setRemind(isChecked ? 1 : 0);
                }
            }
        });

        loadData();
    }

    private void loadData() {
        MainHttpUtil.getGuardianRemind(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The first element holds the status object. Status 1 turns the switch on, and any
                // other value leaves it off.
                if (code == 0 && info.length > 0) {
                    int status = JSON.parseObject(info[0]).getIntValue("status");
                    mSwitchRemind.setChecked(status == 1);
                }
            }
        });

        MainHttpUtil.getGuardianList(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // Clearing first makes each successful response replace the list instead of
                    // appending to it. Elements that parse to null are skipped.
                    mList.clear();
                    if (info != null && info.length > 0) {
                        for (String s : info) {
                            GuardianBean bean = JSON.parseObject(s, GuardianBean.class);
                            if (bean != null) {
                                mList.add(bean);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void setRemind(final int status) {
        MainHttpUtil.setGuardianRemind(status, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // On failure the switch is set back to the opposite of the requested status, so a
                // rejected status 1 turns it off again.
                if (code == 0) {
                    ToastUtil.show("设置成功");
                } else {
                    ToastUtil.show(msg);
                    // 失败时恢复开关状态
                    mSwitchRemind.setChecked(status == 0);
                }
            }
        });
    }
}
