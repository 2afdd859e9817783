/*
 * Shows an introduction card for one test type (egg_quality, layegg, pregnant or embryo), styles
 * it for that type, and decides whether its action button may appear. onCreateView runs its steps
 * in a fixed order: it looks up the views, reads the arguments, attaches the listener, then
 * applies colours and button state, because the later steps use both the views and testType.
 * Button visibility depends on AppConfig.ISASSISANTFLEXIBLE, on the stage plans fetched through
 * HomeService, on the previous data stage and on the previously run test type. A click sends the
 * user to login when no user is set. Otherwise it opens a question screen chosen by test type,
 * unless CountDownTestingService is running.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.BaseFragment;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.IntercourseAskActivity;
import com.lanvotor.selledor.controler.main.MenstruationAskActivity;
import com.lanvotor.selledor.controler.main.PregnantAskActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanStage;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.util.AppConfig;
import com.lanvotor.selledor.util.ToolUtil;

import java.util.List;

public class HomeIntroductionFramgent extends BaseFragment implements
		View.OnClickListener {

	private RelativeLayout introductionLayout;
	private TextView introductionTime;
	private Button introductionButton;

	private BaseActivity activity;

	private BaseTestType testType;

	/**
	 * Type of the previous test, read from the "lastTestType" argument; it may be null, which
	 * pageShow treats as having no predecessor.
	 */
	private BaseTestType lastTestType;

	/**
	 * Stays null unless the "prevDataStage" argument is present; only its status is read, and a
	 * status of 2 lets the button show while stage plans remain.
	 */
	private TestDataStage prevDataStage;

	private HomeService homeService;

	private TextView introductionName;
	private ImageView introductionImage;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_introduction, null);
		// Kept as BaseActivity because onClick needs its gotoNextActivity helpers and a context
		// for the service check and the toast.
		activity = (BaseActivity) this.getActivity();
		initView(view);
		initParam();
		setListener();
		initPageColor();
		// pageShow runs after initPageColor: initPageColor sets the button's background drawable,
		// and pageShow adds the label and the visibility.
		pageShow();
		return view;
	}

	private void initView(View view){
		introductionLayout = (RelativeLayout) view.findViewById(R.id.introduction_layout);
		introductionTime = (TextView) view.findViewById(R.id.introduction_time);
		introductionButton = (Button) view.findViewById(R.id.introduction_button);
		introductionName=(TextView) view.findViewById(R.id.introduction_name);
		introductionImage=(ImageView) view.findViewById(R.id.introduction_image);
	}

	private void initParam(){
		// Requires arguments carrying "testingParam" with a test type, because initPageColor,
		// pageShow and onClick all dereference testType without a null check.
		Bundle bundle = getArguments();
		TestingParamVo testingParam = (TestingParamVo) bundle.getSerializable("testingParam");
		lastTestType=(BaseTestType) bundle.getSerializable("lastTestType");
		if(bundle.getSerializable("prevDataStage")!=null){
			prevDataStage = (TestDataStage) bundle.getSerializable("prevDataStage");
		}
		if(testingParam!=null){
			testType = testingParam.getTestType();
		}
		// Built with null rather than the activity; here it is used only for the getStagePlan
		// query in pageShow.
		homeService=new HomeService(null);
	}

	private void setListener(){
		introductionButton.setOnClickListener(this);
	}

	/**
	 * Picks the background, title, image, timing hint and button drawable by the English type
	 * name, and an unmatched name keeps the layout's defaults; egg_quality, pregnant and embryo
	 * set literal hint text while layegg uses a string resource.
	 */
	private void initPageColor(){
		if(testType.getTestTypeEnName().equals("egg_quality")){
			introductionLayout.setBackgroundResource(R.drawable.assistant_cd_bg);
			introductionName.setText(R.string.Oocytes);
			introductionImage.setImageResource(R.drawable.plan_test_cd);
			introductionTime.setText("月经第二天开始测试");
			introductionButton.setBackgroundResource(R.drawable.assistant_cd_buttonbg);
		}else if(testType.getTestTypeEnName().equals("layegg")){
			introductionLayout.setBackgroundResource(R.drawable.assistant_two_bg);
			introductionName.setText(R.string.OvulationPrediction);
			introductionImage.setImageResource(R.drawable.plan_test_two);
			introductionTime.setText(R.string.only);
			introductionButton.setBackgroundResource(R.drawable.assistant_two_buttonbg);
		}else if(testType.getTestTypeEnName().equals("pregnant")){
			introductionLayout.setBackgroundResource(R.drawable.assistant_three_bg);
			introductionName.setText(R.string.Pregnancy);
			introductionImage.setImageResource(R.drawable.plan_test_three);
			introductionTime.setText("同房8天后开始测试");
			introductionButton.setBackgroundResource(R.drawable.assistant_three_buttonbg);
		}else if(testType.getTestTypeEnName().equals("embryo")){
			introductionLayout.setBackgroundResource(R.drawable.assistant_four_bg);
			introductionName.setText(R.string.Embryo);
			introductionTime.setText("确认怀孕后第二天开始测试");
			introductionImage.setImageResource(R.drawable.plan_test_four);
			introductionButton.setBackgroundResource(R.drawable.assistant_four_buttonbg);
		}
	}

	/**
	 * Sets the button label per type, then decides visibility; with the flexible flag set the
	 * button is always visible, and otherwise the plan and predecessor rules below decide.
	 */
	private void pageShow(){
		if(testType.getTestTypeEnName().equals("egg_quality")){
			introductionButton.setText("来月经啦！");
		}else if(testType.getTestTypeEnName().equals("layegg")){
			introductionButton.setText("来月经啦！");
		}else if(testType.getTestTypeEnName().equals("pregnant")){
			introductionButton.setText("啪啪啦！");
		}else if(testType.getTestTypeEnName().equals("embryo")){
			introductionButton.setText("有宝宝啦！");
		}
		if(AppConfig.ISASSISANTFLEXIBLE){
			introductionButton.setVisibility(View.VISIBLE);
		}else{
			// A TestPlanStage with status 1 is passed to getStagePlan as the template describing
			// which stage plans to fetch.
			TestPlanStage stagePlan=new TestPlanStage();
			stagePlan.setStatus(1);
			List<TestPlanStage> testingStagePlan = homeService.getStagePlan(stagePlan);
			if(testingStagePlan.size()>0){
				// Drops plans of type mock_test, sperm or male_fsh, decrementing the index after
				// each removal so the element that shifts into slot i is checked too; for [sperm,
				// layegg], sperm is removed at i=0, i becomes -1, the loop raises it to 0 and
				// layegg is checked.
				for(int i=0;i<testingStagePlan.size();i++){
					TestPlanStage testPlanStage = testingStagePlan.get(i);
					if(testPlanStage.getBaseTestType().getTestTypeEnName().equals("mock_test")
					||testPlanStage.getBaseTestType().getTestTypeEnName().equals("sperm")
					||testPlanStage.getBaseTestType().getTestTypeEnName().equals("male_fsh")){
						testingStagePlan.remove(i);
						i--;
					}
				}
			}
			// While other stage plans remain, the button shows only if a previous data stage
			// exists with status 2.
			if(testingStagePlan.size()>0){
				if(prevDataStage!=null&&prevDataStage.getStatus() == 2){
					introductionButton.setVisibility(View.VISIBLE);
				}else {
					introductionButton.setVisibility(View.GONE);
				}
			}else{
				// With no remaining plans, the button follows a fixed sequence: after egg_quality
				// only layegg may show it, after layegg only pregnant, and after pregnant only
				// embryo; a previous embryo hides it.
				if(lastTestType!=null&&(lastTestType.getTestTypeEnName().equals("egg_quality")||lastTestType.getTestTypeEnName().equals("layegg")||lastTestType.getTestTypeEnName().equals("pregnant")||lastTestType.getTestTypeEnName().equals("embryo"))){
					if(lastTestType.getTestTypeEnName().equals("egg_quality")){
						if(testType.getTestTypeEnName().equals("layegg")){
							introductionButton.setVisibility(View.VISIBLE);
						}else{
							introductionButton.setVisibility(View.GONE);
						}
					}else if(lastTestType.getTestTypeEnName().equals("layegg")){
						if(testType.getTestTypeEnName().equals("pregnant")){
							introductionButton.setVisibility(View.VISIBLE);
						}else{
							introductionButton.setVisibility(View.GONE);
						}
					}else if(lastTestType.getTestTypeEnName().equals("pregnant")){
						if(testType.getTestTypeEnName().equals("embryo")){
							introductionButton.setVisibility(View.VISIBLE);
						}else{
							introductionButton.setVisibility(View.GONE);
						}
					}else{
						introductionButton.setVisibility(View.GONE);
					}
				}else{
					// When there is no recognised previous type, only egg_quality and layegg show
					// the button.
					if(testType.getTestTypeEnName().equals("egg_quality")||testType.getTestTypeEnName().equals("layegg")){
						introductionButton.setVisibility(View.VISIBLE);
					}else{
						introductionButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.introduction_button:
				// A null user is sent to LoginActivity and fragment flag 1 is set through
				// ToolUtil; otherwise the test flow starts.
				if(BaseApplication.getUser_2()!=null){
					// Refuses to start another flow while CountDownTestingService, looked up by
					// its class name string, is running, and shows the test_testing toast instead.
					if(ToolUtil.isServiceRunning(activity, "com.lanvotor.selledor.service.CountDownTestingService")){
						Toast.makeText(activity, getString(R.string.test_testing), Toast.LENGTH_SHORT).show();
					}else{
						// pregnant goes to IntercourseAskActivity and embryo goes to
						// PregnantAskActivity without extras; every other type goes to
						// MenstruationAskActivity with a fresh TestingParamVo carrying only the
						// test type.
						if(testType.getTestTypeEnName().equals("pregnant")){
							activity.gotoNextActivity(TestHomeActivity.class.getName(),IntercourseAskActivity.class.getName());
						}else if(testType.getTestTypeEnName().equals("embryo")){
							activity.gotoNextActivity(TestHomeActivity.class.getName(),PregnantAskActivity.class.getName());
						}else{
							Bundle bundle =new Bundle();
							TestingParamVo testingParam =new TestingParamVo();
							testingParam.setTestType(testType);
							bundle.putSerializable("testingParam",testingParam);
							activity.gotoNextActivity(TestHomeActivity.class.getName(),MenstruationAskActivity.class.getName(),bundle);
						}
					}
				}else{
					activity.gotoNextActivity(TestHomeActivity.class.getName(),LoginActivity.class.getName());
                    ToolUtil.setFragmentFlag(activity, 1);
				}

				break;

			default:
				break;
		}
	}

}
