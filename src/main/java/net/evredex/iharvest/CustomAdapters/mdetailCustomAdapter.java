/*
 * Shows a list of detalleManual entries as rows of ficha and cantidad, leaving out the fecha.
 * getView and getDropDownView both call getCustomView, which inflates detalle_manual_row for a new
 * row and otherwise reuses the ViewHolder kept in the recycled row's tag.
 */
package net.evredex.iharvest.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.detalleManual;
import net.evredex.iharvest.R;

/**
 * Clase que maneja el objeto detallemanual en el custom adapter,
 * se usa para mostrar el detalle en el listview
 */
public class mdetailCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<detalleManual> objects;

    public mdetailCustomAdapter(Context context,ArrayList<detalleManual> object){
        inflater = LayoutInflater.from(context);
        this.objects = object;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no position is ever requested from it.
        if(objects == null)
            return 0;
        else
            return objects.size();
    }

    @Override
    public detalleManual getItem(int position) {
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

        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.detalle_manual_row, null);
            holder.textView1 = v.findViewById(R.id.mdetailFicha);
            holder.textView2 = v.findViewById(R.id.mdetailCantidad);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        // Both fields are set on every call so a reused row never keeps the old entry's values.
        holder.textView1.setText(objects.get(position).getFicha());
        // getCantidad casts the stored double to int, dropping the fraction, so 12.9 shows as "12"
        // and -0.5 as "0"; the %s format then turns that int into text.
        holder.textView2.setText(String.format("%s",objects.get(position).getCantidad()));

        return v;
    }

    private class ViewHolder {
        TextView textView1;
        TextView textView2;
    }

}
