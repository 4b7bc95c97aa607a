/*
 * Shows a voice message's length with a trailing quote mark, and plays its local file through one
 * MediaPlayer shared by every voice row. Because the player is static, a tap on any voice row
 * while something plays only stops it. The next tap starts the tapped message.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.R;

import java.io.IOException;

/**
 * A voice message: its length, played on a tap (a second tap stops it).
 */
public class EaseChatRowVoice extends EaseChatRow {
    private static MediaPlayer player;
    private TextView lengthView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_voice : R.layout.ease_row_sent_voice, this);
    }

    @Override
    protected void onFindViewById() {
        lengthView = (TextView) findViewById(R.id.tv_length);
    }

    @Override
    protected void onSetUpView() {
        // A length of 12 is shown as 12 followed by a double quote.
        lengthView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        if (player != null) {
            player.release();
            player = null;
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // Clearing the shared field after completion lets the next tap start playback
                    // instead of stopping it.
                    player = null;
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            // A file that cannot be read releases the player and clears the field, so the next tap
            // starts fresh, and a short toast tells the user.
            player.release();
            player = null;
            Toast.makeText(getContext(), "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }
}
