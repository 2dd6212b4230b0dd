package app.experiment

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Stateless singleton, so one instance can serve as the listener for every task.
 */
internal object ActivateOnComplete : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // Called however the task ends; the body runs only when the task succeeded.
        if (task.isSuccessful()) {
            FirebaseRemoteConfig.getInstance().activate()
        }
    }
}
