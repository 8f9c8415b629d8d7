/*
 * Binds a list of visits to the rows of an Android list, one row per visit, showing customer,
 * visit number, type, date, note and a sync icon. getView inflates the row layout only when no
 * recycled view is passed in, keeps the row's views in a Holder stored as the view's tag, and on
 * reuse reads that Holder back before writing the visit's fields into it.
 */
package com.pelranix.sdmv2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranix.sdmv2.R;
import com.pelranix.sdmv2.controllers.VisitController;
import com.pelranix.sdmv2.utils.date_time.DateTime;

import java.util.ArrayList;

public class VisitAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<VisitController> visits;

    public VisitAdapter(Context context, ArrayList<VisitController> visits) {
        this.context = context;
        this.visits = visits;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return visits !=null ? visits.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent) {

        Holder holder;

        // A recycled row brings its Holder in the tag, so every view below is rewritten for each
        // position rather than only on inflation.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row_visit, parent, false);

            holder.TextViewCustomerName = convertView.findViewById(R.id.textViewCustomerName);
            holder.TextViewVisitId = convertView.findViewById(R.id.textViewVisitId);
            holder.TextViewVisitType = convertView.findViewById(R.id.textViewVisitType);
            holder.TextViewVisitDate = convertView.findViewById(R.id.textViewVisitDate);
            holder.TextViewVisitNote = convertView.findViewById(R.id.textViewVisitNote);
            holder.ImageViewSync = convertView.findViewById(R.id.ImageViewSync);
            holder.noteLayout = convertView.findViewById(R.id.noteLayout);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        VisitController visit = visits.get(position);

        // Customer code and name are joined with " - " into one line.
        holder.TextViewCustomerName.setText(visit.getVisitCustomerCode() + " - "+visit.getVisitCustomerName());
        holder.TextViewVisitId.setText(String.valueOf(visit.getVisitID()));
        holder.TextViewVisitDate.setText(DateTime.getDateFormat(visit.getVisitDate()));
        holder.TextViewVisitType.setText(visit.getVisitTypeName());
        holder.TextViewVisitNote.setText(visit.getVisitNote());
        // Only a status of exactly 1 shows the synced icon; any other value shows the not-synced
        // icon.
        holder.ImageViewSync.setImageResource(visit.getVisitStatus() == 1 ? R.drawable.ic_sync_list : R.drawable.ic_not_sync_list);
        // The note must not be null here, since isEmpty is called on it; an empty note is hidden
        // with INVISIBLE, which keeps its space so rows keep the same height.
        holder.noteLayout.setVisibility(visit.getVisitNote().isEmpty() ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    /**
     * One Holder per inflated row, kept as that row's tag so the view lookups happen once.
     */
    public static class Holder {
        TextView TextViewCustomerName, TextViewVisitId, TextViewVisitType, TextViewVisitDate, TextViewVisitNote;
        ImageView ImageViewSync;
        RelativeLayout noteLayout;
    }
}
