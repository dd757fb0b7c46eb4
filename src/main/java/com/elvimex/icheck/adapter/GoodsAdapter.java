/*
 * Lists mall goods with name, current price, struck-through original price, stock count and
 * picture, and offers two actions per row. When stock is not zero, the buy button opens order
 * submission with the item's id, name, stock and price. When stock is zero, the button is shown
 * with the disabled background and a different label. A tap anywhere else in the row opens the
 * goods detail screen with the record id. Pictures are fetched through one ImageLoader per
 * adapter, with a loading drawable shown in the meantime.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Goods;
import com.elvimex.icheck.mall.GoodsFragmentActivity;
import com.elvimex.icheck.order.OrderSubmitsActivity;
import com.elvimex.icheck.util.ImageLoader;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private   List<Goods> goods;
	private Context context;
	public GoodsAdapter(Context context, List<Goods> goods) {
		if (context != null) {
			this.goods = goods;
			imageLoader = new ImageLoader(context);
			inflater = LayoutInflater.from(context);
			this.context=context;
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods == null ? null : goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GoodsViewHolder holder;
		// Final so both click listeners capture this row's goods.
		final Goods goodsItem = goods.get(position);
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = inflater.inflate(R.layout.mall_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_goodsName_item);
			holder.price2 = (TextView) convertView.findViewById(R.id.tv_goodsPrice2_item);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_goodsImage_item);
			holder.price0 = (TextView) convertView.findViewById(R.id.tv_goodsPrice0_item);
			holder.count = (TextView) convertView.findViewById(R.id.tv_goodsCnt_item);
			holder.buyButton = (TextView) convertView.findViewById(R.id.tv_btn_good_item);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_goods_item);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder)convertView.getTag();
		}

		holder.name.setText(goodsItem.getGoodsName());
		holder.price2.setText(goodsItem.getGoodsPrice2());
		holder.price0.setText(goodsItem.getGoodsPrice0());
		// setFlags replaces the paint's flags, so only strike-through and anti-aliasing stay set
		// on this text.
		holder.price0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG );
		holder.count.setText(goodsItem.getGoodsCnt0());
		// The stock count is a string parsed here; text that is not a whole number throws
		// NumberFormatException while binding. A count of "0" gives the disabled look and
		// alternate label, any other number the normal buy look.
		if(Integer.valueOf(goodsItem.getGoodsCnt0())==0){
			holder.buyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_lineblue_purchase_disable));
			holder.buyButton.setText(R.string.str_btn_qh);
			holder.buyButton.setTextColor(context.getResources().getColor(R.color.cl_white));
		}else{
			holder.buyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_lineblue_purchase));
			holder.buyButton.setText(R.string.str_btn_gm);
			holder.buyButton.setTextColor(context.getResources().getColor(R.color.cl_theme));
		}

		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same zero check guards the tap, so a sold-out row's button does nothing.
				if(Integer.valueOf(goodsItem.getGoodsCnt0())!=0){
					Intent intent =new Intent(context, OrderSubmitsActivity.class);
					intent.putExtra("FORM","LISTVIEW");
					intent.putExtra("ID",goodsItem.getRecordId());
					intent.putExtra("Name",goodsItem.getGoodsName());
					intent.putExtra("Cnt",goodsItem.getGoodsCnt0());
					intent.putExtra("Price",goodsItem.getGoodsPrice2());
					context.startActivity(intent);
				}
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, GoodsFragmentActivity.class);
				intent.putExtra("FORM","LISTVIEW");
				intent.putExtra("ID",goodsItem.getRecordId());
				context.startActivity(intent);
			}
		});
		imageLoader.displayImage(goodsItem.getGoodsImageUrl0(), holder.image,convertView.getResources().getDrawable(R.drawable.ll_loading_outside));

		return convertView;
	}


	class GoodsViewHolder {
		LinearLayout layout;
		TextView name;
		ImageView image;
		TextView price2;
		TextView price0;
		TextView count;
		TextView buyButton;
	}
}
