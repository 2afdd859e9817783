/*
 * Hosts a three-tab home screen: a pager of fragments whose page is chosen only through the
 * bottom-bar buttons, which also recolour the selected icon and label. On creation it reads a
 * one-shot start-tab flag from SharedPreferences and test-result parameters from the intent, then
 * builds the pager. The first page's fragment receives the fromActivity extra. The activity
 * forwards every touch event to registered listeners, shows or hides a warning banner on request,
 * needs two back presses to exit, and logs out of the HuanXin service when it is destroyed.
 */
package com.lanvotor.selledor.controler.main;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.custom.NoScrollViewPager;
import com.lanvotor.selledor.controler.repository.HelpCenterNewFragment;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.other.HuanXinService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TestHomeActivity extends BaseActivity implements View.OnClickListener , HelpCenterNewFragment.OnFragmentInteractionListener{
    private static final String TAG = "TestHomeActivity";

    /**
     * Returns the value read from the intent extras in initParam, or null when none was passed.
     */
    public TestingParamVo getTestingParam() {
        return testingParam;
    }

    public void setTestingParam(TestingParamVo testingParam) {
        this.testingParam = testingParam;
    }

    private TestingParamVo testingParam;

    private NoScrollViewPager pager;
    private LinearLayout home, help, my;
    private ImageView ima_egu, ima_help, ima_my;
    private TextView tv_egu, tv_help, tv_my;
    private ViewPagerAdapter adapter;
    /**
     * Loaded from SharedPreferences in initParam; initView acts only on the value 3.
     */
    private int fragmentFlag;
    /**
     * Filled by ViewPagerAdapter.getItem and keyed by fragment class name, so a fragment
     * re-created for the same class replaces the earlier entry.
     */
    private Map<String, Fragment> mapFragment = new HashMap();
    private SharedPreferences sp;

    /**
     * 双击退出应用
     */
    long waitTime = 2000;
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    long touchTime = 0;

    private RelativeLayout warningLayout;
    private TextView warningMessage;
    private TextView warningHuanXin;

    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_home);
        // The factory's static map is replaced with an empty one before the adapter asks it for
        // fragments.
        FragmentFactory.mFragments = new HashMap<>();
        // initParam must run before initView, because initView reads fragmentFlag and the adapter
        // later reads fromActivity.
        initParam();
        initView();
        initObject();
    }

    private void initParam() {
        // Reads the preferences file "fragmentFlag", key "fragmentFlag", defaulting to 0 when it
        // is unset.
        sp = this.getSharedPreferences("fragmentFlag", MODE_PRIVATE);
        fragmentFlag = sp.getInt("fragmentFlag", 0);

        // 验孕结果处理
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, testingParam and fromActivity both stay null, and the first fragment
        // gets a null fromActivity.
        if (bundle != null) {
            this.testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
            this.fromActivity = bundle.getString("fromActivity");

            if (testingParam != null) {
                this.setTestingParam(testingParam);
            }
        }
    }

    private void initView() {

        warningLayout = (RelativeLayout) findViewById(R.id.warningLayout);
        // Raises the banner above its siblings so it draws over the pager.
        warningLayout.bringToFront();
        warningMessage = (TextView) findViewById(R.id.warningMessage);
        warningHuanXin = (TextView) findViewById(R.id.warningHuanXin);

        pager = (NoScrollViewPager) findViewById(R.id.pager);
        home = (LinearLayout) findViewById(R.id.egu);
        help = (LinearLayout) findViewById(R.id.help);
        my = (LinearLayout) findViewById(R.id.my);

        adapter = new ViewPagerAdapter(this.getSupportFragmentManager());

        ima_egu = (ImageView) findViewById(R.id.iam_one);
        ima_help = (ImageView) findViewById(R.id.iam_two);
        ima_my = (ImageView) findViewById(R.id.iam_three);

        tv_egu = (TextView) findViewById(R.id.txt_one);
        tv_help = (TextView) findViewById(R.id.txt_two);
        tv_my = (TextView) findViewById(R.id.txt_three);

        // By default the first tab is highlighted, matching the pager's initial item 0.
        ima_egu.setBackgroundResource(R.drawable.bottomdown_one);
        tv_egu.setTextColor(Color.parseColor("#ff7e91"));

        pager.setAdapter(adapter);
        // With the three pages the bottom bar selects, a limit of 2 keeps every page attached
        // while the user switches between them.
        pager.setOffscreenPageLimit(2);

        // A flag of 3 opens the third page and highlights its tab. The preferences are then
        // cleared, so the next creation reads the default 0 and starts on the first page.
        if (fragmentFlag == 3) {
            pager.setCurrentItem(2);
            ima_egu.setBackgroundResource(R.drawable.bottom_one);
            tv_egu.setTextColor(Color.parseColor("#c6c6c6"));
            ima_help.setBackgroundResource(R.drawable.bottom_two);
            tv_help.setTextColor(Color.parseColor("#c6c6c6"));
            ima_my.setBackgroundResource(R.drawable.bottomdown_three);
            tv_my.setTextColor(Color.parseColor("#ff7e91"));
            sp.edit().clear().commit();
        }
    }

    private void initObject() {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * The bottom-bar listeners are attached on every resume; setting the same listener again
     * simply replaces it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        home.setOnClickListener(this);
        help.setOnClickListener(this);
        my.setOnClickListener(this);
    }

    /**
     * Two presses within waitTime finish the activity. For example, a press at 10,000 ms shows the
     * toast; a press at 11,500 ms (a gap of 1,500 < 2,000) finishes; a press at 12,500 ms instead
     * (a gap of 2,500) shows the toast again and resets touchTime.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            // 再按一次退出
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
        } else {
            TestHomeActivity.this.finish();
        }
    }

    /**
     * HuanXin logout is tied to the destruction of this activity, not to leaving the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HuanXinService huanXinService = new HuanXinService(TestHomeActivity.this);
        huanXinService.logoutHx();
    }

    @Override
    public void onClick(View v) {
        bottomPageShow(v.getId());
    }

    /**
     * 底部按键切换
     *
     * @param index
     */
    private void bottomPageShow(int index) {
        if (R.id.egu == index) {
            pager.setCurrentItem(0);
            ima_egu.setBackgroundResource(R.drawable.bottomdown_one);
            tv_egu.setTextColor(Color.parseColor("#ff7e91"));
            ima_help.setBackgroundResource(R.drawable.bottom_two);
            tv_help.setTextColor(Color.parseColor("#c6c6c6"));
            ima_my.setBackgroundResource(R.drawable.bottom_three);
            tv_my.setTextColor(Color.parseColor("#c6c6c6"));
        } else if (R.id.help == index) {
            pager.setCurrentItem(1);
            ima_egu.setBackgroundResource(R.drawable.bottom_one);
            tv_egu.setTextColor(Color.parseColor("#c6c6c6"));
            ima_help.setBackgroundResource(R.drawable.bottomdown_two);
            tv_help.setTextColor(Color.parseColor("#ff7e91"));
            ima_my.setBackgroundResource(R.drawable.bottom_three);
            tv_my.setTextColor(Color.parseColor("#c6c6c6"));

        } else {
            pager.setCurrentItem(2);
            ima_egu.setBackgroundResource(R.drawable.bottom_one);
            tv_egu.setTextColor(Color.parseColor("#c6c6c6"));
            ima_help.setBackgroundResource(R.drawable.bottom_two);
            tv_help.setTextColor(Color.parseColor("#c6c6c6"));
            ima_my.setBackgroundResource(R.drawable.bottomdown_three);
            tv_my.setTextColor(Color.parseColor("#ff7e91"));
        }
    }

    /**
     * ViewPager适配器
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private String[] tab_names;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            // The page count comes from the R.array.tab_names resource, not from the number of
            // bottom-bar buttons.
            tab_names = getResources().getStringArray(R.array.tab_names);
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }

        /**
         * Called by the pager whenever a page needs a fragment. Only position 0 gets arguments,
         * carrying fromActivity, which may be null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = FragmentFactory.createTestHomeFragment(position);
            // 为验孕结果页面设置参数
            if (position == 0) {

                Bundle bundle = new Bundle();
                bundle.putString("fromActivity", fromActivity);
                fragment.setArguments(bundle);
            }
            mapFragment.put(fragment.getClass().getName(), fragment);
            return fragment;
        }
    }

    /**
     * 用于监听触发事件
     */
    public interface MyOnTouchListener {
        public boolean dispatchTouchEvent(MotionEvent ev);
    }

    /**
     * 保存监听的数组
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * Each registered listener sees the event before normal dispatch. Their return values are
     * ignored, and the superclass result decides whether the event is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 添加监听
     *
     * @param listener
     */
    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        // Duplicates are not checked, so adding a listener twice makes it run twice per event.
        onTouchListeners.add(listener);
    }

    /**
     * 删除监听
     *
     * @param listener
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        // Removes only the first entry equal to the listener.
        onTouchListeners.remove(listener);
    }

    public Map<String, Fragment> getMapFragment() {
        return mapFragment;
    }

    /**
     * The message is always replaced and the banner shown. Only isOpen true adds the HuanXin text
     * and makes a tap on the banner open that screen.
     */
    public void onOpenWarning(String msg, boolean isOpen) {
        // With isOpen false, the HuanXin text's visibility and any earlier click listener are left
        // as they were. onCloseWarning clears the listener and hides that text.
        if (isOpen) {
            warningHuanXin.setVisibility(View.VISIBLE);
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoHuanXinActivity();
                }
            });
        }
        warningMessage.setText(msg);
        warningLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets all four pieces of banner state that onOpenWarning can set.
     */
    public void onCloseWarning() {
        warningMessage.setText("");
        warningLayout.setVisibility(View.GONE);
        warningLayout.setOnClickListener(null);
        warningHuanXin.setVisibility(View.GONE);
    }
}
