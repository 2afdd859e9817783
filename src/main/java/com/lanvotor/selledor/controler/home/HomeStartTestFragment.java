/*
 * Shows a card for starting a scheduled test and picks one of two layouts from the reagent of the
 * first plan result. For reagent "WLH" a reduced layout holds only the button and the more icon.
 * Any other reagent gets the full layout, type-based colours, and the first plan's day and time.
 * The more icon opens the stage results, and the button starts the test with the type and both
 * result lists. A dialog listener built here asks the HomeFragment registered in TestHomeActivity
 * to refresh.
 */
package com.lanvotor.selledor.controler.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.util.ToolUtil;

import java.sql.Timestamp;
import java.util.List;

public class HomeStartTestFragment extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout startTestLayout;
	private TextView startTestType;
	private TextView startTestYear;
	private TextView startTestTime;
	private Button startTestButton;
	private ImageView startTestMore;
	private BaseActivity activity;
	private BaseTestType testType;
	/**
	 * Only element 0 is read, to choose the layout and to show the time; the whole list is
	 * forwarded on click.
	 */
	private List<TestPlanResult> planResultList;
	private List<TestDataResult> resultDataList;
	private TestDataStage testDataStage;

	private HomeService homeService;


	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The activity is stored before initParam because the HomeService created there is built
		// with it.
		this.activity = (BaseActivity) getActivity();
		initParam();
		View view = null;
		// The layout choice needs at least one plan result, and the first plan decides it.
		if(planResultList!=null && planResultList.size()>0){
			TestPlanResult resultPlan = planResultList.get(0);
			if(resultPlan.getBaseReagent().getReagentEnName().equals("WLH")){
				view = initView1D(inflater);
			}else{//其他测试
				view = initView(inflater);
				// initPageColor runs only on this branch because the reduced layout does not bind
				// startTestLayout or startTestType, which it colours and fills.
				initPageColor();
				if(resultPlan!=null){
					processData(resultPlan);
				}
			}
		}
		setListener();
		return view;
	}

	private View initView(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.fragment_home_start_test, null);
		startTestType = (TextView) view.findViewById(R.id.start_test_type);
		startTestYear = (TextView) view.findViewById(R.id.start_test_year);
		startTestTime = (TextView) view.findViewById(R.id.start_test_time);
		startTestButton = (Button) view.findViewById(R.id.start_test_button);
		startTestLayout = (RelativeLayout) view
				.findViewById(R.id.start_test_layout);
		startTestMore = (ImageView) view.findViewById(R.id.start_test_more);
		return view;

	}

	/**
	 * Binds only the button and the more icon; startTestLayout, startTestType, startTestYear and
	 * startTestTime stay unset with this layout.
	 */
	private View initView1D(LayoutInflater inflater){
		View view = inflater.inflate(R.layout.fragment_home_start_test_1d, null);
		startTestButton = (Button) view.findViewById(R.id.start_test_button);
		startTestMore = (ImageView) view.findViewById(R.id.start_test_more);
		return view;
	}

	/**
	 * Both views are bound by either inflation path, so this runs after whichever layout was
	 * chosen.
	 */
	private void setListener(){
		startTestMore.setOnClickListener(this);
		startTestButton.setOnClickListener(this);
	}

	private void initParam(){
		// getArguments() must be non-null; a missing "testingParam" leaves the type, both lists
		// and the stage null.
		TestingParamVo param = (TestingParamVo) getArguments().getSerializable("testingParam");
		if(param!=null){
			testType = param.getTestType();
			planResultList = param.getResultPlans();
			resultDataList = param.getResultDatas();
			testDataStage = param.getStageData();
		}
		homeService = new HomeService(activity);
	}

	private void initPageColor(){
		if(testType.getTestTypeEnName().equals("egg_quality")){
			startTestLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			startTestType.setText(testType.getTestTypeName());
			startTestButton.setBackgroundResource(R.drawable.assistant_cd_buttonbg);
		}else if(testType.getTestTypeEnName().equals("layegg")){
			startTestLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			startTestType.setText(testType.getTestTypeName());
			startTestButton.setBackgroundResource(R.drawable.assistant_two_buttonbg);
		}else if(testType.getTestTypeEnName().equals("pregnant")){
			startTestLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			startTestType.setText(testType.getTestTypeName());
			startTestButton.setBackgroundResource(R.drawable.assistant_three_buttonbg);
		}else if(testType.getTestTypeEnName().equals("embryo")){
			startTestLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			startTestType.setText(testType.getTestTypeName());
			startTestButton.setBackgroundResource(R.drawable.assistant_four_buttonbg);
		}
	}

	/**
	 * ToolUtil formats the plan time into a string that must contain a space: for "A B", A goes to
	 * the year view and B to the time view.
	 */
	private void processData(TestPlanResult resultPlan){
		Timestamp planTime = resultPlan.getPlanTime();
		String time = ToolUtil.getTimestampTochainString(planTime);
		startTestYear.setText(time.split(" ")[0]);
		startTestTime.setText(time.split(" ")[1]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens TestResultActivity with the type and stage passed as separate extras under
		// "testType" and "testDataStage".
		case R.id.start_test_more:
			Bundle bundle1 =new Bundle();
			TestingParamVo testingParam = new TestingParamVo();
			testingParam.setTestType(testType);
			testingParam.setResultPlans(planResultList);
			bundle1.putSerializable("testType",testType);
			bundle1.putSerializable("testDataStage",testDataStage);
			activity.gotoNextActivity(TestHomeActivity.class.getName(),TestResultActivity.class.getName(), bundle1);
			break;
		case R.id.start_test_button:
			TestPlanResult resultPlan=new TestPlanResult();
			resultPlan.setStatus(1);
				// Starting passes the type and the full plan and data result lists, with null as
				// the third argument to gotoStartTestActivity.
				TestingParamVo testingParamVo = new TestingParamVo();
				testingParamVo.setTestType(testType);
				testingParamVo.setResultPlans(planResultList);
				testingParamVo.setResultDatas(resultDataList);
				activity.gotoStartTestActivity(TestHomeActivity.class.getName(), testingParamVo, null);
			break;
		default:
			break;
		}
	}


	/**
	 * Returns a listener that dismisses the dialog and, when the host is a TestHomeActivity with a
	 * fragment map, looks up the HomeFragment stored under its class name and calls refreshWomen
	 * on it.
	 */
	public DialogInterface.OnClickListener buildOnClickListener(){
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(activity instanceof TestHomeActivity){
                    // This local variable shadows the field, so the outer instance is reached
                    // explicitly through HomeStartTestFragment.this.
                    TestHomeActivity activity = (TestHomeActivity)HomeStartTestFragment.this.activity;
                    if(activity.getMapFragment()!=null){
                        HomeFragment homeFragment = (HomeFragment)activity.getMapFragment().get(HomeFragment.class.getName());
                        homeFragment.refreshWomen();
                    }
                }
			}
		};
	};
}
