/*
 * Shows one time range of market data for one category: a line chart of price, a bar chart of
 * volume, and a list of rows. Category and interval travel in the fragment arguments set by
 * newInstance and are read back in onCreate. bindData first configures both charts, draws the bar
 * chart from the still-empty chartData and attaches the adapter. It then requests data. A
 * successful, non-empty response replaces chartData and listData and redraws all three views.
 * chartData is shared by both chart setters and the axis formatter, and listData is read by the
 * adapter.
 */
package com.gz.lian.ui.market;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.gz.lian.BaseFragment;
import com.gz.lian.R;
import com.gz.lian.adapter.CommonAdapter;
import com.gz.lian.mode.ChartItem;
import com.gz.lian.network.Api;
import com.gz.lian.network.response.MarketResp;
import com.gz.lian.utils.Utils;
import com.gz.router.annotation.RouterAct;
import com.gz.router.annotation.RouterValue;
import com.gz.volley.ResponListener;
import com.gz.volley.response.Response;

import java.util.ArrayList;
import java.util.List;

@RouterAct
public class MarketDetailItemFragment extends BaseFragment {
    private LineChart chart;
    private ListView listView;
    /**
     * Both lists are swapped for the response's lists rather than filled in place. The adapter and
     * formatter read the field on each call, so they always see the latest list.
     */
    private List<ChartItem> chartData = new ArrayList<>();
    private List<ChartItem> listData = new ArrayList<>();
    /**
     * Index 0 to 3 of the time range, set by the hosting activity's page position.
     */
    private int interval = 0;
    /**
     * Although marked for router injection, onCreate always overwrites it from the fragment
     * arguments.
     */
    @RouterValue(key = "category")
    private int category = 0;
    private Adapter mAdapter;
    private BarChart barchart;

