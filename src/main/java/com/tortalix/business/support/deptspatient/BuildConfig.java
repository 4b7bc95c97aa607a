package com.tortalix.business.support.deptspatient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
