/*
 * Supplies the visitor avatar grid on the profile screen from guest data held by
 * UserMainPresenter. The count comes from the presenter and is capped at five unless it reports
 * all guests shown. Each cell loads the guest's large avatar through the shared image loader. When
 * more than five guests exist, the fifth cell shows the "more" text. Any tapped avatar opens the
 * full guest list.
 */
package com.app.userwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.activity.b.ImageLoader2;
import com.app.g.Res;
import com.app.model.ViewFinder;
import com.app.model.protocol.bean.FollowerB;
import com.app.ui.ImageUtil;
import com.app.widget.CircleImageView;

/**
 * VisitorPhotoAdapter
 * 
 */
public class VisitorPhotoAdapter extends BaseAdapter implements View.OnClickListener
{

    private LayoutInflater inflater = null;
    private UserMainPresenter presenter;
    private  ImageLoader2 imagePresenter ;
    
    public VisitorPhotoAdapter(Context context, UserMainPresenter presenter, ImageLoader2 imagePresenter)
    {
        this.presenter = presenter;
        this.imagePresenter = imagePresenter ;
        inflater = LayoutInflater.from(context);
    }
    
    // 未展开全部时最多显示5个
    public int getCount()
    {
        // Example: 8 guests show 5 cells, 3 guests show 3, and 8 guests with isShowAllGuests true
        // show all 8.
        return (presenter.isShowAllGuests() || (presenter.getGuestCount() <= 5)) ? presenter.getGuestCount() : 5;
    }

    @Override
    public Object getItem(int position)
    {
        // Items and ids are not exposed; getView reads each guest from the presenter by position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        FollowerB currGuest = presenter.getGuest(position);
        
        // A missing guest leaves the cell unbound and returns convertView as it was passed in.
        if (currGuest != null)
        {
            // Recycled cells are reused; the tag, visibility, listener and image below are set on
            // every call, so nothing carries over from a previous guest.
            if (convertView == null)
            {
                convertView = inflater.inflate(Res.LayoutRes.visitor_photos_item, null);
            }
            
            CircleImageView cimgGuestAvatar = (CircleImageView) ViewFinder.find(convertView, Res.IdRes.img_details_photos_photo);
            ImageUtil.initImageView(cimgGuestAvatar);
            TextView txt_watch_more = (TextView) ViewFinder.find(convertView, Res.IdRes.txt_user_photo_more);
            // 第5个位置在还有更多访客时显示"更多"
            if (position == 4 && presenter.getGuestCount()>5){
                cimgGuestAvatar.setTag(null);
                txt_watch_more.setVisibility(View.VISIBLE);
            }else{
                cimgGuestAvatar.setTag(currGuest.getUid());
                txt_watch_more.setVisibility(View.GONE);
            }
            cimgGuestAvatar.setOnClickListener(this);
            // The default avatar is set before loading, so a recycled cell does not keep the
            // previous guest's image while the new one loads.
            cimgGuestAvatar.setImageResource(Res.DrawableRes.avatar_default);
            imagePresenter.displayImage(currGuest.getBig_avatar(), cimgGuestAvatar);
        }
        
        return convertView;
    }

    @Override
    public void onClick(View v) {

        v.getTag();
        // Every avatar tap, including the "more" cell, opens the full guest list.
        presenter.openGuestList();
    }
}
