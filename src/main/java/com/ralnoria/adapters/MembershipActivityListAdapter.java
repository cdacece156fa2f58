/*
 * Shows one billing payment per row of the membership activity list, in list order. Each row is
 * inflated once and its five text views are cached in a ViewHolder stored in the row's tag. Every
 * field is rewritten on every bind, so a recycled row keeps nothing from the payment it showed
 * before.
 */
package com.ralnoria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.utils.UtilityFunctions;

import java.util.ArrayList;

/**
 * Rows of the membership activity list: one payment each, with its description, date, amount,
 * status and payment processor.
 */
public class MembershipActivityListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<JsonModels.BillingPayment> mPayments;

    public MembershipActivityListAdapter(Context context, ArrayList<JsonModels.BillingPayment> payments) {
        this.mContext = context;
        this.mPayments = payments;
    }

    @Override
    public int getCount() {
        return mPayments.size();
    }

    @Override
    public Object getItem(int position) {
        return mPayments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the payment's own id, not its position in the list.
        return mPayments.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_membership_activity, parent, false);
            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.payment_description);
            holder.created = (TextView) convertView.findViewById(R.id.payment_created);
            holder.value = (TextView) convertView.findViewById(R.id.payment_value);
            holder.status = (TextView) convertView.findViewById(R.id.payment_status);
            holder.processor = (TextView) convertView.findViewById(R.id.payment_processor);
            convertView.setTag(holder);
        } else {
            // The tag is always a ViewHolder, because every row this adapter hands out was made by
            // the branch above.
            holder = (ViewHolder) convertView.getTag();
        }

        JsonModels.BillingPayment payment = mPayments.get(position);
        holder.description.setText(textOrDash(payment.description));
        holder.created.setText(UtilityFunctions.getDate(payment.created));
        // As on the membership page: no amount, or "0", shows "-"; otherwise amount then currency.
        if (payment.value == null || payment.value.equalsIgnoreCase("0")) {
            holder.value.setText("-");
        } else {
            // The amount and currency are joined with no space: value "12.50" and currency "EUR"
            // show "12.50EUR". Only the exact text "0" shows "-", so "0.00" still shows as an
            // amount.
            holder.value.setText(payment.value + payment.currency);
        }
        holder.status.setText(textOrDash(payment.statusString));
        holder.processor.setText(textOrDash(payment.processor));
        return convertView;
    }

    /**
     * Missing or empty text becomes "-", so a row never shows a blank field.
     */
    private String textOrDash(String text) {
        return UtilityFunctions.isEmpty(text) ? "-" : text;
    }

    private static class ViewHolder {
        TextView description, created, value, status, processor;
    }
}
