/*
 * Loads the compatibility entries for the score screen from a shared data cache, fetches fresh
 * results or invite questions from the data service, and forwards outcomes to a YuanfenScoreView.
 * The current user is read once at construction, while the target user comes from the cached
 * response. That makes loadCachedYuanfen a precondition for getTargetUser and for both request
 * methods, which call it. Responses with error 0 are stored back in the data cache under fixed
 * keys before the matching view method runs; other codes are reported as failures, except -2 from
 * the invite request.
 */
package com.app.yfscore;

import com.app.activity.base.BasePresenter;
import com.app.controller.DataService;
import com.app.controller.DataServiceProvider;
import com.app.controller.ResponseCallback;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.Yf_InvateQuetionP;
import com.app.model.protocol.Yf_YuanFensP;
import com.app.model.protocol.bean.Yf_UserB;
import com.app.model.protocol.bean.Yf_YuanFensB;
import com.app.ui.BaseView;

import java.util.ArrayList;
import java.util.List;

public class YuanfenScorePresenter extends BasePresenter {

    private DataService dataService;
    private YuanfenScoreView view;
    private UserDetailP userDetail;
    Yf_YuanFensP yuanfenP;
    /**
     * Receives only entries that carry a result; loadCachedYuanfen appends to it without clearing
     * it first.
     */
    private List<Yf_YuanFensB> yuanfenList = new ArrayList<Yf_YuanFensB>();

    public YuanfenScorePresenter(YuanfenScoreView iview) {
        super();
        this.view = iview;
        dataService = DataServiceProvider.getDataService();
        userDetail = dataService.getCurrentUser();
    }

    @Override
    public void start() {

    }

    @Override
    public BaseView getView() {
        return view;
    }

    public void loadCachedYuanfen() {
        yuanfenP = (Yf_YuanFensP) getDataCache().get("yf_yuanfens", true);
        // When no response is cached under yf_yuanfens, yuanfenP stays null and the view is not
        // called.
        if (yuanfenP != null) {
            List<Yf_YuanFensB> list = yuanfenP.getYuanfens();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // 过滤
                    if (list.get(i).getResult() != null) {
                        yuanfenList.add(list.get(i));
                    }
                }
            }
            view.showYuanfenList(yuanfenList);
        }
    }

    public void loadResults(String uid, String qid) {
        // Only entries answered by the current user affect the outcome. With a result, the whole
        // response replaces the cached yf_yuanfens one. Without a result, the entry is cached as
        // yf_question and the answer screen opens. This runs once per matching entry.
        dataService.getYuanfenResult(getTargetUser().getUid(), qid, new ResponseCallback<Yf_YuanFensP>() {

            @Override
            public void onResult(Yf_YuanFensP obj) {
                if (checkCallbackData(obj, false)) {
                    if (obj.getError() == 0) {
                        List<Yf_YuanFensB> lst = obj.getYuanfens();
                        for (Yf_YuanFensB yf_YuanFensB : lst) {
                            if (yf_YuanFensB.getAnswer_uid().equals(
                                    dataService.getCurrentUser().getUid())) {
                                if (yf_YuanFensB.getResult() != null) {
                                    view.refreshResult();
                                    getDataCache().put("yf_yuanfens", obj);
                                    view.refreshResult();
                                } else {
                                    getDataCache().put("yf_question", yf_YuanFensB);
                                    view.showAnswerQuestion();// 回答问题
                                }
                            }
                        }
                    } else {
                        view.requestDataFail(obj.getError_reason());
                    }
                }
            }
        });
    }

    public void inviteQuestion(String uid) {
        dataService.getInviteQuestions(getTargetUser().getUid(), new ResponseCallback<Yf_InvateQuetionP>() {

            @Override
            public void onResult(Yf_InvateQuetionP obj) {
                if (checkCallbackData(obj, false)) {
                    if (obj.getError() == 0) {
                        // With error 0 but no results, the response is not cached and the view is
                        // not told.
                        if (obj.getResults() != null) {
                            getDataCache().put("yf_setquestions", obj);
                            view.showSetQuestions();
                        }
                    } else if (obj.getError() == -2) {
                        view.onInviteUnavailable();
                    } else {
                        view.requestDataFail(obj.getError_reason());
                    }
                }
            }
        });
        // Called right after the request is handed to the data service, without waiting for
        // onResult.
        view.onInviteStarted();
    }

    public void showSendView() {
        view.openSendView();
    }

    public void showAnswerView() {
        view.openAnswerView();
    }

    public UserDetailP getUserDetail() {
        return userDetail;

    }

    public Yf_UserB getTargetUser() {
        // Throws a NullPointerException when loadCachedYuanfen found no cached response, since
        // yuanfenP is then null.
        return yuanfenP.getUser();
    }

}
