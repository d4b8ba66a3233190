package app.notif;

import io.embrace.android.embracesdk.Embrace;
import io.embrace.android.embracesdk.internal.instrumentation.bytecode.ApplicationInitTimeBytecodeEntrypoint;
import io.flutter.app.FlutterApplication;

public class EmbraceApplication extends FlutterApplication {
    @Override
   public void onCreate(){
      // The start and end markers bracket both super.onCreate() and the SDK start, so both count
      // toward measured init time.
      ApplicationInitTimeBytecodeEntrypoint.applicationInitStart();
      super.onCreate();
      Embrace.getInstance().start(this);
      ApplicationInitTimeBytecodeEntrypoint.applicationInitEnd();
    }
}
