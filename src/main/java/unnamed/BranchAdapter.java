/*
 * Binds a list of BranchGroup items to rows of the branch_list_item layout, each showing a store's
 * logo, name and distance plus an optional group-buy row. getView inflates or reuses a row, caches
 * its child views in a ViewHolder kept as the row's tag, then fills them from the item at that
 * position. Clicks on the group-buy row go to BranchClickListener, which reads the item again
 * through getItem. It then opens BranchGoodsListActivity with the whole group, or the detail page
 * of the single goods. The ImageLoader is fetched once from the RoboGuice injector and shared by
 * all rows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;
import com.braberel.mobile.thousandsunny.module.branches.activitys.BranchGoodsListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class BranchAdapter extends ArrayAdapter<BranchGroup> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Shared by all rows; its placeholder is set again on each bind of a non-null item, before the
     * logo load starts.
     */
    private ImageLoader imageLoader;

    public BranchAdapter(Context context, List<BranchGroup> objects) {
        super(context, R.layout.branch_list_item, objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Taken from the RoboGuice injector of the given context, so that context must belong to
        // an application set up for RoboGuice.
        imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.info("BranchAdapter **** getView **********" + position);

        ViewHolder helper = null;
        // A row is inflated only when the list has none to reuse; its views are stored as the tag
        // so later binds skip findViewById.
        if (convertView == null) {
            helper = new ViewHolder();
            // Inflated without a parent, so the layout_* attributes on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.branch_list_item, null);
            helper.logo = (ImageView) convertView
                    .findViewById(R.id.branch_brandlogo_iv);
            helper.storeName = (TextView) convertView.findViewById(R.id.branch_storename_tv);
            helper.distance = (TextView) convertView.findViewById(R.id.branch_distance_tv);
            helper.cardName = (TextView) convertView.findViewById(R.id.branch_cardname_tv);
            helper.tuanNum = (TextView) convertView.findViewById(R.id.branch_tuannum_tv);
            helper.tuanBg = (ImageView) convertView.findViewById(R.id.branch_tuannum_bg);
            helper.tuanTitle = (TextView) convertView.findViewById(R.id.branch_tuantitle_tv);
            helper.price = (TextView) convertView.findViewById(R.id.branch_currentprice_tv);

            helper.row2 = (RelativeLayout) convertView.findViewById(R.id.branch_row2);
            helper.row3 = (RelativeLayout) convertView.findViewById(R.id.branch_row3);


            convertView.setTag(helper);
        } else {
            helper = (ViewHolder) convertView.getTag();
        }

        setDefaultLogo(helper);

        BranchGroup branchCombin = getItem(position);

        // When the item is null only the default logo is set, and the texts and rows keep whatever
        // the reused view already shows.
        if (branchCombin != null) {
            imageLoader.setPlaceholder(R.drawable.tuan_list_img_bg);
            // The logo URL is the stored cdn_path preference, or a built-in prefix when none is
            // stored, joined with the item's brandlogo.
            imageLoader.displayImage(StringUtil.join(App.getPreferences().getString("cdn_path", "http://cdn.example/"), branchCombin.brandlogo), helper.logo);
            helper.distance.setText(branchCombin.distance);
            helper.storeName.setText(branchCombin.storeName);

            if (branchCombin.cardName != null) {
                // 第二行一直隐藏，分店列表「不显示」卡种信息。
                helper.row2.setVisibility(View.GONE);
                // The goods list is null here; the row2 branch of onClick does not read it.
                helper.row2.setOnClickListener(new BranchClickListener(null, position));
                helper.cardName.setText(branchCombin.cardName);
            } else {
                helper.row2.setVisibility(View.GONE);
            }

            // Row three shows only with at least one goods, and its listener carries this bind's
            // list so onClick can pick between the list screen and a single detail page.
            if (branchCombin.goodsList != null && !branchCombin.goodsList.isEmpty()) {
                helper.row3.setVisibility(View.VISIBLE);
                helper.row3.setOnClickListener(new BranchClickListener(branchCombin.goodsList, position));
                // A count of 1 hides the number badge and its background; any other value, 0
                // included, shows them, e.g. tuanNumber 3 shows "3".
                if (branchCombin.tuanNumber == 1) {
                    helper.tuanNum.setVisibility(View.GONE);
                    helper.tuanBg.setVisibility(View.GONE);
                } else {
                    helper.tuanNum.setVisibility(View.VISIBLE);
                    helper.tuanBg.setVisibility(View.VISIBLE);
                    helper.tuanNum.setText(String.valueOf(branchCombin.tuanNumber));
                }
                helper.tuanNum.setText(String.valueOf(branchCombin.tuanNumber));
                helper.tuanTitle.setText(branchCombin.tuanTitle);
                helper.price.setText(PriceUtils.formatPrice(branchCombin.brandCurrentPrice));

            } else {
                // Hidden for a null or empty list, so a recycled row never keeps another item's
                // group-buy details visible.
                helper.row3.setVisibility(View.GONE);
            }

        }
        return convertView;
    }


    private void setDefaultLogo(ViewHolder helper) {
        helper.logo.setBackgroundResource(R.drawable.branch_brandlogo);
    }

    /**
     * Views found once per inflated row, stored as the row's tag and read back on reuse.
     */
    class ViewHolder {
        ImageView logo;
        TextView storeName;
        TextView distance;
        TextView cardName;

        TextView tuanNum;
        ImageView tuanBg;
        TextView tuanTitle;
        TextView price;

        RelativeLayout row2;
        RelativeLayout row3;
    }

    /**
     * Handles rows two and three, told apart by the clicked view's id; goods is the list captured
     * at bind time, while position indexes back into the adapter.
     */
    class BranchClickListener implements View.OnClickListener {
        public ArrayList<Goods> goods;
        int position;

        public BranchClickListener(ArrayList<Goods> goods, int position) {
            this.goods = goods;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.branch_row2) {

                TextUtils.isEmpty(AppConfig.locatedCityId);

            } else if (v.getId() == R.id.branch_row3) {

                // More than one goods opens the branch goods list, passing the whole BranchGroup
                // re-read by position; putExtra accepts it, so it is Serializable or Parcelable.
                if (goods.size() > 1) {

                    MobclickAgent.onEvent(context, "branch_tuans");
                    Intent intent = new Intent(context, BranchGoodsListActivity.class);
                    intent.putExtra("branchCombin", getItem(position));
                    context.startActivity(intent);

                } else {

                    // With exactly one goods, the item is re-read and its first goods gets the
                    // store id as branchid before the detail page opens; nothing happens if the
                    // item or its list is null or empty.
                    BranchGroup branchCombin = getItem(position);

                    if (branchCombin != null && branchCombin.goodsList != null && !branchCombin.goodsList.isEmpty()) {
                        Goods goods = branchCombin.goodsList.get(0);
                        goods.branchid = branchCombin.storeid;
                        IntentNavigator.openGoodsDetail(context, goods, AppConfig.locatedCityId);
                    }
                }
            }
        }
    }
}
