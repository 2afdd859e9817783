/*
 * Plots FSH and LH readings against test times as an achartengine line chart, and can overlay two
 * bubbles marking the current LH and FSH values. createDataset and createRenderer turn the
 * constructor's x arrays, y arrays and timestamps into a dataset and a renderer through BaseChart
 * helpers. The axes are sized from the data, and each point gets a month-day label. getXYChartView
 * stores the Activity that createRenderer later hands to buildRenderer.
 */
package com.lanvotor.selledor.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanvotor.selledor.util.ToolUtil;

import java.sql.Timestamp;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BubbleChart;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class EggQualityChart extends BaseChart {
	
	private List<double[]> xValues = null;
	private List<double[]> yValues = null;
	private List<Timestamp> listTime = null;
	private Activity act;
	private Double xMax = 5D;
	private Double xMin = 0D;
	private Double yMax = 23D;
	private Double yMin = 0D;
	
	
	/**
	 * The four present* fields place the bubbles in getCombinedXYChartView and must all be set
	 * before it runs, because unboxing a null Double there throws NullPointerException.
	 */
	private Double presentValueFSH = null;
	private Double presentTimeFSH = null;
	
	
	private Double presentValueLH = null;
	private Double presentTimeLH = null;
	
	

	public EggQualityChart(List<double[]> xValues, List<double[]> yValues,
			List<Timestamp> listTime) {
		super();
		this.xValues = xValues;
		this.yValues = yValues;
		this.listTime = listTime;
	}

	public void setxValues(List<double[]> xValues) {
		this.xValues = xValues;
	}


	public void setyValues(List<double[]> yValues) {
		this.yValues = yValues;
	}


	public void setPresentValueFSH(Double presentValueFSH) {
		this.presentValueFSH = presentValueFSH;
	}

	public void setPresentTimeFSH(Double presentTimeFSH) {
		this.presentTimeFSH = presentTimeFSH;
	}

	public void setPresentValueLH(Double presentValueLH) {
		this.presentValueLH = presentValueLH;
	}

	public void setPresentTimeLH(Double presentTimeLH) {
		this.presentTimeLH = presentTimeLH;
	}

	public Double getxMax() {
		return xMax;
	}

	public void setxMax(Double xMax) {
		this.xMax = xMax;
	}

	public Double getxMin() {
		return xMin;
	}

	public void setxMin(Double xMin) {
		this.xMin = xMin;
	}

	public Double getyMax() {
		return yMax;
	}

	public void setyMax(Double yMax) {
		this.yMax = yMax;
	}

	public Double getyMin() {
		return yMin;
	}

	public void setyMin(Double yMin) {
		this.yMin = yMin;
	}

	public GraphicalView getXYChartView(Context ctx, Activity act){
		this.act = act;
		XYMultipleSeriesDataset dataset = createDataset();
		XYMultipleSeriesRenderer renderer = createRenderer();
		return ChartFactory.getLineChartView(ctx, dataset, renderer);
	};
	
	
	/**
	 * Scans only the first array, starting from its element 0, so that array must be non-empty or
	 * an ArrayIndexOutOfBoundsException is thrown.
	 */
	public Double min(List<double[]> values){
		Double min = 0D;
		min = values.get(0)[0];
		for(int i=0;i<values.get(0).length;i++){
			if(values.get(0)[i]< min){
				min = values.get(0)[i];
			}
		}

		return min;
	}
	
	/**
	 * Reads every array (FSH and LH). Returns 0 when the first array is empty.
	 */
	public double max(List<double[]> values){
		double max = 0D;
		if(values.get(0).length>0){
			max = values.get(0)[0];
			for(double[] value : values){
				for(int i=0;i<value.length;i++){
					if(value[i]> max){
						max = value[i];
					}
				}
			}

		}
		return max;
		
		
	}

	/**
	 * Does not set act, so createRenderer sees whatever an earlier getXYChartView stored, or null.
	 * The bubble series are inserted at indices 0 and 1, which shifts FSH and LH to 2 and 3.
	 * Renderers are inserted at the same indices so the pairs stay aligned, and types lists
	 * bubble, bubble, line, line in that same order.
	 */
	public GraphicalView getCombinedXYChartView(Context ctx){
		XYMultipleSeriesDataset dataset = createDataset();
		XYMultipleSeriesRenderer renderer = createRenderer();
		
		
		XYValueSeries sunSeries =  new XYValueSeries("当前LH值");
		// The third argument, 13.6, is the bubble's value, which BubbleChart uses for its size.
		sunSeries.add(presentTimeLH, presentValueLH,13.6);
		XYSeriesRenderer lightRenderer = new XYSeriesRenderer();
		lightRenderer.setColor(Color.YELLOW);
		// Only the LH bubble shows its number; the FSH renderer sets a colour only.
		lightRenderer.setDisplayChartValues(true);
		lightRenderer.setChartValuesTextSize(80);
		
		XYValueSeries sunSeries1 =  new XYValueSeries("当前FSH值");
		sunSeries1.add(presentTimeFSH, presentValueFSH,13.6);
		XYSeriesRenderer lightRenderer1 = new XYSeriesRenderer();
		lightRenderer1.setColor(Color.YELLOW);
		
				
		
		dataset.addSeries(0, sunSeries);
		dataset.addSeries(1, sunSeries1);
		
		renderer.addSeriesRenderer(0, lightRenderer);
		renderer.addSeriesRenderer(1, lightRenderer1);
		
		String[] types = new String[] { BubbleChart.TYPE,BubbleChart.TYPE,LineChart.TYPE,LineChart.TYPE };

		return ChartFactory.getCombinedXYChartView(ctx, dataset, renderer, types);
	};
	private XYMultipleSeriesRenderer createRenderer() {
		
		int[] colors = new int[] { Color.parseColor("#ff6671"), Color.parseColor("#46bdd5") };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.TRIANGLE };
		

		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles,this.act);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// The top of the Y axis comes from both y arrays (FSH and LH). For example, a maximum of
		// 20 gives an axis top of 23.
		double ymax = max(this.yValues);
		
		// There is one x slot per point of the first x array, so 5 points give an X axis and pan
		// range from 0.5 to 5.5.
		int xmax = this.xValues.get(0).length;
		
		setChartSettings(renderer, "", "测试时间", "LH/FSH值", 0.5, xmax+0.5, yMin, ymax+3, Color.LTGRAY, Color.LTGRAY);

		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(true, false);
		
			renderer.setPanLimits(new double[] { 0.5, xmax+0.5, 0,  ymax+3 });
			
			// X轴标签显示为"月-日"
			for(int i=0;i<this.listTime.size();i++){
				// listTime must have no more entries than the first x array, because each label is
				// placed at xValues.get(0)[i]. The label joins the second and third dash-separated
				// fields of the text before the first space.
				String time = ToolUtil.getTimestampToString(this.listTime.get(i));
				String executeTime = time.split(" ")[0].split("-")[1]+"-"+time.split(" ")[0].split("-")[2];
				renderer.addXTextLabel(this.xValues.get(0)[i], executeTime);
			}
		
		return renderer;
		
	}
	
	private XYMultipleSeriesDataset createDataset() {
		
		String[] titles = new String[] { "FSH", "LH" };
		
		XYMultipleSeriesDataset dataset = null;
		
		// Callers use the result and xValues without a null check, so both lists must be set
		// before a view is requested.
		if(this.xValues!=null && this.yValues !=null){
			dataset = 	buildDataset(titles, this.xValues, this.yValues);
		}
		
		
		return dataset;
		
	}
	
}
