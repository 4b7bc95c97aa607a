/*
 * Read-only template of six text fields: type_code, type_name, content, write_time, writer and
 * writer_id, all null until filled.
 */
package com.tortalix.business.patientinfo.model;

/**
 * 新建病程的模板
 */
public class EMRNewModel {
    private String type_code;
    private String type_name;
    private String content;
    private String write_time;
    private String writer;
    private String writer_id;

    public String getType_code() {
        return type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public String getContent() {
        return content;
    }

    public String getWrite_time() {
        return write_time;
    }

    public String getWriter() {
        return writer;
    }

    public String getWriter_id() {
        return writer_id;
    }
}
