/*
 * Turns a list of Order objects into list rows, each showing the order number, "finca: lote", the
 * date part of the date-time, the farm name and the frente. getView and getDropDownView share
 * getCustomView, which reuses a recycled row's cached TextViews through a ViewHolder stored in the
 * view's tag.
 */
package net.evredex.iharvest.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.Order;
import net.evredex.iharvest.R;

/**
 * Clase que maneja el objeto orden en el custom adapter,
 * se usa para mostrar cada orden en el listview de pantalla
 */
public class OrderCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Order> objects;

    /**
     * The list is kept by reference, so changes the caller makes to it show up once the framework
     * asks for rows again.
     */
    public OrderCustomAdapter(Context context,ArrayList<Order> object){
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
    public Order getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position){
        // The row position doubles as the item id, so an id names a slot in the list, not a
        // particular order.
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
            v = inflater.inflate(R.layout.order_row, null);
            holder.textView1 = v.findViewById(R.id.textId);
            holder.textView2 = v.findViewById(R.id.textFincaLote);
            holder.textView3 = v.findViewById(R.id.textFecha);
            holder.textView4 = v.findViewById(R.id.textNombreFinca);
            holder.textView5 = v.findViewById(R.id.textFrente);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        // Every field is written on every call, since a recycled row still shows the previous
        // order's text.
        holder.textView1.setText(String.valueOf(objects.get(position).get_OrderNumber()));
        holder.textView2.setText(objects.get(position).get_Finca() + ": " + objects.get(position).get_Lote());
        // Keeps only the first ten characters of the stored date-time, so a 19-character value
        // keeps characters 0 to 9; a value shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.textView3.setText(objects.get(position).get_DateTime().substring(0,10));
        holder.textView4.setText(objects.get(position).get_NombreFinca());
        holder.textView5.setText(objects.get(position).get_FrenteC());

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
