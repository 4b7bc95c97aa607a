package com.tortalix.envrionment.model;

/**
 * 医院; 由GlobalCache整体保存与读取
 */
public class Hospital {
}
