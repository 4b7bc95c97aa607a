/*
 * Serializable voice message: file URL, share secret, length in seconds, and a translation flag
 * held as a String.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 语音消息
 */
public class VoiceBean implements Serializable {
    public String fileUrl;
    public String shareSecret;
    public int voiceSeconds;
    public String hasTranslated;
}
