/*
 * Feeds ItemContent entries into an ArrayAdapter list, giving each row the image and name of the
 * entry at that position.
 */
package com.sylero.evidence.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.evidence.R;

import java.util.List;

public class ItemContentAdapter extends ArrayAdapter<ItemContent> {
    private int resouceId;

    public ItemContentAdapter(Context context, int textViewResourceId, List<ItemContent>objects){
        super(context,textViewResourceId,objects);
        resouceId =textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ItemContent item=getItem(position);
        // Each call inflates a new row from the layout id given to the constructor; that layout
        // must contain views with ids list_image and list_name for the lookups below.
        View view= LayoutInflater.from(getContext()).inflate(resouceId,parent,false);
        ImageView image_view=view.findViewById(R.id.list_image);
        TextView name_text_view=view.findViewById(R.id.list_name);
        image_view.setImageResource(item.getImgId());
        name_text_view.setText(item.getListName());
        return view;
    }
}
