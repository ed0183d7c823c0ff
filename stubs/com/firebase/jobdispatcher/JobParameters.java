package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher, which no registry here serves: what a started job is
 * told about itself.
 */
public interface JobParameters {
    String getTag();
}
