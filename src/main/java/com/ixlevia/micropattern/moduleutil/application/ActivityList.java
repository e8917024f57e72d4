/*
 * Lazily created singleton whose linked list records activities. finishAll finishes every entry
 * and then calls System.exit(0), while clearActivities only empties the list.
 */
package com.ixlevia.micropattern.moduleutil.application;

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
     * Not synchronized; the first caller creates the shared instance through the private
     * constructor.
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
        // Hands out the same list object, so edits made by the caller change what finishAll
        // iterates.
        return activities;
    }

    //清除集合
    public void clearActivities(){
        // Walks from the last index down to 0, removing every entry but finishing none.
        for (int i=activities.size()-1;i>=0;i--){
            activities.remove(i);
        }
    }
}
