/*
 * Keeps a static list of activities that can later be finished together. add registers an
 * activity, remove drops it, and close drains the list in insertion order, finishing each activity
 * that is not already finishing. The list holds strong references until an activity is removed or
 * closed.
 */
package com.melsanor.app.lib.utils;

import android.app.Activity;

import java.util.LinkedList;

public class CloseMe {

    /**
     * 需要关闭的Acy集合
     */
    private static LinkedList<Activity> apmAcys = new LinkedList<Activity>();

    /**
     * 添加要关闭的Acy集合
     */
    public static void add(Activity acy) {
        apmAcys.add(acy);
        System.out.println(">>>CloseMe add:size = " + apmAcys.size() + "/acy = " + acy.getClass().getSimpleName());
    }

    /**
     * 移除要关闭的Acy集合中的Acy
     */
    public static void remove(Activity acy) {
        apmAcys.remove(acy);
        System.out.println(">>>CloseMe remove:size = " + apmAcys.size() + "/acy = " + acy.getClass().getSimpleName());
    }

    /**
     * 关闭集合中的所有Activity
     */
    public static void close() {
        while (apmAcys.size() != 0) {
            // poll removes the head of the list, so the loop ends once the list is empty.
            Activity acy = apmAcys.poll();
            if (acy.isFinishing() == false) {
                acy.finish();
            }
            System.out.println(">>>CloseMe close:size = " + apmAcys.size() + "/acy = " + acy.getClass().getSimpleName());
        }
    }
}
