package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher, which no registry here serves: builds jobs and hands
 * them to its driver.
 */
public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
