/*
 * Reads a QR code from the camera and turns a "rabbit:<key>" code into navigation. onCreate asks
 * for the camera permission, and the permission result starts scanning. Scanning builds a QR-only
 * detector and a camera source that draws into the surface view and feeds frames to a processor.
 * The LOCKED flag is shared by the processor and onResume: it lets only the first readable code
 * act, and onResume clears it and asks for permission again, which rebuilds the scanner. The
 * "origin" extra decides what happens with the key: "dashboard" opens the rabbit screen, any other
 * value returns the key as the activity result and closes the scanner.
 */
package fi.fenvivio.rabbitry.QRcodeScanner;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.analytics.FirebaseAnalytics;

import fi.fenvivio.rabbitry.R;
import fi.fenvivio.rabbitry.Rabbits.RabbitModel;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;

public class BarcodeScannerActivity extends AppCompatActivity {

    private SurfaceView cameraView;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private SurfaceHolder.Callback surfaceCallback;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Caller's tag, read from the "origin" extra in onCreate; only "dashboard" is tested, and
     * every other value makes a scan return its key as a result.
     */
    String origin = null;
    /**
     * Set by the processor when a code is handled, so later frames are ignored; cleared only in
     * onResume, which then restarts scanning through the permission request.
     */
    private boolean LOCKED = false;
    /**
     * Rabbit list read from Paper under "rabbits"; searched by getRabbit.
     */
    ArrayList<RabbitModel> rabbits;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Falls back to an empty list when nothing is stored under "rabbits", in which case
        // getRabbit returns null.
        rabbits = Paper.book().read("rabbits", new ArrayList<>());
        cameraView = findViewById(R.id.camera_view);

        Intent intent = getIntent();
        origin = intent.getExtras().getString("origin");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Scan Rabbit QR Code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mFirebaseAnalytics.logEvent("qrcode_activity", null);
        // Scanning isn't started here; onRequestPermissionsResult calls startScanning once the
        // camera permission is granted.
        requestPermission();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a code is read, LOCKED stays set; on return to this screen it is cleared and the
        // permission round trip runs again, and a grant rebuilds the detector and camera through
        // startScanning.
        if (LOCKED) {
            LOCKED = false;
            requestPermission();
        }
    }


    @Override
    protected void onDestroy() {
        // Frees the camera and detector; does nothing if scanning never started.
        releaseScanning();
        super.onDestroy();
    }

    /**
     * Builds a detector limited to QR codes and a camera feeding it with a requested 200x200
     * preview. Each call creates a new detector and camera source, and releases those of the call
     * before, with their surface callback.
     */
    public void startScanning() {
        releaseScanning();
        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();
        cameraSource = new CameraSource
                .Builder(this, barcodeDetector)
                .setRequestedPreviewSize(200, 200)
                .setAutoFocusEnabled(true).build();
        // The callback is kept in a field so releaseScanning can remove it before the next call
        // adds another; it only stops the camera when the preview surface goes away.
        cameraView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });
        // startCamera starts the preview and attaches the detection processor; without the
        // permission it returns and nothing is scanned.
        startCamera();
    }

    private void releaseScanning() {
        // cameraSource stays null until the first startScanning, so there is nothing to release
        // yet.
        if (cameraSource == null)
            return;
        cameraView.getHolder().removeCallback(surfaceCallback);
        cameraSource.release();
        barcodeDetector.release();
    }

    /**
     * Linear search of the cached list; returns the first rabbit whose key equals key, or null
     * when none does.
     */
    private RabbitModel getRabbit(String key) {
        for (RabbitModel model : rabbits) {
            if (model.getKey().equals(key)) {
                Log.d("tasks", model.getId());
                return model;
            }
        }
        return null;
    }

    private void startCamera() {
        try {
            // Without the camera permission the camera isn't started and no processor is attached,
            // so no code can be read.
            if (ActivityCompat.checkSelfPermission(BarcodeScannerActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Scan", "No permission");
                return;
            }
            cameraSource.start(cameraView.getHolder());
            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                    // Only the first code in a batch is used; once LOCKED is true, every further
                    // detection is ignored until onResume resets it.
                    if (qrCodes.size() != 0 && !LOCKED) {
                        LOCKED = true;
                        String encoded = qrCodes.valueAt(0).displayValue;
                        // QR codes have the form "<type>:<key>"
                        String[] splitted = encoded.split(":");
                        // For example, "rabbit:abc" gives type "rabbit" and key "abc";
                        // "rabbit:a:b" splits into three parts, and only "a" is used as the key.
                        String type = splitted[0];
                        // Other types, and a rabbit code without a key, leave LOCKED set, so no
                        // further code is read until onResume clears it.
                        if (type.equals("rabbit") && splitted.length > 1) {  // rabbit qr code
                            // From the dashboard the scanner leads on to the rabbit's screen and
                            // stays in the back stack; any other origin, such as the breeding
                            // step, gets the key back as a result.
                            if (origin.equals("dashboard")) {
                                mFirebaseAnalytics.logEvent("qrcode_rabbit_scan", null);
                                Intent intent = new Intent(BarcodeScannerActivity.this, FirstRabbitSelectedActivty.class);
                                intent.putExtra("rabbit_key", splitted[1]);
                                startActivity(intent);
                            }
                            else {
                                Intent returnIntent = new Intent();
                                mFirebaseAnalytics.logEvent("qrcode_breed_step2", null);
                                returnIntent.putExtra("rabbit_key", splitted[1]);
                                // The caller reads the key from the "rabbit_key" extra of this
                                // result.
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }

                    }
                }
            });
        } catch (IOException ex) {
            Log.e("Scan", ex.getMessage());
        }
    }

    private void requestPermission() {
            // Called on every start and on each resume after a scan, even when the permission is
            // already held; the outcome is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE);
    }
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(BarcodeScannerActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults counts as denied.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted){
                    startScanning();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
                    // On denial a dialog offers to ask again: OK re-requests the permission, whose
                    // result comes back to this method, while Cancel leaves the screen without a
                    // camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        showMessageOKCancel("You need to allow access permissions",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermission();
                                        }
                                    }
                                });
                    }
                }
                break;
        }
    }

}
