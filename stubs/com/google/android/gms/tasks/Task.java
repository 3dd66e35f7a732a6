/*
 * Stand-in for Play services' Task (play-services-tasks), as the Firebase messaging stand-in
 * answers with it: a task that is already complete, successful or not.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called synchronously, unlike real tasks.
        listener.onComplete(this);
        return this;
    }
}
