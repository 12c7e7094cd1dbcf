/*
 * Binds a paginated ListView in which each row shows three users from one UserGroupUIB, read from
 * indices 0 to 2 of getThrees(). The row's type picks one of three layouts: types 1 and 2 get a
 * double-height row, and other types get a single-height row. Both heights are computed once from
 * the screen width in the constructor. Avatar and heart clicks carry the user's uid in the view
 * tag, and onClick forwards it to the YuanFenPresenter to visit or greet that user. Paging
 * requests and the greet-today check are also delegated to that presenter.
 */
package com.app.yuanfen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.persenter.ImagePresenter;
import com.app.model.bean.UserGroupUIB;
import com.app.ui.PaginationAdapter;
import com.app.ui.TouchAnimation;
import com.lanbetia.yuanfen.R;

public class YuanFenAdapter extends PaginationAdapter<UserGroupUIB> implements View.OnClickListener {

    private YuanFenPresenter presenter = null;
    private ImagePresenter imgPresenter = null;
    private Context context = null;
    /**
     * vipRowHight is used for types 1 and 2 and itemHight for every other type; both are fixed
     * after construction.
     */
    private int vipRowHight = 0;
    private int itemHight = 0;
    private float itemWidth = 0;
    private LayoutInflater layoutInflater = null;
    /**
     * Reassigned on every getView call to the holder of the row currently being bound.
     */
    private ViewHolder holder = null;

    public YuanFenAdapter(Context context, YuanFenPresenter p, ListView list) {
        super(list);
        this.context = context;
        presenter = p;
        imgPresenter = new ImagePresenter(R.drawable.avatar_default);
        // Hands the list to the image presenter's pauseOnScroll so that it can react to scrolling
        // of this ListView.
        imgPresenter.pauseOnScroll(list);
        calculateVipRowHight();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * For a 1080 px wide screen at density 3: space = (int)(5*3+0.5) = 15, itemWidth =
     * (1080-90.5)/3 ≈ 329.83, itemHight = (int)(329.83*1.25) = 412, and vipRowHight = 412*2+15 =
     * 839.
     */
    private void calculateVipRowHight() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int space = (int) dip2px(context, 5);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenWidth = outMetrics.widthPixels;

        itemWidth = (mScreenWidth - dip2px(context, 30)) / 3;
        itemHight = (int) (itemWidth * 1.25f);

        vipRowHight = itemHight * 2 + space;
    }

