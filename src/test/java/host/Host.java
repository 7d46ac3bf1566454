/*
 * Sets up under Robolectric what a phone's installer and system would provide before the app runs:
 * granted permissions, bound services, the OpenCV native library and a back camera with an
 * accelerometer. prepare runs these steps in order, and newProcess clears the SDK's and app's
 * static singletons by reflection before calling Application.onCreate again, as a new process
 * would. The static scene holds the JPEG that DeviceCamera returns for every picture; it is
 * created lazily from photo(true) and cleared by camera(). DeviceCamera, DeviceSurfaceView and
 * DeviceHolder replace Robolectric's defaults so that focus and pictures arrive as posted
 * main-looper callbacks and surfaces draw into a Bitmap that tests can read.
 */
package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ibm.de.ish.app.barcode_scanning.BarcodeEngineManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part under Robolectric, and only that: what a phone's installer and system do for the app.
 * The start and the tests call it before the app's code runs.
 */
public final class Host {

    private Host() {
    }

    /** All of the host's part. */
    public static void prepare() throws Exception {
        // camera() comes last and clears scene, so a scene left over from an earlier test does not
        // carry over.
        grantPermissions();
        bindServices();
        loadOpenCv();
        camera();
    }

    /** The SDK's singletons (their field "instance"), below ish.de.ibm.com.bluepostboxsdk. */
    private static final String[] SDK_SINGLETONS = {"BluePostBoxSDK", "controller.InitController", "controller.RegistrationController",
            "controller.SecurityController", "controller.PasswordOperations", "controller.ProviderOperations",
            "database.schema.DatabaseHelper", "database.RegistrationStatusDao", "database.UnprocessedMessageDao",
            "database.SettingsDao", "database.AppKeyStore", "database.ProviderInfoStore", "database.ProviderStore",
            "mqtt.MqttManager2", "network.manager.MqttManager", "network.manager.ProviderManager",
            "network.manager.UnprocessedMessagesManager", "network.manager.NetworkUtils", "network.manager.PublishManager",
            "network.manager.RegisterManager", "connection.ConnectionChangeReceiver", "status.SDKForegroundStatus",
            "status.NetworkStatus", "utils.SharedPreferencesUtil", "security.SecurityCore", "security.KeysHandler",
            "security.utils.SecurityParametersHandler", "security.utils.CryptoStandards2"};

    /** The app's singletons and static state, below com.ibm.de.ish.app: class, field. */
    private static final String[][] APP_SINGLETONS = {{"db.DbAdapter", "mDbAdapterInstance"}, {"db.DbAdapter", "mDbHelperInstance"},
            {"crypto.SettingsDbAdapter", "mDbAdapterInstance"}, {"crypto.SettingsDbAdapter", "mDbHelperInstance"},
            {"crypto.Crypto", "crypto"}, {"utils.Utils", "instance"}, {"bo.MobileInvoiceResponse", "mobileInvoiceResponse"},
            {"historydetails.GetIntentRestructured", "instance"}};

