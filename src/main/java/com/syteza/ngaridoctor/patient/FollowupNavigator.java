/*
 * Decides what opening a follow-up task item shows: a single form in a web page, a single article
 * on the article detail route, nothing for an image-only task, or a FindMoreActivity list of every
 * attached item. The choice rests on the ExtraMap flags nothing, onlyForm, onlyArticle and
 * onlyImage, together with whether the plain formId and articleId strings are set. When the map
 * has nothing but both ids are set, two lookups run in parallel and whichever finishes second
 * opens the list. The three has*Content methods apply one shared rule to a module plan, a plan or
 * a schedule to tell whether there is content to open.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.GetAssessByAssessId;
import com.syteza.ngaridoctor.http.response.FollowupFormBodyResponse;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowSchedule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随访导航内容管理
 */
public class FollowupNavigator {

    /**
     * extraMap must be non-null because its flags are read at once. self_exist is only passed
     * through to FindMoreActivity. isFromFillForm is passed there as well and also marks the form
     * URL.
     */
    public static void openFollowupTarget(final Context context, final FollowModulePlan.ExtraMap extraMap, final String formId, final String articleId, final String self_exist, final boolean isFromFillForm) {
        // && binds tighter than ||, so this reads as (formId set, map empty, no articleId) or (map
        // not empty and marked form-only). For example, formId "f1", nothing true and articleId ""
        // take this form branch.
        if (!StringUtils.isEmpty(formId) && extraMap.nothing && StringUtils.isEmpty(articleId)
                || (!extraMap.nothing && extraMap.onlyForm)) {
            //表单
            GetAssessByAssessId assessByAssessId = new GetAssessByAssessId();
            // The plain formId is used unless the map has forms. In that case the first form's id
            // and title replace it. With no form list the page opens with an empty title.
            assessByAssessId.formId = formId;
            String formTitle = "";
            if (CollectionUtils.isNotEmpty(extraMap.formList)) {
                assessByAssessId.formId = extraMap.formList.get(0).id;
                formTitle = extraMap.formList.get(0).title;
            }
            final String title = formTitle;
            RequestHelper.request(assessByAssessId, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    FollowupFormBodyResponse bodyResponse = (FollowupFormBodyResponse) serializable;
                    String url = bodyResponse.body.getPublishAddress();
                    // When opened from form filling, a checking=true parameter is appended to the
                    // published address with a leading &.
                    if (isFromFillForm) {
                        url = url + "&checking=true";
                    }
                    WebViewActivity.start(context, url, title);
                }
            }, new RequestHelper.ObjectFailCallback() {
                // A failed form lookup opens nothing.
                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });
        } else if ((!StringUtils.isEmpty(articleId) && extraMap.nothing && StringUtils.isEmpty(formId)) || (!extraMap.nothing && extraMap.onlyArticle)) {
            //文章
            GetArticleDetailRequest articleDetailRequest = new GetArticleDetailRequest();
            // A non-empty articleId wins. Otherwise the first entry of articleList is used, so in
            // the onlyArticle case that list must hold at least one entry.
            if (!StringUtils.isEmpty(articleId)) {
                articleDetailRequest.setParam(articleId);
            } else {
                articleDetailRequest.setParam(extraMap.articleList.get(0).id);
            }
            articleDetailRequest.setDoctoID(AppSession.doctorId);
            RequestHelper.request(articleDetailRequest, new RequestHelper.ObjectSuccessCallback() {
                @Override
                public void onSuccess(Serializable serializable) {
                    GetArticleDetailResponse detailResponse = (GetArticleDetailResponse) serializable;

                    ARouter.getInstance().
                            build("/article/articleDetaile").
                            withSerializable("articleentry", detailResponse.body).
                            withSerializable("bottomType", BottomType.None).
                            navigation(context);
                }
            }, new RequestHelper.ObjectFailCallback() {
                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // On failure the same route is still opened, but with the raw articleId string
                    // under the articleentry key instead of the fetched body.
                    ARouter.getInstance().
                            build("/article/articleDetaile").
                            withSerializable("articleentry", articleId).
                            withSerializable("bottomType", BottomType.None).
                            navigation(context);
                }
            });
        } else if (extraMap.onlyImage) {
            //图片
        } else {
            final String currentActicleId = articleId;
            final String currentFormId = formId;
            final FollowModulePlan.ExtraMap currentMap = extraMap;
            final Context currentContext = context;
            final String fself_exist = self_exist;
            final boolean fIsFromFillForm = isFromFillForm;

            // Collects every attached item for FindMoreActivity in a fixed order: forms, then
            // articles, then an optional image reminder. Each entity taken from the map is tagged
            // in place with its type.
            final ArrayList<FollowModulePlan.ExtraEntity> entityArrayList
                    = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(extraMap.formList)) {
                for (FollowModulePlan.ExtraEntity planEntity : extraMap.formList) {
                    planEntity.mType = FollowModulePlan.ExtraType.Form;
                    entityArrayList.add(planEntity);
                }
            }
            if (CollectionUtils.isNotEmpty(extraMap.articleList)) {
                for (FollowModulePlan.ExtraEntity planEntity : extraMap.articleList) {
                    planEntity.mType = FollowModulePlan.ExtraType.Article;
                    entityArrayList.add(planEntity);
                }
            }
            // needImage is an int flag, and only the value 1 adds the reminder entry. That entry
            // has a fixed title and no id.
            if (extraMap.needImage == 1) {
                FollowModulePlan.ExtraEntity planEntity = new FollowModulePlan.ExtraEntity();
                planEntity.mType = FollowModulePlan.ExtraType.Image;
                planEntity.title = "提醒患者上传图片";
                entityArrayList.add(planEntity);
            }

            //任务内容为空，但表单和文章字段有值
            if (extraMap.nothing && !StringUtils.isEmpty(formId) && !StringUtils.isEmpty(articleId)) {
                // Both ids are known to be set on this path. Two lookups therefore start at once,
                // and each builds its list entry from the server response rather than from the
                // map.
                if (!StringUtils.isEmpty(formId)) {
                    //表单
                    GetAssessByAssessId assessByAssessId = new GetAssessByAssessId();
                    assessByAssessId.formId = formId;
                    RequestHelper.request(assessByAssessId, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            FollowupFormBodyResponse bodyResponse = (FollowupFormBodyResponse) serializable;
                            FollowModulePlan.ExtraEntity planEntity = new FollowModulePlan.ExtraEntity();
                            planEntity.mType = FollowModulePlan.ExtraType.Form;
                            planEntity.title = bodyResponse.body.getAssessName();
                            planEntity.id = currentFormId;

                            // ids is always 2 here, so the list opens only if the article entry is
                            // already in. Example: the article returns first and sits at index 0.
                            // This form entry is then inserted at 0, pushing the article to 1, so
                            // the size becomes 2 and the list opens.
                            int ids = countPresentIds(currentActicleId, currentFormId);
                            entityArrayList.add(0, planEntity);
                            if (ids == 2 && entityArrayList.size() == ids) {
                                FindMoreActivity.start(currentContext, entityArrayList, currentMap.followupFormChanged, currentMap.isFromDate, currentMap.scheduleId, fself_exist, fIsFromFillForm);
                            }
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        // If either lookup fails, the list size never reaches 2 and nothing opens.
                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    });
                }
                if (!StringUtils.isEmpty(articleId)) {
                    //类型文章
                    GetArticleDetailRequest articleDetailRequest = new GetArticleDetailRequest();
                    articleDetailRequest.setParam(articleId);
                    articleDetailRequest.setDoctoID(AppSession.doctorId);
                    RequestHelper.request(articleDetailRequest, new RequestHelper.ObjectSuccessCallback() {
                        @Override
                        public void onSuccess(Serializable serializable) {
                            final GetArticleDetailResponse detailResponse = (GetArticleDetailResponse) serializable;
                            FollowModulePlan.ExtraEntity planEntity1 = new FollowModulePlan.ExtraEntity();
                            planEntity1.mType = FollowModulePlan.ExtraType.Article;
                            planEntity1.title = detailResponse.body.title;
                            planEntity1.id = currentActicleId;
                            // The article entry is appended when at most the form entry is already
                            // in the list. The form entry always goes to index 0.
                            final int innerSize = entityArrayList.size();
                            int ids = countPresentIds(currentActicleId, currentFormId);
                            // Example: if the form returns first, innerSize is 1, so the article
                            // goes to index 1 and a size of 2 opens the list. If the article
                            // returns first, innerSize is 0 and the size becomes 1, so the form
                            // callback opens it later.
                            if (ids == 2 && innerSize <= 1) {
                                entityArrayList.add(innerSize, planEntity1);
                                if (entityArrayList.size() == ids) {
                                    FindMoreActivity.start(currentContext, entityArrayList, currentMap.followupFormChanged, currentMap.isFromDate, currentMap.scheduleId, fself_exist, fIsFromFillForm);
                                }
                            }
                        }
                    }, new RequestHelper.ObjectFailCallback() {
                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    });
                }
            } else {
                // Every other case opens the list at once. This includes a map with nothing and
                // both ids empty, which can give an empty list or only the image reminder.
                FindMoreActivity.start(currentContext, entityArrayList, currentMap.followupFormChanged, currentMap.isFromDate, currentMap.scheduleId, fself_exist, fIsFromFillForm);
            }
        }
    }

    /**
     * 计算文章和表单中有值的个数
     */
    public static int countPresentIds(String articleId, String formId) {
        // Counts the non-empty ids, giving 0 to 2. For example, article "a1" with an empty form
        // gives 1.
        int count = 0;
        if (!StringUtils.isEmpty(articleId)) {
            count++;
        }

        if (!StringUtils.isEmpty(formId)) {
            count++;
        }

        return count;
    }

    /**
     * 计划随访的文章、表单字段的有效性判断
     */
    public static boolean hasModulePlanContent(FollowModulePlan mFollowModulePlan, FollowModulePlan.ExtraMap extraMap) {
        // True when the map has content, or when it has none but the module plan has a form or
        // article id. For example, nothing true, formId "f1" and an empty articleId give true.
        return extraMap.nothing && (!StringUtils.isEmpty(mFollowModulePlan.formId) || !StringUtils.isEmpty(mFollowModulePlan.articleId))
                || !extraMap.nothing;
    }

    /**
     * 计划随访的随访内容的有效性判断
     */
    public static boolean hasPlanContent(FollowPlan plan, FollowModulePlan.ExtraMap extraMap) {
        // The same rule as hasModulePlanContent, written as !nothing || (either id set), here
        // applied to the plan's own ids.
        return !extraMap.nothing || (!StringUtils.isEmpty(plan.formId) || !StringUtils.isEmpty(plan.articleId));
    }

    /**
     * 随访日程的随访内容的有效性判断
     */
    public static boolean hasScheduleContent(FollowSchedule schedule, FollowModulePlan.ExtraMap extraMap) {
        // The same test applied to the schedule's ids. It is false only when the map has nothing
        // and both ids are empty.
        return extraMap.nothing && (!StringUtils.isEmpty(schedule.formId) || !StringUtils.isEmpty(schedule.articleId))
                || !extraMap.nothing;
    }
}
