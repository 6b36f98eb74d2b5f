/*
 * Lists detalleMecanizado records, one row each with autovolteo, tractor, optractor, cosechadora
 * and opcosechadora; the record's id, carreta and the cleaner pair are not shown. getView and
 * getDropDownView share getCustomView, which inflates detalle_mecanizado_row for new rows and
 * reuses the ViewHolder stored in a recycled row's tag.
 */
package net.evredex.iharvest.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.detalleMecanizado;
import net.evredex.iharvest.R;

/**
 * Clase que maneja el objeto detallemecanizado en el custom adapter,
 * se usa para mostrar el detalle en el listview
 */
public class medetailCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<detalleMecanizado> objects;

    /**
     * The adapter keeps the list passed in, not a copy, so it reflects later changes to that list
     * when rows are next drawn.
     */
    public medetailCustomAdapter(Context context,ArrayList<detalleMecanizado> object){
        inflater = LayoutInflater.from(context);
        this.objects = object;
    }

    @Override
    public int getCount() {
        if(objects == null)
            return 0;
        else
            return objects.size();
    }

    @Override
    public detalleMecanizado getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position){
        // Position stands in for the id, so ids are not tied to a particular record.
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

        // Finding the five TextViews once per new row and keeping them in the holder avoids
        // repeated lookups when the row is recycled.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.detalle_mecanizado_row, null);
            holder.textView1 = v.findViewById(R.id.mdetailAVolteo);
            holder.textView2 = v.findViewById(R.id.mdetailTractor);
            holder.textView3 = v.findViewById(R.id.mdetailOPTractor);
            holder.textView4 = v.findViewById(R.id.mdetailCosechadora);
            holder.textView5 = v.findViewById(R.id.mdetailOPCosechadora);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        // All five values are written on each call because a recycled row still carries the text
        // of whichever record used it before.
        holder.textView1.setText(objects.get(position).getAutoVolteo());
        holder.textView2.setText(objects.get(position).getTractor());
        holder.textView3.setText(objects.get(position).getOpTractor());
        holder.textView4.setText(objects.get(position).getCosechadora());
        holder.textView5.setText(objects.get(position).getOpcosechadora());

        return v;
    }

    private class ViewHolder {
        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;
    }

}
