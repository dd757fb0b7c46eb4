/*
 * Shows a test report: a ListView that ReportAdapter fills from the "analysisReportList"
 * parcelable extra, plus a time line and a title. The back bar only finishes the page.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.adapter.ReportAdapter;

import java.util.ArrayList;

public class TestReport extends Activity {

    private ListView reportList;

    LinearLayout backLayout;

    TextView titleView;
    TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_report);

        backLayout = (LinearLayout)findViewById(R.id.ll_title_back);
        titleView = (TextView)findViewById(R.id.tv_title_header);
        titleView.setText(R.string.str_test_report);

        Intent intent = this.getIntent();
        // A raw ArrayList that goes to the adapter as received. It is null when the extra is
        // missing.
        ArrayList analysisReportList = intent.getParcelableArrayListExtra("analysisReportList");
        String time = intent.getStringExtra("time");
        String type = intent.getStringExtra("type");

        timeView = (TextView)findViewById(R.id.tv_time_report);
        if(time != null) {
            timeView.setText(time);
        }
        // When present, type replaces the default report title set above. A missing time leaves
        // the layout's own text.
        if(type != null) {
            titleView.setText(type);
        }

        // 获取reportList控件的引用
        reportList = (ListView) findViewById(R.id.lv_report);
        reportList.setAdapter(new ReportAdapter(this, analysisReportList));

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }
}
