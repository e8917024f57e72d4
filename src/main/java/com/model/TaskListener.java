/*
 * Callback contract for background tasks: start, finish with a result and a flag, and cancel.
 */
package com.model;

/**
 * 接口任务回调：taskStarted 在调用线程，taskFinished 在主线程
 */
public interface TaskListener {

	void taskStarted(TaskType type);

	void taskFinished(TaskType type, Object result, boolean isFinished);

	void taskIsCanceled(TaskType type);
}
