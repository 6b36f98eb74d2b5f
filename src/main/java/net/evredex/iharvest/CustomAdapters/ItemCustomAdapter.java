/*
 * Feeds a list or spinner from a list of Item objects: getView and getDropDownView both delegate
 * to getCustomView, so the closed and dropped-down rows look the same. Each row shows the item's
 * id, and it shows the description too only when that differs from the id.
 */
package net.evredex.iharvest.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.Item;
import net.evredex.iharvest.R;

public class ItemCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Item> objects;


    /**
     * Keeps the caller's list itself rather than a copy, so the adapter reads whatever that list
     * holds when the framework next asks for rows.
     */
    public ItemCustomAdapter(Context context,ArrayList<Item> object){
        inflater = LayoutInflater.from(context);
        this.objects = object;
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so no row is ever requested from it.
        if(objects == null)
            return 0;
        else
            return objects.size();
    }

    @Override
    public Item getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        final ViewHolder holder;

        // Inflates the layout and caches its two TextViews in a holder only for a new row; a
        // recycled convertView already carries its holder in its tag.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.item_custom_layout, null);
            holder.textView1 = v.findViewById(R.id.textItemId);
            holder.textView2 = v.findViewById(R.id.textItemDescription);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

            holder.textView1.setText(objects.get(position).getId());
        if(!objects.get(position).getId().equals(objects.get(position).getDescription())){
            holder.textView2.setText(objects.get(position).getDescription());
        }else{
            // Clearing is needed because a recycled row may still show the previous item's
            // description.
            holder.textView2.setText("");
        }


        return v;
    }

    private class ViewHolder {
        TextView textView1;
        TextView textView2;
    }

}
