/*
 * Lets a doctor return (cancel) an online consultation, giving a written cause. onCreate reads the
 * consultation id from the launching intent and adds a confirm action to the action bar. That
 * action's text color is its only enabled flag: gray while the cause box is empty, white once it
 * has text. Confirming opens a dialog, then sends a cancel request with the cause, id and flag 1.
 * On success the screen closes and posts EventBus events so that other screens refresh. A second
 * request fills a list with common causes; tapping one copies it into the cause box.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.CustomDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.request.RequestHelper;
import com.android.sys.component.ToastUtil;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.InquireChatRefresh;
import com.syteza.ngaridoctor.event.InquireDetailNeedRefresh;
import com.syteza.ngaridoctor.recipe.request.RecipeOnLineConsultService_ConsultFallBackReason;
import com.syteza.ngaridoctor.recipe.request.RecipeOnLineConsultService_DoctorCancelConsult;
import com.syteza.ngaridoctor.recipe.response.RecipeOnLineConsultServiceResponse;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

@Route(path = "/recipe/backchat")
public class BackChatActivity extends SysFragmentActivity
{
    /**
     * Free-text cause that is sent with the cancel request; its contents also drive the confirm
     * action's color.
     */
    private SysEditText    causeEdit;
    /**
     * Shows the common causes returned by the fall-back-reason request.
     */
    private RecyclerView   causeRecycler;

    /**
     * Id of the consultation being returned; -1 when the intent carried no extra.
     */
    private int inquireId;

    /**
     * Entry point for other screens; the id travels as the "inquireId" extra that onCreate reads
     * back.
     */
    public static void start(Context context, int inquireId)
    {
        Intent intent = new Intent();
        intent.putExtra("inquireId",inquireId);
        intent.setClass(context, BackChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_backchat);
        // A missing extra leaves -1, which is still sent unchanged in the cancel request.
        inquireId=getIntent().getIntExtra("inquireId",-1);
        mHintView.getActionBar().setTitle("退回咨询");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.TextAction("确定")
        {
            @Override
            public void performAction(View view)
            {
                // the confirm action is disabled (gray) while no cause has been entered
                int txtColor=((TextView)view).getCurrentTextColor();
               // Any color other than gray counts as enabled, so the gray/white switch in the text
               // watcher must stay in step with this check.
               if (txtColor!=ContextCompat.getColor(BackChatActivity.this, R.color.gray)){
                   new CustomDialog.AlertDialogBuilder(BackChatActivity.this)
                           .setMessage(" 退回咨询后咨询费将全部\n退回给患者，确认退回？").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which)
                       {
                           RecipeOnLineConsultService_DoctorCancelConsult doctorCancelConsult = new RecipeOnLineConsultService_DoctorCancelConsult();
                           // The text is read when the dialog button is pressed, not when the
                           // action was tapped.
                           doctorCancelConsult.cause=causeEdit.getText().toString();
                           doctorCancelConsult.inquireId=inquireId;
                           doctorCancelConsult.flag=1;
                           RequestHelper.request(doctorCancelConsult, new RequestHelper.ObjectSuccessCallback()
                           {
                               @Override
                               public void onSuccess(Serializable serializable)
                               {
                                   ToastUtil.show("退回成功", Toast.LENGTH_SHORT);
                                   // finish is called before the events are posted; the posts
                                   // still run because this callback continues after finish
                                   // returns.
                                   finish();
                                   // Marker event with no data; other screens can listen for it to
                                   // react to the cancellation.
                                   EventBus.getDefault().post(new CancelSuccessEvent());
                                   EventBus.getDefault().post(new InquireDetailNeedRefresh());
                                   EventBus.getDefault().post(new InquireChatRefresh());
                               }
                           }, new RequestHelper.ObjectFailCallback()
                           {
                               @Override
                               public void onFail(int i, String s)
                               {
                                   ToastUtil.show(s);
                               }
                           });
                           // The dialog closes at once without waiting for the response, so a
                           // failure only surfaces as the server message toast.
                           dialog.dismiss();
                       }
                   }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which)
                       {
                           dialog.dismiss();
                       }
                   })
                           .create().show();
               }
            }
        });
        // Index 0 is the confirm action, the only action added above, so the screen starts in the
        // disabled gray state.
        mHintView.getActionBar().setActionTextColor(0, ContextCompat.getColor(this,R.color.gray));
        // The views must be bound first, because setupCauseInput uses causeRecycler and causeEdit.
        bindViews();
        setupCauseInput();

    }

    private void setupCauseInput()
    {
        LinearLayoutManager causeRecyclerLayoutManager = new LinearLayoutManager(this);
        causeRecyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        causeRecycler.setLayoutManager(causeRecyclerLayoutManager);

        causeEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            // Recomputed after every edit, including programmatic setText, so the action color
            // always reflects the current contents.
            if (StringUtils.isEmpty(s.toString())){
                mHintView.getActionBar().setActionTextColor(0, ContextCompat.getColor(BackChatActivity.this,R.color.gray));
            }else {
                mHintView.getActionBar().setActionTextColor(0, ContextCompat.getColor(BackChatActivity.this,R.color.white));
            }

            }
        });
        // Started after the watcher is attached, so a cause picked from the list enables the
        // confirm action at once.
        loadFallBackReasons();
    }

    private void loadFallBackReasons()
    {
        RecipeOnLineConsultService_ConsultFallBackReason consultFallBackReason=new RecipeOnLineConsultService_ConsultFallBackReason();
        RequestHelper.request(consultFallBackReason, new RequestHelper.ObjectSuccessCallback()
        {
            // Lives only inside this callback; each success replaces the recycler's adapter with a
            // new one.
            private BaseRecyclerViewAdapter<String> adapter;
            @Override
            public void onSuccess(Serializable serializable)
            {
                // The response object itself is handed to the adapter as its list of String items.
                RecipeOnLineConsultServiceResponse recipeOnLineConsultServiceResponse = (RecipeOnLineConsultServiceResponse)serializable;
                adapter= new BaseRecyclerViewAdapter<String>(recipeOnLineConsultServiceResponse,R.layout.ngr_recipe_item_most_use_cause)
                {
                    @Override
                    public ArrayList<Integer> bindDataToView(VH vh, int i, String mostUseCauseText)
                    {

                        vh.setText(R.id.textView1,mostUseCauseText);
                        return null;
                    }
                };
                adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>()
                {
                    @Override
                    public void onItemClick(View view, int i, String mostUseCause)
                    {
                        // Replaces any typed text rather than appending; setText triggers
                        // afterTextChanged, which turns the action white.
                        causeEdit.setText(mostUseCause);
                    }
                });
                causeRecycler.setAdapter(adapter);
            }
        }, new RequestHelper.ObjectFailCallback()
        {
            // Failures are ignored: the list stays empty, but the doctor can still type a cause by
            // hand.
            @Override
            public void onFail(int i, String s)
            {

            }
        });
    }

    private void bindViews()
    {
        causeEdit=(SysEditText)findView(R.id.edtcontent);
        causeRecycler=(RecyclerView)findView(R.id.recylerview_cause);
    }
    /**
     * Posted only after a successful cancel; it carries no fields and acts purely as a signal.
     */
    static class CancelSuccessEvent{
        
    }
}
