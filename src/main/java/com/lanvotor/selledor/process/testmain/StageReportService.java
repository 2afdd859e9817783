/*
 * Builds the pieces of a stage report screen: an inflated header view, a list placed inside a
 * RelativeLayout under the sibling whose id is 1, and an achartengine chart of test results.
 * getChartView filters the results and turns them into x/y arrays whose x values are sequence
 * positions 1..n. It also collects the matching timestamps, then picks a chart class by the test
 * type's English name. createResultRelativeLayoutChart adds the returned chart view to a
 * container. The Context and Activity given to the constructor are passed to whichever chart
 * builds its view.
 */
package com.lanvotor.selledor.process.testmain;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.chart.EggQualityChart;
import com.lanvotor.selledor.chart.EmbryoChart;
import com.lanvotor.selledor.chart.LayeggChart;
import com.lanvotor.selledor.chart.ManFSHChart;
import com.lanvotor.selledor.chart.PregnantChart;
import com.lanvotor.selledor.chart.SpermChart;
import com.lanvotor.selledor.db.entity.BaseTestType;
import com.lanvotor.selledor.db.entity.TestDataResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;

public class StageReportService {
	private Activity act;
	private Context context;

	public StageReportService(Context context, Activity act) {
		this.context = context;
		this.act = act;
	}

	public View getHeadView(BaseTestType testType) {
		// Inflated with a null parent, so the header is not attached anywhere and the caller must
		// add it itself, for example as a list header.
		View header = View.inflate(context, R.layout.activity_test_item, null);
		return header;
	}

	public void createResultRelativeLayoutList(RelativeLayout data,
			ListView dataList) {
		RelativeLayout.LayoutParams dataParms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both rules refer to the sibling whose view id is 1, so that view must already be in data
		// for the list to sit below it and share its left edge.
		dataParms.addRule(RelativeLayout.BELOW, 1);
		dataParms.addRule(RelativeLayout.ALIGN_LEFT, 1);
		data.addView(dataList, dataParms);
	}

	// the view of chart
	public GraphicalView getChartView(List<TestDataResult> testList,
			BaseTestType testType) {
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		double[] value2 = null;
		double[] value;
		double[] time;
		List<TestDataResult> testResultList = new ArrayList<TestDataResult>();
		for (TestDataResult sperm : testList) {
			// Results whose server code equals 503 are dropped before any array is sized, so they
			// take no slot in the chart.
			if (!sperm.getServerCode().equals(503))
				testResultList.add(sperm);
		}
		List<Timestamp> listTime = new ArrayList<Timestamp>();
		// according different test type
		if (testType.getTestTypeEnName().equals("egg_quality")) {
			// Egg quality results form two series that share one x axis, so each array gets half
			// the filtered count. For example, 5 results give length 2 and the surplus is skipped,
			// while a series with fewer entries than that keeps trailing zeros.
			time = new double[testResultList.size() / 2];
			value = new double[testResultList.size() / 2];
			value2 = new double[testResultList.size() / 2];
			int i = 0;
			int j = 0;
			for (TestDataResult sperm : testResultList) {

				String string = sperm.getReagentBaseReagent()
						.getReagentEnName();
				// FSH readings fill value, time and listTime in order, so the timestamps follow
				// the FSH series only; every other reagent goes into value2.
				if ("FSH".equals(string)) {
					if (i >= testResultList.size() / 2) {
						break;
					}
					value[i] = sperm.getValue();
					time[i] = i + 1;
					Timestamp time1 = sperm.getTestTime();
					listTime.add(time1);
					i++;

				} else {
					if (j < testResultList.size() / 2) {
						value2[j] = sperm.getValue();
						j++;
					}
				}
			}

		} else {
			time = new double[testResultList.size()];
			value = new double[testResultList.size()];
			int i = 0;
			for (TestDataResult sperm : testResultList) {
				Timestamp time1 = sperm.getTestTime();
				// x is the 1-based position, not the test time; the real timestamp travels in
				// listTime at the same index.
				time[i] = i + 1;
				value[i] = sperm.getValue();
				listTime.add(time1);
				i++;
			}
		}
		// Stays null when the type name matches none of the branches below.
		GraphicalView view = null;

		// which type of chart should be returned
		if (testType.getTestTypeEnName().equals("male_fsh")) {
			x.add(time);
			y.add(value);
			ManFSHChart manFSH = new ManFSHChart(x, y, listTime);

			view = manFSH.getXYChartView(context, act);
		} else if (testType.getTestTypeEnName().equals("sperm")) {
			x.add(time);
			y.add(value);
			SpermChart spermChart = new SpermChart(x, y, listTime);
			view = spermChart.getXYChartView(context, act);
		} else if (testType.getTestTypeEnName().equals("egg_quality")) {
			// Both series reuse the same x array, so point k of value and of value2 sit at the
			// same position k+1.
			x.add(time);
			x.add(time);
			y.add(value);
			y.add(value2);
			EggQualityChart eggQualityChart = new EggQualityChart(x, y,
					listTime);
			view = eggQualityChart.getXYChartView(context, act);
		} else if (testType.getTestTypeEnName().equals("layegg")) {
			x.add(time);
			y.add(value);
			LayeggChart layeggChart = new LayeggChart(x, y, listTime);
			layeggChart.setPresentTimeFSH(2.0);
			layeggChart.setPresentTimeLH(2.0);
			layeggChart.setPresentValueFSH(8.0);
			layeggChart.setPresentValueLH(9.0);
			view = layeggChart.getXYChartView(context, act);
		} else if (testType.getTestTypeEnName().equals("pregnant")) {
			x.add(time);
			y.add(value);
			PregnantChart pregnantChart = new PregnantChart(x, y, listTime);
			view = pregnantChart.getXYChartView(context, act);
		} else if (testType.getTestTypeEnName().equals("embryo")) {
			x.add(time);
			y.add(value);
			EmbryoChart embryoChart = new EmbryoChart(x, y, listTime);
			view = embryoChart.getXYChartView(context, act);
		}
		return view;
	}

	public void createResultRelativeLayoutChart(RelativeLayout data,
			GraphicalView view) {
		data.addView(view);
	}

}
