/*
 * Builds a single-thread ExecutorService whose thread is named Firebase-Messaging-Network-Io, so
 * submitted tasks run one at a time in order.
 */
package analytics2;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Contains convenience methods for constructing Executors.
 */
public abstract class MessagingExecutors {

  public static ExecutorService newNetworkExecutor() {
    return Executors.newSingleThreadExecutor(
        new NamedThreadFactory("Firebase-Messaging-Network-Io"));
  }
}
