/*
 * Centred contact dialog with a close icon and a telephone line. Tapping the close icon dismisses
 * it; tapping the telephone text opens the dialer pre-filled with a fixed number and then
 * dismisses.
 */
package io.dcloud.H57C6F73B.dalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H57C6F73B.R;

public class ContactDialog extends BottomDialog implements View.OnClickListener {

    private TextView dialog_contact_tv_hit;
    private TextView dialog_contact_tv_hit_tel;
    private ImageView dialog_contact_img_close;

    /**
     * The Context is cast to Activity, so a non-Activity context throws ClassCastException.
     * R.style.dialog is used as the window animation, and the gravity is CENTER.
     */
    public ContactDialog(Context  context) {
        super((Activity) context, R.style.dialog, Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if(v==dialog_contact_img_close){
            this.dismiss();
        }else if(v==dialog_contact_tv_hit_tel){
            // ACTION_DIAL only fills in the dialer; the user still has to place the call.
            Uri uri = Uri.parse("tel:" + "10000000000");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(uri);
            context.startActivity(intent);
            this.dismiss();
        }
    }

    @Override
    public View getView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null);
        dialog_contact_tv_hit = inflate.findViewById(R.id.dialog_contact_tv_hit);
        dialog_contact_tv_hit_tel = inflate.findViewById(R.id.dialog_contact_tv_hit_tel);
        dialog_contact_img_close = inflate.findViewById(R.id.dialog_contact_img_close);
        dialog_contact_img_close.setOnClickListener(this);
        dialog_contact_tv_hit_tel.setOnClickListener(this);

        return inflate;
    }
}
