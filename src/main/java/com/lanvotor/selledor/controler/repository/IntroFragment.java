/*
 * Help-center intro page that only inflates its layout. Passing false for attachToRoot leaves
 * adding the view to the hosting pager.
 */
package com.lanvotor.selledor.controler.repository;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvotor.selledor.R;

/**
 * 帮助中心：优孕保简介页，文字都在布局里
 */
public class IntroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_intro, container, false);
    }
}
