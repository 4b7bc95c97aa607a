/*
 * Holds a speech command's name and a sample phrase, read through getters only.
 */
package com.tortalix.envrionment.model;

/**
 * 语音指令: 指令名称与示例说法
 */
public class SpeechCommand {

    private String name;
    private String demo;

    public String getName() {
        return name;
    }

    public String getDemo() {
        return demo;
    }
}
