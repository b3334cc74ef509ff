/*
 * Lists past order goods as rows showing image, title, paid price and order number. The adapter
 * holds the caller's list object itself and reuses row views through a holder kept in each view's
 * tag. It gets its image loader from the RoboGuice injector of the given context.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;

import roboguice.RoboGuice;

/**
 * 历史商品列表适配器
 */
public class HistoryGoodsAdapter extends BaseAdapter {

    private ArrayList<TrxorderGoods> goodsList;

    private LayoutInflater inflater;

    /**
     * 图片加载接口
     */
    private ImageLoader imageLoader;

    public HistoryGoodsAdapter(Context context, ArrayList<TrxorderGoods> trxorderGoods) {
        this.goodsList = trxorderGoods;
        this.inflater = LayoutInflater.from(context);
        // 获取注入实例
        this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested while the list is null.
        return this.goodsList != null ? this.goodsList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getGoods(i);
    }

    public TrxorderGoods getGoods(int index) {
        return this.goodsList != null ? this.goodsList.get(index) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids do not stay with an item across updateGoods.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            HistoryViewHolder holder = new HistoryViewHolder();
            // Inflating with a null root ignores the layout params declared on the item's root
            // element.
            view = this.inflater.inflate(R.layout.my_order_history_list_item_goods, null);
            holder.imageView = (ImageView) view.findViewById(R.id.goods_imgurl_iv);
            holder.titleView = (TextView) view.findViewById(R.id.goods_title_tv);
            holder.priceView = (TextView) view.findViewById(R.id.goods_currentprice_tv);
            holder.orderNoView = (TextView) view.findViewById(R.id.order_no);

            view.setTag(holder);
        }

        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        // The image URL below joins the cdn_path preference, or a built-in default when that
        // preference is unset, with the goods' relative picture path.
        TrxorderGoods goods = getGoods(i);

        // 加载图片
        this.imageLoader.displayImage(StringUtil.join(
                                        App.getPreferences().getString("cdn_path", "http://c1.cdn.example/"),
                                        goods.goodsDTPicUrl), holder.imageView);

        holder.titleView.setText(goods.goodsTitle);
        holder.priceView.setText(PriceUtils.formatPrice(goods.goodsPayPrice));
        holder.orderNoView.setText(StringUtil.join("订单号：",goods.trxorderGoodsSn));
        return view;
    }

    class HistoryViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView priceView;
        TextView orderNoView;
    }

    /**
     * 更新列表
     */
    public void updateGoods(ArrayList<TrxorderGoods> usedList) {
        // A null list is ignored and the current rows stay; otherwise the new list object replaces
        // the old one.
        if (usedList != null) {
            this.goodsList = usedList;
            this.notifyDataSetChanged();
        }

    }

}
