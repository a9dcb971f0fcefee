/*
 * Backs a shopping-cart list in which each row shows one ShoppingCart's title, image, type, price
 * and count, plus minus and plus buttons and a checkbox. Count changes are written back to the
 * row's ShoppingCart. Count changes and checkbox changes both post message 10 to the Handler from
 * the constructor, carrying the recomputed total of checked items. Checkbox changes also post
 * message 11, carrying whether every row is checked. Selection is kept twice: in the static
 * isSelected map keyed by row position, and in each item's choosed flag. The total reads the flag,
 * while the all-selected test reads the map. Dropping a count below 1 asks whether to delete the
 * item; if confirmed, a delete request is posted and the row is removed when the response
 * succeeds.
 */
package com.example.jingying02.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.MyApplication;
import com.example.jingying02.R;
import com.example.jingying02.entity.ShoppingCart;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartAdapter extends BaseAdapter {
    /**
     * Held by reference, so the removal in the delete callback also changes the list the caller
     * passed in.
     */
    private List<ShoppingCart> shoppingCarts;// 购物车的item
    private int resourceId;// 列表项布局ID
    private LayoutInflater inflater;
    /**
     * Static, so every adapter instance shares one map and each constructor replaces it; keys are
     * row positions from 0 to size-1.
     */
    private static HashMap<Integer, Boolean> isSelected;
    private Context context;

    /**
     * Overwritten on every getView with the row being bound, and only used to fill that row's
     * price text.
     */
    private String price;// 金额
    private Handler mHandler;

    /**
     * One field shared by the listeners of all rows; it holds the count last parsed by a minus or
     * plus click, and the delete dialog's cancel button adds 1 to it.
     */
    private int number = 0;//点击加减时数量

    // 初始化isSelected的数据
    private void initDate() {
        // Gives every position an unchecked entry, so that getView can unbox
        // getIsSelected().get(position) for each row present at construction.
        for (int i = 0; i < shoppingCarts.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * The Handler receives the total and selection messages, and resourceId must be a row layout
     * that holds the view ids looked up in getView.
     */
    public ShopCartAdapter(Handler mHandler, int resourceId,
                           List<ShoppingCart> shoppingCarts, Context context) {
        this.mHandler = mHandler;
        this.resourceId = resourceId;
        this.shoppingCarts = shoppingCarts;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A fresh map for every instance, so a new adapter starts with all rows unchecked.
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    /**
     * Lets other classes read the selection map, or swap it out through setIsSelected.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        ShopCartAdapter.isSelected = isSelected;
    }

    @Override
    public int getCount() {
        return shoppingCarts.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingCarts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TextView countTv;
        ViewHolder holder = null;
        // Only a newly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(resourceId, null);
            holder.titleTv = (TextView) view.findViewById(R.id.textView1);
            holder.picIv = (ImageView) view.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            holder.typeTv = (TextView) view.findViewById(R.id.textView3);
            holder.priceTv = (TextView) view.findViewById(R.id.textView5);
            holder.subBtn = (ImageView) view.findViewById(R.id.button1);
            holder.addBtn = (ImageView) view.findViewById(R.id.button2);
            holder.countTv = (TextView) view.findViewById(R.id.textView6);
            view.setTag(holder);
        }
        holder = (ViewHolder) view.getTag();
        // Final so the click listeners created below update the item bound at this moment.
        final ShoppingCart shoppingCart = shoppingCarts.get(position);
        String title = shoppingCart.getTitle();
        String pic = shoppingCart.getPic();
        price = shoppingCart.getPrice();
        String type = shoppingCart.getType();
        final String count = shoppingCart.getCount();


        holder.titleTv.setText(title);
        // A new BitmapUtils on every bind loads pic into the row's image view.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.picIv, pic);
        holder.priceTv.setTag(position);
        holder.priceTv.setText(price);
        holder.typeTv.setText(type);

        holder.countTv.setTag(position);
        holder.countTv.setText(count);

        // Final local copy so the anonymous listeners can read and write this row's count text.
        countTv = holder.countTv;

        // 减少，数量小于1时询问是否删除
        holder.subBtn.setTag(position);
        holder.subBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The count is parsed from the displayed text, not from the item. Empty text
                // counts as 0, so "" becomes -1 after the decrement.
                String str = countTv.getText().toString();

                if (str == null || str.equals("")) {
                    str = "0";
                }
                number = Integer.valueOf(str);

                number -= 1;

                String numberStr = String.valueOf(number);
                // Saved before the delete prompt, so getTotalPrice already sees the lowered count.
                shoppingCart.setCount(numberStr);//设置显示的数量

                // For example, a displayed "1" gives number 0, which opens the delete prompt.
                if (number < 1) {

                    new AlertDialog.Builder(context)
                            .setMessage("是否删除该商品")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //删除操作  发网络请求
                                    HttpUtils httpUtils = new HttpUtils(3000);
                                    String url = "https://api.example/index.php?p=api";
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("name", "cart");
                                    params.addBodyParameter("token", "123");
                                    params.addBodyParameter("action", "delete");

                                    // The saleid is looked up with the position captured when this
                                    // row was bound.
                                    params.addBodyParameter("saleid", shoppingCarts.get(position).getSaleid());

                                    String appSecret = ((MyApplication) (context.getApplicationContext())).getAppSecret();
                                    params.addBodyParameter("sign", appSecret);
                                    httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                                            new RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                                    String json = responseInfo.result;
                                                    try {
                                                        JSONObject object = new JSONObject(json);
                                                        // Only "0" counts as success; any other value leaves
                                                        // the list as it is. A missing field throws
                                                        // JSONException, which is only logged.
                                                        String error = object.getString("error");
                                                        if (error.equals("0")) {
                                                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                            // After the removal, each key from position upward
                                                            // takes the value of the next key, so checked states
                                                            // stay with the items that moved up.
                                                            shoppingCarts.remove(position);
                                                            for (int i = position; i < shoppingCarts.size(); i++) {
                                                                getIsSelected().put(i, getIsSelected().get(i + 1));
                                                            }
                                                            notifyDataSetChanged();
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {
                                                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                    );

                                    // Runs as soon as the request is queued, before any response
                                    // arrives.
                                    notifyDataSetChanged(); //刷新

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // 取消删除，恢复数量
                                    number += 1;
                                    countTv.setText(String.valueOf(number));

                                    String numberStr = String.valueOf(number);
                                    shoppingCart.setCount(numberStr);//设置显示的数量

                                    // The total is recomputed from the restored count.
                                    mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));

                                }
                            })
                            .create().show();

                }

                // Runs right after the dialog is shown, without waiting for a choice, so the row
                // shows the lowered value (for example 0) while the prompt is open.
                countTv.setText(String.valueOf(number));

                // 发送数据去更新显示总价格
                mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
            }
        });
        // 增加
        holder.addBtn.setTag(position);

        holder.addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String str = countTv.getText().toString();

                if (str == null || str.equals("")) {
                    str = "0";
                }
                number = Integer.valueOf(str);

                number += 1;

                // For example, a displayed "2" becomes 3 both on screen and in the item.
                countTv.setText(String.valueOf(number));

                String numberStr = String.valueOf(number);
                shoppingCart.setCount(numberStr);//设置显示的数量

                // 发送数据去更新显示总价格
                mHandler.sendMessage(mHandler.obtainMessage(
                        10, getTotalPrice()));
            }
        });
        // 设置选中框点击事件，记住选中的商品
        holder.checkBox.setTag(position);
        // Unboxes the map entry, so this position must have one.
        holder.checkBox.setChecked(getIsSelected().get(position));
        // A new listener on every bind; it reads the row position from the tag set just above.
        holder.checkBox.setOnCheckedChangeListener(new CheckBoxChangedListener());
        return view;
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById calls.
     */
    static class ViewHolder {
        TextView titleTv, priceTv, typeTv, countTv;
        ImageView picIv, addBtn, subBtn;
        CheckBox checkBox;
    }

    private final class CheckBoxChangedListener implements
            CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in getView, so a recycled checkbox reports the
            // row it was last bound to.
            int position = (Integer) buttonView.getTag();
            // Both the map and the item flag are updated, because isAllSelected reads the map and
            // getTotalPrice reads the flag.
            ShopCartAdapter.getIsSelected().put(position, isChecked);
            ShoppingCart shoppingCart = shoppingCarts.get(position);
            shoppingCart.setChoosed(isChecked);
            mHandler.sendMessage(mHandler.obtainMessage(10,
                            getTotalPrice())
            );

            mHandler.sendMessage(mHandler.obtainMessage(
                    11, isAllSelected()));
        }

    }

    // 获得选中商品的总价格
    private float getTotalPrice() {
        // Sums price times count over items whose choosed flag is set; for example, price "2.5"
        // with count "3" adds 7.5. A non-numeric price or count string throws
        // NumberFormatException.
        float count = 0.0f;
        for (int i = 0; i < shoppingCarts.size(); i++) {
            ShoppingCart goods = shoppingCarts.get(i);
            if (goods.isChoosed()) {
                float price = Float.valueOf(goods.getPrice());
                int counts = Integer.valueOf(goods.getCount());
                count += counts * price;
            }
        }
        return count;
    }

    /**
     * True only when every position from 0 to size-1 maps to true; an empty list yields true.
     */
    private boolean isAllSelected() {
        boolean flag = true;
        for (int i = 0; i < shoppingCarts.size(); i++) {
            if (!getIsSelected().get(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

}
