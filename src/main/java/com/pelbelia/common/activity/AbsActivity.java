/*
 * Base activity that sets the subclass layout, wires an optional back button and then calls main
 * as the single setup hook.
 */
package com.pelbelia.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbelia.common.R;

public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getLayoutId is called here, before main, so it must not rely on fields that main sets.
        setContentView(getLayoutId());
        //标题栏的返回键
        View btnBack = findViewById(R.id.btn_back);
        // Layouts without a btn_back view are allowed.
        if (btnBack != null) {
            btnBack.setOnClickListener(v -> onBackPressed());
        }
        // Runs after setContentView, so main can find views.
        main();
    }

    /**
     * 子类在这里初始化页面
     */
    protected void main() {
    }

    /**
     * 设置标题栏（view_title）的标题
     */
    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.titleView);
        // Does nothing if the layout has no titleView.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
