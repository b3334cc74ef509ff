/*
 * Shows each branch as an expandable group titled with its store name, with two child rows: an
 * address row that opens a map and a phone row that opens the dialer. The constructor copies the
 * list into branches and a parallel children table with two slots per branch, leaving slot 1 null
 * when the branch has no phone. The get*View methods recycle rows through a BranchDetailHolder
 * stored as the row's tag. Each click listener keeps the bound Branch in a final local.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.branch.Branch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BranchExpandableAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private Branch[] branches = null;
	/**
	 * children[i][0] is branch i for the address row; children[i][1] is branch i when its
	 * branchtel is non-empty, otherwise null.
	 */
	private Branch[][] children = null;

	public BranchExpandableAdapter(Activity activity, ArrayList<Branch> branches) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.branches = new Branch[branches.size()];
		// Each group gets two slots whether or not it has a phone, so getChildrenCount reports 2
		// for every group.
		this.children = new Branch[branches.size()][2];
		try {
			if (branches != null && branches.size() > 0) {
				Branch branch;
				for (int i = 0; i < branches.size(); i++) {
					branch = branches.get(i);
					this.branches[i] = branch;
					LogUtils.write("电话号码 ： ", branch.branchtel);
					if (TextUtils.isEmpty(branch.branchtel)) {
						this.children[i][0] = branch;
						continue;
					} else {
						this.children[i][0] = branch;
						this.children[i][1] = branch;
					}
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildBranch(groupPosition, childPosition);
	}

	public Branch getChildBranch(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The slot index, 0 or 1, repeats in every group; BaseExpandableListAdapter combines it
		// with the group id to make the id unique.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			BranchDetailHolder holder = new BranchDetailHolder();
			// Inflated into the parent with attach false, so the root's layout params from XML are
			// kept.
			convertView = inflater.inflate(R.layout.branch_detail_child_item_view, parent, false);
			holder.text1 = (TextView) convertView.findViewById(android.R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(android.R.id.text2);
			holder.telLine = convertView.findViewById(R.id.tel_line);
			holder.addrLine = convertView.findViewById(R.id.addr_line);
			convertView.setTag(holder);
		}

		BranchDetailHolder holder = (BranchDetailHolder) convertView.getTag();
		final Branch branch = getChildBranch(groupPosition, childPosition);
		// Slot 0 is the address row, which opens the map at the branch's coord when tapped; both
		// line views are set on every bind because a recycled row may have shown the other slot.
		if (childPosition == 0) {
			holder.text1.setText(branch.storeaddr);
			holder.text1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "branchdetail_map_point");
					MapHelper.openMap(activity, branch.coord, branch.storeaddr);
				}
			});
			holder.telLine.setVisibility(View.GONE);
			holder.addrLine.setVisibility(View.VISIBLE);
		} else {
			holder.telLine.setVisibility(View.VISIBLE);
			holder.addrLine.setVisibility(View.GONE);
			// A null slot-1 branch, meaning no phone, hides the phone line too, so the row shows
			// neither line.
			if (branch != null && !TextUtils.isEmpty(branch.branchtel)) {
				holder.text2.setText(branch.branchtel);
				holder.text2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tel = branch.branchtel;
						if (!TextUtils.isEmpty(tel)) {
							MobclickAgent.onEvent(activity, "branchdetail_list_point");
							// 拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(StringUtil.join("tel:", tel)));
							activity.startActivity(intent);
						} else {
							ToastUtil2.show(activity, "没有可用电话!");
						}
					}
				});
			} else {
				holder.telLine.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each inner array is created with length 2, so this is 2 for every group.
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupBranch(groupPosition);
	}

	public Branch getGroupBranch(int groupPosition) {
		return branches[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return branches.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * 门店:
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			BranchDetailHolder holder = new BranchDetailHolder();
			convertView = inflater.inflate(R.layout.branch_detail_group_item_view, parent, false);
			holder.groupTitle = (TextView) convertView.findViewById(R.id.texttitle);
			convertView.setTag(holder);
		}

		BranchDetailHolder holder = (BranchDetailHolder) convertView.getTag();
		holder.groupTitle.setText(branches[groupPosition].storename);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions; the arrays are private and set only in the constructor, so a
		// position always names the same branch.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
