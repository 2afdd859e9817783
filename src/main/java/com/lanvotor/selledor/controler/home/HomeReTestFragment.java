/*
 * Shows a retest card for one test type, coloured per type, with two actions: viewing the stage's
 * results or starting the test again. onCreateView gets the activity, inflates the layout, and
 * reads the arguments before colouring, because changeCountinuingTestPageColor dereferences
 * testType. The plan results, data results and stage read from the "testingParam" argument are
 * held only so they can be handed on to the next screen.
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
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;

import java.util.List;

public class HomeReTestFragment extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout reTestLayout;
	private Button reTestButton;
	private ImageView reTestMore;
	private BaseTestType testType;
	/**
	 * Plan and data results from the arguments, passed unchanged into the new TestingParamVo when
	 * the user retests.
	 */
	private List<TestPlanResult> resultPlanList;
	private List<TestDataResult> resultDataList;
	/**
	 * Stage data forwarded to TestResultActivity under the "testDataStage" key.
	 */
	private TestDataStage testDataStage;
	
	private BaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Cast to BaseActivity so onClick can use its gotoNextActivity and gotoStartTestActivity
		// helpers.
		activity=(BaseActivity) this.getActivity();
		View view = inflater.inflate(R.layout.fragment_home_retest, null);
		initView(view);
		initParam();
		setListener();
		changeCountinuingTestPageColor();
		return view;
	}

	private void initView(View view) {
		reTestLayout = (RelativeLayout) view.findViewById(R.id.retest_layout);
		reTestButton = (Button) view.findViewById(R.id.retest_button);
		reTestMore = (ImageView) view.findViewById(R.id.retest_more);
	}

	private void initParam() {
		Bundle bundle= getArguments();
		// testType stays null when "testingParam" is missing, and the colouring step then
		// dereferences it, so this argument is required.
		TestingParamVo testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
		if(testingParam!=null){
			testType = testingParam.getTestType();
			resultPlanList = testingParam.getResultPlans();
			resultDataList = testingParam.getResultDatas();
			testDataStage = testingParam.getStageData();
		}
	}

	private void setListener(){
		reTestButton.setOnClickListener(this);
		reTestMore.setOnClickListener(this);
	}

	/**
	 * Sets the layout and button drawables by English type name; an unmatched name keeps the
	 * layout's default look.
	 */
	private void changeCountinuingTestPageColor(){
		if(testType.getTestTypeEnName().equals("egg_quality")){
			reTestLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			reTestButton.setBackgroundResource(R.drawable.assistant_cd_buttonbg);
		}else if(testType.getTestTypeEnName().equals("layegg")){
			reTestLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			reTestButton.setBackgroundResource(R.drawable.assistant_two_buttonbg);
		}else if(testType.getTestTypeEnName().equals("pregnant")){
			reTestLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			reTestButton.setBackgroundResource(R.drawable.assistant_three_buttonbg);
		}else if(testType.getTestTypeEnName().equals("embryo")){
			reTestLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			reTestButton.setBackgroundResource(R.drawable.assistant_four_buttonbg);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The result screen receives testType and testDataStage as separate extras rather than
		// wrapped in a TestingParamVo.
		case R.id.retest_more:
			Bundle bundle1 =new Bundle();
			bundle1.putSerializable("testType",testType);
			bundle1.putSerializable("testDataStage",testDataStage);
			activity.gotoNextActivity(TestHomeActivity.class.getName(),TestResultActivity.class.getName(),bundle1);
			break;
		// Retesting builds a fresh TestingParamVo with the type and both result lists; the stage
		// data is not included.
		case R.id.retest_button:
			TestingParamVo testingParamVo = new TestingParamVo();
			testingParamVo.setTestType(testType);
			testingParamVo.setResultPlans(resultPlanList);
			testingParamVo.setResultDatas(resultDataList);
			activity.gotoStartTestActivity(TestHomeActivity.class.getName(),testingParamVo);
			break;
		default:
			break;
		}
	}

}
