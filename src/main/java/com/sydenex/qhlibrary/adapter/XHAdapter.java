/*
 * Shows one list row per sub-account entry, reusing inflated rows through a ViewHolder kept as
 * each view's tag. Each row binds from its entry's uid and tag. A tap on the row's action text
 * reports only the row position to the one listener given to setOnItemLoginClickListener, which
 * has to be set before rows are tapped.
 */
package com.sydenex.qhlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.sydenex.qhlibrary.R;
import com.sydenex.qhlibrary.bean.LoginCallXhBean;
import com.sydenex.qhlibrary.utils.ResourceUtils;

import java.util.List;

public class XHAdapter extends BaseAdapter {
    /**
     * Held by reference, so rows follow later changes to the caller's list once the adapter is
     * notified.
     */
    private List<LoginCallXhBean.XhdataBean> mData;
    private Context mContext;

    public XHAdapter(List<LoginCallXhBean.XhdataBean> mData, Context context) {
        this.mData = mData;
        mContext = context;
    }


    @Override
    public int getCount() {
        return mData.size();
    }//有数据返回数量为size


    @Override
    public String getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }//返回当前的position


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {//缓存为空才去实例化控件
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutIdByName("sdk_adapter_list"), null);
            holder = new ViewHolder();
            holder.etIputXhUser = convertView.findViewById(R.id.etIputXhUser);
            holder.tvXhLogin = convertView.findViewById(R.id.tvXhLogin);
            //将视图赋值
            convertView.setTag(holder);
        } else {
            //不为空的时候可以直接复用
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty uid means no sub-account yet, so the name field is enabled and cleared
        // for input; otherwise it is locked and shows the entry's tag. Both branches set every
        // view, so a recycled row keeps nothing from its old position.
        if (mData.get(position).getUid() == null || mData.get(position).getUid().length() == 0) {
            holder.etIputXhUser.setEnabled(true);
            holder.etIputXhUser.setText("");
            holder.tvXhLogin.setText("创建小号");
        } else {
            holder.etIputXhUser.setEnabled(false);
            holder.etIputXhUser.setText(mData.get(position).getTag());
            holder.tvXhLogin.setText("登陆游戏");
        }

        // Attached on every bind so the captured position matches the row now shown.
        holder.tvXhLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemLoginListener.onLoginClick(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        EditText etIputXhUser;//小号名称
        TextView tvXhLogin;//登陆按钮
    }

    /**
     * 设置每个条目的监听
     */
    private onItemLoginListener mOnItemLoginListener;

    /**
     * 对外公布的修改监听的内部接口
     */
    public interface onItemLoginListener {
        void onLoginClick(int position);
    }

    /**
     * 公布设置监听的方法
     */
    public void setOnItemLoginClickListener(onItemLoginListener mOnItemLoginListener) {
        this.mOnItemLoginListener = mOnItemLoginListener;
    }


}
