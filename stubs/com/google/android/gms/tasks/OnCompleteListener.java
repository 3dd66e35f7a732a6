/*
 * Stand-in for Play services' Task (play-services-tasks): what hears that a task is complete.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
