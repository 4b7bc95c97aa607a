/*
 * Adapts a caller-owned list of CourseBean to a list view. It inflates a course row only when no
 * recycled row is given and refills both text views on every call; item ids are positions.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;

import java.util.List;

/**
 * Courses, one row each: the name, and the speaker, start time and status.
 */
public class CourseListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<CourseBean> courses;

    public CourseListAdapter(List<CourseBean> courses, Context context) {
        this.inflater = LayoutInflater.from(context);
        // Kept by reference, so MyLineLiveActivity's clear and addAll show up after
        // notifyDataSetChanged.
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_lightlive_item_course, parent, false);
        }
        // The info line joins speaker, start time and status with two spaces each, so "A", "B" and
        // "C" give "A  B  C"; a null field prints as "null".
        CourseBean course = courses.get(position);
        ((TextView) convertView.findViewById(R.id.tv_course_name)).setText(course.courseName);
        ((TextView) convertView.findViewById(R.id.tv_course_info)).setText(course.speakerName + "  " + course.startTime + "  " + course.courseStatusText);
        return convertView;
    }
}