    /**
     * Adds 0.5 so that callers casting to int get rounding instead of truncation; itemWidth keeps
     * the unrounded float.
     */
    private float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }


    /**
     * Does nothing while the presenter's user list is empty; otherwise passes the list together
     * with twice its size to the base adapter.
     */
    public void dataChanged() {
        if (presenter.getUser().size() > 0) {
            notifyDataSetChanged(presenter.getUser(), presenter.getUser().size() * 2);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycled views are grouped by this type, so a convertView passed to getView was inflated
     * with the layout matching its row's type.
     */
    @Override
    public int getItemViewType(int position) {
        UserGroupUIB u = get(position);
        return u.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Views are inflated and looked up only when no view is recycled; the row data, tags, images
     * and listeners are bound again on every call.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        UserGroupUIB u = get(position);
        if (view == null) {

            holder = new ViewHolder();

            // Types 1 and 2 use different layouts but share the double height; any other type
            // falls through to the single-height layout.
            if (u.getType() == 1) {

                view = layoutInflater.inflate(R.layout.yuanfen_list_item_112, viewGroup, false);

                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = vipRowHight;
                view.setLayoutParams(lp);

            } else if (u.getType() == 2) {
                view = layoutInflater.inflate(R.layout.yuanfen_list_item_211, viewGroup, false);

                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = vipRowHight;
                view.setLayoutParams(lp);

            } else {
                view = layoutInflater.inflate(R.layout.yuanfen_list_item_111, viewGroup, false);

                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = itemHight;
                view.setLayoutParams(lp);

            }
            holder.txtAge1 = (TextView) view.findViewById(R.id.txt_yuanfen_age_1);
            holder.imgAvatar1 = (ImageView) view.findViewById(R.id.img_yuanfen_avatar_1);
            holder.imgHeart1 = (ImageView) view.findViewById(R.id.img_yuanfen_heart_1);


            holder.txtAge2 = (TextView) view.findViewById(R.id.txt_yuanfen_age_2);
            holder.imgAvatar2 = (ImageView) view.findViewById(R.id.img_yuanfen_avatar_2);
            holder.imgHeart2 = (ImageView) view.findViewById(R.id.img_yuanfen_heart_2);

            holder.txtAge3 = (TextView) view.findViewById(R.id.txt_yuanfen_age_3);
            holder.imgAvatar3 = (ImageView) view.findViewById(R.id.img_yuanfen_avatar_3);
            holder.imgHeart3 = (ImageView) view.findViewById(R.id.img_yuanfen_heart_3);

            // Nickname views exist only in some layouts, so they are looked up and assigned only
            // when present; there is no nickname for the middle user.
            View v = view.findViewById(R.id.txt_yuanfen_nick_name_1);
            if (v != null)
                holder.txtNickName1 = (TextView) v;

            v = view.findViewById(R.id.txt_yuanfen_nick_name_3);
            if (v != null)
                holder.txtNickName3 = (TextView) v;


            view.setTag(holder);

            // Adds the touch effect only when the view is first inflated, so a recycled view does
            // not get it twice.
            TouchAnimation.addTouchDrak(holder.imgAvatar1);
            TouchAnimation.addTouchDrak(holder.imgAvatar2);
            TouchAnimation.addTouchDrak(holder.imgAvatar3);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Age and nickname views are null-checked because a layout may lack them; the avatar and
        // heart views are used unchecked and must exist in all three layouts.
        if (holder.txtAge1 != null)
            holder.txtAge1.setText(u.getThrees()[0].getAge() + "岁");
        if (holder.txtAge2 != null)
            holder.txtAge2.setText(u.getThrees()[1].getAge() + "岁");
        if (holder.txtAge3 != null)
            holder.txtAge3.setText(u.getThrees()[2].getAge() + "岁");

        if (holder.txtNickName1 != null)
            holder.txtNickName1.setText(u.getThrees()[0].getNickname());
        if (holder.txtNickName3 != null)
            holder.txtNickName3.setText(u.getThrees()[2].getNickname());

        holder.imgAvatar1.setTag(u.getThrees()[0].getSmall_avatar());
        holder.imgAvatar2.setTag(u.getThrees()[1].getSmall_avatar());
        holder.imgAvatar3.setTag(u.getThrees()[2].getSmall_avatar());

        // Resets each avatar to the placeholder before loading, so a recycled row does not keep
        // showing the previous user's picture while the new one loads.
        holder.imgAvatar1.setImageResource(R.drawable.avatar_default);
        holder.imgAvatar2.setImageResource(R.drawable.avatar_default);
        holder.imgAvatar3.setImageResource(R.drawable.avatar_default);

        imgPresenter.displayImageWithCacheable(u.getThrees()[0].getSmall_avatar(), holder.imgAvatar1);
        imgPresenter.displayImageWithCacheable(u.getThrees()[1].getSmall_avatar(), holder.imgAvatar2);
        imgPresenter.displayImageWithCacheable(u.getThrees()[2].getSmall_avatar(), holder.imgAvatar3);

        holder.imgAvatar1.setOnClickListener(this);
        holder.imgAvatar2.setOnClickListener(this);
        holder.imgAvatar3.setOnClickListener(this);
        holder.imgHeart1.setOnClickListener(this);
        holder.imgHeart2.setOnClickListener(this);
        holder.imgHeart3.setOnClickListener(this);

        // Overwrites the avatar tags with uids; onClick reads these uids.
        holder.imgAvatar1.setTag(u.getThrees()[0].getUid());
        holder.imgAvatar2.setTag(u.getThrees()[1].getUid());
        holder.imgAvatar3.setTag(u.getThrees()[2].getUid());

        holder.imgHeart1.setTag(u.getThrees()[0].getUid());
        holder.imgHeart2.setTag(u.getThrees()[1].getUid());
        holder.imgHeart3.setTag(u.getThrees()[2].getUid());

        // The heart icon is recomputed on each bind from the presenter's greet-today state, so
        // recycled rows do not keep an earlier row's state.
        setgreetState(holder.imgHeart1, u.getThrees()[0].getUid());
        setgreetState(holder.imgHeart2, u.getThrees()[1].getUid());
        setgreetState(holder.imgHeart3, u.getThrees()[2].getUid());

        return view;
    }

    /**
     * The view id decides the action: a heart greets and an avatar visits, each using the uid
     * string stored as the tag during binding.
     */
    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (v.getId() == R.id.img_yuanfen_heart_1 || v.getId() == R.id.img_yuanfen_heart_2 || v.getId() == R.id.img_yuanfen_heart_3) {
            String id = o.toString();
            ImageView img_heart = (ImageView) v;
            // Turns the heart red before the presenter's greet call, which receives the same
            // ImageView.
            img_heart.setImageResource(R.drawable.heart_red);
            presenter.greet(id, img_heart);
        } else if (v.getId() == R.id.img_yuanfen_avatar_1 || v.getId() == R.id.img_yuanfen_avatar_2 || v.getId() == R.id.img_yuanfen_avatar_3) {
            presenter.visit(o.toString());
        }
    }

    /**
     * Red when the presenter reports that this uid was greeted today, grey otherwise.
     */
    private void setgreetState(ImageView image, String uid) {
        if (presenter.isGreetToday(uid)) {
            image.setImageResource(R.drawable.heart_red);
        } else {
            image.setImageResource(R.drawable.heart_gry);
        }
    }

    /**
     * Paging hooks from PaginationAdapter; both only ask the presenter to load the first or next
     * page.
     */
    @Override
    protected void firstPageData() {
        presenter.getFirstPage();
    }

    @Override
    protected void nextPageData() {
        presenter.getNextPage();
    }

    /**
     * Holds the views of one row so that recycled rows skip findViewById; index n matches
     * getThrees()[n-1], and the nickname fields stay null in layouts without them.
     */
    private class ViewHolder {
        public ImageView imgAvatar1;
        public ImageView imgAvatar2;
        public ImageView imgAvatar3;

        public ImageView imgHeart1;
        public ImageView imgHeart2;
        public ImageView imgHeart3;

        public TextView txtAge1;
        public TextView txtAge2;
        public TextView txtAge3;

        public TextView txtNickName1;
        public TextView txtNickName3;
    }
}
