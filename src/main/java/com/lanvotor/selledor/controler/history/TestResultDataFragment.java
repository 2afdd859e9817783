/*
 * Shows stored test results, read from the "testingParam" argument, either as an expandable list
 * grouped by year and month or as a chart, with a button that swaps between the two. onCreateView
 * groups the results into resultDataMap and copies it into the parallel groups and childs lists
 * that the expandable adapter reads. It then builds both the list and the chart and puts one of
 * them in the data container, following the activity's list/chart flag. For the egg_quality type,
 * results are read in consecutive pairs: each row shows two values, and the second entry of a pair
 * always joins the first one's month group. onClick swaps the container's content and records the
 * choice in the activity, so a fragment created later opens in the same mode.
 */
package com.lanvotor.selledor.controler.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.BaseApplication;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;
import com.lanvotor.selledor.entity.vo.TestingParamVo;
import com.lanvotor.selledor.process.testmain.StageReportService;
import com.lanvotor.selledor.util.ToolUtil;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.selledor.service.utils.BaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;

/**
 * Acts as the click listener of the toggle button only; see setListener and onClick.
 */
public class TestResultDataFragment extends Fragment implements View.OnClickListener{

    /**
     * Toggle button that swaps list and chart; its listener is attached in setListener.
     */
    private RelativeLayout charaButton;
    /**
     * Label inside the toggle button naming the view the next click will show: chart_text while
     * the list is shown, list_text while the chart is shown.
     */
    private TextView chartView;
    /**
     * 1 when the next click shows the chart, 0 when it shows the list; seeded from what the
     * activity flag says is shown.
     */
    private int listChartFlag = 0;
    /**
     * Container that holds either dataList or graphicalView; it is emptied before each swap.
     */
    private RelativeLayout data;
    private GraphicalView graphicalView;
    private TestResultActivity activity;

    //图表header
    private View headView;
    //设备编号信息
    private TextView deviceCodeInfo;

    /**
     * All results from the arguments in their given order; the chart and MyAdapter read this flat
     * list, while the expandable adapter reads the grouped copies in childs.
     */
    private List<TestDataResult> resultDatas;


    /**
     * Month keys in display order; groups.get(i) is the header for the results in childs.get(i).
     */
    public List<String> groups; //组列表
    private List<List<TestDataResult>> childs;//子列表

    // 扩展列表
    private FloatingGroupExpandableListView expandableListView;
    // 结果扩展列表
    private ListView dataList;

    /**
     * Month key to results, a LinkedHashMap so groups come out in first-seen order.
     */
    private Map<String,List<TestDataResult>> resultDataMap;



    private StageReportService stageReportService;

    private TestingParamVo testingParam;

    /**
     * Its English type name selects pairing, labels and icons in every adapter method.
     */
    private BaseTestType testType;

