/*
 * Shows goods in a list, one goods_list_item row each. A ViewHolder is stored in each row's tag,
 * so recycled rows skip the view lookups. Each bind first clears the holder, then fills brand,
 * title, prices and sales count. It loads the image from the CDN path preference joined with the
 * goods' image path, and makes the image open the goods' detail page.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.goods.Goods;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class GoodsListAdapter extends ArrayAdapter<Goods> {

	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;

	public GoodsListAdapter(Context context, ArrayList<Goods> objects) {
		super(context, R.layout.goods_list_item, objects);

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The image loader comes from the RoboGuice injector of the same context the adapter was
		// built with.
		this.imageLoader = RoboGuice.getInjector(context).getInstance(
				ImageLoader.class);

	}

	/**
	 * Clears a recycled row so that no text from its previous item remains when the new item is
	 * null.
	 */
	private void resetViewHolder(ViewHolder viewcache) {
		viewcache.image.setBackgroundResource(R.drawable.tuan_list_img_bg);

		viewcache.brandName.setText(null);
		viewcache.title.setText(null);
		viewcache.currentPrice.setText(null);
		viewcache.sourcePrice.setText(null);
		viewcache.salesCount.setText(null);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LogUtils.info("BranchAdapter **** getView **********"+position);
		ViewHolder helper = null;

		if (convertView == null) {

			helper = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.goods_list_item, null);

			helper.image = (ImageView) convertView
					.findViewById(R.id.goods_imgurl_iv);
			helper.brandName = (TextView) convertView
					.findViewById(R.id.goods_brandname_tv);
			helper.title = (TextView) convertView
					.findViewById(R.id.goods_title_tv);
			helper.currentPrice = (TextView) convertView
					.findViewById(R.id.goods_currentprice_tv);
			helper.sourcePrice = (TextView) convertView
					.findViewById(R.id.goods_sourceprice_tv);
			helper.salesCount = (TextView) convertView
					.findViewById(R.id.goods_salescount_tv);

			convertView.setTag(helper);
		}

		// The holder is read from the tag on both paths, so new and recycled rows are handled the
		// same way.
		helper = (ViewHolder) convertView.getTag();
		resetViewHolder(helper);

		Goods goods = this.getItem(position);

		if (goods != null) {

			helper.image
					.setBackgroundResource(R.drawable.tuan_list_img_bg);

			// Set before displayImage so the placeholder shows while the image loads.
			imageLoader.setPlaceholder(R.drawable.tuan_list_img_bg);

			// The click listener reads the goods from this tag instead of capturing it, so a
			// recycled view opens the item most recently bound to it.
			helper.image.setTag(R.id.tag_id, goods);

			// The CDN prefix comes from preferences, with a built-in default when the key is
			// unset.
			imageLoader.displayImage(
					StringUtil.join(new Object[] {
							App.getPreferences().getString("cdn_path",
									"http://c1.shopcdn.example/"), goods.imgurl })
							, helper.image);

			helper.image.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Object tag = v.getTag(R.id.tag_id);
					if ((tag == null) || !(tag instanceof Goods)) {
						return;
					}
					Goods _goods = (Goods) tag;
					IntentNavigator.openGoodsDetail(context, _goods,
							App.getPreferences()
									.getString(PrefKeys.CITY_ID_KEY, "101"));
				}
			});

			helper.brandName.setText(goods.brandname);
			helper.title.setText(goods.goodsname);
			helper.currentPrice
					.setText(PriceUtils.formatPrice(goods.currentprice));
			helper.sourcePrice.setText(StringUtil
					.join(new Object[] { PriceUtils.formatPrice(goods.sourceprice), "元" }));
			TextPaint textPaint = helper.sourcePrice.getPaint();
			// setFlags replaces all paint flags with strike-through and anti-aliasing, so the
			// original price shows crossed out.
			textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			textPaint.setAntiAlias(true);
			// The sales count is followed by the localised suffix from the tuangou_people_num
			// string resource.
			helper.salesCount.setText(StringUtil.join(new Object[] { goods.salescount, context.getResources().getString(R.string.tuangou_people_num) }));
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView brandName;
		TextView title;
		TextView currentPrice;
		TextView sourcePrice;
		TextView salesCount;

	}
}
