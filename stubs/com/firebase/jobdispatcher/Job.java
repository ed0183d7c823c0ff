package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher, which no registry here serves: a job to run, naming the
 * JobService that runs it.
 */
public final class Job implements JobParameters {
    final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
