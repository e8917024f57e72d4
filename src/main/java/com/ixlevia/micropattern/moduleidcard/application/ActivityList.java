/*
 * Lazily created singleton that holds a linked list of activities. Callers add and remove entries,
 * and finishAll finishes each one and then ends the process with System.exit(0).
 */
package com.ixlevia.micropattern.moduleidcard.application;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理进程类
 */
public class ActivityList extends Application {
    private List<Activity> activities = new LinkedList<>();
    private static ActivityList instance;

    private ActivityList() {
    }

    /**
     * Not synchronized; the first call builds the instance through the private constructor.
     */
    public static ActivityList getInstance() {
        if (instance == null) {
            instance = new ActivityList();
        }
        return instance;
    }

    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    // 移除Activity
    public void removeActivity(Activity activity) {
        for (int i=0;i<activities.size();i++){
            if (activities.get(i)==activity){
                activities.remove(i);
            }
        }
    }

    // 遍历所有Activity并finish
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

    //获取集合
    public List<Activity> getActivities(){
        // Returns the live list, so a caller's changes alter this registry.
        return activities;
    }

    //清除集合
    public void clearActivities(){
        // Removes entries from the end back to index 0, emptying the list without finishing any
        // activity.
        for (int i=activities.size()-1;i>=0;i--){
            activities.remove(i);
        }
    }
}