    /**
     * The intended way to create this fragment. onCreate reads both keys from the arguments, so a
     * fragment created without arguments would fail there on getArguments().
     */
    public static MarketDetailItemFragment newInstance(int category, int interval) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putInt("interval", interval);
        MarketDetailItemFragment fragment = new MarketDetailItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getInt("category");
        interval = getArguments().getInt("interval");
    }

    @Override
    protected void findViews() {
        chart = getViewById(R.id.chart);
        barchart = getViewById(R.id.barchart);
        listView = getViewById(R.id.listView);
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void bindData() {
        // Axis and style setup runs before any data is set. The first setBarchartData call runs
        // with empty chartData, so the bar chart starts with an empty data set until getMarketData
        // replaces it.
        initChart();
        initBarChart();
        setBarchartData();
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        getMarketData();
    }

    /**
     * Builds one bar per chartData item, with the list index as x and volume as y. For example,
     * three items with volumes 5, 8 and 2 give bars (0,5), (1,8) and (2,2), and the x-axis label
     * count is set to 2.
     */
    private void setBarchartData() {
        List<Float> xvals = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            xvals.add((float) i);
        }

        List<Float> y1 = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            y1.add((float) chartData.get(i).volume);
        }

        ArrayList<BarEntry> values1 = new ArrayList<>();
        for (int i = 0; i < xvals.size(); i++) {
            values1.add(new BarEntry(xvals.get(i), y1.get(i)));
        }
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        BarDataSet dataSet1 = new BarDataSet(values1, "");

        // Zero text size together with setDrawValues(false) keeps numbers off the bars.
        dataSet1.setValueTextSize(0);
        dataSet1.setFormLineWidth(1);
        dataSet1.setFormSize(15);
        dataSet1.setValueTextColor(Color.WHITE);
        dataSet1.setDrawValues(false);
        dataSet1.setColors(new int[]{getResources().getColor(R.color.color_text_blue)});

        dataSets.add(dataSet1);

        BarData data = new BarData(dataSets);

        // The label count is not forced, and initBarChart turns x labels off, so this only affects
        // spacing logic, not visible text.
        barchart.getXAxis().setLabelCount(xvals.size() - 1, false);
        barchart.setData(data);
        // The data, then the chart, are told about the change before invalidate, so the axis
        // ranges are recalculated for the new entries before redrawing.
        barchart.getBarData().notifyDataChanged();
        barchart.notifyDataSetChanged();
        barchart.invalidate();
    }

    /**
     * Sets up a plain bar chart: no legend, description, grid, borders or click handling. Only the
     * left axis is shown, with labels and no x labels.
     */
    private void initBarChart() {
        barchart.setBackgroundColor(Color.WHITE);
        barchart.setDrawGridBackground(false);
        barchart.setDrawBarShadow(false);
        barchart.setHighlightFullBarEnabled(false);
        barchart.setDrawBorders(false);
        barchart.getDescription().setEnabled(false);
        barchart.setClickable(false);
        Legend legend = barchart.getLegend();
        legend.setEnabled(false);

        XAxis xAxis = barchart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawAxisLine(true);

        xAxis.setDrawLabels(false);
        YAxis leftAxis = barchart.getAxisLeft();        //左侧Y轴
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setEnabled(true);
        leftAxis.setDrawGridLines(false);
        // Keeps the left-axis label step at 2 or more, with about 4 labels.
        leftAxis.setGranularity(2f);
        leftAxis.setTextSize(12);
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_gray));
        leftAxis.setAxisLineColor(Color.WHITE);
        leftAxis.setLabelCount(4);

        YAxis rightAxis = barchart.getAxisRight();  //右侧Y轴

        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
        // Both axes start at 0 so volume bars grow from the baseline.
        leftAxis.setAxisMinimum(0);
        rightAxis.setAxisMinimum(0);
        barchart.setDoubleTapToZoomEnabled(false);
    }

    /**
     * Sets up the price line chart with no zoom, no legend and no right axis. The left axis has 5
     * evenly spaced grid labels starting at 0.
     */
    private void initChart() {
        chart.getDescription().setEnabled(false);
        // This text shows until setChartData supplies entries.
        chart.setNoDataText("暂无数据");
        //是否绘制网格背景
        chart.setDrawGridBackground(false);
        //是否可以缩放
        chart.setScaleEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        //隐藏右侧有Y轴
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        //隐藏图例
        legend.setEnabled(false);

        chart.setExtraLeftOffset(5);

        XAxis xAxis = chart.getXAxis();
        //是否绘制轴线
        xAxis.setDrawAxisLine(false);
        //设置X轴显示位置在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        //设置数据在X轴的颜色
        xAxis.setTextColor(getResources().getColor(R.color.color_text_gray));
        //设置数据在X轴的大小
        xAxis.setTextSize(14);
        //是否绘制X轴上的网格线
        xAxis.setDrawGridLines(false);
        //设置格式化日期
        xAxis.setValueFormatter(new DateValueFormatter());
        // A date formatter is attached above, but with labels off no x-axis text is drawn.
        xAxis.setDrawLabels(false);

        //左侧Y轴
        YAxis leftAxis = chart.getAxisLeft();
        //是否绘制轴线
        leftAxis.setDrawAxisLine(false);
        //设置Y轴数值的位置
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //是否绘制Y轴上的网格线
        leftAxis.setDrawGridLines(true);
        //网格线颜色
        leftAxis.setGridColor(Color.parseColor("#dcdcdc"));
        //设置数据在Y轴的颜色
        leftAxis.setTextColor(getResources().getColor(R.color.color_text_gray));
        //设置数据在Y轴的大小
        leftAxis.setTextSize(12);
        // Equal min and max widths fix the left label column at 50, so the plot area does not
        // shift as price magnitudes change.
        leftAxis.setMaxWidth(50);
        leftAxis.setMinWidth(50);
        leftAxis.setXOffset(10);
        leftAxis.setYOffset(0);

        leftAxis.setAxisMinimum(0);
        // Forcing the count places exactly 5 labels from the minimum to the maximum, even if they
        // are not round numbers.
        leftAxis.setLabelCount(5, true);
        chart.invalidate();
    }

    /**
     * Treats the axis value as an index into chartData and formats that item's date as hours and
     * minutes. For example, 3.0 reads chartData.get(3). This only lines up because setChartData
     * uses the index as x.
     */
    private class DateValueFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return Utils.timeFormat(chartData.get((int) value).date, "HH:mm");
        }
    }

    /**
     * Builds one line point per chartData item, with the index as x and price as y. The area under
     * the line is filled.
     */
    private void setChartData() {
        List<Entry> values = new ArrayList<>();
        for (int i = 0; i < chartData.size(); i++) {
            Entry entry = new Entry();
            entry.setX(i);
            entry.setY(chartData.get(i).price);
            values.add(entry);
        }

        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setColor(Color.parseColor("#1a8ef5"));
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        //是否绘制折点上的圆点
        lineDataSet.setDrawCircles(false);
        //是否绘制拆线上的文字（显示数值）
        lineDataSet.setDrawValues(false);
        //选中时高亮
        lineDataSet.setHighlightEnabled(false);
        //线大小
        lineDataSet.setLineWidth(1f);
        //设置折线图填充
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillColor(Color.parseColor("#b4d2fa"));

        LineData lineData = new LineData(lineDataSet);
        // The new LineData replaces any earlier one, so the chart never holds stale points after a
        // refresh.
        chart.setData(lineData);
        chart.invalidate();
        chart.getLineData().notifyDataChanged();
        chart.notifyDataSetChanged();
    }

    /**
     * Shows a progress dialog and requests chart data for this fragment's category and interval.
     * On error the dialog is dismissed and connectError handles the message.
     */
    private void getMarketData() {
        showProgressDialog("正在获取数据...");
        Api.getMarketChartData(new ResponListener<Response<MarketResp>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dimissProgressDialog();
                connectError();
            }

            @Override
            public void onResponse(Response<MarketResp> response) {
                dimissProgressDialog();
                // If the fragment is no longer attached to an activity, the views and resources
                // below must not be touched, so the response is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (response.isResult()) {
                    // Data is replaced only on a successful result with at least one chart point.
                    // A failed result or an empty chart_data leaves the previous lists and charts
                    // as they are, even if list_data has rows.
                    if (response.getData().chart_data.size() > 0) {
                        listData = response.getData().list_data;
                        chartData = response.getData().chart_data;
                        // The adapter reads listData on each call, so notifying after the field
                        // swap shows the new rows.
                        mAdapter.notifyDataSetChanged();
                        setChartData();
                        setBarchartData();
                    }
                }
            }
        }, category, interval);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_market_detail_item;
    }

    /**
     * Builds list rows: each call inflates a row from the item layout, and bindData fills volume
     * as a plain number, date as month-day hour:minute, and price with two decimals.
     */
    private class Adapter extends CommonAdapter {

        @Override
        public View getContentView(int position, View view, ViewGroup parent) {
            View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_market_detail, null);
            return convertView;
        }

        @Override
        public int getDataCount() {
            // The row count follows whichever list listData currently refers to, so it changes
            // when the response swaps the field.
            return listData.size();
        }

        @Override
        public void bindData(int position, View v) {
            TextView tv_volume = getViewById(v, R.id.tv_volume);
            TextView tv_price = getViewById(v, R.id.tv_price);
            TextView tv_date = getViewById(v, R.id.tv_date);
            tv_volume.setText(String.valueOf(listData.get(position).volume));
            tv_date.setText(Utils.timeFormat(listData.get(position).date, "MM-dd HH:mm"));
            tv_price.setText(Utils.decimalFormat(listData.get(position).price, "0.00"));
        }
    }
}
