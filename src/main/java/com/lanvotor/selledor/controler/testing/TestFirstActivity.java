/*
 * Shows the first preparation step of a test run. It reads a serialized TestingParamVo from the
 * launching intent, picks a picture, description and run label from the test type's English name,
 * and passes the same object on to TestSecondActivity when the start button is pressed. onCreate
 * must call initView, initParam and initContent in that order, because initContent writes into the
 * views that initView finds and reads the testType and times that initParam sets.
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

public class TestFirstActivity extends BaseActivity implements View.OnClickListener {
	private Button next;
	private TextView descText;
	private ImageView close;
	private TextView destTitle;
	private TextView testTimes;
	private RelativeLayout pic;

	private TestingParamVo testingParamVo;

	private BaseTestType testType;

	private List<TestDataResult> resultDatas;
	/**
	 * One more than the number of earlier results, so it counts the run about to start; for
	 * example, 4 stored results give 5.
	 */
	private int times;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_step);

		initView();
		initParam();
		initContent();
	}

	/**
	 * Chooses content with an if/else chain on the test type's English name. A name that matches
	 * no branch leaves only the title set, and the picture and description keep their layout
	 * defaults.
	 */
	private void initContent() {
		// Sets the default title first; only the sperm branch replaces it.
		destTitle.setText(getResources().getString(
				R.string.startTest_step_desc_title_0_woman));
		if (testType.getTestTypeEnName().equals("sperm")) {
			pic.setBackgroundResource(R.drawable.semen_ready);
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_0));
			destTitle.setText(getResources().getString(
					R.string.startTest_step_desc_title_0_1A));
			// Test types without a run count get a label built from a string resource plus a
			// literal suffix, with no number.
			testTimes.setText(getResources().getString(R.string.SemenText)
					+ "测试");
		} else if (testType.getTestTypeEnName().equals("male_fsh")) {
			pic.setBackgroundResource(R.drawable.other_b_ready);
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_1));
			testTimes.setText(getResources().getString(R.string.ManTest) + "测试");
		} else if (testType.getTestTypeEnName().equals(
				"egg_quality")) {
			// Only the first plan's reagent decides the sub-case. An empty list leaves reagent
			// null, which falls through to the else branch.
			List<TestPlanResult> resultList = testingParamVo.getResultPlans();
			BaseReagent reagent = null;
			if (resultList.size() > 0) {
				TestPlanResult testPlanResult = resultList.get(0);
				reagent = testPlanResult.getBaseReagent();
			}
			if (reagent != null && reagent.equals(BaseApplication.getReagentMap().get(
					"FSH"))) {
				pic.setBackgroundResource(R.drawable.other_c_ready);
				// The count is compressed once it passes 2. For example, times 5 becomes 5/2+1 =
				// 3, while times 1 or 2 is shown unchanged.
				if (times > 2) {
					times = times / 2 + 1;
				}
				testTimes.setText(getResources()
						.getString(R.string.Oocytes)
						+ ">第" + times + "次测试");
				descText.setText(getResources().getString(
						R.string.startTest_step_desc_2));
			} else {
				pic.setBackgroundResource(R.drawable.other_d_ready);
				// Shows half the count with integer division. For example, times 5 shows 2 and
				// times 1 shows 0.
				testTimes.setText(getResources()
						.getString(R.string.Oocytes)
						+ ">第" + times / 2 + "次测试");
				descText.setText(getResources().getString(
						R.string.startTest_step_desc_3));
			}
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			pic.setBackgroundResource(R.drawable.other_two_ready);
			testTimes.setText(getResources().getString(
					R.string.OvulationPrediction)
					+ ">第"
					+ times
					+ "次测试");
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_4));
		} else if (testType.getTestTypeEnName().equals("pregnant")) {
			pic.setBackgroundResource(R.drawable.other_three_ready);
			testTimes.setText(getResources().getString(R.string.Pregnancy)
					+ ">第" + times + "次测试");
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_5));
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			pic.setBackgroundResource(R.drawable.other_four_ready);
			testTimes.setText(getResources().getString(R.string.Embryo) + ">第"
					+ times + "次测试");
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_6));
		} else if (testType.getTestTypeEnName().equals("mock_test")) {
			pic.setBackgroundResource(R.drawable.practise);
			// Mock runs show a fixed label with no count.
			testTimes.setText(getResources().getString(R.string.Mock));
			descText.setText(getResources().getString(
					R.string.startTest_step_desc_7));
		}
	}

	private void initView() {
		next = (Button) findViewById(R.id.startTestButton);
		descText = (TextView) findViewById(R.id.start_test_desc_text1);
		destTitle = (TextView) findViewById(R.id.tv_title);
		testTimes = (TextView) findViewById(R.id.test_times);
		pic = (RelativeLayout) findViewById(R.id.imagerela);
		close = (ImageView) findViewById(R.id.close_imabutton);

		next.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	/**
	 * Reads the extra under the "testingParam" key. If it is absent, testType stays null and times
	 * stays 0, and initContent relies on testType being set.
	 */
	private void initParam() {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTestButton:
			// Forwards the same object unchanged, so the next step recomputes times from the same
			// result list and shows the same count.
			Bundle bundle = new Bundle();
			bundle.putSerializable("testingParam",
					testingParamVo);
			// Passes the current and target class names together with the bundle to
			// gotoNextActivity from the base class.
			gotoNextActivity(TestFirstActivity.class.getName(),
					TestSecondActivity.class.getName(), bundle);
			break;
		case R.id.close_imabutton:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
