/*
 * Shows the static activity_miss layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.lanvotor.selledor.controler.history;

import android.os.Bundle;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;

public class MissActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miss);

    }

}
