package com.sylero.evidence.personalcenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.personalcenter.model.User_item;

import java.util.List;

/**
 * Account rows of AccountActivity. It keeps the caller's list, which the caller refills in place
 * before notifyDataSetChanged.
 */
public class User_itemAdapter extends ArrayAdapter<User_item> {

    public User_itemAdapter(Context context, List<User_item> objects) {
        super(context, R.layout.user_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User_item item = getItem(position);
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.user_item, parent, false);
        ImageView head = view.findViewById(R.id.user_head);
        TextView name = view.findViewById(R.id.user_name);
        ImageView selected = view.findViewById(R.id.user_selected);
        // Without a stored avatar, or when the file does not decode, the row keeps the default one.
        head.setImageResource(android.R.drawable.sym_def_app_icon);
        if (item.getHeadImg() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(item.getHeadImg());
            if (bitmap != null) head.setImageBitmap(bitmap);
        }
        name.setText(item.getName());
        selected.setVisibility(item.getSelected());
        return view;
    }
}
