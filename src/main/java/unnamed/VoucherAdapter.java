/*
 * Lists the vouchers under one order. Each row shows the voucher code, a status label with an icon
 * above it, a numbered voucher label and the goods order number. The constructor loads four status
 * icons and sets their bounds once. getView picks the text and icon by goodsTrxStatus and hides
 * the code for refund states, and rows reuse views through a holder stored in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braberel.mobile.R;
import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoods;

import java.util.ArrayList;

/**
 * 订单下凭证列表适配器
 */
public class VoucherAdapter extends BaseAdapter {

    private ArrayList<TrxorderGoods> goodsList;

    /**
     * Index 0 is status_s, 1 is status_o, 2 is status_r and 3 is status_u. getView uses 0 for S, 1
     * for D, 2 for R, and 3 for U, E and C.
     */
    private Drawable[] statusIcons;

    private LayoutInflater inflater;

    private Context context;

    public VoucherAdapter(Context context, ArrayList<TrxorderGoods> trxorderGoods) {
        this.inflater = LayoutInflater.from(context);
        this.goodsList = trxorderGoods;
        // status icons.
        this.statusIcons = new Drawable[4];
        this.statusIcons[0] = context.getResources().getDrawable(R.drawable.status_s);
        // setCompoundDrawables draws a drawable at its current bounds, so each icon gets its
        // intrinsic size here once rather than on every bind.
        this.statusIcons[0].setBounds(0, 0, this.statusIcons[0].getIntrinsicWidth(), this.statusIcons[0].getIntrinsicHeight());
        this.statusIcons[1] = context.getResources().getDrawable(R.drawable.status_o);
        this.statusIcons[1].setBounds(0, 0, this.statusIcons[1].getIntrinsicWidth(), this.statusIcons[1].getIntrinsicHeight());
        this.statusIcons[2] = context.getResources().getDrawable(R.drawable.status_r);
        this.statusIcons[2].setBounds(0, 0, this.statusIcons[2].getIntrinsicWidth(), this.statusIcons[2].getIntrinsicHeight());
        this.statusIcons[3] = context.getResources().getDrawable(R.drawable.status_u);
        this.statusIcons[3].setBounds(0, 0, this.statusIcons[3].getIntrinsicWidth(), this.statusIcons[3].getIntrinsicHeight());
        this.context = context;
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
        // Returns null for a null list. getView reads fields of the result, so it relies on
        // getCount keeping positions within the list.
        return this.goodsList != null ? this.goodsList.get(index) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views are recycled; a status other than S, U, E, R, C or D shows no status text or icon.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            VoucherViewHolder holder = new VoucherViewHolder();
            view = this.inflater.inflate(R.layout.my_order_detail_braberel_listitem_view, viewGroup, false);
            holder.statusView = (TextView) view.findViewById(R.id.goods_trx_status);
            holder.voucherCodeView = (TextView) view.findViewById(R.id.voucher_code);
            holder.voucherNoView = (TextView) view.findViewById(R.id.voucher_code_no);
            holder.snView = (TextView) view.findViewById(R.id.trxorder_goods_sn);

            view.setTag(holder);
        }

        VoucherViewHolder holder = (VoucherViewHolder) view.getTag();
        TrxorderGoods goods = getGoods(i);
        // 团券内容
        holder.voucherCodeView.setText(goods.voucherCode);
        // 团券状态
        if ("S".equals(goods.goodsTrxStatus)) {
            // S is shown as unused with icon 0; U, E and C below share icon 3 and differ only in
            // their text.
            holder.statusView.setText(context.getResources().getString(R.string.order_unused));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[0], null, null);
        }
        else if ("U".equals(goods.goodsTrxStatus)) {
            holder.statusView.setText(context.getResources().getString(R.string.order_used));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[3], null, null);
        }
        else if ("E".equals(goods.goodsTrxStatus)) {
            holder.statusView.setText(context.getResources().getString(R.string.order_expired));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[3], null, null);

        }
        else if ("R".equals(goods.goodsTrxStatus)) {
            // For refunding and refunded vouchers, the code set above is replaced by its first two
            // characters followed by six asterisks, so ABCD1234 shows as AB******. The code must
            // have at least two characters, or subSequence throws.
            holder.statusView.setText(context.getResources().getString(R.string.order_refunding));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[2], null, null);
            holder.voucherCodeView.setText(StringUtil.join(goods.voucherCode.subSequence(0,2),"******"));
        }
        else if ("C".equals(goods.goodsTrxStatus)) {
            holder.statusView.setText(context.getResources().getString(R.string.order_commented));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[3], null, null);
        }
        else if ("D".equals(goods.goodsTrxStatus)) {
            holder.statusView.setText(context.getResources().getString(R.string.order_refunded));
            holder.statusView.setCompoundDrawables(null, this.statusIcons[1], null, null);
            holder.voucherCodeView.setText(StringUtil.join(goods.voucherCode.subSequence(0,2), "******"));
        }
        else {
            // Text and icon are cleared so a recycled row does not keep the previous voucher's
            // status.
            holder.statusView.setText(null);
            holder.statusView.setCompoundDrawables(null, null, null, null);
        }
        // 团券编号
        holder.voucherNoView.setText(StringUtil.join(context.getResources().getString(R.string.order_voucher),(i+1),"："));
        // 订单号
        holder.snView.setText(StringUtil.join(context.getResources().getString(R.string.order_no),(i+1),"：",goods.trxorderGoodsSn));

        // Both labels above number rows from the position plus one, so the first row reads as
        // voucher 1 and order 1.
        return view;
    }

    class VoucherViewHolder {
        public TextView voucherCodeView;
        public TextView statusView;
        public TextView voucherNoView;
        public TextView snView;
    }

    /**
     * 更新列表
     */
    public void updateGoods(ArrayList<TrxorderGoods> trxorderGoods) {
        // A null list is ignored; otherwise the new list object replaces the old one and the rows
        // are redrawn.
        if (trxorderGoods != null) {
            this.goodsList = trxorderGoods;
            this.notifyDataSetChanged();
        }
    }

}
