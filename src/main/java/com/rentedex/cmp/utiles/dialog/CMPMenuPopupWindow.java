/*
 * Shows a popup menu built from a JSON array: each element's "title" becomes a row, and tapping a
 * row passes that element's "id" to a MenuCallback, then closes the popup. The constructor stores
 * the context and callback before init inflates the layout and attaches the adapter, since the
 * rows use both.
 */
package com.rentedex.cmp.utiles.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.aip.fl.utils.DeviceUtil;
import com.rentedex.cmp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPMenuPopupWindow extends PopupWindow {

    private Context mContext;
    private MenuCallback menuCallback;
    public CMPMenuPopupWindow(Context context, JSONArray jsonArray, MenuCallback menuCallback) {
        super(context);
        mContext = context;
        this.menuCallback = menuCallback;
        init(jsonArray);
    }

    private void init(JSONArray jsonArray){
        // Width is fixed at 180dp converted to pixels; height follows the list content.
        this.setWidth(DeviceUtil.dp2px(180,mContext));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_ai_popup, null);
        this.setContentView(view);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setAnimationStyle(R.style.PictureThemeDialogWindowStyle);
        // Together with focusable, this lets a tap outside the popup or the back key dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        ListView listView = view.findViewById(R.id.lv_ai_popup);
        listView.setDividerHeight(0);
        listView.setAdapter(new MyAdapter(jsonArray));
    }

    class MyAdapter extends BaseAdapter {
        JSONArray mList;
        public MyAdapter (JSONArray jsonArray){
            this.mList = jsonArray;
        }

        @Override
        public int getCount() {
            // The row count is the array length; each element is expected to be a JSON object.
            return mList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the element at position is not a JSON object.
            try {
                return mList.getJSONObject(position);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView; a missing
            // title shows as empty text because optString defaults to "".
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_common_text, null);
            TextView tv_text = itemView.findViewById(R.id.tv_text);
            try {
                JSONObject jsonObject = mList.getJSONObject(position);
                tv_text.setText(jsonObject.optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The element is read again at click time; a missing id reaches the callback
                    // as an empty string, and the popup is dismissed even when the callback is
                    // null or the lookup fails.
                    try {
                        JSONObject jsonObject = mList.getJSONObject(position);
                        String idStr = jsonObject.optString("id");
                        if(menuCallback!=null){
                            menuCallback.call(idStr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    dismiss();
                }
            });
            return itemView;
        }
    }

    /**
     * Receives the id string of the tapped row.
     */
    public interface MenuCallback{
        void call(String menuId);
    }

}
