/*
 * Forwards popup messages unchanged to CalraTro's three-argument send; initializePopupEngine does
 * nothing.
 */
package calratro;

public class PopupBridge {
    public static void initializePopupEngine() {
    }

    public static void sendDataToPopupModule(String params, boolean openActivity, boolean wait) {
        CalraTro.sendDataToFlutterModule(params, openActivity, wait);
    }
}
