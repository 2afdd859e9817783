/*
 * Plots a single LH series against test times as an achartengine line chart, and can overlay two
 * bubbles for the current LH and FSH values. createDataset builds the series through BaseChart
 * helpers. createRenderer sets the axes from the point count and from the largest value plus 6,
 * and labels points with day and hour, leaving some labels blank once there are more than seven
 * points. getXYChartView stores the Activity that createRenderer passes to buildRenderer.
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

public class LayeggChart extends BaseChart {
	
	private List<double[]> xValues = null;
	private List<double[]> yValues = null;
	private List<Timestamp> listTime = null;
	private Activity act;
	private Double xMax = 15.5D;
	private Double xMin = 0.5D;
	private Double yMax = 35D;
	private Double yMin = 0D;
	
	
	
	/**
	 * These are the bubble coordinates for getCombinedXYChartView; all four must be set first,
	 * because null Doubles are unboxed there.
	 */
	private Double presentValueFSH = null;
	private Double presentTimeFSH = null;
	
	
	private Double presentValueLH = null;
	private Double presentTimeLH = null;
	
	

	public LayeggChart(List<double[]> xValues, List<double[]> yValues,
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
	 * Only the first array is scanned, which is the single LH series. An empty first array gives
	 * 0, so the Y axis then tops out at 6.
	 */
	public double max(List<double[]> values){
		double max = 0D;
		if(values.get(0).length>0){
			max = values.get(0)[0];
			for(int i=0;i<values.get(0).length;i++){
				if(values.get(0)[i]> max){
					max = values.get(0)[i];
				}
			}

		}
		return max;
		
		
	}
	

	/**
	 * The bubbles go in at indices 0 and 1, so LH moves to index 2. Renderers are inserted at
	 * matching indices, and types gives one chart type per series in that same order. act is not
	 * assigned here, so createRenderer passes buildRenderer whatever getXYChartView last stored,
	 * or null.
	 */
	public GraphicalView getCombinedXYChartView(Context ctx){
		XYMultipleSeriesDataset dataset = createDataset();
		XYMultipleSeriesRenderer renderer = createRenderer();
		
		
		XYValueSeries sunSeries =  new XYValueSeries("当前LH值");
		// The value 13.6 sets the bubble size; only the LH bubble displays its number, at text
		// size 80.
		sunSeries.add(presentTimeLH, presentValueLH,13.6);
		XYSeriesRenderer lightRenderer = new XYSeriesRenderer();
		lightRenderer.setColor(Color.YELLOW);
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
		
		String[] types = new String[] { BubbleChart.TYPE,BubbleChart.TYPE,LineChart.TYPE };

		return ChartFactory.getCombinedXYChartView(ctx, dataset, renderer, types);
	};
	private XYMultipleSeriesRenderer createRenderer() {
		
		int[] colors = new int[] { Color.parseColor("#ff6671")};
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		

		
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles,this.act);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		double ymax = max(this.yValues);
		
		// There is one x slot per recorded point, so 12 points give an X range and pan range from
		// 0.5 to 12.5 while xMin keeps its default.
		int xmax = this.xValues.get(0).length;

		// With a largest value of 40, the axis and the pan limit both top out at 46.
		setChartSettings(renderer, "", "测试时间", "LH值", xMin, xmax+0.5, yMin, ymax+6, Color.LTGRAY, Color.LTGRAY);
		
		renderer.setXLabels(0);
		renderer.setYLabels(0);
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(true, false);
		
				renderer.setPanLimits(new double[] { 0.5, xmax+0.5, 0,  ymax+6 });
			
			for(int i=0;i<this.listTime.size();i++){
				// Each label is placed at xValues.get(0)[i], so listTime must not be longer than
				// the first x array. The day is the third dash-separated field of the text before
				// the first space. The hour is the text after that space up to the first colon.
				String time = ToolUtil.getTimestampToString(this.listTime.get(i));
				// X轴标签显示为"日+时"
				String executeTime = time.split(" ")[0].split("-")[2]+"日"+time.split(" ")[1].split(":")[0]+"时";
				String tempTime="";
				// 数据点较多时只显示部分标签，避免重叠
				if(listTime.size()>7&& listTime.size()<=11 ){
					if(i==1  || i==3 || i==5 || i==7 || i==9 ){
						tempTime = executeTime;
					}else{
						tempTime="";
					}
				}else if(listTime.size()>11){
					if(i==2 || i==(listTime.size()-1) || i==8 || i==11 || i==5){
						tempTime = executeTime;
					}else{
						tempTime="";
					}
				}else{
					tempTime = executeTime;
				}
				
				renderer.addXTextLabel(this.xValues.get(0)[i], tempTime);
			}
		
		return renderer;
		
	}
	
	private XYMultipleSeriesDataset createDataset() {
		
		String[] titles = new String[] { "LH" };
		XYMultipleSeriesDataset dataset= null;
		// Callers use the result without a check, so both lists must be set before a view is
		// requested.
		if(this.xValues!=null && this.yValues !=null){
			dataset = 	buildDataset(titles, this.xValues, this.yValues);
		}
		
		
		return dataset;
		
	}
	
}
