/*
 * Renders address entries, each row showing getContacts, getPhone, one address string and a
 * default marker. The address string joins getProv, getStat, getDist, getSubdist and getAddrs in
 * that order. The marker is visible only when getIsdefault is true. Rows are reused through a
 * ViewHolder kept in the view's tag. getItem returns null and getItemId returns 0 for every
 * position, so a tapped entry can only be identified by its position in the list passed to the
 * constructor.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.Addr;

import java.util.List;

public class AddressAdapter2 extends BaseAdapter{
    Context context;
    private LayoutInflater inflater;
    List<Addr> addresses;
    public AddressAdapter2(Context context, List<Addr> addresses){
        // With a null context nothing is stored and the list stays null.
        if (context != null){
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.addresses = addresses;
        }
    }

    @Override
    public int getCount() {
        return addresses.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        final Addr addr = addresses.get(position);
        ViewHolder holder = null;
        if (view == null){
            view = inflater.inflate(R.layout.address_item,null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout)view.findViewById(R.id.ll_addr_mag);
            holder.contactsView = (TextView) view.findViewById(R.id.tv_contacts_addr);
            holder.phoneView = (TextView) view.findViewById(R.id.tv_phone_addr);
            holder.addressView = (TextView) view.findViewById(R.id.tv_allAddr_addr);
            holder.defaultView = (TextView) view.findViewById(R.id.tv_Isdefault_addr);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        holder.contactsView.setText(addr.getContacts());
        holder.phoneView.setText(addr.getPhone());
        // The parts are joined with no separator; Java string concatenation turns any null part
        // into the text "null".
        String address = addr.getProv()+addr.getStat()+
                addr.getDist()+addr.getSubdist()+addr.getAddrs();
        holder.addressView.setText(address);
        // Both branches set visibility because a recycled row may still carry the previous entry's
        // marker state.
        if (addr.getIsdefault()){
            holder.defaultView.setVisibility(View.VISIBLE);
        }else {
            holder.defaultView.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder{
        TextView contactsView;
        TextView phoneView;
        TextView addressView;
        TextView defaultView;
        LinearLayout layout;
    }
}
