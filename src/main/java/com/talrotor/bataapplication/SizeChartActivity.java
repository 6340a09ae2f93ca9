package com.talrotor.bataapplication;

/**
 * Shows the shoe size chart from a string resource.
 */
public class SizeChartActivity extends ToolbarActivity {

    public SizeChartActivity() {
        super(R.layout.activity_size_chart);
    }
}
