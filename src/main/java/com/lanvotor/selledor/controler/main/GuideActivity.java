package com.lanvotor.selledor.controler.main;

import com.lanvotor.selledor.controler.BaseActivity;

/**
 * 引导页面
 * 
 * 
 */
public class GuideActivity extends BaseActivity {
}
