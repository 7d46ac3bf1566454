/*
 * Drives the photo module end to end under Robolectric, with the camera, accelerometer and preview
 * surfaces that Host provides. Each test calls Host.prepare, starts MainActivityPhoto with the
 * extras a caller would pass, then works the screens: CameraFragment1 (camera and shutter),
 * CameraFragment2 (page detection and crop corners) and CameraFragment3 (straightened, binarized
 * page). The helpers all poll the main looper through waitFor, so posted focus, picture and
 * surface callbacks run before anything is asserted. The tests check the results in the shown
 * fragment's fields, in the static CropRectangle corners, in the files written under dir and in
 * the activity's result intent.
 */
package de.velrovan.com.photoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.de.ish.app.utils.Utils;

import de.velrovan.com.photoapp.Fragments.CameraFragment1;
import de.velrovan.com.photoapp.Fragments.CameraFragment2;
import de.velrovan.com.photoapp.Fragments.CameraFragment3;
import de.velrovan.com.photoapp.Graphical.CropRectangle;
import de.velrovan.com.photoapp.Graphical.DrawingManager;
import de.velrovan.com.photoapp.Graphical.TouchImageView;
import de.velrovan.com.photoapp.Helpers.Constants;

import host.Host;

import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera module's jobs, started as EinreichungActivity starts it, on the host's camera photo of a page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityPhotoTest {

    /**
     * Application context, used for the module's strings, preferences and system services.
     */
    private Context app;
    /**
     * Folder the module writes into; set per test so the file checks below know where to look.
     */
    private String dir;
    /**
     * Replaced by every call to start, so pause and resume always act on the activity started
     * last.
     */
    private ActivityController<MainActivityPhoto> controller;

    @Before
    public void setUp() throws Exception {
        // Grants permissions, binds services, places the OpenCV library and sets up the back
        // camera before any app code runs.
        Host.prepare();
        app = RuntimeEnvironment.getApplication();
        // Its trailing 7 is the same 7 that start passes as BILL_ROW_ID_KEY, and temp.jpg and the
        // numbered page files are expected directly in this folder.
        dir = app.getApplicationInfo().dataDir + "/IBM/7";
    }

    /**
     * The module keeps its help-panel flags in preferences named after MainActivityPhoto's class
     * name; helpPanelUntilDontShowAgain shows "Dialog 1" turning true after "don't show again".
     */
    private SharedPreferences helpPrefs() {
        return app.getSharedPreferences(MainActivityPhoto.class.getName(), 0);
    }

    private void helpPanelsSeen() {
        // Marking all three panels as seen keeps the dialog_confirmation panel from covering the
        // screen. commit() writes synchronously, so the flags are in place before the activity
        // reads them.
        helpPrefs().edit().putBoolean("Dialog 1", true).putBoolean("Dialog 2", true).putBoolean("Dialog 3", true).commit();
    }

    /** Starts the module with the extras of EinreichungActivity.onClickAddNewBeleg (request 100). */
    private MainActivityPhoto start(int takenPhotos) throws InterruptedException {
        Intent intent = new Intent(app, MainActivityPhoto.class);
        intent.putExtra(Constants.PATH_KEY, dir);
        intent.putExtra(Constants.TAKEN_PHOTOS_NUMBER, takenPhotos);
        intent.putExtra(Constants.BILL_ROW_ID_KEY, 7);
        intent.putExtra("camera_limit_key", app.getString(com.ibm.de.ish.app.R.string.cameraLimitMB));
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivityPhoto.class, intent).setup();
        MainActivityPhoto activity = controller.get();
        // A condition that is always true still idles the main looper once, so work posted during
        // start-up, such as surface creation, has run.
        waitFor(() -> true);
        return activity;
    }

    /**
     * Idles the main looper and polls the condition every 20 ms. After two minutes it fails the
     * test with "timed out" instead of hanging.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The module swaps its screens in R.id.container, so the fragment there tells which step is
     * shown.
     */
    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * One accelerometer reading of a device held upright and still: gravity of about 9.8 along y,
     * almost nothing on x and z.
     */
    private static void holdStill(Activity activity) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .setValues(new float[]{0.1f, 9.8f, 0.2f}).build());
    }

    /** Shutter, device held still, focus, picture: on to the detection screen. */
    private static DrawingManager photograph(MainActivityPhoto activity) throws InterruptedException {
        activity.findViewById(R.id.shutterButton).performClick();
        // capture() shows that a reading sent right after the shutter starts no focus, so the wait
        // comes first and both readings are taken as a still device.
        Thread.sleep(900);
        holdStill(activity);
        holdStill(activity);
        // Waits until CameraFragment2 has also built its drawingManager, because the detection
        // view is created after the fragment switch.
        waitFor(() -> shown(activity) instanceof CameraFragment2
                && ReflectionHelpers.getField(shown(activity), "drawingManager") != null);
        return ReflectionHelpers.getField(shown(activity), "drawingManager");
    }

    private static TouchImageView next(MainActivityPhoto activity) throws InterruptedException {
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> shown(activity) instanceof CameraFragment3);
        return activity.findViewById(R.id.image_picture);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One single-pointer event at view coordinates; the down time equals the event time since
        // each call stands alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static byte[] decrypted(String path) throws Exception {
        // The module stores pictures encrypted; SecurityCore turns the file's bytes back into the
        // plain image bytes.
        return SecurityCore.getInstance().byteDecryptFromBytes(Utils.readFileToByte(path));
    }

    @Test
    public void capture() throws Exception {
        helpPanelsSeen();
        MainActivityPhoto activity = start(0);
        // Kept so the test can check that pausing releases exactly this camera.
        Camera paused = ReflectionHelpers.getField(shown(activity), "mCamera");
        controller.pause();
        assertTrue("other apps get the camera", shadowOf(paused).isReleased());
        controller.resume();
        waitFor(() -> true);
        // Resuming opens a new Camera, so the field is read again instead of reusing the paused
        // one.
        Camera camera = ReflectionHelpers.getField(shown(activity), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // 3264 is the widest of the picture sizes that Host.camera lists, so the module picks the
        // largest size.
        assertEquals(3264, camera.getParameters().getPictureSize().width);
        // Flash starts on; the popup's icon_flash_off turns it off and closes the popup again.
        assertEquals("on", camera.getParameters().getFlashMode());

        activity.findViewById(R.id.flashButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_popup).getVisibility());
        activity.findViewById(R.id.icon_flash_off).performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.flash_popup).getVisibility());

        activity.findViewById(R.id.shutterButton).performClick();
        // The shutter first shows the shake message and waits for the device to be still.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shakeMsg).getVisibility());
        holdStill(activity);
        waitFor(() -> true);
        // A still reading that arrives right after the shutter does not start focusing yet.
        assertFalse("no focus while the device may still shake", shadowOf(camera).hasRequestedAutoFocus());
        Thread.sleep(900);
        holdStill(activity);
        waitFor(() -> shown(activity) instanceof CameraFragment2);
        // The picture is written to temp.jpg in dir and passed on with rotation 90, the sensor
        // orientation that Host.camera sets for the back camera.
        assertEquals(dir + "/temp.jpg", shown(activity).getArguments().getString("path"));
        assertEquals(90, shown(activity).getArguments().getInt("rotation"));
        // The camera is let go once the picture is taken, before the detection screen works on the
        // file.
        assertTrue(shadowOf(camera).isReleased());

        activity.findViewById(R.id.recaptureButton).performClick();
        waitFor(() -> shown(activity) instanceof CameraFragment1);
        Camera again = ReflectionHelpers.getField(shown(activity), "mCamera");
        // Recapture goes back to CameraFragment1 with a newly opened camera, and the off setting
        // chosen earlier is applied to it.
        assertEquals("the flash mode is remembered", "off", again.getParameters().getFlashMode());
    }

    @Test
    public void focusFailureLetsTheUserRetry() throws Exception {
        helpPanelsSeen();
        MainActivityPhoto activity = start(0);
        CameraFragment1 fragment = (CameraFragment1) shown(activity);
        activity.findViewById(R.id.shutterButton).performClick();
        // Calls the fragment's focus callback directly with a failure, without any accelerometer
        // reading, to reach the failure path.
        fragment.onAutoFocus(false, ReflectionHelpers.getField(fragment, "mCamera"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.autoFocusFailed).getVisibility());
        activity.findViewById(R.id.flashButton).performClick();
        // After a failed focus the buttons that were locked during the shot respond again.
        assertEquals("buttons work again", View.VISIBLE, activity.findViewById(R.id.flash_popup).getVisibility());
    }

    @Test
    public void cameraBelowTheLimitTurnsTheModuleOff() throws Exception {
        Camera camera = Camera.open(0);
        // As in Host.camera, parameters set on an opened camera stay for later opens; this
        // replaces the list from setUp with sizes whose largest, 2592x1944, is about 5 megapixels.
        camera.getParameters().set("picture-size-values", "2592x1944,2048x1536,1280x960,640x480");
        camera.release();
        MainActivityPhoto activity = start(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Instead of showing the camera, the module finishes at once with RESULT_OK and the
        // CAMERA_LESS_THAN_8_MEGAPIXELS flag set in its result.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(Constants.CAMERA_LESS_THAN_8_MEGAPIXELS, false));
    }

    @Test
    public void detectAndCrop() throws Exception {
        helpPanelsSeen();
        MainActivityPhoto activity = start(0);
        DrawingManager drawing = photograph(activity);
        // A page was found, so the corners are the detected ones and not the default rectangle.
        assertFalse(drawing.isDefaultRectangle());
        ImageView photo = activity.findViewById(R.id.photoView);
        Matrix toView = photo.getImageMatrix();
        Point[] corners = {CropRectangle.a, CropRectangle.b, CropRectangle.c, CropRectangle.d};
        // The photo is decoded scaled down by this sample size, so page coordinates in the full
        // picture are divided by it before being mapped into view coordinates.
        int sampleSize = de.velrovan.com.photoapp.Helpers.PictureHelper.getInstance().getSampleSize();
        for (int i = 0; i < 4; i++) {
            // Host.PAGE is in upright picture coordinates; with a sample size of 4, corner 0 at
            // (420, 400) becomes (105, 100) before the image matrix maps it onto the view.
            float[] expected = {Host.PAGE[i][0] / (float) sampleSize, Host.PAGE[i][1] / (float) sampleSize};
            toView.mapPoints(expected);
            // Each detected corner must lie within 2% of the view's width of where the page corner
            // is drawn.
            assertEquals("corner " + i + " x", expected[0], corners[i].x, photo.getWidth() * 0.02);
            assertEquals("corner " + i + " y", expected[1], corners[i].y, photo.getWidth() * 0.02);
        }

        // Drags corner a by (-4, -3); the static CropRectangle.a follows the finger exactly.
        int x = CropRectangle.a.x, y = CropRectangle.a.y;
        touch(drawing, MotionEvent.ACTION_DOWN, x, y);
        touch(drawing, MotionEvent.ACTION_MOVE, x - 4, y - 3);
        touch(drawing, MotionEvent.ACTION_UP, x - 4, y - 3);
        assertEquals(new Point(x - 4, y - 3), CropRectangle.a);

        TouchImageView page = next(activity);
        Bitmap binarized = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(1654, binarized.getWidth());
        int[][] p = Host.PAGE;
        // Sums of the lengths of opposite edges: top about 1610.5 plus bottom about 1690.5 gives
        // about 3301, and left plus right gives about 4520.7.
        double width = Math.hypot(p[1][0] - p[0][0], p[1][1] - p[0][1]) + Math.hypot(p[2][0] - p[3][0], p[2][1] - p[3][1]);
        double height = Math.hypot(p[3][0] - p[0][0], p[3][1] - p[0][1]) + Math.hypot(p[2][0] - p[1][0], p[2][1] - p[1][1]);
        // The straightened page is 1654 wide, so its height should be about 1654 × 4520.7 / 3301 ≈
        // 2265, within 40 pixels.
        assertEquals("straightened to the page's proportions", 1654 * height / width, binarized.getHeight(), 40);
        int black = 0;
        // Samples every 7th row of the middle column, ignoring alpha: each pixel must be pure
        // black or pure white, and the dark text lines must give more than 20 black samples.
        for (int i = 0; i < binarized.getHeight(); i += 7) {
            int pixel = binarized.getPixel(binarized.getWidth() / 2, i) & 0xFFFFFF;
            assertTrue(pixel == 0 || pixel == 0xFFFFFF);
            black += pixel == 0 ? 1 : 0;
        }
        assertTrue("text lines are black", black > 20);
        // Once the page is straightened, the module has deleted both intermediate files.
        assertFalse(new File(dir, "temp.jpg").exists());
        assertFalse(new File(dir, "binarized.png").exists());
    }

    @Test
    public void noPageFoundShowsTheHintUntilTheFrameIsMoved() throws Exception {
        helpPanelsSeen();
        // A photo of the desk with no page on it; takePicture delivers this scene instead of
        // generating the default page.
        Host.scene = Host.photo(false);
        MainActivityPhoto activity = start(0);
        DrawingManager drawing = photograph(activity);
        // With nothing detected, the default rectangle is used.
        assertTrue(drawing.isDefaultRectangle());
        Host.DeviceHolder surface = (Host.DeviceHolder) drawing.getHolder();
        // Reads the drawn surface at a quarter of its width and 30% of its height, where the hint
        // box is expected, and takes clearly more blue than red as the box being there.
        int box = surface.frame.getPixel(surface.frame.getWidth() / 4, surface.frame.getHeight() * 3 / 10);
        assertTrue("blue hint box", Color.blue(box) > Color.red(box) + 60);
        activity.findViewById(R.id.nextButton).performClick();
        waitFor(() -> true);
        // While the hint is up, next does not move on to CameraFragment3.
        assertTrue(shown(activity) instanceof CameraFragment2);

        // A tap on corner c without moving counts as handling the frame: the hint disappears and
        // next works again.
        touch(drawing, MotionEvent.ACTION_DOWN, CropRectangle.c.x, CropRectangle.c.y);
        touch(drawing, MotionEvent.ACTION_UP, CropRectangle.c.x, CropRectangle.c.y);
        box = surface.frame.getPixel(surface.frame.getWidth() / 4, surface.frame.getHeight() * 3 / 10);
        assertFalse("hint gone", Color.blue(box) > Color.red(box) + 60);
        next(activity);
    }

    @Test
    public void reviewAndSave() throws Exception {
        helpPanelsSeen();
        // Three pages already exist, so the new pages are numbered from 3.
        MainActivityPhoto activity = start(3);
        photograph(activity);
        TouchImageView page = next(activity);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        // Second finger down: ACTION_POINTER_DOWN with pointer index 1 shifted into the action's
        // index bits.
        page.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
        page.dispatchTouchEvent(pinch(t + 50, MotionEvent.ACTION_MOVE, fingers, 200));
        page.dispatchTouchEvent(pinch(t + 100, MotionEvent.ACTION_MOVE, fingers, 300));
        // The spread grows from 100 to 400, so the fingers go from 200 to 800 pixels apart, four
        // times the first distance.
        page.dispatchTouchEvent(pinch(t + 150, MotionEvent.ACTION_MOVE, fingers, 400));
        assertTrue("zoomed in", page.getCurrentZoom() > 1.5f);

        activity.findViewById(R.id.add_page).performClick();
        waitFor(() -> shown(activity) instanceof CameraFragment1);
        // add_page saves the page as picture and thumbnail and goes back to the camera for the
        // next one.
        assertTrue(new File(dir, "3_pic.png").exists());
        assertTrue(new File(dir, "3_thumb.png").exists());

        photograph(activity);
        next(activity);
        // The second page is recaptured, so it is thrown away and the third photo takes number 4.
        activity.findViewById(R.id.recapture).performClick();
        waitFor(() -> shown(activity) instanceof CameraFragment1);
        photograph(activity);
        next(activity);
        activity.findViewById(R.id.finish).performClick();
        waitFor(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, result.getIntExtra(Constants.BILL_ROW_ID_KEY, 0));
        // Only the kept pages are returned, in order, together with the bill row id that was
        // passed in.
        assertEquals(Arrays.asList(dir + "/3_pic.png", dir + "/4_pic.png"), result.getStringArrayListExtra(Constants.PHOTOS_PATH_KEY));
        for (String path : result.getStringArrayListExtra(Constants.PHOTOS_PATH_KEY)) {
            byte[] png = decrypted(path);
            // In a PNG, byte 24 is the bit depth and byte 25 the colour type, where 3 means
            // indexed colours; the saved pages are 1-bit palette images.
            assertEquals("1 bit", 1, png[24]);
            assertEquals("palette", 3, png[25]);
            assertEquals(1654, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        }
        byte[] thumb = decrypted(dir + "/4_thumb.png");
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(160, thumbnail.getWidth());
        // The thumbnail is a fixed 160 by 240 pixels.
        assertEquals(240, thumbnail.getHeight());
    }

    /**
     * Two pointers on a horizontal line through (300, 400), spread pixels left and right of it;
     * pointer 0 keeps the default id 0 and pointer 1 is given id 1.
     */
    private static MotionEvent pinch(long time, int action, MotionEvent.PointerProperties[] fingers, float spread) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 300 - spread;
        at[0].y = 400;
        at[1].x = 300 + spread;
        at[1].y = 400;
        // Pointer count 2, no meta or button state, precision 1 in x and y, device 0, no edge
        // flags, source or flags.
        return MotionEvent.obtain(time, time, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void helpPanelUntilDontShowAgain() throws Exception {
        // The panel flags are not set here, so the first help panel opens on start.
        MainActivityPhoto activity = start(0);
        DialogFragment panel = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_confirmation");
        assertNotNull(panel);
        View view = panel.getView();
        assertEquals(app.getString(R.string.panel_title), ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.shutter_description), ((TextView) view.findViewById(R.id.text_2)).getText().toString());
        ((CheckBox) view.findViewById(R.id.hint_checkbox)).setChecked(true);
        view.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog_confirmation") == null);
        // With "don't show again" checked, confirming stores the flag for the first panel.
        assertTrue(helpPrefs().getBoolean("Dialog 1", false));

        MainActivityPhoto next = start(0);
        // The next start reads the flag and shows no panel, but the help button still opens it.
        assertNull(next.getFragmentManager().findFragmentByTag("dialog_confirmation"));
        next.findViewById(R.id.helpBtn).performClick();
        waitFor(() -> next.getFragmentManager().findFragmentByTag("dialog_confirmation") != null);
    }

    @Test
    public void pageCountWarnings() throws Exception {
        helpPanelsSeen();
        // Each count gets its own warning dialog: 40 and 45 pages already taken give their own
        // messages.
        start(40);
        assertEquals(app.getString(R.string.message_for_40), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        start(45);
        assertEquals(app.getString(R.string.message_for_45), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MainActivityPhoto full = start(50);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.message_for_50), shadowOf(warning).getMessage().toString());
        warning.dismiss();
        full.findViewById(R.id.shutterButton).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != warning);
        // At 50 pages the shutter shows another dialog and never reaches the shake message, so no
        // picture is taken.
        assertEquals(View.INVISIBLE, full.findViewById(R.id.shakeMsg).getVisibility());
    }
}
