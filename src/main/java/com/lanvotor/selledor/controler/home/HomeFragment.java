/*
 * Builds the home screen: two male test tiles (sperm and male FSH) that show start, finish, retest
 * or percentage progress, and a four-page ViewPager for the female stages egg_quality, layegg,
 * pregnant and embryo. initData reloads plans and stage data from HomeService and derives
 * spermPlanResultList, manPlanResult, lastTestType and dataStageMap. processSperm, processMfsh and
 * createFragmentList read those fields, so initData must run before them on every refresh. Each
 * page fragment is chosen first by stage status and then by plan status, and the shared
 * currentItem field picks the page to open. A ManTestingBroadcast pushes live progress into the
 * male tiles while registered, and MyTask syncs with the server in the background, logs in again
 * on a 401, and then rebuilds the whole screen.
 */
package com.lanvotor.selledor.controler.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.broadcast.TestingBroadcast;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.controler.BaseFragment;
import com.lanvotor.selledor.controler.history.TestResultActivity;
import com.lanvotor.selledor.controler.login.LoginActivity;
import com.lanvotor.selledor.controler.main.TestHomeActivity;
import com.lanvotor.selledor.controler.setting.NewPeriodActivity;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.db.entity.User;
import com.lanvotor.selledor.entity.vo.TestFinishVo;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.handler.ApiRestCallBack;
import com.lanvotor.selledor.process.home.HomeService;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.process.main.SynchronizeService;
import com.lanvotor.selledor.process.main.TestResultProcessBean;
import com.lanvotor.selledor.process.manager.UserService;
import com.lanvotor.selledor.service.TestingServiceFactory;
import com.lanvotor.selledor.util.ToolUtil;
import com.selledor.service.api.BaseResBean;
import com.selledor.service.api.home.ApiRest;
import com.selledor.service.api.home.reqbean.LoginReqBean;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Doubles as the click listener for every tappable view, so one onClick switch handles tiles,
 * stage tabs, new-period and sync.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Cast once in onCreateView and used for navigation, services and dialogs throughout,
     * including from the inner broadcast and callback classes.
     */
    private BaseActivity activity;
    private ViewPager viewPager;
    private RelativeLayout homeSpermLayout;
    private RelativeLayout homeMaleFshLayout;
    private TextView homeSpermStartText;
    private TextView homeMfshStartText;
    private RelativeLayout eggQualityLayout;
    private RelativeLayout layeggLayout;
    private RelativeLayout pregnantLayout;
    private RelativeLayout embryoLayout;
    private RelativeLayout eggQualityLineLayout;
    private RelativeLayout layeggLineLayout;
    private RelativeLayout pregnantLineLayout;
    private RelativeLayout embryoLineLayout;
    private ImageView eggQualityImage;
    private ImageView layeggImage;
    private ImageView pregnantImage;
    private ImageView embryoImage;
    private TextView deviceCode;
    private ImageView newPeriod;
    private ImageView homeSync;
    /**
     * Replaced with a new HomeService on every initData call; the create* helpers use whichever
     * instance the last refresh made.
     */
    private HomeService homeService;


    /**
     * Page indices of the female pager; createFragmentList adds fragments in exactly this order,
     * so these values and that order must change together.
     */
    private final static int item_egg_quality=0;
    private final static int item_layegg=1;
    private final static int item_pregnant=2;
    private final static int item_embryo=3;

    /**
     * Rebuilt on each refresh and handed to the adapter, which then drops the fragments of the
     * previous list.
     */
    private List<Fragment> fragmentList;
    private WomanPagerAdapter adapter;
    /**
     * Holds every plan, male and female; initData picks the male ones out and createFragmentList
     * scans the same list by reagent name for the female pages.
     */
    private List<TestPlanResult> planResultList;
    private List<TestDataStage> dataStageList;
    /**
     * Keyed by BaseTestType, so lookups with the objects from BaseApplication.getTestTypeMap()
     * match only through BaseTestType's equals and hashCode; a missing key yields null, which
     * callers read as "no stage data for this type".
     */
    private HashMap<BaseTestType,TestDataStage> dataStageMap;
    /**
     * Set from the "fromActivity" fragment argument in initParam.
     */
    private String  fromActivity=null;
    /**
     * Stays null, not empty, when there is no SEMEN plan; every check in this class compares it
     * against null.
     */
    private List<TestPlanResult> spermPlanResultList=null;
    /**
     * Only one MFSH plan is kept; if several exist, the last one in list order wins.
     */
    private TestPlanResult manPlanResult=null;
    /**
     * The stage type with the highest id among stage records whose status is 2; null when there is
     * none.
     */
    private BaseTestType lastTestType=null;
    /**
     * Kept across refreshes and not reset by createFragmentList, so once a page has been chosen
     * later rebuilds change it only where a branch assigns it again.
     */
    private Integer currentItem=null;
    /**
     * Non-null exactly while the receiver is registered; registerBroadcast and unregisterBroadcast
     * use it as their guard.
     */
    private ManTestingBroadcast manTestingBroadcast;
    /**
     * Set to "sperm" when the sperm countdown is found running; showProgress then also closes the
     * activity's warning.
     */
    private String currentTestType=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in this order: bind views, read arguments, attach listeners, load
        // data, then build the pager, because processWoman needs the lists and map that initData
        // fills.
        activity=(BaseActivity)getActivity();
        View view=inflater.inflate(R.layout.fragment_home,null);

        initFindViewById(view);
        initParam();
        setListener();
        initData();
        processWoman();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is dropped whenever the fragment stops; onResume runs refreshAll, which
        // registers it again if a countdown is still running.
        unregisterBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs right after onCreateView, so the pager fragments are built
        // once by processWoman and then replaced here.
        refreshAll();
    }

    //刷新全部数据
    public void refreshAll(){
        initData();
        processSperm();
        processMfsh();
        fragmentList=createFragmentList(planResultList,dataStageList);
        adapter.setFragments(fragmentList);
        // With no device the code label keeps whatever text it already had.
        if(BaseApplication.getDevice()!=null){
            deviceCode.setText(BaseApplication.getDevice().getDeviceCode());
        }
    }

    /**
     * Updates only the two male tiles; the female pager keeps its current fragments.
     */
    public void refreshMen(){
        initData();
        processSperm();
        processMfsh();
    }

    /**
     * Rebuilds only the female pages; it relies on adapter, so it must not run before onCreateView
     * has called processWoman.
     */
    public void refreshWomen(){
        initData();
        fragmentList=createFragmentList(planResultList,dataStageList);
        adapter.setFragments(fragmentList);
    }

    /**
     * Every later method assumes these lookups succeeded; an id missing from fragment_home would
     * surface as a NullPointerException at first use.
     */
    private void initFindViewById( View view){
        homeSpermLayout=(RelativeLayout)view.findViewById(R.id.home_sperm_layout);
        homeMaleFshLayout=(RelativeLayout)view.findViewById(R.id.home_malefsh_layout);
        homeSpermStartText=(TextView)view.findViewById(R.id.home_sperm_start_text);
        homeMfshStartText=(TextView)view.findViewById(R.id.home_malefsh_start_text);

        viewPager=(ViewPager)view.findViewById(R.id.home_woman_viewPager);

        eggQualityLayout=(RelativeLayout)view.findViewById(R.id.home_woman_egg_quality);
        layeggLayout=(RelativeLayout)view.findViewById(R.id.home_woman_layegg);
        pregnantLayout=(RelativeLayout)view.findViewById(R.id.home_woman_pregnant);
        embryoLayout=(RelativeLayout)view.findViewById(R.id.home_woman_embryo);

        eggQualityLineLayout=(RelativeLayout)view.findViewById(R.id.home_woman_line_egg_quality_layout);
        layeggLineLayout=(RelativeLayout)view.findViewById(R.id.home_woman_line_layegg_layout);
        pregnantLineLayout=(RelativeLayout)view.findViewById(R.id.home_woman_line_pregnant_layout);
        embryoLineLayout=(RelativeLayout)view.findViewById(R.id.home_woman_line_embryo_layout);

        eggQualityImage=(ImageView)view.findViewById(R.id.home_woman_egg_quality_image);
        layeggImage=(ImageView)view.findViewById(R.id.home_woman_layegg_image);
        pregnantImage=(ImageView)view.findViewById(R.id.home_woman_pregnant_image);
        embryoImage=(ImageView)view.findViewById(R.id.home_woman_embryo_image);

        newPeriod=(ImageView)view.findViewById(R.id.home_new_period);
        homeSync=(ImageView)view.findViewById(R.id.home_sync);

        deviceCode=(TextView)view.findViewById(R.id.device_code);
    }

    private void initParam(){
        // The arguments are optional; without them fromActivity stays null.
        Bundle b=this.getArguments();
        if(b!=null){
            fromActivity=b.getString("fromActivity");//获取调用父activity
        }

    }



    //遍历男科检测
    private void initData(){

        // Cleared first so that values from the previous refresh cannot survive when the new data
        // no longer contains a SEMEN or MFSH plan or any finished stage.
        spermPlanResultList=null;
        manPlanResult=null;
        lastTestType=null;

        homeService=new HomeService(activity);
        // The list is iterated directly, so HomeService is expected to return a list (possibly
        // empty) and never null.
        planResultList=homeService.getResultPlanAll();
        Iterator<TestPlanResult> itPlan=planResultList.iterator();
        while(itPlan.hasNext()){
            TestPlanResult testPlanResult=itPlan.next();
            // Plans are classified by the reagent's English name; several SEMEN plans can exist
            // and all are collected for the sperm countdown.
            if(testPlanResult.getBaseReagent().getReagentEnName().equals("SEMEN")){//是精子
                if(spermPlanResultList==null){
                    spermPlanResultList=new ArrayList<TestPlanResult>();
                }
                spermPlanResultList.add(testPlanResult);
            }
            if(testPlanResult.getBaseReagent().getReagentEnName().equals("MFSH")){//是男性fsh
                manPlanResult=testPlanResult;
            }
        }

        // Every stage record goes into dataStageMap; if two records share a test type, the later
        // one replaces the earlier in the map.
        dataStageList=homeService.getStageDataAll();
        dataStageMap=new HashMap<BaseTestType,TestDataStage>();
        Iterator<TestDataStage> it=dataStageList.iterator();
        int lastTestTypeId=0;
        while(it.hasNext()){
            TestDataStage testDataStage=it.next();
            dataStageMap.put(testDataStage.getBaseTestType(),testDataStage);
            // Keeps a running maximum of type ids among finished stages. Example: status-2 stages
            // with type ids 1 and 3 plus a status-1 stage with id 2 give lastTestType = id 3.
            // Starting from 0 means a type id of 0 or less is never chosen.
            if(testDataStage.getStatus().intValue()==2&&testDataStage.getBaseTestType().getId().intValue()>lastTestTypeId){
                lastTestType=testDataStage.getBaseTestType();
                lastTestTypeId=testDataStage.getBaseTestType().getId();
            }
        }
    }


    private void setListener(){
        homeSpermLayout.setOnClickListener(this);
        homeMaleFshLayout.setOnClickListener(this);
        eggQualityLayout.setOnClickListener(this);
        layeggLayout.setOnClickListener(this);
        pregnantLayout.setOnClickListener(this);
        embryoLayout.setOnClickListener(this);
        newPeriod.setOnClickListener(this);
        homeSync.setOnClickListener(this);

        // Only onPageSelected matters here: it moves the stage indicator to the page the user
        // swiped or tapped to, looking each page's type up by name in the application's type map.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case item_egg_quality:
                        showStageLine(BaseApplication.getTestTypeMap().get("egg_quality"));
                        break;
                    case item_layegg:
                        showStageLine(BaseApplication.getTestTypeMap().get("layegg"));
                        break;
                    case item_pregnant:
                        showStageLine(BaseApplication.getTestTypeMap().get("pregnant"));
                        break;
                    case item_embryo:
                        showStageLine(BaseApplication.getTestTypeMap().get("embryo"));
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //设置精子检测启动状态
    private void processSperm(){
        // Three outcomes with no plan versus a plan: start text when no sperm stage exists, finish
        // text when one does; with a plan, a percentage while the countdown service runs,
        // otherwise the testing text.
        if(spermPlanResultList==null){//无精子检测计划
            TestDataStage spermDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("sperm"));
            if(spermDataStage==null){
                homeSpermStartText.setText(getString(R.string.home_man_start_text));
            }else{
                homeSpermStartText.setText(getString(R.string.home_man_finish_text));
            }
        }
        else{

            // The running service is detected by its class name as a string, so renaming or moving
            // that service class silently changes this branch.
            if(ToolUtil.isServiceRunning(activity,"com.lanvotor.selledor.service.CountDownTestingService")){//检测服务启动了
                // The percentage comes from TestingServiceFactory and covers all sperm plans
                // together; the broadcast registered next keeps it updated.
                int showNum= TestingServiceFactory.computePastTime(BaseApplication.getTestTypeMap().get("sperm"),spermPlanResultList);
                homeSpermStartText.setText(showNum+"%");
                // Safe to call on every refresh because registerBroadcast does nothing when the
                // receiver already exists.
                registerBroadcast();
                currentTestType="sperm";
            }else{//检测服务没有启动
                homeSpermStartText.setText(getString(R.string.home_man_testing_text));
            }

        }
    }

    //设置男性FSH检测启动状态
    private void processMfsh(){
        // Same shape as processSperm, except that a plan in status 3 shows the retest text before
        // the service is even checked.
        if(manPlanResult==null){//无男性fsh检测计划
            TestDataStage mFshDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("male_fsh"));
            if(mFshDataStage==null){
                homeMfshStartText.setText(getString(R.string.home_man_start_text));
            }else{
                homeMfshStartText.setText(getString(R.string.home_man_finish_text));
            }
        }else{//有male fsh 测试计划

            if(manPlanResult.getStatus().intValue()==3){//待复测
                homeMfshStartText.setText(getString(R.string.home_man_retest_text));
            }
            else{

                if(ToolUtil.isServiceRunning(activity,"com.lanvotor.selledor.service.CountDownTestingService")){//检测服务启动了
                    // computePastTime takes a list, so the single MFSH plan is wrapped in a
                    // one-element list.
                    List<TestPlanResult> manPlanResultList=new ArrayList<TestPlanResult>();
                    manPlanResultList.add(manPlanResult);
                    int showNum= TestingServiceFactory.computePastTime(BaseApplication.getTestTypeMap().get("male_fsh"),manPlanResultList);
                    homeMfshStartText.setText(showNum+"%");
                    // Unlike the sperm branch, currentTestType is not set here, so progress for
                    // male FSH does not close the activity warning.
                    registerBroadcast();
                }else{//检测服务关闭
                    homeMfshStartText.setText(getString(R.string.home_man_testing_text));
                }

            }

        }

    }

    //注册广播
    private void registerBroadcast(){
        // Sperm and male FSH may both ask for the receiver in one refresh; the null check keeps it
        // to one registration.
        if(manTestingBroadcast==null){
            manTestingBroadcast=new ManTestingBroadcast();
            TestingServiceFactory.registerTestingReceiver(activity,manTestingBroadcast);
        }
    }

    //取消注册广播
    private void unregisterBroadcast(){
        // Clearing the field lets the next registerBroadcast create and register a fresh receiver.
        if(manTestingBroadcast!=null){
            TestingServiceFactory.unregisterTestingReceiver(activity,manTestingBroadcast);
            manTestingBroadcast=null;
        }

    }

    //设置检测启动状态
    private void processWoman(){

        // The adapter is created only here; later refreshes swap its contents through setFragments
        // instead of building a new adapter.
        fragmentList=createFragmentList(planResultList,dataStageList);
        adapter=new WomanPagerAdapter(getChildFragmentManager(),fragmentList);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps every one of the four pages alive, so swiping never destroys and
        // recreates a stage fragment.
        viewPager.setOffscreenPageLimit(4);


        //未确定选中项时默认选择第一个Item
        if(currentItem==null){
            currentItem=item_egg_quality;
        }
        // The indicator is set directly below instead of depending on the page listener; the
        // switch mirrors onPageSelected.
        viewPager.setCurrentItem(currentItem);
        switch (currentItem){
            case item_egg_quality:
                showStageLine(BaseApplication.getTestTypeMap().get("egg_quality"));
                break;
            case item_layegg:
                showStageLine(BaseApplication.getTestTypeMap().get("layegg"));
                break;
            case item_pregnant:
                showStageLine(BaseApplication.getTestTypeMap().get("pregnant"));
                break;
            case item_embryo:
                showStageLine(BaseApplication.getTestTypeMap().get("embryo"));

                break;
        }
    }

    /**
     * Keeps its own FragmentManager so setFragments can remove the fragments of the old list
     * before the new list takes over.
     */
    private class WomanPagerAdapter extends FragmentPagerAdapter{
        private List<Fragment> fragmentList;
        private FragmentManager fm;
        public WomanPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fm=fm;
            this.fragmentList=fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * FragmentPagerAdapter reuses a fragment it already finds in the manager for a position,
         * so the old fragments are removed first; otherwise getItem would not be asked for the new
         * ones.
         */
        public void setFragments(List<Fragment> fragments) {

            if (fragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : fragmentList) {
                    ft.remove(f);
                }
                ft.commit();
                // Runs the removals now, so they are finished before notifyDataSetChanged makes
                // the pager instantiate pages again.
                fm.executePendingTransactions();
            }
            // A null old list (not possible after construction from createFragmentList) just skips
            // the removal step.
            this.fragmentList=fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged drop and
            // re-create all pages from the new list.
            return POSITION_NONE;
        }


        private List<String> mTagList;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }


    }

    //创建需要显示的Fragment 集合
    private List<Fragment> createFragmentList(List<TestPlanResult> planResultList,List<TestDataStage> dataStageList){
        // Returns four fragments in page order. Without a logged-in user all four are introduction
        // pages and currentItem is left alone; otherwise stage data fills slots first, then plans,
        // then introductions fill any slot still empty.
        Fragment eggQualityFragment=null;
        Fragment layeggFragment=null;
        Fragment pregnantFragment=null;
        Fragment embryoFragment=null;
        List<Fragment>  fragmentList=null;
        if(BaseApplication.getUser_2()==null){
            eggQualityFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("egg_quality"));
            layeggFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("layegg"));
            pregnantFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("pregnant"));
            embryoFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("embryo"));

            fragmentList=new ArrayList<Fragment>();
            fragmentList.add(eggQualityFragment);
            fragmentList.add(layeggFragment);
            fragmentList.add(pregnantFragment);
            fragmentList.add(embryoFragment);
        }else{
            // First pass: only a stage with status 2 yields a fragment (a finish page); any other
            // status returns null, which leaves the slot open so a later record or a plan can
            // still fill it.
            Iterator<TestDataStage> womanStageDataIt=dataStageList.iterator();
            while(womanStageDataIt.hasNext()){//根据结果数据生成相应的Fragment
                TestDataStage testDataStage=womanStageDataIt.next();

                if("egg_quality".equals(testDataStage.getBaseTestType().getTestTypeEnName())&&eggQualityFragment==null){
                    int status=testDataStage.getStatus();
                    eggQualityFragment=createFragmentByStageDataStatus(status,testDataStage.getBaseTestType());

                }

                else if("layegg".equals(testDataStage.getBaseTestType().getTestTypeEnName())&&layeggFragment==null){
                    int status=testDataStage.getStatus();
                    layeggFragment=createFragmentByStageDataStatus(status,testDataStage.getBaseTestType());

                }

                else if("pregnant".equals(testDataStage.getBaseTestType().getTestTypeEnName())&&pregnantFragment==null){
                    int status=testDataStage.getStatus();
                    pregnantFragment=createFragmentByStageDataStatus(status,testDataStage.getBaseTestType());

                }

                else if("embryo".equals(testDataStage.getBaseTestType().getTestTypeEnName())&&embryoFragment==null){
                    int status=testDataStage.getStatus();
                    embryoFragment=createFragmentByStageDataStatus(status,testDataStage.getBaseTestType());

                }
            }

            // Second pass: plans fill the slots still empty and also move currentItem toward the
            // stage that is in progress.
            Iterator<TestPlanResult> womanPlanIt=planResultList.iterator();
            while(womanPlanIt.hasNext()){//根据计划生成相应的Fragment
                TestPlanResult testPlanResult=womanPlanIt.next();
                // FSH and WLH plans both feed the egg-quality page; whichever appears first fills
                // it and the other is then ignored.
                if("FSH".equals(testPlanResult.getBaseReagent().getReagentEnName())&&eggQualityFragment==null){
                    int status=testPlanResult.getStatus();
                    eggQualityFragment=createFragmentByPlanStatus(status,testPlanResult.getTestPlanStage().getBaseTestType(),testPlanResult);

                    TestDataStage dataStage =dataStageMap.get(testPlanResult.getTestPlanStage().getBaseTestType());
                    // If the egg-quality stage already finished (status 2), the pager opens on the
                    // next page, layegg, instead.
                    if(dataStage!=null&&dataStage.getStatus().intValue()==2){
                        currentItem=item_layegg;
                    }else{
                        currentItem=item_egg_quality;
                    }

                }
                else if("WLH".equals(testPlanResult.getBaseReagent().getReagentEnName())&&eggQualityFragment==null){
                    int status=testPlanResult.getStatus();
                    eggQualityFragment=createFragmentByPlanStatus(status,testPlanResult.getTestPlanStage().getBaseTestType(),testPlanResult);
                    TestDataStage dataStage =dataStageMap.get(testPlanResult.getTestPlanStage().getBaseTestType());
                    if(dataStage!=null&&dataStage.getStatus().intValue()==2){
                        currentItem=item_layegg;
                    }else{
                        currentItem=item_egg_quality;
                    }
                }
                else if("LH".equals(testPlanResult.getBaseReagent().getReagentEnName())){//对于LH来说,如果layegg为空,则填充,如果layegg有值,则是需要复测则重新赋值
                    if(layeggFragment==null){
                        int status=testPlanResult.getStatus();
                        layeggFragment=createFragmentByPlanStatus(status, testPlanResult.getTestPlanStage().getBaseTestType(), testPlanResult);

                        TestDataStage dataStage =dataStageMap.get(testPlanResult.getTestPlanStage().getBaseTestType());
                        // currentItem changes only when it has not been set yet or when layegg
                        // stage data exists. Example: an FSH plan earlier set item_egg_quality and
                        // there is no layegg stage, so the page stays on egg quality.
                        if(currentItem==null||dataStage!=null){

                            if(dataStage!=null&&dataStage.getStatus().intValue()==2){
                                currentItem=item_pregnant;
                            }else{
                                currentItem=item_layegg;
                            }

                        }

                    }else{
                        int status=testPlanResult.getStatus();
                        // A status-0 LH plan found after the slot is already filled does not
                        // replace that fragment.
                        if(status==1||status==3){
                            layeggFragment=createFragmentByPlanStatus(status, testPlanResult.getTestPlanStage().getBaseTestType(), testPlanResult);

                            TestDataStage dataStage =dataStageMap.get(testPlanResult.getTestPlanStage().getBaseTestType());
                            if(currentItem==null||dataStage!=null){

                                if(dataStage!=null&&dataStage.getStatus().intValue()==2){
                                    currentItem=item_pregnant;
                                }else{
                                    currentItem=item_layegg;
                                }

                            }
                        }
                    }
                }

                else if("HCG_HIGH".equals(testPlanResult.getBaseReagent().getReagentEnName())&&pregnantFragment==null){
                    int status=testPlanResult.getStatus();
                    pregnantFragment=createFragmentByPlanStatus(status,testPlanResult.getTestPlanStage().getBaseTestType(),testPlanResult);
                    TestDataStage dataStage =dataStageMap.get(testPlanResult.getTestPlanStage().getBaseTestType());
                    // A finished pregnant stage sends the pager to the embryo page; otherwise it
                    // opens on pregnant.
                    if(dataStage!=null&&dataStage.getStatus().intValue()==2){
                        currentItem=item_embryo;
                    }else{
                        currentItem=item_pregnant;
                    }
                }

                else if("HCG_LOW".equals(testPlanResult.getBaseReagent().getReagentEnName())&&embryoFragment==null){
                    int status=testPlanResult.getStatus();
                    embryoFragment=createFragmentByPlanStatus(status, testPlanResult.getTestPlanStage().getBaseTestType(), testPlanResult);


                    // An HCG_LOW plan always selects the embryo page when it fills that slot.
                    currentItem=item_embryo;
                }


            }

            // Fallback only while no page has been chosen, so in practice on the first build when
            // no plan set one: it opens the page after the last finished stage. Example:
            // lastTestType "layegg" opens item_pregnant; "embryo" stays on embryo; any other name
            // gives egg quality.
            if(currentItem==null&&lastTestType!=null){
                if(lastTestType.getTestTypeEnName().equals("egg_quality")){
                    currentItem=item_layegg;
                }
                else if(lastTestType.getTestTypeEnName().equals("layegg")){
                    currentItem=item_pregnant;
                }
                else if(lastTestType.getTestTypeEnName().equals("pregnant")){
                    currentItem=item_embryo;
                }
                else if(lastTestType.getTestTypeEnName().equals("embryo")){
                    currentItem=item_embryo;
                }else{
                    currentItem=item_egg_quality;
                }
            }

            // Also covers a plan whose status none of the create* paths handle, since
            // createFragmentByPlanStatus returns null for it.
            if(eggQualityFragment==null){
                eggQualityFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("egg_quality"));
            }

            if(layeggFragment==null){
                layeggFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("layegg"));
            }

            if(pregnantFragment==null){
                pregnantFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("pregnant"));
            }

            if(embryoFragment==null){
                embryoFragment=createHomeIntroductionFramgent(BaseApplication.getTestTypeMap().get("embryo"));
            }

            // Added in item_* index order; the pager, the tab clicks and showStageLine all depend
            // on this order.
            fragmentList=new ArrayList<Fragment>();
            fragmentList.add(eggQualityFragment);
            fragmentList.add(layeggFragment);
            fragmentList.add(pregnantFragment);
            fragmentList.add(embryoFragment);
        }

        return fragmentList;
    }

    //通过计划的状态来创建响应的Fragment
    private Fragment createFragmentByPlanStatus(int status, BaseTestType testType,TestPlanResult resultPlan){

        return  status==0?createHomeStartTestFragment(testType,resultPlan)://等待检测
                status==1?(ToolUtil.isServiceRunning(getContext(), "com.lanvotor.selledor.service.CountDownTestingService")?createHomeTestingFragment(testType,resultPlan):createHomeTestEnterFragment(testType,resultPlan))://可检测
                        status==3?createHomeReTestFragment(testType,resultPlan):null;//需要复测
    }

    //通过阶段结果的状态来创建响应的Fragment
    private Fragment createFragmentByStageDataStatus(int status, BaseTestType testType){
        // Only status 2 produces a page; every other status returns null so the slot stays open
        // for plans.
        return status==2?createHomeStageFinishFragment(testType):null;
    }

    //----------状态生成相应的Fragment--------------

    //创建主页入孕宝介绍的FrageMent
    private Fragment createHomeIntroductionFramgent(BaseTestType testType){
        // Each page gets the stage data of the stage before it in the order egg_quality, layegg,
        // pregnant, embryo; egg_quality has no predecessor, and a missing predecessor stage also
        // passes null.
        HomeIntroductionFramgent homeIntroductionFramgent=new HomeIntroductionFramgent();
        Bundle bundle=new Bundle();


        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        TestDataStage prevDataStage=null;
        // testType must not be null here, since its name is read right away; a type missing from
        // the application's type map would fail on this line.
        if(testType.getTestTypeEnName().equals("layegg")){//判断参数生成
            prevDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("egg_quality"));
        }
        else if(testType.getTestTypeEnName().equals("pregnant")){//判断参数生成
            prevDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("layegg"));
        }
        else if(testType.getTestTypeEnName().equals("embryo")){//判断参数生成
            prevDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("pregnant"));
        }

        bundle.putSerializable("testingParam", testingParam);
        bundle.putSerializable("prevDataStage",prevDataStage);
        // lastTestType is passed along so the introduction page also knows the most recent
        // finished stage.
        bundle.putSerializable("lastTestType",lastTestType);
        homeIntroductionFramgent.setArguments(bundle);
        return homeIntroductionFramgent;
    }

    //创建主页入孕宝开始测试的FrageMent
    private Fragment createHomeStartTestFragment(BaseTestType testType, TestPlanResult resultPlan){
        HomeStartTestFragment homeIntroductionFramgent=new HomeStartTestFragment();
        Bundle bundle=new Bundle();

        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        List<TestPlanResult> resultPlanList=new ArrayList<TestPlanResult>();
        resultPlanList.add(resultPlan);
        testingParam.setResultPlans(resultPlanList);
        // The stage for this type may be missing, in which case getResultDataList receives null.
        List<TestDataResult> resultDataList=homeService.getResultDataList(dataStageMap.get(testType));
        testingParam.setResultDatas(resultDataList);
        testingParam.setStageData(dataStageMap.get(testType));

        bundle.putSerializable("testingParam", testingParam);
        homeIntroductionFramgent.setArguments(bundle);
        return homeIntroductionFramgent;
    }

    //创建主页入孕宝正在测试的Framgent
    private Fragment createHomeTestingFragment(BaseTestType testType, TestPlanResult resultPlan){
        // Only the type and the single plan are passed; the live progress comes from the running
        // countdown service, not from stored results.
        HomeTestingFragment homeTestingFragment=new HomeTestingFragment();
        Bundle bundle=new Bundle();

        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        List<TestPlanResult> resultPlanList=new ArrayList<TestPlanResult>();
        resultPlanList.add(resultPlan);
        testingParam.setResultPlans(resultPlanList);


        bundle.putSerializable("testingParam", testingParam);
        homeTestingFragment.setArguments(bundle);
        return homeTestingFragment;
    }

    //创建主页入孕宝进入测试的FrageMent
    private Fragment createHomeTestEnterFragment(BaseTestType testType, TestPlanResult resultPlan){
        // Carries the plan plus any stage data for the type, which may be null.
        HomeTestEnterFragment homeTestEnterFragment=new HomeTestEnterFragment();
        Bundle bundle=new Bundle();

        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        List<TestPlanResult> resultPlanList=new ArrayList<TestPlanResult>();
        resultPlanList.add(resultPlan);
        testingParam.setResultPlans(resultPlanList);
        testingParam.setStageData(dataStageMap.get(testType));

        bundle.putSerializable("testingParam", testingParam);
        homeTestEnterFragment.setArguments(bundle);
        return homeTestEnterFragment;
    }

    //创建阶段结果完成展示的FrageMent
    private Fragment createHomeStageFinishFragment(BaseTestType testType){
        // Only called for stages with status 2, so the stage data looked up here exists.
        HomeStageFinishFragment  homeStageFinishFragment=new HomeStageFinishFragment();
        Bundle bundle=new Bundle();


        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        testingParam.setStageData(dataStageMap.get(testType));


        bundle.putSerializable("testingParam", testingParam);
        homeStageFinishFragment.setArguments(bundle);
        return homeStageFinishFragment;
    }

    //创建主页入孕宝需要复测的FrageMent
    private Fragment createHomeReTestFragment(BaseTestType testType, TestPlanResult resultPlan){
        // Same arguments as the start page: the plan, earlier result data for this stage and the
        // stage itself.
        HomeReTestFragment  homeReTestFragment=new HomeReTestFragment();
        Bundle bundle=new Bundle();

        TestingParamVo testingParam =new TestingParamVo();
        testingParam.setTestType(testType);
        List<TestPlanResult> resultPlanList=new ArrayList<TestPlanResult>();
        resultPlanList.add(resultPlan);
        testingParam.setResultPlans(resultPlanList);
        List<TestDataResult> resultDataList=homeService.getResultDataList(dataStageMap.get(testType));
        testingParam.setResultDatas(resultDataList);
        testingParam.setStageData(dataStageMap.get(testType));


        bundle.putSerializable("testingParam", testingParam);
        homeReTestFragment.setArguments(bundle);
        return homeReTestFragment;

    }






    @Override
    public void onClick(View view) {
        // The four stage tabs work without a login; every other view sends a logged-out user to
        // LoginActivity and stops there.
        if(view.getId()!=R.id.home_woman_egg_quality&&view.getId()!=R.id.home_woman_layegg&&view.getId()!=R.id.home_woman_pregnant&&view.getId()!=R.id.home_woman_embryo){
            if(BaseApplication.getUser_2()==null){
                activity.gotoNextActivity(TestHomeActivity.class.getName(), LoginActivity.class.getName());
                return;
            }
        }
        switch (view.getId()){
            case R.id.home_woman_egg_quality:
                // setCurrentItem triggers onPageSelected, which moves the stage indicator, so the
                // tab cases need no extra call.
                viewPager.setCurrentItem(item_egg_quality);
                break;
            case R.id.home_woman_layegg:
                viewPager.setCurrentItem(item_layegg);
                break;
            case R.id.home_woman_pregnant:
                viewPager.setCurrentItem(item_pregnant);
                break;
            case R.id.home_woman_embryo:
                viewPager.setCurrentItem(item_embryo);
                break;
            case R.id.home_sperm_layout:

                // With no sperm plan, the user starts a new test if no sperm stage exists, or
                // views earlier results if it does; with plans, the countdown screen opens with
                // every sperm plan.
                if(spermPlanResultList==null){//无精子检测计划
                    TestDataStage spermDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("sperm"));
                    if(spermDataStage==null){//无精子检测结果

                        TestingParamVo testingParam =new TestingParamVo();
                        testingParam.setTestType(BaseApplication.getTestTypeMap().get("sperm"));
                        activity.gotoStartTestActivity(TestHomeActivity.class.getName(), testingParam);
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("testType",BaseApplication.getTestTypeMap().get("sperm"));
                        activity.gotoNextActivity(TestHomeActivity.class.getName(), TestResultActivity.class.getName(),bundle);
                    }
                }
                else{


                    TestingParamVo testingParam =new TestingParamVo();
                    testingParam.setTestType(BaseApplication.getTestTypeMap().get("sperm"));
                    testingParam.setResultPlans(spermPlanResultList);
                    activity.gotoCountDownTestingActivity(TestHomeActivity.class.getName(), testingParam);



                }

                break;
            case R.id.home_malefsh_layout:
                if(manPlanResult==null){//无男性fsh检测计划
                    TestDataStage mFshDataStage=dataStageMap.get(BaseApplication.getTestTypeMap().get("male_fsh"));
                    if(mFshDataStage==null){//无男性FSH检测结果
                        TestingParamVo testingParam =new TestingParamVo();
                        testingParam.setTestType(BaseApplication.getTestTypeMap().get("male_fsh"));
                        activity.gotoStartTestActivity(TestHomeActivity.class.getName(), testingParam);
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("testType",BaseApplication.getTestTypeMap().get("male_fsh"));
                        activity.gotoNextActivity(TestHomeActivity.class.getName(), TestResultActivity.class.getName(),bundle);
                    }
                }else{

                    // A plan waiting for retest (status 3) goes back to the start-test screen with
                    // that plan; any other plan status opens the countdown screen.
                    if(manPlanResult.getStatus().intValue()==3){//待复测
                        TestingParamVo testingParam =new TestingParamVo();
                        testingParam.setTestType(BaseApplication.getTestTypeMap().get("male_fsh"));
                        List<TestPlanResult> testPlanResultList=new ArrayList<TestPlanResult>();
                        testPlanResultList.add(manPlanResult);
                        testingParam.setResultPlans(testPlanResultList);
                        activity.gotoStartTestActivity(TestHomeActivity.class.getName(), testingParam);
                    }
                    else{

                        TestingParamVo testingParam =new TestingParamVo();
                        testingParam.setTestType(BaseApplication.getTestTypeMap().get("male_fsh"));
                        List<TestPlanResult> manPlanResultList=new ArrayList<TestPlanResult>();
                        manPlanResultList.add(manPlanResult);
                        testingParam.setResultPlans(manPlanResultList);
                        activity.gotoCountDownTestingActivity(TestHomeActivity.class.getName(), testingParam);

                    }

                }
                break;
            case R.id.home_new_period://新的周期
                // isStartPeriod shows its own hint when there is nothing to reset; a running
                // countdown also blocks a new period with a toast.
                if(isStartPeriod()) {//允许开始新周期
                    if(ToolUtil.isServiceRunning(activity, "com.lanvotor.selledor.service.CountDownTestingService")){
                        Toast.makeText(activity, getString(R.string.test_testing), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.gotoNextActivity(TestHomeActivity.class.getName(), NewPeriodActivity.class.getName());
                }

                break;
            case R.id.home_sync:



                // Sync is refused while a countdown runs; otherwise a confirmation dialog comes
                // first, worded as a data-loss warning when the activity reports an unfinished
                // plan.
                if(ToolUtil.isServiceRunning(activity, "com.lanvotor.selledor.service.CountDownTestingService")){
                    Toast.makeText(activity, getString(R.string.test_testing), Toast.LENGTH_SHORT).show();
                }else{

                    if (activity.isHaveTestingPlan()) {
                        ToolUtil.buildAlertDialog(activity, getString(R.string.dialog_title_warning),
                                "您有未完成的测试，如果同步数据将丢失此未完成的测试数据", getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ProgressDialog  progressDialog=ToolUtil.buildProgressDialog(activity, null, "正在与服务器同步数据，请稍后...");
                                        progressDialog.show();
                                        // The progress dialog is handed to MyTask, which dismisses
                                        // it after the refresh or passes it on to reLogin.
                                        new MyTask(progressDialog).execute();
                                    }
                                }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        ToolUtil.buildAlertDialog(activity, getString(R.string.dialog_title_hint),
                                "同步需要一些时间，如果您是刚刚登录进来没有必要同步数据", getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ProgressDialog  progressDialog=ToolUtil.buildProgressDialog(activity, null, "正在与服务器同步数据，请稍后...");
                                        progressDialog.show();
                                        new MyTask(progressDialog).execute();
                                    }
                                }, getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }

                }
                break;
        }
    }
    //判断是否可以开始新周期
    public boolean isStartPeriod(){
        // A new period is refused only when there are no plans and no stage data at all; either
        // list being non-empty allows it.
        if(planResultList.size()==0&&dataStageList.size()==0){
            ToolUtil.buildAlertDialog(activity,getString(R.string.dialog_title_hint), getString(R.string.remind_newPeriod)).show();
            return false;
        }
        return true;
    }

    //规定任意测试必须是计划表中计划的时间与当前时间相差8小时以内才可以测试
    public boolean isAllowTest(Timestamp planTimeStamp){
        // Returns false only when the plan time is more than 8 hours (28,800,000 ms) ahead of
        // server time. Example: a plan 9 hours away differs by 32,400,000 ms and is refused, while
        // a plan already in the past gives a negative difference and is allowed.
        long currentTime= TimeUtil.getServerTime();
        long planTime=TimeUtil.getDataTimeToLong(planTimeStamp);
        if(planTime-currentTime>1000*60*60*8){
            return false;
        }
        return true;
    }

    //显示哪种阶段的line
    private void showStageLine(BaseTestType testType){
        // Exactly one indicator line is made visible and one icon switched to its "_down" image
        // for the chosen stage; a type name other than the four leaves all eight views unchanged.
        if(testType.getTestTypeEnName().equals("egg_quality")){
            eggQualityLineLayout.setVisibility(View.VISIBLE);
            layeggLineLayout.setVisibility(View.INVISIBLE);
            pregnantLineLayout.setVisibility(View.INVISIBLE);
            embryoLineLayout.setVisibility(View.INVISIBLE);

            eggQualityImage.setImageResource(R.drawable.assistant_first_c_down);
            layeggImage.setImageResource(R.drawable.assistant_two);
            pregnantImage.setImageResource(R.drawable.assistant_three);
            embryoImage.setImageResource(R.drawable.assistant_four);

        }
        else   if(testType.getTestTypeEnName().equals("layegg")){
            eggQualityLineLayout.setVisibility(View.INVISIBLE);
            layeggLineLayout.setVisibility(View.VISIBLE);
            pregnantLineLayout.setVisibility(View.INVISIBLE);
            embryoLineLayout.setVisibility(View.INVISIBLE);

            eggQualityImage.setImageResource(R.drawable.assistant_first_c);
            layeggImage.setImageResource(R.drawable.assistant_two_down);
            pregnantImage.setImageResource(R.drawable.assistant_three);
            embryoImage.setImageResource(R.drawable.assistant_four);


        }
        else   if(testType.getTestTypeEnName().equals("pregnant")){
            eggQualityLineLayout.setVisibility(View.INVISIBLE);
            layeggLineLayout.setVisibility(View.INVISIBLE);
            pregnantLineLayout.setVisibility(View.VISIBLE);
            embryoLineLayout.setVisibility(View.INVISIBLE);


            eggQualityImage.setImageResource(R.drawable.assistant_first_c);
            layeggImage.setImageResource(R.drawable.assistant_two);
            pregnantImage.setImageResource(R.drawable.assistant_three_down);
            embryoImage.setImageResource(R.drawable.assistant_four);

        }
        else   if(testType.getTestTypeEnName().equals("embryo")){
            eggQualityLineLayout.setVisibility(View.INVISIBLE);
            layeggLineLayout.setVisibility(View.INVISIBLE);
            pregnantLineLayout.setVisibility(View.INVISIBLE);
            embryoLineLayout.setVisibility(View.VISIBLE);

            eggQualityImage.setImageResource(R.drawable.assistant_first_c);
            layeggImage.setImageResource(R.drawable.assistant_two);
            pregnantImage.setImageResource(R.drawable.assistant_three);
            embryoImage.setImageResource(R.drawable.assistant_four_down);
        }
    }

       /**
        * Receives test progress while registered; it writes to the sperm tile whenever sperm plans
        * exist and to the male FSH tile otherwise, so it assumes only one of the two is counting
        * down.
        */
       private class ManTestingBroadcast extends TestingBroadcast{


        @Override
        public void showProgress(float progressNum) {//通用设置
            if(spermPlanResultList!=null){
                homeSpermStartText.setText((int)progressNum+"%");
            }else{
                homeMfshStartText.setText((int)progressNum+"%");
            }

            // Closes the activity warning only for the sperm test and only when hosted by
            // TestHomeActivity.
            if("sperm".equals(currentTestType)&&activity instanceof TestHomeActivity){
                TestHomeActivity testHomeActivity=(TestHomeActivity)activity;
                testHomeActivity.onCloseWarning();
            }
        }



        @Override
        public void getPhotoSuccess(float progressNum) {
            // Updates the same tile as showProgress, without touching the warning.
            if(spermPlanResultList!=null){
                homeSpermStartText.setText((int)progressNum+"%");
            }else{
                homeMfshStartText.setText((int)progressNum+"%");
            }

        }

        @Override
        public void testFinish(int state,TestResultProcessBean testResultProcessBean) {
            // Shows 100% on the tile chosen the same way as for progress, then builds the finish
            // data for the matching test type and opens the finish screen.
            super.testFinish(state,testResultProcessBean);

            BaseTestType testType;
            if(spermPlanResultList!=null){
                homeSpermStartText.setText("100%");
                testType=BaseApplication.getTestTypeMap().get("sperm");
            }else{
                homeMfshStartText.setText("100%");
                testType=BaseApplication.getTestTypeMap().get("male_fsh");
            }

            CurrentPeriodTestDataService service=new CurrentPeriodTestDataService(activity);
            TestFinishVo testFinishVo;
            // The process bean may be null, in which case the finish data is built without any
            // result list.
            if(testResultProcessBean!=null){
                testFinishVo=service.buildTestFinishVo(testType,testResultProcessBean.getTestDataResultList(),state);
            }else{
                testFinishVo=service.buildTestFinishVo(testType,null,state);
            }

            activity.gotoTestFinishActivity(TestHomeActivity.class.getName(),testFinishVo);


        }
           @Override
           public void onOpenWarning(String msg,boolean huanxin) {
               // Forwards the warning to the host activity only when it is a TestHomeActivity;
               // otherwise only the base class handles it.
               super.onOpenWarning(msg,huanxin);
               if(activity instanceof TestHomeActivity){
                   TestHomeActivity testHomeActivity=(TestHomeActivity)activity;
                   testHomeActivity.onOpenWarning(msg,huanxin);
               }

           }

           @Override
           public void onCloseWarning() {
               super.onCloseWarning();
               if(activity instanceof TestHomeActivity){
                   TestHomeActivity testHomeActivity=(TestHomeActivity)activity;
                   testHomeActivity.onCloseWarning();
               }
           }


    }

    /**
     * Runs the full server sync off the main thread, then refreshes the screen on the main thread
     * in onPostExecute.
     */
    private class MyTask extends AsyncTask<String,Integer,String> {//与服务器同步数据
        private ProgressDialog progressDialog;
        private Integer lastCode;

        public MyTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            SynchronizeService sync = new SynchronizeService(activity);
            // Reads the logged-in user's token; the user was non-null when the sync was clicked,
            // and reLogin's callback refreshes this token before starting the task again.
            boolean boo=sync.executeSyncAll(BaseApplication.getUser_2().getToken());
            // The last response code is kept so onPostExecute can tell an expired token (401) from
            // other failures.
            lastCode=sync.getLastCode();
            return Boolean.toString(boo);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e(TAG, "onPostExecute: "+s );

            // The result arrives as "true" or "false" text; a 401 starts reLogin and returns
            // early, leaving the progress dialog open for the retried sync, while other failures
            // call exitAPP.
            if(s.equals("false")){
                if (lastCode != null && lastCode == 401) {
                    reLogin(progressDialog);
                    return;
                }
                activity.exitAPP();
            }
            // Same refresh steps as refreshAll, except for the device code.
            initData();
            processSperm();
            processMfsh();
            fragmentList=createFragmentList(planResultList,dataStageList);
            adapter.setFragments(fragmentList);

            progressDialog.dismiss();
        }

    }

    //token失效时重新登录
    private void reLogin(ProgressDialog progressDialog) {

        // Logs in again with the username and password stored on the current user; with no user,
        // both fields stay unset.
        LoginReqBean loginRequest = new LoginReqBean();
        User user = BaseApplication.getUser_2();
        if (user != null) {
            loginRequest.setUsername(user.getUsername());
            loginRequest.setPassword(user.getPassword());
        }


        LoginCallBack loginCallBack=new LoginCallBack(progressDialog);
        loginCallBack.setProgressDialog(progressDialog);
        ApiRest apiRest = new ApiRest(activity);
        apiRest.login(loginRequest, loginCallBack);

    }

    //登录回调函数
    private class LoginCallBack extends ApiRestCallBack<Map<String, String>>{
        private ProgressDialog progressDialog;
        protected LoginCallBack(ProgressDialog progressDialog){
            super(activity);
            this.progressDialog=progressDialog;
        }

        @Override
        public void onSucceed(BaseResBean<Map<String, String>> baseRes) {

            // The new token is stored on the in-memory user and then written to the database
            // through UserService.
            String token = baseRes.getResultObj().get("token");
            BaseApplication.getUser_2().setToken(token);
            UserService userService = new UserService(activity);
            int num = userService.modifyUser(BaseApplication.getUser_2());
            // modifyUser returns a count; a nonzero count restarts the sync with the new token,
            // while zero sends the user to the login screen and finishes the activity.
            if (num != 0) {//成功

                new Thread() {
                    @Override
                    public void run() {
                        // Runs the whole sync again, reusing the progress dialog that is still
                        // showing from the first attempt.
                        new MyTask(progressDialog).execute();
                    }
                }.start();


            } else {
                LogUtil.i(TAG, "修改数据库失败！！");
                activity.gotoNextActivity(activity.getClass().getName(), LoginActivity.class.getName());
                activity.finish();
            }
        }

        @Override
        public void onFailure(BaseResBean<Map<String, String>> baseRes) {
            // A failed re-login ends the same way as a failed token save: the login screen opens
            // and the current activity finishes.
            LogUtil.i(TAG, "token验证失败,重新登录失败！！");

            activity.gotoNextActivity(activity.getClass().getName(), LoginActivity.class.getName());
            activity.finish();
        }

    }

}
