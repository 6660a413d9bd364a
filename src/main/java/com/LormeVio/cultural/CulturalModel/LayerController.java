/*
 * Shows a dialog of toggle items, one per icon, and writes the resulting choices back to
 * UserDataSetting when the dialog closes. The constructor builds and shows the dialog at once, and
 * setItem builds each row and keeps its on/off state in the button tag. Clicks flip entries of the
 * caller's boolean array in place. On dismiss that array is saved and the registered listener, if
 * any, is told once.
 */
package com.LormeVio.cultural.CulturalModel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.LormeVio.cultural.R;
import com.nex3z.flowlayout.FlowLayout;

public class LayerController {

    OnTipDismissListener mOnTipDismissListener;
    /**
     * The same array object the caller passed, not a copy, so toggles are visible to the caller
     * and become UserDataSetting._selections on dismiss.
     */
    private boolean[] LayerController_sele;
    public LayerController(final Activity mActivity,int[] icon,CharSequence[] name,boolean[] isSele){
        LayerController_sele=isSele;
        View view=mActivity.getLayoutInflater().inflate(R.layout.layer_view, null);
        FlowLayout layer_flow=view.findViewById(R.id.layer_flow);

        // icon.length drives the loop, so name and isSele must be at least that long or an
        // ArrayIndexOutOfBoundsException is thrown.
        for(int i=0;i<icon.length;i++) {
            layer_flow.addView(setItem(mActivity, icon[i], name[i], isSele[i], i));
        }
        AlertDialog AlertMessage=new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme2)
                .setView(view).create();
        AlertMessage.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UserDataSetting.getInstance().setMapOptions(mActivity,LayerController_sele);
                notifyTipDismiss();
                // Cleared after one notification, so a listener fires at most once per controller.
                mOnTipDismissListener=null;
            }});
        AlertMessage.show();
    }

    public View setItem(final Activity mActivity,int icon,CharSequence name,boolean isSele,final int num){

        final View layer_item= ((LayoutInflater)mActivity.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layer_item,null, true);

        ((ImageView)layer_item.findViewById(R.id.iv_title)).setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),icon));
        ((TextView)layer_item.findViewById(R.id.tv)).setText(name.toString());
        final Button mLayerCheck=(Button)layer_item.findViewById(R.id.bt);
        if(isSele){
            ((ImageView)layer_item.findViewById(R.id.iv_sele)).setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.check_icon2));
            // Tag format is state_index: state 1 is on, 0 is off, and the index points into
            // LayerController_sele.
            mLayerCheck.setTag("1_"+num);
        }else{
            ((ImageView)layer_item.findViewById(R.id.iv_sele)).setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.check_icon3));
            mLayerCheck.setTag("0_"+num);
        }
        mLayerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on item 2 with tag "1_2", the tag becomes "0_2", entry 2 is set false
                // and the icon switches to check_icon3; a second click reverses this.
                String[] tagParts=((String)view.getTag()).split("_");
                boolean wasSelected=tagParts[0].equals("1");
                if(wasSelected) {
                    view.setTag("0_"+tagParts[1]);
                    LayerController_sele[Integer.valueOf(tagParts[1])]=false;
                    ((ImageView)layer_item.findViewById(R.id.iv_sele)).setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.check_icon3));
                }else{
                    view.setTag("1_"+tagParts[1]);
                    LayerController_sele[Integer.valueOf(tagParts[1])]=true;
                    ((ImageView)layer_item.findViewById(R.id.iv_sele)).setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.check_icon2));
                }
            }
        });
        return layer_item;
    }

    //////////////////////////////////////////////////////////////////////////////////
    public interface OnTipDismissListener
    {
        void onTipDismiss();
    }

    /**
     * Holds one listener, and a new call replaces the old one. The constructor already shows the
     * dialog, so register right after construction or the dismiss can be missed.
     */
    public void addOnTipDismissListener(OnTipDismissListener listenr)
    {
        mOnTipDismissListener = listenr;
    }

    public void notifyTipDismiss()
    {
        if (mOnTipDismissListener != null)
            mOnTipDismissListener.onTipDismiss();
    }
}
