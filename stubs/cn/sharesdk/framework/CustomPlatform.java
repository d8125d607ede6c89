// Stand-in for ShareSDK (cn.sharesdk.framework.CustomPlatform): an app-defined platform.
package cn.sharesdk.framework;

public abstract class CustomPlatform extends Platform {
    public CustomPlatform(String name) {
        super(name);
    }
}
