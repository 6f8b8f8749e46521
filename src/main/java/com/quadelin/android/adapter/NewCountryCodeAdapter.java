package com.quadelin.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadelin.android.R;
import com.quadelin.android.request.CountryCodeInfo;

import java.util.List;

/**
 * The country list: each row shows the name and "+code"; the first row of each initial also shows
 * the initial as a section header ("热门" for the recommended ones).
 */
public class NewCountryCodeAdapter extends BaseAdapter {

    private final Context context;
    private final List<CountryCodeInfo> list;

    public NewCountryCodeAdapter(Context context, List<CountryCodeInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country_code, parent, false);
        }
        CountryCodeInfo info = list.get(position);
        TextView letter = convertView.findViewById(R.id.country_letter);
        boolean first = position == getPositionForSection(getSectionForPosition(position));
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(info.getInitial());
        ((TextView) convertView.findViewById(R.id.country_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.country_code)).setText("+" + info.getCountryCode());
        return convertView;
    }

    /**
     * The first character of the row's initial.
     */
    private int getSectionForPosition(int position) {
        return Character.toUpperCase(list.get(position).getInitial().charAt(0));
    }

    /**
     * The first row whose initial starts with the given character (case ignored), or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }
}
