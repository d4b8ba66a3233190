// Stand-in for the AppLovin MAX SDK's configuration result (an ad service).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
