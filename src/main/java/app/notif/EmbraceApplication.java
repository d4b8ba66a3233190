package app.notif;

import io.embrace.android.embracesdk.Embrace;
import io.flutter.app.FlutterApplication;

public class EmbraceApplication extends FlutterApplication {
    @Override
   public void onCreate(){
      // The init markers are set around the whole init by GameApplication.initApplication, which
      // calls this.
      super.onCreate();
      Embrace.getInstance().start(this);
    }
}
