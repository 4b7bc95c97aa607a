/*
 * Holds the knowledge module path and its single screen path, both under /knowledge, with no
 * Bundle keys.
 */
package com.tortalix.modules.impl;

import com.tortalix.modules.BaseModule;

/**
 * @description: 知识库
 */
public interface IKnowledgeModule extends BaseModule {

    String MODULE_NAME = "/knowledge/KnowledgeModule";

    interface KnowledgeActivity {
        String ACTIVITY_NAME = "/knowledge/activity/KnowledgeActivity";
    }
}
