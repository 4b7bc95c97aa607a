/*
 * Shows a consultation detail card with the patient's name, age and sex, the description, the
 * diagnosis and the avatar, plus up to eight attachment thumbnails in two rows of four.
 * onSetUpView parses a Detail from the message URI's JSON parameter, reusing the cached one while
 * its id matches the busId attribute. It then hands the Detail's image and PDF lists to
 * loadImages. loadImages fills the slots with images first and then PDFs, and builds allDoc in the
 * same order, so each slot's tag is its index in allDoc; the click listener passes that index to
 * PhotoViewViewpagerActivity. The chosen layout depends on message direction, and the diagnosis
 * row's visibility depends on busType.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.RoundTransform;
import com.android.sys.component.hintview.TextAvatar;
import com.android.sys.component.listener.InternalClickListener;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.ui.PhotoViewViewpagerActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

import java.util.ArrayList;
import java.util.List;

public class EaseConsultDetailChatRow extends EaseChatRow {

    /**
     * Cached parse result, kept across onSetUpView calls and replaced only when its id differs
     * from the message's busId.
     */
    private Detail mDetail;
    private TextView tvdescription, tvdiagianName, tvagesex, tvpatientname;
    private ImageView ivPatientPhoto;
    /**
     * Image entries are relative paths joined to Config.pushHost; PDF entries are stored in allDoc
     * as given.
     */
    private List<String> imgUrl, pdfUrl;
    private ViewGroup mImagesParent1, mImagesParent2;
    /**
     * Rebuilt on every loadImages call, in slot order, so that a view's integer tag indexes
     * straight into it.
     */
    private List<DocTag> allDoc;
    private String bussType;

    public EaseConsultDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Received and sent messages use different layouts; both must contain every id looked up
        // below.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_detail : R.layout.ease_row_detail_send, this);
    }

    @Override
    protected void onFindViewById() {
        tvdescription = (TextView) findViewById(R.id.tv_description);
        tvdiagianName = (TextView) findViewById(R.id.tv_diagianName);
        tvagesex = (TextView) findViewById(R.id.tv_age_sex);
        tvpatientname = (TextView) findViewById(R.id.tv_patientname);
        mImagesParent1 = (ViewGroup) findViewById(R.id.imags_parent1);
        mImagesParent2 = (ViewGroup) findViewById(R.id.imags_parent2);
        ivPatientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        // Clears the layout's background so that only the Glide image is drawn.
        ivPatientPhoto.setBackground(null);
    }



    private void loadImages() {
        int offset = 0;
        int pdfCount = 0;
        int count = 0;
        boolean singleImgs = CollectionUtils.isNotEmpty(imgUrl);
        boolean single = CollectionUtils.isNotEmpty(pdfUrl);
        // at most 8 images and 8 pdfs are counted
        if (singleImgs) {
            // Each list is capped at eight, matching the eight slots in the two rows.
            offset = imgUrl.size() > 8 ? 8 : imgUrl.size();
            count = count + offset;
        }
        if (single) {
            pdfCount = pdfUrl.size() > 8 ? 8 : pdfUrl.size();
            count = count + pdfCount;
        }

        if (singleImgs || single) {
            mImagesParent1.setVisibility(View.VISIBLE);
            // Uses the capped counts; for example, 3 images plus 2 PDFs gives 5, so the second row
            // is shown.
            if (count > 4) {
                mImagesParent2.setVisibility(View.VISIBLE);
            } else {
                mImagesParent2.setVisibility(View.GONE);
            }
            //convert data
            allDoc = new ArrayList<>();

            // A single listener serves every slot; it reads the clicked view's tag as the start
            // index into allDoc.
            InternalClickListener imgListner = new InternalClickListener() {
                @Override
                public void onClickInternal(View v) {
                    PhotoViewViewpagerActivity.startActivity(getContext(), allDoc, (int) v.getTag(), false);
                }
            };

            if (singleImgs) {
                ImageView imageView = null;
                for (int i = 0; i < offset; i++) {
                    // Slots 0 to 3 are the first row's children, and slots 4 to 7 are the second
                    // row's children at i - 4.
                    if (i < 4) {
                        imageView = (ImageView) mImagesParent1.getChildAt(i);
                    } else {
                        imageView = (ImageView) mImagesParent2.getChildAt(i - 4);
                    }

                    String img = imgUrl.get(i);
                    imageView.setTag(i);
                    imageView.setOnClickListener(imgListner);
                    imageView.setVisibility(View.VISIBLE);
                    // allDoc holds the raw-size URL for the viewer, while the thumbnail below
                    // loads the smaller size, cropped to 160×160.
                    allDoc.add(new DocTag(0, Config.pushHost + img + SysImageSizeConfig.RawImage.toString()));
                    Glide.with(AppBootstrap.getInstance().getAppContext()).load(Config.pushHost + img + SysImageSizeConfig.Image.toString()).centerCrop().override(160, 160).error(R.drawable.ease_patient_male).into(imageView);
                }
            }
            // pdfs fill the slots left after the images, up to 8 in total
            if (offset < 8) {
                // When there are no PDFs, pdfCount is 0 and the loop below does nothing.
                int limit = 8 - offset;
                // PDFs fill only the slots the images left; for example, 6 images and 5 PDFs give
                // limit 2, so 2 PDFs are shown.
                int pdfSize = limit < pdfCount ? limit : pdfCount;
                ImageView iv = null;
                for (int i = 0; i < pdfSize; i++) {
                    int position = i + offset;

                    if (position < 4) {
                        iv = (ImageView) mImagesParent1.getChildAt(position);
                    } else {
                        // Since limit is 8 - offset, this equals position - 4; for example, offset
                        // 2, limit 6 and i 2 give position 4 and child 0.
                        int pdfPosition = 4 - (limit - i);
                        iv = (ImageView) mImagesParent2.getChildAt(pdfPosition);
                    }
                    iv.setVisibility(View.VISIBLE);
                    iv.setTag(position);

                    String pdf = pdfUrl.get(i);
                    // Type 1 marks a PDF entry; unlike images, its URL is not prefixed with the
                    // host.
                    allDoc.add(new DocTag(1, pdf + ""));
                    iv.setImageResource(R.drawable.ease_pdf);
                    iv.setOnClickListener(imgListner);
                }
            }
        } else {
            // With no attachments, both rows are hidden.
            mImagesParent1.setVisibility(GONE);
            mImagesParent2.setVisibility(GONE);
        }
    }

    EMTextMessageBody mEMTextMessageBody;

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        String messageBussNo = message.getStringAttribute("busId", "");//会话过来的唯一标识字段
        // Compares the cached id, turned into a string, with busId (default ""), and re-parses
        // only on a mismatch or when nothing is cached.
        if (mDetail == null || !(mDetail.getId() + "").equals(messageBussNo)) {
            Uri itemUri = MessageTxtImageUtils.getUri(message);
            mDetail = JsonParse.getInstance().getObjectFromJson(MessageTxtImageUtils.getJsonParam(itemUri), Detail.class);
            String text = MessageTxtImageUtils.getJsonParam(itemUri);
            Log.i(TAG, "onSetUpView: jsonParam = " + text);
        }

        // When parsing yields nothing, the raw body is logged and the views are left as they were.
        if (mDetail == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        imgUrl = mDetail.getImgUrl();
        pdfUrl = mDetail.getPdfUrl();
        loadImages();

        tvpatientname.setText(mDetail.getName());
        String description = mDetail.getDesc();
        Color.parseColor("#222222");
        Color.parseColor("#969696");
        // A missing description is shown as a single space.
        description = description == null ? " " : description;
        tvdescription.setText(description);
        String sex = mDetail.getSex();
        // Sex codes "1" and "2" each append their own label after the age; any other value, empty
        // included, shows the age alone.
        if (!TextUtils.isEmpty(sex) && "1".equals(sex)) {
            tvagesex.setText(mDetail.getAge() + "岁 男");
        } else if (!TextUtils.isEmpty(sex) && "2".equals(sex)) {
            tvagesex.setText(mDetail.getAge() + "岁 女");
        } else {
            tvagesex.setText(mDetail.getAge() + "岁");
        }

        // The row's context must be a SysFragmentActivity; otherwise this cast throws
        // ClassCastException.
        RoundTransform roundTransform = ((SysFragmentActivity) context).getGlideRoundTransforms();

        // Takes the first character of the name, so the name must be non-empty here or substring
        // throws.
        TextAvatar textAvatar = TextAvatar.createPlaceholder(mDetail.getName().substring(0, 1));
        // The avatar is cached on disk, rounded, and shows the letter placeholder until it loads
        // or when it fails.
        Glide.with(AppBootstrap.getInstance().getAppContext()).load(Config.pushHost + mDetail.patPhoto + SysImageSizeConfig.DoctorAvatar).diskCacheStrategy(DiskCacheStrategy.ALL).transform(roundTransform).placeholder(textAvatar).into(ivPatientPhoto);

        tvdiagianName.setText(mDetail.getDiagianName());

        // busType defaults to "2", so messages without it hide the diagnosis row, as types 3 and 7
        // do.
        bussType = message.getStringAttribute("busType","2");
        if (bussType.equals("2")||bussType.equals("7")||bussType.equals("3")){
            findViewById(R.id.diagianName_layout).setVisibility(GONE);
        }else{
            findViewById(R.id.diagianName_layout).setVisibility(VISIBLE);
        }
    }
}
