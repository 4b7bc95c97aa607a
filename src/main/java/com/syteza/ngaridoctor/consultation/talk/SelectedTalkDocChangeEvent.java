package com.syteza.ngaridoctor.consultation.talk;

/**
 * SelectedTalkDoctors 的勾选有变化
 */
public class SelectedTalkDocChangeEvent {
}
