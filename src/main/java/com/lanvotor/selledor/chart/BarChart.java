/*
 * Builds a two-series achartengine bar chart that compares resultValue with referenceValue.
 * executeView first creates the renderer with the two series colours, then lets setChartSettings
 * adjust that same renderer, and passes both with a freshly built dataset to ChartFactory. The
 * order matters: setChartSettings reads series renderers 0 and 1, and its margins and axis-title
 * size replace the ones set earlier.
 */
package com.lanvotor.selledor.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {
	/**
	 * Becomes the first value of the first series; it must be set before executeView, because the
	 * dataset is built from it during that call.
	 */
	public double resultValue = 0;
	public double referenceValue = 2000 ;
	
	
	public XYMultipleSeriesRenderer getBarDemoRenderer(){ 
		  XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(); 
		  renderer.setAxisTitleTextSize(16); 
		  renderer.setChartTitleTextSize(20); 
		  renderer.setLabelsTextSize(30);
		  
		  //set legend text size
		  renderer.setLegendTextSize(30);
		  
		  // 边距依次为上、左、下、右
		  renderer.setMargins(new int[] {  20, 30, 15, 0 });
		  // Series renderers pair with dataset series by index, so this one colours the 结果值 series
		  // and the next one colours the 参考值 series.
		  SimpleSeriesRenderer r = new SimpleSeriesRenderer(); 
		  r.setColor(Color.parseColor("#ee1e75")); 
		  renderer.addSeriesRenderer(r); 

		  SimpleSeriesRenderer r1 = new SimpleSeriesRenderer(); 
		  r1.setColor(Color.parseColor("#f14c93")); 
		  renderer.addSeriesRenderer(r1); 
		
		  return renderer; 
		} 

		private void setChartSettings(XYMultipleSeriesRenderer renderer) { 
		  renderer.setChartTitle(""); 
		  // The X range is one unit wide, centred on 1, and Y runs from 0 to 10000, so the default
		  // referenceValue of 2000 reaches a fifth of the height.
		  renderer.setXAxisMin(0.5); 
		  renderer.setXAxisMax(1.5); 
		  renderer.setYAxisMin(0); 
		  renderer.setYAxisMax(10000); 
		  renderer.setXLabels(0); 
		  
		 
		  renderer.setYLabels(6); 
		  renderer.setPanEnabled(false, false);
		  renderer.setZoomRate(1.1f);
		  renderer.setBarSpacing(2);
		  
		  
		  renderer.getSeriesRendererAt(0).setDisplayChartValues(true); // 设置是否显示图表数据点旁边的数值
		  renderer.getSeriesRendererAt(0).setChartValuesTextSize(30); // 设置数据点数值的字体大小
		  
		  renderer.getSeriesRendererAt(1).setDisplayChartValues(true); // 设置是否显示图表数据点旁边的数值
		  renderer.getSeriesRendererAt(1).setChartValuesTextSize(30); // 设置数据点数值的字体大小
		  
		
		  renderer.setXLabelsAlign(Paint.Align.LEFT); 
		  renderer.setYLabelsAlign(Paint.Align.LEFT);
		  renderer.setAxisTitleTextSize(120);
		  renderer.setXLabelsColor(Color.BLUE);
		  renderer.setGridColor(Color.RED);
		  renderer.setLabelsColor(Color.BLACK);
		  renderer.setApplyBackgroundColor(true);
		  renderer.setBackgroundColor(Color.TRANSPARENT);
		  
		  // Replaces the margins set in getBarDemoRenderer, because executeView runs this method
		  // after that one.
		  renderer.setMargins(new int[]{0,0,0,0});
		  renderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
		 }
		private XYMultipleSeriesDataset getBarDemoDataset() { 
			  XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset(); 
			  
			  CategorySeries series = new CategorySeries("结果值 ");
			  series.add(resultValue);
			  series.add(30);
			           
			  CategorySeries series1= new CategorySeries("参考值 ");
			  series1.add(referenceValue);
			  series1.add(60);

			  dataset.addSeries(series.toXYSeries()); 
			  dataset.addSeries(series1.toXYSeries()); 
			  
			  
			  return dataset; 
			}

		public GraphicalView executeView(Context ctx){
			XYMultipleSeriesRenderer renderer = getBarDemoRenderer(); 
			setChartSettings(renderer); 
			GraphicalView mChartView = ChartFactory.getBarChartView(ctx, 
			    getBarDemoDataset(), renderer, org.achartengine.chart.BarChart.Type.DEFAULT); 
			
			return mChartView;
		}
	
}
