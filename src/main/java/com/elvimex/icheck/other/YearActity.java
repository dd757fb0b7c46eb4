/*
 * Lists the years from the current year down to 1901 and returns the tapped one to the caller. The
 * tapped row's text goes into a "year" extra with result code 5 and the activity finishes.
 * YearAdapter reads the activity's years list and reuses row views through a ViewHolder.
 */
package com.elvimex.icheck.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.icheck.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearActity extends Activity {
	private List<String> years;
	/**
	 * Read when the activity object is created, so the list ends at the device's current year.
	 */
	int maxYear = Calendar.getInstance().get(Calendar.YEAR);
	int minYear = 1900;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.year_actity);

		years = new ArrayList<String>();

		// maxYear (the current year) is included and minYear is not: down to 1901.
		for (int i = maxYear; i > minYear; i--) {
			years.add("" + i);
		}
		ListView lv_year = (ListView) this.findViewById(R.id.lv_yaer);
		YearAdapter adapter = new YearAdapter(this);
		lv_year.setAdapter(adapter);
		lv_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The year is read from the row's label rather than from getItem, which returns
				// null.
				TextView tv_year = (TextView) view
						.findViewById(R.id.tv_year_item);

				String year = tv_year.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("year", year);
				// Result code 5 is the value callers must check to receive the "year" extra.
				setResult(5, intent);
				finish();

			}
		});
	}

	public class YearAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public YearAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return years.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.year_item, null);

				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.tv_year_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label.setText(years.get(position));

			return convertView;
		}

		class ViewHolder {
			TextView label;
		}

	}
}
