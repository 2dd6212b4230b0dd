/*
 * Hashing the experiment and user ids together lets one user land in different buckets across
 * experiments.
 */
package app.experiment

/**
 * Places a user in one of an experiment's buckets, the same bucket on every call and device.
 */
object ExperimentBuckets {
    /**
     * True when the user's bucket, from 1 to bucketCount, lies within lower..upper. Without a user
     * id nobody is in a bucket.
     */
    fun inBucket(experimentId: Int, userId: String?, bucketCount: Int, lower: Int, upper: Int): Boolean {
        if (userId == null) {
            return false
        }
        // mod, unlike %, stays non-negative for a negative hash, so bucket runs from 1 to
        // bucketCount.
        val bucket = "$experimentId:$userId".hashCode().mod(bucketCount) + 1
        return bucket in lower..upper
    }
}
