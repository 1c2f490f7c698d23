/*
 * Starts a phone call for a number string, or lets the user choose one when the string holds
 * several numbers. call checks the separators in order; on the first one present, it splits the
 * string and shows a dialog with a row for each non-empty part. Otherwise it dials directly. Each
 * dialog row dismisses the dialog and calls its own number.
 */
package com.calbedor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.mobile.R;

public class CallUtil {

    /**
     * Checked in order and the first match wins, so "/" also catches " / ". For example, "1234567
     * / 7654321" splits on "/", and showDialog trims the spaces.
     */
    static String[] splitNames = new String[]{"/", " / ", " ", "、", "，"};

    public static void call(String number, Context mContext) {
        if (StringUtil.isEmpty(number)) {
            return;
        }
        for (int i = 0; i < splitNames.length; i++) {
            if (number.contains(splitNames[i])) {
                String[] numbers = number.split(splitNames[i]);
                showDialog(numbers, mContext);
                return;
            }
        }
        // ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        mContext.startActivity(intent);
    }

    private static void showDialog(final String[] numbers, final Context mContext) {
        final Dialog dialog = new Dialog(mContext,R.style.Transparent);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_phonecall, null);
        LinearLayout phoneList = (LinearLayout) view.findViewById(R.id.tv_phone_list);
        if (numbers != null && numbers.length > 0) {
            for (int i = 0; i < numbers.length; i++) {
                // Empty parts, such as the middle one from "1//2", get no row.
                if (StringUtil.isEmpty(numbers[i])) {
                    continue;
                }
                numbers[i] = numbers[i].trim();
                // Seven-digit entries get an area prefix: 1234567 becomes 0891-1234567, both shown
                // and dialed.
                if(numbers[i].length()==7){
                    numbers[i]="0891-"+numbers[i];
                }
                // Index copy for the listener; by click time the array entry already holds the
                // trimmed, prefixed number.
                final int finalI = i;
                View item = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_phonecall, null);
                TextView tv_phone = (TextView) item.findViewById(R.id.tv_phone);
                tv_phone.setText(numbers[i]);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + numbers[finalI]));
                        mContext.startActivity(intent);
                    }
                });
                phoneList.addView(item);
            }
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
