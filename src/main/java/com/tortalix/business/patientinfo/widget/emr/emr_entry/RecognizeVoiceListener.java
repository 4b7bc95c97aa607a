/*
 * Speech listener that turns recognized speech into note text for a CheckroomNotesView. Errors are
 * shown as the hint of the view's text box. Recognized text is URL-encoded and sent with the
 * view's patient id to the server's speech-recognize endpoint. When the reply carries non-empty
 * target text, that text is appended to the box, the appended part is colored and underlined, and
 * the cursor moves to the end. It reads and writes the view's package-visible contentEditText and
 * patId fields directly.
 */
package com.tortalix.business.patientinfo.widget.emr.emr_entry;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.tortalix.business.patientinfo.R;
import com.tortalix.business.patientinfo.model.RecognizeReult;
import com.tortalix.common.doctor.http.DResponseHandler;
import com.tortalix.common.doctor.http.HttpRequestManager;
import com.tortalix.common.utils.ResourceUtil;
import com.tortalix.envrionment.GlobalCache;
import com.tortalix.lib.common.util.JSON;
import com.tortalix.lib.speech.Speech;
import com.tortalix.lib.speech.SpeechResult;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class RecognizeVoiceListener extends Speech.OnVoiceListenerImpl {
    final CheckroomNotesView view;
    public RecognizeVoiceListener(CheckroomNotesView view) {
        this.view = view;
    }
    @Override
    public void onErrorVoice(SpeechResult result) {
        // Using the hint means the message shows only while the box is empty and never becomes
        // part of the note text.
        view.contentEditText.setHint(result.getMessage());
    }
    @Override
    public void onIdentify(SpeechResult text) {
        String encode = text.getData();
        try {
            // If UTF-8 encoding throws, the stack trace is printed and the raw text is sent
            // instead.
            encode = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // args holds its own patid=<patId> pair inside the query, giving for example
        // ...?scope=emr&args=patid=42&cmd=<encoded text>.
        String args = new StringBuilder().append("patid=").append(view.patId).toString();
        String url = new StringBuilder().append(GlobalCache.getHost(view.getContext())).append("/api/data/speech/recognize?").append("scope=emr").append("&args=").append(args).append("&cmd=").append(encode).toString();
        HttpRequestManager.get(view.getContext(), url, new DResponseHandler(){
            @Override
            protected void onSuccessContentParse(JSONObject jo) {
                // Only the target's text is taken from the parsed result.
                String content = JSON.parse(jo, "data", RecognizeReult.class).getTarget().getText();
                if(!TextUtils.isEmpty(content)){
                    Editable editable = view.contentEditText.getText();
                    // The existing text is read as a plain string, so the rebuilt text keeps no
                    // spans from earlier results and only the newest recognized part is
                    // highlighted.
                    String editTextContent = editable == null ? "" : editable.toString();
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                            ResourceUtil.getAttributes(view.getContext(), R.attr.colorPrimary));
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    SpannableString spannableString;
                    if (TextUtils.isEmpty(editTextContent)) {
                        //显示高亮颜色
                        spannableString = new SpannableString(content);
                        // With SPAN_INCLUSIVE_EXCLUSIVE, text typed at the start of the span takes
                        // its style and text typed at its end does not.
                        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        //显示下划线效果
                        spannableString.setSpan(underlineSpan, 0, spannableString.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        // With existing text "abc" and content "de", the new string is "abcde" and
                        // both spans cover offsets 3 to 5.
                        spannableString = new SpannableString(editTextContent + content);
                        //显示高亮颜色
                        spannableString.setSpan(foregroundColorSpan, editTextContent.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        //显示下划线效果
                        spannableString.setSpan(underlineSpan, editTextContent.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); }
                    view.contentEditText.setText(spannableString);
                    // Puts the cursor after the appended text so typing continues at the end.
                    view.contentEditText.setSelection(spannableString.length());
                }
            }
        });
    }
}
