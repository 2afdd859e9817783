/*
 * Builds achartengine line charts for one data series titled 稠度, plus a combined variant that
 * overlays two single-point bubble series. Data comes from the constructor and setters. Each view
 * method rebuilds the dataset through createDataset and the renderer through createRenderer, then
 * passes both to ChartFactory. The y top is the largest value of the first y series plus headroom
 * that grows from 10 to 100 once values reach 100, and the x extent is the point count. The y axis
 * shows five automatic labels and the x axis none. The Activity from getXYChartView is stored for
 * later renderer builds.
 */
package com.lanvotor.selledor.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.sql.Timestamp;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 生成精子稠度图表
 *
 */
public class SpermChart extends BaseChart {
	/**
	 * Set only in getXYChartView and reused by createRenderer on every build, combined views
	 * included.
	 */
	private Activity act;
	private List<double[]> xValues = null;
	private List<double[]> yValues = null;
	private List<Timestamp> listTime = null;
	private Double xMax = 15.5;
	/**
	 * The lower x bound starts at 0 here. createRenderer takes xMin and yMin as lower bounds and
	 * computes the upper bounds from the data.
	 */
	private Double xMin = 0.0;
	private Double yMax = 35.0;
	private Double yMin = 0.0;
	/**
	 * Bubble coordinates for the combined chart. They are unboxed into XYValueSeries.add, so all
	 * four must be non-null before getCombinedXYChartView.
	 */
	private Double presentValueFSH=null;
	private Double presentTimeFSH = null;
	private Double presentValueLH=null;
	private Double presentTimeLH = null;
	public SpermChart(List<double[]> xValues, List<double[]> yValues,List<Timestamp> listTime) {
		this.xValues = xValues;
		this.yValues = yValues;
		this.listTime=listTime;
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

	@Override
	public GraphicalView getXYChartView(Context context, Activity act) {
		this.act = act;
		XYMultipleSeriesDataset dataset = createDataset();
		XYMultipleSeriesRenderer renderer = createRenderer();
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}

	/**
	 * Only the first array is scanned, seeded with its first element, so an empty first array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Double min(List<double[]> values) {
		// 最小值
		Double min = values.get(0)[0];
		for (int i = 0; i < values.get(0).length; i++) {
			if (values.get(0)[i] < min) {
				min = values.get(0)[i];
			}
		}
		return min;
	}

	/**
	 * Scans only the first array; an empty array gives 0, which createRenderer pads to a top of
	 * 10.
	 */
	public double max(List<double[]> values) {
		// 最大值
		double max = 0;
		if(values.get(0).length>0){
			max=values.get(0)[0];
			for (int i = 0; i < values.get(0).length; i++) {
				if (values.get(0)[i] > max) {
					max = values.get(0)[i];
				}
			}
		}
		return max;
	}

	/**
	 * The bubble series are inserted at indices 0 and 1, so the data series ends up third,
	 * matching the types order Bubble, Bubble, Line. Renderers use the same indices to stay paired
	 * with their series. Only the first bubble shows its value, at text size 80.
	 */
	@Override
	public GraphicalView getCombinedXYChartView(Context context) {
		XYMultipleSeriesDataset dataset = createDataset();
		XYMultipleSeriesRenderer renderer = createRenderer();
		
		XYValueSeries sunSeries = new XYValueSeries("当前LH值");
		sunSeries.add(presentTimeLH, presentValueLH, 13.6);
		XYSeriesRenderer lightRenderer = new XYSeriesRenderer();
		lightRenderer.setColor(Color.YELLOW);
		lightRenderer.setDisplayChartValues(true);
		lightRenderer.setChartValuesTextSize(80);
		XYValueSeries sunSeries1 = new XYValueSeries("当前FSH值");
		sunSeries1.add(presentTimeFSH, presentValueFSH, 13.6);
		XYSeriesRenderer lightRenderer1 = new XYSeriesRenderer();
		lightRenderer1.setColor(Color.YELLOW);
		dataset.addSeries(0, sunSeries);
		dataset.addSeries(1, sunSeries1);
		renderer.addSeriesRenderer(0, lightRenderer);
		renderer.addSeriesRenderer(1, lightRenderer1);
		String[] types = new String[] { "Bubble", "Bubble",
				"Line" };
		return ChartFactory.getCombinedXYChartView(context, dataset, renderer,
				types);
	}

	/**
	 * Renderer for the single series, with filled points. It sets the bounds from the data, five y
	 * labels, no x labels, and horizontal panning only.
	 */
	private XYMultipleSeriesRenderer createRenderer() {
		//渲染器可设置图表和产生的点的属性，每一个点成为一个简单的渲染器
		int[] colors = new int[] { Color.parseColor("#ff6671") };// 线条的颜色
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles,act);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// 设置图形显示的最大值与最小值
		double ymax = max(yValues);
		// With 6 points the x range is 0 to 7 (xmax+1), while the pan limits below stop at 6.5.
		int xmax = xValues.get(0).length;
		// A maximum of 150 gives a top of 250, while a maximum of 40 gives 50.
		if (ymax >= 100) {
			ymax = ymax + 100;
		} else {
			ymax = ymax + 10;
		}
		// 设置title的内容
		// 设置标题
		int labelsColor = Color.argb(255, 204, 204, 204);
		setChartSettings(renderer, "", "", "", xMin, xmax+1, yMin, ymax, labelsColor,
				labelsColor);
		// 设置显示的值
		renderer.setXLabels(0);
		// Five y labels are generated automatically, and there are no x labels, because no text
		// labels are added.
		renderer.setYLabels(5);
		// 移动，下面两个方法，设置数据的方向，当图表超出范围时，横向或竖向拖动
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setPanEnabled(true, false);
		// Vertical panning is off, so only the x limits of 0.5 to xmax+0.5 apply while dragging;
		// the y limit sits 6 above the top.
		renderer.setPanLimits(new double[] { 0.5, xmax + 0.5, 0, ymax + 6 });

		return renderer;
	}

	private XYMultipleSeriesDataset createDataset() {
		String[] titles = new String[] { "稠度" };
		XYMultipleSeriesDataset dataset=null;
		// Returns null when either list is null.
		if(xValues!=null&&yValues!=null)
			dataset = buildDataset(titles, xValues,yValues);// 画点用
		return dataset;
	}

}
