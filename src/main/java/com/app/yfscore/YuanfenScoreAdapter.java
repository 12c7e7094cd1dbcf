/*
 * Binds each compatibility entry in a list to one row of a score screen, using the presenter for
 * the current user, the target user and the actions a click triggers. For every row it decides
 * from the entry's answerer uid which of the two users answered the other's question. It then
 * places their avatars and nicknames to match, styles the title and score text with spans, and
 * shows or hides the action button from the entry's action flags. Clicks go back to the presenter,
 * which loads results or invites questions, and to the answer and send screens after data is
 * placed in the presenter's cache. A looping heart animation is started on each bound row and can
 * be stopped through stopAnimation.
 */
package com.app.yfscore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.base.ImageLoader2;
import com.app.model.ViewFinder;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.MessageUserB;
import com.app.model.protocol.bean.YfActionsB;
import com.app.model.protocol.bean.Yf_AnswerData;
import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.res.R2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class YuanfenScoreAdapter extends BaseAdapter {

    /**
     * Entries shown in order; must be non-null whenever the list asks for getCount, since size()
     * is called on it directly.
     */
    private List<Yf_YuanFensB> data;
    private Context context;
    private YuanfenScorePresenter presenter;
    private ImageLoader2 imageLoader;
    /**
     * Holds the heart animation of the most recently bound row only; each getView call replaces
     * it, so stopAnimation stops that last one.
     */
    private AnimationDrawable animation;

    public YuanfenScoreAdapter(Context context, YuanfenScorePresenter presenter,
            List<Yf_YuanFensB> data) {
        this.context = context;
        this.presenter = presenter;
        this.data = data;
        // Built once per adapter with the default avatar resource and shared by every row.
        imageLoader = new ImageLoader2(R2.drawable.avatar_default);
    }

    /**
     * Only replaces the list reference; nothing here tells the attached list view to redraw.
     */
    public void setData(List<Yf_YuanFensB> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the current list rather than a
        // particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the texts, images and listeners of the entry it showed before, so
        // everything below is set again on every call.
        if (null == convertView) {
            convertView = View.inflate(context, R2.layout.yf_score_item, null);
        }
        TextView tv_title = (TextView) ViewFinder.find(convertView, R2.id.tv_desc_title);
        TextView tv_score = (TextView) ViewFinder.find(convertView, R2.id.tv_score_num);
        TextView tv_content = (TextView) ViewFinder.find(convertView, R2.id.tv_yfscore_desc);
        TextView tv_check_answer = (TextView) ViewFinder.find(convertView, R2.id.tv_check_answer);
        Button btn_send_answer = (Button) ViewFinder.find(convertView, R2.id.btn_yf_send_answer);
        Button btn_mail = (Button) ViewFinder.find(convertView, R2.id.btn_yf_mail);
        ImageView answer_avatar = (ImageView) ViewFinder.find(convertView, R2.id.iv_receicer_avatar);// 回答者的头像
        ImageView question_avatar = (ImageView) ViewFinder.find(convertView, R2.id.iv_send_avatar);
        final Yf_YuanFensB yuanFensB = (Yf_YuanFensB) getItem(position);
        final SpannableStringBuilder builder;
        // When the answerer uid is the current user's, the current user answered the target's
        // question: the user's avatar goes in the answerer slot and the user's nickname leads the
        // title. The else branch swaps both roles.
        if (yuanFensB.getAnswer_uid().equals(presenter.getUserDetail().getUid())) {
            imageLoader.displayImage(presenter.getUserDetail().getAvatar(), answer_avatar);// 设置回答人的头像
            imageLoader.displayImage(presenter.getTargetUser().getAvatar_url(), question_avatar);
            String string = presenter.getUserDetail().getNickname() + "回答了"
                    + presenter.getTargetUser().getNickname() + "的问题";
            builder = new SpannableStringBuilder(string);
            // Title spans: the leading nickname gets the first color, the three characters of 回答了
            // after it get a normal style, the second nickname gets the second color and the tail
            // stays normal. For nicknames of 4 and 2 characters the string has 12 characters and
            // the spans are 0..4, 4..7, 7..9 and 9..12.
            builder.setSpan(new ForegroundColorSpan(0xFF01BECC), 0, presenter.getUserDetail()
                    .getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start_len = presenter.getUserDetail().getNickname().length();
            builder.setSpan(new StyleSpan(0), start_len, start_len + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = start_len + 3;
            int end = start_len + 3 + presenter.getTargetUser().getNickname().length();
            builder.setSpan(new ForegroundColorSpan(0xFFFF9933), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(0), end, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str;
            // A sex value of 1 on the current user selects the pronoun 她 for the other person, any
            // other value selects 他; the same test picks the pronoun in the button and link texts
            // below.
            if (presenter.getUserDetail().getSex() == 1) {
                str = "你和她的般配度达:" + yuanFensB.getResult().getScore() + "%";
            } else {
                str = "你和他的般配度达:" + yuanFensB.getResult().getScore() + "%";
            }
            SpannableStringBuilder b = new SpannableStringBuilder(str);
            // Offset 9 is the length of the nine-character prefix ending in the colon, so the red,
            // 1.5 times larger spans cover only the score and percent sign. A score of 85 gives a
            // 12-character string and spans from 9 to 12.
            b.setSpan(new ForegroundColorSpan(Color.RED), 9, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.setSpan(new RelativeSizeSpan(1.5f), 9, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_score.setText(b);
        } else {
            imageLoader.displayImage(presenter.getUserDetail().getAvatar(), question_avatar);
            imageLoader.displayImage(presenter.getTargetUser().getAvatar_url(), answer_avatar);

            String string = presenter.getTargetUser().getNickname() + "回答了"
                    + presenter.getUserDetail().getNickname() + "的问题";
            builder = new SpannableStringBuilder(string);
            builder.setSpan(new ForegroundColorSpan(0xFF01BECC), 0, presenter.getTargetUser()
                    .getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start_len = presenter.getTargetUser().getNickname().length();
            builder.setSpan(new StyleSpan(0), start_len, start_len + 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = start_len + 3;
            int end = start_len + 3 + presenter.getUserDetail().getNickname().length();
            builder.setSpan(new ForegroundColorSpan(0xFFFF9933), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(0), end, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String str;
            if (presenter.getUserDetail().getSex() == 1) {
                // This prefix is also nine characters long, so the same offset 9 starts the spans
                // at the score.
                str = "她和你的匹配度达:" + yuanFensB.getResult().getScore() + "%";
            } else {
                str = "他和你的匹配度达:" + yuanFensB.getResult().getScore() + "%";
            }
            SpannableStringBuilder b = new SpannableStringBuilder(str);
            b.setSpan(new ForegroundColorSpan(Color.RED), 9, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.setSpan(new RelativeSizeSpan(1.5f), 9, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_score.setText(b);
            tv_score.setText("TA符合我" + yuanFensB.getResult().getScore() + "%的要求");
        }
        tv_title.setText(builder);
        tv_content.setText(yuanFensB.getResult().getDesc());
        final YfActionsB actionsB = yuanFensB.getResult().getActions();
        // The three branches cover every flag combination, so the button's visibility is reset for
        // a recycled row. When both flags are set, answering takes priority over inviting, and the
        // click handler below uses the same order.
        if (actionsB.isAnswer_question() == false && actionsB.isSend_question() == false) {
            btn_send_answer.setVisibility(View.GONE);
        } else if (actionsB.isAnswer_question()) {// 回答问题
            btn_send_answer.setVisibility(View.VISIBLE);
            if (presenter.getUserDetail().getSex() == 1) {
                btn_send_answer.setText("回答她的问题");
            } else {
                btn_send_answer.setText("回答他的问题");
            }
        } else if (actionsB.isSend_question()) { // 邀请回答问题
            btn_send_answer.setVisibility(View.VISIBLE);
            if (presenter.getUserDetail().getSex() == 1) {
                btn_send_answer.setText("请她回答我的问题");
            } else {
                btn_send_answer.setText("请他回答我的问题");
            }
        }
        UserDetailP userself = presenter.getUserDetail();
        if (userself.getSex() == 1) {
            tv_check_answer.setText("查看她的答案");
        } else {
            tv_check_answer.setText("查看他的答案");
        }

        // Listeners are replaced on every bind and capture this row's entry and action flags, so a
        // recycled row acts only on the entry it now shows.
        btn_send_answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionsB.isAnswer_question()) {// 回答问题
                    // Requests the result for this entry's question id; the presenter's callback
                    // then decides between refreshing the result and opening the answer screen.
                    presenter.loadResults(presenter.getTargetUser().getUid(), yuanFensB.getQid());
                } else if (actionsB.isSend_question()) { // 邀请回答问题
                    presenter.inviteQuestion(presenter.getTargetUser().getUid());
                }
            }
        });

        tv_check_answer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.showAnswerView();// 查看答案
                // The target user and this entry are packed together and stored under the cache
                // key yf_answer, after the answer view has been requested.
                Yf_AnswerData data = new Yf_AnswerData();
                data.setUser(presenter.getTargetUser());
                data.setYuanFensB(yuanFensB);
                presenter.getDataCache().put("yf_answer", data);
                // The analytics event differs by which side answered, using the same answerer test
                // as the title.
                if (yuanFensB.getAnswer_uid().equals(presenter.getUserDetail().getUid())) {
                    MobclickAgent.onEvent(context, "110006");
                } else {
                    MobclickAgent.onEvent(context, "110007");
                }
            }
        });

        btn_mail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The target is copied into a message user object, which is cached under its own
                // uid before the send view is opened. Nothing happens while the target user is
                // null.
                if (presenter.getTargetUser() != null) {
                    MessageUserB user = new MessageUserB();
                    user.setUid(presenter.getTargetUser().getUid());
                    user.setNickname(presenter.getTargetUser().getNickname());
                    user.setAvatar(presenter.getTargetUser().getAvatar_url());
                    presenter.getDataCache().put(user.getUid(), user);
                    presenter.showSendView();
                }
            }
        });

        ImageView iv_heart=(ImageView) ViewFinder.find(convertView,R2.id.iv_heart);
        // The animation drawable is set as the heart's background and started each time the row is
        // bound, so a recycled row restarts it.
        iv_heart.setBackgroundResource(R2.anim.heart_jump_anim);
        animation = (AnimationDrawable) iv_heart.getBackground();
        animation.start();
        return convertView;
    }

    public void stopAnimation() {
        if (null != animation) {
            animation.stop();
        }
    }
}
