/*
 * Lists health articles with title, like count, view count and a picture, and opens the article
 * detail screen with the article's id when a row is tapped. Rows reuse views through a holder kept
 * in the tag. Pictures load through a per-adapter ImageLoader, with a placeholder image shown
 * until they arrive.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.HealthInformationDetails;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.HealthInfo;
import com.elvimex.icheck.util.ImageLoader;

import java.util.List;

public class HealthInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<HealthInfo> infos;
	private Context context;
	public HealthInfoAdapter(Context context, List<HealthInfo> infos) {
		if (context != null) {
			this.infos = infos;
			inflater = LayoutInflater.from(context);
			this.context=context;
			imageLoader = new ImageLoader(context);
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem follows the same rule and returns null.
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos == null ? null : infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoViewHolder holder;
		// Final so the click listener captures this row's article.
		final HealthInfo info = infos.get(position);
		if (convertView == null) {
			holder = new InfoViewHolder();
			convertView = inflater.inflate(R.layout.health_information_listview_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title_healinfo);
			holder.likeCount = (TextView) convertView.findViewById(R.id.tv_dzCount_healinfo);
			holder.viewCount = (TextView) convertView.findViewById(R.id.tv_viewedCount);
			holder.layout=(LinearLayout) convertView.findViewById(R.id.ll_item_htalinfo);
			holder.picture =(ImageView)convertView.findViewById(R.id.iv_pic_health);
			convertView.setTag(holder);
		} else {
			holder = (InfoViewHolder)convertView.getTag();
		}
		holder.title.setText(info.getTitle());
		// Concatenating with an empty string turns the counts into text, which keeps a numeric
		// count from being taken as a string resource id by setText.
		holder.likeCount.setText(info.getDzCount()+"");
		holder.viewCount.setText(info.getViewedCount()+"");

		imageLoader.displayImage(info.getPicUrl(), holder.picture,convertView.getResources().getDrawable(R.drawable.img_info));
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, HealthInformationDetails.class);
				intent.putExtra("ID",info.getId());

				context.startActivity(intent);
			}
		});

		return convertView;
	}
	
	class InfoViewHolder {
		TextView title;
		ImageView picture;
		TextView likeCount;
		TextView viewCount;
		LinearLayout layout;
	}
	

}
