/*
 * Builds the current month's grid once, at construction. It counts the leading blanks and the
 * days, maps each position to a day number, and highlights a day when its yyyy-MM-dd string is in
 * the sign-in list. The month is fixed when the adapter is created, so a new adapter is needed
 * once the month changes.
 */
package com.elvimex.icheck.signDate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.SignDateResult;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到日历的本月日期格子。第一行前面按本月 1 日的星期补空格（星期日为第一列），
 * 已签到的日期（signDateList 中的 yyyy-MM-dd）以主题色标出。
 */
public class SignDateAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * This is null when no result was given. isSigned then reports every day as not signed.
     */
    private List<String> signDates;

    private int year;
    private int month; // 1-12
    private int blanks; // 1 日之前的空格数
    private int days; // 本月天数

    public SignDateAdapter(Context context, SignDateResult result) {
        inflater = LayoutInflater.from(context);
        signDates = result == null ? null : result.getSignDateList();
        Calendar calendar = Calendar.getInstance();
        // Moving to day 1 makes DAY_OF_WEEK describe the first day of the month. Example: if the
        // 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so blanks is 3.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int getCount() {
        // Example: 3 blanks and 31 days give 34 cells. Position 3 is day 1 and position 33 is day
        // 31.
        return blanks + days;
    }

    @Override
    public Object getItem(int position) {
        return position < blanks ? null : position - blanks + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell may have been a signed day, so every branch below sets the background
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sign_date, null);
        }
        TextView dayView = (TextView) convertView.findViewById(R.id.tv_sign_date_item);
        if (position < blanks) {
            dayView.setText("");
            dayView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }
        int day = position - blanks + 1;
        dayView.setText(String.valueOf(day));
        if (isSigned(day)) {
            dayView.setTextColor(Color.WHITE);
            dayView.setBackgroundColor(Color.parseColor("#60c3ad"));
        } else {
            dayView.setTextColor(Color.parseColor("#333333"));
            dayView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    private boolean isSigned(int day) {
        if (signDates == null) {
            return false;
        }
        // Zero padding makes the string match the list's format: month 3 and day 5 give a "-03-05"
        // ending. Locale.US keeps the digits ASCII whatever the device locale is.
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        return signDates.contains(date);
    }
}
