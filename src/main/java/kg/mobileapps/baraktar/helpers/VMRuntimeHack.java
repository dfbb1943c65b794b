package kg.mobileapps.baraktar.helpers;

/**
 * Reports bitmap memory to the pre-Honeycomb VM's external allocation tracking. Does nothing
 * where that API is absent.
 */
public class VMRuntimeHack {

    public static void trackFree(long size) {
        invoke("trackExternalFree", size);
    }

    public static void trackAlloc(long size) {
        invoke("trackExternalAllocation", size);
    }

    private static void invoke(String methodName, long size) {
        try {
            // Looked up by reflection on every call; the class is not in the public SDK.
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Object runtime = vmRuntimeClass.getMethod("getRuntime").invoke(null);
            // long.class matches the primitive parameter; a boxed Long would not find the method.
            vmRuntimeClass.getMethod(methodName, long.class).invoke(runtime, size);
        } catch (Exception ignored) {
            // not available on this VM
        }
    }
}