    /**
     * 当视图第一次创建时调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The results and test type are taken only when the argument object is present.
        testingParam = (TestingParamVo) getArguments().getSerializable("testingParam");
        if(testingParam!=null) {
            resultDatas = testingParam.getResultDatas();
            testType = testingParam.getTestType();

        }
        // 添加数据
        groups = new ArrayList<>();
        childs = new ArrayList<>();
        // 按测试时间的年月对结果分组
        resultDataMap = new LinkedHashMap<>();
        // Walks the results in list order; index counts entries so egg_quality pairs can be found
        // by parity.
        Iterator<TestDataResult> its = resultDatas.iterator();
        String pairDate = null;
        int index = 0;
        while (its.hasNext()){
            TestDataResult testDataResult = its.next();
            // The text before the first space is taken as the date; splitting it on '-' gives the
            // year and month fields joined into the group key below.
            String date = ToolUtil.getTimestampToString(testDataResult.getTestTime()).split(" ")[0];

            //分组键：年月
            String stempDate = date.split("-")[0]+"年"+date.split("-")[1]+"月";
            // Entries keep their resultDatas order inside a month. The second entry of an
            // egg_quality pair goes to the month of the first, so pairs stay adjacent.
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                // Odd positions reuse the month of the entry before them. With five egg_quality
                // results, entries 0, 2 and 4 set pairDate and entries 1 and 3 copy it, so a pair
                // that crosses a month boundary is filed under the first entry's month.
                if (index % 2 == 1) {
                    stempDate = pairDate;
                } else {
                    pairDate = stempDate;
                }
            }
            index++;
            // A new month key creates its list; later entries of that month append, keeping input
            // order.
            if(resultDataMap.containsKey(stempDate)){
                // 已有该年月的分组，则将新的数据插入
                List<TestDataResult> resultDataGroup = resultDataMap.get(stempDate);
                resultDataGroup.add(testDataResult);
            }else{
                List<TestDataResult> result = new ArrayList<>();
                result.add(testDataResult);
                resultDataMap.put(stempDate, result);
            }
        }

        // LinkedHashMap keeps month groups in the order they first appear in resultDatas.
        // groups and childs are filled in the same pass, so index i of each refers to
        // the same month.
        for(Map.Entry<String, List<TestDataResult>> entry : resultDataMap
                .entrySet()) {
            groups.add(entry.getKey());
            childs.add(entry.getValue());
        }


        View view;
        // 有数据则显示检测结果列表
        if(resultDatas.size()!=0){
            view = inflater.inflate(R.layout.fragment_test_result_data,null);
            charaButton = (RelativeLayout)view.findViewById(R.id.chara_button);
            data = (RelativeLayout) view.findViewById(R.id.list);
            chartView = (TextView)view.findViewById(R.id.ima_button);
            deviceCodeInfo = (TextView)view.findViewById(R.id.device_code_info);
            // The user line is filled only when the application has a device with a code.
            if(BaseApplication.getDevice()!=null && BaseApplication.getDevice().getDeviceCode()!=null){
                deviceCodeInfo.setText("用户: "+BaseApplication.getDevice().getDeviceCode());
            }
            stageReportService = new StageReportService(getActivity(), getActivity());
            // activity must be set before getResultListView, which builds the list view with it,
            // and before any child row is bound, since getChildView posts its work through it.
            activity = (TestResultActivity) getActivity();
            // Inverted from the activity's flag: activity 0 (list shown) gives 1, so the first
            // click shows the chart; activity 1 gives 0.
            listChartFlag = activity.getListChartFlag() == 0 ? 1 : 0;
            setListener();
            headView = stageReportService.getHeadView(testType);
            //创建列表
            dataList = getResultListView();
            //创建图表
            graphicalView = stageReportService.getChartView(resultDatas, testType);

            // 按上次的选择显示列表或图表
            data.removeAllViewsInLayout();
            // Activity flag 0 puts the list in and labels the button for the chart; any other
            // value shows the chart and labels the button for the list.
            if(activity.getListChartFlag()==0) {
                stageReportService.createResultRelativeLayoutList(data, dataList);
                chartView.setText(getString(R.string.chart_text));


            }else {
                stageReportService.createResultRelativeLayoutChart(data,graphicalView);
                chartView.setText(getString(R.string.list_text));
            }

        }else {//没有数据显示
            view = inflater.inflate(R.layout.activity_past,null);

        }
        return view;
    }

    /**
     * 检测结果列表适配器
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * For egg_quality each row is a pair, so the size is halved with integer division: 5
         * results give 2 rows and the last unpaired result gets no row.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                size = resultDatas.size() / 2;
            } else {
                size = resultDatas.size();
            }
            return size;
        }

        @Override
        public Object getItem(int pos) {
            // For egg_quality the item is the first entry of the pair, at index pos*2.
            Object obj = null;
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                obj = resultDatas.get(pos*2);
            } else {
                obj = resultDatas.get(pos);
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Ids are indexes into resultDatas: egg_quality row 3 has id 6.
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                return position*2;
            }
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused here.
            View view = View.inflate(getActivity(), R.layout.activity_result_list, null);
            TextView data = (TextView) view.findViewById(R.id.testValue);
            TextView time = (TextView) view.findViewById(R.id.executeTime);


            if (testType.getTestTypeEnName().equals("egg_quality")) {
                time.setText(resultDatas.get(position*2).getTestTime() + "");
                // Shows the pair's two formatted values joined with '/', and the first entry's raw
                // test time.
                data.setText(BaseUtil.formatTestValue(resultDatas.get(position*2).getValue()) + "/" + BaseUtil.formatTestValue(resultDatas.get(position*2 + 1).getValue()));
            } else {
                data.setText(BaseUtil.formatTestValue(resultDatas.get(position).getValue()));
                time.setText(resultDatas.get(position).getTestTime() + "");
            }

            return view;
        }

    }
    private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Halves each month's count for egg_quality. Since odd positions join their
            // predecessor's month, month lists hold whole pairs, except that with an odd total the
            // month holding the final unpaired result has one entry that no row reads.
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                return childs.get(groupPosition).size() / 2;
            }
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object obj = null;
            if (testType.getTestTypeEnName().equals("egg_quality")) {
                // Returns the first result of the pair.
                obj = childs.get(groupPosition).get(childPosition * 2);
            } else {
                obj = childs.get(groupPosition).get(childPosition);
            }
            return obj;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            if (testType.getTestTypeEnName().equals("egg_quality")) {
                // Child ids are positions within the group, doubled for egg_quality, so they
                // repeat across groups; hasStableIds accordingly reports false.
                return childPosition * 2;
            }
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // A new header view is inflated on every call.
            View view = View.inflate(getActivity(), R.layout.activity_test_item, null);

            // Expands each group as soon as its header is drawn, so month groups show their
            // results without a tap.
            expandableListView.expandGroup(groupPosition);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView type = (TextView) view.findViewById(R.id.date);
            TextView Result = (TextView) view.findViewById(R.id.Result);

            time.setText(groups.get(groupPosition) + "");
            // The second text field gets a fixed label per type name; types not listed keep
            // whatever the layout defines, and only sperm hides the Result view.
            if (testType.getTestTypeEnName().equals("sperm")) {
                type.setText("SEMEN");
                Result.setVisibility(View.GONE);
            } else if (testType.getTestTypeEnName().equals("male_fsh")) {
                type.setText("MFSH");
            } else if (testType.getTestTypeEnName().equals("egg_quality")) {
                type.setText("FSH/LH");
            } else if (testType.getTestTypeEnName().equals("layegg")) {
                type.setText("LH");
            } else if (testType.getTestTypeEnName().equals("pregnant")) {
                type.setText("HCG3");
            } else if (testType.getTestTypeEnName().equals("embryo")) {
                type.setText("HCG4");
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // 复用CovertView
            ChildElement holder;
            // Holder pattern: lookups happen once per inflated row and are cached in the tag. The
            // sperm visibility change is applied only at inflation, which holds because testType
            // is assigned only in onCreateView.
            if (convertView == null) {
                holder = new ChildElement();
                convertView = View.inflate(getActivity(), R.layout.activity_result_list, null);
                // holder.data is bound to the executeTime view and receives the day of month;
                // holder.time receives the time of day.
                holder.data = (TextView) convertView.findViewById(R.id.executeTime);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.result = (TextView) convertView.findViewById(R.id.testValue);
                holder.suggestText = (TextView) convertView.findViewById(R.id.lunch);
                holder.suggestion = (ImageView) convertView.findViewById(R.id.resultSuggest);
                holder.resultLayout = (LinearLayout) convertView.findViewById(R.id.resultLayout);
                holder.resultRelayout = (RelativeLayout) convertView.findViewById(R.id.result_relayout);
                holder.goneView = convertView.findViewById(R.id.gone_view);
                if (testType.getTestTypeEnName().equals("sperm")) {
                    holder.resultRelayout.setVisibility(View.GONE);
                    holder.goneView.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildElement) convertView.getTag();
            }

            final ChildElement finalHolder = holder;

            // 子项数据
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String suggest = "";
                    if (testType.getTestTypeEnName().equals("egg_quality")) {
                        TestDataResult testResultC = childs.get(groupPosition).get(childPosition * 2);
                        TestDataResult testResultD = childs.get(groupPosition).get(childPosition * 2 + 1);
                        // The formatted time is split at a space: the third '-' field of the date
                        // part becomes the day, the part after the space becomes the time. Only
                        // the first result of a pair supplies the time.
                        String str = ToolUtil.getTimeToString(testResultC.getTestTime());
                        String stempDate = str.split(" ")[0];

                        finalHolder.data.setText(stempDate.split("-")[2]);
                        finalHolder.time.setText(str.split(" ")[1]);
                        // Both values of the pair are shown as first/second.
                        finalHolder.result.setText(BaseUtil.formatTestValue(testResultC.getValue()) + "/" + BaseUtil.formatTestValue(testResultD.getValue()));

                    } else {
                        TestDataResult testResult = childs.get(groupPosition).get(childPosition);
                        String str = ToolUtil.getTimeToString(testResult.getTestTime());
                        final String stempDate = str.split(" ")[0];
                        finalHolder.data.setText(stempDate.split("-")[2]);
                        finalHolder.time.setText(str.split(" ")[1]);
                        finalHolder.result.setText(BaseUtil.formatTestValue(testResult.getValue()));
                    }

                    //结果诱因，内容

                    if (testType.getTestTypeEnName().equals("egg_quality")) {
                        Integer codeC = childs.get(groupPosition).get(childPosition * 2).getServerCode();
                        Integer codeD = childs.get(groupPosition).get(childPosition * 2 + 1).getServerCode();

                        // Icon and dialog text for a pair: both codes 100 give no_erro with the
                        // first entry's suggestion; otherwise a first code other than 100 and 503
                        // wins, then a second such code, and the leakage case covers the rest
                        // (both codes in 100 and 503, at least one 503), so every combination sets
                        // an icon.
                        if (codeC.equals(100) && codeD.equals(100)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.no_erro);
                            suggest = childs.get(groupPosition).get(childPosition * 2).getOverSuggest();
                        } else if (!codeC.equals(100) && !codeC.equals(503)) {
                            suggest = childs.get(groupPosition).get(childPosition * 2).getOverSuggest();
                            finalHolder.suggestion.setBackgroundResource(R.drawable.high_index);
                        } else if (!codeD.equals(100) && !codeD.equals(503)) {
                            suggest = childs.get(groupPosition).get(childPosition * 2 + 1).getOverSuggest();
                            finalHolder.suggestion.setBackgroundResource(R.drawable.high_index);

                        } else if (codeC.equals(503) || codeD.equals(503)) {
                            suggest = "漏测";
                            finalHolder.suggestion.setBackgroundResource(R.drawable.leakage);
                        }

                    } else {
                        // Single results pass the stored suggestion through
                        // ToolUtil.getResultSuggest, whereas the pair branch shows getOverSuggest
                        // directly.
                        suggest = ToolUtil.getResultSuggest(childs.get(groupPosition).get(childPosition).getOverSuggest());

                        Integer code = childs.get(groupPosition).get(childPosition).getServerCode();

                        // Codes not listed here clear the icon.
                        if (code.equals(162)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.no_erro);
                        } else if (code.equals(131)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.not_ovulation);
                        } else if (code.equals(132) || code.equals(135)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.near_ovulation);
                        } else if (code.equals(134) || code.equals(133)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.result_ovulation);
                        } else if (code.equals(141)) {//未怀孕
                            finalHolder.suggestion.setBackgroundResource(R.drawable.not_pregnant);
                        } else if (code.equals(142)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.result_pregnant);
                        } else if (code.equals(143)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.positive);
                        } else if (code.equals(151)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.no_erro);
                        } else if (code.equals(121)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.no_erro);
                        } else if (code.equals(122)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.high_index);
                        } else if (code.equals(503)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.leakage);
                            // For 503 the value text set above is blanked, leaving only the icon.
                            finalHolder.result.setText("");
                        } else if (code.equals(153)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.high_concentration);
                        } else if (code.equals(152) || code.equals(154)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.low_concentration);
                        } else if (code.equals(155)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.no_erro);
                        } else if (code.equals(202)) {
                            finalHolder.suggestion.setBackgroundResource(R.drawable.add_test);
                        } else {
                            finalHolder.suggestion.setBackgroundResource(0);
                        }
                    }

                    // The suggestion is captured on each bind and the click listener is replaced
                    // each time, so a reused row opens the dialog for the result it now shows.
                    final String dialogSuggest=suggest;
                    finalHolder.resultLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh dialog is built and shown on every tap.
                            ToolUtil.buildAlertDialog(activity,"提醒",dialogSuggest).show();
                        }
                    });
                }
            });


            return convertView;
        }
    }

    /**
     * Per-row cache of child views, filled once when a row is inflated and stored as the row's
     * tag.
     */
    private final class ChildElement {
        private TextView data;
        private TextView time;
        private TextView result;
        private TextView suggestText;
        private ImageView suggestion;
        private RelativeLayout resultRelayout;
        private LinearLayout resultLayout;
        private View goneView;
    }

