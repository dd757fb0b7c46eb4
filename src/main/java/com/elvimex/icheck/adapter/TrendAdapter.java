/*
 * Binds trend records to ListView rows, reusing inflated rows through a ViewHolder kept in each
 * row's tag. Each row shows the record's title and subtitle in its own RGB font colour, its
 * formatted creation time, and an icon fetched by ImageLoader behind a loading placeholder.
 * Tapping the row's content area opens HealthAppraisalActivity for that record's id.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.HealthAppraisalActivity;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.TrendData;
import com.elvimex.icheck.util.DateFormatter;
import com.elvimex.icheck.util.ImageLoader;

import java.util.List;

public class TrendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TrendData.ContentBean> items;
	private ImageLoader imageLoader;
	private Context context;


	public TrendAdapter(Context context, List<TrendData.ContentBean> items) {
		// With a null context the constructor returns before any field is set, so items stays null
		// and getCount reports 0.
		if(context == null) return;
		this.items = items;
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Declared final because the click listener below captures it.
		final TrendData.ContentBean item = items.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_fragment_trend_listview_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_alysisTitle_Trend);
			viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.tv_alysisSubtitle_Trend);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon_trind_list);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_createTime_trend_list);
			viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_btn_trend_listview);
			// The holder rides in the tag, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.titleView.setText(item.getAlysisTitle());
		viewHolder.subtitleView.setText(item.getAlysisSubtitle());
		// Color.rgb takes three 0-255 components; for example 255, 0, 0 gives pure red. Title and
		// subtitle share the colour.
		viewHolder.titleView.setTextColor(Color.rgb(item.getFontRed(),item.getFontGreen(),item.getFontBlue()));
		viewHolder.subtitleView.setTextColor(Color.rgb(item.getFontRed(),item.getFontGreen(),item.getFontBlue()));
		// The creation time goes in as epoch milliseconds and comes out as year-month-day then
		// hours:minutes.
		viewHolder.timeView.setText(DateFormatter.formatDate(item.getCreateTime().getTime(),"yyyy-MM-dd HH:mm"));
		// A new listener is set on every bind, so a recycled row opens the record it now shows and
		// not the one it was first built for.
		viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,HealthAppraisalActivity.class);
				// Sends the record id under ID, together with the fixed FORM value LISTVIEW.
				intent.putExtra("FORM","LISTVIEW");
				intent.putExtra("ID",item.getRecordId());
				context.startActivity(intent);
			}
		});

		// The icon is requested on every bind, and the loading drawable is passed in as the
		// placeholder.
		imageLoader.displayImage(item.getIconX1(), viewHolder.iconView, convertView.getResources().getDrawable(R.drawable.ll_loading_outside));

		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView timeView;
		ImageView iconView;
		LinearLayout contentLayout;
	}

}
