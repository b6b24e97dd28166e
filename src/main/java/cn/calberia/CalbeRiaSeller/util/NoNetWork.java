/*
 * Inflates the internet_error layout into a given LinearLayout or FrameLayout and turns its
 * network_error_tv view into a retry button. A click checks connectivity through NetWorkUtils. If
 * a network is available, it calls the registered NoWorkInterface.initDatas; otherwise it shows
 * the internet_no toast. setOnClick must run before such a click, because nowork is read at click
 * time.
 */
package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;

public class NoNetWork {

    private NoWorkInterface nowork;

    public interface NoWorkInterface{
        public void initDatas();
    }

    public void setOnClick(NoWorkInterface nowork){
        this.nowork  = nowork;
    }

    /**
     * This is an ordinary method that shares the class name, not a constructor. Because inflate is
     * given linear as root, the layout is attached to linear and the view is searched inside
     * linear.
     */
    public void NoNetWork(final Context mContext,LinearLayout linear){
        TextView network_error_tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.internet_error, linear).findViewById(R.id.network_error_tv);
        network_error_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetWorkUtils.isNetworkAvailable(mContext)){
                    nowork.initDatas();
                }else{
                    ToastUtils.show(mContext,mContext.getString(R.string.internet_no));
                }
            }
        });
    }

    public void NoNetWork(final Context mContext, FrameLayout fl){
        TextView network_error_tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.internet_error, fl).findViewById(R.id.network_error_tv);
        network_error_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetWorkUtils.isNetworkAvailable(mContext)){
                    nowork.initDatas();
                }else{
                    ToastUtils.show(mContext,mContext.getString(R.string.internet_no));
                }
            }
        });
    }


}
