/*
 * Reads a QR code either live from the camera or from an image picked from the gallery, and both
 * paths end in handleResult. When QRScanActivity.qrTunnel is "QR_TUNNEL_DASH", the code is sent to
 * the server through MiscRepo.CheckQrCode, and the reply's trxnType chooses bill payment, bank
 * deposit, voting or the send-money screen. In every other mode the raw text is returned to the
 * caller as the activity result and the activity finishes. The camera runs between onResume and
 * onPause and is stopped while the server check is pending. The static IS_ALREADY_REDIRECTED flag
 * is shared by all instances and gates the bill-payment launch.
 */
package com.eltelor.common.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.eltelor.R;
import com.eltelor.prabhupay.bankdeposit.BankDepositActivity;
import com.eltelor.prabhupay.core.repo.MiscRepo;
import com.eltelor.prabhupay.landing.fragments.MyPaymentApi;
import com.eltelor.prabhupay.sendmoney.SendMoneyDetail;
import com.eltelor.prabhupay.voice.VoteQR;
import com.eltelor.utils.ImageUtils;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.exceptions.ExceptionHandler;
import com.eltelor.utils.interfaces.BasicResponseCallback;
import com.eltelor.utils.permissions.PermissionManager;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScanFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Static, so it persists across fragment instances for the whole process. Once true, later
     * "BP" results skip creating MyPaymentApi.
     */
    public static boolean IS_ALREADY_REDIRECTED = false;

    /**
     * Intent extra key under which the "BWT" branch passes the server's additional object,
     * serialized as a JSON string.
     */
    public static final String QR_ADDITIONAL = "additional";

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qrscan, container, false);

        mScannerView = view.findViewById(R.id.scanner_view);

        Switch switchFlash = view.findViewById(R.id.switchFlash);
        // The flash follows the switch position through checkedChangeListener.
        switchFlash.setOnCheckedChangeListener(checkedChangeListener);
        LinearLayout imageSelect = view.findViewById(R.id.gallery_select);
        imageSelect.setOnClickListener(getImageFromGallery);

        return view;
    }

    /**
     * Request code for both gallery intents; onActivityResult matches on it.
     */
    public static final int PICK_IMAGE = 1088;

    /**
     * Opens the gallery directly when storage access is already granted. Otherwise it goes through
     * requestPermission, which opens the gallery itself after a grant.
     */
    private final View.OnClickListener getImageFromGallery = view -> {
        if (checkPermission()) {
            gotoGallery();
        } else {
            requestPermission();
        }
    };

    private void gotoGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    private void gotoGalleryPick() {
        Uri collection;
        // MediaStore getContentUri(VOLUME_EXTERNAL) exists only from Android Q, so older versions
        // use the static EXTERNAL_CONTENT_URI constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(collection, "image/*");
        startActivityForResult(Intent.createChooser(i, "Select Picture"), PICK_IMAGE);
    }

    private boolean checkPermission() {
        // On Android Q and later this reports success without checking, so a tap on the gallery
        // button goes straight to gotoGallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;

        int readPerm, writePerm;
        // Both read and write storage must be granted. If either is missing, the result is false.
        readPerm = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        writePerm = ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPerm == PackageManager.PERMISSION_GRANTED && writePerm == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later no runtime request is made, and the ACTION_PICK variant opens
            // instead.
            gotoGalleryPick();
            return;
        }

        int READ_EXTERNAL_PERM_CODE = 1004;

        // A grant opens the gallery, while a denial does nothing, so the user stays on the
        // scanner.
        PermissionManager.ask(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_PERM_CODE, null, new BasicResponseCallback() {
            @Override public void onSuccess() {
                gotoGallery();
            }

            @Override public void onFailure() { }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than PICK_IMAGE only shows a short "Back" toast.
        if (requestCode == PICK_IMAGE) {

            // A cancelled pick can deliver null data, and then the method returns without a
            // message.
            if (data == null)
                return;

            try {
                Uri resultUri = data.getData();

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireContext().getContentResolver(), resultUri);
                // Scaling down before copying pixels limits memory: an unscaled 4000x3000 image
                // would need 12,000,000 ints, about 48 MB.
                bitmap = ImageUtils.scaleDownLargeBitmap(bitmap);

                // The array holds one ARGB int per pixel in row order, so the stride passed to
                // getPixels equals the width.
                int[] intArray = new int[bitmap.getWidth()*bitmap.getHeight()];
                //copy pixel data from the Bitmap into the 'intArray' array
                bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                // ZXing cannot read an Android Bitmap, so the ARGB pixels are wrapped in a
                // luminance source it can decode.
                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);

                // HybridBinarizer turns the grey levels into black and white using local
                // thresholds, which copes with uneven lighting in photos.
                BinaryBitmap imgBitmap = new BinaryBitmap(new HybridBinarizer(source));
                // Throws NotFoundException when the image has no code. That is printed and the
                // user is told with a toast.
                Result result = new MultiFormatReader().decode(imgBitmap);
                // A gallery decode takes the same route as a live camera scan, including the
                // tunnel check.
                handleResult(result);

            } catch (IOException | NotFoundException e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "Could not read a QR code from this image", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(requireContext(), "Back", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler must be registered before the camera starts, so that each decoded frame
        // reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment stops being resumed, so it is free for other
        // apps.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {

        // ZXingScannerView pauses the preview after it delivers a result, and this call restarts
        // it. In dashboard mode the camera is stopped again right after, in checkQrCodeValidity.
        mScannerView.resumeCameraPreview(this);

        String qrData = result.getText();
        JsonObject data = new JsonObject();
        data.addProperty("qrCodeId", qrData);

        if (QRScanActivity.qrTunnel.equals("QR_TUNNEL_DASH")) {
            checkQrCodeValidity(qrData);
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", qrData);
            ((QRScanActivity)requireContext()).setResult(Activity.RESULT_OK, intent);
            ((QRScanActivity)requireContext()).finish();
        }
    }

    private void checkQrCodeValidity(String qrdata) {
        // Stopping the camera prevents further scans while the request is pending. It restarts
        // only from the error dialog's dismiss action or the next onResume.
        mScannerView.stopCamera();

        JsonObject data = new JsonObject();
        data.addProperty("qrCodeId", qrdata);

        MiscRepo.CheckQrCode(requireContext(), data).subscribe(new DisposableObserver<JsonObject>() {
            @Override public void onNext(@NonNull JsonObject responseRoot) {

                // The switch reads trxnType from the root of the reply, while the branch details
                // come from its "data" object.
                JsonObject response = responseRoot.get("data").getAsJsonObject();
                // A missing trxnType becomes "", which falls through to the send-money default.
                String trxnType = JsonUtils.safeString(responseRoot.get("trxnType"), "");

                switch (trxnType) {

                    case "BP": JsonObject additional = response.get("additional").getAsJsonObject();

                        if (!IS_ALREADY_REDIRECTED) {
                            // For example, additional {"operatorId":"19","subscriber":"A1"} yields
                            // the payload
                            // {"params":{"subscriber":"A1"},"operatorCode":"19","isDirectPay":"0","category":"Television"}
                            // and a non-empty API name.
                            new MyPaymentApi(requireContext(), getJsonObject(additional), getApiName(additional.get("operatorId").getAsString()));
                            IS_ALREADY_REDIRECTED = true;
                        }
                        break;

                    case "BWT":
                        Intent intent = new Intent(requireContext(), BankDepositActivity.class);
                        // Forwards the server's additional object unchanged, serialized as a
                        // string under QR_ADDITIONAL.
                        intent.putExtra(QR_ADDITIONAL, response.get("additional").getAsJsonObject().toString());
                        startActivity(intent);
                        break;

                    case "VOTE":
                        // Passes the whole data object to VoteQR.
                        new VoteQR(requireContext(), response);
                        break;

                    default:
                        // Each missing field is shown as "---" rather than left null.
                        String fullName = JsonUtils.safeString(response.get("fullName"), "---");
                        String mobileNumber = JsonUtils.safeString(response.get("mobileNumber"), "---");
                        String customerId = JsonUtils.safeString(response.get("encryptedId"), "---");

                        intent = new Intent(requireContext(), SendMoneyDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("customerId", customerId);
                        bundle.putString("fullName", fullName);
                        bundle.putString("mobileNumber", mobileNumber);
                        bundle.putString("qrCode", qrdata);

                        // A missing qrType counts as STATIC, and static codes carry no amount. Any
                        // other type adds the amount, defaulting to "0.0" if it is absent or
                        // cannot be read.
                        String qrType = JsonUtils.safeString(response.get("qrType"), "STATIC");

                        if (!qrType.equals("STATIC")) {
                            try {
                                bundle.putString("amount", JsonUtils.safeString(response.get("amount"), "0.0"));
                            } catch (Exception e) {
                                bundle.putString("amount", "0.0");
                            }
                        }

                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // RETRY and CANCEL are left to ExceptionHandler. Any other outcome stops the
                // camera and shows the error message, and dismissing the dialog restarts the
                // camera.
                ExceptionHandler.handleException(getActivity(), e, value -> {

                    if (value != ExceptionHandler.RETRY && value != ExceptionHandler.CANCEL) {
                        mScannerView.stopCamera();
                        QuickUI.showBasicAlertDialog(getActivity(), "Sorry!", e.getMessage(), true, () -> mScannerView.startCamera());
                    }
                });
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Maps operator "19" to a fixed API name. Every other operator gets an empty string.
     */
    private String getApiName(String operatorCode) {
        switch (operatorCode) {
            case "19": return "GetDishHomeBill";
        }
        return "";
    }

    /**
     * Builds the bill-payment request. The subscriber parameter and the "Television" category are
     * filled only for operator "19"; other operators get empty params and an empty category.
     * isDirectPay is always "0".
     */
    private JsonObject getJsonObject(JsonObject additional) {
        JsonObject data = new JsonObject();
        JsonObject subData = new JsonObject();

        String category = "";

        if (additional.get("operatorId").getAsString().equals("19")) {
            subData.addProperty("subscriber", JsonUtils.safeString(additional.get("subscriber"), ""));
            category = "Television";
        }

        data.add("params", subData);
        data.addProperty("operatorCode", additional.get("operatorId").getAsString());
        data.addProperty("isDirectPay", "0");
        data.addProperty("category", category);

        return data;
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            // Reads the state from the button rather than from isCheck; both hold the same value
            // inside this callback.
            mScannerView.setFlash(compoundButton.isChecked());
        }
    };
}
