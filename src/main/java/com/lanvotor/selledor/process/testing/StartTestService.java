/*
 * Stores the Context given at construction in a private field; nothing else.
 */
package com.lanvotor.selledor.process.testing;

import android.content.Context;

/**
 * 开始测试的服务类
 */
public class StartTestService {

    private Context context;

    public StartTestService(Context context){
        this.context = context;
    }
}
