/*
 * Feeds a horizontal gallery from maps that hold an image resource id and a label, drawing the
 * first cell as selected and every other cell as unselected. Views are found once per inflated
 * cell and kept in a ViewHolder tag. The tag also holds the label's original text colors, so a
 * recycled cell can drop the selected look.
 */
package com.ds.dsll.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.dsll.R;

import java.util.List;
import java.util.Map;

public class HorizontalScrollViewAdapter extends BaseAdapter {
public final LayoutInflater mInflate;
public final Context mContext;
public final List<Map<String, Object>> mDatas;
public final String type;
public HorizontalScrollViewAdapter(Context context,
List<Map<String, Object>> datats,String type)
{
this.mContext = context;
mInflate = LayoutInflater.from(mContext);
this.mDatas=datats;
this.type=type;
}

public int getCount()
{
return mDatas.size();
}

public Object getItem(int position)
{
return mDatas.get(position);
}

public long getItemId(int position)
{
return position;
}

public View getView(int position, View convertView, ViewGroup parent)
{
View viewv;
ViewHolder holder;
if (convertView == null) {
holder = new ViewHolder();
viewv = mInflate.inflate(R.layout.activity_index_gallery_item, parent,
false);
holder.ll_gallery_item = (LinearLayout) viewv
.findViewById(R.id.ll_gallery_item);
holder.mImg = (ImageView) viewv
.findViewById(R.id.id_index_gallery_item_image);
holder.mText = (TextView) viewv
.findViewById(R.id.id_index_gallery_item_text);
// These colors are captured before any color is changed, so they are the layout's own colors.
// Restoring them undoes the white text of a cell that sat at position 0 before it was recycled.
holder.defaultTextColors = holder.mText.getTextColors();
viewv.setTag(holder);
} else {
viewv = convertView;
holder = (ViewHolder) convertView.getTag();
}
// The image value is unboxed from Integer, so every map needs an int resource id under this key; a
// missing one throws NullPointerException.
holder.mImg.setImageResource((Integer) mDatas.get(position).get("image"));
holder.mText.setText((String) mDatas.get(position).get("text"));
// Only position 0 gets the checked background, the hgs image and white text. The else branch
// resets all three, so recycled cells never keep the selected look.
if(position==0){
holder.ll_gallery_item.setBackgroundResource(R.drawable.gallery_check_back);
holder.mImg.setImageResource(R.mipmap.hgs);
holder.mText.setTextColor(mContext.getResources().getColor(R.color.white));
}else{
holder.ll_gallery_item.setBackgroundResource(R.drawable.gallery_back);
holder.mImg.setImageResource(R.mipmap.hgs_nor);
holder.mText.setTextColor(holder.defaultTextColors);
}
return viewv;
}

public class ViewHolder
{
public TextView mText;
public ImageView mImg;
public LinearLayout ll_gallery_item;
public ColorStateList defaultTextColors;

private ViewHolder() {}
}

}
