/*
 * Shows the second preparation step of a test run. It follows the same pattern as the first step:
 * a serialized TestingParamVo is read from the intent, and a title, picture, description and run
 * label are chosen from the test type's English name. The unchanged object is then forwarded to
 * TestThirdActivity. onCreate runs initView, then initParam, then initContent, because initContent
 * needs both the views and the testType and times fields.
 */
package com.lanvotor.selledor.controler.testing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;

import java.util.List;

public class TestSecondActivity extends BaseActivity implements View.OnClickListener {
	private Button next;
	private ImageView close;
	private TextView descContent;
	private TextView title;
	private TextView testTimes;
	private RelativeLayout pic;
	private TestingParamVo testingParamVo;

	private BaseTestType testType;

	private List<TestDataResult> resultDatas;
	/**
	 * Run number, set to the size of the earlier results plus one, or to 1 when the result list is
	 * null.
	 */
	private int times;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_step);

		initView();
		initParam();
		initContent();

	}

	/**
	 * An if/else chain on the English type name fills the views. An unmatched name keeps only the
	 * default title, and the other views keep their layout contents.
	 */
	private void initContent() {
		// Default title; only the sperm branch overrides it.
		title.setText(getResources().getString(
				R.string.startTest_step_desc_title_1_woman));
		if (testType.getTestTypeEnName().equals("sperm")) {
			title.setText(getResources().getString(
					R.string.startTest_step_desc_title_1_1A));
			pic.setBackgroundResource(R.drawable.semen_dropwise);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_1_1A));
			testTimes.setText(getResources().getString(R.string.SemenText)
					+ "测试");
		} else if (testType.getTestTypeEnName().equals("male_fsh")) {
			pic.setBackgroundResource(R.drawable.other_insert);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_1_1));
			testTimes.setText(getResources().getString(R.string.ManTest) + "测试");
		} else if (testType.getTestTypeEnName().equals(
				"egg_quality")) {
			// Only the first plan's reagent is checked. With no plans, reagent stays null and the
			// else branch runs.
			List<TestPlanResult> resultList = testingParamVo.getResultPlans();
			BaseReagent reagent = null;
			if (resultList.size() > 0) {
				TestPlanResult testPlanResult = resultList.get(0);
				reagent = testPlanResult.getBaseReagent();
			}
			// Every type except sperm uses the same picture at this step; only the description and
			// label differ.
			pic.setBackgroundResource(R.drawable.other_insert);
			if (reagent != null && reagent.equals(BaseApplication.getReagentMap().get(
					"FSH"))) {
				descContent.setText(getResources().getString(
						R.string.startTest_step_desc_2_1));
				// The same compression as the first step keeps the label consistent across steps.
				// For example, times 7 becomes 7/2+1 = 4, and values up to 2 stay as they are.
				if (times > 2) {
					times = times / 2 + 1;
				}
				testTimes.setText(getResources().getString(R.string.Oocytes)
						+ ">第" + times + "次测试");
			} else {
				descContent.setText(getResources().getString(
						R.string.startTest_step_desc_3_1));
				// Integer half of the count. For example, times 3 shows 1 and times 1 shows 0.
				testTimes.setText(getResources().getString(R.string.Oocytes)
						+ ">第" + times / 2 + "次测试");
			}
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			pic.setBackgroundResource(R.drawable.other_insert);
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_4_1));
			testTimes.setText(getResources().getString(
					R.string.OvulationPrediction)
					+ ">第"
					+ times
					+ "次测试");
		} else if (testType.getTestTypeEnName().equals(
				"pregnant")) {
			pic.setBackgroundResource(R.drawable.other_insert);
			testTimes.setText(getResources().getString(R.string.Pregnancy)
					+ ">第" + times + "次测试");
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_5_1));
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			pic.setBackgroundResource(R.drawable.other_insert);

			testTimes.setText(getResources().getString(R.string.Embryo) + ">第"
					+ times + "次测试");
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_6_1));
		} else if (testType.getTestTypeEnName().equals("mock_test")) {
			pic.setBackgroundResource(R.drawable.other_insert);
			// The mock label carries no run number.
			testTimes.setText(getResources().getString(R.string.Mock));
			descContent.setText(getResources().getString(
					R.string.startTest_step_desc_7_1));
		}
	}

	private void initParam() {
		// Reads the "testingParam" extra. When it is null, testType is left null and times is left
		// 0.
		testingParamVo = (TestingParamVo) this.getIntent().getExtras()
				.getSerializable("testingParam");
		if (testingParamVo != null) {
			testType = testingParamVo.getTestType();
			resultDatas = testingParamVo.getResultDatas();
			if (resultDatas == null) {
				times = 1;
			} else {
				times = resultDatas.size() + 1;
			}
		}
	}

	private void initView() {
		descContent = (TextView) findViewById(R.id.start_test_desc_text2);
		title = (TextView) findViewById(R.id.tv_title_two);
		testTimes = (TextView) findViewById(R.id.test_times_twp);
		pic = (RelativeLayout) findViewById(R.id.imagerela_two);
		next = (Button) findViewById(R.id.startTestButton_two);
		close = (ImageView) findViewById(R.id.close_imabutton);

		next.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_imabutton:
			onBackPressed();
			break;
		case R.id.startTestButton_two:
			// Re-wraps the received object under the same key so the third step can read it the
			// same way.
			Bundle bundle = new Bundle();
			bundle.putSerializable("testingParam",
					testingParamVo);
			// Current and target class names go to the base class navigation helper together with
			// the bundle.
			gotoNextActivity(TestSecondActivity.class.getName(),
					TestThirdActivity.class.getName(), bundle);
			break;
		default:
			break;
		}
	}
}
