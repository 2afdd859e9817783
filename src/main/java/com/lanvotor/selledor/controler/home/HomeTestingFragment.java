/*
 * Shows a test in progress as a percentage on a page styled for the test type. It reads the type
 * and plan list from the "testingParam" argument. TestingServiceFactory.computePastTime then
 * supplies the starting value. While the fragment is started, an inner TestingBroadcast receiver
 * is registered through TestingServiceFactory. That receiver updates the percentage, opens the
 * finish page with a built TestFinishVo when the test ends, and forwards warnings to the host when
 * it is a TestHomeActivity. Tapping the progress area reopens the countdown activity with the same
 * type and plans.
 */
package com.lanvotor.selledor.controler.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.broadcast.TestingBroadcast;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseFragment;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.service.TestingServiceFactory;

import java.util.List;

/**
 * @Description : 测试中界面
 */
public class HomeTestingFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "HomeTestingFragment";
	private BaseActivity activity;// 上下文封装类
	private BaseTestType testType;// 测试类型
	private List<TestPlanResult> resultPlanList;// 测试结果计划表
	/**
	 * This field is non-null exactly while a receiver is registered, and the register and
	 * unregister methods rely on that to avoid doing their work twice.
	 */
	private MyTestingBroadcast myTestingBroadcast;// 测试广播
	// 界面控件
	private RelativeLayout testingLayout;// 测试布局
	private TextView testingType;// 测试标题
	private RelativeLayout progessLayout;// 进度布局
	private TextView progessNum;// 进度的百分比

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_home_testing, null);// 展开根布局
		initView(view);// 初始化界面
		initParam();// 初始化参数
		setListener();// 设置界面监听
		initPageColor();// 根据测试类型设置界面样式
		// This runs after initParam, so the computation sees the type and plan list taken from the
		// arguments.
		int showNum = TestingServiceFactory.computePastTime(testType,
				resultPlanList);// 根据是否有测试计划来出初始值
		// Appending "" turns the int into text, because TextView.setText(int) would treat the
		// number as a resource id.
		progessNum.setText(showNum + "");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop ties progress updates to the time the
		// fragment is started.
		registerBroadcast();// 注册广播
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterBroadcast();// 注销广播
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * @Description : 初始化界面
	 * @param view
	 */
	private void initView(View view) {
		testingLayout = (RelativeLayout) view.findViewById(R.id.testing_layout);
		testingType = (TextView) view.findViewById(R.id.testing_type);
		progessLayout = (RelativeLayout) view
				.findViewById(R.id.testing_progress_layout);
		progessNum = (TextView) view.findViewById(R.id.testing_progress_num);
	}

	/**
	 * @Description : 初始化参数
	 */
	private void initParam() {
		TestingParamVo testingParam = (TestingParamVo) getArguments()
				.getSerializable("testingParam");
		if (testingParam != null) {
			testType = testingParam.getTestType();// 测试类型
			resultPlanList = testingParam.getResultPlans();// 测试计划结果数据
		}
	}

	/**
	 * @Description : 设置界面监听
	 */
	private void setListener() {
		progessLayout.setOnClickListener(this);
	}

	/**
	 * @Description : 根据测试类型设置界面样式
	 */

	private void initPageColor() {
		// Besides the background, this sets the title text for each of the four known type names;
		// other names keep the layout defaults.
		if (testType.getTestTypeEnName().equals("egg_quality")) {
			testingLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			testingType.setText(getResources().getString(R.string.Oocytes));
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			testingLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			testingType.setText(getResources().getString(
					R.string.OvulationPrediction));
		} else if (testType.getTestTypeEnName().equals("pregnant")) {
			testingLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			testingType.setText(getResources().getString(R.string.Pregnancy));
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			testingLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			testingType.setText(getResources().getString(R.string.Embryo));
		}
	}

	/**
	 * @Description : 注册广播
	 */
	private void registerBroadcast() {
		// The null check stops a second receiver being registered if onStart runs again before
		// onStop.
		if (myTestingBroadcast == null) {
			myTestingBroadcast = new MyTestingBroadcast();
			TestingServiceFactory.registerTestingReceiver(activity,
					myTestingBroadcast);
		}
	}

	/**
	 * @Description : 注销广播
	 */
	private void unregisterBroadcast() {
		if (myTestingBroadcast != null) {
			TestingServiceFactory.unregisterTestingReceiver(activity,
					myTestingBroadcast);
			// Clearing the field lets the next onStart register a new receiver instance.
			myTestingBroadcast = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testing_progress_layout:
			// 点击重新回到CountDown页
			TestingParamVo testingParam = new TestingParamVo();
			testingParam.setTestType(testType);
			testingParam.setResultPlans(resultPlanList);
			// The same type and plans given to this fragment are repackaged, so the countdown page
			// resumes the current test.
			activity.gotoCountDownTestingActivity(
					TestHomeActivity.class.getName(), testingParam);
			break;
		}
	}

	/**
	 * @Description : 接收测试进度、结束和警告的广播
	 */
	private class MyTestingBroadcast extends TestingBroadcast {
		@Override
		public void serverState(int stateCode) {

		}

		@Override
		public void deviceState(int stateCode) {

		}

		@Override
		public void showProgress(float progressNum) {
			// The cast truncates rather than rounds, so a progress of 42.9 shows as "42".
			HomeTestingFragment.this.progessNum.setText(((int) progressNum)
					+ "");// 通过广播显示进度的百分比
		}

		@Override
		public void getPhotoSuccess(float progressNum) {
			// 根据测试类型判断进步的更新方式
			if (!"sperm"
					.equals(HomeTestingFragment.this.testType
							.getTestTypeEnName())) {
				HomeTestingFragment.this.progessNum.setText(((int) progressNum)
						+ "");// 通过广播显示进度的百分比
			}
		}

		@Override
		public void testFinish(int flag, TestResultProcessBean resultBean) {
			super.testFinish(flag, resultBean);
			// 显示测试结束的消息
			HomeTestingFragment.this.progessNum.setText("100");
			CurrentPeriodTestDataService testDataService = new CurrentPeriodTestDataService(
					HomeTestingFragment.this.activity);
			TestFinishVo testFinishVo;
			// When no result bean arrives, the finish data is still built from the type and flag,
			// with a null result list.
			if (resultBean != null) {
				testFinishVo = testDataService.buildTestFinishVo(
						HomeTestingFragment.this.testType,
						resultBean.getTestDataResultList(), flag);// 通过测试类型、结果集、状态构建测试结束数据
			} else {
				testFinishVo = testDataService.buildTestFinishVo(
						HomeTestingFragment.this.testType, null, flag);
			}
			HomeTestingFragment.this.activity.gotoTestFinishActivity(
					TestHomeActivity.class.getName(), testFinishVo);// 跳转到测试结束的页面
		}

		@Override
		public void onOpenWarning(String content, boolean isTestingPage) {
			super.onOpenWarning(content, isTestingPage);
			// Warnings are passed on only when the host is a TestHomeActivity; otherwise only the
			// superclass handling runs.
			if (HomeTestingFragment.this.activity instanceof TestHomeActivity) {
				TestHomeActivity testHomeActivity = (TestHomeActivity) HomeTestingFragment.this.activity;
				testHomeActivity.onOpenWarning(content, isTestingPage);
			}
		}

		@Override
		public void onCloseWarning() {
			super.onCloseWarning();
			if (HomeTestingFragment.this.activity instanceof TestHomeActivity) {
				TestHomeActivity testHomeActivity = (TestHomeActivity) HomeTestingFragment.this.activity;
				testHomeActivity.onCloseWarning();
			}
		}
	}
}
