package calratro;

import analytics2.ExperimentManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The experiment queries Dart makes beside "experiment": whether one exists, the whole map of
 * chosen variants and an experiment's parameter. Returns false for any other method.
 */
public class ExperimentsConfig {
    public static boolean handleDartCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "doesExpExist":
                result.success(ExperimentManager.doesExpExist(call.argument("name")));
                return true;
            case "getExpMap":
                result.success(ExperimentManager.getExpMap());
                return true;
            case "getExperimentsParams":
                result.success(ExperimentManager.getExperimentsParams(call.argument("name"),
                        call.argument("param"), call.argument("default")));
                return true;
            default:
                return false;
        }
    }
}
