/*
 * Adapts a list of Tiquet objects to list rows showing the boleta id, carreta, fecha, "finca:
 * lote", alzadora and tractor. Both getView and getDropDownView go through getCustomView, which
 * inflates the ticket_row layout only when no recycled row is passed in and otherwise reuses the
 * ViewHolder found in the row's tag.
 */
package net.evredex.iharvest.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.evredex.iharvest.Classes.Tiquet;
import net.evredex.iharvest.R;

/**
 * Clase que maneja el objeto tiquet en el custom adapter,
 * se usa para mostrar cada tiquet en el listview de pantalla
 */
public class TiquetCustomAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Tiquet> objects;

    public TiquetCustomAdapter(Context context,ArrayList<Tiquet> object){
        inflater = LayoutInflater.from(context);
        this.objects = object;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getItem and getCustomView, which index the list
        // directly, are never called for it.
        if(objects == null)
            return 0;
        else
            return objects.size();
    }

    @Override
    public Tiquet getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position){
        // Ids are just positions, so they shift when items are inserted or removed.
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

        // Finding the six TextViews once and storing them in the tag spares a findViewById lookup
        // each time the row is reused.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.ticket_row, null);
            holder.textView1 = v.findViewById(R.id.tkIdBoleta);
            holder.textView2 = v.findViewById(R.id.tkCarreta);
            holder.textView3 = v.findViewById(R.id.tkFecha);
            holder.textView4 = v.findViewById(R.id.tkFincaLote);
            holder.textView5 = v.findViewById(R.id.tkAlzadora);
            holder.textView6 = v.findViewById(R.id.tkTractor);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }

        // All six fields are set every time because a recycled row would otherwise keep the
        // previous ticket's values.
        holder.textView1.setText(objects.get(position).getIdBoleta());
        holder.textView2.setText(objects.get(position).getCarreta());
        holder.textView3.setText(objects.get(position).getFecha());
        // The two values are joined with ": ", so finca F1 and lote 3 display as "F1: 3".
        holder.textView4.setText(objects.get(position).getFinca() + ": " + objects.get(position).getLote());
        holder.textView5.setText(objects.get(position).getAlzadora());
        holder.textView6.setText(objects.get(position).getTractor());

        return v;
    }

    private class ViewHolder {
        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;
        TextView textView6;
    }

}
