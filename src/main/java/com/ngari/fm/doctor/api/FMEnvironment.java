package com.ngari.fm.doctor.api;

/**
 * Server environment of the cardiac (FM) module.
 */
public enum FMEnvironment {
    Release, DevTest
}
