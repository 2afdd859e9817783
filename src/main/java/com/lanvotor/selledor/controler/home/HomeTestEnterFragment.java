/*
 * Shows the screen before a test starts and styles it for the test type. onCreateView inflates the
 * layout, binds the views, reads the TestingParamVo passed under the "testingParam" argument,
 * attaches the click listener and then colours the page. initParam has to run before
 * changeCountinuingTestPageColor, because that method reads testType. The start button passes the
 * type and plan list to the countdown activity, while the "more" icon sends the type and stage
 * data to TestResultActivity.
 */
package com.lanvotor.selledor.controler.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseFragment;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;

import java.util.List;

/**
 * @Description : 测试前介绍页
 */
public class HomeTestEnterFragment extends BaseFragment implements
		View.OnClickListener {
	private BaseActivity activity;// 上下文封装类
	private BaseTestType testType;// 测试类型
	private List<TestPlanResult> resultPlanList;// 测试结果计划表
	private TestDataStage testDataStage;// 测试阶段数据

	// 界面控件
	private RelativeLayout testEnterLayout;// 测试未开始页面的布局
	private Button testEnterButton;// 开始测试按钮
	private ImageView testEnterMore;// 测试结果（更多）

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The host must be a BaseActivity, because both click paths navigate through its goto
		// methods.
		activity = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_home_test_enter, null);
		initView(view);
		initParam();
		setListener();
		changeCountinuingTestPageColor();
		return view;
	}

	/**
	 * @Description : 初始化界面
	 * @param view
	 */
	private void initView(View view) {
		// The three views are looked up once here and kept in fields for setListener and the
		// styling step.
		testEnterLayout = (RelativeLayout) view
				.findViewById(R.id.test_enter_layout);
		testEnterButton = (Button) view.findViewById(R.id.test_enter_button);
		testEnterMore = (ImageView) view.findViewById(R.id.test_enter_more);
	}

	/**
	 * @Description : 初始化参数
	 */
	private void initParam() {
		// The fragment expects an arguments Bundle; when no "testingParam" value is stored, all
		// three data fields stay null.
		TestingParamVo testingParam = (TestingParamVo) getArguments()
				.getSerializable("testingParam");// 上次测试的所有信息
		if (testingParam != null) {
			testType = testingParam.getTestType();// 测试类型
			resultPlanList = testingParam.getResultPlans();// 测试结果计划表
			testDataStage = testingParam.getStageData();// 测试阶段数据
		}

	}

	/**
	 * @Description : 设置界面监听
	 */
	private void setListener() {
		testEnterButton.setOnClickListener(this);
		testEnterMore.setOnClickListener(this);
	}

	/**
	 * @Description : 根据测试类型改变界面布局样式
	 */
	private void changeCountinuingTestPageColor() {
		// Each of the four type names selects a matching pair of page and button drawables, and
		// any other name leaves the layout's own backgrounds in place.
		if (testType.getTestTypeEnName().equals("egg_quality")) {
			testEnterLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			testEnterButton
					.setBackgroundResource(R.drawable.assistant_cd_buttonbg);
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			testEnterLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			testEnterButton
					.setBackgroundResource(R.drawable.assistant_two_buttonbg);
		} else if (testType.getTestTypeEnName().equals("pregnant")) {
			testEnterLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			testEnterButton
					.setBackgroundResource(R.drawable.assistant_three_buttonbg);
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			testEnterLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			testEnterButton
					.setBackgroundResource(R.drawable.assistant_four_buttonbg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_enter_button:// 开始检测
			// A new parameter object carries only the type and the plan list, so the stage data
			// read in initParam goes only to the results page.
			TestingParamVo testingParam = new TestingParamVo();
			testingParam.setTestType(testType);// 将类型添加到参数类中
			testingParam.setResultPlans(resultPlanList);// 将计划数据放入参数类中
			// 跳转到倒计时页面
			activity.gotoCountDownTestingActivity(
					TestHomeActivity.class.getName(), testingParam);
			break;
		case R.id.test_enter_more:// 更多测试结果的按钮
			// The results page gets the type and stage data as two separate serializable extras,
			// not as a TestingParamVo.
			Bundle bundle = new Bundle();
			bundle.putSerializable("testType", testType);// 测试类型
			bundle.putSerializable("testDataStage", testDataStage);// 测试阶段数据
			activity.gotoNextActivity(TestHomeActivity.class.getName(),
					TestResultActivity.class.getName(), bundle);
			break;
		}
	}

}
