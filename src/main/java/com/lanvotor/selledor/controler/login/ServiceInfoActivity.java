/*
 * Shows the terms-of-service screen. The layout holds the text and a TitleFragment, whose title
 * this activity sets.
 */
package com.lanvotor.selledor.controler.login;

import android.os.Bundle;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;

/**
 * 服务条款：条款文字在布局里，标题栏的返回按钮回到注册页
 */
public class ServiceInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);
        // The layout must declare a TitleFragment with id title; otherwise the cast or the next
        // call fails.
        TitleFragment titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleContent("服务条款");
    }
}
