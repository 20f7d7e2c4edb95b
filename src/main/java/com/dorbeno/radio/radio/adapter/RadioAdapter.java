/*
 * Binds a list of Radio objects to list rows, showing each station's name and description. The row
 * whose id equals the last item id stored through HelperHandler is highlighted. Each row also gets
 * a favourite button that flips the Radio in memory and writes the new flag through DBHelperLocal.
 */
package com.dorbeno.radio.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.util.HelperHandler;

import java.util.List;

public class RadioAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    List<Radio> objects;

    public RadioAdapter(Context context, List<Radio> radios) {
        ctx = context;
        objects = radios;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position, not the radio's own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only rebuilt from the layout when none is given;
        // attachToRoot is false because the list itself attaches the returned view.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.item, parent, false);
        }

        final Radio r = getRadio(position);

        ((TextView) view.findViewById(R.id.tvRadioName)).setText(r.getName());
        ((TextView) view.findViewById(R.id.tvRadioDesc)).setText(r.getDescription());

        // Both branches set visibility because a recycled row may still show the marker from the
        // station it held before.
        if(HelperHandler.getLastItemId(ctx)==r.getId()) {
            view.findViewById(R.id.viewCurrentItem).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.viewCurrentItem).setVisibility(View.GONE);
        }

        ImageButton btnAddFav = view.findViewById(R.id.btnAddFav);
        if(r.isFavorited()) {
            btnAddFav.setImageResource(R.drawable.fav_on);
        } else {
            btnAddFav.setImageResource(R.drawable.fav_off);
        }
        btnAddFav.setTag(r.getId());
        // A new listener is set on every bind so it captures this position's Radio; a recycled
        // button would otherwise toggle the station it showed earlier.
        btnAddFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton btnFav = (ImageButton) v;
                // The icon is picked from the state before the flip, then the flag is inverted and
                // saved, so icon, object and database row end in the same state.
                if (!r.isFavorited()) {
                    btnFav.setImageResource(R.drawable.fav_on);
                } else {
                    btnFav.setImageResource(R.drawable.fav_off);
                }
                r.setFavorited(!r.isFavorited());
                DBHelperLocal.getInstance(ctx).setFavorited(r);
            }
        });

        return view;
    }

    // радио по позиции
    Radio getRadio(int position) {
        return (Radio) getItem(position);
    }

}
