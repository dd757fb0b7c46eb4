/*
 * Shows delivery addresses, one row each with contact name, phone, the full address and a default
 * marker, and opens the address detail screen when a row is tapped. getView binds the row's Addr
 * into a recycled or newly inflated row, using a holder kept in the view's tag to avoid repeated
 * view lookups.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.addr.AddressDetailsActivity;
import com.elvimex.icheck.entity.Addr;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	List<Addr> addrs;
	Context context;
	
	
	public AddressAdapter(Context context, List<Addr> addrs) {
		if (context != null) {
			inflater = LayoutInflater.from(context);
			this.context=context;
			this.addrs=addrs;
		}
	}

	@Override
	public int getCount() {
		return addrs.size();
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
		AddressViewHolder holder;
		// Final so the click listener below captures this row's address instead of reading the
		// list again at tap time.
		final Addr addr=addrs.get(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.address_item, null);
			holder=new AddressViewHolder();
			holder.layout=(LinearLayout) convertView.findViewById(R.id.ll_addr_mag);
			holder.contacts= (TextView) convertView.findViewById(R.id.tv_contacts_addr);
			holder.phone= (TextView) convertView.findViewById(R.id.tv_phone_addr);
			holder.allAddr=(TextView) convertView.findViewById(R.id.tv_allAddr_addr);
			holder.defaultFlag= (TextView) convertView.findViewById(R.id.tv_Isdefault_addr);
			convertView.setTag(holder);
		}else{
			holder=(AddressViewHolder)convertView.getTag();
		}

		holder.contacts.setText(addr.getContacts());

		holder.phone.setText(addr.getPhone());
		// The five address parts are joined in this order with no separator between them.
		String allAddr=addr.getProv()+
			addr.getStat()+
			addr.getDist()+
			addr.getSubdist()+
			addr.getAddrs();
		holder.allAddr.setText(allAddr);

		// The marker is set both ways because the row may be recycled from a default address.
		if(addr.getIsdefault()){
			holder.defaultFlag.setVisibility(View.VISIBLE);
		}else{
			holder.defaultFlag.setVisibility(View.GONE);
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The whole Addr goes to the detail screen as a Serializable extra under the key
				// "addr", so Addr must be Serializable.
				bundle.putSerializable("addr",addr );
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}


	class AddressViewHolder {
		TextView contacts;
		TextView phone;
		TextView allAddr;
		TextView defaultFlag;
		LinearLayout layout;
	}
	
}
