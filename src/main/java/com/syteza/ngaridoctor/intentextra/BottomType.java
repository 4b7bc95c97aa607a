package com.syteza.ngaridoctor.intentextra;

/**
 * The action bar under an article: none, share with patients, or send into the open chat.
 */
public enum BottomType {
    None,
    Share,
    SendInChat
}
