/*
 * Binds a list of saved login accounts to rows showing the account, nickname, a formatted form of
 * the account, password, avatar and a current-account mark, and lets the user delete accounts. In
 * edit mode the current mark is hidden and an edit icon shows instead. Tapping that icon reveals
 * the delete icon, and tapping the delete icon removes the row's account and rewrites the stored
 * user list in the login-info preferences. It also clears the stored session id and redraws the
 * list. Each delete replaces the list field, so getCount and getView always read the latest list.
 */
package com.elvimex.icheck.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.icheck.AccountManagement;
import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.EditPhone;
import com.elvimex.icheck.entity.User;
import com.elvimex.icheck.util.PrefKeys;
import com.elvimex.icheck.util.StoragePaths;
import com.elvimex.icheck.util.UserListStore;

import java.io.File;
import java.util.List;

public class AccountAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	List<User> accounts;
	/**
	 * Read on every bind, so a change only shows after the list is redrawn.
	 */
	Boolean editMode;
	AccountManagement activity;
	/**
	 * Refers to this adapter so the delete listener's anonymous class can call
	 * notifyDataSetChanged on it.
	 */
	AccountAdapter self;
	public AccountAdapter(AccountManagement activity, List<User> accounts, Boolean editMode) {



		if (activity != null) {
			inflater = LayoutInflater.from(activity);
			this.accounts = accounts;
			this.editMode=editMode;
			this.activity=activity;
			self =this;

		}

	}

	@Override
	public int getCount() {
		return accounts.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder=null;
		final AccountViewHolder finalHolder;
		if(convertView==null){

			convertView=inflater.inflate(R.layout.account_item, null);

			holder=new AccountViewHolder();
			holder.accountName= (TextView)
					convertView.findViewById(R.id.tv_account_item);
			holder.accountJia=(TextView) convertView.findViewById(R.id.tv_account_jia_item);
			holder.nickName=(TextView) convertView.findViewById(R.id.tv_nickName_account_item);

			holder.password= (TextView) convertView.findViewById(  R.id.tv_psw_item);
			holder.currentMark=(ImageView)  convertView.findViewById(  R.id.iv_cur_account );
			holder.editIcon=(ImageView) convertView.findViewById(  R.id.iv_jian_account );
			holder.deleteIcon=(ImageView) convertView.findViewById(  R.id.iv_del_account );
			holder.headIcon=(ImageView)convertView.findViewById(  R.id.img_head_account_item );
			convertView.setTag(holder);


		}else{
			holder=(AccountViewHolder)convertView.getTag();
		}
		// The listener is set again on each bind, so a recycled row deletes the account at its
		// current position, not the one it first showed.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = activity.getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
				// removeByAccount returns the list to keep; it replaces the field, so every later
				// getCount and getView works on the shortened list.
				accounts= UserListStore.removeByAccount(accounts,accounts.get(position).getAccount());
				// With no accounts left the activity hides its controls; the empty list is still
				// saved below.
				if(accounts.size()==0){
					activity.hideControls();
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(PrefKeys.userJsonKey, UserListStore.serializeUsers(accounts));
				editor.apply();
				// Reads the list back from the same preferences; apply updates the in-memory
				// values at once, so this sees the list just written even before it reaches disk.
				sharedPreferences = activity.getSharedPreferences(PrefKeys.prefsLoginInfo, Context.MODE_PRIVATE);
				String savedValue = sharedPreferences.getString(PrefKeys.userJsonKey, "");
				editor=sharedPreferences.edit();
				// Deleting any account also clears the stored session id, and the list is written
				// again after a parse and serialize round trip.
				editor.putString(PrefKeys.sessionIdKey, "");
				editor.putString(PrefKeys.userJsonKey, UserListStore.serializeUsers(UserListStore.parseUserList(savedValue)));
				editor.apply();
				// Redraws every row from the shortened list; without it the deleted row would stay
				// on screen.
				self.notifyDataSetChanged();
			}
		});
		holder.accountName.setText(accounts.get(position).getAccount());
		holder.nickName.setText(accounts.get(position).getNickName());
        holder.accountJia.setText(EditPhone.editPhone(accounts.get(position).getAccount()));
		holder.password.setText(accounts.get(position).getPassword());

		// Avatars are files named by the account under StoragePaths.iCheckDir; rows with no such
		// file get the default user image.
		if(new File(StoragePaths.iCheckDir + accounts.get(position).getAccount()).exists()){
			Bitmap bitmap= BitmapFactory.decodeFile(StoragePaths.iCheckDir + accounts.get(position).getAccount());
			holder.headIcon.setImageBitmap(bitmap);
		}else{
			holder.headIcon.setImageResource(R.drawable.user_img);
		}

		if(accounts.get(position).getIscur()){
			holder.currentMark.setVisibility(View.VISIBLE);
 		}else {
			holder.currentMark.setVisibility(View.GONE);
		}

		// Edit mode overrides the current-account mark set just above, so no row shows it while
		// editing.
		if(editMode){
			holder.currentMark.setVisibility(View.GONE);
			holder.editIcon.setVisibility(View.VISIBLE);
		}else{
			holder.editIcon.setVisibility(View.GONE);
		}
		// Every bind starts with the delete icon hidden, so a recycled row never keeps a delete
		// icon revealed for another account.
		holder.deleteIcon.setVisibility(View.GONE);
		finalHolder = holder;
		// Tapping the edit icon swaps it for the delete icon on this row only; finalHolder exists
		// because holder is reassigned and so cannot be captured by the anonymous listener.
		holder.editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalHolder.editIcon.setVisibility(View.GONE);
				finalHolder.deleteIcon.setVisibility(View.VISIBLE);

			}
		});
		return convertView;
	}


	class AccountViewHolder{
		ImageView   currentMark;
		ImageView   editIcon;
		ImageView   deleteIcon;
		ImageView   headIcon;
		TextView  accountName;
		TextView  password;
        TextView nickName;
        TextView accountJia;

	}

}
