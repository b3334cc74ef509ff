/*
 * Shows order goods rows with title, expiry date, image and the number of usable vouchers, and
 * greys out rows whose goods are finished. Each row's holder lives in the view's tag, and
 * resetHolder blanks a recycled row before getView fills it again. A row counts as finished when
 * its own status is U, E, D or C, or when all of its orders share one of the statuses D, C or E,
 * as checked by allRefunded, allCommented and allExpired. The adapter works on the caller's list
 * object, so clearGoods empties that list too.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberel.mobile.App;
import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

/**
 * 订单商品列表适配器
 */
public class TrxorderGoodsAdapter extends BaseAdapter {

    private ArrayList<TrxorderGoods> goodsList;

    private LayoutInflater inflater;

    private Context context;

    /**
     * 图片加载接口
     */
    private ImageLoader imageLoader;

    public TrxorderGoodsAdapter(Context context, ArrayList<TrxorderGoods> trxorderGoods) {
        this.goodsList = trxorderGoods;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 获取注入实例
        this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);

    }

    @Override
    public int getCount() {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            OrderGoodsViewHolder holder = new OrderGoodsViewHolder();
            view = this.inflater.inflate(R.layout.my_order_listitem_view, viewGroup, false);
            holder.orderLayout = (LinearLayout) view.findViewById(R.id.order_ll);
            holder.goodsImage = (ImageView) view.findViewById(R.id.goods_img);
            holder.titleView = (TextView) view.findViewById(R.id.goods_title);
            holder.lostTimeView = (TextView) view.findViewById(R.id.order_lost_time);
            holder.countView = (TextView) view.findViewById(R.id.order_count);

            view.setTag(holder);
        }

        OrderGoodsViewHolder holder = (OrderGoodsViewHolder) view.getTag();
        // Clears text left from the item this view last showed and restores the placeholder
        // background on the image.
        this.resetHolder(holder);
        TrxorderGoods goods = getGoods(i);
        holder.titleView.setText(goods.goodsTitle);
        // loseDate is parsed and reformatted with the Chinese date pattern, and then "过期" is
        // appended.
        holder.lostTimeView.setText(StringUtil.join(DateUtils.formatDateWithPattern(DateUtils.CHINESE_DATE_PATTERN,
                DateUtils.parseDate(goods.loseDate)),"过期"));

        
         // Row style changes only when the status is non-null. Finished rows get the alr
         // background, font_body1 colors and a clickable layout. Other rows get the normal
         // background, a black title, a font_body date and a non-clickable layout.
         if (goods.goodsTrxStatus!=null){
             if ("U".equals(goods.goodsTrxStatus)||"E"
                .equals(goods.goodsTrxStatus)||"D".equals(goods.goodsTrxStatus)
                ||"C".equals(goods.goodsTrxStatus)||allRefunded(goods.orders) 
                ||allCommented(goods.orders)||allExpired(goods.orders)) {
                LogUtils.info("getview   i ="+i+"goodsTrxStatus"+goods.goodsTrxStatus+"  voucherType "+goods.voucherType);
                holder.orderLayout.setBackgroundResource(R.drawable.my_order_img_alr_bg);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.font_body1));
                holder.lostTimeView.setTextColor(context.getResources().getColor(R.color.font_body1));
                holder.orderLayout.setClickable(true);
            } else {
                LogUtils.info("getview   i ="+i+"goodsTrxStatus"+goods.goodsTrxStatus+"  voucherType "+goods.voucherType);
                holder.orderLayout.setBackgroundResource(R.drawable.my_order_img_bg);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.font_black));
                holder.lostTimeView.setTextColor(context.getResources().getColor(R.color.font_body));
                holder.orderLayout.setClickable(false);
            }
        }

       

        // With an orders list, the count is the number of orders in status S, so [S, U, S] shows
        // 2. Without one, the goods' own status decides between 1 and 0.
        if (goods.orders != null) {
            int count=0;
            for(TrxorderGoods t:goods.orders){
                if("S".equals(t.goodsTrxStatus))
                    count++;
            }
            holder.countView.setText(StringUtil.join(count," 张团券可用"));
        } else {
            if("S".equals(goods.goodsTrxStatus)){
                holder.countView.setText("1 张团券可用");
            }else{
                holder.countView.setText("0 张团券可用");
            }
        }

        // The placeholder is set on the shared loader just before each displayImage call. The URL
        // joins the cdn_path preference, or its default, with the picture path.
        this.imageLoader.setPlaceholder(R.drawable.tuan_list_img_bg);
        this.imageLoader.displayImage(StringUtil.join(
                                        App.getPreferences().getString("cdn_path", "http://c1.cdn.example/"),
                                        goods.goodsDTPicUrl), holder.goodsImage);

        return view;
    }

    class OrderGoodsViewHolder {
        public android.widget.LinearLayout orderLayout;
        public ImageView goodsImage;
        public TextView titleView;
        public TextView lostTimeView;
        public TextView countView;
    }
    
    /**
     * True only for a non-empty list whose every status is D: the first non-D entry returns false,
     * and reaching the last index returns true. [D, D] gives true, [D, S] gives false, and an
     * empty or null list gives false.
     */
    private boolean allRefunded (List<TrxorderGoods> list){
        if(list!=null){
            int size=list.size();
            for (int i = 0; i < list.size(); i++) {
                if(!"D".equals(list.get(i).goodsTrxStatus))
                    return false;
                else
                    if(i<size-1)
                        continue;
                    return true;   
            }
        }
       return false;
    }
    
    
    /**
     * Same scan as allRefunded, using status C; an empty or null list gives false.
     */
    private boolean allCommented(List<TrxorderGoods> list){
        if(list!=null){
            int size=list.size();
            for (int i = 0; i < list.size(); i++) {
                if(!"C".equals(list.get(i).goodsTrxStatus))
                    return false;
                else
                    if(i<size-1)
                        continue;
                    return true;   
            }
        }
       return false;
    }
    
    
    /**
     * Same scan as allRefunded, using status E.
     */
    private boolean allExpired(List<TrxorderGoods> list){
        if(list!=null){
            int size=list.size();
            for (int i = 0; i < list.size(); i++) {
                if(!"E".equals(list.get(i).goodsTrxStatus))
                    return false;
                else
                    if(i<size-1)
                        continue;
                    return true;   
            }
        }
       return false;
    }
    
    
    /**
     * Resets the texts and the image background only; row style and clickability are set in
     * getView, and only when the status is non-null.
     */
    private void resetHolder(OrderGoodsViewHolder holder) {
        holder.goodsImage.setBackgroundResource(R.drawable.tuan_list_img_bg);
        holder.countView.setText("");
        holder.titleView.setText("");
        holder.lostTimeView.setText("");
    }

    /**
     * 更新列表
     */
    public void updateGoods(ArrayList<TrxorderGoods> rs) {
        // A null list is ignored and the current rows stay.
        if (rs != null) {
            this.goodsList = rs;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 清空数据
     */
    public void clearGoods() {
        // Empties the held list in place, which is the same list object the caller passed in or
        // handed to updateGoods.
        if (this.goodsList != null) {
            this.goodsList.clear();
            this.notifyDataSetChanged();
        }
    }
}