    /**
     * The phone starts a new process of the app: no static of the SDK or of the app survives (Robolectric keeps
     * static fields from test to test, so their singletons are dropped here), and the Application's onCreate()
     * runs again, as at a process start.
     */
    public static void newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sdk = "ish.de.ibm.com.bluepostboxsdk.";
        for (String name : SDK_SINGLETONS) {
            set(Class.forName(sdk + name), "instance", null);
        }
        set(Class.forName(sdk + "SdkState"), "context", null);
        set(Class.forName(sdk + "network.manager.NetworkUtils"), "appIdentifier", null);
        set(Class.forName(sdk + "mqtt.MqttBroadcaster"), "context", app);
        set(LocalBroadcastManager.class, "mInstance", null);
        for (String[] field : APP_SINGLETONS) {
            set(Class.forName("com.ibm.de.ish.app." + field[0]), field[1], null);
        }
        // The invoice list is emptied in place, since the manager's instance is not one of the
        // fields cleared above.
        BarcodeEngineManager.getInstance().getInvoices().clear();
        // Runs only after the statics are cleared, so onCreate builds every singleton again.
        app.onCreate();
    }

    /**
     * Writes a static field, including a private one, with a null receiver; a missing field throws
     * NoSuchFieldException and stops newProcess.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Grants the permissions that the manifest asks for, as the installer does. */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted at once, so the app never sees a
        // permission prompt.
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the services that the manifest declares, so that bindService hands over their binders, as the system does. */
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            ComponentName name = new ComponentName(app, service.name);
            Service instance = Robolectric.setupService(Class.forName(service.name).asSubclass(Service.class));
            // Each declared service is created through its lifecycle, and the binder from its
            // onBind is registered so that a later bindService for that component receives it.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(name, instance.onBind(new Intent().setComponent(name)));
        }
    }

    /**
     * Puts the OpenCV native library for this machine (from the openpnp jar) into the first directory of
     * java.library.path under the name that the camera module loads, opencv_java3, as its APK ships it.
     */
    public static void loadOpenCv() throws Exception {
        // Only the first entry of java.library.path is used, since that is where
        // System.loadLibrary looks first.
        File dir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]);
        File lib = new File(dir, System.mapLibraryName("opencv_java3"));
        if (!lib.exists()) {
            // aarch64 takes the ARMv8 build and any other architecture the x86_64 build; only the
            // Linux builds inside the jar are read.
            String arch = System.getProperty("os.arch").equals("aarch64") ? "ARMv8" : "x86_64";
            dir.mkdirs();
            // The temporary file sits in the same directory, so the rename can be atomic and no
            // run sees a half-copied library; an existing library is left as it is.
            File tmp = File.createTempFile("opencv", ".so", dir);
            try (InputStream in = Host.class.getResourceAsStream("/nu/pattern/opencv/linux/" + arch + "/libopencv_java490.so")) {
                Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.move(tmp.toPath(), lib.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /** What the camera sees: the JPEG that the back camera delivers for each picture; null: a page, {@link #photo}(true). */
    public static byte[] scene;

    /**
     * Acts as the camera device: an 8 MP back camera (sensor turned 90 degrees, picture sizes of a real one,
     * auto focus, flash) that focuses and delivers {@link #scene} as a real JPEG, an accelerometer for the
     * shutter, and preview surfaces (shadows DeviceCamera and DeviceSurfaceView, named in robolectric.properties).
     */
    public static void camera() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The sensor is mounted turned 90 degrees, so pictures come out landscape and have to be
        // rotated to be upright.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Robolectric's camera keeps these parameters for later opens, which is why the camera is
        // opened and released only to set them.
        parameters.set("picture-size-values", "3264x2448,3264x1836,2592x1944,2048x1536,1920x1080,1600x1200,1280x960,640x480");
        parameters.set("focus-mode-values", "auto,continuous-picture,infinity,macro");
        camera.release();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            // Added only when missing, so repeated setup does not register a second accelerometer.
            Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        scene = null;
    }

    /** Corners of the page in {@link #photo}, upright (2448x3264): top left, top right, bottom right, bottom left. */
    public static final int[][] PAGE = {{420, 400}, {2030, 440}, {2070, 2700}, {380, 2660}};

    /**
     * A camera photo (3264x2448, sensor turned 90 degrees) of a dark desk, with a slightly skewed white page
     * with lines of text on it, or without one.
     */
    public static byte[] photo(boolean withPage) throws Exception {
        // Lets AWT draw without a display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage upright = new BufferedImage(2448, 3264, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = upright.createGraphics();
        g.setColor(new Color(58, 46, 40));
        g.fillRect(0, 0, 2448, 3264);
        if (withPage) {
            g.setColor(new Color(244, 244, 238));
            g.fillPolygon(new int[]{PAGE[0][0], PAGE[1][0], PAGE[2][0], PAGE[3][0]}, new int[]{PAGE[0][1], PAGE[1][1], PAGE[2][1], PAGE[3][1]}, 4);
            g.setColor(new Color(30, 30, 30));
            // Twelve dark bars 1200 by 36 pixels, one every 160 pixels from y = 620, stand for
            // lines of text.
            for (int y = 620; y < 2500; y += 160) {
                g.fillRect(600, y, 1200, 36);
            }
        }
        g.dispose();
        BufferedImage sensor = new BufferedImage(3264, 2448, BufferedImage.TYPE_INT_RGB);
        g = sensor.createGraphics();
        // Maps an upright point (x, y) to (y, 2448 − x) in the landscape frame, so that rotating
        // the picture by 90 degrees restores it; corner (420, 400) lands at (400, 2028).
        g.drawImage(upright, new AffineTransform(0, -1, 1, 0, 0, 2448), null);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Encoded as a real JPEG so the module decodes it the same way it would a camera's
        // picture.
        ImageIO.write(sensor, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /** The back camera: focuses and takes the picture a moment later, as a device does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera device;

        @Implementation
        protected void autoFocus(final Camera.AutoFocusCallback callback) {
            // The parent records the callback, which is what hasRequestedAutoFocus reports;
            // success is posted afterwards and arrives on the next idle of the main looper.
            super.autoFocus(callback);
            new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, device));
        }

        @Implementation
        protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // Everything happens in one posted task: the shutter callback, then the JPEG callback
            // with scene; the raw callback is never called.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null) {
                    shutter.onShutter();
                }
                try {
                    if (scene == null) {
                        scene = photo(true);
                    }
                } catch (Exception e) {
                    // A checked exception from photo cannot leave the Runnable, so it is wrapped.
                    throw new IllegalStateException(e);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(scene, device);
                }
            });
        }
    }

    /** Surfaces: created once the view is laid out, drawn into a bitmap ({@link DeviceHolder#frame}). */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        /**
         * One holder per view, so every getHolder call returns the same holder and the same frame.
         */
        private final DeviceHolder holder = new DeviceHolder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void onAttachedToWindow() {
            // Posted so that it runs after layout, when the view has its final size.
            view.post(() -> {
                // At least 1 by 1, because a Bitmap cannot be created with a width or height of 0.
                holder.frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                // Iterates over a copy, so a callback that adds or removes callbacks does not
                // disturb the loop; surfaceCreated comes before surfaceChanged, in the order the
                // system uses.
                for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            });
        }
    }

    /** A surface's holder whose surface is valid and whose canvas draws into {@link #frame}. */
    public static class DeviceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        public Bitmap frame;
        private Surface surface;

        @Override
        public Surface getSurface() {
            if (surface == null) {
                // Created once and reused; it counts as valid only once the frame exists, that is
                // after the view is attached and laid out.
                surface = new Surface() {
                    @Override
                    public boolean isValid() {
                        return frame != null;
                    }
                };
            }
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            // Returns null until the frame exists, which callers have to handle just as on a real
            // surface whose canvas cannot be locked.
            return frame == null ? null : new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored and the whole frame can be drawn.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty rectangle until the frame exists, afterwards the frame's full size.
            return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }
    }
}
