/*
 * Shows the card for a finished test stage, styled by test type, whose single button opens that
 * stage's results. onCreateView looks up the views, then reads testType and the stage from the
 * "testingParam" argument, then colours the page. That order is needed because initPageColor uses
 * both the views and testType. The type and stage are passed on as extras when the button is
 * clicked.
 */
package com.lanvotor.selledor.controler.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseFragment;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.entity.vo.TestingParamVo;

public class HomeStageFinishFragment extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout stageFinishLayout;
	private Button stageFinishButton;
	private BaseActivity activity;
	private BaseTestType testType;
	private TestDataStage testDataStage;

	private TextView stageFinishName;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		// Cast to BaseActivity so the click handler can call gotoNextActivity.
		activity = (BaseActivity) this.getActivity();
		View view = inflater.inflate(R.layout.fragment_home_stage_finish,
				null);
		initView(view);
		initParam();
		setListener();
		initPageColor();
		return view;
	}

	private void initView(View view){
		stageFinishLayout = (RelativeLayout) view
				.findViewById(R.id.stage_finish_layout);
		stageFinishName=(TextView) view.findViewById(R.id.stage_finish_name);
		stageFinishButton = (Button) view
				.findViewById(R.id.stage_finish_button);
	}

	private void initParam(){
		// Arguments must carry "testingParam"; without it testType stays null and initPageColor
		// fails when it dereferences it.
		Bundle bundle = getArguments();
		TestingParamVo testingParam=(TestingParamVo) bundle.getSerializable("testingParam");
		if(testingParam!=null){
			testType = testingParam.getTestType();
			testDataStage = testingParam.getStageData();
		}
	}

	private void setListener(){
		stageFinishButton.setOnClickListener(this);
	}

	/**
	 * egg_quality and layegg take their title from string resources, while pregnant and embryo
	 * show the name stored on the test type itself; any other name leaves the layout's defaults.
	 */
	private void initPageColor(){
		if(testType.getTestTypeEnName().equals("egg_quality")){
			stageFinishLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			stageFinishButton.setBackgroundResource(R.drawable.assistant_cd_buttonbg);
			stageFinishName.setText(R.string.Oocytes);
		}else if(testType.getTestTypeEnName().equals("layegg")){
			stageFinishLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			stageFinishButton.setBackgroundResource(R.drawable.assistant_two_buttonbg);
			stageFinishName.setText(R.string.OvulationPrediction);
		}else if(testType.getTestTypeEnName().equals("pregnant")){
			stageFinishLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			stageFinishButton.setBackgroundResource(R.drawable.assistant_three_buttonbg);
			stageFinishName.setText(testType.getTestTypeName());
		}else if(testType.getTestTypeEnName().equals("embryo")){
			stageFinishLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			stageFinishButton.setBackgroundResource(R.drawable.assistant_four_buttonbg);
			stageFinishName.setText(testType.getTestTypeName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// TestResultActivity receives the type and stage under the "testType" and
			// "testDataStage" keys, the same keys the retest and start-test cards use.
			case R.id.stage_finish_button:
				Bundle bundle =new Bundle();
				bundle.putSerializable("testType",testType);
				bundle.putSerializable("testDataStage",testDataStage);
				activity.gotoNextActivity(TestHomeActivity.class.getName(),TestResultActivity.class.getName(),bundle);
				break;
			default:
				break;
		}
	}

}
