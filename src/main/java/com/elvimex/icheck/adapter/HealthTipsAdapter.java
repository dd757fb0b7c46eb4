/*
 * Shows health appraisal tips, each with a name, expandable content, a warning icon chosen by
 * level and a horizontal bar. The bar's length and marker position show the tip's value as a
 * percentage. Bar sizes depend on the container width, which is zero until layout has run. The
 * shared width field records whether any row has measured it, and if the last row binds with width
 * still zero, a local broadcast asks the page to refresh. Content visibility and the arrow icon
 * both follow each tip's show flag.
 */
package com.elvimex.icheck.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvimex.icheck.HealthAppraisalActivity;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Diagnosis;
import com.elvimex.icheck.util.DisplayUtil;

import java.util.List;

public class HealthTipsAdapter extends BaseAdapter {

	HealthAppraisalActivity activity;
	private LayoutInflater inflater;
	List<Diagnosis.HealthyTipsBean> tips;
	/**
	 * Zero until a row binds after layout; getView checks it at the last row to decide whether to
	 * request a refresh.
	 */
	int width=0;
	public HealthTipsAdapter(HealthAppraisalActivity activity, List<Diagnosis.HealthyTipsBean> tips) {
		if (activity != null) {
			inflater = LayoutInflater.from(activity);
			this.activity=activity;
			this.tips = tips;
		}
	}

	@Override
	public int getCount() {
		return tips.size();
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
		HealthTipsViewHolder holder;
		Diagnosis.HealthyTipsBean tipsBean =tips.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.health_appraisal_listview_item, null);
			holder=new HealthTipsViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.tv_name_DiagnosisItem);
			holder.content=(TextView) convertView.findViewById(R.id.tv_Cont_DiagnosisItem);
			holder.barLayout=(LinearLayout) convertView.findViewById(R.id.ll_Width_DiagnosisItem);
			holder.warnIcon=(ImageView) convertView.findViewById(R.id.iv_jinggao_tang);
			holder.levelIcon=(ImageView) convertView.findViewById(R.id.iv_tang);
			holder.bar= convertView.findViewById(R.id.view_tang);
			holder.arrow=(ImageView)convertView.findViewById(R.id.iv_jiankang_DiagnosisItem);
			convertView.setTag(holder);
		}else{
			holder=(HealthTipsViewHolder)convertView.getTag();
		}

		holder.content.setText(tipsBean.getAlysisCont());
		holder.name.setText(tipsBean.getAlysisName());
		// The usable bar length is the container width less 32dp; before layout getWidth is 0, the
		// result is negative and the bar, marker and icon are left unchanged.
		int measuredWidth=holder.barLayout.getWidth()-DisplayUtil.dpToPx(activity,32.0F);
		if(measuredWidth>0){
			double percent=tipsBean.getAlysisValue();
			width=measuredWidth;
			// Values are clamped to 0 to 100 before scaling. Example: with 636px usable and a
			// value of 50, the bar width and marker margin become 318px; a value of 150 is clamped
			// to 100 and fills all 636px.
			if(percent>100){
				percent=100;
			}else if(percent<0){
				percent=0;
			}
			int valueWidth=(int)(percent/100*width);
			// The bar gets the width and the level marker the same left margin, so the marker sits
			// at the bar's end.
			setBarWidth(holder.bar,valueWidth);
			setLeftMargin(holder.levelIcon,valueWidth);
			setLevelIcon(holder.warnIcon, tipsBean.getAlysisLevel());

		}

		// Nothing in this adapter changes the show flag, so expanding a tip needs the flag changed
		// and the list redrawn.
		if(tipsBean.getIsshow()){
			holder.content.setVisibility(View.VISIBLE);
			holder.arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_arrow_up));
		}else{
			holder.content.setVisibility(View.GONE);
			holder.arrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_arrow_down));
		}
        // 宽度尚未测量时通知页面刷新
        if(position==tips.size()-1&&width==0){
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvimex.icheck.updataDiagnosis"));
        }
		return  convertView;

	}


	/**
	 * Levels 0, 1 and 2 map to three notice icons by exact comparison; any other value leaves the
	 * view's current image unchanged.
	 */
	private void setLevelIcon(ImageView view ,double level){
		if(level==0){
			view.setImageDrawable(	activity.getResources().getDrawable(R.drawable.icon_survey_notice_1));
		}else if(level==1){
			view.setImageDrawable(	activity.getResources().getDrawable(R.drawable.icon_survey_notice_2));
		}else if(level==2){
			view.setImageDrawable(	activity.getResources().getDrawable(R.drawable.icon_survey_notice_3));
		}
	}


	//动态改变进度条的宽度
	private void setBarWidth(View v, int width)
	{
		// The cast requires the bar's parent to be a LinearLayout; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.width =width;
		v.setLayoutParams(params);
		v.requestLayout();
	}

	private void setLeftMargin(ImageView img,int leftMargin)
	{
		// The cast requires the marker's parent to be a RelativeLayout, where the left margin
		// shifts it along the bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
		params.leftMargin = leftMargin;
		img.setLayoutParams(params);
		img.requestLayout();
	}


	class HealthTipsViewHolder {
		ImageView arrow;
		View bar;
		ImageView       levelIcon;
		ImageView warnIcon;
		LinearLayout    barLayout;
		TextView name;
		TextView content;
	}

}
