/*
 * Handler type that FileRequestBody checks for before sending upload progress messages.
 */
package com.tortalix.lib.common.http.handler;

public abstract class FileUploadResponseHandler extends AsyncResponseHandler implements ProgressAware {}
