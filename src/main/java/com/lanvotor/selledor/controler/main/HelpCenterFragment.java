/*
 * Shows a help page with a banner on top, four tab buttons and a ViewPager of intro, video,
 * article and question pages. onCreateView looks up the views and sizes the banner. It then builds
 * the pager, wires clicks, sizes the sliding tab indicator and registers a touch hook with the
 * host TestHomeActivity. Vertical swipes seen through that hook slide the whole layout up to hide
 * the banner or back down to show it. currentIndex, updated on each page change, drives the
 * indicator's position while scrolling.
 */
package com.lanvotor.selledor.controler.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.repository.BaseFragmentPagerAdapter;
import com.lanvotor.selledor.controler.repository.IntroFragment;
import com.lanvotor.selledor.controler.repository.ProblemFragment;
import com.lanvotor.selledor.controler.repository.RepositoryFragment;
import com.lanvotor.selledor.controler.repository.VideoFragment;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心
 * 
 */
public class HelpCenterFragment extends Fragment implements View.OnClickListener, Animator.AnimatorListener{

	private Button helpCenter;
	private View view;
	private LinearLayout helpAll;
	private RelativeLayout selledorLayout;
	private RelativeLayout videoLayout;
	private RelativeLayout repositoryLayout;
	private RelativeLayout problemLayout;
	private ViewPager helpContent;
	private ImageView testView;
    private int screenWidth;
	/**
	 * Last settled page index; onPageScrolled compares it with position to tell which way a scroll
	 * is going.
	 */
	private int currentIndex;
	/**
	 * The host must be a TestHomeActivity, or the cast in onCreateView throws ClassCastException.
	 */
	private TestHomeActivity activity;
	private int width2;
	private RelativeLayout helpTop;
	private RelativeLayout all;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_help, null);
		helpCenter = (Button)view.findViewById(R.id.help_ask1);		
		activity = (TestHomeActivity) getActivity();
		initViewById();
		final DisplayMetrics dm2 = getResources().getDisplayMetrics();
		width2 = dm2.widthPixels;
		// Banner height is two fifths of the screen width, so a screen 1080 pixels wide gives 432.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width2,width2*2/5);
		param.addRule(RelativeLayout.ABOVE, 1);
		helpTop.setLayoutParams(param);
		createFragmentAdapter();
		setListener();
		initTabLineWidth();
		initListener();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_ask1:
			// Only a visitor with no logged-in user is sent to login; for a logged-in user this
			// button does nothing.
			if (BaseApplication.getUser_2() == null) {
				activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
			}
			break;
		case R.id.help_selledor_layout:
			helpContent.setCurrentItem(0);
			break;
		case R.id.help_video_layout://掌握科学备孕视频
			helpContent.setCurrentItem(1);
			break;
		case R.id.help_repository_layout://掌握科学备孕文章
			helpContent.setCurrentItem(2);
			break;
		case R.id.help_problem_layout://常见问题
			helpContent.setCurrentItem(3);
			break;
		}
	}
	
	private void initViewById() {
		all = (RelativeLayout)view.findViewById(R.id.abcdef);
		helpTop = (RelativeLayout)view.findViewById(R.id.help_top);
		helpAll = (LinearLayout)view.findViewById(R.id.help_all);
		selledorLayout = (RelativeLayout)view.findViewById(R.id.help_selledor_layout);
		videoLayout = (RelativeLayout)view.findViewById(R.id.help_video_layout);
		repositoryLayout = (RelativeLayout)view.findViewById(R.id.help_repository_layout);
		problemLayout = (RelativeLayout)view.findViewById(R.id.help_problem_layout);
		helpContent = (ViewPager)view.findViewById(R.id.help_content);
		testView = (ImageView)view.findViewById(R.id.test_imageView);
		
	}

	private void setListener(){
		selledorLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		repositoryLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		helpCenter.setOnClickListener(this);
		// helpTop has no case in onClick, so taps on it do nothing.
		helpTop.setOnClickListener(this);
	}
	
	private void createFragmentAdapter(){
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		IntroFragment introFragment = new IntroFragment();
		VideoFragment videoFragment = new VideoFragment();
		RepositoryFragment repositoryFragment = new RepositoryFragment();
		ProblemFragment problemFragment = new ProblemFragment();
		fragmentList.add(introFragment);
		fragmentList.add(videoFragment);
		fragmentList.add(repositoryFragment);
		fragmentList.add(problemFragment);
		// Page order here must match the indices used by onClick: 0 intro, 1 video, 2 articles, 3
		// questions.
		BaseFragmentPagerAdapter fragmentAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragmentList, null);
		helpContent.setAdapter(fragmentAdapter);
		helpContent.setCurrentItem(0);
		helpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffSetPixels) {
				// The indicator's left margin moves from currentIndex quarters toward the
				// neighbouring quarter as positionOffset grows. On a 1080 pixel screen,
				// currentIndex 1 and position 1 at offset 0.5 give 0.5*270 + 1*270 = 405. Going
				// back from 1 with position 0 at offset 0.75 gives -0.25*270 + 270, truncated to
				// 202. Pairs not listed leave the margin unchanged.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) testView.getLayoutParams();
				if (currentIndex == 0 && position == 0) {// 0->1
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));

				} else if (currentIndex == 1 && position == 0) {// 1->0
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));

				} else if (currentIndex == 1 && position == 1) { // 1-->2
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));
				} else if (currentIndex == 2 && position == 1) { // 2-->1
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));
				} else if (currentIndex == 2 && position == 2) { // 2-->3
					lp.leftMargin = (int) (positionOffset
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));
				} else if (currentIndex == 3 && position == 2) { // 3-->2
					lp.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 4) + currentIndex
							* (screenWidth / 4));
				}
				testView.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:

					break;
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;
				}
				currentIndex = position;
			}
			
		});
	}
	
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) testView.getLayoutParams();
		// One quarter of the screen per page, so 1080 pixels gives a 270 pixel indicator.
		lp.width = screenWidth / 4;
		testView.setLayoutParams(lp);
	}
	
	/**
	 * mIsTitleHide records whether the banner is slid away; mIsAnim makes dispathTouchEvent ignore
	 * every event until the running animation ends.
	 */
	private boolean mIsTitleHide = false;
	private boolean mIsAnim = false;//判断是否正在动画	
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * These hold the result of the last move event; onAnimationEnd reads isDown to choose how to
	 * reset the pager margin.
	 */
	private boolean isDown = false;
	private boolean isUp = false;
	private TestHomeActivity.MyOnTouchListener myOnTouchListener;
	private void initListener(){
		myOnTouchListener = new TestHomeActivity.MyOnTouchListener() {

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return dispathTouchEvent(ev);
			}
		};
		// Registering with the activity is the only link to dispathTouchEvent; nothing else in
		// this class calls it.
		activity.registerMyOnTouchListener(myOnTouchListener);
	}
	
	private boolean dispathTouchEvent(MotionEvent event){
		if(!mIsAnim){//判断是否正在动画
			final int action = event.getAction();
			final float x = event.getX();
			final float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
				
			case MotionEvent.ACTION_MOVE:
				//滑动判断，
				final float dY = Math.abs(y - lastY);
				final float dX = Math.abs(x - lastX);
				final boolean down = y > lastY ? true : false;
				lastX = x;
				lastY = y;
				isUp = ( dX<8  && dY>8 && !mIsTitleHide && !down);
				isDown =( dX<8 && dY>8 && mIsTitleHide && down);
				if(isUp){//如果上推且title显示
					// Slides the whole layout up by the banner height over 200 ms, then sets the
					// pager's top margin to the layout height minus the banner height.
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(all, "translationY", new float[] { 0f, -helpTop.getHeight() });
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.setDuration(200);
					animator1.start();
					animator1.addListener(this);
					setMarginTop(all.getHeight() - helpTop.getHeight());
				}else if(isDown){//如果下拉且title隐藏
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(all, "translationY", new float[] { -helpTop.getHeight(), 0f });
					animator1.setDuration(200);
					animator1.setInterpolator(new AccelerateDecelerateInterpolator());
					animator1.start();
					animator1.addListener(this);
				}else{
					// Not a vertical swipe in the allowed direction, so the state is left as it
					// was.
					break;
				}
				// The state flips as soon as an animation starts, and mIsAnim blocks further
				// gestures until onAnimationEnd.
				mIsTitleHide = !mIsTitleHide;
				mIsAnim = true;
				break;

			default:
				break;
			}
		}
		return false;
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		// After a show animation the pager's top margin becomes the full layout height; after a
		// hide, the margin set when the animation started stays.
		if(isDown){
			setMarginTop(all.getHeight());
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		
	}
	
	/**
	 * 设置helpContent上边距
	 * @param page 上边距
	 */
	public void setMarginTop(int page){
		// -1 is MATCH_PARENT for both width and height. The fresh LayoutParams replaces any rules
		// the pager had in its previous layout params.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(-1,-1);
		layoutParam.setMargins(0, page, 0, 0);
		helpContent.setLayoutParams(layoutParam);
		helpContent.invalidate();
	}

}
