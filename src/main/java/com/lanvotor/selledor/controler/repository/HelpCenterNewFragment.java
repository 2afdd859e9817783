/*
 * Help-centre fragment with a header banner, an ask button, and four tabs linked to a ViewPager of
 * child fragments. onCreateView keeps the inflater and host activity and sizes the banner from the
 * screen width. init then builds the pages, titles and tabs and links the TabLayout to the pager.
 * The host must implement OnFragmentInteractionListener or onAttach throws, and onButtonPressed
 * forwards a Uri to it. Tab icons are set as custom views after the link, using the stored
 * inflater and the tabIcons array filled in init.
 */
package com.lanvotor.selledor.controler.repository;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.selledor.service.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HelpCenterNewFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HelpCenterNewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HelpCenterNewFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    private TabLayout helpTabLayout;
    private ViewPager helpContent;
    private RelativeLayout help_top;

    /**
     * Kept from onCreateView because getTabView inflates tab views later, from setupTabIcons.
     */
    private LayoutInflater inflater;
    /**
     * Indexed by tab position 0 to 3. The order must match fragmentList and titleList, or icons
     * land on the wrong pages.
     */
    private int[] tabIcons;
    private BaseActivity activity;
    /**
     * Screen width in pixels; it sets the banner size.
     */
    private int width2;
    private Button helpAsk;

    public HelpCenterNewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HelpCenterNewFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static HelpCenterNewFragment newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive fragment re-creation and are read back in
        // onCreate.
        HelpCenterNewFragment fragment = new HelpCenterNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The host must be a BaseActivity, or this cast throws ClassCastException; the ask button
        // needs it for gotoHuanXinActivity.
        activity = (BaseActivity) getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help_center_new, container, false);
        // initViewById must run before init, because init uses helpTabLayout and helpContent found
        // here.
        initViewById(view);
        init();
        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException rather than later on a null listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing after detach.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initViewById(View view) {
        helpTabLayout = (TabLayout) view.findViewById(R.id.help_tabLayout);
        helpContent = (ViewPager) view.findViewById(R.id.help_content);
        help_top = (RelativeLayout) view.findViewById(R.id.help_top);
        helpAsk = (Button) view.findViewById(R.id.help_ask);

        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        width2 = dm2.widthPixels;
        // The banner is full width, with height two-fifths of the width; for example, a
        // 1080-pixel-wide screen gives a 432-pixel-high banner.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width2, width2 * 2 / 5);
        param.addRule(RelativeLayout.ABOVE, 1);
        help_top.setLayoutParams(param);

        helpAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ask button delegates to the host activity's gotoHuanXinActivity.
                activity.gotoHuanXinActivity();
            }
        });
    }

    /**
     * 初始化对象
     */
    private void init() {

        // Icon order follows the page order below: intro, video, repository, problem.
        tabIcons = new int[4];
        tabIcons[0] = R.drawable.know;
        tabIcons[1] = R.drawable.help_vidio;
        tabIcons[2] = R.drawable.knowledge;
        tabIcons[3] = R.drawable.common_problem;

        // Position i in fragmentList, titleList and tabIcons all describe the same tab.
        List<Fragment> fragmentList = new ArrayList<>(); // 创建Fragment集合队列
        List<String> titleList = new ArrayList<>(); // 创建title标题集合

        IntroFragment introFragment = new IntroFragment();
        VideoFragment videoFragment = new VideoFragment();
        RepositoryFragment repositoryFragment = new RepositoryFragment();
        ProblemFragment problemFragment = new ProblemFragment();

        fragmentList.add(introFragment);
        fragmentList.add(videoFragment);
        fragmentList.add(repositoryFragment);
        fragmentList.add(problemFragment);

        titleList.add("优孕保简介");
        titleList.add("视频介绍");
        titleList.add("必备知识");
        titleList.add("常见问题");

        TabLayout.Tab tab0 = helpTabLayout.newTab();
        tab0.setText(titleList.get(0));

        TabLayout.Tab tab1 = helpTabLayout.newTab();
        tab1.setText(titleList.get(1));

        TabLayout.Tab tab2 = helpTabLayout.newTab();
        tab2.setText(titleList.get(2));

        TabLayout.Tab tab3 = helpTabLayout.newTab();
        tab3.setText(titleList.get(3));

        // Tabs are added by hand first; the link to the pager below changes the tab list again.
        helpTabLayout.addTab(tab0);
        helpTabLayout.addTab(tab1);
        helpTabLayout.addTab(tab2);
        helpTabLayout.addTab(tab3);

        // The adapter gets the child fragment manager, since these pages are nested inside this
        // fragment.
        BaseFragmentPagerAdapter fragmentAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titleList);//把title集合作为参数传入可以很方便的动态更改TabLayout
        helpContent.setAdapter(fragmentAdapter);
        helpContent.setCurrentItem(0);
        // setupWithViewPager rebuilds the tabs from the pager's adapter and keeps tab and page
        // selection in step, so icons must be applied after this call.
        helpTabLayout.setupWithViewPager(helpContent);

        setupTabIcons();

    }

    private void setupTabIcons() {

        // getTabAt reads the tabs created by setupWithViewPager; each gets a custom view holding
        // that position's icon.
        helpTabLayout.getTabAt(0).setCustomView(getTabView(0));
        helpTabLayout.getTabAt(1).setCustomView(getTabView(1));
        helpTabLayout.getTabAt(2).setCustomView(getTabView(2));
        helpTabLayout.getTabAt(3).setCustomView(getTabView(3));
    }

    public View getTabView(int position) {
        // Inflated with no parent, so the TabLayout sets the layout params when it adds the custom
        // view.
        View view = inflater.inflate(R.layout.fragment_help_center_new_title, null);
        ImageView helpImageView = (ImageView) view.findViewById(R.id.help_imageView);
        helpImageView.setImageResource(tabIcons[position]);
        return view;
    }

    /**
     * Uses reflection to reach TabLayout's private "mTabStrip" layout, then gives every tab view
     * zero padding, equal weight 1, and start and end margins of width dp converted to pixels.
     */
    private void modifyIndicatorWidth(TabLayout tabLayout, float width) {
        Class<?> tablayout = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tablayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout ll_tab = null;

        try {
            ll_tab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        LogUtil.e("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "" + ll_tab.getChildCount());

        // Width 0 with weight 1 splits the strip evenly among the tabs, and each tab is then
        // narrowed by the converted margins on both sides.
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMarginStart(TestResultActivity.dip2px(getContext(), width));
            params.setMarginEnd(TestResultActivity.dip2px(getContext(), width));
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
