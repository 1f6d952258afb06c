/*
 * Shows family members as rows with a Chinese role label, a phone number and a checkbox whose
 * checked state comes from the public isSign list. That list is indexed by row position and filled
 * with false once in the constructor, one flag per member present at that moment.
 */
package io.esse.yiweilai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import io.esse.yiweilai.R;
import io.esse.yiweilai.entity.Member;
import io.esse.yiweilai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseArrayListAdapter<Member> {
	private Context mContext;
	/**
	 * Read by position in getViewHolder and never written after construction in this class, so it
	 * must stay as long as data.
	 */
	public List<Boolean> isSign;

	public ContactsAdapter(Context mContext, List<Member> data) {
		this.mContext = mContext;
		this.data = data;
		isSign = new ArrayList<Boolean>();
		for (int i = 0; i < this.data.size(); i++) {
			isSign.add(false);
		}
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {
		final Member member = data.get(position);
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.signuplist_item);
		TextView contacts_role = mViewHolder.findViewById(R.id.contacts_role);

		String role = member.getRole();
		// getRole() must not be null, since equals is called on it; any value outside the six
		// listed keys gets the label 其他.
		if (role.equals("mother")) {
			contacts_role.setText("妈妈");
		} else if (role.equals("father")) {
			contacts_role.setText("爸爸");
		} else if (role.equals("fgrandpa")) {
			contacts_role.setText("爷爷");
		} else if (role.equals("fgrandma")) {
			contacts_role.setText("奶奶");
		} else if (role.equals("mgrandpa")) {
			contacts_role.setText("外公");
		} else if (role.equals("mgrandma")) {
			contacts_role.setText("外婆");
		} else {
			contacts_role.setText("其他");
		}

		TextView contacts_phone = mViewHolder.findViewById(R.id.contacts_phone);
		// Only rows before the last get the placeholder for a blank phone; the last row shows the
		// raw phone value even when blank.
		if (position < data.size() - 1
				&& Utils.isBlank(member.getPhone())) {
			contacts_phone.setText("暂无手机号");
		} else {
			contacts_phone.setText(member.getPhone());
		}

		CheckBox sign_member = mViewHolder.findViewById(R.id.sign_member);
		sign_member.setChecked(isSign.get(position));

		// Tests the raw role value, not the label, so a role such as "uncle" is labelled 其他 yet
		// keeps its checkbox visible.
		if (role.equals("其他")) {
			sign_member.setVisibility(View.GONE);
		} else {
			sign_member.setVisibility(View.VISIBLE);
		}

		return mViewHolder;
	}
}
