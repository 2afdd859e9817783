// Stand-in for the Hyphenate (Easemob) chat SDK, which no registry serves: only the members this app calls.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

/** The chat UI kit's entry point; init keeps the context and options the app passes. */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private Context appContext;
    private EMOptions options;

    public static EaseUI getInstance() {
        return instance;
    }

    public synchronized void init(Context context, EMOptions options) {
        this.appContext = context;
        this.options = options;
    }
}
