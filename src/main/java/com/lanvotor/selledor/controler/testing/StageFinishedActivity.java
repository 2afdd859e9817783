/*
 * Shows the closing advice screen for one test stage. onCreate reads the TestingParamVo passed in
 * the launching Intent, finds the views and starts the stage advice request through ApiRest.
 * onResume colours the screen and fills in the stage name and overall suggestion according to the
 * test type. The advice text arrives later in StageAdviceHandler, which looks it up by the stage's
 * server code and the type's English name. testType and stageData are shared by onResume and that
 * callback, so initParam must fill them first.
 */
package com.lanvotor.selledor.controler.testing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.main.TitleNoViewFragment;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.resbean.StageAdviceResponse;
import com.selledor.service.api.home.resbean.StageDescription;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 功能：建议结束界面的主Activity
 */
public class StageFinishedActivity extends AppCompatActivity {

    /**
     * Stage taken from the testing parameters; gives the overall suggestion shown in onResume and
     * the server code used as the first key of the advice lookup.
     */
    private TestDataStage stageData;
    private TestingParamVo testingParam; //测试的参数
    /**
     * Its English name picks the colour scheme in onResume and is the second key of the advice
     * lookup.
     */
    private BaseTestType testType;
    private ApiRest api;
    private StageAdviceHandler handler;

    private TextView stageName;
    private TextView stageSuggest;
    private TextView description;
    private ImageButton returnButton;
    private RelativeLayout rlTitle;
    private RelativeLayout stageFinishedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stage_suggest);

        // initParam runs before initView because the request started in initView calls back into
        // StageAdviceHandler, which reads stageData and testType.
        initParam();
        initView();
    }

    private void initParam() {
        // The "testingParam" extra must be a serialized TestingParamVo; when it is null, testType
        // and stageData stay null.
        testingParam = (TestingParamVo) getIntent().getExtras().getSerializable("testingParam");
        if (testingParam != null) {
            testType = testingParam.getTestType();
            stageData = testingParam.getStageData();
        }
    }

    private void initView() {
        stageName = (TextView) findViewById(R.id.stagename);
        stageSuggest = (TextView) findViewById(R.id.stageresult);
        description = (TextView) findViewById(R.id.suggest);
        stageFinishedLayout = (RelativeLayout) findViewById(R.id.sugg_bg);
        // The title bar is a fragment inside this layout, so it can only be found after
        // setContentView; its view supplies the title background and the return button that
        // onResume recolours.
        TitleNoViewFragment titleNoFragment = (TitleNoViewFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        rlTitle = (RelativeLayout) titleNoFragment.getView().findViewById(R.id.rl_title);
        returnButton = (ImageButton) titleNoFragment.getView().findViewById(R.id.cancelButton);

        api = new ApiRest(this);
        handler = new StageAdviceHandler(this);
        // Only starts the request; the description is filled in later by
        // StageAdviceHandler.onSucceed.
        api.buildStageAdvice(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Branches are keyed on the English type name. sperm and male_fsh use the same colour and
        // button, only layegg passes the suggestion through ToolUtil.getResultSuggest, and a name
        // not listed leaves the screen as inflated.
        if (testType.getTestTypeEnName().equals("sperm")) {
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.spream));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.spream));
            returnButton.setBackgroundResource(R.drawable.spream_btn);
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(stageData.getOverSuggest());
        } else if (testType.getTestTypeEnName().equals("male_fsh")) {
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.spream));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.spream));
            returnButton.setBackgroundResource(R.drawable.spream_btn);
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(stageData.getOverSuggest());
        } else if (testType.getTestTypeEnName().equals("egg_quality")) {
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.egg_quality));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.egg_quality));
            returnButton.setBackgroundResource(R.drawable.oocy_btn);
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(stageData.getOverSuggest());
        } else if (testType.getTestTypeEnName().equals("layegg")) {
            rlTitle.setBackgroundColor(getResources().getColor(R.color.layegg));
            returnButton.setBackgroundResource(R.drawable.ovula_btn);
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.layegg));
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(ToolUtil.getResultSuggest(stageData.getOverSuggest()));
        } else if (testType.getTestTypeEnName().equals("pregnant")) {
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.pregnant));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.pregnant));
            returnButton.setBackgroundResource(R.drawable.pre_btn);
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(stageData.getOverSuggest());
        } else if (testType.getTestTypeEnName().equals("embryo")) {
            stageFinishedLayout.setBackgroundColor(getResources().getColor(R.color.embryo));
            rlTitle.setBackgroundColor(getResources().getColor(R.color.embryo));
            returnButton.setBackgroundResource(R.drawable.embryo_btn);
            stageName.setText(testType.getTestTypeName());
            stageSuggest.setText(stageData.getOverSuggest());
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so a pending request does not keep a
     * strong reference to the screen.
     */
    private static class StageAdviceHandler extends ApiRestCallBack<StageAdviceResponse> {

        WeakReference<StageFinishedActivity> mActivity;

        protected StageAdviceHandler(StageFinishedActivity activity) {
            super(activity);
            mActivity = new WeakReference<StageFinishedActivity>(activity);
        }

        @Override
        public void onSucceed(BaseResBean<StageAdviceResponse> baseRes) {
            // The numeric server code becomes a String key: server code 100 gives "100", and the
            // lookup below reads typeCodes "100", then the entry for the type's English name such
            // as "sperm", then its desc.
            String code = "" + mActivity.get().stageData.getServerCode();
            String des = ((StageDescription) ((Map) baseRes.getResultObj().getTypeCodes().get(code))
                    .get(mActivity.get().testType.getTestTypeEnName())).getDesc();
            Log.e("kzq", "onSucceed: " + des);
            // Two full-width spaces are put before the text to indent it as a paragraph.
            mActivity.get().description.setText("　　" + des);
        }
    }
}
