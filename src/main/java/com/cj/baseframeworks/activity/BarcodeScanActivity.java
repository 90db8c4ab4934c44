package com.cj.baseframeworks.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanning screen that MainActivity gives IntentIntegrator as its capture activity.
 * zxing-android-embedded's CaptureActivity does the scanning and returns the result.
 */
public class BarcodeScanActivity extends CaptureActivity {
}
