/*
 * Holds one process-wide stack of activities that callers push and pop in last-in, first-out
 * order.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;

import java.util.Stack;

/**
 * The drug editors that are open, newest on top.
 */
public class RecipeActivityStack {
    private static final RecipeActivityStack instance = new RecipeActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    public static RecipeActivityStack getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    /**
     * A pop on an empty stack is ignored instead of throwing.
     */
    public void pop() {
        if (!activities.isEmpty()) {
            activities.pop();
        }
    }
}
