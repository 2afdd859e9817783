/*
 * Builds the report history screen: on creation it loads the stored test periods from
 * HistoryService, and for each one inflates a fresh row and a year header, fills in the date range
 * and suggestion, colours the date by the type of the period's last stage, and wires the row to
 * open TestPeriodFinishActivity. A "year" entry in the private "config" preferences carries the
 * year of the last visible row from one loop pass to the next, so a header is only added when the
 * year changes. The back button listener is attached in onResume.
 */
package com.lanvotor.selledor.controler.history;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseActivity;
import com.lanvotor.selledor.controler.main.TitleFragment;
import com.lanvotor.selledor.db.entity.TestDataPeriod;
import com.lanvotor.selledor.db.entity.TestDataStage;
import com.lanvotor.selledor.process.history.HistoryService;
import com.bramefen.generalutil.TimeUtil;

import java.io.Serializable;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    private ImageButton backButton;

    private LinearLayout periodListLayout;
    private RelativeLayout noHistoryData;
    private SharedPreferences sp;
    private ImageButton cancelButton;
    private ImageButton morebutton;

    protected int activityCloseEnterAnimation;
    protected int activityCloseExitAnimation;
    private HistoryService historyService;
    private SharedPreferences.Editor edit;
    /**
     * Row view for the period being built; initView replaces it, header, historyDate,
     * historySuggest and historyTestTime on every loop pass, so these fields only ever refer to
     * the current period.
     */
    private View data;
    private Boolean firstname ;
    private TextView historyTestTime;
    private TextView historyDate;
    private TextView historySuggest;
    private View header;
    private TitleFragment titleFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);


        historyService = new HistoryService(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        titleFragment = (TitleFragment) fragmentManager.findFragmentById(R.id.title);
        titleFragment.setTitleContent(getString(R.string.mine_report));

        // cancelButton and backButton are looked up from the same view id, so the listener set in
        // onResume lands on this button.
        cancelButton=( ImageButton)findViewById(R.id.cancelButton);
        cancelButton.setImageResource(R.drawable.returnbutton);
        morebutton=(ImageButton)findViewById(R.id.morebutton);
        morebutton.setVisibility(View.GONE);
        periodListLayout = (LinearLayout) findViewById(R.id.periodListLayout);
        backButton = (ImageButton) findViewById(R.id.cancelButton);
        noHistoryData = (RelativeLayout) findViewById(R.id.no_history);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        edit = sp.edit();
        // The year is reset on each creation so that the first visible period's year differs from
        // the stored value and gets a header, unless that year equals this reset value.
        edit.putString("year", "1987");
        edit.commit();
        // Declared final so the click listeners below can read a period back by its index k.
        final List<TestDataPeriod> periodReportPoList = historyService.queryPeriodData();
        if (periodReportPoList.size() != 0) {
            noHistoryData.setVisibility(View.GONE);
            for (int j = 0; j < periodReportPoList.size(); j++) {
                final int k = j;
                TestDataPeriod testDataPeriod = periodReportPoList.get(j);

                String suggest="";
                Integer periodId = testDataPeriod.getId();
                suggest = testDataPeriod.getOverSuggest();

                String endTime="";
                String  datePart="";
                String year =null;
                // Expects the formatted time's first space-separated token to be year-month-day
                // joined by dashes; the year goes to year, and the month and day become text of
                // the form MM月DD日.
                if(testDataPeriod.getStartTime()!=null){
                    String s = TimeUtil.getDataTime(testDataPeriod.getStartTime());
                    String[] split = s.split(" ");
                     datePart = split[0];
                     year = datePart.split("-")[0];
                     endTime=datePart.split("-")[1]+"月"+datePart.split("-")[2]+"日";
                }
                // Appends a dash, the end month and day, and a trailing >; if there is no start
                // time, the text begins with the dash and year stays null.
                if(testDataPeriod.getEndTime()!=null){
                    String s = TimeUtil.getDataTime(testDataPeriod.getEndTime());
                    String[] split = s.split(" ");
                    datePart = split[0];
                     endTime=endTime+"—"+datePart.split("-")[1]+"月"+datePart.split("-")[2]+"日"+">";
                }
                // Must run before data, header or the text views are used below, since it swaps in
                // new views for this period.
                initView();
                List<TestDataStage> testStageVos = historyService.queryStageByPeriodId(periodId);
                    // The last stage in the returned list decides the date colour further down.
                    TestDataStage endStage = testStageVos.get(testStageVos.size() - 1);
                Boolean flag=false;
                // If any stage is a mock test, the row and header are still added but hidden, and
                // the stored year stays.
                for (int t = 0;t<testStageVos.size();t++){
                    TestDataStage testDataStage = testStageVos.get(t);
                    if (testDataStage.getBaseTestType().getTestTypeEnName().equals("mock_test")) {
                         flag=true;

                    }

                }
                if(flag==true){
                    header.setVisibility(View.GONE);
                    data.setVisibility(View.GONE);
                }
                // Compares with the year of the previous non-mock row: consecutive rows with equal
                // years share one header, and only a change adds a new header showing this year.
                String storedYear = sp.getString("year", "1987");
                if (storedYear.equals(year)) {
                } else {
                    periodListLayout.addView(header);
                    historyTestTime.setText(year);
                }
                // Only visible rows update the stored year, so a hidden mock row does not suppress
                // the header for the next row.
                if(flag==false){
                    edit.putString("year", year);
                    edit.commit();
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins on LinearLayout.LayoutParams are in pixels, so this gap does not scale
                // with screen density.
                layoutParams.topMargin = 90;

                periodListLayout.addView(data,layoutParams);
                historyDate.setText(endTime);
                historySuggest.setText(suggest);

                // Stage types that match none of these names keep the layout's default background.
                if (endStage.getBaseTestType().getTestTypeEnName().equals("sperm") || endStage.getBaseTestType().getTestTypeEnName().equals("male_fsh")) {
                    historyDate.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.spream));
                } else if (endStage.getBaseTestType().getTestTypeEnName().equals("egg_quality")) {
                    historyDate.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.egg_quality));
                } else if (endStage.getBaseTestType().getTestTypeEnName().equals("layegg")) {
                    historyDate.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.layegg));
                } else if (endStage.getBaseTestType().getTestTypeEnName().equals("pregnant")) {
                    historyDate.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.pregnant));
                } else if (endStage.getBaseTestType().getTestTypeEnName().equals("embryo")) {
                    historyDate.setBackgroundColor(HistoryActivity.this.getResources().getColor(R.color.embryo));
                }
                // Passes the period object itself under the key periodId, together with booFlag
                // true, to TestPeriodFinishActivity.
                data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("periodId", (Serializable) periodReportPoList.get(k));
                        bundle.putBoolean("booFlag", true);
                        gotoNextActivity(HistoryActivity.class.getName(), TestPeriodFinishActivity.class.getName(), bundle);
                    }
                });
            }
        }
    }

    /**
     * Inflates unattached copies of the row and header layouts; they only appear once onCreate
     * adds them to periodListLayout.
     */
    private void initView() {
        data = View.inflate(HistoryActivity.this, R.layout.activity_history_data, null);
        header = View.inflate(HistoryActivity.this,R.layout.activity_history_header,null);
        historyDate = (TextView) data.findViewById(R.id.history_date);
        historySuggest = (TextView) data.findViewById(R.id.history_suggest);
        historyTestTime = (TextView) header.findViewById(R.id.historyTestTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume; each call builds a new listener that just forwards to
        // onBackPressed.
        backButton.setOnClickListener(buildCancleButtonClick());
    }

    public View.OnClickListener buildCancleButtonClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryActivity.this.onBackPressed();
            }
        };
        return onClickListener;
    }

}