    /**
     * 结果列表
     * @return 带浮动分组头的扩展列表
     */
    private ListView getResultListView() {

        // The floating-header list takes its adapter through WrapperExpandableListAdapter, which
        // wraps the plain expandable adapter.
        expandableListView = new FloatingGroupExpandableListView(activity);
        MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter();
        WrapperExpandableListAdapter wrapperAdapter =
                new WrapperExpandableListAdapter(adapter);  //装饰
        // No dividers and no default group arrow; the header layout draws the group row.
        expandableListView.setDividerHeight(0);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(wrapperAdapter);
        return expandableListView;

    }


    /**
     * Only charaButton is registered, so onClick only ever sees that id.
     */
    private void setListener() {
        charaButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The container is cleared first, then exactly one of the list or chart is added back.
        data.removeAllViews();
        switch (v.getId()) {
            case R.id.chara_button:
                // With listChartFlag 1 the chart goes in, the fragment flag becomes 0 and the
                // activity flag 1, the value onCreateView reads; the next click takes the else
                // branch and reverses all three.
                if (listChartFlag == 1) {//由列表转图表
                    stageReportService.createResultRelativeLayoutChart(data, graphicalView);
                    listChartFlag = 0;
                    activity.setListChartFlag(1);
                    chartView.setText(getString(R.string.list_text));


                } else {//由图表转列表
                    stageReportService.createResultRelativeLayoutList(data, dataList);
                    listChartFlag = 1;
                    activity.setListChartFlag(0);
                    chartView.setText(getString(R.string.chart_text));

                }
                break;
        }
    }

}
